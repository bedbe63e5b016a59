/* Stand-in for ExoPlayer 2's LoadEventInfo: named only in signatures of the analytics listener MusicPlayer implements. */
package m5;

public class l_2 {
}
