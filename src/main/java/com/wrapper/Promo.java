package com.wrapper;

import android.support.v7.app.AppCompatActivity;

import com.facebook.ads.InterstitialAd;

/**
 * The ads shared by every screen, loaded by PromoActivity. PromoActivity extends this class, so
 * Promo.fbInterstitialShown and PromoActivity.fbInterstitialShown are one flag.
 */
public abstract class Promo extends AppCompatActivity {

    public static InterstitialAd fbInterstitialAd;
    public static com.google.android.gms.ads.InterstitialAd interstitial;
    public static InterstitialAd moreapp;
    /** Set once an interstitial has been shown. */
    public static boolean fbInterstitialShown;
}
