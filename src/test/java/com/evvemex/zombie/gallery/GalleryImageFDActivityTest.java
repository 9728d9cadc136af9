/*
 * Robolectric tests of the gallery face swap, and static helpers that the mask-maker tests reuse.
 * prepare and start bring a screen up with the catalogue reloaded, and pickPhoto answers the
 * picker and then uCrop. Generated two-colour photos give the face detector one face, and
 * single-colour ones give none. The tests follow a face through to masks and renderer state, and
 * the list merges bundled, saved and stub-server items, downloading server items on tap. They also
 * cover touch selection, saving a frame to the result screen, effects, and the write-settings
 * request.
 */
package com.evvemex.zombie.gallery;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AppOpsManager;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Point;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.os.Process;
import android.os.SystemClock;
import android.provider.Settings;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;

import com.evvemex.zombie.LoadAssetAsync;
import com.evvemex.zombie.Mask;
import com.evvemex.zombie.R;
import com.evvemex.zombie.RowItem;
import com.evvemex.zombie.video.VideoPlayerActivity;
import com.jallafen.JallaFenGalleryActivity;
import com.squareup.picasso.PicassoProvider;
import com.tzutalin.dlib.FaceDet;
import com.tzutalin.dlib.VisionDetRet;
import com.yalantis.ucrop.UCrop;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.lang.reflect.Proxy;
import java.util.ArrayList;

import javax.microedition.khronos.opengles.GL10;

import stubserver.StubServer;

@RunWith(RobolectricTestRunner.class)
public class GalleryImageFDActivityTest {

    /**
     * Set by setUp and replaced by tests that restart the screen; pickPhoto and touch act on
     * whatever it holds.
     */
    GalleryImageFDActivity activity;

    @Before
    public void setUp() {
        prepare();
        activity = start();
    }

    /** What the mask screens need under test, and the catalogue caches of a new process. */
    static void prepare() {
        // AsyncTasks run their background part at once; their results still go through the looper.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        // Picasso's content provider is set up here before any screen loads thumbnails through
        // Picasso.
        Robolectric.setupContentProvider(PicassoProvider.class);
        // Both catalogue JSON caches are static, so clearing them makes each new screen read the
        // catalogue again; the server test relies on this to drop its server item.
        for (String cache : new String[]{"jsonval_zombies", "jsonval_effect"})
            ReflectionHelpers.setStaticField(LoadAssetAsync.class, cache, null);
    }

    static GalleryImageFDActivity start() {
        GalleryImageFDActivity activity = Robolectric.buildActivity(GalleryImageFDActivity.class).setup().get();
        // Idled after setup so that list loading posted during creation has reached the lists
        // before callers check them.
        idle();
        return activity;
    }

    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Answers the picker with a photo, then uCrop with the same photo as its square crop. */
    void pickPhoto(Bitmap photo) throws IOException {
        // The picker is answered with a file path in the same array shape that
        // AddMaskToGalleryTest uses.
        File picked = new File(activity.getCacheDir(), "picked.png");
        photo.compress(Bitmap.CompressFormat.PNG, 100, new FileOutputStream(picked));
        Intent picker = shadowOf(activity).getNextStartedActivity();
        assertEquals(JallaFenGalleryActivity.class.getName(), picker.getComponent().getClassName());
        shadowOf(activity).receiveResult(picker, Activity.RESULT_OK, new Intent()
                .putExtra("data", new String[]{picked.getPath()})
                .putExtra("idValue", new boolean[]{false}));
        // The picker's result makes the screen start uCrop. The test writes the same photo to
        // uCrop's output URI and returns that URI, so the crop is the photo unchanged.
        Intent crop = shadowOf(activity).getNextStartedActivity();
        Uri output = crop.getParcelableExtra(UCrop.EXTRA_OUTPUT_URI);
        photo.compress(Bitmap.CompressFormat.PNG, 100, new FileOutputStream(output.getPath()));
        shadowOf(activity).receiveResult(crop, Activity.RESULT_OK, new Intent().putExtra(UCrop.EXTRA_OUTPUT_URI, output));
        // Idled so face detection results reach the screen.
        idle();
    }

