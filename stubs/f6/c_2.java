/* Stand-in for AdMob's AdListener (play-services-ads 19): every callback does nothing until overridden. */
package f6;

public abstract class c_2 {

    /** onAdClosed */
    public void B() {
    }

    /** onAdFailedToLoad(errorCode) */
    public void E(int errorCode) {
    }

    /** onAdLeftApplication */
    public void J() {
    }

    /** onAdLoaded */
    public void L() {
    }

    /** onAdOpened */
    public void N() {
    }
}
