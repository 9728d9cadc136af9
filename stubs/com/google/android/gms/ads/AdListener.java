/* Stand-in for the AdMob ad listener (see InterstitialAd). */
package com.google.android.gms.ads;

public abstract class AdListener {
    public void onAdClosed() {
    }
}
