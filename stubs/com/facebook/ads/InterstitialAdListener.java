/* Stand-in for the Facebook Audience Network interstitial listener (see InterstitialAd). */
package com.facebook.ads;

public interface InterstitialAdListener {
    void onInterstitialDismissed();
}
