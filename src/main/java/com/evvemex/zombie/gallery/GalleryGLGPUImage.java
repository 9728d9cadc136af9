package com.evvemex.zombie.gallery;

import android.content.Context;
import android.opengl.GLSurfaceView;

import com.evvemex.zombie.textureopengl.SimplePlane;
import com.evvemex.zombie.textureopengl.riGraphicTools;

/**
 * Sets up the face swap screen's GL surface with its renderer, which draws on request only.
 */
public class GalleryGLGPUImage {
    Context context;
    GLSurfaceView glSurfaceView;
    public GalleryRenderer mRenderer;

    /**
     * The plane draws the photo behind the face masks.
     */
    public GalleryGLGPUImage(Context context, SimplePlane plane) {
        this.context = context;
        mRenderer = new GalleryRenderer(context, plane);
    }

    public void setGLSurfaceView(GLSurfaceView view) {
        glSurfaceView = view;
        riGraphicTools.attachRenderer(view, mRenderer);
    }
}
