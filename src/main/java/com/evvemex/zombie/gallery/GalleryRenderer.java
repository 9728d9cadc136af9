package com.evvemex.zombie.gallery;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.opengl.GLES20;
import android.opengl.GLSurfaceView;
import android.opengl.GLUtils;
import android.opengl.Matrix;

import com.evvemex.zombie.Mask;
import com.evvemex.zombie.Vertices;
import com.evvemex.zombie.textureopengl.Effect;
import com.evvemex.zombie.textureopengl.SimplePlane;
import com.evvemex.zombie.textureopengl.riGraphicTools;
import com.evvemex.zombie.video.VideoPlayerActivity;

import java.util.ArrayList;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

/**
 * Draws the gallery face swap: the photo (the background mask, through the plane), each face's
 * mask, the box of the selected face and the effect over the whole view. Masks are in the
 * background mask's units (width = aspect ratio, height 1, centred on the origin). Setters run on
 * the UI thread and take effect on the next frame.
 */
public class GalleryRenderer implements GLSurfaceView.Renderer {
    Context context;
    SimplePlane plane;
    Mask bgMask, rectMask;
    ArrayList<ImgFace> faces;
    ArrayList<Mask> masks;
    Effect effect;
    /**
     * When set, the next frame is read back and opens the result screen with it.
     */
    public boolean saveImg = false;
    /**
     * While the photo is held down outside every face, only the photo is shown.
     */
    boolean touched = false;
    float scaleFactor = 0.05f;
    int width, height;
    final float[] projection = new float[16];
    final float[] identity = new float[16];

    public GalleryRenderer(Context context, SimplePlane plane) {
        this.context = context;
        this.plane = plane;
        Matrix.setIdentityM(identity, 0);
    }

    /**
     * Builds the mask's GL vertices (centred, y up), texture coordinates and triangle indices from
     * its vertex list and the indices the triangulator set. The background goes to the plane with
     * a copy of its picture, since the plane recycles what it uploads.
     */
    public synchronized void init(Mask mask, boolean isBackground) {
        if (isBackground) {
            plane.setMask(mask);
            plane.loadBitmap(mask.getMaskBmp().copy(Bitmap.Config.ARGB_8888, false));
            return;
        }
        ArrayList<Vertices> vertList = mask.getVertList();
        float[] vertices = new float[vertList.size() * 3];
        float[] textureCoordinates = new float[vertList.size() * 2];
        for (int i = 0; i < vertList.size(); i++) {
            vertices[3 * i] = vertList.get(i).getvX() * mask.getMaskWidth() - mask.getMaskWidth() * 0.5f;
            vertices[3 * i + 1] = -1.0f * (vertList.get(i).getvY() * mask.getMaskHeight() - mask.getMaskHeight() * 0.5f);
            vertices[3 * i + 2] = 0.0f;
            textureCoordinates[2 * i] = vertList.get(i).getvX();
            textureCoordinates[2 * i + 1] = vertList.get(i).getvY();
        }
        short[] indices = new short[mask.getIndices().size()];
        for (int i = 0; i < indices.length; i++)
            indices[i] = mask.getIndices().get(i);
        mask.vertices = vertices;
        mask.textureCoordinates = textureCoordinates;
        mask.mindices = indices;
        mask.setVertices(vertices);
        mask.setTextureCoordinates(textureCoordinates);
        mask.setMIndices(indices);
        mask.mShouldLoadTexture = true;
    }

    public synchronized void setBGMask(Mask mask) {
        bgMask = mask;
    }

    public synchronized void setRectMask(Mask mask) {
        rectMask = mask;
    }

    /**
     * The list is kept, not copied: a mask the activity puts into it is drawn from the next frame.
     */
    public synchronized void setFaceList(ArrayList<ImgFace> faces, ArrayList<Mask> masks) {
        this.faces = faces;
        this.masks = masks;
    }

    public synchronized void setEffect(Effect effect) {
        this.effect = effect;
    }

    public synchronized void setTouched(boolean touched) {
        this.touched = touched;
    }

    /**
     * The activity sends 5% of its pinch factor; the face masks are drawn scaled by the pinch
     * factor about their own centres.
     */
    public synchronized void setScaleFactor(float scaleFactor) {
        this.scaleFactor = scaleFactor;
    }

    @Override
    public void onSurfaceCreated(GL10 gl, EGLConfig config) {
        GLES20.glClearColor(0.0f, 0.0f, 0.0f, 1.0f);
        riGraphicTools.createImageProgram();
        GLES20.glUseProgram(riGraphicTools.sp_Image);
    }

    @Override
    public synchronized void onSurfaceChanged(GL10 gl, int width, int height) {
        this.width = width;
        this.height = height;
        GLES20.glViewport(0, 0, width, height);
    }

