/* Stand-in for ExoPlayer 2's Player with its PositionInfo (e_2) and Commands (b_2): named only in signatures of the
 * analytics listener MusicPlayer implements. */
package l4;

public class o2_2 {
    public static class e_2 {
    }

    public static class b_2 {
    }
}