    /** A square photo in two colours, or one. At 320 it is as wide as the screen; other sizes are scaled to it. */
    static Bitmap photo(int side, int top, int bottom) {
        // The top half of the pixels take the first colour and the rest the second; at side 320
        // that is 51,200 of 102,400, so the colours meet at row 160.
        int[] pixels = new int[side * side];
        for (int i = 0; i < pixels.length; i++)
            pixels[i] = i < pixels.length / 2 ? top : bottom;
        return Bitmap.createBitmap(pixels, side, side, Bitmap.Config.ARGB_8888);
    }

    static View cell(RecyclerView list, int position) {
        // Idled first so the RecyclerView has laid out; a position with no bound holder would make
        // the lookup below fail.
        idle();
        return list.findViewHolderForAdapterPosition(position).itemView.findViewById(R.id.imageView);
    }

    void touch(int action, float x, float y) {
        long now = SystemClock.uptimeMillis();
        // A single touch event whose down time and event time are both now, with no meta state,
        // sent to the GL view.
        activity.glSurfaceView.dispatchTouchEvent(MotionEvent.obtain(now, now, action, x, y, 0));
    }

    static GL10 noGL() {
        // A GL10 whose every call does nothing and returns null, so the renderer's callbacks can
        // run without a real GL context.
        return (GL10) Proxy.newProxyInstance(GL10.class.getClassLoader(), new Class[]{GL10.class}, (p, m, a) -> null);
    }

    @Test
    public void faceInPhotoBecomesMaskAndTappedMaskGoesOnIt() throws IOException {
        // Wider than the 320-pixel screen: the photo is scaled to its width.
        pickPhoto(photo(400, Color.BLUE, Color.YELLOW));
        assertEquals(320, GalleryImageFDActivity.gal_bitmap.getWidth());
        // The photo yields one mask of 78 vertices, with three floats each in the vertex array;
        // the index list must form whole triangles.
        assertEquals(1, activity.arrMask.size());
        Mask face = activity.arrMask.get(0);
        assertEquals(78, face.getVertList().size());
        assertTrue(face.getIndices().size() > 0 && face.getIndices().size() % 3 == 0);
        assertEquals(78 * 3, face.vertices.length);

        // zombie_green is the first list item; tapping it replaces the detected mask.
        assertEquals("zombie_green", activity.itemlist.get(0).name_no_ext);
        cell(activity.horizontal_recycler_view, 0).performClick();
        idle();
        Mask worn = activity.arrMask.get(0);
        assertEquals("zombie_green", worn.getMaskName());
        // The worn mask shares the detected face's vertex array and bounding box, and the renderer
        // draws from the screen's own mask list.
        assertSame(face.vertices, worn.vertices);
        assertSame(face.getBoundingBox(), worn.getBoundingBox());
        assertSame(activity.arrMask, activity.mGPUImage.mRenderer.masks);
    }

    /**
     * Joins item names in List.toString form, for example "[zombie_green, zombie_rot]".
     */
    static String names(ArrayList<RowItem> items) {
        ArrayList<String> names = new ArrayList<>();
        for (RowItem item : items)
            names.add(item.name_no_ext);
        return names.toString();
    }

    static File appFolder(String path) {
        return new File(Environment.getExternalStorageDirectory(), "ZombieFace/" + path);
    }

    @Test
    public void zombieListShowsBundledSavedAndServerItems() throws IOException {
        // Empty thumbnail, PNG and text files under .zombies are enough for a saved item named
        // "saved" to be listed.
        appFolder(".zombies/thumb").mkdirs();
        for (String file : new String[]{".zombies/thumb/saved.png", ".zombies/saved.png", ".zombies/saved.txt"})
            appFolder(file).createNewFile();
        // The stub server serves stubs/server-files and is stopped right after start returns, so
        // the catalogue has already been fetched by then.
        StubServer server = new StubServer(StubServer.DEFAULT_PORT, new File("stubs/server-files"));
        server.start();
        try {
            activity = start();
        } finally {
            server.stop();
        }
        // zombie_skull is marked isNotShow.
        assertEquals("[zombie_green, zombie_rot, saved, server_zombie]", names(activity.itemlist));
        assertFalse(activity.itemlist.get(3).isDownloaded);

        // With the cache cleared and no server running, a new screen lists no server item.
        ReflectionHelpers.setStaticField(LoadAssetAsync.class, "jsonval_zombies", null);
        assertEquals("[zombie_green, zombie_rot, saved]", names(start().itemlist));
    }

