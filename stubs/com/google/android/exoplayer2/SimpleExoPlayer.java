/* Stand-in for ExoPlayer 2's SimpleExoPlayer and its Builder: prepares a source off the main thread (reading the
 * sound's length from its header), then reports ready, plays by the main thread's clock for that length and reports
 * ended; stop reports idle. State changes reach the analytics listeners on the main thread. It makes no sound. */
package com.google.android.exoplayer2;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

import com.google.android.exoplayer2.analytics.AnalyticsListener;
import com.google.android.exoplayer2.source.ProgressiveMediaSource;

public class SimpleExoPlayer implements Player {
    private static final long TIME_UNSET = Long.MIN_VALUE + 1;

    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private final List<AnalyticsListener> listeners = new ArrayList<>();
    private final Runnable end = () -> setState(STATE_ENDED);
    private boolean playWhenReady;
    private int state = STATE_IDLE;
    // Counts the sources handed in, so that a source replaced or stopped while opening is dropped.
    private int sourceCount;
    private long durationMs = TIME_UNSET;
    private long positionMs;

    /**
     * Unlike ExoPlayer, changing this neither reports a state change nor pauses or resumes the
     * clock; it counts only at prepare and seek.
     */
    public void setPlayWhenReady(boolean playWhenReady) {
        this.playWhenReady = playWhenReady;
    }

    public void addAnalyticsListener(AnalyticsListener listener) {
        listeners.add(listener);
    }

    /** In ms. */
    public long getDuration() {
        return durationMs;
    }

    public boolean isPlaying() {
        return state == STATE_READY && playWhenReady;
    }

    /** Sets the source and opens it. */
    public void prepare(ProgressiveMediaSource mediaSource) {
        int source = ++sourceCount;
        mainHandler.removeCallbacks(end);
        durationMs = TIME_UNSET;
        positionMs = 0;
        setState(STATE_BUFFERING);
        new Thread(() -> {
            long ms;
            try {
                ms = mediaSource.durationMs();
            } catch (Exception e) {
                e.printStackTrace();
                ms = TIME_UNSET;
            }
            long opened = ms;
            mainHandler.post(() -> {
                if (source != sourceCount) return;
                if (opened == TIME_UNSET) {
                    setState(STATE_IDLE);
                    return;
                }
                durationMs = opened;
                play();
                setState(STATE_READY);
            });
        }).start();
    }

    /** In ms. */
    public void seekTo(long positionMs) {
        this.positionMs = positionMs;
        if (state == STATE_READY) play();
    }

    public void stop(boolean reset) {
        sourceCount++;
        mainHandler.removeCallbacks(end);
        if (reset) durationMs = TIME_UNSET;
        setState(STATE_IDLE);
    }

    /** release: nothing is played or reported after it. */
    public void release() {
        listeners.clear();
        stop(false);
    }

    private void play() {
        mainHandler.removeCallbacks(end);
        if (playWhenReady) mainHandler.postDelayed(end, Math.max(0, durationMs - positionMs));
    }

    private void setState(int newState) {
        if (newState == state) return;
        state = newState;
        for (AnalyticsListener listener : new ArrayList<>(listeners)) listener.onPlayerStateChanged(new AnalyticsListener.EventTime(), playWhenReady, newState);
    }

    public static class Builder {
        public Builder(Context context) {
        }

        public SimpleExoPlayer build() {
            return new SimpleExoPlayer();
        }
    }
}
