package com.encoder;

import android.content.Context;
import android.graphics.Bitmap;
import android.media.MediaCodec;
import android.media.MediaCodecInfo;
import android.media.MediaFormat;
import android.media.MediaMuxer;
import android.os.Environment;

import com.evvemex.zombie.R;

import java.io.File;
import java.io.IOException;
import java.nio.ByteBuffer;

/**
 * Records the frames it is handed into an MP4 file (H.264 video, no sound) through MediaCodec
 * and MediaMuxer. The file goes into the app folder; its path stays in mOutputPath, where the
 * result screen plays, copies and finally deletes it.
 * Use: new MediaMuxerWrapper(context, w, h), start(), writeFrame(...) per frame, stop().
 */
public class MediaMuxerWrapper {

	private static final String MIME_TYPE = "video/avc";
	private static final int FRAME_RATE = 30;
	private static final int I_FRAME_INTERVAL = 1;
	private static final long TIMEOUT_US = 10000;

	/** Path of the latest recording; empty before the first one, never null. */
	public static String mOutputPath = "";

	private final int mWidth;
	private final int mHeight;
	private final MediaCodec mEncoder;
	private final MediaMuxer mMuxer;
	private final MediaCodec.BufferInfo mBufferInfo = new MediaCodec.BufferInfo();
	private int mTrackIndex = -1;
	private final int[] mArgb;
	private final byte[] mYuv;

	/** Chooses <external storage>/<app_folder>/<time>.mp4 and sets up the encoder for frames of this size. */
	public MediaMuxerWrapper(Context context, int width, int height) throws IOException {
		// The encoder takes even sizes only; an odd last row or column is left out.
		mWidth = width & ~1;
		mHeight = height & ~1;
		mArgb = new int[mWidth * mHeight];
		mYuv = new byte[mWidth * mHeight * 3 / 2];

		File dir = new File(Environment.getExternalStorageDirectory(), context.getString(R.string.app_folder));
		dir.mkdirs();
		mOutputPath = new File(dir, System.currentTimeMillis() + ".mp4").getAbsolutePath();

		MediaFormat format = MediaFormat.createVideoFormat(MIME_TYPE, mWidth, mHeight);
		format.setInteger(MediaFormat.KEY_COLOR_FORMAT, MediaCodecInfo.CodecCapabilities.COLOR_FormatYUV420SemiPlanar);
		format.setInteger(MediaFormat.KEY_BIT_RATE, mWidth * mHeight * 4);
		format.setInteger(MediaFormat.KEY_FRAME_RATE, FRAME_RATE);
		format.setInteger(MediaFormat.KEY_I_FRAME_INTERVAL, I_FRAME_INTERVAL);
		mEncoder = MediaCodec.createEncoderByType(MIME_TYPE);
		mEncoder.configure(format, null, null, MediaCodec.CONFIGURE_FLAG_ENCODE);
		mMuxer = new MediaMuxer(mOutputPath, MediaMuxer.OutputFormat.MUXER_OUTPUT_MPEG_4);
	}

	public void start() {
		mEncoder.start();
	}

	/** Encodes one frame, top row first, at least the recorder's size; bigger frames are cropped. */
	public void writeFrame(Bitmap frame, long presentationTimeUs) {
		int index = mEncoder.dequeueInputBuffer(TIMEOUT_US);
		if (index >= 0) {
			toNV12(frame);
			ByteBuffer input = mEncoder.getInputBuffer(index);
			input.clear();
			input.put(mYuv);
			mEncoder.queueInputBuffer(index, 0, mYuv.length, presentationTimeUs, 0);
		}
		drain(false);
	}

	/** Ends the stream, writes out what the encoder still holds and closes the file. */
	public void stop() {
		int index = mEncoder.dequeueInputBuffer(-1);
		mEncoder.queueInputBuffer(index, 0, 0, 0, MediaCodec.BUFFER_FLAG_END_OF_STREAM);
		drain(true);
		mEncoder.stop();
		mEncoder.release();
		// A muxer that never started (no frame came out) cannot be stopped.
		if (mTrackIndex >= 0) {
			mMuxer.stop();
		}
		mMuxer.release();
	}

	// Moves the encoder's output into the muxer: all that is ready, or up to the end of stream.
	private void drain(boolean endOfStream) {
		while (true) {
			int index = mEncoder.dequeueOutputBuffer(mBufferInfo, TIMEOUT_US);
			if (index == MediaCodec.INFO_TRY_AGAIN_LATER) {
				if (!endOfStream) {
					return;
				}
			} else if (index == MediaCodec.INFO_OUTPUT_FORMAT_CHANGED) {
				mTrackIndex = mMuxer.addTrack(mEncoder.getOutputFormat());
				mMuxer.start();
			} else if (index >= 0) {
				ByteBuffer output = mEncoder.getOutputBuffer(index);
				// The codec config is in the output format already, which the muxer has.
				boolean config = (mBufferInfo.flags & MediaCodec.BUFFER_FLAG_CODEC_CONFIG) != 0;
				if (!config && mBufferInfo.size > 0 && mTrackIndex >= 0) {
					mMuxer.writeSampleData(mTrackIndex, output, mBufferInfo);
				}
				mEncoder.releaseOutputBuffer(index, false);
				if ((mBufferInfo.flags & MediaCodec.BUFFER_FLAG_END_OF_STREAM) != 0) {
					return;
				}
			}
		}
	}

	// RGB to YUV 4:2:0 with one interleaved U/V plane (NV12), BT.601 studio range.
	private void toNV12(Bitmap frame) {
		frame.getPixels(mArgb, 0, mWidth, 0, 0, mWidth, mHeight);
		int uv = mWidth * mHeight;
		for (int y = 0; y < mHeight; y++) {
			for (int x = 0; x < mWidth; x++) {
				int c = mArgb[y * mWidth + x];
				int r = (c >> 16) & 0xff;
				int g = (c >> 8) & 0xff;
				int b = c & 0xff;
				mYuv[y * mWidth + x] = (byte) (((66 * r + 129 * g + 25 * b + 128) >> 8) + 16);
				if ((y & 1) == 0 && (x & 1) == 0) {
					mYuv[uv++] = (byte) (((-38 * r - 74 * g + 112 * b + 128) >> 8) + 128);
					mYuv[uv++] = (byte) (((112 * r - 94 * g - 18 * b + 128) >> 8) + 128);
				}
			}
		}
	}
}
