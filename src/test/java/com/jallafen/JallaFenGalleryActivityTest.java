/*
 * Robolectric tests for the JallaFenGalleryActivity picker, opened the way the app opens it,
 * through the CGGallery builder. A test content provider registered under the MediaStore authority
 * supplies image paths; AsyncTasks run inline, and idling the main looper delivers their results.
 * Every pick returns RESULT_OK with a "data" string array of paths or Uris and an "idValue"
 * boolean array that is true for a camera shot. The tests cover album browsing, camera capture
 * (including after the process restarts), counting picks that are still needed, and a web search
 * against a local StubServer that serves stubs/server-files.
 */
package com.jallafen;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ComponentName;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Looper;
import android.provider.MediaStore;
import android.support.v7.widget.RecyclerView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;

import stubserver.StubServer;

@RunWith(RobolectricTestRunner.class)
public class JallaFenGalleryActivityTest {

    /** MediaStore's images: the DATA column of each row. */
    public static class Images extends ContentProvider {
        /**
         * Tests set this before registering the provider; while it is empty the provider returns
         * an empty cursor.
         */
        static String[] paths = {};

        @Override public boolean onCreate() { return true; }
        /**
         * Projection, selection and order are ignored: every query gets a single DATA column with
         * one row per path, in array order.
         */
        @Override public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            MatrixCursor cursor = new MatrixCursor(new String[]{MediaStore.Images.Media.DATA});
            for (String path : paths) cursor.addRow(new Object[]{path});
            return cursor;
        }
        @Override public String getType(Uri uri) { return null; }
        @Override public Uri insert(Uri uri, ContentValues values) { return null; }
        @Override public int delete(Uri uri, String s, String[] a) { return 0; }
        @Override public int update(Uri uri, ContentValues v, String s, String[] a) { return 0; }
    }

    @Before
    public void runTasksInPlace() {
        // Background work now runs on the calling thread, so results end up as messages on the
        // main looper, and idle() delivers them.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
    }

    /**
     * The builder enables the camera and web search and starts the picker for result with request
     * code 5; the picker is built from the intent the builder actually sent, so it sees the
     * builder's extras. It then idles so the first load has finished.
     */
    private JallaFenGalleryActivity openPicker(CGGallery.CGGalleryPage page) {
        Activity caller = Robolectric.buildActivity(Activity.class).setup().get();
        CGGallery.init(caller).enableCameraOption(true).enableWebSearch(true).setDefaultPage(page).startForResult(5);
        Intent intent = shadowOf(caller).getNextStartedActivity();
        JallaFenGalleryActivity picker = Robolectric.buildActivity(JallaFenGalleryActivity.class, intent).setup().get();
        idle();
        return picker;
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Works only for positions that the grid has laid out as children.
     */
    private static String text(GridView grid, int position, int id) {
        return ((TextView) grid.getChildAt(position).findViewById(id)).getText().toString();
    }

    private static void tap(GridView grid, int position) {
        // The position is passed as the row id too, followed by an idle so any load started by the
        // tap finishes.
        grid.performItemClick(grid.getChildAt(position), position, position);
        idle();
    }

    @Test
    public void picksImageFromAlbumsAndBackGoesToAlbums() {
        // Albums come from parent folder names: a.jpg and c.jpg give Camera 2 images, b.jpg gives
        // Holiday 1.
        Images.paths = new String[]{"/sdcard/DCIM/Camera/a.jpg", "/sdcard/Pictures/Holiday/b.jpg",
                "/sdcard/DCIM/Camera/c.jpg"};
        Robolectric.setupContentProvider(Images.class, MediaStore.AUTHORITY);
        JallaFenGalleryActivity picker = openPicker(CGGallery.CGGalleryPage.LOCAL);
        GridView grid = picker.findViewById(R.id.gridview);

        assertEquals(2, grid.getAdapter().getCount());
        assertEquals("Camera", text(grid, 0, R.id.album_name));
        assertEquals("2", text(grid, 0, R.id.no_of_item));
        assertEquals("Holiday", text(grid, 1, R.id.album_name));
        assertEquals("1", text(grid, 1, R.id.no_of_item));

        // Tapping Camera lists its 2 images; back returns to the album list without finishing, and
        // the counts are unchanged.
        tap(grid, 0);
        assertEquals(2, grid.getAdapter().getCount());
        picker.onBackPressed();
        idle();
        assertFalse(picker.isFinishing());
        assertEquals("1", text(grid, 1, R.id.no_of_item));

        // The second image in Camera is c.jpg, following the provider's row order; one pick
        // finishes the picker, with idValue false for a gallery image.
        tap(grid, 0);
        tap(grid, 1);
        ShadowActivity shadow = shadowOf(picker);
        assertTrue(picker.isFinishing());
        assertEquals(Activity.RESULT_OK, shadow.getResultCode());
        assertArrayEquals(new String[]{"/sdcard/DCIM/Camera/c.jpg"}, shadow.getResultIntent().getStringArrayExtra("data"));
        assertArrayEquals(new boolean[]{false}, shadow.getResultIntent().getBooleanArrayExtra("idValue"));
    }

    @Test
    public void emptyDeviceShowsNoAlbumAndBackClosesPicker() {
        // No provider is registered here, so there are no albums, and the back button closes the
        // picker.
        JallaFenGalleryActivity picker = openPicker(CGGallery.CGGalleryPage.LOCAL);
        GridView grid = picker.findViewById(R.id.gridview);
        assertEquals(0, grid.getAdapter().getCount());
        picker.findViewById(R.id.back).performClick();
        assertTrue(picker.isFinishing());
    }

    @Test
    public void cameraShotReturnsItsUri() {
        JallaFenGalleryActivity picker = openPicker(CGGallery.CGGalleryPage.LOCAL);
        // With no app resolving the capture intent, the picker only toasts; the camera activity
        // registered next is found only because its filter carries the DEFAULT category, which
        // implicit launches require.
        picker.findViewById(R.id.camera).performClick();
        assertEquals("Your device doesn't support this action!!!", ShadowToast.getTextOfLatestToast());

        ComponentName camera = new ComponentName("com.example.camera", "com.example.camera.Shoot");
        IntentFilter filter = new IntentFilter(MediaStore.ACTION_IMAGE_CAPTURE);
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        shadowOf(picker.getPackageManager()).addActivityIfNotPresent(camera);
        shadowOf(picker.getPackageManager()).addIntentFilterForActivity(camera, filter);
        picker.findViewById(R.id.camera).performClick();

        ShadowActivity shadow = shadowOf(picker);
        // The capture intent asks the camera to write to a Uri under a .temp folder; a RESULT_OK
        // reply returns that Uri with idValue true.
        Intent shot = shadow.getNextStartedActivityForResult().intent;
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, shot.getAction());
        Uri output = shot.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        assertTrue(output.getPath().contains("/.temp/"));
        shadow.receiveResult(shot, Activity.RESULT_OK, new Intent());
        assertEquals(Activity.RESULT_OK, shadow.getResultCode());
        assertArrayEquals(new String[]{output.toString()}, shadow.getResultIntent().getStringArrayExtra("data"));
        assertArrayEquals(new boolean[]{true}, shadow.getResultIntent().getBooleanArrayExtra("idValue"));
    }

    @Test
    public void removedPickIsToBeSelectedAgain() {
        // Three images are wanted; after two are added and one is removed, 3 − 1 = 2 are still
        // needed.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), JallaFenGalleryActivity.class).putExtra("no_of_images", 3);
        JallaFenGalleryActivity picker = Robolectric.buildActivity(JallaFenGalleryActivity.class, intent).setup().get();
        picker.addImage("/sdcard/a.jpg", false);
        picker.addImage("/sdcard/b.jpg", false);
        idle();
        RecyclerView bar = picker.findViewById(R.id.addrecyclerView);
        bar.getChildAt(0).findViewById(R.id.remove_image).performClick();
        assertEquals("Please select 2 more Images", ((TextView) picker.findViewById(R.id.showcount)).getText().toString());
    }

    @Test
    public void cameraShotSurvivesProcessRestart() {
        // The camera click stores the output Uri in the static tempUri; the bundle saved here must
        // carry it, because the static is cleared before the new activity is restored.
        ActivityController<JallaFenGalleryActivity> controller = Robolectric.buildActivity(JallaFenGalleryActivity.class).setup();
        controller.get().findViewById(R.id.camera).performClick();
        Uri output = JallaFenGalleryActivity.tempUri;
        Bundle state = new Bundle();
        controller.saveInstanceState(state);
        JallaFenGalleryActivity.tempUri = null; // a restarted process has lost the static
        JallaFenGalleryActivity picker = Robolectric.buildActivity(JallaFenGalleryActivity.class).setup(state).get();
        // The result is delivered by hand, because the restored activity never launched the camera
        // itself.
        picker.onActivityResult(JallaFenGalleryActivity.TAKE_PHOTO_REQUEST_FRAG, Activity.RESULT_OK, new Intent());
        assertArrayEquals(new String[]{output.toString()}, shadowOf(picker).getResultIntent().getStringArrayExtra("data"));
    }

    @Test
    public void webSearchShowsMatchesAndReturnsDownloadedFile() throws Exception {
        // The server answers searches from files under stubs/server-files; the finally block stops
        // it so the port is free for later tests.
        StubServer server = new StubServer(StubServer.DEFAULT_PORT, new File("stubs/server-files"));
        server.start();
        try {
            JallaFenGalleryActivity picker = openPicker(CGGallery.CGGalleryPage.WEB_SEARCH);
            EditText search = picker.findViewById(R.id.search_text);
            GridView grid = picker.findViewById(R.id.search_grid);

            // "boat" matches nothing and "car" matches two images; tapping the second one
            // downloads red_car.png into the search folder and returns its local path with idValue
            // false.
            search.setText("boat");
            picker.findViewById(R.id.search_button).performClick();
            idle();
            assertEquals(0, grid.getAdapter().getCount());

            search.setText("car");
            picker.findViewById(R.id.search_button).performClick();
            idle();
            assertEquals(2, grid.getAdapter().getCount());

            tap(grid, 1);
            ShadowActivity shadow = shadowOf(picker);
            assertEquals(Activity.RESULT_OK, shadow.getResultCode());
            String path = shadow.getResultIntent().getStringArrayExtra("data")[0];
            assertFalse(shadow.getResultIntent().getBooleanArrayExtra("idValue")[0]);
            assertTrue(path.endsWith("ZombieFace/search/red_car.png"));
            assertArrayEquals(Files.readAllBytes(new File("stubs/server-files/search/red_car.png").toPath()),
                    Files.readAllBytes(new File(path).toPath()));
        } finally {
            server.stop();
        }
    }
}