    @Override
    public synchronized void onDrawFrame(GL10 gl) {
        GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT | GLES20.GL_DEPTH_BUFFER_BIT);
        if (bgMask == null)
            return;
        Matrix.orthoM(projection, 0, -bgMask.getMaskWidth() * 0.5f, bgMask.getMaskWidth() * 0.5f,
                -bgMask.getMaskHeight() * 0.5f, bgMask.getMaskHeight() * 0.5f, -1.0f, 1.0f);
        plane.draw(gl, projection, null, 1);
        if (!touched) {
            if (masks != null) {
                for (Mask m : masks)
                    drawMask(m, scaled(m, scaleFactor / 0.05f));
            }
            // The selection box is left out of a saved picture.
            if (rectMask != null && !saveImg)
                drawMask(rectMask, projection);
            if (effect != null)
                effect.draw(gl, identity, null, 1);
        }
        if (saveImg) {
            saveImg = false;
            saveFrame();
        }
    }

    float[] scaled(Mask m, float scale) {
        if (m.vertices == null || m.vertices.length == 0)
            return projection;
        float minX = Float.MAX_VALUE, maxX = -Float.MAX_VALUE, minY = Float.MAX_VALUE, maxY = -Float.MAX_VALUE;
        for (int i = 0; i + 1 < m.vertices.length; i += 3) {
            minX = Math.min(minX, m.vertices[i]);
            maxX = Math.max(maxX, m.vertices[i]);
            minY = Math.min(minY, m.vertices[i + 1]);
            maxY = Math.max(maxY, m.vertices[i + 1]);
        }
        float cx = (minX + maxX) * 0.5f, cy = (minY + maxY) * 0.5f;
        float[] model = new float[16];
        float[] mvp = new float[16];
        Matrix.setIdentityM(model, 0);
        Matrix.translateM(model, 0, cx, cy, 0);
        Matrix.scaleM(model, 0, scale, scale, 1);
        Matrix.translateM(model, 0, -cx, -cy, 0);
        Matrix.multiplyMM(mvp, 0, projection, 0, model, 0);
        return mvp;
    }

    void drawMask(Mask m, float[] matrix) {
        if (m.mVerticesBuffer == null || m.mIndicesBuffer == null || m.mTextureBuffer == null)
            return;
        int program = riGraphicTools.sp_Image;
        GLES20.glActiveTexture(GLES20.GL_TEXTURE0);
        if (m.mShouldLoadTexture) {
            int[] textures = new int[1];
            GLES20.glGenTextures(1, textures, 0);
            m.mTextureId = textures[0];
            GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, m.mTextureId);
            GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MIN_FILTER, GLES20.GL_LINEAR);
            GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MAG_FILTER, GLES20.GL_LINEAR);
            GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_WRAP_S, GLES20.GL_CLAMP_TO_EDGE);
            GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_WRAP_T, GLES20.GL_CLAMP_TO_EDGE);
            if (m.maskBmp != null && !m.maskBmp.isRecycled())
                GLUtils.texImage2D(GLES20.GL_TEXTURE_2D, 0, m.maskBmp, 0);
            m.mShouldLoadTexture = false;
        } else {
            GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, m.mTextureId);
        }
        int ph = GLES20.glGetAttribLocation(program, "vPosition");
        int tcl = GLES20.glGetAttribLocation(program, "a_texCoord");
        GLES20.glEnableVertexAttribArray(ph);
        GLES20.glEnableVertexAttribArray(tcl);
        GLES20.glVertexAttribPointer(ph, 3, GLES20.GL_FLOAT, false, 0, m.mVerticesBuffer);
        GLES20.glVertexAttribPointer(tcl, 2, GLES20.GL_FLOAT, false, 0, m.mTextureBuffer);
        GLES20.glUniformMatrix4fv(GLES20.glGetUniformLocation(program, "uMVPMatrix"), 1, false, matrix, 0);
        GLES20.glUniform1i(GLES20.glGetUniformLocation(program, "s_texture"), 0);
        GLES20.glEnable(GLES20.GL_BLEND);
        GLES20.glBlendFunc(GLES20.GL_ONE, GLES20.GL_ONE_MINUS_SRC_ALPHA);
        GLES20.glDrawElements(GLES20.GL_TRIANGLES, m.mNumOfIndices, GLES20.GL_UNSIGNED_SHORT, m.mIndicesBuffer);
        GLES20.glDisable(GLES20.GL_BLEND);
        GLES20.glDisableVertexAttribArray(ph);
        GLES20.glDisableVertexAttribArray(tcl);
    }

    /**
     * Reads the frame back and opens the result screen with it.
     */
    void saveFrame() {
        VideoPlayerActivity.savedBmp = riGraphicTools.readFrame(width, height);
        Intent intent = new Intent(context, VideoPlayerActivity.class);
        intent.putExtra("isImage", true);
        context.startActivity(intent);
    }
}
