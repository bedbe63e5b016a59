/* Stand-in for ExoPlayer 2's PlaybackParameters: named only in signatures of the analytics listener MusicPlayer implements. */
package l4;

public class n2_2 {
}
