/*
 * Robolectric tests of the home screen's buttons, permission request and rationale dialog. The
 * first test grants every permission and clicks each button: the gallery button starts the gallery
 * face swap, and the camera button starts the live camera only once a back-facing camera exists,
 * otherwise it shows a toast. The second test grants only the camera permission and checks that
 * the other three are asked for in one request. It then checks that accepting the rationale asks
 * for the same set again.
 */
package com.evvemex.zombie;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.content.DialogInterface;
import android.content.pm.PackageManager;
import android.hardware.Camera;
import android.support.v7.app.AlertDialog;
import android.text.method.LinkMovementMethod;
import android.text.style.URLSpan;
import android.widget.TextView;

import com.evvemex.zombie.gallery.GalleryImageFDActivity;
import com.wrapper.Promo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class OptScreenActivityTest {

    /**
     * All four permissions the home screen asks for, granted up front in the first test so that
     * none is missing when it starts.
     */
    private static final String[] ALL = {Manifest.permission.WRITE_EXTERNAL_STORAGE,
            Manifest.permission.RECORD_AUDIO, Manifest.permission.CAMERA, Manifest.permission.WRITE_SETTINGS};

    @Test
    public void homeScreenButtonsOpenTheScreens() {
        // Granted before setup, because the second test shows the request is already made once
        // setup returns.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(ALL);
        OptScreenActivity home = Robolectric.buildActivity(OptScreenActivity.class).setup().get();
        ShadowActivity shadow = shadowOf(home);

        home.findViewById(R.id.auto_img).performClick();
        assertEquals(GalleryImageFDActivity.class.getName(), shadow.getNextStartedActivity().getComponent().getClassName());

        // No camera info is registered yet, so this click must start nothing and show the
        // incompatibility toast.
        home.findViewById(R.id.cam_img).performClick();
        assertNull(shadow.getNextStartedActivity());
        assertEquals("Your device is not compatible with this app.", ShadowToast.getTextOfLatestToast());

        // Registering a back-facing camera at id 0 lets the same click start the live camera
        // screen.
        Camera.CameraInfo back = new Camera.CameraInfo();
        back.facing = Camera.CameraInfo.CAMERA_FACING_BACK;
        ShadowCamera.addCameraInfo(0, back);
        home.findViewById(R.id.cam_img).performClick();
        assertEquals(LiveCameraActivity.class.getName(), shadow.getNextStartedActivity().getComponent().getClassName());

        // The more-apps click starts no activity here, and the interstitial flag stays false.
        home.findViewById(R.id.moreapps).performClick();
        assertNull(shadow.getNextStartedActivity());
        assertFalse(Promo.fbInterstitialShown);

        TextView privacy = home.findViewById(R.id.privacy_policy);
        // The privacy text must be clickable as a link and carry exactly one URL span.
        assertTrue(privacy.getMovementMethod() instanceof LinkMovementMethod);
        assertEquals(1, privacy.getUrls().length);
    }

    @Test
    public void missingPermissionsAreAskedInOneRequestAndAgainFromTheRationale() {
        // Only CAMERA is granted, so the expected request holds the other three in ALL's order
        // with CAMERA left out.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        OptScreenActivity home = Robolectric.buildActivity(OptScreenActivity.class).setup().get();
        ShadowActivity.PermissionsRequest request = shadowOf(home).getLastRequestedPermission();
        assertArrayEquals(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.RECORD_AUDIO, Manifest.permission.WRITE_SETTINGS}, request.requestedPermissions);

        // Set before the answer is delivered, so that the denied RECORD_AUDIO has a rationale to
        // show.
        shadowOf(home.getPackageManager()).setShouldShowRequestPermissionRationale(Manifest.permission.RECORD_AUDIO, true);
        // Answers the permission request through the result of the activity it started; names and
        // results pair up by index, so storage is granted and audio and settings are denied.
        shadowOf(home).receiveResult(shadowOf(home).getNextStartedActivity(), Activity.RESULT_OK, new Intent()
                .putExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_NAMES, request.requestedPermissions)
                .putExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_RESULTS, new int[]{PackageManager.PERMISSION_GRANTED,
                        PackageManager.PERMISSION_DENIED, PackageManager.PERMISSION_DENIED}));
        AlertDialog rationale = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(rationale.isShowing());

        rationale.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The main looper is idled so any work the positive button posts has run before the
        // request is read again.
        shadowOf(Looper.getMainLooper()).idle();
        ShadowActivity.PermissionsRequest again = shadowOf(home).getLastRequestedPermission();
        // A new request is made, and it asks for all three permissions again, including the one
        // already granted.
        assertNotSame(request, again);
        assertArrayEquals(request.requestedPermissions, again.requestedPermissions);
    }
}
