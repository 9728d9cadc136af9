/*
 * Keeps one textured triangle mesh in direct native-order NIO buffers and draws it with the shared
 * riGraphicTools.sp_Image shader program. The subclass fills the buffers through setVertices,
 * setIndices and setTextureCoordinates, and those must be set before draw. loadBitmap only stores
 * the image and raises a flag; the GL texture is created and uploaded inside the next Render. Each
 * Render binds the position, texture-coordinate, matrix and sampler inputs and draws the indexed
 * triangles. It draws once more from a second vertex buffer when one exists and show is above 1.
 */
package com.evvemex.zombie.textureopengl;

import android.graphics.Bitmap;
import android.opengl.GLES20;
import android.opengl.GLUtils;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;
import java.nio.ShortBuffer;

import javax.microedition.khronos.opengles.GL10;

import jp.co.cyberagent.android.gpuimage.filter.GPUImageFilter;

public class Mesh {
    private FloatBuffer mVerticesBuffer = null;
    private FloatBuffer mVerticesBuffer2 = null;
    private ShortBuffer mIndicesBuffer = null;
    private FloatBuffer mTextureBuffer;
    /**
     * Stays -1 until loadGLTexture runs; each later upload replaces it with a newly generated
     * texture name.
     */
    private int mTextureId = -1; // the id for our texture
    /**
     * Set by loadBitmap and cleared by Render after the upload, so the texture is created inside
     * draw, where GL calls are being made, rather than in loadBitmap.
     */
    private boolean mShouldLoadTexture = false;
    /**
     * Stays -1 until setIndices stores the array length; glDrawElements uses it as the index
     * count.
     */
    private int mNumOfIndices = -1;

    private final float[] mRGBA = new float[] { 1.0f, 1.0f, 1.0f, 1.0f };
    private FloatBuffer mColorBuffer = null;

    public float x = 0, y = 0, z = 0;
    public float rx = 0, ry = 0, rz = 0;

    private Bitmap mBitmap;

    // The matrix vpMatrix is applied to the OpenGl rendering eg. rotating translating scaling
    public void draw(GL10 gl, float[] vpMatrix, GPUImageFilter mFilter, int show) {
        Render(gl, vpMatrix, mFilter ,show);
    }


    /**
     * Static, so one value sets the blend function for every Mesh instance.
     */
    public static boolean doBlending = false;

    // This is the actual rendering of the 3D mesh

    private void Render(GL10 gl, float[] matrix, GPUImageFilter mFilter ,int show) {

        // Looks up the position attribute in the shared program on every draw and points it at the
        // primary buffer: 3 floats per vertex, tightly packed (stride 0).
        int ph = GLES20.glGetAttribLocation(riGraphicTools.sp_Image, "vPosition");
        GLES20.glEnableVertexAttribArray(ph);
        GLES20.glVertexAttribPointer(ph, 3, GLES20.GL_FLOAT, false, 0, mVerticesBuffer);

         // The first draw after loadBitmap creates and binds a new texture. Otherwise the existing
         // texture is rebound to unit 0, because the binding is global GL state that another draw
         // may have changed.
         if (mShouldLoadTexture){
                loadGLTexture(gl);
                mShouldLoadTexture = false;
         }
         else {
                GLES20.glActiveTexture(GLES20.GL_TEXTURE0);
                GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, mTextureId);
            }

        int tcl = GLES20.glGetAttribLocation(riGraphicTools.sp_Image, "a_texCoord");
        GLES20.glEnableVertexAttribArray(tcl);

        GLES20.glEnable( GLES20.GL_BLEND );

         // When true, GL_DST_COLOR multiplies the texture by the color already in the framebuffer.
         // When false, this is premultiplied-alpha "over": a source of 0.5 with alpha 0.5 over a
         // destination of 1.0 gives 0.5 + 1.0 * 0.5 = 1.0.
         if (doBlending) {
                GLES20.glBlendFunc(GLES20.GL_DST_COLOR, GLES20.GL_ONE_MINUS_SRC_ALPHA);
          }else {
                GLES20.glBlendFunc(GLES20.GL_ONE, GLES20.GL_ONE_MINUS_SRC_ALPHA);
          }

        // These wrap settings apply to whichever texture is currently bound, which is this mesh's
        // texture after the branch above.
        gl.glTexParameterf(GL10.GL_TEXTURE_2D, GL10.GL_TEXTURE_WRAP_S, GL10.GL_CLAMP_TO_EDGE);
        gl.glTexParameterf(GL10.GL_TEXTURE_2D, GL10.GL_TEXTURE_WRAP_T, GL10.GL_CLAMP_TO_EDGE);

        GLES20.glVertexAttribPointer(tcl, 2, GLES20.GL_FLOAT, false, 0, mTextureBuffer);

        int matrixHandle = GLES20.glGetUniformLocation(riGraphicTools.sp_Image, "uMVPMatrix");
        GLES20.glUniformMatrix4fv(matrixHandle, 1, false, matrix, 0);
        int tex = GLES20.glGetUniformLocation(riGraphicTools.sp_Image, "s_texture");
        // Sampler unit 0 matches the glActiveTexture(GL_TEXTURE0) call made before binding.
        GLES20.glUniform1i(tex, 0);
        // Draws mNumOfIndices shorts as separate triangles; a quad built from two triangles needs
        // 6 indices.
        GLES20.glDrawElements(GLES20.GL_TRIANGLES, mNumOfIndices, GLES20.GL_UNSIGNED_SHORT, mIndicesBuffer);

