/*
 * Lets the user pick a photo, crops it square with UCrop, finds faces in it with dlib's FaceDet on
 * a background task, and draws the result through a GL renderer on a GLSurfaceView. Each detected
 * face becomes a Mask: its landmarks plus projected forehead points, normalized and
 * Delaunay-triangulated, and textured with the face cut out of the photo. Tapping a face box
 * selects that face (touchedFace) and moves a rectangle mask over it. A mask delivered to
 * onVerticesLoaded then replaces the selected face's mask and inherits its vertices and box. The
 * static gal_bitmap is shared by most steps, and init() must build bgmask and selectedRectMask
 * before calculateRectBoundries runs.
 */
package com.evvemex.zombie.gallery;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.BlurMaskFilter;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Point;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.net.Uri;
import android.opengl.GLSurfaceView;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.Settings;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.RecyclerView;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.badlogic.gdx.math.DelaunayTriangulator;
import com.jallafen.CGGallery;
import com.evvemex.zombie.BGImageAdapter;
import com.evvemex.zombie.FaceSwapApplication;
import com.evvemex.zombie.FileUtils;
import com.evvemex.zombie.LoadAssetAsync;
import com.evvemex.zombie.LoadMeshAsync;
import com.evvemex.zombie.LoadModelCallback;
import com.evvemex.zombie.Mask;
import com.evvemex.zombie.R;
import com.evvemex.zombie.RowItem;
import com.evvemex.zombie.Vertices;
import com.evvemex.zombie.textureopengl.Effect;
import com.evvemex.zombie.textureopengl.ImageProcessor;
import com.evvemex.zombie.textureopengl.SimplePlane;
import com.tzutalin.dlib.Constants;
import com.tzutalin.dlib.FaceDet;
import com.tzutalin.dlib.VisionDetRet;
import com.yalantis.ucrop.UCrop;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.util.ArrayList;

import jp.co.cyberagent.android.gpuimage.filter.GPUImageFilter;

/**
 * Receives detection results through onLandMarkDetected, and asset, mesh and effect loads through
 * onItemLoaded, onVerticesLoaded, effectLoaded and refreshLayout; each of these updates the lists
 * or the renderer.
 */
