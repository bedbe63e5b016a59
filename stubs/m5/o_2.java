/* Stand-in for ExoPlayer 2's MediaLoadData: named only in signatures of the analytics listener MusicPlayer implements. */
package m5;

public class o_2 {
}
