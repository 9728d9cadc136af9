/*
 * Shows a just-made result, either a still bitmap or a recorded video, and lets the user save it
 * to external storage or share it. The caller picks the mode with the isImage intent extra and
 * supplies the content through static state: savedBmp for images and MediaMuxerWrapper.mOutputPath
 * for videos. In video mode the surface callback sets the data source and prepares the MediaPlayer
 * asynchronously. onPrepared then sizes the surface and starts playback, and the controller view
 * drives the player through the MediaPlayerControl methods here. Share buttons save a copy under a
 * path fixed for this activity instance, unless saved is set, then send that copy; onDestroy
 * deletes the original recording.
 */
package com.evvemex.zombie.video;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.StrictMode;
import android.util.Log;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.encoder.MediaMuxerWrapper;
import com.evvemex.zombie.R;
import com.wrapper.Promo;
import com.wrapper.PromoActivity;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.channels.FileChannel;

public class VideoPlayerActivity extends PromoActivity implements MediaPlayer.OnPreparedListener, SurfaceHolder.Callback, VideoControllerView.MediaPlayerControl {

	/**
	 * Read once from the intent in onCreate, and it selects the image or video branch in nearly
	 * every method below.
	 */
	boolean isImage = false;
	Intent shareIntent;

	LinearLayout more, facebook, instagram, home, whatsapp, finalimage;
	MediaPlayer player;
	VideoControllerView controller;
	/**
	 * Static hand-off slot that the caller fills before starting this activity in image mode;
	 * onCreate only reads it.
	 */
	public static Bitmap savedBmp;

	ImageView imageView, finalimagev, back;
	File cfile;
	SurfaceView videoSurface;

	Uri fileUri;

	/**
	 * Action codes stored in action_selected; they select the target package in isAppAvailable and
	 * setPackage.
	 */
	public final int ACTION_WHATSAPP = 1;
	public final int ACTION_INSTAGRAM = 2;
	public final int ACTION_FACEBOOK = 3;
	public final int ACTION_SAVE = 4;
	public final int ACTION_MORE = 5;

	int action_selected = -1;
	int action_activity = -1;

	boolean saved = false;
	Bitmap bitmap;
	
	String appLink;
	String filePath;
	AlertDialog alertDialog;
	/**
	 * localPath plus filename is the saved copy's full path, and it is both written by saveimage
	 * and attached by shareimage.
	 */
	String localPath;
	String filename;
	FrameLayout frameLayout;
	
	ShareShot shareshot;
	/**
	 * Static, so it counts onCreate calls across all instances in the process.
	 */
	static int count;

