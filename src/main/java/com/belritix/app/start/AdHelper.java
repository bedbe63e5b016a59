package com.belritix.app.start;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;

import com.google.ads.mediation.admob.AdMobAdapter;
import com.google.android.gms.ads.formats.UnifiedNativeAd;
import com.belritix.app.R;

import f6.a_2;
import f6.e_2;
import f6.f_2;
import f6.m_2;
import f6.n_2;
import f6.o_2;
import f6.q_2;

import java.util.ArrayList;

import w6.b_2;
import w6.c_2;
import w6.d_2;

/**
 * Process-wide helper for app-open, rewarded, native and interstitial ads; one instance is rebound
 * to the latest activity.
 */
public class AdHelper {

    private static AdHelper mInstance;

    Activity mContext;
    Bundle consent;
    private SharedPreferences prefs;

    InterstitialListener interstitialListener;

    c_2 mRewardedVideoAd;

    AdMobRewardedListener adMobRewardedListener;

    public static int ACTION_AD_ONLY = 2;

    private int nativeCount;
    private boolean nativeCleared;
    ArrayList<UnifiedNativeAd> unifiedNativeAdsCategory;

    private int nativeCountContent;
    private boolean nativeClearedContent;
    ArrayList<UnifiedNativeAd> unifiedNativeAdsContent;

    public static boolean isInterstitialFired = false;
    public static boolean isInterstitialDisplayed = false;

    ArrayList<MyInterstitial> actionsAd = new ArrayList<>();

    private String testRequestId = "AAD26DE3B4FBD47FE4CA0630E369E9EF";
    boolean debug = true;

    private boolean adTimeReady = true;

    public interface AdsListener {
        void onAdsLoaded();
    }

    public interface RewardListener {
        void onRewarded();
    }

    public interface AppOpenListener {
        void onAppOpened();
        void onAppOpenFailed();
        void onAppOpenClosed();
    }

    public interface InterstitialListener {
        void onInterstitialClosed(String action);
    }

    /**
     * Each call rebinds the activity and rereads the "npa" flag, defaulting to "1", into the
     * consent bundle sent with requests.
     */
    public static synchronized AdHelper getInstance(Activity ctx) {
        if (mInstance == null) {
            mInstance = new AdHelper(ctx);
        }
        mInstance.mContext = ctx;
        mInstance.consent.putString("npa", mInstance.prefs.getString("npa", "1"));
        return mInstance;
    }

    public void setInterstitialListener(InterstitialListener interstitialListener) {
        this.interstitialListener = interstitialListener;
    }

    public AdHelper(Activity context) {
        mContext = context;
        consent = new Bundle();
        prefs = context.getSharedPreferences("shared_prefs", Context.MODE_PRIVATE);
    }

    public void loadAppOpenAd(final AppOpenListener appOpenListener){

        // An empty or "0" unit id turns app-open ads off, and no ad is requested.
        if(mContext.getString(R.string.appOpen_adMob).equalsIgnoreCase("") ||
                mContext.getString(R.string.appOpen_adMob).equalsIgnoreCase("0")) return;

        m_2 fullScreenContentCallback = new m_2() {

            @Override
            public void a() {
                super.a();
                appOpenListener.onAppOpenClosed();

                Log.v("INTERSTITIAL_START_AM", "Closed");
            }

            @Override
            public void b(a_2 adError) {
                super.b(adError);
                appOpenListener.onAppOpenFailed();

                Log.v("INTERSTITIAL_START_AM", "Error: " + adError.c());
            }

            @Override
            public void d() {
                super.d();
                appOpenListener.onAppOpened();

                Log.v("INTERSTITIAL_START_AM", "Opened");
            }
        };

        h6.a_2.a(mContext, mContext.getString(R.string.appOpen_adMob),
                new f_2.a_2()
                        .c(testRequestId)
                        .d(), 1,  new h6.a_2.a_3() {
                    @Override
                    public void b(h6.a_2 appOpenAd) {
                        super.b(appOpenAd);

                        // The ad shows only while the splash still allows it; once the splash
                        // timer has ended, a late load is just logged.
                        if(StartActivity.showAppOpen) {
                            appOpenAd.c(mContext);
                            appOpenAd.b(fullScreenContentCallback);
                        }

                        Log.v("INTERSTITIAL_START_AM", "Loaded");
                    }

                    @Override
                    public void a(o_2 adError) {
                        super.a(adError);
                        // A failed load turns off app-open ads for the rest of the process.
                        StartActivity.showAppOpen = false;
                        appOpenListener.onAppOpenFailed();

                        Log.v("INTERSTITIAL_START_AM", "Error: " + adError.c());
                    }
                });
    }

    public void loadRewardedVideo() {
        adMobRewardedListener = new AdMobRewardedListener();
        mRewardedVideoAd = q_2.a(mContext);
        mRewardedVideoAd.b(adMobRewardedListener);
        mRewardedVideoAd.a(mContext.getString(R.string.rewarded_adMob),
                new f_2.a_2().c(debug ? testRequestId : "")
                        .b(AdMobAdapter.class, consent)
                        .d());
    }

