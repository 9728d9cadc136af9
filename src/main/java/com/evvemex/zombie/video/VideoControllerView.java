/*
 * Floats a half-transparent bar with a play/pause button and a seek bar at the bottom of an anchor
 * view, and drives a MediaPlayerControl from it. Nothing appears until setMediaPlayer and
 * setAnchorView have been called. show adds the bar, refreshes the controls and restarts two
 * main-thread timers: one moves the seek bar every second and the other hides the bar after
 * SHOW_TIMEOUT. hide removes the bar and stops the progress timer.
 */
package com.evvemex.zombie.video;

import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.SeekBar;

/**
 * A play/pause button and a seek bar laid over the bottom of the anchor view. It drives the
 * player through MediaPlayerControl; show() puts it up for a few seconds.
 */
public class VideoControllerView extends LinearLayout {

	/**
	 * Milliseconds without interaction before the bar hides; each call to show restarts the count.
	 */
	private static final int SHOW_TIMEOUT = 3000;
	/**
	 * The number of seek-bar steps. A step maps to duration times progress over 1000, so 250 on a
	 * 60000 ms video is 15000 ms.
	 */
	private static final int PROGRESS_MAX = 1000;

	/** What the controller needs of the player; the hosting screen implements it. */
	public interface MediaPlayerControl {
		void start();

		void pause();

		int getDuration();

		int getCurrentPosition();

		void seekTo(int pos);

		boolean isPlaying();

		int getBufferPercentage();

		boolean canPause();

		boolean canSeekBackward();

		boolean canSeekForward();

		boolean isFullScreen();

		void toggleFullScreen();
	}

	private MediaPlayerControl mPlayer;
	private ViewGroup mAnchor;
	private boolean mShowing;
	private final Button mPauseButton;
	private final SeekBar mProgress;
	private final Handler mHandler = new Handler(Looper.getMainLooper());

	private final Runnable mHide = new Runnable() {
		@Override
		public void run() {
			hide();
		}
	};

	// Moves the seek bar along with playback while the controller is up.
	private final Runnable mUpdate = new Runnable() {
		@Override
		public void run() {
			setProgress();
			if (mShowing) {
				// Reposts itself only while the bar is showing, and hide also removes it, so the
				// loop ends when the bar goes.
				mHandler.postDelayed(this, 1000);
			}
		}
	};

	public VideoControllerView(Context context) {
		super(context);
		setBackgroundColor(Color.argb(128, 0, 0, 0));
		mPauseButton = new Button(context);
		mPauseButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (mPlayer.isPlaying()) {
					mPlayer.pause();
				} else {
					mPlayer.start();
				}
				show();
			}
		});
		addView(mPauseButton);
		mProgress = new SeekBar(context);
		mProgress.setMax(PROGRESS_MAX);
		mProgress.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
			@Override
			public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
				if (fromUser) {
					// Multiplied as a long, because a 2160000 ms video times 1000 would pass the
					// int limit.
					mPlayer.seekTo((int) ((long) mPlayer.getDuration() * progress / PROGRESS_MAX));
					show();
				}
			}

			@Override
			public void onStartTrackingTouch(SeekBar seekBar) {
			}

			@Override
			public void onStopTrackingTouch(SeekBar seekBar) {
			}
		});
		addView(mProgress, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
	}

	public void setMediaPlayer(MediaPlayerControl player) {
		mPlayer = player;
	}

	public void setAnchorView(ViewGroup view) {
		mAnchor = view;
	}

	/** Shows the controller over the anchor's bottom edge; nothing until a player and anchor are set. */
	public void show() {
		if (mPlayer == null || mAnchor == null) {
			return;
		}
		if (!mShowing) {
			// Added with FrameLayout parameters and bottom gravity, which place the bar along the
			// bottom edge of a FrameLayout anchor.
			mAnchor.addView(this, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
					ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.BOTTOM));
			mShowing = true;
		}
		mPauseButton.setEnabled(mPlayer.canPause());
		mPauseButton.setText(mPlayer.isPlaying() ? "Pause" : "Play");
		mProgress.setEnabled(mPlayer.canSeekBackward() || mPlayer.canSeekForward());
		// Removing each callback before posting it keeps repeated show calls from stacking
		// progress loops or hide timers.
		mHandler.removeCallbacks(mUpdate);
		mHandler.post(mUpdate);
		mHandler.removeCallbacks(mHide);
		mHandler.postDelayed(mHide, SHOW_TIMEOUT);
	}

	public void hide() {
		if (mShowing) {
			mAnchor.removeView(this);
			mShowing = false;
		}
		mHandler.removeCallbacks(mUpdate);
	}

	private void setProgress() {
		int duration = mPlayer.getDuration();
		if (duration > 0) {
			// Skipped while the duration is not positive, which avoids a division by zero.
			mProgress.setProgress((int) ((long) PROGRESS_MAX * mPlayer.getCurrentPosition() / duration));
		}
		// The buffer percentage of 0–100 is scaled to the bar's steps: 40 gives 400.
		mProgress.setSecondaryProgress(mPlayer.getBufferPercentage() * PROGRESS_MAX / 100);
	}
}
