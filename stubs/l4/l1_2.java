/* Stand-in for ExoPlayer 2's Format: named only in signatures of the analytics listener MusicPlayer implements. */
package l4;

public class l1_2 {
}
