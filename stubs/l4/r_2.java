/* Stand-in for ExoPlayer 2's DeviceInfo: named only in signatures of the analytics listener MusicPlayer implements. */
package l4;

public class r_2 {
}
