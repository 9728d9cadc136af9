/*
 * Robolectric tests of the mask maker. A helper starts it and answers its gallery picker with a
 * generated photo, or cancels the pick. A face in the photo becomes one list row plus three files
 * in the app's .gallery folder: a thumbnail, a PNG and a coordinates text file. Saving returns the
 * row's path to the gallery face swap, which appends it to its list and can put that mask on a
 * photo. The tests also cover the back dialog, a cancelled pick and photos without a face.
 */
package com.evvemex.zombie.gallery;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.support.v7.app.AlertDialog;
import android.view.View;

import com.evvemex.zombie.R;
import com.evvemex.zombie.RowItem;
import com.jallafen.JallaFenGalleryActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.IOException;

@RunWith(RobolectricTestRunner.class)
public class AddMaskToGalleryTest {

    @Before
    public void setUp() {
        // Shares the gallery test's setup: AsyncTasks run inline, Picasso's provider is set up,
        // and the catalogue caches are cleared.
        GalleryImageFDActivityTest.prepare();
        // As in a new process: the screen keeps its photo in a static field until destroyed.
        AddMaskToGallery.mBitmap = null;
    }

    /** Starts the mask maker as the gallery face swap does, and answers its picker. */
    static AddMaskToGallery makeMasks(Intent start, Bitmap photo) throws IOException {
        // A copy: the screen writes its result into its own intent.
        AddMaskToGallery maker = Robolectric.buildActivity(AddMaskToGallery.class, new Intent(start)).setup().get();
        // Setup alone makes the maker start the picker, so its intent is waiting here.
        Intent picker = shadowOf(maker).getNextStartedActivity();
        assertEquals(JallaFenGalleryActivity.class.getName(), picker.getComponent().getClassName());
        Intent picked = new Intent();
        if (photo != null) {
            // The photo goes to the cache directory as a PNG. Its path is answered in the same
            // "data" string array and "idValue" boolean array shape that the gallery test's picker
            // answer uses.
            File file = new File(maker.getCacheDir(), "face.png");
            photo.compress(Bitmap.CompressFormat.PNG, 100, new FileOutputStream(file));
            picked.putExtra("data", new String[]{file.getPath()}).putExtra("idValue", new boolean[]{false});
        }
        // A null photo stands for a cancelled pick: RESULT_CANCELED with an empty intent.
        shadowOf(maker).receiveResult(picker, photo != null ? Activity.RESULT_OK : Activity.RESULT_CANCELED, picked);
        // Idled so the results of the maker's background work are delivered before the caller
        // checks it.
        GalleryImageFDActivityTest.idle();
        return maker;
    }

    @Test
    public void faceBecomesMaskFilesAndSavedMasksReachTheFaceSwapList() throws IOException {
        // An instance of the other test is used only as a helper, since pickPhoto works on its
        // instance field.
        GalleryImageFDActivityTest swap = new GalleryImageFDActivityTest();
        swap.activity = GalleryImageFDActivityTest.start();
        swap.pickPhoto(GalleryImageFDActivityTest.photo(320, Color.BLUE, Color.YELLOW));
        // The add-mask button starts the maker. Its intent is kept so the maker's result can later
        // be fed back against it.
        swap.activity.findViewById(R.id.add_mask).performClick();
        Intent start = shadowOf(swap.activity).getNextStartedActivity();
        assertEquals(AddMaskToGallery.class.getName(), start.getComponent().getClassName());

        // A 600-pixel photo is used, yet the coordinates file below records 320 by 320, so the
        // picked photo is scaled before faces are looked for.
        AddMaskToGallery maker = makeMasks(start, GalleryImageFDActivityTest.photo(600, Color.RED, Color.GREEN));
        assertEquals(View.GONE, maker.circular_progress.getVisibility());
        // One two-colour photo yields exactly one row.
        assertEquals(1, maker.itemlist.size());
        RowItem row = maker.itemlist.get(0);
        File gallery = GalleryImageFDActivityTest.appFolder(".gallery");
        // The row's name without extension is the shared stem of the thumbnail, the PNG and the
        // coordinates file.
        String stamp = row.name_no_ext;
        assertTrue(new File(gallery, "thumb/" + stamp + ".png").isFile());
        assertTrue(new File(gallery, stamp + ".png").isFile());
        try (BufferedReader coordinates = new BufferedReader(new FileReader(new File(gallery, stamp + ".txt")))) {
            // The first line holds the dimensions and the second is empty. The third matches an
            // optional carriage return, "0-", and two decimal numbers joined by "*".
            assertEquals("dimen 320.0*320.0", coordinates.readLine());
            assertTrue(coordinates.readLine().isEmpty());
            assertTrue(coordinates.readLine().matches("\\r?0-[0-9.]+\\*[0-9.]+"));
        }

        // The add button finishes with RESULT_OK; the data URI is the row's path followed by a
        // colon.
        maker.findViewById(R.id.add).performClick();
        assertTrue(maker.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(maker).getResultCode());
        Intent result = shadowOf(maker).getResultIntent();
        assertEquals(row.path + ":", result.getData().toString());

        // Feeding that result back to the face swap appends the new row at the end of its list.
        shadowOf(swap.activity).receiveResult(start, Activity.RESULT_OK, result);
        int last = swap.activity.itemlist.size() - 1;
        assertEquals(stamp, swap.activity.itemlist.get(last).name_no_ext);
        // Tapping the appended cell, then idling, puts a mask with the same stem first in arrMask.
        GalleryImageFDActivityTest.cell(swap.activity.horizontal_recycler_view, last).performClick();
        GalleryImageFDActivityTest.idle();
        assertEquals(stamp, swap.activity.arrMask.get(0).getMaskName());
    }

