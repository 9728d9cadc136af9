package com.evvemex.zombie.gallery;

import android.content.Context;
import android.graphics.PixelFormat;
import android.opengl.GLSurfaceView;

import com.evvemex.zombie.textureopengl.SimplePlane;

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
        glSurfaceView.setEGLContextClientVersion(2);
        glSurfaceView.setEGLConfigChooser(8, 8, 8, 8, 16, 0);
        glSurfaceView.getHolder().setFormat(PixelFormat.RGBA_8888);
        glSurfaceView.setRenderer(mRenderer);
        glSurfaceView.setRenderMode(GLSurfaceView.RENDERMODE_WHEN_DIRTY);
        glSurfaceView.requestRender();
    }
}