    /**
     * The reward callback casts the current activity to RewardListener, so any activity that uses
     * rewarded ads must implement it.
     */
    private class AdMobRewardedListener implements d_2 {

        @Override
        public void a(b_2 rewardItem) {
            ((RewardListener) mContext).onRewarded();
            if (debug) Log.e("TEST", "AdMob Reward Video Rewarded");
        }

        @Override
        public void J() {
            if (debug) Log.e("TEST", "AdMob Reward Video Started");
        }

        @Override
        public void c1() {
            if (debug) Log.e("TEST", "AdMob Reward Video Closed");
            // A new rewarded ad is requested each time one closes, so one is ready next time.
            loadRewardedVideo();
        }

        @Override
        public void d1() {
            if (debug) Log.e("TEST", "AdMob Reward Video Opened");
        }

        @Override
        public void k1() {
            if (debug) Log.e("TEST", "AdMob Reward Video Loaded");
        }

        @Override
        public void u0() {
            if (debug) Log.e("TEST", "AdMob Reward Video Left Application");
        }

        @Override
        public void L() {
            if (debug) Log.e("TEST", "AdMob Reward Video Completed");
        }

        @Override
        public void p0(int errorCode) {
            if (debug) Log.e("TEST", "AdMob Reward Video Failed");
        }
    }

    /**
     * Requests nativeNo ads; each success or failure counts once, and the listener fires when the
     * count reaches nativeNo.
     */
    public void loadCategoryNativeAds(AdsListener adsListener, String uRandomId, int nativeNo) {

        if (unifiedNativeAdsCategory == null)
            unifiedNativeAdsCategory = new ArrayList<>();

        // The count restarts at 0, and the first ad to arrive, even after failures, clears the last batch.
        nativeCount = 0;
        nativeCleared = false;

        new e_2.a_2(mContext, uRandomId)
                .e(unifiedNativeAd -> addCategoryNativeAd(nativeNo, adsListener, unifiedNativeAd))
                .f(new f6.c_2() {
                    @Override
                    public void E(int errorCode) {
                        nativeCount++;
                        if (nativeCount == nativeNo) {
                            // After failures, the listener fires only if some ad from any batch is
                            // stored.
                            if (!unifiedNativeAdsCategory.isEmpty())
                                adsListener.onAdsLoaded();
                        }
                        if (debug) Log.e("TEST", "AdMob Native Failed: " + errorCode);
                    }
                })
                .g(new j6.c_2.a_2()
                        .a()).a()
                .b(new f_2.a_2().c(debug ? testRequestId : "")
                        .b(AdMobAdapter.class, consent)
                        .d(), nativeNo);
    }

    private void addCategoryNativeAd(int nativeNo, AdsListener adsListener, UnifiedNativeAd unifiedNativeAd) {
        // Clears here, not at request time, so the old batch stays usable until a new ad comes in.
        if (!nativeCleared) {
            unifiedNativeAdsCategory.clear();
            nativeCleared = true;
        }
        unifiedNativeAdsCategory.add(unifiedNativeAd);
        nativeCount++;
        // With failures, the last success does not hit nativeNo, so the failure path may fire
        // instead.
        if (nativeCount == nativeNo)
            adsListener.onAdsLoaded();
        if (debug) Log.e("TEST", "AdMob Native Loaded");
    }

    public ArrayList<UnifiedNativeAd> getCategoryNativeAds() {
        return unifiedNativeAdsCategory;
    }

    public void loadContentNativeAds(AdsListener adsListener, String uRandomId, int nativeNo) {

        if (unifiedNativeAdsContent == null)
            unifiedNativeAdsContent = new ArrayList<>();
        else if (unifiedNativeAdsContent.size() == nativeNo) {
            adsListener.onAdsLoaded();
            return;
        }

        nativeCountContent = 0;
        nativeClearedContent = false;

        new e_2.a_2(mContext, uRandomId)
                .e(unifiedNativeAd -> addContentNativeAd(nativeNo, adsListener, unifiedNativeAd))
                .f(new f6.c_2() {
                    @Override
                    public void E(int errorCode) {
                        nativeCountContent++;
                        if (nativeCountContent == nativeNo) {
                            if (!unifiedNativeAdsContent.isEmpty())
                                adsListener.onAdsLoaded();
                        }
                        if (debug) Log.e("TEST", "AdMob Native Failed: " + errorCode);
                    }
                })
                .g(new j6.c_2.a_2()
                        .a()).a()
                .b(new f_2.a_2()
                        .c(debug ? testRequestId : "")
                        .b(AdMobAdapter.class, consent)
                        .d(), nativeNo);
    }

    private void addContentNativeAd(int nativeNo, AdsListener adsListener, UnifiedNativeAd unifiedNativeAd) {
        if (!nativeClearedContent) {
            unifiedNativeAdsContent.clear();
            nativeClearedContent = true;
        }
        unifiedNativeAdsContent.add(unifiedNativeAd);
        nativeCountContent++;
        if (nativeCountContent == nativeNo)
            adsListener.onAdsLoaded();
        if (debug) Log.e("TEST", "AdMob Native Loaded");
    }

