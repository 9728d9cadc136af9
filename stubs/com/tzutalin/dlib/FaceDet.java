/*
 * Stand-in for dlib for Android's 68-point face landmark detector, which no registry serves.
 * It does not read the model file. A bitmap of one flat colour has no face; any other bitmap
 * has one frontal face in its middle: a square box of 0.6 of the bitmap's shorter side and
 * 68 landmarks in a frontal face's proportions (jaw 0-16, brows 17-26, nose 27-35,
 * eyes 36-47, mouth 48-67) scaled into that box.
 */
package com.tzutalin.dlib;

import android.graphics.Bitmap;
import android.graphics.Point;
import android.graphics.PointF;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class FaceDet {

    private static final List<PointF> FACE = frontalFace();

    public FaceDet(String landmarkModelPath) {
    }

    public List<VisionDetRet> detect(Bitmap bitmap) {
        if (bitmap == null || isFlat(bitmap)) {
            return Collections.emptyList();
        }
        int side = (int) (0.6f * Math.min(bitmap.getWidth(), bitmap.getHeight()));
        int left = (bitmap.getWidth() - side) / 2;
        int top = (bitmap.getHeight() - side) / 2;
        ArrayList<Point> landmarks = new ArrayList<>();
        for (PointF p : FACE) {
            landmarks.add(new Point(left + Math.round(p.x * side), top + Math.round(p.y * side)));
        }
        List<VisionDetRet> faces = new ArrayList<>();
        faces.add(new VisionDetRet(left, top, left + side, top + side, landmarks));
        return faces;
    }

    private static boolean isFlat(Bitmap bitmap) {
        int w = bitmap.getWidth();
        int h = bitmap.getHeight();
        int[] row = new int[w];
        int first = bitmap.getPixel(0, 0);
        for (int y = 0; y < h; y++) {
            bitmap.getPixels(row, 0, w, 0, y, w, 1);
            for (int c : row) {
                if (c != first) {
                    return false;
                }
            }
        }
        return true;
    }

    /** The 68 landmarks of a frontal face in a unit box. */
    private static List<PointF> frontalFace() {
        List<PointF> p = new ArrayList<>();
        for (int i = 0; i <= 16; i++) {
            double a = Math.PI * i / 16;
            p.add(new PointF((float) (0.5 - 0.45 * Math.cos(a)), (float) (0.35 + 0.6 * Math.sin(a))));
        }
        for (float x0 : new float[]{0.15f, 0.58f}) {
            for (int k = 0; k < 5; k++) {
                p.add(new PointF(x0 + 0.0675f * k, (float) (0.28 - 0.04 * Math.sin(Math.PI * k / 4))));
            }
        }
        for (int k = 0; k < 4; k++) {
            p.add(new PointF(0.5f, 0.35f + 0.077f * k));
        }
        for (int k = 0; k < 5; k++) {
            p.add(new PointF(0.4f + 0.05f * k, k == 2 ? 0.67f : 0.65f));
        }
        for (float cx : new float[]{0.3f, 0.7f}) {
            ellipse(p, cx, 0.4f, 0.08f, 0.03f, 6);
        }
        ellipse(p, 0.5f, 0.78f, 0.17f, 0.07f, 12);
        ellipse(p, 0.5f, 0.78f, 0.1f, 0.03f, 8);
        return p;
    }

    /** n points round an ellipse, from its left end over the top (y grows downwards). */
    private static void ellipse(List<PointF> p, float cx, float cy, float rx, float ry, int n) {
        for (int k = 0; k < n; k++) {
            double a = Math.PI - 2 * Math.PI * k / n;
            p.add(new PointF((float) (cx + rx * Math.cos(a)), (float) (cy - ry * Math.sin(a))));
        }
    }
}
