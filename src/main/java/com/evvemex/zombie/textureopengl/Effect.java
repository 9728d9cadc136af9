package com.evvemex.zombie.textureopengl;

import android.graphics.Bitmap;

/**
 * A picture drawn over the whole view: a quad from -1 to 1 on both axes, to be drawn with the
 * identity matrix after everything else.
 */
public class Effect extends Mesh {

    public Effect() {
        setVertices(new float[]{-1, 1, 0, -1, -1, 0, 1, -1, 0, 1, 1, 0});
        setTextureCoordinates(new float[]{0, 0, 0, 1, 1, 1, 1, 0});
        setIndices(new short[]{0, 1, 2, 0, 2, 3});
    }

    public void setBitmap(Bitmap bitmap) {
        loadBitmap(bitmap);
    }
}