    /**
     * Returns null, not an empty list, when nothing is loaded.
     */
    public ArrayList<UnifiedNativeAd> getContentNativeAds() {
        if (unifiedNativeAdsContent != null && unifiedNativeAdsContent.size() != 0)
            return unifiedNativeAdsContent;
        return null;
    }

    /**
     * Ad modes 2 and 3 build the interstitials once, and only when the three arrays have equal
     * length.
     */
    public void initAdActions(int adsMode) {
        if (adsMode == 2 || adsMode == 3) {
            if (actionsAd.size() == 0) {
                String[] actionNames = mContext.getResources().getStringArray(R.array.actionNames);
                String[] adMobActions = mContext.getResources().getStringArray(R.array.actionAdMob);
                String[] actionFire = mContext.getResources().getStringArray(R.array.actionFire);
                if (actionNames.length == adMobActions.length && actionNames.length == actionFire.length) {
                    for (int i = 0; i < actionNames.length; i++) {
                        actionsAd.add(new MyInterstitial(actionNames[i],
                                adMobActions[i],
                                Integer.parseInt(actionFire[i])));
                    }
                }
            }
        }
    }

    /**
     * Shows the interstitial whose name matches calledFrom; nothing shows during the 10 s cooldown
     * or while one is already fired.
     */
    public boolean tryShowInterstitial(String calledFrom) {
        if (!adTimeReady) return false;
        for (int i = 0; i < actionsAd.size(); i++) {
            if (actionsAd.get(i).name.equalsIgnoreCase(calledFrom)) {
                if (!isInterstitialFired) {
                    // Stays true until the ad closes, which blocks other interstitials.
                    isInterstitialFired = actionsAd.get(i).showIfReady();
                    return isInterstitialFired;
                }
            }
        }
        return false;
    }

    public class MyInterstitial {
        String name;
        int actionFire;
        /**
         * Counts calls to decide which one shows the ad.
         */
        int currentActionFire = 0;
        int adMobAdTryCounter = 0;
        n_2 adMobAd;

        private MyInterstitial(String name, String adMobAction, int actionFire) {
            this.name = name;
            this.actionFire = actionFire;

            adMobAd = new n_2(mContext);
            adMobAd.f(adMobAction);
            adMobAd.d(new f6.c_2() {

                @Override
                public void B() {
                    super.B();
                    // Each close restarts the retry budget and loads the next ad at once.
                    adMobAdTryCounter = 0;
                    f_2 adRequest = new
                            f_2.a_2()
                            .c(debug ? testRequestId : "")
                            .b(AdMobAdapter.class, consent)
                            .d();
                    if (adMobAd != null)
                        adMobAd.c(adRequest);

                    isInterstitialDisplayed = false;
                    isInterstitialFired = false;
                    if (debug) Log.e("TEST", "AdMob Interstitial Closed");

                    // The listener must be set before any interstitial closes, or this throws.
                    interstitialListener.onInterstitialClosed(name);
                }

                @Override
                public void E(int errorCode) {
                    super.E(errorCode);
                    adMobAdTryCounter++;

                    // Up to three reloads after the first failure, so at most four failures in a
                    // row.
                    if (adMobAdTryCounter < 4) {
                        if (adMobAd != null) {
                            f_2 adRequest = new
                                    f_2.a_2()
                                    .c(debug ? testRequestId : "")
                                    .b(AdMobAdapter.class, consent)
                                    .d();
                            adMobAd.c(adRequest);
                        }
                    }
                    if (debug) Log.e("TEST", "AdMob Interstitial Failed to Load");
                }

                @Override
                public void J() {
                    super.J();
                    if (debug) Log.e("TEST", "AdMob Interstitial Left Application");
                }

                @Override
                public void L() {
                    super.L();
                    if (debug) Log.e("TEST", "AdMob Interstitial Loaded");
                }

                @Override
                public void N() {
                    super.N();
                    isInterstitialDisplayed = true;
                    if (debug) Log.e("TEST", "AdMob Interstitial Opened");
                }
            });

            f_2 adRequest = new
                    f_2.a_2()
                    .c(debug ? testRequestId : "")
                    .b(AdMobAdapter.class, consent)
                    .d();

            adMobAd.c(adRequest);
        }

        private boolean showIfReady() {
            // Shows on every actionFire-th call; with actionFire 3, calls 3, 6, 9 and so on. 0
            // turns it off, and the counter still goes up when the ad is not loaded.
            if (actionFire != 0 &&  ++currentActionFire % actionFire == 0 && !isInterstitialDisplayed) {
                if (adMobAd != null && adMobAd.b()) {
                    adMobAd.i();
                    scheduleAdReady();
                    return true;
                }
            }
            return false;
        }
    }

    /**
     * After an ad is shown, tryShowInterstitial refuses for 10000 ms.
     */
    private void scheduleAdReady() {
        adTimeReady = false;
        new Handler().postDelayed(() -> markAdTimeReady(), 10000);
    }

    private void markAdTimeReady() {
        adTimeReady = true;
    }

}
