/*
 * Robolectric tests that drive VideoPlayerActivity in its two modes: a still picture, chosen by
 * the "isImage" extra and read from the static savedBmp, and a recording, read from the path in
 * MediaMuxerWrapper.mOutputPath. Each test sets the static it needs before the activity is built,
 * because the activity reads it during setup. The tests then check the saved files under the app
 * folder's Images or Video subfolder, the toasts, and the share intents. They also check that
 * teardown deletes the recording and releases the player, and that back closes the activity when
 * no ad is loaded.
 */
package com.evvemex.zombie.video;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.encoder.MediaMuxerWrapper;
import com.evvemex.zombie.R;
import com.wrapper.Promo;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.nio.file.Files;

@RunWith(RobolectricTestRunner.class)
public class VideoPlayerActivityTest {

    /**
     * The Robolectric application, used to build intents and to read string resources.
     */
    private Application app;
    /**
     * The folder the activity saves into: the app_folder string resource under the external
     * storage directory.
     */
    private File appFolder;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        // Storage must read as mounted before any save; saveWithoutStorageAsksForCard switches it
        // to removed only after the activity is running.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        appFolder = new File(Environment.getExternalStorageDirectory(), app.getString(R.string.app_folder));
    }

    /**
     * savedBmp is set before the build because the activity shows it during setup; the assertSame
     * check below proves it is that very instance, not a copy.
     */
    private ActivityController<VideoPlayerActivity> startStill() {
        VideoPlayerActivity.savedBmp = Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888);
        Intent intent = new Intent(app, VideoPlayerActivity.class).putExtra("isImage", true);
        return Robolectric.buildActivity(VideoPlayerActivity.class, intent).setup();
    }

    @Test
    public void stillShowsAndIsSavedOnce() {
        VideoPlayerActivity activity = startStill().get();
        ImageView image = activity.findViewById(R.id.finalimagev);
        assertEquals(View.VISIBLE, image.getVisibility());
        assertSame(VideoPlayerActivity.savedBmp, ((BitmapDrawable) image.getDrawable()).getBitmap());

        // The first save writes exactly one PNG into the Images subfolder.
        activity.findViewById(R.id.savefinal).performClick();
        File[] saved = new File(appFolder, "Images").listFiles();
        assertEquals(1, saved.length);
        // showedToast, not the latest toast: the gallery scan toasts when its background scan ends.
        assertTrue(saved[0].getName().endsWith(".png") && saved[0].length() > 0);
        assertTrue(ShadowToast.showedToast("Image saved to " + saved[0].getAbsolutePath()));

        // The second click finds the same file already written, so it only toasts and the folder
        // still holds one file.
        activity.findViewById(R.id.savefinal).performClick();
        assertTrue(ShadowToast.showedToast("Image already saved to " + saved[0].getAbsolutePath()));
        assertEquals(1, new File(appFolder, "Images").listFiles().length);
    }

    @Test
    public void saveWithoutStorageAsksForCard() {
        VideoPlayerActivity activity = startStill().get();
        // Storage is removed only after startup, so the card check must happen at save time, not
        // when the activity starts.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_REMOVED);
        activity.findViewById(R.id.savefinal).performClick();
        assertTrue(ShadowToast.showedToast("Please insert SD Card"));
        // No Images folder is created when the save is refused.
        assertFalse(new File(appFolder, "Images").exists());
    }

    @Test
    public void sharesThroughChooserAndToInstalledAppsOnly() {
        // Only this package is installed, so its button is drawn at alpha 1 and the button for the
        // uninstalled app at 0.4.
        PackageInfo facebook = new PackageInfo();
        facebook.packageName = "com.facebook.katana";
        shadowOf(app.getPackageManager()).installPackage(facebook);
        VideoPlayerActivity activity = startStill().get();
        assertEquals(1f, activity.findViewById(R.id.facebook).getAlpha(), 0f);
        assertEquals(0.4f, activity.findViewById(R.id.whatsapp).getAlpha(), 0f);

        // "More options" saves the picture to get a file to stream, but without the "saved" toast,
        // then opens a chooser around a SEND intent with no package, so any app may take it; the
        // activity stays open.
        activity.findViewById(R.id.moreptions).performClick();
        File[] saved = new File(appFolder, "Images").listFiles();
        assertEquals(1, saved.length);
        assertFalse(ShadowToast.showedToast("Image saved to " + saved[0].getAbsolutePath()));
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertNull(send.getPackage());
        assertEquals(Uri.fromFile(saved[0]), send.getParcelableExtra(Intent.EXTRA_STREAM));
        assertTrue(send.getStringExtra(Intent.EXTRA_TEXT).startsWith("Made with Zombie Face Zombie Face\n"));
        assertFalse(activity.isFinishing());

        // A target that is not installed gets a toast and no activity is started.
        activity.findViewById(R.id.whatsapp).performClick();
        assertTrue(ShadowToast.showedToast("WhatsApp has not been Installed"));
        assertNull(shadowOf(activity).getNextStartedActivity());

        // The installed target gets a SEND aimed at its package with the same file, and the
        // activity finishes after handing it off.
        activity.findViewById(R.id.facebook).performClick();
        send = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals("com.facebook.katana", send.getPackage());
        assertEquals(Uri.fromFile(saved[0]), send.getParcelableExtra(Intent.EXTRA_STREAM));
        assertTrue(activity.isFinishing());
    }

    @Test
    public void recordingPlaysIsSavedAndCleanedUp() throws Exception {
        // Two identical red 16 × 16 frames are encoded into a real recording, so the activity has
        // a file to play and to copy.
        MediaMuxerWrapper recorder = new MediaMuxerWrapper(app, 16, 16);
        recorder.start();
        Bitmap frame = Bitmap.createBitmap(16, 16, Bitmap.Config.ARGB_8888);
        frame.eraseColor(Color.RED);
        recorder.writeFrame(frame, 0);
        recorder.writeFrame(frame, 33333);
        recorder.stop();
        File recording = new File(MediaMuxerWrapper.mOutputPath);
        // The recording is written straight into the app folder; the size check that follows
        // counts 16 × 16 × 1.5 = 384 bytes per NV12 frame, which is 768 bytes for the two frames.
        assertEquals(appFolder, recording.getParentFile());
        // Robolectric's codec passes the NV12 frames through and its muxer writes the samples as they are.
        assertEquals(2 * 16 * 16 * 3 / 2, recording.length());

        // The shadow player plays only data sources that have been registered; this one gets a
        // 2000 ms duration and no preparation delay.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(app, Uri.fromFile(recording)),
                new ShadowMediaPlayer.MediaInfo(2000, 0));
        // Without the "isImage" extra the activity plays the recording, so the image view is gone.
        ActivityController<VideoPlayerActivity> controller = Robolectric.buildActivity(VideoPlayerActivity.class).setup();
        VideoPlayerActivity activity = controller.get();
        assertEquals(View.GONE, activity.findViewById(R.id.finalimagev).getVisibility());
        SurfaceView surface = activity.findViewById(R.id.videoSurface);
        // Robolectric never creates a surface by itself, so the test calls each registered
        // callback; idling the main looper then runs the work posted from it, after which playback
        // is running.
        for (SurfaceHolder.Callback callback : shadowOf(surface).getFakeSurfaceHolder().getCallbacks()) {
            callback.surfaceCreated(surface.getHolder());
        }
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(activity.isPlaying());

        surface.performClick();
        ViewGroup container = activity.findViewById(R.id.videocontianer);
        // A tap on the surface adds the controller as the container's second child, and the
        // controller's first child is the pause control.
        assertTrue(container.getChildAt(1) instanceof VideoControllerView);
        ((ViewGroup) container.getChildAt(1)).getChildAt(0).performClick();
        assertFalse(activity.isPlaying());

        // Saving a recording copies it into the Video subfolder byte for byte, so the lengths
        // match.
        activity.findViewById(R.id.savefinal).performClick();
        File[] saved = new File(appFolder, "Video").listFiles();
        assertEquals(1, saved.length);
        assertEquals(recording.length(), saved[0].length());
        assertTrue(ShadowToast.showedToast("Video saved to " + saved[0].getAbsolutePath()));

        // Tearing the activity down deletes the recording it played, but the saved copy stays.
        controller.pause().stop().destroy();
        assertFalse(recording.exists());
        assertTrue(saved[0].exists());
    }

    @Test
    public void recordingIsSharedAsVideoAndPlayerReleased() throws Exception {
        // A one-byte file stands for the recording; only the share type and the player state are
        // checked, so its content never matters.
        appFolder.mkdirs();
        File recording = new File(appFolder, "take.mp4");
        Files.write(recording.toPath(), new byte[]{1});
        MediaMuxerWrapper.mOutputPath = recording.getAbsolutePath();
        ActivityController<VideoPlayerActivity> controller = Robolectric.buildActivity(VideoPlayerActivity.class).setup();
        controller.get().findViewById(R.id.moreptions).performClick();
        Intent chooser = shadowOf(controller.get()).getNextStartedActivity();
        assertEquals("video/*", ((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getType());
        controller.destroy();
        // END is the state a media player reaches after release, so destroy must release the
        // player.
        assertEquals(ShadowMediaPlayer.State.END, shadowOf(controller.get().player).getState());
    }

    @Test
    public void backClosesWhenNoAdIsLoaded() {
        // The interstitial classes used here never report a loaded ad, so back finishes at once
        // and no interstitial is marked as shown.
        ActivityController<VideoPlayerActivity> controller = startStill();
        controller.get().onBackPressed();
        assertTrue(controller.get().isFinishing());
        assertFalse(Promo.fbInterstitialShown);
        controller.destroy();
    }
}
