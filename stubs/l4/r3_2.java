/* Stand-in for ExoPlayer 2's Tracks: named only in signatures of the analytics listener MusicPlayer implements. */
package l4;

public class r3_2 {
}
