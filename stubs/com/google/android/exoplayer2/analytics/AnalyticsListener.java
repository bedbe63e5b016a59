/* Stand-in for ExoPlayer 2's AnalyticsListener with its EventTime: the player (SimpleExoPlayer) reports each playback
 * state change through onPlayerStateChanged. */
package com.google.android.exoplayer2.analytics;

public interface AnalyticsListener {
    class EventTime {
    }

    default void onPlayerStateChanged(EventTime eventTime, boolean playWhenReady, int playbackState) {
    }
}
