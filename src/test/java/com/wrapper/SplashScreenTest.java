/*
 * Checks that the splash activity shows its content, ignores back and finishes only after its
 * timer has run, with no interstitial shown, by moving the main looper's clock forward by hand.
 */
package com.wrapper;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.time.Duration;

import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class SplashScreenTest {

    @Test
    public void showsLayoutIgnoresBackAndFinishesAfterInterval() {
        ActivityController<SplashScreen> controller = Robolectric.buildActivity(SplashScreen.class).setup();
        SplashScreen splash = controller.get();
        assertTrue(splash.findViewById(android.R.id.content) != null);
        splash.onBackPressed();
        // Not finished after 1200 ms even though back was pressed, but finished at 1400 ms, so the
        // delay lies between the two.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1200));
        assertFalse(splash.isFinishing());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
        assertTrue(splash.isFinishing());
        assertFalse(Promo.fbInterstitialShown);
    }
}