        // The second pass reuses the same indices and texture coordinates, so the second vertex
        // set must have the same vertex count and order as the first.
        if(mVerticesBuffer2!=null){
            if(show>1){
                GLES20.glVertexAttribPointer(ph, 3, GLES20.GL_FLOAT, false, 0, mVerticesBuffer2);
                GLES20.glVertexAttribPointer(tcl, 2, GLES20.GL_FLOAT, false, 0, mTextureBuffer);
                GLES20.glUniformMatrix4fv(matrixHandle, 1, false, matrix, 0);
                GLES20.glUniform1i(tex, 0);
                GLES20.glDrawElements(GLES20.GL_TRIANGLES, mNumOfIndices, GLES20.GL_UNSIGNED_SHORT, mIndicesBuffer);
            }

        }


        // Blending and both attribute arrays are switched off so later draws do not inherit them.
        GLES20.glDisable(GLES20.GL_BLEND);

        GLES20.glDisableVertexAttribArray(ph);
        GLES20.glDisableVertexAttribArray(tcl);
    }
    /////////////////////////////////////////////
//  OpenGl related functions
/////////////////////////////////////////////
    protected void setVertices(float[] vertices) {
        // Uses 4 bytes per float in native order, the layout GL reads. For example, 75 vertices
        // need 225 floats, which is 900 bytes. The position is reset so GL starts reading at the
        // first float.
        ByteBuffer vbb = ByteBuffer.allocateDirect(vertices.length * 4);
        vbb.order(ByteOrder.nativeOrder());
        mVerticesBuffer = vbb.asFloatBuffer();
        mVerticesBuffer.put(vertices);
        mVerticesBuffer.position(0);
        vbb.position(0);

    }

    /**
     * Same layout as setVertices; Render reads it only for the second pass.
     */
    protected void setVertices2(float[] vertices) {
        ByteBuffer vbb = ByteBuffer.allocateDirect(vertices.length * 4);
        vbb.order(ByteOrder.nativeOrder());
        mVerticesBuffer2 = vbb.asFloatBuffer();
        mVerticesBuffer2.put(vertices);
        mVerticesBuffer2.position(0);
        vbb.position(0);

    }

    /**
     * Uses 2 bytes per short, to match GL_UNSIGNED_SHORT in Render; the array length becomes the
     * draw count.
     */
    protected void setIndices(short[] indices) {
        ByteBuffer vbb = ByteBuffer.allocateDirect(indices.length*2);
        vbb.order(ByteOrder.nativeOrder());
        mIndicesBuffer = vbb.asShortBuffer();
        mIndicesBuffer.put(indices);
        mIndicesBuffer.position(0);
        vbb.position(0);
        mNumOfIndices=indices.length;

    }

    /**
     * Holds two floats per vertex, in the same vertex order as the position buffers.
     */
    protected void setTextureCoordinates(float[] textureCoords) {
        ByteBuffer byteBuffer = ByteBuffer.allocateDirect(textureCoords.length * 4);
        byteBuffer.order(ByteOrder.nativeOrder());
        mTextureBuffer= byteBuffer.asFloatBuffer();
        mTextureBuffer.put(textureCoords);
        mTextureBuffer.position(0);
        byteBuffer.position(0);

    }

    protected void setColor(float red, float green, float blue, float alpha) {

        // refresh mColor
        mRGBA[0] = red;
        mRGBA[1] = green;
        mRGBA[2] = blue;
        mRGBA[3] = alpha;

    }

    protected void setColors(float[] colors) {
        // float has 4 bytes.
        ByteBuffer cbb = ByteBuffer.allocateDirect(colors.length * 4);
        cbb.order(ByteOrder.nativeOrder());
        mColorBuffer = cbb.asFloatBuffer();
        mColorBuffer.put(colors);
        mColorBuffer.position(0);
    }

    /**
     * Makes no GL call; the upload waits for the next draw.
     */
    public void loadBitmap(Bitmap bitmap) {
        this.mBitmap = bitmap;
        mShouldLoadTexture = true;
    }

    // loading the texture
    private void loadGLTexture(GL10 gl) {
        // Generates one texture name per upload, bound on unit 0 with linear filtering and edge
        // clamping.
        int[] textures = new int[1];
        gl.glGenTextures(1, textures, 0);
        mTextureId = textures[0];
        GLES20.glActiveTexture(GLES20.GL_TEXTURE0);

        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, textures[0]);

        GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MIN_FILTER, GLES20.GL_LINEAR);
        GLES20.glTexParameteri(gl.GL_TEXTURE_2D, gl.GL_TEXTURE_MAG_FILTER, gl.GL_LINEAR);

        GLES20.glTexParameterf(GLES20.GL_TEXTURE_2D,
                GLES20.GL_TEXTURE_WRAP_S, GLES20.GL_CLAMP_TO_EDGE);
        GLES20.glTexParameterf(GLES20.GL_TEXTURE_2D,
                GLES20.GL_TEXTURE_WRAP_T, GLES20.GL_CLAMP_TO_EDGE);
        // Uploads mip level 0 and then recycles the bitmap, so the same Bitmap object cannot be
        // passed to loadBitmap again afterwards. With a null bitmap, the texture is created with
        // no image.
        if (mBitmap != null)  {
            GLUtils.texImage2D(gl.GL_TEXTURE_2D, 0, mBitmap, 0);
            mBitmap.recycle();
        }
    }
}
