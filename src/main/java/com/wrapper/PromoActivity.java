package com.wrapper;

import android.view.ViewGroup;

import com.facebook.ads.InterstitialAd;
import com.facebook.ads.NativeAd;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;

/**
 * Base of the app's screens: loads the Facebook and AdMob interstitials, the "more apps" ad and
 * a native ad for nativeAdContainer, and reloads an interstitial once it is dismissed.
 */
public class PromoActivity extends Promo {

    static final String FB_INTERSTITIAL_ID = "fb_interstitial";
    static final String FB_MOREAPP_ID = "fb_moreapp";
    static final String FB_NATIVE_ID = "fb_native";
    static final String ADMOB_INTERSTITIAL_ID = "admob_interstitial";

    /** Where createAndLoadFBCustomNativeAd puts the native ad once it is loaded. */
    public ViewGroup nativeAdContainer;
    NativeAd nativeAd;

    public void loadFBInterstitialAd() {
        fbInterstitialAd = new InterstitialAd(this, FB_INTERSTITIAL_ID);
        fbInterstitialAd.loadAd();
    }

    public void loadAdmobInterstitial() {
        interstitial = new com.google.android.gms.ads.InterstitialAd(this);
        interstitial.setAdUnitId(ADMOB_INTERSTITIAL_ID);
        interstitial.loadAd(new AdRequest.Builder().build());
    }

    public void loadMoreapp() {
        moreapp = new InterstitialAd(this, FB_MOREAPP_ID);
        moreapp.loadAd();
    }

    /** Loads a new Facebook interstitial when the shown one is dismissed. */
    public void setFBIntersttialListener() {
        if (fbInterstitialAd != null) {
            fbInterstitialAd.setAdListener(this::loadFBInterstitialAd);
        }
    }

    /** Loads a new AdMob interstitial when the shown one is closed. */
    public void setAdmobInterstitialListener() {
        if (interstitial != null) {
            interstitial.setAdListener(new AdListener() {
                @Override
                public void onAdClosed() {
                    loadAdmobInterstitial();
                }
            });
        }
    }

    /** Loads a native ad; once loaded it shows in nativeAdContainer (the stand-in never loads). */
    public void createAndLoadFBCustomNativeAd(boolean large) {
        nativeAd = new NativeAd(this, FB_NATIVE_ID);
        nativeAd.loadAd();
    }
}
