/* Stand-in for ExoPlayer 2's VideoSize: named only in signatures of the analytics listener MusicPlayer implements. */
package d6;

public class a0_2 {
}
