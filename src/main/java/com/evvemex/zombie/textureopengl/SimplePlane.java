/*
 * Turns a Mask into a drawable Mesh and keeps its positions following points tracked by a
 * CameraToGLMapping. setMask calls init, which copies the mask's vertex texture coordinates and
 * indices and builds first positions centred on the mask size, then uploads all three.
 * calculateVertices then overwrites the positions each time it runs. Mask entries 0 to 67 come
 * straight from the tracked points. Entries 68 to 74 are built from offsets scaled by a tracked
 * distance and turned by rotated. The s argument picks whether the result fills the primary or the
 * second vertex buffer.
 */
package com.evvemex.zombie.textureopengl;

import android.graphics.Point;
import android.util.Log;

import com.evvemex.zombie.CameraToGLMapping;
import com.evvemex.zombie.Mask;

import java.util.ArrayList;

public class SimplePlane extends Mesh {
    float[] vertices;
    short[] indices;
    float[] textureCoordinates;
    /**
     * Sets the vertex count, texture coordinates and indices. It must be set through setMask
     * before calculateVertices, which reads it in its loop.
     */
    Mask mask;

    public SimplePlane() {
        this(1.0f, 1.0f);
    }

    public SimplePlane(float width, float height) {

    }


    /**
     * offsetX and offsetY are pixel shifts added to every tracked point before it is normalised. s
     * equal to 1 refreshes the primary vertex buffer, and s equal to 2 refreshes the second buffer
     * along with the texture coordinates.
     */
    public void calculateVertices(boolean preViewMode, CameraToGLMapping mCameraToGLMapping, int s, float offsetX, float offsetY) {

        // With no mapping, or no vertices yet, nothing is recomputed, but the existing array is
        // still uploaded below.
        if(mCameraToGLMapping!=null){
            if (vertices != null && vertices .length > 0) {
                ArrayList<Point> vertCordList =  mCameraToGLMapping.getVertCordList();
                int index = 0;
                // Both axes are divided by half the frame width, so x and y share one scale. With
                // width 720 the divisor is 360: a point at (540, 180) gives x = 540/360 - 1 = 0.5
                // and y = -(180/360 - 1) = 0.5. The y value is negated because image y grows
                // downward.
                float widthCenter = mCameraToGLMapping.getFrameWidth()*0.5f;
                float marginH = vertices [0], marginV =vertices [ 1];
                // Runs one vertex per mask entry in ascending order. This order matters: the cases
                // for entries 70 and above, and rotated, read vertices 19, 24, 27, 28, 39 and 42,
                // which have already been rewritten in this pass.
                for (int i = 0; i < mask.getVertList().size(); i++) {
                    // If the tracked list is empty, entries keep their previous values.
                    if(i<=67&&vertCordList.size()>0){
                        vertices[index] = ((vertCordList.get(i).x+offsetX)*1.0f/widthCenter - 1.0f);
                        vertices[index + 1] = (((vertCordList.get(i).y+offsetY)*1.0f/widthCenter-1.0f))*-1.0f;
                        vertices[index + 2] = 0.0f;
                        Log.d("Vertex","list x: "+vertCordList.get(i).x+" list y: "+vertCordList.get(i).y);
                    }else if(vertCordList.size()>0){
                        // scale unit derived from the distance between landmarks 30 and 27
                        float rpixelY= (((vertCordList.get(30).y+offsetY)-(vertCordList.get(27).y+offsetY))*1.0f)/75;
                        // rpixelY makes the offsets below scale with the tracked distance, and
                        // offsetY cancels out of it. For example, y30 = 400 and y27 = 325 give
                        // 75/75 = 1.0, so an offset of 32 means 32 pixels.
                        switch (i){
                            case 68:
                               vertices[index] =rotated((((vertCordList.get(26).x+offsetX)+(32*rpixelY))*1.0f/widthCenter - 1.0f), ((((vertCordList.get(26).y+offsetY)-(8*rpixelY)))*1.0f/widthCenter-1.0f)*-1.0f,true);
                               vertices[index+1] =rotated((((vertCordList.get(26).x+offsetX)+(32*rpixelY))*1.0f/widthCenter - 1.0f), ((((vertCordList.get(26).y+offsetY)-(8*rpixelY)))*1.0f/widthCenter-1.0f)*-1.0f,false);
                                vertices[index+2] = 0.0f;
                                Log.d("SimplePlain","68  26: "+vertices[78]);
                                break;
                            case 69:
                                vertices[index ] = rotated((((vertCordList.get(26).x+offsetX)+(16*rpixelY))*1.0f/widthCenter - 1.0f), ((((vertCordList.get(26).y+offsetY)-(113*rpixelY)))*1.0f/widthCenter-1.0f)*-1.0f,true);
                                vertices[index+1] =rotated((((vertCordList.get(26).x+offsetX)+(16*rpixelY))*1.0f/widthCenter - 1.0f), ((((vertCordList.get(26).y+offsetY)-(113*rpixelY)))*1.0f/widthCenter-1.0f)*-1.0f,false);
                                vertices[index+2] = 0.0f;
                                Log.d("SimplePlain","69  26: "+vertices[78]);
                                break;
                            // Cases 70 to 72 take x straight from an already-normalised vertex:
                            // vertices[72] is vertex 24, vertices[81] is vertex 27 and
                            // vertices[57] is vertex 19. Only y comes from a tracked point shifted
                            // upward.
                            case 70:
                                vertices[index ] = rotated(vertices[72], ((((vertCordList.get(24).y+offsetY)-(123*rpixelY)))*1.0f/widthCenter-1.0f)*-1.0f,true);
                                vertices[index+1] =rotated(vertices[72], ((((vertCordList.get(24).y+offsetY)-(123*rpixelY)))*1.0f/widthCenter-1.0f)*-1.0f,false);
                                vertices[index+2] = 0.0f;
                                Log.d("SimplePlain","70  27: "+vertices[81]);
                                break;
                            case 71:
                                vertices[index ] = rotated(vertices[81], ((((vertCordList.get(27).y+offsetY)-(198*rpixelY)))*1.0f/widthCenter-1.0f)*-1.0f,true);
                                vertices[index+1] =rotated(vertices[81], ((((vertCordList.get(27).y+offsetY)-(198*rpixelY)))*1.0f/widthCenter-1.0f)*-1.0f,false);
                                vertices[index+2] = 0.0f;
                                Log.d("SimplePlain","70  27: "+vertices[81]);
                                break;
                            case 72:
                                vertices[index ] = rotated(vertices[57], ((((vertCordList.get(19).y+offsetY)-(115*rpixelY)))*1.0f/widthCenter-1.0f)*-1.0f,true);
                                vertices[index+1] =rotated(vertices[57], ((((vertCordList.get(19).y+offsetY)-(115*rpixelY)))*1.0f/widthCenter-1.0f)*-1.0f,false);
                                vertices[index+2] = 0.0f;
                                Log.d("SimplePlain","71  17: "+vertices[51]);
                                break;
                            case 73:
                                // Cases 73 and 74 start from tracked point 17 and shift it left
                                // and up.
                                vertices[index] =rotated((((vertCordList.get(17).x+offsetX)-(6*rpixelY))*1.0f/widthCenter - 1.0f), ((((vertCordList.get(17).y+offsetY)-95*rpixelY))*1.0f/widthCenter-1.0f)*-1.0f,true);
                                vertices[index+1] =rotated((((vertCordList.get(17).x+offsetX)-(6*rpixelY))*1.0f/widthCenter - 1.0f), ((((vertCordList.get(17).y+offsetY)-95*rpixelY))*1.0f/widthCenter-1.0f)*-1.0f,false);
                                vertices[index+2] = 0.0f;
                                Log.d("SimplePlain","71  17: "+vertices[51]);
                                break;
                            case 74:
                                vertices[index] =rotated((((vertCordList.get(17).x+offsetX)-(26*rpixelY))*1.0f/widthCenter - 1.0f), ((((vertCordList.get(17).y+offsetY)-(11*rpixelY)))*1.0f/widthCenter-1.0f)*-1.0f,true);
                                vertices[index+1] =rotated((((vertCordList.get(17).x+offsetX)-(26*rpixelY))*1.0f/widthCenter - 1.0f), ((((vertCordList.get(17).y+offsetY)-(11*rpixelY)))*1.0f/widthCenter-1.0f)*-1.0f,false);
                                vertices[index+2] = 0.0f;
                                Log.d("SimplePlain","71  17: "+vertices[51]);
                                break;

                        }
                    }

                    Log.d("SimplePlain"," mask:"+index+"       v: "+vertices [index] +"//"+ vertices [index+1]+"//");
                    index += 3;
                }
            }
        }

        // Any s other than 1 or 2 leaves the computed array without an upload.
        if (vertices != null) {
            if (s == 1) setVertices(vertices);
            else if (s == 2) {
                setVertices2(vertices);
                setTextureCoordinates(textureCoordinates);
            }
        }
    }

