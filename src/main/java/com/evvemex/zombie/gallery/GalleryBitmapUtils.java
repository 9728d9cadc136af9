/*
 * Decodes a gallery picture near the requested size, finds how far it must turn to stand upright,
 * then rotates and scales it in one matrix pass so its upright width equals the requested width.
 * getRotation reads the EXIF data first. Only when that gives 0 for a content URI does it ask
 * MediaStore for the orientation column. If either lookup fails, the rotation stays at 0.
 */
package com.evvemex.zombie.gallery;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.net.Uri;
import android.provider.MediaStore;
import android.support.media.ExifInterface;
import android.util.Log;

import com.evvemex.zombie.LoadImage;

import java.io.IOException;
import java.io.InputStream;

/**
 * Loads the gallery photo for the face swap screen.
 */
public class GalleryBitmapUtils {

    /**
     * Decodes the picture at uri turned upright (EXIF orientation, or MediaStore's for a content
     * URI without one) and scaled to the given width. Returns null when it cannot be decoded.
     */
    public static Bitmap getPhoto(Context context, Uri uri, int width) {
        Bitmap bmp = LoadImage.decodeSampledBitmapFromResource(context, uri, width, width);
        if (bmp == null)
            return null;
        int rotation = getRotation(context, uri);
        // After a 90 or 270 turn, the bitmap's height becomes the upright width. For example, an
        // 1200x800 decode turned 90 is 800 wide, so a width of 400 gives a scale of 0.5.
        int uprightWidth = (rotation == 90 || rotation == 270) ? bmp.getHeight() : bmp.getWidth();
        float scale = (width * 1.0f) / uprightWidth;
        Matrix matrix = new Matrix();
        matrix.postRotate(rotation);
        matrix.postScale(scale, scale);
        Bitmap photo = Bitmap.createBitmap(bmp, 0, 0, bmp.getWidth(), bmp.getHeight(), matrix, true);
        // createBitmap can hand back the source itself when the matrix changes nothing, so bmp is
        // recycled only when a new bitmap was made.
        if (photo != bmp)
            bmp.recycle();
        return photo;
    }

    static int getRotation(Context context, Uri uri) {
        int rotation = 0;
        try {
            InputStream in = context.getContentResolver().openInputStream(uri);
            if (in != null) {
                rotation = new ExifInterface(in).getRotationDegrees();
                in.close();
            }
        } catch (IOException e) {
            Log.d("GalleryBitmapUtils", "no exif: " + e.getMessage());
        }
        // A result of 0 may just mean there was no EXIF tag, so MediaStore's orientation is looked
        // up, but only for content URIs.
        if (rotation == 0 && ContentResolver.SCHEME_CONTENT.equals(uri.getScheme())) {
            Cursor cursor = null;
            try {
                cursor = context.getContentResolver().query(uri,
                        new String[]{MediaStore.Images.ImageColumns.ORIENTATION}, null, null, null);
                if (cursor != null && cursor.moveToFirst())
                    rotation = cursor.getInt(0);
            } catch (RuntimeException e) {
                Log.d("GalleryBitmapUtils", "no orientation: " + e.getMessage());
            } finally {
                if (cursor != null)
                    cursor.close();
            }
        }
        return rotation;
    }
}
