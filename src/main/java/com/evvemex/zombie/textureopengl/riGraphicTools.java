package com.evvemex.zombie.textureopengl;

import android.opengl.GLES20;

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

    static int loadShader(int type, String shaderCode) {
        int shader = GLES20.glCreateShader(type);
        GLES20.glShaderSource(shader, shaderCode);
        GLES20.glCompileShader(shader);
        return shader;
    }
}
