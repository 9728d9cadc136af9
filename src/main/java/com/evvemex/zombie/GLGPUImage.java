package com.evvemex.zombie;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Point;
import android.hardware.Camera;
import android.opengl.GLES20;
import android.opengl.GLSurfaceView;
import android.opengl.Matrix;
import android.os.Handler;
import android.os.Looper;

import com.encoder.MediaMuxerWrapper;
import com.evvemex.zombie.gif.GifDrawer;
import com.evvemex.zombie.textureopengl.Effect;
import com.evvemex.zombie.textureopengl.SimplePlane;
import com.evvemex.zombie.textureopengl.riGraphicTools;
import com.evvemex.zombie.video.VideoPlayerActivity;
import com.tzutalin.dlib.Constants;
import com.tzutalin.dlib.FaceDet;
import com.tzutalin.dlib.VisionDetRet;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

import jp.co.cyberagent.android.gpuimage.GPUImageRenderer;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageBulgeDistortionFilter;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageFilter;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageFilterGroup;
import jp.co.cyberagent.android.gpuimage.util.Rotation;

/**
 * The live camera's picture: GPUImage's renderer draws the camera's frames through the current
 * filter, and mRenderer draws the face mesh fitted to the landmarks of each frame, the effect or
 * the GIF over them. It also keeps a still (saveImg) or records the frames (startVideo).
 */
public class GLGPUImage {
    public final GLRenderer mRenderer;
    private GLSurfaceView mGlSurfaceView;

    public GLGPUImage(Context context, SimplePlane plane) {
        mRenderer = new GLRenderer(context, plane);
    }

    public void setGLSurfaceView(GLSurfaceView view) {
        mGlSurfaceView = view;
        riGraphicTools.attachRenderer(view, mRenderer);
    }

    /**
     * The camera's preview starts on the GL thread's next frame, and from then on every preview
     * frame is drawn and searched for a face. degrees is how far the frames turn to stand upright.
     */
    public void setUpCamera(Camera camera, int degrees, boolean flipHorizontal, boolean flipVertical) {
        mGlSurfaceView.setRenderMode(GLSurfaceView.RENDERMODE_CONTINUOUSLY);
        mRenderer.degrees = degrees;
        mRenderer.setUpSurfaceTexture(camera);
        mRenderer.setRotationCamera(Rotation.fromInt(degrees), flipHorizontal, flipVertical);
    }

    /** Drops the last camera frame, so a switched camera does not start on the old one's. */
    public void deleteImage() {
        mRenderer.deleteImage();
        mGlSurfaceView.requestRender();
    }

    public void setFilter(GPUImageFilter filter) {
        mRenderer.setFilter(filter);
        mGlSurfaceView.requestRender();
    }

    /** The plane, now holding a mask, is drawn on every frame with a face. */
    public void addMesh(SimplePlane plane) {
        mRenderer.mPlane = plane;
        mRenderer.showMesh = true;
    }

    /** An effect replaces the GIF, and a GIF the effect. */
    public void addEffect(Effect effect) {
        mRenderer.mGif = null;
        mRenderer.mEffect = effect;
    }

    public void addGif(GifDrawer gif) {
        mRenderer.mEffect = null;
        mRenderer.mGif = gif;
    }

    /**
     * Every frame drawn from now on goes into a video of width x height. When the recorder cannot
     * be made, nothing is recorded.
     */
    public void startVideo(int width, int height) {
        MediaMuxerWrapper muxer;
        try {
            muxer = new MediaMuxerWrapper(mRenderer.mContext, width, height);
        } catch (IOException e) {
            e.printStackTrace();
            return;
        }
        muxer.start();
        synchronized (mRenderer.mRecordLock) {
            mRenderer.mRecordStart = System.nanoTime();
            mRenderer.mVideoWidth = width;
            mRenderer.mVideoHeight = height;
            mRenderer.mMuxer = muxer;
        }
    }

    /** Finishes the video at MediaMuxerWrapper.mOutputPath before returning. */
    public void stopVideo() {
        synchronized (mRenderer.mRecordLock) {
            if (mRenderer.mMuxer != null) {
                mRenderer.mMuxer.stop();
                mRenderer.mMuxer = null;
            }
        }
    }

    public static class GLRenderer extends GPUImageRenderer {
        /**
         * The preview is mirrored, as a front camera's is. It starts true because the activity
         * opens camera 1 first, the front one of a two-camera phone, and flips it on each switch.
         */
        public boolean frontCam = true;
        /** Set to keep the next frame drawn as a still for the result screen. */
        public volatile boolean saveImg;
        public FaceDet mFaceDet;

        final Context mContext;
        final LoadModelCallback mCallback;
        final CameraToGLMapping mCameraToGLMapping = new CameraToGLMapping();
        final float[] mIdentity = new float[16];
        final Handler mMainHandler = new Handler(Looper.getMainLooper());
        volatile SimplePlane mPlane;
        volatile boolean showMesh;
        volatile Effect mEffect;
        volatile GifDrawer mGif;
        volatile GPUImageFilter mFilter;
        int degrees;
        int mOutputWidth, mOutputHeight;

        final Object mRecordLock = new Object();
        MediaMuxerWrapper mMuxer;
        long mRecordStart;
        int mVideoWidth, mVideoHeight;

        GLRenderer(Context context, SimplePlane plane) {
            this(context, plane, new GPUImageFilter());
        }