    @Test
    public void backDialogSavesOrExitsWithNothing() throws IOException {
        AddMaskToGallery maker = makeMasks(new Intent(), GalleryImageFDActivityTest.photo(320, Color.RED, Color.GREEN));
        // The back press opens a dialog whose negative button saves: the result is OK and the data
        // ends in ".png:".
        maker.onBackPressed();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        GalleryImageFDActivityTest.idle();
        assertEquals(Activity.RESULT_OK, shadowOf(maker).getResultCode());
        assertTrue(shadowOf(maker).getResultIntent().getData().toString().endsWith(".png:"));

        // The positive button exits instead: the screen finishes with RESULT_CANCELED and no
        // result intent.
        maker = makeMasks(new Intent(), GalleryImageFDActivityTest.photo(320, Color.RED, Color.GREEN));
        maker.onBackPressed();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        GalleryImageFDActivityTest.idle();
        assertTrue(maker.isFinishing());
        assertEquals(Activity.RESULT_CANCELED, shadowOf(maker).getResultCode());
        assertNull(shadowOf(maker).getResultIntent());
    }

    @Test
    public void cancelledPickClosesAndFlatPhotoAddsNoRow() throws IOException {
        // A cancelled pick closes the maker at once.
        assertTrue(makeMasks(new Intent(), null).isFinishing());

        // A single-colour photo has no face, so no row is added, the progress spinner is hidden
        // and the screen stays open.
        AddMaskToGallery maker = makeMasks(new Intent(), GalleryImageFDActivityTest.photo(320, Color.GRAY, Color.GRAY));
        assertEquals(0, maker.itemlist.size());
        assertEquals(View.GONE, maker.circular_progress.getVisibility());
        assertFalse(maker.isFinishing());
    }

    @Test
    public void rowNamesItsMaskFilesAndTapKeepsScreen() throws IOException {
        AddMaskToGallery maker = makeMasks(new Intent(), GalleryImageFDActivityTest.photo(320, Color.RED, Color.GREEN));
        RowItem row = maker.itemlist.get(0);
        File gallery = GalleryImageFDActivityTest.appFolder(".gallery");
        // The row's source path and coordinates file are the stem's .png and .txt in the gallery
        // folder.
        assertEquals(new File(gallery, row.name_no_ext + ".png"), new File(row.getSource_path()));
        assertEquals(new File(gallery, row.name_no_ext + ".txt"), new File(row.getCoordinates_file()));
        // Tapping a row in the maker does not finish it.
        GalleryImageFDActivityTest.cell(maker.horizontal_recycler_view, 0).performClick();
        assertFalse(maker.isFinishing());
    }

    @Test
    public void savingNoFacesAddsNoRowToFaceSwap() throws IOException {
        GalleryImageFDActivity swap = GalleryImageFDActivityTest.start();
        int rows = swap.itemlist.size();
        AddMaskToGallery maker = makeMasks(new Intent(), GalleryImageFDActivityTest.photo(320, Color.GRAY, Color.GRAY));
        maker.findViewById(R.id.add).performClick();
        // The saved result of a faceless photo is passed straight to onActivityResult under
        // ADD_MASK and must leave the row count unchanged.
        swap.onActivityResult(GalleryImageFDActivity.ADD_MASK, Activity.RESULT_OK, shadowOf(maker).getResultIntent());
        assertEquals(rows, swap.itemlist.size());
    }
}
