package com.wrapper;

import android.os.Bundle;
import android.os.Handler;

/**
 *
 * This class is used as the splash screen. It displays the splash layout for a short
 * interval, then shows a loaded Facebook or AdMob interstitial if there is one and
 * finishes.
 */
public class SplashScreen extends PromoActivity {

	/** Time in milliseconds to display the splash image. */
	long interval = 1300;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.splash);
		// Created in onCreate on the main thread, so run() executes there after interval
		// milliseconds.
		new Handler().postDelayed(new Runnable() {
			@Override
			public void run(){
				// Facebook is checked first, so when both ads are loaded only the Facebook one
				// shows.
				if (Promo.fbInterstitialAd!=null && Promo.fbInterstitialAd.isAdLoaded()){
					Promo.fbInterstitialAd.show();
					Promo.fbInterstitialShown = true;
				}else if (Promo.interstitial != null && Promo.interstitial.isLoaded()){
					Promo.interstitial.show();
					PromoActivity.fbInterstitialShown = true;
				}
				// Runs whether or not an ad was shown.
				finish();
			}
    	}, interval);
	}
	/** Back is ignored while the splash screen is showing. */
	@Override
	public void onBackPressed() {}
}
