/*
 * Stand-in for dlib for Android (com.tzutalin.dlib), which no registry serves: where the
 * 68-point landmark model file is kept. See FaceDet.
 */
package com.tzutalin.dlib;

import android.content.Context;
import android.os.Environment;

import java.io.File;

public final class Constants {

    private Constants() {
    }

    /** The landmark model's path on external storage. */
    public static String getFaceShapeModelPath(Context context) {
        return new File(Environment.getExternalStorageDirectory(), "shape_predictor_68_face_landmarks.dat").getAbsolutePath();
    }
}
