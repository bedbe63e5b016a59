/* Stand-in for ExoPlayer 2's DecoderReuseEvaluation: named only in signatures of the analytics listener MusicPlayer implements. */
package o4;

public class j_2 {
}
