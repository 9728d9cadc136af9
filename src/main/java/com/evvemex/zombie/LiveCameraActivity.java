package com.evvemex.zombie;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.BlurMaskFilter;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Point;
import android.graphics.PointF;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.hardware.Camera;
import android.hardware.display.VirtualDisplay;
import android.media.ExifInterface;
import android.media.MediaRecorder;
import android.media.projection.MediaProjection;
import android.media.projection.MediaProjectionManager;
import android.net.Uri;
import android.opengl.GLSurfaceView;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.Display;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.Gallery;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ToggleButton;

import com.astuetz.pagerslidingtabstrip.PagerSlidingTabStrip;
import com.badlogic.gdx.math.DelaunayTriangulator;
import com.evvemex.zombie.gif.GifDrawer;
import com.evvemex.zombie.textureopengl.Effect;
import com.evvemex.zombie.textureopengl.SimplePlane;
import com.evvemex.zombie.utils.CameraHelper;
import com.evvemex.zombie.utils.GPUImageFilterTools;
import com.evvemex.zombie.video.VideoPlayerActivity;
import com.tzutalin.dlib.Constants;
import com.tzutalin.dlib.VisionDetRet;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

import jp.co.cyberagent.android.gpuimage.filter.GPUImageBulgeDistortionFilter;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageFilter;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageFilterGroup;

/**
 * Asset loaders call back into this activity through LoadModelCallback, and the seek bar sends its
 * progress here to drive the current filter's adjuster.
 */
public class LiveCameraActivity extends AppCompatActivity implements LoadModelCallback, SeekBar.OnSeekBarChangeListener {
    /**
     * Set in onCreate. Because it is static, it holds the view of the most recently created
     * instance.
     */
    public static ImageView img;
    public static int clickedIndex;

    LinearLayout cam_to_video;
    int screenWidth, screenHeight;
    /**
     * Holds the last photo decoded in onActivityResult, which can be null when the photo could not
     * be opened.
     */
    public static Bitmap gal_bitmap;
    RelativeLayout rel_category, rel_filter;
    LinearLayout clickVideo;
    Gallery gallery;
    GifDrawer gif;
    /**
     * Decoded once in onCreate and drawn over the face outline in cropImage.
     */
    Bitmap head_mask;
    /**
     * checkCamera sets this flag or onlyBackCam when the device has exactly one camera, and
     * CameraLoader.onResume then forces camera id 0.
     */
    Boolean onlyFrontCam = false;
    Boolean onlyBackCam = false;
    boolean test_mode = true;
    /**
     * Holds the SDK level, which must be at least JELLY_BEAN_MR2 before video mode can be entered.
     */
    int version;
    SeekBar filterSeek;
    LinearLayout flash_cam;
    LinearLayout video_to_cam;
    ProgressBar circularProgress;
    CheckBox recordBtn;
    TextView font;
    TextView coord;
    PagerSlidingTabStrip tabs;
    ViewPagerAdapter viewPagerAdapter;

    /**
     * Category name, compared case-insensitively with the pager's tab titles. Page selection and
     * the distort button change it, and being static it outlives the activity instance.
     */
    public static String currentType = "zombies";


    private static final String TAG = "Capture Screen";
    private static final int DISPLAY_WIDTH = 480;
    private static final int DISPLAY_HEIGHT = 640;
    private MediaProjectionManager mProjectionManager;
    private MediaProjection mMediaProjection;
    private MediaRecorder mMediaRecorder;
    private VirtualDisplay mVirtualDisplay;
    private ToggleButton mToggleButton;
    private int mScreenDensity;
    /**
     * Set to the screen width in onCreate.
     */
    public static int MINIMUM_PREVIEW_SIZE;
    /**
     * Created in init, which onCreate calls last, so it exists before the first onResume.
     */
    public CameraLoader mCamera;

    CameraHelper mCameraHelper;
    GPUImageFilterTools.FilterList filterList;
    private GPUImageFilter mFilter;
    private GPUImageFilterTools.FilterAdjuster mFilterAdjuster;
    private static final int PERMISSION_CODE = 1;

    GLGPUImage mGPUImage;
    GLSurfaceView glSurfaceView;
    SimplePlane plane;
    Effect effect;
    Mask mask;
    /**
     * Divisor that turns face-landmark pixel coordinates into the 0..1 range in onFaceDetected;
     * for example, x = 90 becomes 0.5.
     */
    public static final int INPUT_SIZE = 180;
    /**
     * itemlist backs horizontalAdapter and is also handed to ViewPagerAdapter, and bglist backs
     * bgImageAdapter. onItemLoaded appends to one of the two depending on isEffect.
     */
    ArrayList<RowItem> itemlist = new ArrayList<RowItem>();
    ArrayList<RowItem> bglist = new ArrayList<RowItem>();
    RecyclerView horizontal_recycler_view;
    BGImageAdapter bgImageAdapter;
    HorizontalAdapter horizontalAdapter;
    RecyclerView bg_recycler_view;
    GalleryImageAdapter gall_adapter;
    CheckBox flash_toggle;

    /**
     * Used as the gallery's starting selection, and later records the position of the last filter
     * picked.
     */
    int COUNT = 0;
    int pos = 0;

    LinearLayout show_zombies, show_effect, show_filters;
    public static final int ACTION_GALLERY = 101;
    /**
     * Null until the distort tab or the distort button builds them. The preset buttons and the
     * face callbacks then change their radius, scale and centre in place.
     */
    GPUImageBulgeDistortionFilter bulge1, bulge2;
    GPUImageFilterGroup distortFilter;

    //video
    CountDownTimer timer;

    /**
     * Each call is passed on to tabs.pageListener, because this listener is the one set on the
     * pager last, and the tab strip must still follow scrolling and selection.
     */
    ViewPager.OnPageChangeListener viewpagerScrollListener = new ViewPager.OnPageChangeListener() {
        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            tabs.pageListener.onPageScrolled(position, positionOffset, positionOffsetPixels);
        }

