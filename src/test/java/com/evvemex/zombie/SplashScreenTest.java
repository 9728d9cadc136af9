/*
 * Robolectric tests of the splash screen. Right after setup they check the loading animation, the
 * gallery thumbnail folder under external storage and the application's face detector. After three
 * seconds the splash finishes and starts the home screen. The second test checks that a splash
 * destroyed before then starts nothing.
 */
package com.evvemex.zombie;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Environment;
import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.io.File;
import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class SplashScreenTest {

    @Test
    public void splashPreparesTheAppAndOpensTheHomeScreenAfterThreeSeconds() {
        SplashScreen splash = Robolectric.buildActivity(SplashScreen.class).setup().get();

        assertNotNull(splash.findViewById(R.id.loading).getAnimation());
        assertTrue(new File(Environment.getExternalStorageDirectory(), "ZombieFace/.gallery/thumb").isDirectory());
        assertNotNull(((FaceSwapApplication) splash.getApplication()).getFaceDetector());

        // Just over three seconds of main-looper time, so the delayed start is due.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(3100));
        assertTrue(splash.isFinishing());
        Intent next = shadowOf(splash).getNextStartedActivity();
        assertEquals(OptScreenActivity.class.getName(), next.getComponent().getClassName());
    }

    @Test
    public void splashLeftEarlyOpensNothing() {
        ActivityController<SplashScreen> controller = Robolectric.buildActivity(SplashScreen.class).setup();
        // Taken through pause, stop and destroy before the delay passes; idling past it afterwards
        // must start no activity.
        controller.pause().stop().destroy();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(3100));
        assertNull(shadowOf(controller.get()).getNextStartedActivity());
    }
}
