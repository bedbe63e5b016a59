/* Stand-in for ExoPlayer 2's AnalyticsListener with its EventTime (a_2): the player (l4.c3_2) reports each playback
 * state change through C (onPlayerStateChanged). */
package m4;

public interface c_2 {
    class a_2 {
    }

    void C(a_2 eventTime, boolean playWhenReady, int playbackState);
}
