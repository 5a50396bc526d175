/*
 * start posts cycleTask on the main looper. Each run moves the watermark to a random point inside
 * the bounds from updateBounds, shows it, schedules hideTask and posts itself again. The running
 * flag, together with stop removing both tasks, ends the loop. updateBounds must run before start,
 * or the bounds stay at zero and the watermark is placed at 0,0.
 */
package com.telraren.eitvplay.player.watermark;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.view.View;

import androidx.appcompat.widget.AppCompatTextView;

import com.google.android.exoplayer2.ui.PlayerView;

import java.util.Random;

/**
 * Shows the user's watermark over the video: every cycle it appears at a random place inside the
 * video for showSeconds, then stays hidden for hideSeconds.
 */
public class WatermarkController {

    private final Activity activity;
    private final AppCompatTextView watermarkView;
    private final int hideSeconds;
    private final int cycleSeconds;
    private final int showSeconds;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final Random random = new Random();
    private float left, top, width, height;
    private boolean running;

    private final Runnable hideTask = new Runnable() {
        @Override
        public void run() {
            watermarkView.setVisibility(View.INVISIBLE);
        }
    };

    private final Runnable cycleTask = new Runnable() {
        @Override
        public void run() {
            // The running check catches a run that was already dequeued when stop ran; a finishing
            // activity also ends the loop.
            if (!running || activity.isFinishing()) {
                return;
            }
            // The offset range is the area width minus the watermark's: a 1920-wide video and a
            // 300-wide mark give x from left to left+1620, and a mark wider than the video gets
            // offset 0.
            watermarkView.setX(left + random.nextFloat() * Math.max(0, width - watermarkView.getWidth()));
            watermarkView.setY(top + random.nextFloat() * Math.max(0, height - watermarkView.getHeight()));
            watermarkView.setVisibility(View.VISIBLE);
            // hideSeconds only decides whether the mark hides at all; the visible time is
            // showSeconds. With hideSeconds 0 the mark stays visible and just moves each cycle.
            if (hideSeconds > 0) {
                handler.postDelayed(hideTask, showSeconds * 1000L);
            }
            // The period is at least one second, so a cycleSeconds of 0 or less still repeats
            // every 1000 ms rather than looping without delay.
            handler.postDelayed(this, Math.max(cycleSeconds, 1) * 1000L);
        }
    };

    public WatermarkController(Activity activity, AppCompatTextView watermarkView, int hideSeconds, int cycleSeconds, int showSeconds) {
        this.activity = activity;
        this.watermarkView = watermarkView;
        this.hideSeconds = hideSeconds;
        this.cycleSeconds = cycleSeconds;
        this.showSeconds = showSeconds;
    }

    /** The area of the video, in the coordinates of the watermark's parent. */
    public void updateBounds(PlayerView playerView) {
        left = playerView.getX();
        top = playerView.getY();
        width = playerView.getWidth();
        height = playerView.getHeight();
    }

    public void start() {
        // A second start while running posts nothing, so at most one loop runs.
        if (!running) {
            running = true;
            handler.post(cycleTask);
        }
    }

    public void stop() {
        running = false;
        handler.removeCallbacks(cycleTask);
        handler.removeCallbacks(hideTask);
        // INVISIBLE keeps the view's layout size, which the next placement reads through getWidth
        // and getHeight.
        watermarkView.setVisibility(View.INVISIBLE);
    }
}
