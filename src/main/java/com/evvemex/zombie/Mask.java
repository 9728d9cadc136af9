/*
 * Holds one mask or effect: its name, path and category, the size and vertex list filled by the
 * loader, and data copied into native-order direct buffers. The three array setters each allocate
 * a direct buffer sized for their array, copy the values in, and rewind it to position 0 so reads
 * start at the first element. setMIndices also records the index count.
 */
package com.evvemex.zombie;

import android.graphics.Bitmap;

import com.evvemex.zombie.utils.GPUImageFilterTools;
import com.tzutalin.dlib.VisionDetRet;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;
import java.nio.ShortBuffer;
import java.util.ArrayList;

public class Mask {

    public String maskName;
    String maskPath;
    public Bitmap maskBmp;
    public int dominantColor;
    public FloatBuffer mTextureBuffer;
    /**
     * For masks this becomes the aspect ratio, with height 1, after loading; for effects both
     * fields keep the raw dimen values.
     */
    float maskWidth;
    float maskHeight;
    ArrayList<Vertices> vertList;
    ArrayList<Short> indices;
    public  int mTextureId;
    GPUImageFilterTools.FilterType filterType;
    String categorey;
    public FloatBuffer mVerticesBuffer = null;
    String background=null;
    public float[] vertices;
    public float[] textureCoordinates;

    public ShortBuffer mIndicesBuffer = null;
    /**
     * Stays -1 until setMIndices runs, then holds the number of indices stored.
     */
    public int mNumOfIndices = -1;
    public short[] mindices;

    public boolean mShouldLoadTexture = true;
    VisionDetRet boundingBox;

    public ArrayList<Vertices> getVertList() {
        return vertList;
    }

    public void setVertList(ArrayList<Vertices> vertList) {
        this.vertList = vertList;
    }

    public float getMaskWidth() {
        return maskWidth;
    }

    public void setMaskWidth(float maskWidth) {
        this.maskWidth = maskWidth;
    }

    public float getMaskHeight() {
        return maskHeight;
    }

    public void setMaskHeight(float maskHeight) {
        this.maskHeight = maskHeight;
    }

    public ArrayList<Short> getIndices() {
        return indices;
    }

    public void setIndices(ArrayList<Short> indices) {
        this.indices = indices;
    }

    public String getMaskName() {
        return maskName;
    }

    public void setMaskName(String maskName) {
        this.maskName = maskName;
    }

    public String getMaskPath() {
        return maskPath;
    }

    public void setMaskPath(String maskPath) {
        this.maskPath = maskPath;
    }

    public Bitmap getMaskBmp() {
        return maskBmp;
    }

    public void setMaskBmp(Bitmap maskBmp) {
        this.maskBmp = maskBmp;
    }

    public int getDominantColor() {
        return dominantColor;
    }

    public void setDominantColor(int dominantColor) {
        this.dominantColor = dominantColor;
    }

    /**
     * Takes 4 bytes per float, e.g. 12 floats take 48 bytes; only mVerticesBuffer is set, not the
     * vertices array field.
     */
    public void setVertices(float[] atVertices){
        ByteBuffer byteBuf= ByteBuffer.allocateDirect(atVertices.length * 4);
        byteBuf.order(ByteOrder.nativeOrder());
        mVerticesBuffer = byteBuf.asFloatBuffer();
        mVerticesBuffer.put(atVertices);
        mVerticesBuffer.position(0);
        byteBuf.position(0);
    }



    /**
     * Takes 2 bytes per short, e.g. 6 indices take 12 bytes; mNumOfIndices is set to the same
     * count.
     */
    public void setMIndices(short[] mIndices){
        ByteBuffer byteBuf= ByteBuffer.allocateDirect(mIndices.length * 2);
        byteBuf.order(ByteOrder.nativeOrder());
        mIndicesBuffer = byteBuf.asShortBuffer();
        mIndicesBuffer.put(mIndices);
        mIndicesBuffer.position(0);
        mNumOfIndices = mIndices.length;
        byteBuf.position(0);
    }

 /**
  * Takes 4 bytes per float, like setVertices, and fills mTextureBuffer instead.
  */
 public void setTextureCoordinates(float[] atTextures){
     ByteBuffer byteBuf= ByteBuffer.allocateDirect(atTextures.length * 4);
     byteBuf.order(ByteOrder.nativeOrder());
     mTextureBuffer = byteBuf.asFloatBuffer();
     mTextureBuffer.put(atTextures);
     mTextureBuffer.position(0);
     byteBuf.position(0);
  }

    public String getCategorey() {
        return categorey;
    }

    public void setCategorey(String categorey) {
        this.categorey = categorey;
    }

    public VisionDetRet getBoundingBox() {
        return boundingBox;
    }

    public void setBoundingBox(VisionDetRet boundingBox) {
        this.boundingBox = boundingBox;
    }
    /**
     * The background value is null until set.
     */
    public void setBackground(String back){
        background=back;
    }
    public String getBackground(){
        return background;
    }
}
