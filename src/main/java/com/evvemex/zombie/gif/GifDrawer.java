package com.evvemex.zombie.gif;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.SystemClock;
import android.support.annotation.NonNull;
import android.util.Log;

import com.bumptech.glide.gifdecoder.GifDecoder;
import com.bumptech.glide.gifdecoder.StandardGifDecoder;
import com.evvemex.zombie.Mask;
import com.evvemex.zombie.R;
import com.evvemex.zombie.textureopengl.Effect;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;

/**
 * The animated GIF of a mask, drawn over the whole view like an Effect. Every frame is decoded
 * up front into its own Effect, which uploads its picture on its first draw; getFrame picks the
 * one the clock has reached, looping.
 */
public class GifDrawer {
    ArrayList<Effect> frames = new ArrayList<>();
    ArrayList<Integer> delays = new ArrayList<>();
    int duration;
    long start = -1;

    /**
     * The GIF is the mask's file with the extension ".gif": beside a downloaded mask in the app
     * folder, or else beside the bundled picture in the assets.
     */
    public GifDrawer(Context context, Mask mask) {
        String path = mask.getMaskPath();
        path = path.substring(0, path.lastIndexOf(".")) + ".gif";
        try {
            InputStream in;
            if (path.contains(context.getResources().getString(R.string.app_folder))) {
                in = new FileInputStream(new File(path));
            } else {
                in = context.getAssets().open(path);
            }
            decode(readAll(in));
        } catch (IOException e) {
            Log.d("GifDrawer", "no gif " + path + " " + e.getMessage());
        }
    }

    private void decode(byte[] data) {
        StandardGifDecoder decoder = new StandardGifDecoder(new FrameProvider());
        if (decoder.read(data) != GifDecoder.STATUS_OK) {
            return;
        }
        for (int i = 0; i < decoder.getFrameCount(); i++) {
            decoder.advance();
            Bitmap frame = decoder.getNextFrame();
            if (frame == null) {
                continue;
            }
            Effect effect = new Effect();
            effect.setBitmap(frame);
            frames.add(effect);
            // A delay of 0 would stop the clock on one frame, so it counts as 100 ms.
            int delay = decoder.getDelay(i) > 0 ? decoder.getDelay(i) : 100;
            delays.add(delay);
            duration += delay;
        }
    }

    /**
     * The frame to draw now, or null when the GIF could not be read. The first call starts the
     * clock.
     */
    public Effect getFrame() {
        if (frames.isEmpty()) {
            return null;
        }
        long now = SystemClock.uptimeMillis();
        if (start < 0) {
            start = now;
        }
        long t = (now - start) % duration;
        int i = 0;
        while (t >= delays.get(i)) {
            t -= delays.get(i);
            i++;
        }
        return frames.get(i);
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        int n;
        while ((n = in.read(buffer)) != -1) {
            out.write(buffer, 0, n);
        }
        in.close();
        return out.toByteArray();
    }

    /**
     * Every frame gets a bitmap of its own, because each Effect keeps and later recycles its
     * picture.
     */
    static class FrameProvider implements GifDecoder.BitmapProvider {
        @NonNull
        @Override
        public Bitmap obtain(int width, int height, @NonNull Bitmap.Config config) {
            return Bitmap.createBitmap(width, height, config);
        }

        @Override
        public void release(@NonNull Bitmap bitmap) {
        }

        @NonNull
        @Override
        public byte[] obtainByteArray(int size) {
            return new byte[size];
        }

        @Override
        public void release(@NonNull byte[] bytes) {
        }

        @NonNull
        @Override
        public int[] obtainIntArray(int size) {
            return new int[size];
        }

        @Override
        public void release(@NonNull int[] array) {
        }
    }
}
