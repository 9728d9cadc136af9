/*
 * Drives LiveCameraActivity under Robolectric with shadowed cameras, main looper, toasts and media
 * codecs. setUp registers a back camera as id 0 and a front camera as id 1, both reporting flash
 * and continuous focus; each test calls start to build the activity and take its GPUImage
 * renderer, then steps the GL side by hand with drawFrame through a GL10 proxy whose methods all
 * return null. Camera frames are pushed through the shadow's preview callback using synthetic NV21
 * buffers from frame, and background loads are awaited with waitFor, which polls while idling the
 * main looper. The tests cover the camera lifecycle, masks, categories, effects, filters,
 * distortion, capture and recording, plus the asset loader and downloader called directly.
 */
package com.evvemex.zombie;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Path;
import android.graphics.Point;
import android.graphics.PointF;
import android.graphics.drawable.BitmapDrawable;
import android.hardware.Camera;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Gallery;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.SeekBar;
import android.widget.TextView;

import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;

import com.encoder.MediaMuxerWrapper;
import com.evvemex.zombie.textureopengl.Effect;
import com.evvemex.zombie.video.VideoPlayerActivity;
import com.squareup.picasso.PicassoProvider;
import com.sun.net.httpserver.HttpServer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowMediaCodec;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Proxy;
import java.net.InetSocketAddress;
import java.time.Duration;
import java.util.ArrayList;
import java.util.function.BooleanSupplier;

import javax.microedition.khronos.opengles.GL10;

import jp.co.cyberagent.android.gpuimage.filter.GPUImageBulgeDistortionFilter;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageEmbossFilter;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageFilter;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageFilterGroup;

@RunWith(RobolectricTestRunner.class)
public class LiveCameraActivityTest {

    /** GLES20 does nothing here, and Mesh's few GL10 calls return nothing. */
    static final GL10 GL = (GL10) Proxy.newProxyInstance(GL10.class.getClassLoader(),
            new Class<?>[]{GL10.class}, (proxy, method, args) -> null);

    ActivityController<LiveCameraActivity> controller;
    LiveCameraActivity activity;
    GLGPUImage.GLRenderer renderer;

    @Before
    public void setUp() {
        // Code that writes under the app folder on external storage (thumbnails, downloads,
        // recordings) needs the storage state to read as mounted.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        // Robolectric does not create the manifest's providers; Picasso takes its context here.
        Robolectric.setupContentProvider(PicassoProvider.class);
        Camera.CameraInfo back = new Camera.CameraInfo();
        back.facing = Camera.CameraInfo.CAMERA_FACING_BACK;
        back.orientation = 90;
        Camera.CameraInfo front = new Camera.CameraInfo();
        front.facing = Camera.CameraInfo.CAMERA_FACING_FRONT;
        front.orientation = 270;
        // Ids matter: the first test expects id 1, the front camera, to be the first one opened.
        ShadowCamera.addCameraInfo(0, back);
        ShadowCamera.addCameraInfo(1, front);
        // The shadow keeps one Parameters per camera id; these say the camera has a flash and
        // continuous focus.
        for (int id = 0; id < 2; id++) {
            Camera.Parameters parameters = Camera.open(id).getParameters();
            // Camera.Parameters reports supported modes from these comma-separated values;
            // removing torch from the list is how one test hides the flash button.
            parameters.set("flash-mode-values", "off,on,torch");
            parameters.set("focus-mode-values", "auto,continuous-picture");
        }
    }

    void start() {
        // setup runs create, start, postCreate, resume and visible, so the activity is fully laid
        // out and resumed when the test continues.
        controller = Robolectric.buildActivity(LiveCameraActivity.class).setup();
        activity = controller.get();
        renderer = activity.mGPUImage.mRenderer;
    }

