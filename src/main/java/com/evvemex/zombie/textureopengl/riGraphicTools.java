package com.evvemex.zombie.textureopengl;

import android.graphics.Bitmap;
import android.graphics.PixelFormat;
import android.opengl.GLES20;
import android.opengl.GLSurfaceView;

import java.nio.IntBuffer;

/**
 * The shader program that Mesh draws with: positions (vPosition) through uMVPMatrix, coloured
 * from the texture s_texture at a_texCoord. createImageProgram must run on the GL thread once
 * the surface exists.
 */
public class riGraphicTools {

    public static int sp_Image;

    static final String vs_Image =
            "uniform mat4 uMVPMatrix;" +
            "attribute vec4 vPosition;" +
            "attribute vec2 a_texCoord;" +
            "varying vec2 v_texCoord;" +
            "void main() {" +
            "  gl_Position = uMVPMatrix * vPosition;" +
            "  v_texCoord = a_texCoord;" +
            "}";

    static final String fs_Image =
            "precision mediump float;" +
            "varying vec2 v_texCoord;" +
            "uniform sampler2D s_texture;" +
            "void main() {" +
            "  gl_FragColor = texture2D(s_texture, v_texCoord);" +
            "}";

    /** Compiles and links the image program into sp_Image, and returns it. */
    public static int createImageProgram() {
        sp_Image = GLES20.glCreateProgram();
        GLES20.glAttachShader(sp_Image, loadShader(GLES20.GL_VERTEX_SHADER, vs_Image));
        GLES20.glAttachShader(sp_Image, loadShader(GLES20.GL_FRAGMENT_SHADER, fs_Image));
        GLES20.glLinkProgram(sp_Image);
        return sp_Image;
    }

    /**
     * Sets the view up for GLES 2 with an RGBA surface, drawing through renderer on request only.
     */
    public static void attachRenderer(GLSurfaceView view, GLSurfaceView.Renderer renderer) {
        view.setEGLContextClientVersion(2);
        view.setEGLConfigChooser(8, 8, 8, 8, 16, 0);
        view.getHolder().setFormat(PixelFormat.RGBA_8888);
        view.setRenderer(renderer);
        view.setRenderMode(GLSurfaceView.RENDERMODE_WHEN_DIRTY);
        view.requestRender();
    }

    /** What has been drawn, read back upright: GL's rows run bottom up, in RGBA bytes. */
    public static Bitmap readFrame(int width, int height) {
        IntBuffer buffer = IntBuffer.allocate(width * height);
        GLES20.glReadPixels(0, 0, width, height, GLES20.GL_RGBA, GLES20.GL_UNSIGNED_BYTE, buffer);
        int[] rgba = buffer.array();
        int[] argb = new int[width * height];
        for (int y = 0; y < height; y++) {
            for (int x = 0; x < width; x++) {
                int c = rgba[y * width + x];
                argb[(height - 1 - y) * width + x] = (c & 0xff00ff00) | (c & 0xff) << 16 | (c >> 16) & 0xff;
            }
        }
        return Bitmap.createBitmap(argb, width, height, Bitmap.Config.ARGB_8888);
    }

    static int loadShader(int type, String shaderCode) {
        int shader = GLES20.glCreateShader(type);
        GLES20.glShaderSource(shader, shaderCode);
        GLES20.glCompileShader(shader);
        return shader;
    }
}