        private GLRenderer(Context context, SimplePlane plane, GPUImageFilter filter) {
            super(filter);
            mContext = context;
            mCallback = (LoadModelCallback) context;
            mPlane = plane;
            mFilter = filter;
            // The application's detector, as the gallery screens use; one is built only without it.
            mFaceDet = ((FaceSwapApplication) context.getApplicationContext()).getFaceDetector();
            if (mFaceDet == null) {
                mFaceDet = new FaceDet(Constants.getFaceShapeModelPath(context));
            }
            mCameraToGLMapping.setFrameWidth(LiveCameraActivity.INPUT_SIZE);
            mCameraToGLMapping.setFaceDetected(false);
            Matrix.setIdentityM(mIdentity, 0);
        }

        @Override
        public void onSurfaceCreated(GL10 gl, EGLConfig config) {
            super.onSurfaceCreated(gl, config);
            riGraphicTools.createImageProgram();
        }

        @Override
        public void onSurfaceChanged(GL10 gl, int width, int height) {
            super.onSurfaceChanged(gl, width, height);
            mOutputWidth = width;
            mOutputHeight = height;
        }

        @Override
        public void setFilter(GPUImageFilter filter) {
            mFilter = filter;
            super.setFilter(filter);
        }

        /**
         * The camera's frame through the filter first, then the mesh while a face is found, then
         * the effect or the GIF's current frame over the whole view, all with the identity
         * matrix because the mesh is already in GL coordinates.
         */
        @Override
        public void onDrawFrame(GL10 gl) {
            super.onDrawFrame(gl);
            GLES20.glUseProgram(riGraphicTools.sp_Image);
            if (showMesh && mCameraToGLMapping.isFaceDetected()) {
                mPlane.draw(gl, mIdentity, mFilter, 1);
            }
            GifDrawer gif = mGif;
            Effect overlay = gif != null ? gif.getFrame() : mEffect;
            if (overlay != null) {
                overlay.draw(gl, mIdentity, mFilter, 1);
            }
            if (saveImg) {
                saveImg = false;
                final Bitmap still = riGraphicTools.readFrame(mOutputWidth, mOutputHeight);
                mMainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        VideoPlayerActivity.savedBmp = still;
                        Intent intent = new Intent(mContext, VideoPlayerActivity.class);
                        intent.putExtra("isImage", true);
                        mContext.startActivity(intent);
                    }
                });
            }
            synchronized (mRecordLock) {
                if (mMuxer != null) {
                    mMuxer.writeFrame(riGraphicTools.readFrame(mVideoWidth, mVideoHeight), (System.nanoTime() - mRecordStart) / 1000);
                }
            }
        }

        /**
         * Every preview frame, from the camera's callback on the thread that opened the camera (the
         * UI thread), so the activity's face callbacks run there too.
         */
        @Override
        public void onPreviewFrame(byte[] data, int width, int height) {
            super.onPreviewFrame(data, width, height);
            detectFace(data, width, height);
        }

        /**
         * Fits the plane to the first face's landmarks. onFaceDetected goes to the activity only
         * while the distort filters are the filter, because it moves them; onFaceRemoved goes once
         * when a face is lost.
         */
        void detectFace(byte[] yuv, int width, int height) {
            List<VisionDetRet> faces = mFaceDet.detect(uprightFrame(yuv, width, height));
            if (faces != null && faces.size() > 0) {
                ArrayList<Point> points = faces.get(0).getFaceLandmarks();
                mCameraToGLMapping.setVertCordList(points);
                mPlane.calculateVertices(true, mCameraToGLMapping, 1, 0, 0);
                mCameraToGLMapping.setFaceDetected(true);
                if (mFilter instanceof GPUImageFilterGroup
                        && ((GPUImageFilterGroup) mFilter).getFilters().get(0) instanceof GPUImageBulgeDistortionFilter) {
                    mCallback.onFaceDetected(points);
                }
            } else if (mCameraToGLMapping.isFaceDetected()) {
                mCameraToGLMapping.setFaceDetected(false);
                mCallback.onFaceRemoved();
            }
        }

        /**
         * The grey picture the face detector reads: the middle square of the NV21 frame as the
         * view shows it (turned upright by degrees, mirrored for frontCam), INPUT_SIZE pixels a
         * side, so landmark / (INPUT_SIZE / 2) - 1 is the GL coordinate across the square view.
         */
        Bitmap uprightFrame(byte[] yuv, int width, int height) {
            int size = LiveCameraActivity.INPUT_SIZE;
            boolean turned = degrees == 90 || degrees == 270;
            int uprightWidth = turned ? height : width;
            int uprightHeight = turned ? width : height;
            int side = Math.min(uprightWidth, uprightHeight);
            int left = (uprightWidth - side) / 2;
            int top = (uprightHeight - side) / 2;
            int[] pixels = new int[size * size];
            for (int dy = 0; dy < size; dy++) {
                for (int dx = 0; dx < size; dx++) {
                    int ux = left + dx * side / size;
                    int uy = top + dy * side / size;
                    if (frontCam) {
                        ux = uprightWidth - 1 - ux;
                    }
                    int x = ux, y = uy;
                    if (degrees == 90) {
                        x = uy;
                        y = height - 1 - ux;
                    } else if (degrees == 180) {
                        x = width - 1 - ux;
                        y = height - 1 - uy;
                    } else if (degrees == 270) {
                        x = width - 1 - uy;
                        y = ux;
                    }
                    int luma = yuv[y * width + x] & 0xff;
                    pixels[dy * size + dx] = 0xff000000 | luma << 16 | luma << 8 | luma;
                }
            }
            return Bitmap.createBitmap(pixels, size, size, Bitmap.Config.ARGB_8888);
        }
    }
}