    /** The GL thread's next frame: it starts a newly handed camera's preview. */
    void drawFrame() {
        // Runs the frame on the test thread; idling afterwards delivers anything the frame posted
        // to the main looper.
        renderer.onDrawFrame(GL);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** A preview frame (640x480 NV21) with a pattern, in which the detector finds a face. */
    static byte[] frame(boolean face) {
        // 640 times 480 luma bytes plus half as many interleaved chroma bytes: 307200 + 153600 =
        // 460800. With face false the buffer stays all zero, a flat black frame.
        byte[] yuv = new byte[640 * 480 * 3 / 2];
        for (int i = 0; face && i < 640 * 480; i++) {
            // The luma depends only on the column: column 0 gives 0, column 3 gives 1 and column
            // 639 gives 213, the same horizontal ramp on every row.
            yuv[i] = (byte) (i % 640 / 3);
        }
        return yuv;
    }

    /** Background loads (assets, meshes) report through the main looper. */
    static void waitFor(BooleanSupplier done) throws InterruptedException {
        // Up to 1000 checks 20 ms apart, about 20 seconds; idling between checks lets results
        // posted by background work arrive, and the final assert fails the test if time runs out.
        for (int i = 0; i < 1000 && !done.getAsBoolean(); i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue(done.getAsBoolean());
    }

    static View cell(RecyclerView list, int position) {
        // The row must already be laid out: findViewHolderForAdapterPosition returns null for a
        // row without a holder, and this line then throws a NullPointerException.
        return list.findViewHolderForAdapterPosition(position).itemView.findViewById(R.id.imageView);
    }

    static int indexOf(ArrayList<RowItem> items, String name) {
        for (int i = 0; i < items.size(); i++) {
            if (items.get(i).name.equals(name)) {
                return i;
            }
        }
        // Tests also assert on -1 to check that an item has been removed from a list.
        return -1;
    }

    /** Taps the listed mask of that name and waits until it is on the face mesh. */
    void wear(String name) throws InterruptedException {
        // List items are named after their file, so the mask name gets the .png suffix before
        // lookup.
        cell(activity.horizontal_recycler_view, indexOf(activity.itemlist, name + ".png")).performClick();
        waitFor(() -> activity.mask != null);
        assertEquals(name, activity.mask.getMaskName());
        assertFalse(activity.mask.getIndices().isEmpty());
        assertTrue(renderer.showMesh);
        assertSame(activity.plane, renderer.mPlane);
    }

    static float field(GPUImageBulgeDistortionFilter bulge, String name) {
        // Reads a private Float field of the filter by reflection; the tests use it for "radius"
        // and "scale".
        return ReflectionHelpers.<Float>getField(bulge, name);
    }

    @Test
    public void previewOpensCameraWithItsModesStartsItOnTheGlThreadAndReleasesOnPause() {
        start();
        // Kept before pausing so the release checks below look at the same Camera object.
        Camera camera = activity.mCamera.mCameraInstance;
        assertEquals(1, ShadowCamera.getLastOpenedCameraId());
        assertEquals(Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE, camera.getParameters().getFocusMode());
        assertEquals(Camera.Parameters.FLASH_MODE_OFF, camera.getParameters().getFlashMode());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.flash_cam).getVisibility());

        // The camera is handed to the GL side, and its preview starts only once a frame is drawn.
        drawFrame();
        assertTrue(shadowOf(camera).isPreviewing());

        controller.pause();
        assertTrue(shadowOf(camera).isReleased());
        assertNull(activity.mCamera.mCameraInstance);
        controller.resume();
        // Resume opens a new Camera object instead of reusing the released one.
        assertNotSame(camera, activity.mCamera.mCameraInstance);
    }

    @Implements(Camera.class)
    public static class ShadowBusyCamera extends ShadowCamera {
        /**
         * Static, so the test sets it just before start and clears it right after; the shadow is
         * active only in tests that name it in Config.
         */
        static boolean busy;

        @Implementation
        protected static Camera open(int id) {
            if (busy) {
                // The exception from open is what the activity must turn into the toast and the
                // finish checked below.
                throw new RuntimeException("Fail to connect to camera service");
            }
            return ShadowCamera.open(id);
        }
    }

    @Test
    @Config(shadows = ShadowBusyCamera.class)
    public void busyCameraSaysSoAndClosesTheScreen() {
        ShadowBusyCamera.busy = true;
        start();
        ShadowBusyCamera.busy = false;
        assertTrue(ShadowToast.showedToast("Camera already in use."));
        assertTrue(activity.isFinishing());
    }

