/*
 * Decodes an image from a content URI at reduced size in two passes: one reads only its bounds,
 * calculateInSampleSize turns those bounds into a sample factor, and a second pass on a freshly
 * opened stream decodes the pixels with that factor.
 */
package com.evvemex.zombie;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;

public class LoadImage {
    /**
     * Returns 1 unless either side exceeds its target; otherwise each side's ratio is rounded,
     * e.g. 4000 wide by 3000 high against 1000 by 1000 gives round(3.0)=3 and round(4.0)=4, and
     * the result is 3.
     */
    public static int calculateInSampleSize(BitmapFactory.Options options,
                                            int reqWidth, int reqHeight) {
        // Raw height and width of image
        final int height = options.outHeight;
        final int width = options.outWidth;
        int inSampleSize = 1;

        if (height > reqHeight || width > reqWidth) {

            final int heightRatio = Math.round((float) height / (float) reqHeight);
            final int widthRatio = Math.round((float) width / (float) reqWidth);


            // Use the smaller of the two ratios so the image is not
            // shrunk more than the less constrained side needs.
            inSampleSize = Math.min(heightRatio, widthRatio);

        }

        return inSampleSize;
    }

    public static Bitmap decodeSampledBitmapFromResource(Context context,
                                                         Uri imageUri, int reqWidth, int reqHeight) {
        // First decode with inJustDecodeBounds=true to check dimensions
        final BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        InputStream is = null;
        try {
            is = context.getContentResolver().openInputStream(imageUri);
        } catch (FileNotFoundException e) {
            e.printStackTrace();

        }

        BitmapFactory.decodeStream(is, null, options);

        // Calculate inSampleSize
        options.inSampleSize = calculateInSampleSize(options, reqWidth,
                reqHeight);

        // Decode bitmap with inSampleSize set
        options.inJustDecodeBounds = false;
        // The first stream has already been read by the bounds pass, so a new one is opened for
        // the real decode.
        InputStream is2 = null;
        try {
            is2 = context.getContentResolver().openInputStream(imageUri);
        } catch (FileNotFoundException e) {
            e.printStackTrace();

        }

        Bitmap actualimage = BitmapFactory.decodeStream(is2, null, options);
        try {
            // Both streams are closed only after the second decode, and a stream that failed to
            // open is null and skipped.
            if (is != null)
                is.close();
            if (is2 != null)
                is2.close();
        } catch (IOException e) {
            e.printStackTrace();
        }

        return actualimage;
    }
}
