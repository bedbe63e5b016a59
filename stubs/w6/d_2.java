/* Stand-in for AdMob's RewardedVideoAdListener (play-services-ads 19). */
package w6;

public interface d_2 {

    /** onRewarded */
    void a(b_2 rewardItem);

    /** onRewardedVideoStarted */
    void J();

    /** onRewardedVideoAdClosed */
    void c1();

    /** onRewardedVideoAdOpened */
    void d1();

    /** onRewardedVideoAdLoaded */
    void k1();

    /** onRewardedVideoAdLeftApplication */
    void u0();

    /** onRewardedVideoCompleted */
    void L();

    /** onRewardedVideoAdFailedToLoad(errorCode) */
    void p0(int errorCode);
}
