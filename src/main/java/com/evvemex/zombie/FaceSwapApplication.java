/*
 * Application subclass that keeps a Context and a dlib FaceDet built from the face shape model
 * path; getFaceDetector returns null until setContext is called, and each setContext call builds a
 * new detector.
 */
package com.evvemex.zombie;

import android.app.Application;
import android.content.Context;

import com.tzutalin.dlib.Constants;
import com.tzutalin.dlib.FaceDet;

public class FaceSwapApplication extends Application {

    public Context context;
    public FaceDet mFaceDetection ;

    Context getContext(){
        return  this.context;
    }

    void setContext(Context context){
        this.context=context;
        mFaceDetection = new FaceDet(Constants.getFaceShapeModelPath(context));
    }

    public FaceDet getFaceDetector(){
        return mFaceDetection;
    }
}