        @Override
        public void onPageSelected(int position) {
            // The item list is emptied before the new category's items are loaded, so items from
            // the old tab do not stay in the strip.
            itemlist.clear();
            currentType = viewPagerAdapter.tabtitles[position];
            horizontalAdapter.setCurrentCategory(currentType);
            horizontalAdapter.notifyDataSetChanged();
            Log.d("LiveCameraActivity", "type " + currentType);
            if (currentType.equalsIgnoreCase("distort")) {
                Log.d("LiveCameraActivity", "distort");
                List<GPUImageFilter> filters = new LinkedList<GPUImageFilter>();
                // The picture size comes from the camera opened in onResume. The ratio is height
                // over width; for 1280x720 the ratio is 0.5625 and halfRatio is 0.28125.
                Camera.Size pictureSize = mCamera.mCameraInstance.getParameters().getPictureSize();
                float ratio = pictureSize.height * 1.0f / pictureSize.width;
                float halfRatio = 0.5f * ratio;
                // The arguments are radius 0.1, scale 0.5 and a centre. With ratio 0.5625 the
                // centres come out as y = 0.5625 + 0.5 − 0.28125 = 0.78125 for bulge1 and y =
                // 0.140625 + 0.5 − 0.28125 = 0.359375 for bulge2.
                bulge1 = new GPUImageBulgeDistortionFilter(0.1f, 0.5f, new PointF(0.75f, 1.0f * ratio + 0.5f - halfRatio));
                bulge2 = new GPUImageBulgeDistortionFilter(0.1f, 0.5f, new PointF(0.25f, ratio * 0.25f + 0.5f - halfRatio));
                filters.add(bulge1);
                filters.add(bulge2);
                GPUImageFilterGroup gpuImageFilterGroup = new GPUImageFilterGroup(filters);
                switchFilterTo(gpuImageFilterGroup);
                findViewById(R.id.distort_presets).setVisibility(View.VISIBLE);
            }
            // The category's assets load on the thread pool, and each item comes back through
            // onItemLoaded.
            new LoadAssetAsync(LiveCameraActivity.this, LiveCameraActivity.this, currentType, false).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
            tabs.pageListener.onPageSelected(position);
        }

        @Override
        public void onPageScrollStateChanged(int state) {
            tabs.pageListener.onPageScrollStateChanged(state);
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.camera_activity);
        // The screen size read here sets the square preview height and the width that gallery
        // photos are scaled to.
        Display display = getWindowManager().getDefaultDisplay();
        Point p = new Point();
        display.getSize(p);
        screenWidth = p.x;
        screenHeight = p.y;
        version = Build.VERSION.SDK_INT;
        MINIMUM_PREVIEW_SIZE = screenWidth;


        img = (ImageView) findViewById(R.id.sample_img);
        LinearLayout switch_cam = (LinearLayout) findViewById(R.id.switch_cam);
        circularProgress = (ProgressBar) findViewById(R.id.circle_progress_bar);
        font = (TextView) findViewById(R.id.font);
        switch_cam.setOnClickListener(clickListener);
        flash_cam = (LinearLayout) findViewById(R.id.flash_cam);
        flash_cam.setOnClickListener(clickListener);
        head_mask = BitmapFactory.decodeResource(this.getResources(), R.drawable.face_mask, null);
        // Must run before the first onResume, because the flags it sets decide which camera id
        // CameraLoader opens.
        checkCamera(switch_cam);

        video_to_cam = (LinearLayout) findViewById(R.id.video_to_cam);
        cam_to_video = (LinearLayout) findViewById(R.id.cam_to_video);
        clickVideo = (LinearLayout) findViewById(R.id.clickVideo);
        recordBtn = (CheckBox) findViewById(R.id.record_btn);
        flash_toggle = (CheckBox) findViewById(R.id.flash_toggle);
        filterSeek = (SeekBar) findViewById(R.id.seekBar);
        filterSeek.setOnSeekBarChangeListener(this);
        video_to_cam.setOnClickListener(clickListener);
        cam_to_video.setOnClickListener(clickListener);
        clickVideo.setOnClickListener(clickListener);

        RelativeLayout container = (RelativeLayout) findViewById(R.id.container);
        WindowManager.LayoutParams lp = getWindow().getAttributes();
        // Holds the window at full brightness for as long as this activity is shown.
        lp.screenBrightness = WindowManager.LayoutParams.BRIGHTNESS_OVERRIDE_FULL;
        getWindow().setAttributes(lp);
        glSurfaceView = new GLSurfaceView(this);
        // The container's height is set to the screen width, which makes the preview area square.
        container.getLayoutParams().height = screenWidth;
        // Index 0 puts the GL surface beneath the container's other children, so the buttons draw
        // on top of the preview.
        container.addView(glSurfaceView, 0);