    @Test
    public void tappingServerItemDownloadsAndLoadsIt() throws IOException {
        StubServer server = new StubServer(StubServer.DEFAULT_PORT, new File("stubs/server-files"));
        server.start();
        try {
            activity = start();
            pickPhoto(photo(320, Color.BLUE, Color.YELLOW));
            // Position 2 holds the server zombie, as the mask name checked below confirms; tapping
            // it downloads its three files.
            cell(activity.horizontal_recycler_view, 2).performClick();
            idle();
            assertEquals("Download Complete :)", ShadowToast.getTextOfLatestToast());
            for (String file : new String[]{"server_zombie.txt", "server_zombie.png", "thumb/server_zombie.png"})
                assertTrue(file, appFolder(".zombies/" + file).isFile());
            assertEquals("server_zombie", activity.arrMask.get(0).getMaskName());

            // The effect tab lists the server's effect after the two bundled ones.
            activity.findViewById(R.id.show_zombies_bg).performClick();
            idle();
            assertEquals("[fx_blood, fx_frost, server_smoke]", names(activity.bglist));
        } finally {
            server.stop();
        }
        // The server has stopped, so tapping the server effect now fails its download.
        cell(activity.bg_recycler_view, 2).performClick();
        idle();
        assertEquals("Download Failed!!! :(", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void flatPhotoHasNoFaceToSwapOrSave() throws IOException {
        // A single-colour photo gives no face, so tapping a mask and pressing next both warn, and
        // no save is requested.
        pickPhoto(photo(320, Color.GRAY, Color.GRAY));
        assertEquals(View.GONE, activity.circular_progress.getVisibility());
        assertEquals(0, activity.arrMask.size());
        cell(activity.horizontal_recycler_view, 0).performClick();
        idle();
        assertEquals("Choose some different image+ having faces", ShadowToast.getTextOfLatestToast());
        activity.findViewById(R.id.next).performClick();
        assertEquals("No face found to swap.Try Again!!!", ShadowToast.getTextOfLatestToast());
        assertFalse(activity.mGPUImage.mRenderer.saveImg);
    }

    @Test
    public void effectTabListsPictureEffectsAndTapSetsRendererEffect() {
        activity.findViewById(R.id.show_zombies_bg).performClick();
        idle();
        // fx_smoke is a GIF, which the gallery does not list.
        assertEquals("[fx_blood, fx_frost]", names(activity.bglist));
        assertEquals(View.VISIBLE, activity.bg_recycler_view.getVisibility());
        // Tapping the second effect hands the screen's current effect object to the renderer.
        cell(activity.bg_recycler_view, 1).performClick();
        idle();
        assertSame(activity.effect, activity.mGPUImage.mRenderer.effect);
    }

    /** A face of the detector found in a 160-pixel photo, moved by (d, d). */
    static ImgFace face(int d) {
        // The detector is run on a 160-pixel photo, and its box and landmarks are shifted by d on
        // both axes; face(160) therefore lies in the opposite quarter of a 320-pixel photo.
        VisionDetRet found = new FaceDet(null).detect(photo(160, Color.BLUE, Color.YELLOW)).get(0);
        ArrayList<Point> landmarks = new ArrayList<>();
        for (Point p : found.getFaceLandmarks())
            landmarks.add(new Point(p.x + d, p.y + d));
        ImgFace face = new ImgFace();
        face.setBoundingBox(new VisionDetRet(found.getLeft() + d, found.getTop() + d, found.getRight() + d, found.getBottom() + d, landmarks));
        face.setLandmarks(landmarks);
        return face;
    }

    @Test
    public void touchSelectsFaceAndNextSavesFrameToResultScreen() throws IOException {
        pickPhoto(photo(320, Color.BLUE, Color.YELLOW));
        ArrayList<ImgFace> faces = new ArrayList<>();
        faces.add(face(0));
        faces.add(face(160));
        // Two detected faces give the renderer two masks; onFirst keeps the highlight's left edge
        // while the first face is selected.
        activity.onLandMarkDetected(faces);
        GalleryRenderer renderer = activity.mGPUImage.mRenderer;
        assertEquals(2, renderer.masks.size());
        float onFirst = renderer.rectMask.vertices[0];
        VisionDetRet box = faces.get(1).getBoundingBox();
        // A touch five pixels inside the second box's lower-left corner selects face index 1.
        touch(MotionEvent.ACTION_DOWN, box.getLeft() + 5, box.getBottom() - 5);
        assertEquals(1, activity.touchedFace);
        // The photo is as wide as the view: box pixels map onto the background's width.
        float left = box.getLeft() / 320f * activity.bgmask.getMaskWidth() - activity.bgmask.getMaskWidth() / 2;
        assertEquals(left, renderer.rectMask.vertices[0], 1e-5);
        assertTrue(left > onFirst);
        assertFalse(renderer.touched);
        // A down at (2, 2) sets the renderer's touched flag, and the matching up clears it.
        touch(MotionEvent.ACTION_DOWN, 2, 2);
        assertTrue(renderer.touched);
        touch(MotionEvent.ACTION_UP, 2, 2);
        assertFalse(renderer.touched);

        // Next only requests a save; drawing a frame on a 320 by 320 surface with the no-op GL
        // clears the request and starts the result screen with a 320-pixel image.
        activity.findViewById(R.id.next).performClick();
        assertTrue(renderer.saveImg);
        GL10 gl = noGL();
        renderer.onSurfaceCreated(gl, null);
        renderer.onSurfaceChanged(gl, 320, 320);
        renderer.onDrawFrame(gl);
        assertFalse(renderer.saveImg);
        Intent result = shadowOf(activity).getNextStartedActivity();
        assertEquals(VideoPlayerActivity.class.getName(), result.getComponent().getClassName());
        assertTrue(result.getBooleanExtra("isImage", false));
        assertEquals(320, VideoPlayerActivity.savedBmp.getWidth());
        assertEquals(320, VideoPlayerActivity.savedBmp.getHeight());
    }

    @Test
    public void brightensScreenWithWriteSettingsElseAsksForThem() {
        // Robolectric grants writing system settings.
        assertEquals(255, Settings.System.getInt(activity.getContentResolver(), Settings.System.SCREEN_BRIGHTNESS, -1));
        // Denying the write-settings app op makes a fresh screen ask for it through the
        // manage-write-settings screen.
        shadowOf(activity.getSystemService(AppOpsManager.class)).setMode(AppOpsManager.OPSTR_WRITE_SETTINGS,
                Process.myUid(), activity.getPackageName(), AppOpsManager.MODE_ERRORED);
        start();
        ArrayList<String> started = new ArrayList<>();
        // Every activity the application started is drained, since the settings request need not
        // be the first.
        for (Intent i; (i = shadowOf(activity.getApplication()).getNextStartedActivity()) != null; )
            started.add(i.getAction());
        assertTrue(started.contains(Settings.ACTION_MANAGE_WRITE_SETTINGS));
    }

    @Test
    public void recycledCellWithEarlierProgressStillStartsDownload() {
        // Port 1 on loopback gives a download that fails.
        RowItem item = new RowItem("http://127.0.0.1:1/x.png", "x.png", "x", true);
        item.setCoordinates_file("http://127.0.0.1:1/x.txt");
        item.setSource_path("http://127.0.0.1:1/x.png");
        activity.itemlist.add(item);
        AddMaskHorizontalAdapter.MyViewHolder holder = activity.horizontalAdapter.onCreateViewHolder(activity.horizontal_recycler_view, 0);
        // The holder starts with progress already set, as if an earlier row had been downloading
        // in it; binding and tapping must still try the download and report its failure.
        holder.progressBar.setProgress(40); // left by an earlier row's download
        activity.horizontalAdapter.onBindViewHolder(holder, activity.itemlist.size() - 1);
        holder.imageView.performClick();
        idle();
        assertEquals("Download Failed!!! :(", ShadowToast.getTextOfLatestToast());
    }
}