public class GalleryImageFDActivity extends AppCompatActivity implements MImageDetectListener, LoadModelCallback {
    /**
     * Request code for the CGGallery picker; its result carries the chosen image in the "data" and
     * "idValue" extras.
     */
    public static final int FETCH_FROM_GALLERY = 101;
    /**
     * Request code for AddMaskToGallery; its result's data URI holds file paths joined by ':'.
     */
    public static final int ADD_MASK = 102;
    private GPUImageFilter mFilter;
    ImageProcessor imgProcessor;
    Effect effect;
    GLSurfaceView glSurfaceView;
    /**
     * Current cropped photo, kept in a static field; it is replaced on each crop result and
     * recycled in onDestroy.
     */
    public static Bitmap gal_bitmap;
    ImageView preview, gallery;
    Uri cropUri, uri;
    SimplePlane plane;
    private FaceDet mFaceDet;
    GalleryGLGPUImage mGPUImage;
    RecyclerView horizontal_recycler_view;
    ScaleGestureDetector detector;
    RecyclerView bg_recycler_view;
    ProgressBar circular_progress;
    BGImageAdapter bgImageAdapter;
    AddMaskHorizontalAdapter horizontalAdapter;
    public static int position = 2;
    LinearLayout show_bg, show_zombies;
    ArrayList<Mask> arrMask = new ArrayList<Mask>();
    /**
     * bgmask is the full-photo background plane and selectedRectMask the rectangle drawn over the
     * selected face; init() rebuilds both after each crop.
     */
    Mask bgmask, selectedRectMask, defaultRectMask;
    Bitmap rectBmp;
    TextView font;
    Button next;
    /**
     * Running product of pinch scale steps; it is only ever multiplied, so the zoom carries over
     * to later photos.
     */
    float scaleFactor = 1.0f;
    int COUNT = 0;
    /**
     * Display size in pixels; screenWidth sets the scale between photo pixels and the GL view.
     */
    int screenWidth, screenHeight;
    /**
     * calculateRectBoundries moves the rectangle only while this is 0.
     */
    int facePos = 0;
    /**
     * Photo-to-view scale, screenWidth divided by the photo width, set on each crop result.
     */
    public static float sf;
    /**
     * False until the first touch on the GL view or the first applied mask; while it is false,
     * onVerticesLoaded selects face 0. It is reset on each new crop.
     */
    static boolean firstTimeTouched;
    /**
     * Index into arrMask of the selected face; touches set it and new detections reset it to 0.
     */
    int touchedFace = 0;
    /**
     * Dispatches the screen's buttons by view id; ids without a case are ignored.
     */
    View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {

            switch (view.getId()) {


                // Reopens the picker with the same options as onCreate; its result comes back as
                // FETCH_FROM_GALLERY.
                case R.id.gallery:
                    CGGallery.init(GalleryImageFDActivity.this).setTitle("Select Image").enableCameraOption(true).enableWebSearch(true).setDefaultPage(CGGallery.CGGalleryPage.LOCAL).startForResult(FETCH_FROM_GALLERY);

                    break;

                case R.id.next:
                    // An empty list means detection found no faces or has not finished, so there
                    // is nothing to save.
                    if (arrMask != null && arrMask.size() > 0) {
                        // Only raises the renderer's save flag and asks for a frame; no saving
                        // happens on this thread.
                        mGPUImage.mRenderer.saveImg = true;
                        glSurfaceView.requestRender();
                    } else
                        Toast.makeText(GalleryImageFDActivity.this, "No face found to swap.Try Again!!!", Toast.LENGTH_LONG).show();

                    break;

                case R.id.show_zombies_bg:
                    // Set before loadEffect so that onItemLoaded routes the loaded effects into
                    // bglist rather than itemlist.
                    isEffect = true;
                    loadEffect();
                    horizontal_recycler_view.setVisibility(View.INVISIBLE);
                    bg_recycler_view.setVisibility(View.VISIBLE);
                    break;

                case R.id.show_zombies_gallery:
                    // Later onItemLoaded calls go to itemlist, and bglist keeps what it already
                    // has.
                    isEffect = false;
                    horizontal_recycler_view.setVisibility(View.VISIBLE);
                    bg_recycler_view.setVisibility(View.INVISIBLE);
                    break;
                case R.id.back:
                    onBackPressed();
                    break;
            }
        }
    };

    ArrayList<RowItem> itemlist = new ArrayList<RowItem>();
    ArrayList<RowItem> bglist = new ArrayList<RowItem>();
    boolean flip = false;
    boolean isEffect = false;
    boolean isFirst = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.gallery_fd_activity);
        // Reuses the application's detector when one exists; otherwise it builds one from the
        // landmark model file path.
        mFaceDet = ((FaceSwapApplication) getApplication()).getFaceDetector();
        if (mFaceDet == null) {
            mFaceDet = new FaceDet(Constants.getFaceShapeModelPath(this));
        }
        // From Android M, writing system settings needs the user's grant. Without it, this opens
        // the system grant screen and leaves brightness as it is; with it, brightness switches to
        // manual mode at 255.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            Context context = getApplicationContext();
            if (!hasWriteSettingsPermission(context)) {
                changeWriteSettingsPermission(context);
            } else {
                changeScreenBrightness(context, 255);
            }

        } else {
            // Before M, the brightness value is written directly, without switching the brightness
            // mode.
            Settings.System.putInt(getContentResolver(), Settings.System.SCREEN_BRIGHTNESS, 255);
        }
        // Hidden .gallery folder inside the app folder on external storage; mkdirs also creates
        // the app folder when it is missing.
        final String targetPath = Environment.getExternalStorageDirectory() + "/" + getResources().getString(R.string.app_folder);
        f_gallery = new File(targetPath + "/.gallery");
        if (!f_gallery.exists())
            f_gallery.mkdirs();


        // Display size is read once; later scaling assumes the GL view spans screenWidth.
        Display display = getWindowManager().getDefaultDisplay();
        Point size = new Point();
        display.getSize(size);
        screenWidth = size.x;
        screenHeight = size.y;

        // Must run before the picker result arrives, because cropUri is the crop destination.
        createTempUri();
        rectBmp = BitmapFactory.decodeResource(getResources(), R.drawable.edit);

        glSurfaceView = (GLSurfaceView) findViewById(R.id.gl_surface);
        circular_progress = (ProgressBar) findViewById(R.id.progress);
        gallery = (ImageView) findViewById(R.id.gallery);
        gallery.setOnClickListener(clickListener);
        findViewById(R.id.next).setOnClickListener(clickListener);
        show_bg = (LinearLayout) findViewById(R.id.show_zombies_bg);
        show_bg.setOnClickListener(clickListener);
        show_zombies = (LinearLayout) findViewById(R.id.show_zombies_gallery);
        show_zombies.setOnClickListener(clickListener);
        findViewById(R.id.back).setOnClickListener(clickListener);
        // The result returns as ADD_MASK with the paths of the new mask files.
        findViewById(R.id.add_mask).setOnClickListener(v -> startActivityForResult(new Intent(this, AddMaskToGallery.class), ADD_MASK));

        font = (TextView) findViewById(R.id.font);

        imgProcessor = new ImageProcessor(this);
        plane = new SimplePlane(1, 1);
        effect = new Effect();

        // mGPUImage owns the renderer (mRenderer) that receives every mask, effect, scale and
        // touch state.
        mGPUImage = new GalleryGLGPUImage(this, plane);
        // Pinches go to scaleListener, which every touch reaches first through onTouchListener.
        detector = new ScaleGestureDetector(this, scaleListener);
        glSurfaceView.setOnTouchListener(onTouchListener);
        mGPUImage.setGLSurfaceView(glSurfaceView);
        horizontal_recycler_view = (RecyclerView) findViewById(R.id.my_recycler_view);
        bg_recycler_view = (RecyclerView) findViewById(R.id.bg_recycler_view);
        horizontalAdapter = new AddMaskHorizontalAdapter(itemlist, this, screenWidth);
        horizontal_recycler_view.setAdapter(horizontalAdapter);
        bgImageAdapter = new BGImageAdapter(bglist, this, screenWidth);
        bg_recycler_view.setAdapter(bgImageAdapter);
        isFirst = true;
        // Opens the picker at once, so a photo is chosen as soon as the screen appears. Cancelling
        // without result data finishes the activity in onActivityResult.
        CGGallery.init(GalleryImageFDActivity.this).setTitle("Select Image").enableCameraOption(true).enableWebSearch(true).setDefaultPage(CGGallery.CGGalleryPage.LOCAL).startForResult(FETCH_FROM_GALLERY);