        glSurfaceView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // A press requests one extra render. Returning true consumes every touch on the
                // surface.
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    glSurfaceView.requestRender();
                }
                return true;
            }
        });

        LinearLayoutManager layoutManager = new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false);
        horizontal_recycler_view = (RecyclerView) findViewById(R.id.my_recycler_view);
        bg_recycler_view = (RecyclerView) findViewById(R.id.bg_recycler_view);
        // Both adapters hold the same list objects that onItemLoaded and onPageSelected change, so
        // a notify call is enough to refresh them.
        bgImageAdapter = new BGImageAdapter(bglist, this, screenWidth);
        bg_recycler_view.setAdapter(bgImageAdapter);

        horizontalAdapter = new HorizontalAdapter(itemlist, this, screenWidth);
        horizontal_recycler_view.setAdapter(horizontalAdapter);
        // The category pager: its page changes reach viewpagerScrollListener, which passes them on
        // to the tab strip.
        ViewPager pager = (ViewPager) findViewById(R.id.pager);
        viewPagerAdapter = new ViewPagerAdapter(this, getSupportFragmentManager(), horizontalAdapter, currentType, itemlist);
        pager.setAdapter(viewPagerAdapter);
        // The pager opens on the tab of the category listed, before its listener would load it again.
        for (int i = 0; i < viewPagerAdapter.tabtitles.length; i++) {
            if (viewPagerAdapter.tabtitles[i].equalsIgnoreCase(currentType)) {
                pager.setCurrentItem(i);
            }
        }
        tabs = (PagerSlidingTabStrip) findViewById(R.id.tabs);
        // setViewPager runs before the listener below is set, so viewpagerScrollListener ends up
        // as the pager's listener and forwards events to the strip.
        tabs.setViewPager(pager);
        pager.setOnPageChangeListener(viewpagerScrollListener);

        rel_category = (RelativeLayout) findViewById(R.id.rel_category);
        rel_filter = (RelativeLayout) findViewById(R.id.rel_filter);
        gallery = (Gallery) findViewById(R.id.gallery);
        gallery.setSpacing(20);
        gallery.setSelection(COUNT);
        gall_adapter = new GalleryImageAdapter(this);
        gallery.setAdapter(gall_adapter);
        gallery.setOnItemClickListener(filterClickListener);

        findViewById(R.id.filter).setOnClickListener(clickListener);
        findViewById(R.id.close).setOnClickListener(clickListener);
        findViewById(R.id.clickCam).setOnClickListener(clickListener);
        findViewById(R.id.distort).setOnClickListener(clickListener);
        ViewGroup presets = (ViewGroup) findViewById(R.id.distort_presets);
        // Each preset child is tagged with its index, and distortClickListener switches on that
        // tag; only tags 0 to 2 have an effect.
        for (int i = 0; i < presets.getChildCount(); i++) {
            presets.getChildAt(i).setTag(i);
            presets.getChildAt(i).setOnClickListener(distortClickListener);
        }


        show_effect = (LinearLayout) findViewById(R.id.show_effect);
        show_effect.setOnClickListener(clickListener);
        show_filters = (LinearLayout) findViewById(R.id.filter);
        show_filters.setOnClickListener(clickListener);
        show_zombies = (LinearLayout) findViewById(R.id.show_zombies);
        show_zombies.setOnClickListener(clickListener);
        // Starts loading the default category's items as soon as the activity is created.
        new LoadAssetAsync(this, this, "Zombies", false).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);


        // init must come last, after glSurfaceView exists, because GLGPUImage is attached to that
        // surface.
        init();

    }

    private void prepareRecorder() {
        try {
            mMediaRecorder.prepare();
        } catch (IllegalStateException e) {
            e.printStackTrace();
            finish();
        } catch (IOException e) {
            e.printStackTrace();
            finish();
        }
    }

    /**
     * The 1x1 plane and the single Effect are created once and reused by every later mask, photo
     * mask and effect load.
     */
    void init() {
        plane = new SimplePlane(1, 1);
        effect = new Effect();
        mGPUImage = new GLGPUImage(this, plane);
        mGPUImage.setGLSurfaceView(glSurfaceView);
        mCameraHelper = new CameraHelper(this);
        mCamera = new CameraLoader();

    }

    /**
     * Wraps the one open Camera. onResume opens it, onPause releases it, and switchCamera releases
     * it and moves to the next id.
     */
    public class CameraLoader {
        /**
         * Starts at 1. When the device has only one camera, onResume replaces it with 0, the only
         * valid id.
         */
        private int mCurrentCameraId = 1;
        public Camera mCameraInstance;

        public void onResume() {
            // Both single-camera branches open id 0 and differ only in whether the renderer treats
            // the frames as coming from the front camera.
            if (onlyFrontCam) {
                mCurrentCameraId = 0;
                mGPUImage.mRenderer.frontCam = true;
            } else if (onlyBackCam) {
                mCurrentCameraId = 0;
                mGPUImage.mRenderer.frontCam = false;
            }

            setUpCamera(mCurrentCameraId);
        }

        public void onPause() {
            releaseCamera();
        }

        public void switchCamera() {
            releaseCamera();
            if (mCameraHelper.getNumberOfCameras() >= 0) {
                // The id cycles modulo the camera count; with 2 cameras, id 1 goes to 0 and back
                // to 1.
                mCurrentCameraId = (mCurrentCameraId + 1) % mCameraHelper.getNumberOfCameras();
            }
            glSurfaceView.requestLayout();
            mGPUImage.deleteImage();
            setUpCamera(mCurrentCameraId);
        }

        /**
         * Opens the camera and finishes the activity if that fails. Otherwise it applies the flash
         * and focus settings, then hands the camera, its display rotation and a mirror flag to
         * GLGPUImage.
         */
        private void setUpCamera(final int id) {
            mCameraInstance = getCameraInstance(id);
            if (mCameraInstance == null) {
                Toast.makeText(LiveCameraActivity.this, "Camera already in use.", Toast.LENGTH_LONG).show();
                finish();
                return;
            }
            Camera.Parameters parameters = mCameraInstance.getParameters();

            // Torch mode follows flash_toggle only on cameras that report torch support; on other
            // cameras the flash button is hidden.
            if (!hasFlash(parameters)) {
                flash_cam.setVisibility(View.GONE);
            } else {
                flash_cam.setVisibility(View.VISIBLE);
                if (flash_toggle.isChecked()) {
                    parameters.setFlashMode(Camera.Parameters.FLASH_MODE_TORCH);
                } else {
                    parameters.setFlashMode(Camera.Parameters.FLASH_MODE_OFF);
                }
            }
            if (parameters.getSupportedFocusModes().contains(
                    Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE)) {
                parameters.setFocusMode(Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE);
            }
            // The parameter changes take effect only here, so this must run before the camera is
            // handed to GLGPUImage.
            mCameraInstance.setParameters(parameters);
            // Every caller passes mCurrentCameraId as id, so reading the field here gives the same
            // camera.
            int orientation = mCameraHelper.getCameraDisplayOrientation(LiveCameraActivity.this, mCurrentCameraId);
            CameraHelper.CameraInfo2 info = new CameraHelper.CameraInfo2();
            mCameraHelper.getCameraInfo(mCurrentCameraId, info);
            // Frames from a front-facing camera are flipped horizontally.
            boolean flipHorizontal = info.facing == Camera.CameraInfo.CAMERA_FACING_FRONT;
            mGPUImage.setUpCamera(mCameraInstance, orientation, flipHorizontal, false);

        }


        /**
         * Any exception from opening the camera is logged and turned into null, which setUpCamera
         * reports as the camera being in use.
         */
        private Camera getCameraInstance(final int id) {
            Camera c = null;
            try {
                c = mCameraHelper.openCamera(id);
            } catch (Exception e) {
                e.printStackTrace();
            }
            return c;
        }

        /**
         * The preview callback, face listener and texture are detached before release. Clearing
         * the field makes a second call do nothing.
         */
        private void releaseCamera() {
            if (mCameraInstance != null) {
                mCameraInstance.setPreviewCallback(null);
                mCameraInstance.setFaceDetectionListener(null);
                try {
                    mCameraInstance.setPreviewTexture(null);
                } catch (IOException e) {
                    e.printStackTrace();
                }
                mCameraInstance.release();
                mCameraInstance = null;
            }
        }
    }

    @Override
    protected void onResume() {

        super.onResume();
        // The camera opens first. The record checkbox and ring are then reset, so the screen
        // starts idle, for example after returning from the video player.
        mCamera.onResume();

        recordBtn.setChecked(false);
        circularProgress.setProgress(0);
        final String targetPath = Constants.getFaceShapeModelPath(this);
        // The 68-point landmark model is copied from raw resources only when no file exists at the
        // target path.
        if (!new File(targetPath).exists()) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    Toast.makeText(LiveCameraActivity.this, "Copy landmark model to " + targetPath, Toast.LENGTH_SHORT).show();
                }
            });
            // Copy binary data to targetPath
            FileUtils.copyFileFromRawToOthers(getApplicationContext(), R.raw.shape_predictor_68_face_landmarks, targetPath);
        }


    }

    /**
     * With more than one camera the switch button is shown. With exactly one, the button is hidden
     * and the camera's facing sets onlyFrontCam or onlyBackCam. With none, nothing changes.
     */
    void checkCamera(LinearLayout switch_cam) {
        int camCount = Camera.getNumberOfCameras();
        if (camCount > 0) {
            if (camCount > 1) {
                switch_cam.setVisibility(View.VISIBLE);
            } else {
                switch_cam.setVisibility(View.GONE);
                Camera.CameraInfo info = new Camera.CameraInfo();
                Camera.getCameraInfo(0, info);
                if (info.facing == Camera.CameraInfo.CAMERA_FACING_FRONT) {
                    onlyFrontCam = true;
                    switch_cam.setVisibility(View.GONE);
                } else if (info.facing == Camera.CameraInfo.CAMERA_FACING_BACK) {
                    onlyBackCam = true;
                    switch_cam.setVisibility(View.GONE);
                }
            }
        }
    }

    @Override
    protected void onPause() {
        // The camera is released before super.onPause.
        mCamera.onPause();
        super.onPause();
    }

    /**
     * The show_effect button sets isEffect to true before calling this, so the loaded items go to
     * bglist.
     */
    public void loadEffect() {
        new LoadAssetAsync(this, this, "Effect", false).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    /**
     * Uses the first face the renderer's detector finds and normalises all its landmarks into
     * vertices. It outlines the jaw and eyebrows as a path, cuts the face out with cropImage, then
     * triangulates the mask and loads it and the cut-out into the plane. A photo with no face
     * leaves the plane unchanged. The local mask hides the field of the same name, and the field
     * is left untouched.
     */
    void generateMaskFromBitmap(Bitmap bitmap) {
        Mask mask = new Mask();
        mask.setMaskWidth(bitmap.getWidth());
        mask.setMaskHeight(bitmap.getHeight());
        List<VisionDetRet> results = mGPUImage.mRenderer.mFaceDet.detect(bitmap);
        int prevx = 0, prevy = 0;
        if (results != null && results.size() > 0) {
            VisionDetRet ret = results.get(0);
            // Get 68 landmark points
            ArrayList<Point> landmarks = ret.getFaceLandmarks();
            ArrayList<Vertices> mVertexList = new ArrayList<>();
            int count = 0;
            Path path = new Path();
            // The loop goes over every landmark and adds each one to mVertexList, but only the
            // first 17 extend the path.
            for (Point point : landmarks) {
                count++;
                Vertices vertex = new Vertices();
                // Each vertex is the pixel position divided by the bitmap size; for example,
                // (200,150) in a 400x300 bitmap becomes (0.5,0.5).
                vertex.setvX(point.x * 1f / mask.getMaskWidth());
                vertex.setvY(point.y * 1f / mask.getMaskHeight());
                mVertexList.add(vertex);
                if (count == 1) {
                    path.moveTo(point.x, point.y);
                    path.lineTo(point.x, point.y);
                    prevx = point.x;
                    prevy = point.y;
                } else if (count <= 17) {
                    // jaw line: first 17 landmarks
                    path.quadTo(prevx, prevy, (point.x + prevx) / 2, (point.y + prevy) / 2);
                    prevx = point.x;
                    prevy = point.y;
                }

            }
            // eyebrows, walked backwards to close the outline
            for (int i = 26; i >= 17; i--) {
                Point point = landmarks.get(i);
                path.quadTo(prevx, prevy, (point.x + prevx) / 2, (point.y + prevy) / 2);
                prevx = point.x;
                prevy = point.y;

                Vertices vertex = new Vertices();
                vertex.setvX(point.x * 1f / mask.getMaskWidth());
                vertex.setvY(point.y * 1f / mask.getMaskHeight());

            }
            Bitmap cropBitmap = cropImage(bitmap, path, landmarks);
            // The mask's width becomes the aspect ratio and its height becomes 1; for example, a
            // 400x300 photo gives 1.333 by 1.
            mask.setMaskWidth(mask.getMaskWidth() * 1f / mask.getMaskHeight());
            mask.setMaskHeight(1f);
            mask.setVertList(mVertexList);
            // The triangulator is constructed only for what it does to mask, and the instance is
            // not kept.
            new DelaunayTriangulator(mask);
            plane.setMask(mask);
            plane.loadBitmap(cropBitmap);

        }
    }


    /**
     * Fills the face path with a blurred paint and draws head_mask above landmark 0 onto primary.
     * The photo is then drawn with SRC_IN, so it shows only where primary is already opaque, which
     * gives a soft-edged cut-out. primary is written to img.png on external storage and returned.
     */
    Bitmap cropImage(Bitmap bitmap, Path path, ArrayList<Point> l) {
        Bitmap primary = Bitmap.createBitmap(bitmap.getWidth(), bitmap.getHeight(), Bitmap.Config.ARGB_8888);
        Bitmap secondary = Bitmap.createBitmap(bitmap.getWidth(), bitmap.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas c = new Canvas(secondary);
        Canvas canvas = new Canvas(primary);

        // A radius-27 NORMAL blur softens both sides of each edge it is applied to.
        BlurMaskFilter filterOut = new BlurMaskFilter(27, BlurMaskFilter.Blur.NORMAL);
        //Filter appliedPaint to add soft edges in cropped face

        c.drawColor(0, PorterDuff.Mode.CLEAR);
        Paint paintOut = new Paint();

        paintOut.setAntiAlias(true);
        paintOut.setDither(true);
        paintOut.setStrokeWidth(25);
        paintOut.setStyle(Paint.Style.STROKE);
        paintOut.setMaskFilter(filterOut);

        c.drawPath(path, paintOut);
        // Sets the head-mask scale from the canvas width; a 704-pixel-wide photo gives 704 / 352 =
        // 2.0, so the mask is drawn at twice its size.
        float scale = canvas.getWidth() * 1.0f / 352.0f;
        canvas.drawColor(0, PorterDuff.Mode.CLEAR);
        Paint paintOutfilled = new Paint();
        paintOutfilled.setAntiAlias(true);
        paintOutfilled.setDither(true);
        paintOutfilled.setMaskFilter(filterOut);

        canvas.drawPath(path, paintOutfilled);
        // save and restore limit the scaling to the head mask, so the photo below is drawn at full
        // size.
        canvas.save();
        // After this, drawing coordinates are multiplied by scale too, so landmark 0's pixel
        // position is divided by it to keep the head mask's lower left corner there.
        canvas.scale(scale, scale);
        canvas.drawBitmap(head_mask, l.get(0).x / scale, l.get(0).y / scale - head_mask.getHeight(), null);

        canvas.restore();

        Paint paintIn = new Paint();
        // SRC_IN keeps the photo's pixels only where primary already has alpha, using that alpha,
        // so everything outside the path and the head mask stays transparent.
        paintIn.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
        paintIn.setMaskFilter(filterOut);
        canvas.drawBitmap(bitmap, 0f, 0f, paintIn);

        paintIn.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_OUT));
        paintOut.setMaskFilter(filterOut);
        c.drawBitmap(primary, 0f, 0f, paintIn);

        // A failed write is only logged, and the cut-out is still returned.
        try {
            File dir = new File(Environment.getExternalStorageDirectory().getAbsolutePath() + "/img.png");
            dir.getParentFile().mkdir();
            primary.compress(Bitmap.CompressFormat.PNG, 100, new FileOutputStream(dir));
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        }
        return primary;
    }

    android.view.View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.clickCam:
                    // Only raises the renderer's saveImg flag; this listener writes no file
                    // itself.
                    mGPUImage.mRenderer.saveImg = true;
                    break;
                case R.id.show_zombies:
                    // isEffect decides which list onItemLoaded fills, so it is set before any
                    // loading starts.
                    isEffect = false;
                    bg_recycler_view.setVisibility(View.GONE);
                    horizontal_recycler_view.setVisibility(View.VISIBLE);
                    rel_filter.setVisibility(View.GONE);
                    break;
                case R.id.show_effect:
                    isEffect = true;
                    loadEffect();
                    bglist.clear();
                    bg_recycler_view.setVisibility(View.VISIBLE);
                    horizontal_recycler_view.setVisibility(View.INVISIBLE);
                    rel_filter.setVisibility(View.GONE);
                    break;
                case R.id.distort:
                    currentType = "distort";
                    List<GPUImageFilter> filterList = new LinkedList<GPUImageFilter>();
                    // These bulges start with radius 0, so nothing is distorted until a preset or
                    // onFaceDetected gives them a radius.
                    bulge1 = new GPUImageBulgeDistortionFilter(0.0F, 0.5F, new PointF(0.75F, 1.1666667F));
                    bulge2 = new GPUImageBulgeDistortionFilter(0.0F, -0.5F, new PointF(0.25F, 0.16666669F));
                    filterList.add(bulge1);
                    filterList.add(bulge2);
                    GPUImageFilterGroup gpuImageFilterGroup = new GPUImageFilterGroup(filterList);
                    switchFilterTo(gpuImageFilterGroup);
                    findViewById(R.id.distort_presets).setVisibility(View.VISIBLE);
                    new LoadAssetAsync(LiveCameraActivity.this, LiveCameraActivity.this, currentType, false).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                    break;
                case R.id.filter:
                    bg_recycler_view.setVisibility(View.GONE);
                    horizontal_recycler_view.setVisibility(View.GONE);
                    rel_filter.setVisibility(View.VISIBLE);
                    break;
                case R.id.close:
                    rel_filter.setVisibility(View.GONE);
                    horizontal_recycler_view.setVisibility(View.VISIBLE);
                    break;
                case R.id.switch_cam:
                    mCamera.switchCamera();
                    // The renderer's frontCam flag is flipped on each switch to match the camera
                    // that was just opened.
                    mGPUImage.mRenderer.frontCam = !mGPUImage.mRenderer.frontCam;
                    break;
                case R.id.flash_cam:
                    flash_toggle.setChecked(!flash_toggle.isChecked());
                    // The flash is changed by reopening the camera, because setUpCamera reads
                    // flash_toggle when it applies the parameters.
                    mCamera.onPause();
                    mCamera.onResume();
                    if (flash_toggle.isChecked()) {
                        Toast.makeText(LiveCameraActivity.this, "Flash On", Toast.LENGTH_LONG).show();
                    } else {
                        Toast.makeText(LiveCameraActivity.this, "Flash Off", Toast.LENGTH_LONG).show();
                    }
                    break;
                case R.id.video_to_cam:
                    cam_to_video.setVisibility(View.VISIBLE);
                    video_to_cam.setVisibility(View.GONE);
                    clickVideo.setVisibility(View.GONE);
                    break;
                case R.id.cam_to_video:
                    // Video mode is offered only on JELLY_BEAN_MR2 or later.
                    if (version >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
                        cam_to_video.setVisibility(View.GONE);
                        video_to_cam.setVisibility(View.VISIBLE);
                        clickVideo.setVisibility(View.VISIBLE);
                    } else {
                        Toast.makeText(LiveCameraActivity.this, "Your device is not compatible.", Toast.LENGTH_LONG).show();
                    }
                    break;

                case R.id.clickVideo:
                    recordBtn.setChecked(!recordBtn.isChecked());

                    if (recordBtn.isChecked()) {
                        Toast.makeText(LiveCameraActivity.this, "Recording Started", Toast.LENGTH_LONG).show();
                        // The recording runs for 30 s, ticking every 100 ms. Progress is elapsed
                        // time over 300, which gives 0 to 100; with 15000 ms left it shows 50.
                        // When the timer ends it fills the ring and stops the video on KITKAT and
                        // later.
                        timer = new CountDownTimer(30000, 100) {
                            public void onTick(long millisUntilFinished) {
                                circularProgress.setProgress((int) (((30000 - millisUntilFinished) * 1.0f) / 300.0f));
                            }

                            public void onFinish() {
                                circularProgress.setProgress(100);
                                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                                    stopVideo();
                                }
                            }
                        }.start();
                        // Recording starts after the timer, so stopVideo always finds timer set.
                        startVideo();
                    } else {
                        Toast.makeText(LiveCameraActivity.this, "Recording Stop", Toast.LENGTH_LONG).show();
                        stopVideo();
                    }

                    break;
                default:
                    break;


            }
        }
    };

    public void startVideo() {
        Log.d("LiveCameraActivity", "gl w: "+ glSurfaceView.getWidth()+"   h: "+ glSurfaceView.getHeight());
        // The recorder is sized to the GL surface as currently laid out.
        mGPUImage.startVideo(glSurfaceView.getWidth(), glSurfaceView.getHeight());
    }

    public void stopVideo() {
        Log.d("Stop", "stopVideo");
        // The timer is cancelled first, so a manual stop does not trigger a second stopVideo from
        // onFinish. The finished video then opens in VideoPlayerActivity.
        timer.cancel();
        mGPUImage.stopVideo();
        startActivity(new Intent(this, VideoPlayerActivity.class));
    }

    /**
     * Reports a flash only when FLASH_MODE_TORCH, the mode the flash button turns on, is listed.
     * A null list means the camera has no flash.
     */
    private boolean hasFlash(Camera.Parameters params) {
        List<String> flashModes = params.getSupportedFlashModes();

        // Check if camera flash exists
        if (flashModes == null) {
            return false;
        }

        for (String flashMode : flashModes) {
            if (Camera.Parameters.FLASH_MODE_TORCH.equals(flashMode)) {
                // This toast appears each time setUpCamera finds a torch, including every reopen
                // for the flash button.
                Toast.makeText(LiveCameraActivity.this, "FLASH_MODE_ON", Toast.LENGTH_LONG).show();
                return true;
            }
        }
        return false;
    }


    /**
     * Reads only the photo's bounds from the stream, then its rotation, and picks a scale that
     * fits the longer side to screenWidth. It then decodes a sampled bitmap through LoadImage and
     * rotates it upright. Null is returned when the URI cannot be opened.
     */
    Bitmap getPhoto(Uri uri) {
        InputStream input = null;
        try {
            input = getContentResolver().openInputStream(uri);
        } catch (FileNotFoundException e) {
            e.printStackTrace();
            return null;
        }

        int orientation = 0;
        BitmapFactory.Options opt = new BitmapFactory.Options();
        opt.inJustDecodeBounds = true;
        BitmapFactory.decodeStream(input, null, opt);
        int width = opt.outWidth;
        int height = opt.outHeight;

            orientation = (int) rotationForImage(this, uri);
            Log.d("test", "File image without load " + width + " , " + height);

            float scale = 1;
            // The scale is never above 1. For example, a 3000x4000 photo on a 1080-pixel-wide
            // screen gives 1080 / 4000 = 0.27, so the target is 810x1080.
            if (width < height) {
                if (height > screenWidth) {
                    scale = screenWidth / (height * 1.0f);
                    Log.d("test", " if width " + screenWidth + " imageHeight " + height + " scale " + scale);
                }

            } else {
                if (width > screenWidth) {
                    scale = screenWidth / (width * 1.0f);
                    Log.d("test", " else width " + screenWidth + " imageWidth " + width + " scale " + scale);
                }
            }
            Log.d("test", "scale factor " + scale);


            Bitmap original = LoadImage.decodeSampledBitmapFromResource(this, uri,
                    (int)(width*scale),
                    (int)(height*scale));


        if (orientation != 0) {
            original = rotate(original, orientation);
        }
        if (input != null) {
            try {
                input.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return original;
    }

    /**
     * Rotates about the centre; for 90 or 270 degrees the width and height swap. The old bitmap is
     * recycled only when a new one was made. If memory runs out, the input is returned unrotated.
     */
    public Bitmap rotate(Bitmap bitmap, int degree) {
        if (degree != 0 && bitmap != null) {
            Matrix m = new Matrix();
            m.setRotate(degree, (float) bitmap.getWidth() / 2, (float) bitmap.getHeight() / 2);
            try {
                Bitmap rotated = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), m, true);
                if (bitmap != rotated) {
                    bitmap.recycle();
                    bitmap = rotated;
                }
            } catch (OutOfMemoryError ex) {
                // We have no memory to rotate. Return the original bitmap.
                ex.printStackTrace();
            }
        }
        return bitmap;
    }


    /**
     * content URIs read MediaStore's ORIENTATION column, and file URIs read the EXIF tag. Other
     * schemes, rows without data and EXIF read errors give 0.
     */
    public float rotationForImage(Context context, Uri uri) {
        if (uri.getScheme().equals("content")) {
            String[] projection = {MediaStore.Images.ImageColumns.ORIENTATION};
            Cursor c = context.getContentResolver().query(uri, projection, null, null, null);
            if (c.moveToFirst()) {
                int rotation = c.getInt(0);
                c.close();
                return rotation;
            }
            c.close();
        } else if (uri.getScheme().equals("file")) {
            try {
                ExifInterface exif = new ExifInterface(uri.getPath());
                int rotation = (int) exifOrientationToDegrees(exif.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL));
                return rotation;
            } catch (IOException e) {
                Log.e("Image", "Error checking exif", e);
            }
        }
        return 0f;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                case ACTION_GALLERY:
                    // The "data" extra holds '|'-separated parts, and only the first is used. It
                    // is parsed as a URI when isCamera is set; otherwise it is treated as a file
                    // path.
                    String[] str = data.getStringExtra("data").split("\\|");
                    Log.d("ImagePath", str[0]);
                    Uri imgpath;
                    if (data.getBooleanExtra("isCamera", false)) {
                        imgpath = Uri.parse(str[0]);
                    } else {
                        imgpath = Uri.fromFile(new File(str[0]));
                    }
                    Log.d("Tag", "uri" + imgpath);
                    gal_bitmap = getPhoto(imgpath);
                    // A photo that can't be opened leaves the mask as it was.
                    if (gal_bitmap != null)
                        generateMaskFromBitmap(gal_bitmap);
                    break;
            }
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Resolves the URI to a file path through the DATA column. It returns null when there is no
     * cursor, no row or no column, and otherwise decodes the whole file at full size.
     */
    Bitmap getBitmap(Intent data) {
        Uri uri = data.getData();
        String[] proj = {MediaStore.Images.Media.DATA};

        Cursor cursor = getContentResolver().query(uri, proj, null, null, null);
        if (cursor == null || cursor.getCount() < 1) {
            if (cursor != null)
                cursor.close();
            return null; // no cursor or no record
        }

        cursor.moveToFirst(); // set to first record

        // read column and return data
        int column_index = cursor.getColumnIndex(proj[0]);
        if (column_index < 0) { // no column index
            cursor.close();
            return null;
        }
        String filePath = cursor.getString(column_index);
        cursor.close();
        BitmapFactory.Options opts = new BitmapFactory.Options();
        return BitmapFactory.decodeFile(filePath, opts);
    }

    AdapterView.OnItemClickListener filterClickListener = new AdapterView.OnItemClickListener() {

        @Override
        public void onItemClick(AdapterView<?> parent, View v, final int position, long id) {
            // The chosen-filter listener is empty, so the filter is picked by the gallery position
            // as an index into filterList.filters.
            filterList = GPUImageFilterTools.showDialog(LiveCameraActivity.this,
                    new GPUImageFilterTools.OnGpuImageFilterChosenListener() {
                        @Override
                        public void onGpuImageFilterChosenListener(final GPUImageFilter filter) {
                        }
                    });
            switchFilterTo(GPUImageFilterTools.createFilterForType(LiveCameraActivity.this, filterList.filters.get(position)));
            COUNT = position;
            String text = (filterList.filters.get(position)).toString();
            font.setText(text);
            // 2000 milliseconds = 2 seconds
            font.postDelayed(new Runnable() {
                @Override
                public void run() {
                    font.setVisibility(View.INVISIBLE);
                }
            }, 2000);

            font.setText(text);
            font.postDelayed(new Runnable() {
                @Override
                public void run() {
                    font.setVisibility(View.VISIBLE);
                }
            }, 1000);


        }
    };

    View.OnClickListener distortClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Tags are set in onCreate. Preset 0 gives both bulges radius 0.1 and scale 0.5, and
            // preset 1 gives them the opposite scale. Preset 2 widens bulge1 to radius 0.25 at
            // scale −0.5 and sets bulge2's scale to 0, which flattens it.
            switch ((Integer) v.getTag()) {
                case 0:
                    bulge1.setRadius(0.1f);
                    bulge1.setScale(0.5f);
                    bulge2.setRadius(0.1f);
                    bulge2.setScale(0.5f);
                    break;
                case 1:
                    bulge1.setRadius(0.1f);
                    bulge1.setScale(-0.5f);
                    bulge2.setRadius(0.1f);
                    bulge2.setScale(-0.5f);
                    break;
                case 2:
                    bulge1.setScale(-0.5f);
                    bulge1.setRadius(0.25f);
                    bulge2.setScale(0.0f);
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * The adjuster must be replaced before setProgress, because that call fires onProgressChanged.
     * The explicit adjust(40) covers the case where the bar is already at 40, since SeekBar
     * reports only changed values.
     */
    private void switchFilterTo(final GPUImageFilter filter) {
        mFilter = filter;
        mGPUImage.setFilter(mFilter);
        mFilterAdjuster = new GPUImageFilterTools.FilterAdjuster(mFilter);
        filterSeek.setProgress(40);
        mFilterAdjuster.adjust(40);


    }

    /**
     * When true, loaded items go to bglist and the effect strip; otherwise they go to itemlist.
     */
    boolean isEffect = false;
    boolean isGif = false;


    @Override
    public void onItemLoaded(RowItem item) {
        Log.d("LiveCameraActivity", "onItemLoaded==> " + item.name);
        // Each loaded item is appended to the list that isEffect picks, and that list's adapter is
        // notified.
        if (isEffect) {
            bglist.add(item);
            bgImageAdapter.notifyDataSetChanged();
        } else {
            itemlist.add(item);
            horizontalAdapter.notifyDataSetChanged();
        }
    }

    @Override
    public void refreshLayout(RowItem item, boolean isEffect) {
        // After a successful download, the mesh loads on the thread pool, with the isEffect
        // parameter (not the field) passed through. Both adapters are refreshed whether or not the
        // download worked.
        if (item.isDownloaded) {
            Toast.makeText(LiveCameraActivity.this, "Download Complete :)", Toast.LENGTH_LONG).show();

            if (isEffect) {
                new LoadMeshAsync(this, this, true).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, item);

            } else {
                new LoadMeshAsync(this, this, false).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, item);

            }
        } else {
            Toast.makeText(LiveCameraActivity.this, "Download Failed!!! :(", Toast.LENGTH_LONG).show();

        }
        horizontalAdapter.notifyDataSetChanged();
        bgImageAdapter.notifyDataSetChanged();
    }

    /**
     * In the 68-point scheme, landmarks 36 and 39 are the corners of one eye and 42 is the first
     * corner of the other. Coordinates are divided by INPUT_SIZE, x is mirrored as 1 − x, and the
     * centre is passed as (y, x). For example, 36.x = 60, 39.x = 80, 42.x = 110 and 39.y = 72 give
     * centres (0.4, 0.611) and (0.4, 0.333).
     */
    @Override
    public void onFaceDetected(ArrayList<Point> points) {

        // The radius is set again on every detection, which brings back the bulges that
        // onFaceRemoved flattened.
        bulge1.setRadius(0.07f);
        bulge2.setRadius(0.07f);


        float leftEyeX1 = points.get(36).x * 1.0f / INPUT_SIZE;
        float leftEyeX2 = points.get(42).x * 1.0f / INPUT_SIZE;
        float halfEyeWidth = (points.get(39).x * 1.0f / INPUT_SIZE - leftEyeX1) * 0.5f;
        float y = points.get(39).y * 1.0f / INPUT_SIZE;
        float centreX = 1 - (leftEyeX1 + halfEyeWidth);
        bulge1.setCenter(new PointF(y, centreX));
        bulge2.setCenter(new PointF(y, 1 - (leftEyeX2 + halfEyeWidth)));


        Log.d("LiveCameraActivity", "distort " + y + "     " + centreX);
    }

    @Override
    public void onFaceRemoved() {
        // A radius of 0 turns both bulges off while no face is in view.
        if (bulge1 != null) {
            bulge1.setRadius(0.0f);
            bulge2.setRadius(0.0f);
        }
    }


    @Override
    public void effectLoaded(Mask mask, boolean isGif) {
        // Non-gif effects load from a file when the mask path contains the app_folder string;
        // otherwise the image comes from the drawable named by maskName. The shared Effect is then
        // added to the renderer. Gif masks get a new GifDrawer.
        if (!isGif) {
            if (mask.getMaskPath().contains(getResources().getString(R.string.app_folder))) {
                Bitmap bitmap = BitmapFactory.decodeFile(mask.getMaskPath(), null);
                effect.setBitmap(bitmap);
            } else {
                int drawableResourceId = getResources().getIdentifier(mask.maskName, "drawable", getPackageName());
                effect.setBitmap(BitmapFactory.decodeResource(getResources(), drawableResourceId));
                Log.d("LiveCameraActivity", "Bitmap" + BitmapFactory.decodeResource(getResources(), drawableResourceId));
            }
            mGPUImage.addEffect(effect);
        } else {
            gif = new GifDrawer(this, mask);
            mGPUImage.addGif(gif);
        }
    }


    @Override
    public void onVerticesLoaded(Mask mask) {
        this.mask = mask;
        // Masks without a filter type get NORMAL, so switchFilterTo below always receives a type.
        if (mask.filterType == null) {
            mask.filterType = GPUImageFilterTools.FilterType.NORMAL;
        }

        // The mask is triangulated before the plane receives it, and the texture comes from a file
        // or a named drawable by the same app_folder rule as effects. The mask's filter is applied
        // last, which also resets the seek bar to 40.
        new DelaunayTriangulator(mask);
        plane.setMask(mask);
        if (mask.getMaskPath().contains(getResources().getString(R.string.app_folder))) {
            Bitmap bitmap = BitmapFactory.decodeFile(mask.getMaskPath(), null);
            plane.loadBitmap(bitmap);
        } else {
            int drawableResourceId = getResources().getIdentifier(mask.maskName, "drawable", getPackageName());
            plane.loadBitmap(BitmapFactory.decodeResource(getResources(), drawableResourceId));
            mask.getBackground();

        }
        mGPUImage.addMesh(plane);
        switchFilterTo(GPUImageFilterTools.createFilterForType(this, mask.filterType));
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        // Changes from the user and from setProgress both reach the adjuster; before the first
        // filter is picked there is no adjuster to receive them.
        if (mFilterAdjuster != null) {
            mFilterAdjuster.adjust(progress);
        }
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {

    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {

    }

    /**
     * Only the three pure rotations map to degrees; normal, flipped and transposed orientations
     * give 0.
     */
    private float exifOrientationToDegrees(int exifOrientation) {
        if (exifOrientation == ExifInterface.ORIENTATION_ROTATE_90) {
            return 90;
        } else if (exifOrientation == ExifInterface.ORIENTATION_ROTATE_180) {
            return 180;
        } else if (exifOrientation == ExifInterface.ORIENTATION_ROTATE_270) {
            return 270;
        }
        return 0F;
    }

}
