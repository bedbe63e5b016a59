/* Stand-in for ExoPlayer 2's CueGroup: named only in signatures of the analytics listener MusicPlayer implements. */
package q5;

public class e_2 {
}
