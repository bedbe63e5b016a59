/* Stand-in for ExoPlayer 2's SimpleExoPlayer and its Builder (a_2): prepares a source off the main thread (reading the
 * sound's length from its header), then reports ready, plays by the main thread's clock for that length and reports
 * ended; stop reports idle. State changes reach the analytics listeners on the main thread. It makes no sound. */
package l4;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

import m5.f0_2;

public class c3_2 {
    private static final int STATE_IDLE = 1, STATE_BUFFERING = 2, STATE_READY = 3, STATE_ENDED = 4;
    private static final long TIME_UNSET = Long.MIN_VALUE + 1;

    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private final List<m4.c_2> listeners = new ArrayList<>();
    private final Runnable end = () -> setState(STATE_ENDED);
    private boolean playWhenReady;
    private int state = STATE_IDLE;
    // Counts the sources handed in, so that a source replaced or stopped while opening is dropped.
    private int sourceCount;
    private long durationMs = TIME_UNSET;
    private long positionMs;

    /** setPlayWhenReady */
    public void G(boolean playWhenReady) {
        this.playWhenReady = playWhenReady;
    }

    /** addAnalyticsListener */
    public void B(m4.c_2 listener) {
        listeners.add(listener);
    }

    /** getDuration, in ms */
    public long D() {
        return durationMs;
    }

    /** isPlaying */
    public boolean z() {
        return state == STATE_READY && playWhenReady;
    }

    /** prepare(MediaSource): sets the source and opens it. */
    public void F(f0_2 mediaSource) {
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

    /** seekTo, in ms */
    public void A(long positionMs) {
        this.positionMs = positionMs;
        if (state == STATE_READY) play();
    }

    /** stop(boolean reset) */
    public void H(boolean reset) {
        sourceCount++;
        mainHandler.removeCallbacks(end);
        if (reset) durationMs = TIME_UNSET;
        setState(STATE_IDLE);
    }

    /** release: nothing is played or reported after it. */
    public void release() {
        listeners.clear();
        H(false);
    }

    private void play() {
        mainHandler.removeCallbacks(end);
        if (playWhenReady) mainHandler.postDelayed(end, Math.max(0, durationMs - positionMs));
    }

    private void setState(int newState) {
        if (newState == state) return;
        state = newState;
        for (m4.c_2 listener : new ArrayList<>(listeners)) listener.C(new m4.c_2.a_2(), playWhenReady, newState);
    }

    public static class a_2 {
        public a_2(Context context) {
        }

        /** build */
        public c3_2 a() {
            return new c3_2();
        }
    }
}
