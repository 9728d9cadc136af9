package com.evvemex.zombie.gallery;

import android.graphics.Point;

import com.tzutalin.dlib.VisionDetRet;

import java.util.ArrayList;

/**
 * One face found in the gallery photo: its detection box and its 68 landmarks, in bitmap pixels.
 */
public class ImgFace {
    VisionDetRet boundingBox;
    ArrayList<Point> landmarks;

    public VisionDetRet getBoundingBox() {
        return boundingBox;
    }

    public void setBoundingBox(VisionDetRet boundingBox) {
        this.boundingBox = boundingBox;
    }

    public ArrayList<Point> getLandmarks() {
        return landmarks;
    }

    public void setLandmarks(ArrayList<Point> landmarks) {
        this.landmarks = landmarks;
    }
}
