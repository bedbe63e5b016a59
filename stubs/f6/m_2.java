/* Stand-in for AdMob's FullScreenContentCallback (play-services-ads 19): every callback does nothing
   until overridden. */
package f6;

public abstract class m_2 {

    /** onAdDismissedFullScreenContent */
    public void a() {
    }

    /** onAdFailedToShowFullScreenContent(AdError) */
    public void b(a_2 adError) {
    }

    /** onAdShowedFullScreenContent */
    public void d() {
    }
}
