/*
 * Runs face detection on a bitmap off the UI thread and wraps each face that has landmarks in an
 * ImgFace with its bounding box. The finished list is sent through publishProgress, so the
 * listener's onLandMarkDetected runs on the UI thread, where it can touch views. There is a single
 * publish per run, made even when no faces are found, so the listener can always hide its progress
 * indicator.
 */
package com.evvemex.zombie.gallery;

import android.graphics.Bitmap;
import android.graphics.Point;
import android.os.AsyncTask;
import android.util.Log;

import com.tzutalin.dlib.FaceDet;
import com.tzutalin.dlib.VisionDetRet;

import java.util.ArrayList;
import java.util.List;

public class DetectFacesAsyncTask extends AsyncTask<Bitmap, ArrayList<ImgFace>, Void> {
    /**
     * The result list is cleared both before execution and at the start of the background work, so
     * each run publishes only its own faces.
     */
    ArrayList<ImgFace> faceArrayList = new ArrayList<>();
    MImageDetectListener callback;
    FaceDet mFaceDet;


    public DetectFacesAsyncTask(FaceDet faceDet, MImageDetectListener callback) {
      this.mFaceDet = faceDet;
        this.callback = callback;
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        faceArrayList.clear();

    }

    @Override
    protected Void doInBackground(Bitmap... bitmaps) {
        Log.d("DetectFacesAsyncTask","bmp w/h: " + bitmaps[0].getWidth() +"/" + bitmaps[0].getHeight());
        long time = System.currentTimeMillis();
        // Detection blocks this worker thread, and its duration in milliseconds is logged.
        List<VisionDetRet> detectedFaces = mFaceDet.detect(bitmaps[0]);
        Log.d("DetectFacesAsyncTask", "time: " + (System.currentTimeMillis() - time));
        faceArrayList.clear();
        if(detectedFaces!=null && detectedFaces.size()>0){

            for(VisionDetRet visionDetRet:detectedFaces){
                ArrayList<Point> landmarks = visionDetRet.getFaceLandmarks();
                // Faces without landmarks are dropped, because building a mask reads landmarks by
                // index.
                if(landmarks!=null && landmarks.size()>0){
                    ImgFace imgFace = new ImgFace();
                    imgFace.setBoundingBox(visionDetRet);
                    imgFace.setLandmarks(landmarks);
                    faceArrayList.add(imgFace);
                }


            }
        }

        publishProgress(faceArrayList);
        return null;
    }

    @Override
    protected void onProgressUpdate(ArrayList<ImgFace>... values) {
        super.onProgressUpdate(values);
        callback.onLandMarkDetected(values[0]);
    }

    @Override
    protected void onPostExecute(Void aVoid) {
        super.onPostExecute(aVoid);

    }
}