    @Test
    public void switchAndFlashReopenTheCamera() {
        start();
        Camera front = activity.mCamera.mCameraInstance;
        // Switching releases the front camera and opens id 0, the back camera, and the renderer
        // stops treating frames as front-facing.
        activity.findViewById(R.id.switch_cam).performClick();
        assertTrue(shadowOf(front).isReleased());
        assertEquals(0, ShadowCamera.getLastOpenedCameraId());
        assertFalse(renderer.frontCam);

        Camera back = activity.mCamera.mCameraInstance;
        // Each flash tap also reopens the camera: the old instance is released and the new one
        // carries TORCH, then OFF after the second tap.
        activity.findViewById(R.id.flash_cam).performClick();
        assertTrue(shadowOf(back).isReleased());
        assertTrue(ShadowToast.showedToast("Flash On"));
        assertEquals(Camera.Parameters.FLASH_MODE_TORCH, activity.mCamera.mCameraInstance.getParameters().getFlashMode());
        activity.findViewById(R.id.flash_cam).performClick();
        assertTrue(ShadowToast.showedToast("Flash Off"));
        assertEquals(Camera.Parameters.FLASH_MODE_OFF, activity.mCamera.mCameraInstance.getParameters().getFlashMode());
    }

    @Test
    public void flashButtonHidesWhenTheCameraHasNoTorch() {
        // Leaves only off and on for the front camera, which opens first; without torch the button
        // is gone even though "on" is listed.
        Camera.open(1).getParameters().set("flash-mode-values", "off,on");
        start();
        assertEquals(View.GONE, activity.findViewById(R.id.flash_cam).getVisibility());
    }

    @Test
    public void photoMaskKeepsTheHeadMaskOnLandmarkZeroAndAnUnreadablePhotoChangesNothing() {
        start();
        // Twice the 352-pixel reference width: the head mask is drawn at twice its size, its
        // lower left corner on landmark 0.
        Bitmap photo = Bitmap.createBitmap(704, 704, Bitmap.Config.ARGB_8888);
        photo.eraseColor(Color.RED);
        ArrayList<Point> landmarks = new ArrayList<>();
        landmarks.add(new Point(100, 600));
        Bitmap face = activity.cropImage(photo, new Path(), landmarks);
        // The probed point is offset from landmark 0 by the head mask's own width and height,
        // inside the area the doubled mask covers, and the test expects the photo's red there.
        assertEquals(Color.RED, face.getPixel(100 + activity.head_mask.getWidth(), 600 - activity.head_mask.getHeight()));

        // Points to a file that is never written, so the result cannot be decoded and the plane's
        // bitmap must stay null.
        Intent missing = new Intent().putExtra("data", new File(Environment.getExternalStorageDirectory(), "gone.png").getPath());
        activity.onActivityResult(LiveCameraActivity.ACTION_GALLERY, Activity.RESULT_OK, missing);
        assertNull(ReflectionHelpers.getField(activity.plane, "mBitmap"));
    }

    /** A loader callback that keeps the items it is shown. */
    static LoadModelCallback shownTo(ArrayList<RowItem> shown) {
        // A dynamic proxy answers every LoadModelCallback method: only onItemLoaded records its
        // first argument, and all others return null.
        return (LoadModelCallback) Proxy.newProxyInstance(LoadModelCallback.class.getClassLoader(),
                new Class<?>[]{LoadModelCallback.class}, (proxy, method, args) -> {
                    if (method.getName().equals("onItemLoaded")) {
                        shown.add((RowItem) args[0]);
                    }
                    return null;
                });
    }

