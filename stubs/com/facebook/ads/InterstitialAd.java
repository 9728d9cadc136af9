/*
 * Stand-in for the Facebook Audience Network interstitial ad, which cannot be had here.
 * It never loads an ad: isAdLoaded() stays false and show() does nothing.
 */
package com.facebook.ads;

import android.content.Context;

public class InterstitialAd {

    public InterstitialAd(Context context, String placementId) {
    }

    public void setAdListener(InterstitialAdListener listener) {
    }

    public void loadAd() {
    }

    public boolean isAdLoaded() {
        return false;
    }

    public void show() {
    }
}
