/*
 * Receives loader results in this package: onItemLoaded once per published item, and
 * onVerticesLoaded or effectLoaded once per non-null parsed mask.
 */
package com.evvemex.zombie;

import android.graphics.Point;

import java.util.ArrayList;

public interface LoadModelCallback {
    public void onItemLoaded(RowItem item);
    public void onVerticesLoaded(Mask mask);
    public void effectLoaded(Mask mask,boolean isGif);
    public void refreshLayout(RowItem item, boolean isEffect);

    public void onFaceDetected(ArrayList<Point> faceShape);

    void onFaceRemoved();
}
