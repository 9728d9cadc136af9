package com.evvemex.zombie.gallery;

import java.util.ArrayList;

/**
 * Gets the faces found in a gallery photo, on the UI thread. The list is empty when none is found.
 */
public interface MImageDetectListener {
    void onLandMarkDetected(ArrayList<ImgFace> faces);
}
