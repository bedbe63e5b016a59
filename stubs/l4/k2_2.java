/* Stand-in for ExoPlayer 2's PlaybackException: named only in signatures of the analytics listener MusicPlayer implements. */
package l4;

public class k2_2 {
}