//        load asset items
        new LoadAssetAsync(this, this, "Zombies", true).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    /**
     * canWrite exists only from Android M, and onCreate checks the version before calling this.
     */
    @TargetApi(Build.VERSION_CODES.M)
    private boolean hasWriteSettingsPermission(Context context) {
        return Settings.System.canWrite(context);
    }

    /**
     * NEW_TASK is needed because onCreate passes the application context, not an activity, to
     * start the intent.
     */
    private void changeWriteSettingsPermission(Context context) {
        Intent intent = new Intent(Settings.ACTION_MANAGE_WRITE_SETTINGS);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    /**
     * Sets manual mode first, then the brightness level, which takes values from 0 to 255;
     * onCreate passes 255.
     */
    private void changeScreenBrightness(Context context, int brightness) {
        Settings.System.putInt(context.getContentResolver(), Settings.System.SCREEN_BRIGHTNESS_MODE, Settings.System.SCREEN_BRIGHTNESS_MODE_MANUAL);
        Settings.System.putInt(context.getContentResolver(), Settings.System.SCREEN_BRIGHTNESS, brightness);
    }

    /**
     * Clearing first keeps repeated taps on the effects tab from duplicating entries; the adapter
     * is refreshed as items arrive in onItemLoaded.
     */
    public void loadEffect() {
        bglist.clear();
        new LoadAssetAsync(this, this, "Effect", true).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    /**
     * Handles touches on the GL view in view pixels; it always consumes the event and asks for a
     * redraw.
     */
    View.OnTouchListener onTouchListener = new View.OnTouchListener() {
        @Override
        public boolean onTouch(View view, MotionEvent motionEvent) {


            // Every event goes to the pinch detector first, so a two-finger gesture both scales
            // and runs the cases below.
            detector.onTouchEvent(motionEvent);
            // Marks that the user has interacted, so onVerticesLoaded keeps touchedFace instead of
            // resetting it to 0.
            firstTimeTouched = true;
            switch (motionEvent.getAction()) {

                // Only the first pointer going down lands here, because further fingers send
                // ACTION_POINTER_DOWN.
                case MotionEvent.ACTION_DOWN:

                    float x = motionEvent.getX(0);
                    float y = motionEvent.getY(0);
                    boolean isTouched = false;
                    Log.d("GalleryImageFDActivity", "x: " + x + "   y: " + y);
                    // The first mask whose face box holds the point wins, so with overlapping
                    // boxes the lower index is chosen. An empty arrMask skips the loop and leaves
                    // isTouched false.
                    for (int i = 0; i < arrMask.size(); i++) {
                        isTouched = checkTouchBounds(x, y, arrMask.get(i).getBoundingBox());

                        if (isTouched) {
                            calculateRectBoundries(arrMask.get(i).getBoundingBox());
                            touchedFace = i;
                            Log.d("GalleryImageFDActivity", "touched" + touchedFace);
                            break;
                        }
                    }
                    // A touch outside every face box is passed to the renderer as a touched state,
                    // which ACTION_UP clears.
                    if (!isTouched)
                        mGPUImage.mRenderer.setTouched(true);
                    break;
                case MotionEvent.ACTION_UP:
                    mGPUImage.mRenderer.setTouched(false);

                    break;

            }
            glSurfaceView.requestRender();

            return true;
        }
    };


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // The spinner is hidden for every result, whichever request it answers.
        circular_progress.setVisibility(ProgressBar.GONE);
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                case FETCH_FROM_GALLERY:


                    if (data != null) {
                        isFirst = true;
                        // idValue[0] says whether the first entry is a URI string (true) or a
                        // plain file path (false); only the first picked item is used.
                        String[] splitted = data.getStringArrayExtra("data");
                        boolean[] idvalue = data.getBooleanArrayExtra("idValue");
                        if (idvalue[0])
                            uri = Uri.parse(splitted[0]);
                        else
                            uri = Uri.fromFile(new File(splitted[0]));
                        // Crops square into cropUri. The result comes back here as
                        // UCrop.REQUEST_CROP.
                        UCrop.of(uri, cropUri)
                                .withAspectRatio(1, 1).start(this);
                    }


                    break;

                case ADD_MASK:
                    if (resultCode == RESULT_OK) {
                        String imageUrl = data.getData().toString();
                        // Several file paths come joined by ':'; an empty result (no faces) adds
                        // none. Each file name needs a '.', or the substring call throws. The source
                        // image and the .txt coordinate file are expected one folder above the file.
                        String[] urls = imageUrl.isEmpty() ? new String[0] : imageUrl.split(":");

                        // Each path becomes a downloaded, server-sourced RowItem with the "normal"
                        // filter. For example, /a/b/masks/x.png gets the source path /a/b/x.png.
                        for (int i = 0; i < urls.length; i++) {
                            File cr_file = new File(urls[i]);
                            String middle_name = cr_file.getName();
                            String nameWithoutExtension = middle_name.substring(0, middle_name.lastIndexOf("."));
                            RowItem item = new RowItem(cr_file.getAbsolutePath(), cr_file.getName(), nameWithoutExtension, true);
                            item.setSource_path(cr_file.getParentFile().getParent() + "/" + cr_file.getName());
                            item.setCoordinates_file(cr_file.getParentFile().getParent() + "/" + item.name_no_ext + ".txt");
                            item.setFilter("normal");
                            item.fromServer = true;
                            item.isDownloaded = true;
                            itemlist.add(item);
                            // The adapter is notified after each added item, and the list grows in
                            // the order of the paths.
                            horizontalAdapter.notifyDataSetChanged();
                        }
                    }

                    break;
                case UCrop.REQUEST_CROP:

                    // The bitmap is loaded from the cropped file, sized against screenWidth. If it
                    // is null, the rest is skipped and the previous photo and masks stay in place.
                    gal_bitmap = GalleryBitmapUtils.getPhoto(this, UCrop.getOutput(data), screenWidth);
                    if (gal_bitmap != null) {

                        gallery.setImageBitmap(gal_bitmap);
                        // Old face masks and the selection are dropped before detection starts on
                        // the new photo.
                        arrMask.clear();
                        firstTimeTouched = false;
                        // For example, on a screen 1080 wide a 720x720 photo gives sf 1.5, so the
                        // GL view becomes 1080 tall and keeps the photo's aspect.
                        sf = ((screenWidth * 1.0f) / (gal_bitmap.getWidth()));
                        glSurfaceView.getLayoutParams().height = (int) (gal_bitmap.getHeight() * sf);
                        // Detection runs on the thread pool and its faces come back to
                        // onLandMarkDetected. By then init() below has already built the
                        // background and rectangle masks on this thread.
                        new DetectFacesAsyncTask(mFaceDet, this).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, gal_bitmap);

                        init();
                        glSurfaceView.requestLayout();
                    }
                    break;
            }
        } else if (data == null) {
            // Any non-OK result without data closes the screen; backing out of the first picker is
            // one example.
            finish();
        }

        // UCrop reports failures with its own result code, which is not RESULT_OK, so this check
        // runs after the branch above.
        if (resultCode == UCrop.RESULT_ERROR) {
            final Throwable cropError = UCrop.getError(data);
            Log.d("Error", "Message" + cropError);
        }
    }

    /**
     * Each pinch step multiplies scaleFactor by the detector's ratio, and the renderer gets a
     * twentieth of the running product. For example, two steps of 1.2 give 1.44, which is sent as
     * 0.072.
     */
    ScaleGestureDetector.OnScaleGestureListener scaleListener = new ScaleGestureDetector.OnScaleGestureListener() {
        @Override
        public boolean onScale(ScaleGestureDetector detector) {
            scaleFactor *= detector.getScaleFactor();
            mGPUImage.mRenderer.setScaleFactor(scaleFactor * 0.05f);
            glSurfaceView.requestLayout();
            return true;
        }

        @Override
        public boolean onScaleBegin(ScaleGestureDetector detector) {
            // Returning true lets the detector keep sending onScale calls for this gesture.
            return true;
        }

        @Override
        public void onScaleEnd(ScaleGestureDetector detector) {

        }
    };

    /**
     * Scales the detection box from photo pixels to view pixels using the same width ratio that
     * set the GL view height, so one factor fits both axes. For example, a screen 1080 wide and a
     * photo 540 wide turn a box left of 100 into 200. Points on an edge count as inside.
     */
    private boolean checkTouchBounds(float x, float y, VisionDetRet box) {
        float bitmapScale = (screenWidth * 1.0f) / (gal_bitmap.getWidth());
        float l = box.getLeft() * bitmapScale;
        float r = box.getRight() * bitmapScale;
        float t = box.getTop() * bitmapScale;
        float b = box.getBottom() * bitmapScale;

        Log.d("GalleryImageFDActivity", "l" + l + " r" + r + " t" + t + " b" + b);

        return x >= l && x <= r && y >= t && y <= b;
    }

    @Override
    protected void onResume() {
        super.onResume();
        // When the file is absent, the 68-point landmark model is copied from raw resources to the
        // detector's path, and a toast announces the copy.
        final String targetPath = Constants.getFaceShapeModelPath(this);
        if (!new File(targetPath).exists()) {

            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    Toast.makeText(GalleryImageFDActivity.this, "Copy landmark model to " + targetPath, Toast.LENGTH_SHORT).show();
                }
            });
            FileUtils.copyFileFromRawToOthers(getApplicationContext(), R.raw.shape_predictor_68_face_landmarks, targetPath);
        }
    }

    /**
     * Builds the two photo-wide masks after each crop. The background mask covers the whole photo
     * as one quad whose width is the aspect ratio and height is 1; a 1080x720 photo gives width
     * 1.5. The rectangle mask uses the edit drawable with its own aspect ratio, and
     * calculateRectBoundries later overwrites its vertex positions to frame a face.
     */
    void init() {
        ArrayList<Point> pointList = new ArrayList<Point>();
        addVertices(pointList, gal_bitmap);

        bgmask = new Mask();
        bgmask.setMaskName("BG");
        bgmask.setMaskBmp(gal_bitmap);

        ArrayList<Vertices> vertList = new ArrayList<Vertices>();
        for (int i = 0; i < pointList.size(); i++) {
            Vertices v = new Vertices();
            // Corner coordinates divided by the bitmap size give values from 0 to 1.
            v.setvX((pointList.get(i).x * 1.0f) / (gal_bitmap.getWidth() * 1.0f));
            v.setvY((pointList.get(i).y * 1.0f) / (gal_bitmap.getHeight() * 1.0f));
            vertList.add(v);
        }
        bgmask.setMaskWidth((gal_bitmap.getWidth() * 1.0f) / (gal_bitmap.getHeight() * 1.0f));
        bgmask.setMaskHeight(1.0f);
        bgmask.setVertList(vertList);
        // The instance is discarded; the call is made for what the constructor does with the mask.
        new DelaunayTriangulator(bgmask);

        // bgmask is the only mask initialized with true; face and rectangle masks use false.
        mGPUImage.mRenderer.init(bgmask, true);
        mGPUImage.mRenderer.setBGMask(bgmask);

        selectedRectMask = new Mask();
        selectedRectMask.setMaskName("RECT");
        selectedRectMask.setMaskBmp(rectBmp);
        // addVertices clears pointList first, so it now holds the rectangle bitmap's corners.
        addVertices(pointList, rectBmp);
        vertList.clear();
        for (int i = 0; i < pointList.size(); i++) {
            Vertices v = new Vertices();
            v.setvX((pointList.get(i).x * 1.0f) / (rectBmp.getWidth() * 1.0f));
            v.setvY((pointList.get(i).y * 1.0f) / (rectBmp.getHeight() * 1.0f));
            vertList.add(v);
        }
        selectedRectMask.setMaskWidth((rectBmp.getWidth() * 1.0f) / (rectBmp.getHeight() * 1.0f));
        selectedRectMask.setMaskHeight(1.0f);
        selectedRectMask.setVertList(vertList);
        new DelaunayTriangulator(selectedRectMask);
        mGPUImage.mRenderer.init(selectedRectMask, false);
        Log.d("Tag", "initLast");
    }

    /**
     * Corners go in the order top-left, bottom-left, bottom-right, top-right, the same order in
     * which calculateRectBoundries writes its four corners.
     */
    private void addVertices(ArrayList<Point> pointList, Bitmap bmp) {
        pointList.clear();
        pointList.add(new Point(0, 0));
        pointList.add(new Point(0, bmp.getHeight()));
        pointList.add(new Point(bmp.getWidth(), bmp.getHeight()));
        pointList.add(new Point(bmp.getWidth(), 0));
    }

    /**
     * Called with the detection result for the current photo. Each face gets a new mask, the
     * selection resets to face 0, and the rectangle goes around that face. With no faces only the
     * spinner is hidden, so arrMask stays empty and Next shows its toast.
     */
    @Override
    public void onLandMarkDetected(ArrayList<ImgFace> faces) {

        arrMask.clear();
        touchedFace = 0;

        if (faces.size() == 0) {

            circular_progress.setVisibility(ProgressBar.GONE);
            return;
        }
        for (ImgFace face : faces) {

            Mask mask = generateMask(face, System.currentTimeMillis() + ".png");
            arrMask.add(mask);

            // touchedFace is 0 here, so each pass frames the first face.
            calculateRectBoundries(arrMask.get(touchedFace).getBoundingBox());

        }
        horizontalAdapter.notifyDataSetChanged();
        circular_progress.setVisibility(ProgressBar.GONE);
        if (arrMask.size() > 0) {
            // The renderer gets the face list and the masks together, and each mask is initialized
            // before the redraw.
            mGPUImage.mRenderer.setFaceList(faces, arrMask);
            for (Mask m : arrMask) {
                mGPUImage.mRenderer.init(m, false);
            }
            glSurfaceView.requestRender();

        }
    }

    private void swapVertices() {
        float temp[] = arrMask.get(0).vertices;
        arrMask.get(0).vertices = arrMask.get(1).vertices;
        arrMask.get(0).setVertices(arrMask.get(0).vertices);
        arrMask.get(1).vertices = temp;
        arrMask.get(1).setVertices(arrMask.get(1).vertices);
    }

    /**
     * Turns one detected face into a textured mask. Width and height start as the photo's pixel
     * size, so landmark coordinates divide into 0 to 1; they then become the aspect ratio and 1,
     * as in bgmask. Vertices are the landmarks in detector order followed by ten forehead points
     * for landmarks 26 down to 17, so 68 landmarks give 78 vertices. At least 68 landmarks are
     * needed, since indices up to 67 are read.
     */
    public Mask generateMask(ImgFace face, String name) {
        Mask mask = new Mask();
        mask.setMaskWidth(gal_bitmap.getWidth());
        mask.setMaskHeight(gal_bitmap.getHeight());
        mask.setBoundingBox(face.boundingBox);

        ArrayList<Point> pointArrayList = face.getLandmarks();

        ArrayList<Vertices> vertList = new ArrayList<Vertices>();

        float x1 = 0, y1 = 0;
        float x3 = 0, y3 = 0;
        Path path = new Path();
        Path mpath = new Path();
        int i = -1;
        for (Point point : pointArrayList) {
            i++;

            Vertices v = new Vertices();
            v.setvX((point.x * 1.0f) / (mask.getMaskWidth()));
            v.setvY((point.y * 1.0f) / (mask.getMaskHeight()));
            vertList.add(v);

            // jaw line (landmarks 0-16)
            if (i == 0) {
                // lineTo to the same point starts the contour at the first landmark.
                path.moveTo(point.x, point.y);
                path.lineTo(point.x, point.y);
                x1 = point.x;
                y1 = point.y;
            } else if (i <= 16) {
                // Each step curves toward the midpoint of the previous and current points, using
                // the previous point as the control, which smooths the outline. For example,
                // previous (100,200) and current (110,220) end the curve at (105,210).
                path.quadTo(x1, y1, (x1 + point.x) / 2, (y1 + point.y) / 2);
                x1 = point.x;
                y1 = point.y;
            }
            // inner mouth (landmarks 60-67)
            if (i == 60) {
                mpath.moveTo(point.x, point.y);
                mpath.lineTo(point.x, point.y);
                x3 = point.x;
                y3 = point.y;
            } else if (i > 60 && i <= 67) {
                mpath.quadTo(x3, y3, (point.x + x3) / 2, (point.y + y3) / 2);
                x3 = point.x;
                y3 = point.y;
            }

        }

        float rotatedX, rotatedY;

        // close the outline over the forehead: eyebrow x positions at the box top, rotated with the face
        float ry = face.getBoundingBox().getTop();
        // Counting down from 26 to 17 continues the outline from landmark 16 across the brow
        // points. The final close in cropImage then joins it back to landmark 0.
        for (int i1 = 26; i1 >= 17; i1--) {

            Point point = pointArrayList.get(i1);
            // Each brow point's x is paired with the box top and rotated about landmark 28 by the
            // tilt of the eye line, so the forehead edge tilts with the head.
            rotatedX = rotated(point.x, ry, true, pointArrayList);
            rotatedY = rotated(point.x, ry, false, pointArrayList);
            path.quadTo(x1, y1, (rotatedX + x1) / 2, (rotatedY + y1) / 2);

            Vertices v = new Vertices();
            v.setvX((rotatedX * 1.0f) / (mask.getMaskWidth()));
            v.setvY((rotatedY * 1.0f) / (mask.getMaskHeight()));
            vertList.add(v);
            x1 = rotatedX;
            y1 = rotatedY;
        }

        // The jaw-and-forehead outline and the inner-mouth outline cut the face out of the full
        // photo; the resulting bitmap keeps the photo's size.
        Bitmap bm = cropImage(GalleryImageFDActivity.gal_bitmap, path, mpath, pointArrayList);
        mask.setVertList(vertList);
        // For example, a 1080x720 photo gives mask width 1.5 and height 1.
        mask.setMaskWidth((mask.getMaskWidth() * 1.0f) / (mask.getMaskHeight() * 1.0f));
        mask.setMaskHeight(1.0f);
        mask.setMaskBmp(bm);

        new DelaunayTriangulator(mask);
        return mask;
    }

    private void writeVerticesToFile(Mask m, String name) {
        File file = new File(f_gallery, name.substring(0, name.lastIndexOf(".")) + ".txt");
        try {
            if (!file.exists())
                file.createNewFile();
            FileWriter fileWriter = new FileWriter(file);
            BufferedWriter bufferedWriter = new BufferedWriter(fileWriter);
            ArrayList<Vertices> v = m.getVertList();
            bufferedWriter.write("dimen " + m.getMaskWidth() + "*" + m.getMaskHeight());
            bufferedWriter.append("\n\r");
            bufferedWriter.flush();
            for (int i = 0; i < v.size(); i++) {
                bufferedWriter.write(i + "-" + (v.get(i).getvX() * m.getMaskWidth()) + "*" + (v.get(i).getvY() * m.getMaskHeight()));
                bufferedWriter.append("\n\r");
                bufferedWriter.flush();
            }

            bufferedWriter.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    void generateThumb(Mask m, ImgFace face, String name) {
        VisionDetRet rect = face.getBoundingBox();
        int l = rect.getLeft();
        int t = rect.getTop();
        int r = rect.getRight();
        int b = rect.getBottom();

        Bitmap bmp = Bitmap.createBitmap(gal_bitmap, l, t, r - l, b - t);

        File f = new File(f_gallery.getAbsolutePath() + "/thumb");
        if (!f.exists())
            f.mkdirs();
        try {
            bmp.compress(Bitmap.CompressFormat.PNG, 100, new FileOutputStream(new File(f, name)));
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } finally {
            if (bmp != null)
                bmp.recycle();
        }
    }

    /**
     * Frames a face box with the rectangle mask in plane coordinates, where x runs from minus half
     * to plus half of bgmask's width and y points up. The box height is used for both sides,
     * giving a square. For example, a 1000x500 photo (bgmask width 2, height 1) with box left 250,
     * top 100 and bottom 300 gives side 200, top-left (-0.5, 0.3) and bottom-right (-0.1, -0.1).
     * init() must have run for the current photo.
     */
    void calculateRectBoundries(VisionDetRet rect) {
        int h = 0;
        float l = rect.getBottom() - rect.getTop();
        float cr_x, cr_y;
        if (facePos == 0) {
            for (int i = 0; i < 4; i++) {
                switch (i) {
                    case 0:
                        cr_x = rect.getLeft();
                        cr_y = rect.getTop();
                        break;
                    case 1:
                        cr_x = rect.getLeft();
                        cr_y = rect.getTop() + l;
                        break;
                    case 2:
                        cr_x = rect.getLeft() + l;
                        cr_y = rect.getTop() + l;
                        break;
                    case 3:
                        cr_x = rect.getLeft() + l;
                        cr_y = rect.getTop();
                        break;
                    default:
                        cr_x = 0;
                        cr_y = 0;
                }

                // Three floats per corner with z always 0, twelve values in all.
                selectedRectMask.vertices[h] = (cr_x * 1.0f / gal_bitmap.getWidth()) * bgmask.getMaskWidth() * 1.0f - (bgmask.getMaskWidth() * 0.5f);
                selectedRectMask.vertices[h + 1] = -1.0f * (((cr_y * 1.0f) / gal_bitmap.getHeight()) * bgmask.getMaskHeight() * 1.0f - (bgmask.getMaskHeight() * 0.5f));
                selectedRectMask.vertices[h + 2] = (0.0f);

                h += 3;

            }
            // setVertices and then setRectMask pass the new positions on to the renderer.
            selectedRectMask.setVertices(selectedRectMask.vertices);
            mGPUImage.mRenderer.setRectMask(selectedRectMask);

        }
    }


    // rotates (x, y) around landmark 28 by the angle of the line through landmarks 39 and 42
    public float rotated(float x, float y, boolean isX, ArrayList<Point> pointArrayList) {

        // Angle of the line from landmark 39 to 42. For example, 39 at (100,100) and 42 at
        // (200,110) give atan2(10,100), about 0.0997 radians.
        float dXSeg = pointArrayList.get(42).x - pointArrayList.get(39).x;
        float dYSeg = pointArrayList.get(42).y - pointArrayList.get(39).y;
        double degrees = Math.toDegrees(Math.atan2(dYSeg, dXSeg));

        // Converts back to radians, so Math.cos and Math.sin receive the atan2 angle unchanged.
        degrees = (degrees * Math.PI) / 180;
        float xML = x - pointArrayList.get(28).x;
        float yMT = y - pointArrayList.get(28).y;

        double cosDeg = (Math.cos(degrees));
        double sinDeg = (Math.sin(degrees));
        // Standard 2D rotation about landmark 28. Callers get x and y in separate calls, and each
        // call repeats the angle math.
        if (isX)
            return (float) (pointArrayList.get(28).x + ((cosDeg) * (xML) - (sinDeg) * (yMT)));
        else
            return (float) (pointArrayList.get(28).y + ((sinDeg) * (xML) + (cosDeg) * (yMT)));
    }

    File f_gallery;

    @Override
    public void onFaceDetected(ArrayList<Point> rectPoints) {

    }

    @Override
    public void onFaceRemoved() {

    }

    /**
     * Returns the photo cut to the face outline with soft edges. output is the photo kept only
     * inside the filled outline, at alpha 200. resultBitmap holds blurred strokes of the face and
     * inner-mouth outlines. SRC_OUT then draws output only where no stroke lies, so both outlines
     * turn into feathered transparent bands.
     */
    Bitmap cropImage(Bitmap bmp, Path jawPath, Path mPath, ArrayList<Point> pointArrayList) {

        // Both layers match the photo's size, so the returned bitmap lines up pixel for pixel with
        // gal_bitmap and the normalized vertices.
        Bitmap output = Bitmap.createBitmap(bmp.getWidth(), bmp.getHeight(), Bitmap.Config.ARGB_8888);
        Bitmap resultBitmap = Bitmap.createBitmap(bmp.getWidth(), bmp.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas resultCanvas = new Canvas(resultBitmap);
        Canvas canvas = new Canvas(output);
        BlurMaskFilter filter = new BlurMaskFilter(8, BlurMaskFilter.Blur.NORMAL);
        resultCanvas.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);

        // Closing joins the jaw outline's last forehead point back to landmark 0 and the mouth
        // outline back to landmark 60, so the fill and the strokes form loops.
        jawPath.close();
        mPath.close();
        Paint paint = new Paint();
        paint.setAntiAlias(true);
        paint.setDither(true);
        // A 10-pixel stroke blurred with radius 8 sets the width of the feathered bands.
        paint.setStrokeWidth(10);
        paint.setColor(Color.BLACK);
        paint.setStyle(Paint.Style.STROKE);
        paint.setMaskFilter(filter);
        resultCanvas.drawPath(jawPath, paint);
        resultCanvas.drawPath(mPath, paint);

        canvas.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);
        Paint fillPaint = new Paint();
        fillPaint.setAntiAlias(true);
        fillPaint.setDither(true);
        fillPaint.setColor(Color.BLACK);
        fillPaint.setAlpha(200);
        canvas.drawPath(jawPath, fillPaint);

        Paint p = new Paint();
        p.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
        p.setMaskFilter(filter);
        // SRC_IN keeps photo pixels only where the filled outline has alpha, and they take the
        // fill's alpha.
        canvas.drawBitmap(bmp, 0, 0, p);

        p.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_OUT));
        paint.setMaskFilter(filter);
        resultCanvas.drawBitmap(output, 0, 0, p);

        return resultBitmap;
    }

    /**
     * Routes each loaded item by the value of isEffect when it arrives, so switching tabs while a
     * load runs sends the remaining items to the other list.
     */
    @Override
    public void onItemLoaded(RowItem item) {

        if (!isEffect) {

            itemlist.add(item);
            horizontalAdapter.notifyDataSetChanged();
        } else {
            bglist.add(item);
            bgImageAdapter.notifyDataSetChanged();
        }
        Log.d("GalleryImageFDActivity", "ItemAdded");
    }

    Bitmap flip(Bitmap bmp) {

        Matrix matrix = new Matrix();
        matrix.preScale(-1.0f, 1.0f);

        Bitmap dst = Bitmap.createBitmap(bmp, 0, 0, bmp.getWidth(), bmp.getHeight(), matrix, false);
        dst.setDensity(DisplayMetrics.DENSITY_DEFAULT);
        Log.d("GalleryImageFDActivity", "flip bmp " + dst);
        return dst;
    }

    /**
     * Paths containing the app folder name are read from storage; any other path is looked up as a
     * drawable named by maskName. The decoded image is set on the shared Effect, and the renderer
     * redraws.
     */
    @Override
    public void effectLoaded(Mask mask, boolean isGif) {
        if (mask.getMaskPath().contains(getResources().getString(R.string.app_folder))) {
            effect.setBitmap(BitmapFactory.decodeFile(mask.getMaskPath(), null));
        } else {
            int identifier = getResources().getIdentifier(mask.maskName, "drawable", getPackageName());
            effect.setBitmap(BitmapFactory.decodeResource(this.getResources(), identifier));
        }
        mGPUImage.mRenderer.setEffect(effect);
        glSurfaceView.requestRender();
    }

    /**
     * Applies a loaded mask to the selected face. The new mask takes the face's vertex positions
     * and box and replaces it in arrMask at touchedFace, so a later mask lands on the same
     * positions. Without any face it only shows a toast.
     */
    @Override
    public void onVerticesLoaded(final Mask mask) {

        if (arrMask.size() == 0) {
            Toast.makeText(GalleryImageFDActivity.this, "Choose some different image+ having faces", Toast.LENGTH_LONG).show();
            return;
        }
        // Before any touch, the first face is selected and framed.
        if (!firstTimeTouched) {
            firstTimeTouched = true;
            touchedFace = 0;
            calculateRectBoundries(arrMask.get(touchedFace).getBoundingBox());
        }

        Mask m = arrMask.get(touchedFace);
        // Same source rule as effectLoaded: storage paths containing the app folder name,
        // otherwise a drawable named by maskName.
        if (mask.getMaskPath().contains(getResources().getString(R.string.app_folder))) {
            mask.setMaskBmp(BitmapFactory.decodeFile(mask.getMaskPath(), null));
            new DelaunayTriangulator(mask);
        } else {

            int identifier = getResources().getIdentifier(mask.maskName, "drawable", getPackageName());

            mask.setMaskBmp(BitmapFactory.decodeResource(this.getResources(), identifier));

            new DelaunayTriangulator(mask);
        }

        // The mask is initialized before the face's positions are copied in below.
        mGPUImage.mRenderer.init(mask, false);

        // Sharing the face's vertex array keeps the new mask at the face's position in the photo.
        mask.vertices = m.vertices;
        mask.setVertices(m.vertices);
        mask.setBoundingBox(m.getBoundingBox());

        arrMask.set(touchedFace, mask);
        glSurfaceView.requestRender();
    }

    boolean doFlipping(Mask m1, Mask m2) {
        ArrayList<Vertices> v1 = m1.getVertList();
        ArrayList<Vertices> v2 = m2.getVertList();

        float xl = 0, xr = 0, x1l = 0, x2r = 0;

        xl = v1.get(39).getvX() - v1.get(0).getvX();
        xr = v1.get(16).getvX() - v1.get(42).getvX();

        x1l = v2.get(39).getvX() - v2.get(0).getvX();
        x2r = v2.get(16).getvX() - v2.get(42).getvX();

        Log.d("GalleryImageFD", "doFlipping srcXl/Xr " + xl + "/" + xr
                + "     dstXl/Xr " + x1l + "/" + x2r);

        if (Math.abs(xl - xr) < 0.05)
            return false;
        if (xl < xr && x1l > x2r)
            return true;
        else if (xl > xr && x1l < x2r)
            return true;
        else
            return false;
    }


    /**
     * Runs after a list item's download attempt. On success the item's mesh is loaded with the
     * effect flag passed through, with this activity as context and callback. Both adapters are
     * refreshed either way to show the new state.
     */
    @Override
    public void refreshLayout(RowItem r, boolean isEffect) {

        if (r.isDownloaded) {
            Toast.makeText(this, "Download Complete :)", Toast.LENGTH_LONG).show();
            if (isEffect)
                new LoadMeshAsync(this, this, true).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, r);
            else
                new LoadMeshAsync(this, this, false).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, r);

        } else
            Toast.makeText(this, "Download Failed!!! :(", Toast.LENGTH_LONG).show();

        horizontalAdapter.notifyDataSetChanged();
        bgImageAdapter.notifyDataSetChanged();

    }

    /**
     * gal_bitmap is static, so it is recycled and cleared here instead of staying referenced after
     * this activity.
     */
    @Override
    protected void onDestroy() {

        if (gal_bitmap != null) {
            gal_bitmap.recycle();
            gal_bitmap = null;
        }
        super.onDestroy();
    }
    public void createTempUri() {
        File fileTemp;
        try {
            // The file is created only to reserve a unique name and is deleted below. The crop
            // then writes to that path. On failure cropUri is left unset.
            fileTemp = createTemporaryFile("picture", ".jpg");
        } catch (Exception e) {
            e.printStackTrace();
            Log.e("test", "Can't create file to take picture!");
            return;
        }
        // cropUri keeps the reserved path after the file is deleted, and UCrop writes the cropped
        // image there.
        cropUri = Uri.fromFile(fileTemp);
        fileTemp.delete();
    }

    /**
     * Temp files go in a hidden .temp folder at the external storage root; mkdir creates only that
     * last folder. createTempFile adds a generated part between the prefix and the suffix.
     */
    private File createTemporaryFile(String part, String ext) throws Exception {
        String strDirectory = Environment.getExternalStorageDirectory().getAbsolutePath() + "/.temp/";

        File tempDirectory = new File(strDirectory);
        if (!tempDirectory.exists()) {
            tempDirectory.mkdir();
        }
        return File.createTempFile(part, ext, tempDirectory);
    }

}
