/* Stand-in for ExoPlayer 2's DecoderCounters: named only in signatures of the analytics listener MusicPlayer implements. */
package o4;

public class f_2 {
}
