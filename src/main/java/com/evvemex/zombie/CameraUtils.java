/*
 * Helpers for picking camera settings: the smallest preview size whose sides both reach
 * LiveCameraActivity.MINIMUM_PREVIEW_SIZE, ranked by CompareSizesByArea, and a fixed preview frame
 * rate taken from the legacy Camera.Parameters.
 */
package com.evvemex.zombie;

import android.annotation.TargetApi;
import android.hardware.Camera;
import android.os.Build;
import android.util.Log;
import android.util.Size;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class CameraUtils {
    private static final String TAG = "CameraUtils";

    /**
     * Orders sizes by pixel count; the products are widened to long so large dimensions cannot
     * overflow int, and signum turns the difference into -1, 0 or 1. For example 640x480 (307200)
     * against 320x240 (76800) gives 1.
     */
    static class CompareSizesByArea implements Comparator<Size> {
        @TargetApi(Build.VERSION_CODES.LOLLIPOP)
        @Override
        public int compare(Size lhs, Size rhs) {
            return Long.signum((long)lhs.getWidth() * lhs.getHeight() -
                    (long)rhs.getWidth() * rhs.getHeight());
        }
    }

    /**
     * Keeps each size whose width and height both reach the minimum and returns the one with the
     * smallest area. If none qualifies it returns the first entry as given, so an empty array
     * throws ArrayIndexOutOfBoundsException.
     */
    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public static Size chooseOptimalSize (final Size[] sizes, final int width, final int height,
                                          final Size aspectRatio) {
        final List suitableSizes = new ArrayList<Size>();
        for (final Size option: sizes) {
            if (option.getHeight() < LiveCameraActivity.MINIMUM_PREVIEW_SIZE ||
                    option.getWidth() < LiveCameraActivity.MINIMUM_PREVIEW_SIZE){

                Log.i(TAG, "Not adding size: " + option.getWidth() + "x" + option.getHeight());
                continue;
            }
            Log.i(TAG, "Adding size: " + option.getWidth() + "x" + option.getHeight());
            suitableSizes.add(option);
        }
        if (suitableSizes.size() > 0) {
            final Size chosenSize = (Size) Collections.min(suitableSizes, new CompareSizesByArea());
            Log.i(TAG, "Chosen size: " + chosenSize.getWidth() + "x" + chosenSize.getHeight());
            return chosenSize;
        } else {
            Log.e(TAG, "Couldn't find any suitable preview size");
            return sizes[0];
        }
    }

    /**
     * Values are frame rates times 1000, as the Camera API reports them. It first looks for a
     * supported range whose lower and upper bounds both equal the wanted value, applies it to
     * parameters and returns it.
     */
    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public static int chooseFixedPreviewFps(final Camera.Parameters parameters,
                                            final int desiredThousandFps) {
        //maybe the preview has fixed fps values
        for (final int[] fpsRange: parameters.getSupportedPreviewFpsRange()) {
            if (fpsRange[0] == fpsRange[1] &&
                    fpsRange[0] == desiredThousandFps) {
                parameters.setPreviewFpsRange(fpsRange[0], fpsRange[1]);
                return fpsRange[0];
            }
        }

        //otherwise derive a fixed value from the current range
        final int[] currentFps = new int[2];
        // Falls back to the range already set; this path leaves parameters unchanged.
        parameters.getPreviewFpsRange(currentFps);
        // A fixed current range is used as is; otherwise half its upper bound, e.g. [15000, 30000]
        // gives 15000.
        final int currentFixedFps = currentFps[0] == currentFps[1] ? currentFps[0] :
                currentFps[1] / 2;

        Log.d(TAG, "Couldn't find match for " + desiredThousandFps + ", using " + currentFixedFps);

        return currentFixedFps;
    }
}
