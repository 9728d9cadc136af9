/*
 * Holds values passed between camera-space code and GL drawing code: a list of vertex points, a
 * center, frame and model widths, and a face-detected flag, all read and written through plain
 * getters and setters with no checks.
 */
package com.evvemex.zombie;

import android.graphics.Point;

import java.util.ArrayList;

public class CameraToGLMapping {

    ArrayList<Point> vertCordList;
    float centerX, centerY;
    /**
     * Starts at 104 until setFrameWidth replaces it.
     */
    int frameWidth = 104;
    int modelWidth;
    /**
     * Starts true, so isFaceDetected reports a face until setFaceDetected(false) is called.
     */
    boolean faceDetected = true;

    float resizeRatio = 1;

    public int getFrameWidth() {
        return frameWidth;
    }

    public void setFrameWidth(int frameWidth) {
        this.frameWidth = frameWidth;
    }



    public boolean isFaceDetected() {
        return faceDetected;
    }

    public int getModelWidth() {
        return modelWidth;
    }

    /**
     * Returns the stored list itself, so changes made by one caller are seen by every other holder
     * of this object.
     */
    public ArrayList<Point> getVertCordList() {
        return vertCordList;
    }

    public void setVertCordList(ArrayList<Point> vertCordList) {
        this.vertCordList = vertCordList;
    }

    public void setModelWidth(int modelWidth) {
        this.modelWidth = modelWidth;
    }


    public void setFaceDetected(boolean faceDetected) {
        this.faceDetected = faceDetected;
    }

    public float getCenterX() {
        return centerX;
    }

    public void setCenterX(float centerX) {
        this.centerX = centerX;
    }

    public float getCenterY() {
        return centerY;
    }

    public void setCenterY(float centerY) {
        this.centerY = centerY;
    }


}
