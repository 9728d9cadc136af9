/*
 * Splash screen that starts loading both interstitial ads, gives itself to the application object,
 * spins a loading image and makes sure the thumbnail folder exists. After three seconds it
 * finishes and opens OptScreenActivity, which can then show an ad loaded here.
 */
package com.evvemex.zombie;

import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Environment;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;

import com.wrapper.PromoActivity;

import java.io.File;

public class SplashScreen extends PromoActivity {
    CountDownTimer timer;
    ImageView imageView;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        // requestWindowFeature must come before setContentView, so these calls cannot be
        // reordered.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.splash_activity);

        loadFBInterstitialAd();
        loadAdmobInterstitial();

        ((FaceSwapApplication)getApplication()).setContext(SplashScreen.this);

        imageView = (ImageView) findViewById(R.id.loading);
        Animation myRotation = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.rotation);
        imageView.startAnimation(myRotation);
        String filePath = Environment.getExternalStorageDirectory()+ "/" + getResources().getString(R.string.app_folder);
        File f = new File(filePath + "/.gallery/thumb");
        if (!f.exists())
            f.mkdirs();

        // Runs 3000 ms with 1500 ms ticks; onTick does nothing, so only onFinish has an effect.
        timer = new CountDownTimer(3000, 1500) {
            @Override
            public void onTick(long millisUntilFinished)
            {

            }

            @Override
            public void onFinish()
            {
                // finish() drops the splash from the back stack, so Back from the menu does not
                // return here.
                finish();
                Intent i = new Intent(SplashScreen.this, OptScreenActivity.class);
                startActivity(i);
            }
        };
        timer.start();

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Cancelling keeps onFinish from opening OptScreenActivity after the splash is gone, for
        // example when the user leaves within three seconds.
        timer.cancel();
    }
}
