/*
 * Stand-in for the Facebook Audience Network native ad, which cannot be had here.
 * It never loads an ad, so nothing is ever put into the ad container.
 */
package com.facebook.ads;

import android.content.Context;

public class NativeAd {

    public NativeAd(Context context, String placementId) {
    }

    public void loadAd() {
    }

    public boolean isAdLoaded() {
        return false;
    }
}