    /**
     * Rotates the point (mvert, vert) about vertex 28 (vertices[84], vertices[85]). The x argument
     * selects which rotated coordinate is returned, so each point costs two calls that use the
     * same angle.
     */
    public float rotated(float mvert,float vert,boolean x)
    {
        // gets angle between 2 points
        double angle=Math.toDegrees(Math.atan2(vertices[127]-vertices[118], vertices[126]-vertices[117]));
        double radians=Math.PI*angle/180;
        double cosA=Math.cos(radians);
        double sinA=Math.sin(radians);
        double r=0.0;
        if(x){
            r=vertices[84] + cosA * (mvert - vertices[84])
                    - sinA * (vert - vertices[85]);
        }
        else{
            r =vertices[85] + sinA * (mvert - vertices[84])
                    + cosA * (vert - vertices[85]);
        }
        Log.d("rotated","x:"+mvert+"  y:"+vert+"  angle:"+angle+"   rotated:"+r);
        return (float)r;
    }

    /**
     * Rebuilds every array and buffer from the new mask, so this call must come before
     * calculateVertices.
     */
    public void setMask(Mask mask) {
        this.mask = mask;
        init();
    }

    void init() {
        Log.d("SimplePlain","vert "+mask.getVertList().size()+"   indices "+mask.getIndices().size());
        // Each texture coordinate is the mask vertex's vX and vY, copied unchanged.
        textureCoordinates = new float[mask.getVertList().size() * 2];
        int l = 0;
        for (int i = 0; i < mask.getVertList().size(); i++) {
            textureCoordinates[l] = mask.getVertList().get(i).getvX();
            textureCoordinates[l + 1] = mask.getVertList().get(i).getvY();
            Log.d("SimplePlain","textures "+textureCoordinates[l]+"//"+textureCoordinates[l+1]+"//");
            l += 2;
        }

        indices = new short[mask.getIndices().size()];
        l = 0;
        for (int i = 0; i <= mask.getIndices().size() - 1; i++) {
            indices[l] = mask.getIndices().get(i);
            Log.d("SimplePlain","Indices   "+indices[i]);
            l += 1;
        }

        // Starting positions are centred on the origin as v * size - size/2. With width 2 and vX
        // 0.25, x is -0.5; y is negated.
        vertices = new float[mask.getVertList().size() * 3];
        l = 0;
        for (int i = 0; i < mask.getVertList().size(); i++) {
            vertices [l] = (mask.getVertList().get(i).getvX()*mask.getMaskWidth()*1.0f-mask.getMaskWidth()*0.5f);
            vertices[l+1] = (mask.getVertList().get(i).getvY()*mask.getMaskHeight()*1.0f-mask.getMaskHeight()*0.5f)*-1.0f;
            vertices[l + 2] = 0.0f;
            Log.d("SimplePlain"," "+vertices[l]+"//"+vertices[l+1]+"//");
            l += 3;
        }

        // Uploads all three buffers so the mesh can be drawn before any camera update.
        setIndices(indices);
        setVertices(vertices);
        setTextureCoordinates(textureCoordinates);
    }
}
