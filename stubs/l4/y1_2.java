/* Stand-in for ExoPlayer 2's MediaMetadata: named only in signatures of the analytics listener MusicPlayer implements. */
package l4;

public class y1_2 {
}
