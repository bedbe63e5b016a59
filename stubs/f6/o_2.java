/* Stand-in for AdMob's LoadAdError (play-services-ads 19): why a load failed. */
package f6;

public class o_2 extends a_2 {

    public o_2(String message) {
        super(message);
    }
}