    @Test
    public void galleryLoadShowsASavedMaskThatHasNoTextFile() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        File thumbs = new File(Environment.getExternalStorageDirectory(), context.getString(R.string.app_folder) + "/.zombies/thumb");
        thumbs.mkdirs();
        // An 8x8 PNG in the thumbs folder with no text file beside it, the case the loader must
        // still list.
        Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, new FileOutputStream(new File(thumbs, "saved.png")));
        ArrayList<RowItem> shown = new ArrayList<>();
        // doInBackground runs on the test thread; idling then delivers the callbacks it posted to
        // the main looper.
        new LoadAssetAsync(context, shownTo(shown), "Zombies", true).doInBackground();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(indexOf(shown, "saved.png") >= 0);
    }

    @Test
    public void downloadWithoutAContentLengthCompletes() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        byte[] image = new byte[5000];
        // Length 0 makes the server send the body in chunks, with no Content-Length.
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            exchange.sendResponseHeaders(200, 0);
            exchange.getResponseBody().write(image);
            exchange.close();
        });
        server.start();
        try {
            ProgressBar progress = new ProgressBar(context);
            // The tag holds a second ProgressBar; neither bar is attached to a window.
            progress.setTag(new ProgressBar(context));
            RowItem item = new RowItem("", "chunked.png", "chunked", true);
            DownloadResourcesAsyncTask task = new DownloadResourcesAsyncTask(context, "Zombies", shownTo(new ArrayList<>()), progress, false);
            // A true result and a file of exactly 5000 bytes show the whole chunked body was saved
            // without knowing its length beforehand.
            assertTrue(task.downloadResources(item, "http://127.0.0.1:" + server.getAddress().getPort() + "/chunked.png", ".png", false));
            assertEquals(image.length, new File(item.source_path).length());
        } finally {
            server.stop(0);
        }
    }

    @Test
    public void maskTapFitsTheMaskToTheFaceOfEachFrame() throws Exception {
        start();
        // At least the three Zombies masks checked in the category test.
        waitFor(() -> activity.itemlist.size() >= 3);
        wear("zombie_skull");
        assertSame(GPUImageFilter.class, renderer.mFilter.getClass());

        drawFrame();
        // Cloned because the plane may refill the same array; without the copy the comparison
        // below could compare the array with itself.
        float[] unfitted = ReflectionHelpers.<float[]>getField(activity.plane, "vertices").clone();
        shadowOf(activity.mCamera.mCameraInstance).invokePreviewCallback(frame(true));
        float[] fitted = ReflectionHelpers.getField(activity.plane, "vertices");
        // 75 vertices, each with x, y and z: 225 floats.
        assertEquals(75 * 3, fitted.length);
        // The first vertex must have moved in x or y once a face is fitted.
        assertFalse(unfitted[0] == fitted[0] && unfitted[1] == fitted[1]);
        for (float v : fitted) {
            // Every fitted coordinate stays inside the GL range from -1 to 1.
            assertTrue(v >= -1 && v <= 1);
        }
        // A landmark list without points leaves the fitted mesh where it is.
        float[] kept = fitted.clone();
        renderer.mCameraToGLMapping.setVertCordList(new ArrayList<>());
        // Recomputing against the empty list must leave every vertex exactly as it was (tolerance
        // 0).
        activity.plane.calculateVertices(true, renderer.mCameraToGLMapping, 1, 0, 0);
        assertArrayEquals(kept, ReflectionHelpers.getField(activity.plane, "vertices"), 0);
        // The empty list does not clear the face flag; only a frame without a face does, as the
        // next two lines check.
        assertTrue(renderer.mCameraToGLMapping.isFaceDetected());
        shadowOf(activity.mCamera.mCameraInstance).invokePreviewCallback(frame(false));
        assertFalse(renderer.mCameraToGLMapping.isFaceDetected());
    }

    @Test
    public void categoryTabListsThatCategory() throws Exception {
        start();
        waitFor(() -> activity.itemlist.size() >= 3);
        // The strip opens on the tab of the list below it, Zombies.
        assertEquals(8, ((ViewPager) activity.findViewById(R.id.pager)).getCurrentItem());
        assertEquals(8, (int) ReflectionHelpers.getField(activity.tabs, "currentPosition"));
        ViewGroup tabStrip = (ViewGroup) activity.tabs.getChildAt(0);
        tabStrip.getChildAt(0).performClick();
        assertEquals("Animal", LiveCameraActivity.currentType);
        waitFor(() -> indexOf(activity.itemlist, "animal_mask.png") >= 0);
        // The Animal list holds one item, so switching category replaces the list rather than
        // appending to it.
        assertEquals(1, activity.itemlist.size());
        wear("animal_mask");
        // The texture is the drawable of the mask's name: Animal's orange oval.
        assertEquals(0xffe08a2c, ReflectionHelpers.<Bitmap>getField(activity.plane, "mBitmap").getPixel(100, 125));
        // Tab 8 goes back to Zombies, which must load its masks again.
        tabStrip.getChildAt(8).performClick();
        waitFor(() -> activity.itemlist.size() >= 3);
        // Listed once each: the tab's list starts empty.
        for (String name : new String[]{"zombie_green.png", "zombie_rot.png", "zombie_skull.png"}) {
            int i = indexOf(activity.itemlist, name);
            assertEquals("Zombies", activity.itemlist.get(i).category);
            // Removing a name and then finding no other copy proves it was listed exactly once.
            activity.itemlist.remove(i);
            assertEquals(-1, indexOf(activity.itemlist, name));
        }
    }

    @Test
    public void effectsListPicturesAndGifs() throws Exception {
        start();
        // The effect button opens the background list, which loads its entries asynchronously.
        activity.findViewById(R.id.show_effect).performClick();
        waitFor(() -> activity.bglist.size() >= 3);
        assertEquals(View.VISIBLE, activity.bg_recycler_view.getVisibility());

        cell(activity.bg_recycler_view, indexOf(activity.bglist, "fx_blood.png")).performClick();
        // A picture effect sets mEffect; choosing a GIF below clears mEffect and sets mGif
        // instead.
        waitFor(() -> renderer.mEffect != null);
        assertSame(activity.effect, renderer.mEffect);

        cell(activity.bg_recycler_view, indexOf(activity.bglist, "fx_smoke.png")).performClick();
        waitFor(() -> renderer.mGif != null);
        assertNull(renderer.mEffect);
        // fx_smoke.gif: two frames of 200 ms, looping.
        Effect first = renderer.mGif.getFrame();
        assertNotNull(first);
        // Advancing the looper clock 200 ms moves to the second frame; another 200 ms loops back
        // to the first.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
        assertNotSame(first, renderer.mGif.getFrame());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
        assertSame(first, renderer.mGif.getFrame());
    }

    @Test
    public void filterPictureSwitchesFilterAndSeekBarAdjustsIt() {
        start();
        activity.findViewById(R.id.filter).performClick();
        assertEquals(View.VISIBLE, activity.rel_filter.getVisibility());
        Gallery gallery = activity.findViewById(R.id.gallery);
        // The filter gallery lists 66 pictures.
        assertEquals(66, gallery.getAdapter().getCount());

        // Picture 57 is effect_emboss.
        gallery.performItemClick(null, 57, 57);
        GPUImageEmbossFilter emboss = (GPUImageEmbossFilter) renderer.mFilter;
        // The progress maps to intensity at 4 per 100: 40 gives 1.6 and 75 gives 3.0, as checked
        // after the seek below.
        assertEquals(40, ((SeekBar) activity.findViewById(R.id.seekBar)).getProgress());
        assertEquals(1.6f, emboss.getIntensity(), 1e-6);
        assertEquals("EMBOSS", ((TextView) activity.findViewById(R.id.font)).getText().toString());

        ((SeekBar) activity.findViewById(R.id.seekBar)).setProgress(75);
        assertEquals(3.0f, emboss.getIntensity(), 1e-6);
    }

    @Test
    public void distortBuildsBulgesPresetsShapeThemAndFacesMoveThem() {
        start();
        drawFrame();
        ViewGroup presets = activity.findViewById(R.id.distort_presets);
        assertEquals(View.GONE, presets.getVisibility());
        ViewGroup tabStrip = (ViewGroup) activity.tabs.getChildAt(0);
        // Tab 7 builds a filter group whose first two filters are the activity's bulges and shows
        // the distortion presets.
        tabStrip.getChildAt(7).performClick();
        GPUImageFilterGroup group = (GPUImageFilterGroup) renderer.mFilter;
        assertSame(activity.bulge1, group.getFilters().get(0));
        assertSame(activity.bulge2, group.getFilters().get(1));
        assertEquals(View.VISIBLE, presets.getVisibility());
        // The shadow's picture size is 1280x960: ratio 0.75.
        assertEquals(0.875f, ReflectionHelpers.<PointF>getField(activity.bulge1, "center").y, 1e-6);

        GPUImageBulgeDistortionFilter tabBulge = activity.bulge1;
        // The distort button builds new bulges and places them at the head of a new filter group.
        activity.findViewById(R.id.distort).performClick();
        assertNotSame(tabBulge, activity.bulge1);
        assertSame(activity.bulge1, ((GPUImageFilterGroup) renderer.mFilter).getFilters().get(0));

        // Preset 2 gives bulge1 radius 0.25 and scale -0.5, and bulge2 scale 0.
        presets.getChildAt(2).performClick();
        assertEquals(0.25f, field(activity.bulge1, "radius"), 0);
        assertEquals(-0.5f, field(activity.bulge1, "scale"), 0);
        assertEquals(0.0f, field(activity.bulge2, "scale"), 0);

        shadowOf(activity.mCamera.mCameraInstance).invokePreviewCallback(frame(true));
        // A frame with a face sets both radii to 0.07 whatever the preset; a frame without one
        // sets both to 0.
        assertEquals(0.07f, field(activity.bulge1, "radius"), 0);
        assertEquals(0.07f, field(activity.bulge2, "radius"), 0);
        shadowOf(activity.mCamera.mCameraInstance).invokePreviewCallback(frame(false));
        assertEquals(0.0f, field(activity.bulge1, "radius"), 0);
        assertEquals(0.0f, field(activity.bulge2, "radius"), 0);
    }

    @Test
    public void captureShowsTheNextFrameOnTheResultScreen() {
        start();
        // A 320x320 surface makes the captured bitmap 320 pixels wide.
        renderer.onSurfaceChanged(GL, 320, 320);
        activity.findViewById(R.id.clickCam).performClick();
        // The tap only asks for a capture; the result screen opens after the next frame is drawn.
        assertNull(shadowOf(activity).getNextStartedActivity());
        drawFrame();
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(VideoPlayerActivity.class.getName(), intent.getComponent().getClassName());
        assertTrue(intent.getBooleanExtra("isImage", false));
        assertEquals(320, VideoPlayerActivity.savedBmp.getWidth());

        VideoPlayerActivity result = Robolectric.buildActivity(VideoPlayerActivity.class, intent).setup().get();
        ImageView still = result.findViewById(R.id.finalimagev);
        // The result screen shows the very bitmap kept in the static savedBmp, not a copy.
        assertSame(VideoPlayerActivity.savedBmp, ((BitmapDrawable) still.getDrawable()).getBitmap());
    }

    @Test
    public void recordingRunsUntilTheSecondTapOrTheTimerAndOpensTheVideo() {
        start();
        View clickVideo = activity.findViewById(R.id.clickVideo);
        activity.findViewById(R.id.cam_to_video).performClick();
        assertEquals(View.VISIBLE, clickVideo.getVisibility());
        int width = activity.glSurfaceView.getWidth();
        int height = activity.glSurfaceView.getHeight();
        // The preview is a square as wide as the screen.
        assertTrue(width > 0);
        assertEquals(activity.screenWidth, width);
        assertEquals(width, height);
        renderer.onSurfaceChanged(GL, width, height);
        // Robolectric's encoder passes frames through, in buffers as big as one frame.
        int frameBytes = (width & ~1) * (height & ~1) * 3 / 2;
        ShadowMediaCodec.addEncoder("video/avc", new ShadowMediaCodec.CodecConfig(frameBytes, frameBytes, (in, out) -> out.put(in)));

        clickVideo.performClick();
        assertTrue(ShadowToast.showedToast("Recording Started"));
        assertEquals(width, renderer.mVideoWidth);
        assertEquals(height, renderer.mVideoHeight);
        drawFrame();
        drawFrame();
        clickVideo.performClick();
        assertTrue(ShadowToast.showedToast("Recording Stop"));
        assertNull(renderer.mMuxer);
        File video = new File(MediaMuxerWrapper.mOutputPath);
        // Two drawn frames, each passed through whole, make a file of exactly twice frameBytes.
        assertEquals(2 * frameBytes, video.length());
        Intent player = shadowOf(activity).getNextStartedActivity();
        assertEquals(VideoPlayerActivity.class.getName(), player.getComponent().getClassName());
        assertFalse(player.getBooleanExtra("isImage", false));

        // A third tap starts a second recording with a new output path.
        clickVideo.performClick();
        String second = MediaMuxerWrapper.mOutputPath;
        assertNotNull(renderer.mMuxer);
        // The ring fills over the 30 s cap: about half at 15 s.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(15));
        assertEquals(0.5, activity.circularProgress.getProgress() / (double) activity.circularProgress.getMax(), 0.01);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(15));
        // At 30 seconds the ring is full and recording stops by itself: the muxer is gone, the
        // file exists and the player opens.
        assertEquals(100, activity.circularProgress.getProgress());
        assertNull(renderer.mMuxer);
        assertTrue(new File(second).exists());
        assertEquals(VideoPlayerActivity.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }
}