	/**
	 * Builds the screen for the chosen mode and fixes the save path once, for example
	 * ".../Video/1700000000000.mp4" from the current millisecond time. Because filename never
	 * changes afterwards, a second save in the same instance finds the file already present.
	 * Unavailable share apps only get dimmed to 0.4 alpha; their buttons stay clickable and the
	 * click handler checks again.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_video_player);

		// Empty VM policy so file:// URIs can be handed to other apps when sharing
		StrictMode.VmPolicy.Builder builder = new StrictMode.VmPolicy.Builder();
		StrictMode.setVmPolicy(builder.build());
		count++;

		appLink = "https://play.google.com/store/apps/details?id=" + getPackageName();
		shareIntent = new Intent();
		isImage = getIntent().getBooleanExtra("isImage", false);

		Log.d("Tag", "isImage " + isImage);
		imageView = (ImageView) findViewById(R.id.finalimagev);
		frameLayout = (FrameLayout) findViewById(R.id.videocontianer);
		if (isImage) {
			imageView.setVisibility(View.VISIBLE);
			frameLayout.setVisibility(View.GONE);
			imageView.setImageBitmap(savedBmp);
			bitmap = savedBmp;
			localPath = Environment.getExternalStorageDirectory().getAbsolutePath() + "/" + getResources().getString(R.string.app_folder) + "/Images/";
			filename = System.currentTimeMillis() + ".png";
		} else {
			frameLayout.setVisibility(View.VISIBLE);
			imageView.setVisibility(View.GONE);
			localPath = Environment.getExternalStorageDirectory().getAbsolutePath() + "/" + getResources().getString(R.string.app_folder) + "/Video/";
			filename = System.currentTimeMillis() + ".mp4";
		}

		whatsapp = (LinearLayout) findViewById(R.id.whatsapp);
		whatsapp.setOnClickListener(clicklistener);
		facebook = (LinearLayout) findViewById(R.id.facebook);
		facebook.setOnClickListener(clicklistener);
		instagram = (LinearLayout) findViewById(R.id.instagram);
		instagram.setOnClickListener(clicklistener);
		findViewById(R.id.savefinal).setOnClickListener(clicklistener);
		more = (LinearLayout) findViewById(R.id.moreptions);
		more.setOnClickListener(clicklistener);
		findViewById(R.id.home).setOnClickListener(clicklistener);

			if (!isAppAvailable(ACTION_FACEBOOK)) {
				facebook.setAlpha(0.4f);
			}
			if (!isAppAvailable(ACTION_INSTAGRAM)) {
				instagram.setAlpha(0.4f);
			}
			if (!isAppAvailable(ACTION_WHATSAPP)) {
				whatsapp.setAlpha(0.4f);
			}
		
		shareshot= new ShareShot(this);

		videoSurface = (SurfaceView) findViewById(R.id.videoSurface);
		findViewById(R.id.back).setOnClickListener(clicklistener);
		findViewById(R.id.home).setOnClickListener(clicklistener);
		SurfaceHolder videoHolder = videoSurface.getHolder();
		// Only video mode registers the surface callback, so in image mode the player is created
		// but never given a source or prepared.
		if (!isImage) {
			videoHolder.addCallback(this);
			filePath = MediaMuxerWrapper.mOutputPath;
			fileUri = Uri.fromFile(new File(filePath));
		}

		player = new MediaPlayer();
		videoSurface.setOnClickListener(clicklistener);
		controller = new VideoControllerView(this);
		
		nativeAdContainer = (ViewGroup) findViewById(R.id.adContainer);
		createAndLoadFBCustomNativeAd(false);
	}

	/**
	 * Deletes the file at path if present, then shows a toast and closes the activity.
	 */
	public void deleteFileFromPath(String path) {
		File file = new File(path);
		if (file.exists()) {
			file.delete();
		}
		Toast.makeText(VideoPlayerActivity.this, "File successfully saved.", Toast.LENGTH_SHORT).show();
		finish();
	}

	/**
	 * Asks for confirmation; only the positive button passes path to deleteFile, and both buttons
	 * dismiss through the alertDialog field set below.
	 */
	public void showDefaultDialogBox(final String path) {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);

		builder.setMessage("All selected video's will b permanetly removed from the phone.\n" + "Do you really want to delete ?");

