/* Stand-in for ExoPlayer 2's Metadata: named only in signatures of the analytics listener MusicPlayer implements. */
package d5;

public class a_2 {
}