		builder.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				deleteFile(path);
				alertDialog.dismiss();
			}
		});

		builder.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				alertDialog.dismiss();
			}
		});

		this.alertDialog = builder.create();
		alertDialog.show();
	}

	/**
	 * Copies the whole source in a single transferTo call from offset 0 to its current size; an
	 * existing destination is truncated when the output stream opens.
	 */
	public void copy(File src, File dst) throws IOException {
		FileInputStream inStream = new FileInputStream(src);
		FileOutputStream outStream = new FileOutputStream(dst);
		FileChannel inChannel = inStream.getChannel();
		FileChannel outChannel = outStream.getChannel();
		inChannel.transferTo(0, inChannel.size(), outChannel);
		inStream.close();
		outStream.close();
	}

	/**
	 * After the default back handling, shows the first loaded interstitial, preferring the AdMob
	 * one, and immediately requests a replacement of the same kind.
	 */
	@Override
	public void onBackPressed() {
		super.onBackPressed();
		if (Promo.interstitial != null && Promo.interstitial.isLoaded()) {
			Promo.interstitial.show();
			loadAdmobInterstitial();
			fbInterstitialShown = true;
		} else if (Promo.fbInterstitialAd != null && Promo.fbInterstitialAd.isAdLoaded()) {
			Promo.fbInterstitialAd.show();
			loadFBInterstitialAd();
			fbInterstitialShown = true;
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		controller.show();
		return false;
	}

	/**
	 * The MediaPlayerControl methods below let the controller view act on the player by passing
	 * straight through to it.
	 */
	@Override
	public void start() {
		player.start();
	}

	@Override
	public void pause() {
		player.pause();
	}

	@Override
	public int getDuration() {
		return player.getDuration();
	}

	@Override
	public int getCurrentPosition() {

		return player.getCurrentPosition();
	}

	@Override
	public void seekTo(int pos) {
		player.seekTo(pos);
	}

	@Override
	public boolean isPlaying() {
		return player.isPlaying();
	}

	/**
	 * Always reports zero buffered, and the three capability checks below always allow pause and
	 * seeking.
	 */
	@Override
	public int getBufferPercentage() {
		return 0;
	}

	@Override
	public boolean canPause() {
		return true;
	}

	@Override
	public boolean canSeekBackward() {
		return true;
	}

	@Override
	public boolean canSeekForward() {
		return true;
	}

	@Override
	public boolean isFullScreen() {
		return false;
	}

	@Override
	public void toggleFullScreen() {
	}

	/**
	 * Runs once the player finishes preparing, and again from onConfigurationChanged to re-fit the
	 * surface. The height keeps the video's aspect ratio at full screen width: a 720x1280 video on
	 * a 1080-pixel-wide screen gives 1280/720 × 1080 = 1920. The float casts keep 1280/720 from
	 * truncating to 1 before the multiply.
	 */
	@Override
	public void onPrepared(MediaPlayer mp) {
		if (!isImage) {
			frameLayout.setVisibility(View.VISIBLE);
			controller.setMediaPlayer(this);
			controller.setAnchorView(frameLayout);
		}
		int videoWidth = player.getVideoWidth();
		int videoHeight = player.getVideoHeight();
		Log.d("SIZE", "" + videoHeight + "     " + videoWidth);

		int width = getWindowManager().getDefaultDisplay().getWidth();

		// Fit the surface to the screen width, keeping the video's aspect ratio
		ViewGroup.LayoutParams layoutParams = videoSurface.getLayoutParams();
		layoutParams.width = width;
		layoutParams.height = (int) (((float) videoHeight / (float) videoWidth) * width);
		videoSurface.setLayoutParams(layoutParams);
		// In video mode this also resumes playback if the player was paused when the configuration
		// changed.
		if (!isImage) {
			player.start();
		}
	}

	/**
	 * Playback setup has to wait for this callback, because setDisplay needs a live surface
	 * holder; completion arrives in onPrepared.
	 */
	@Override
	public void surfaceCreated(SurfaceHolder holder) {
		if (!isImage) {
			player.setDisplay(holder);
			player.setAudioStreamType(AudioManager.STREAM_MUSIC);
			// Exceptions are printed and not rethrown, so if setDataSource fails the player stays
			// unprepared and onPrepared is not reached.
			try {
				player.setDataSource(this, fileUri);
			}
			catch (IllegalArgumentException e) {
				e.printStackTrace();
			}
			catch (SecurityException e) {
				e.printStackTrace();
			}
			catch (IllegalStateException e) {
				e.printStackTrace();
			}
			catch (IOException e) {
				e.printStackTrace();
			}
			player.setOnPreparedListener(this);
			try {
				player.prepareAsync();
			}
			catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {

	}

	@Override
	public void surfaceDestroyed(SurfaceHolder holder) {
	}

	/**
	 * Reuses onPrepared to recompute the surface size for the new screen width.
	 */
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);

		onPrepared(player);
	}

	/**
	 * Deletes cfile after any result returns to this activity.
	 */
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (cfile.exists()) {
			cfile.delete();
		}

	}

	/**
	 * One handler for every button. The targeted share buttons save a copy silently (isShare
	 * true), then share only if the target app is installed, otherwise they show a toast. The
	 * "more options" button skips that check because it opens a system chooser.
	 */
	View.OnClickListener clicklistener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			switch (v.getId()) {

				case R.id.whatsapp:
					setsel(ACTION_WHATSAPP);
					if (!saved)
						saveimage(true);
					if (isAppAvailable(action_selected))
						shareimage();
					else Toast.makeText(VideoPlayerActivity.this, "WhatsApp has not been Installed", Toast.LENGTH_LONG).show();
					break;

				case R.id.facebook:
					setsel(ACTION_FACEBOOK);
					if (!saved)
						saveimage(true);
					if (isAppAvailable(action_selected))
						shareimage();
					else Toast.makeText(VideoPlayerActivity.this, "Facebook has not been Installed", Toast.LENGTH_LONG).show();
					break;

				case R.id.instagram:
					setsel(ACTION_INSTAGRAM);
					if (!saved)
						saveimage(true);
					if (isAppAvailable(action_selected))
						shareimage();
					else Toast.makeText(VideoPlayerActivity.this, "INSTAGRAM has not been Installed", Toast.LENGTH_LONG).show();
					break;

				// Saving passes isShare false, so saveimage shows its saved or already-saved
				// toast.
				case R.id.savefinal:
					setsel(ACTION_SAVE);
					if (!saved)
						saveimage(false);
					break;

				case R.id.videoSurface:
					controller.show();
					break;

				case R.id.moreptions:
					setsel(ACTION_MORE);
					if (!saved)
						saveimage(true);
					shareimage();
					break;
				case R.id.back:
					finish();
					break;
				case R.id.home:
					finish();
					break;

				default:
					break;
			}
		}

	};

	private void setsel(int action) {
		action_selected = action;

	}

	private void shareimage() {

		shareIntent.setAction(Intent.ACTION_SEND);
		shareIntent.putExtra(Intent.EXTRA_SUBJECT, getString(R.string.title));
		String extraText = getString(R.string.message) + " " + getString(R.string.app_name) + "\n" + appLink;
		shareIntent.putExtra(Intent.EXTRA_TEXT, extraText);
		shareIntent.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(new File(localPath + filename)));
		shareIntent.setType(isImage ? "image/*" : "video/*");
		if (action_selected != ACTION_MORE)
			setPackage();
		shareIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
		if (action_selected == ACTION_MORE) {
			startActivity(Intent.createChooser(shareIntent, "send"));
		} else {
			startActivity(shareIntent);
			finish();
		}
	}

	/**
	 * Maps the action to a package name and asks PackageManager for it; an uninstalled package
	 * throws NameNotFoundException, which becomes false.
	 */
	public boolean isAppAvailable(int action_selected) {
		PackageManager manager = getPackageManager();
		ApplicationInfo info = null;
		try {
			String packageName = null;

			switch (action_selected) {
				case ACTION_INSTAGRAM:
					packageName = "com.instagram.android";
					break;

				case ACTION_WHATSAPP:
					packageName = "com.whatsapp";
					break;

				case ACTION_FACEBOOK:
					packageName = "com.facebook.katana";
					break;
			}
			info = manager.getApplicationInfo(packageName, 0);
		}
		catch (PackageManager.NameNotFoundException e) {
			return false;
		}
		return info != null;

	}

	/**
	 * Writes the content to localPath + filename and returns true only when a new file was
	 * written. It returns false when the file already exists, storage isn't mounted, or an
	 * exception was caught. isShare suppresses the success and already-saved toasts, but the
	 * missing-storage toast always shows.
	 */
	public boolean saveimage(Boolean isShare) {
		if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
			File mydir = new File(localPath);
			// Creates the Images or Video folder chosen in onCreate before the file is opened
			// inside it.
			if (!mydir.exists()) {
				mydir.mkdirs();
			}
			if (isImage) {
				try {
					File image = new File(localPath + filename);
					Log.d("VideoPlayerActivity", "image path: " + image.getAbsolutePath());
					if (!image.exists()) {
						FileOutputStream putStream = new FileOutputStream(localPath + filename);
						// The return value of compress becomes this method's result, although the
						// file is flushed, closed and scanned either way.
						boolean isSaved = bitmap.compress(Bitmap.CompressFormat.PNG, 100, putStream);
						putStream.flush();
						putStream.close();
						scanNewImageAdded();
						if (!isShare) {
							Toast.makeText(this, "Image saved to " + image.getAbsolutePath(), Toast.LENGTH_SHORT).show();
						}
						return isSaved;
					} else {
						if (!isShare) {
							Toast.makeText(this, "Image already saved to " + image.getAbsolutePath(), Toast.LENGTH_SHORT).show();
						}
						return  false;
					}
				}
				catch (FileNotFoundException e) {
					e.printStackTrace();
				}
				catch (IOException e) {
					e.printStackTrace();
				}
				catch (Exception e) {
					e.printStackTrace();
				}
			} else {

				// Video mode saves by copying the recorder's output file, which must still exist,
				// so this has to run before onDestroy deletes it.
				File desFile = new File(localPath + filename);
				if (!desFile.exists()) {
					try {
						copy(new File(MediaMuxerWrapper.mOutputPath), desFile);
						if (!isShare) {
							Toast.makeText(this, "Video saved to " + desFile.getAbsolutePath(), Toast.LENGTH_SHORT).show();
						}
						return  true;
					} catch (IOException e) {
						e.printStackTrace();
					}
				} else {
					if (!isShare) {
						Toast.makeText(this, "Video already saved to " + desFile.getAbsolutePath(), Toast.LENGTH_SHORT).show();
					}
					return false;
				}
			}
			return false;
		}
		else {
			Toast.makeText(this, "Please insert SD Card", Toast.LENGTH_LONG).show();
		}
		return false;
	}

	/**
	 * Registers the new PNG with the media scanner so it appears in the gallery. The anonymous
	 * client connects in its instance initializer, scans once connected and disconnects when the
	 * scan completes.
	 */
	private void scanNewImageAdded() {
		new MediaScannerConnection.MediaScannerConnectionClient() {
			private MediaScannerConnection con;
			{
				con = new MediaScannerConnection(getApplicationContext(), this);
				con.connect();
			}

			public void onMediaScannerConnected() {
				con.scanFile(localPath + filename, "image/png");
			}

			public void onScanCompleted(String path, Uri uri) {
				con.disconnect();
				// The scanner may call back on a thread without a looper, so the toast goes to the UI thread.
				runOnUiThread(new Runnable() {
					public void run() {
						Toast.makeText(VideoPlayerActivity.this, "Image saved to Gallery", Toast.LENGTH_SHORT).show();
					}
				});
			}
		};
	}

	/**
	 * Deletes the temporary recording so that only copies made by saveimage remain.
	 */
	@Override
	protected void onDestroy() {
		File videoFile = new File(MediaMuxerWrapper.mOutputPath);
		if (videoFile.exists()) {
			videoFile.delete();
		}
		// The controller stops its progress updates before the player they read is released.
		controller.hide();
		player.release();
		super.onDestroy();
	}

	/**
	 * Pins the share intent to the package matching action_selected, using the same mapping as
	 * isAppAvailable; other actions leave the intent unpinned.
	 */
	private void setPackage() {
		switch (action_selected) {
			case ACTION_WHATSAPP:
				shareIntent.setPackage("com.whatsapp");
				break;
			case ACTION_FACEBOOK:
				shareIntent.setPackage("com.facebook.katana");
				break;
			case ACTION_INSTAGRAM:
				shareIntent.setPackage("com.instagram.android");
				break;
		}
	}

}
