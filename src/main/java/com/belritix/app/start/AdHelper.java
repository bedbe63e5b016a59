/*
 * Central AdMob helper kept as one shared instance; it loads app-open, rewarded, native and
 * interstitial ads and attaches the stored consent bundle to each request. getInstance must be
 * called with the current activity, because loads, shows and the rewarded callback all go through
 * mContext. Interstitials are grouped into per-action MyInterstitial objects built by
 * initAdActions, and tryShowInterstitial picks one by action name. The static fired and displayed
 * flags, plus a 10-second cooldown, keep two from showing at once. Native ads arrive one callback
 * at a time and are collected into a list before the caller's AdsListener is told.
 */
package com.belritix.app.start;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;

import com.google.ads.mediation.admob.AdMobAdapter;
import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdLoader;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.appopen.AppOpenAd;
import com.google.android.gms.ads.formats.NativeAdOptions;
import com.google.android.gms.ads.formats.UnifiedNativeAd;
import com.google.android.gms.ads.reward.RewardItem;
import com.google.android.gms.ads.reward.RewardedVideoAd;
import com.google.android.gms.ads.reward.RewardedVideoAdListener;
import com.belritix.app.R;

import java.util.ArrayList;

public class AdHelper {

    /**
     * Created by the first getInstance call and kept for the process; later calls only swap in the
     * new activity and refresh the consent value.
     */
    private static AdHelper mInstance;

    Activity mContext;
    /**
     * Network extras sent with every request; holds "npa", read from preferences with default "1".
     */
    Bundle consent;
    private SharedPreferences prefs;

    InterstitialListener interstitialListener;

    RewardedVideoAd mRewardedVideoAd;

    AdMobRewardedListener adMobRewardedListener;

    /**
     * Ad modes 2 and 3 are the ones that enable interstitial actions in initAdActions.
     */
    public static int ACTION_AD_ONLY = 2;

    private int nativeCount;
    private boolean nativeCleared;
    ArrayList<UnifiedNativeAd> unifiedNativeAdsCategory;

    private int nativeCountContent;
    private boolean nativeClearedContent;
    ArrayList<UnifiedNativeAd> unifiedNativeAdsContent;

    /**
     * Set when a show succeeds and cleared only in onAdClosed, so while it is true no other action
     * can fire.
     */
    public static boolean isInterstitialFired = false;
    public static boolean isInterstitialDisplayed = false;

    ArrayList<MyInterstitial> actionsAd = new ArrayList<>();

    private String testRequestId = "AAD26DE3B4FBD47FE4CA0630E369E9EF";
    /**
     * When true, every request adds the test device id; when false, an empty id is passed instead.
     */
    boolean debug = true;

    /**
     * False for 10 seconds after an interstitial is shown, and tryShowInterstitial refuses while
     * it is false.
     */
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

    public static synchronized AdHelper getInstance(Activity ctx) {
        if (mInstance == null) {
            mInstance = new AdHelper(ctx);
        }
        mInstance.mContext = ctx;
        // Re-read on every call so that a consent change in preferences reaches the next request.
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

        FullScreenContentCallback fullScreenContentCallback = new FullScreenContentCallback() {

            @Override
            public void onAdDismissedFullScreenContent() {
                super.onAdDismissedFullScreenContent();
                appOpenListener.onAppOpenClosed();

                Log.v("INTERSTITIAL_START_AM", "Closed");
            }

            @Override
            public void onAdFailedToShowFullScreenContent(AdError adError) {
                super.onAdFailedToShowFullScreenContent(adError);
                appOpenListener.onAppOpenFailed();

                Log.v("INTERSTITIAL_START_AM", "Error: " + adError.getMessage());
            }

            @Override
            public void onAdShowedFullScreenContent() {
                super.onAdShowedFullScreenContent();
                appOpenListener.onAppOpened();

                Log.v("INTERSTITIAL_START_AM", "Opened");
            }
        };

        // The loaded ad is shown only if the splash still allows it when the load completes;
        // StartActivity clears that flag when its timer ends, so a slow load is dropped.
        AppOpenAd.load(mContext, mContext.getString(R.string.appOpen_adMob),
                new AdRequest.Builder()
                        .addTestDevice(testRequestId)
                        .build(), AppOpenAd.APP_OPEN_AD_ORIENTATION_PORTRAIT, new AppOpenAd.AppOpenAdLoadCallback() {
                    @Override
                    public void onAdLoaded(AppOpenAd appOpenAd) {
                        super.onAdLoaded(appOpenAd);

                        if(StartActivity.showAppOpen) {
                            appOpenAd.show(mContext);
                            appOpenAd.setFullScreenContentCallback(fullScreenContentCallback);
                        }

                        Log.v("INTERSTITIAL_START_AM", "Loaded");
                    }

                    @Override
                    public void onAdFailedToLoad(LoadAdError adError) {
                        super.onAdFailedToLoad(adError);
                        // Clearing the flag also stops later loads in this process from being
                        // shown, since only class initialisation sets it to true.
                        StartActivity.showAppOpen = false;
                        appOpenListener.onAppOpenFailed();

                        Log.v("INTERSTITIAL_START_AM", "Error: " + adError.getMessage());
                    }
                });
    }

    /**
     * Each call replaces the listener and requests a new rewarded video; closing a video calls
     * this again, so a new load starts after each close.
     */
    public void loadRewardedVideo() {
        adMobRewardedListener = new AdMobRewardedListener();
        mRewardedVideoAd = MobileAds.getRewardedVideoAdInstance(mContext);
        mRewardedVideoAd.setRewardedVideoAdListener(adMobRewardedListener);
        mRewardedVideoAd.loadAd(mContext.getString(R.string.rewarded_adMob),
                new AdRequest.Builder().addTestDevice(debug ? testRequestId : "")
                        .addNetworkExtrasBundle(AdMobAdapter.class, consent)
                        .build());
    }

    private class AdMobRewardedListener implements RewardedVideoAdListener {

        @Override
        public void onRewarded(RewardItem rewardItem) {
            ((RewardListener) mContext).onRewarded();
            if (debug) Log.e("TEST", "AdMob Reward Video Rewarded");
        }

        @Override
        public void onRewardedVideoStarted() {
            if (debug) Log.e("TEST", "AdMob Reward Video Started");
        }

        @Override
        public void onRewardedVideoAdClosed() {
            if (debug) Log.e("TEST", "AdMob Reward Video Closed");
            loadRewardedVideo();
        }

        @Override
        public void onRewardedVideoAdOpened() {
            if (debug) Log.e("TEST", "AdMob Reward Video Opened");
        }

        @Override
        public void onRewardedVideoAdLoaded() {
            if (debug) Log.e("TEST", "AdMob Reward Video Loaded");
        }

        @Override
        public void onRewardedVideoAdLeftApplication() {
            if (debug) Log.e("TEST", "AdMob Reward Video Left Application");
        }

        @Override
        public void onRewardedVideoCompleted() {
            if (debug) Log.e("TEST", "AdMob Reward Video Completed");
        }

        @Override
        public void onRewardedVideoAdFailedToLoad(int errorCode) {
            if (debug) Log.e("TEST", "AdMob Reward Video Failed");
        }
    }

    /**
     * Asks for nativeNo ads in one request. Every success and every failure advances nativeCount,
     * and the listener is told once the count reaches nativeNo. With nativeNo 3, two ads and one
     * failure give a count of 3 and a list of two.
     */
    public void loadCategoryNativeAds(AdsListener adsListener, String uRandomId, int nativeNo) {

        if (unifiedNativeAdsCategory == null)
            unifiedNativeAdsCategory = new ArrayList<>();

        // The count restarts at 0, and the first ad to arrive, even after failures, clears the last batch.
        nativeCount = 0;
        nativeCleared = false;

        new AdLoader.Builder(mContext, uRandomId)
                .forUnifiedNativeAd(unifiedNativeAd -> addCategoryNativeAd(nativeNo, adsListener, unifiedNativeAd))
                .withAdListener(new AdListener() {
                    @Override
                    public void onAdFailedToLoad(int errorCode) {
                        nativeCount++;
                        // If all nativeNo attempts fail, the list was never cleared, so an earlier
                        // batch still in it is reported as loaded.
                        if (nativeCount == nativeNo) {
                            if (!unifiedNativeAdsCategory.isEmpty())
                                adsListener.onAdsLoaded();
                        }
                        if (debug) Log.e("TEST", "AdMob Native Failed: " + errorCode);
                    }
                })
                .withNativeAdOptions(new NativeAdOptions.Builder()
                        .build()).build()
                .loadAds(new AdRequest.Builder().addTestDevice(debug ? testRequestId : "")
                        .addNetworkExtrasBundle(AdMobAdapter.class, consent)
                        .build(), nativeNo);
    }

    /**
     * The first success of a batch empties the list before adding, so a previous batch is replaced
     * rather than appended to.
     */
    private void addCategoryNativeAd(int nativeNo, AdsListener adsListener, UnifiedNativeAd unifiedNativeAd) {
        if (!nativeCleared) {
            unifiedNativeAdsCategory.clear();
            nativeCleared = true;
        }
        unifiedNativeAdsCategory.add(unifiedNativeAd);
        nativeCount++;
        // Uses == so the listener fires once, at the callback that makes the count exactly
        // nativeNo.
        if (nativeCount == nativeNo)
            adsListener.onAdsLoaded();
        if (debug) Log.e("TEST", "AdMob Native Loaded");
    }

    public ArrayList<UnifiedNativeAd> getCategoryNativeAds() {
        return unifiedNativeAdsCategory;
    }

    /**
     * Counts like the category loader, except that a list already holding exactly nativeNo ads is
     * reused: the listener is called at once and no request is made.
     */
    public void loadContentNativeAds(AdsListener adsListener, String uRandomId, int nativeNo) {

        if (unifiedNativeAdsContent == null)
            unifiedNativeAdsContent = new ArrayList<>();
        else if (unifiedNativeAdsContent.size() == nativeNo) {
            adsListener.onAdsLoaded();
            return;
        }

        nativeCountContent = 0;
        nativeClearedContent = false;

        new AdLoader.Builder(mContext, uRandomId)
                .forUnifiedNativeAd(unifiedNativeAd -> addContentNativeAd(nativeNo, adsListener, unifiedNativeAd))
                .withAdListener(new AdListener() {
                    @Override
                    public void onAdFailedToLoad(int errorCode) {
                        nativeCountContent++;
                        if (nativeCountContent == nativeNo) {
                            if (!unifiedNativeAdsContent.isEmpty())
                                adsListener.onAdsLoaded();
                        }
                        if (debug) Log.e("TEST", "AdMob Native Failed: " + errorCode);
                    }
                })
                .withNativeAdOptions(new NativeAdOptions.Builder()
                        .build()).build()
                .loadAds(new AdRequest.Builder()
                        .addTestDevice(debug ? testRequestId : "")
                        .addNetworkExtrasBundle(AdMobAdapter.class, consent)
                        .build(), nativeNo);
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
     * Returns null instead of an empty list, both before the first load and whenever the list is
     * empty.
     */
    public ArrayList<UnifiedNativeAd> getContentNativeAds() {
        if (unifiedNativeAdsContent != null && unifiedNativeAdsContent.size() != 0)
            return unifiedNativeAdsContent;
        return null;
    }

    /**
     * Builds the action list once, for ad modes 2 and 3 only; the three string arrays are read in
     * parallel by index.
     */
    public void initAdActions(int adsMode) {
        if (adsMode == ACTION_AD_ONLY || adsMode == 3) {
            if (actionsAd.size() == 0) {
                String[] actionNames = mContext.getResources().getStringArray(R.array.actionNames);
                String[] adMobActions = mContext.getResources().getStringArray(R.array.actionAdMob);
                String[] actionFire = mContext.getResources().getStringArray(R.array.actionFire);
                // Arrays of different lengths leave the list empty, so tryShowInterstitial never
                // finds an action.
                if (actionNames.length == adMobActions.length && actionNames.length == actionFire.length) {
                    for (int i = 0; i < actionNames.length; i++) {
                        // Each entry's fire interval is parsed with parseInt, which throws on
                        // non-numeric text.
                        actionsAd.add(new MyInterstitial(actionNames[i],
                                adMobActions[i],
                                Integer.parseInt(actionFire[i])));
                    }
                }
            }
        }
    }

    /**
     * Returns true only if an ad was actually shown. Names match case-insensitively, and a match
     * is skipped while another interstitial is already fired. During the cooldown nothing is
     * tried.
     */
    public boolean tryShowInterstitial(String calledFrom) {
        if (!adTimeReady) return false;
        for (int i = 0; i < actionsAd.size(); i++) {
            if (actionsAd.get(i).name.equalsIgnoreCase(calledFrom)) {
                if (!isInterstitialFired) {
                    isInterstitialFired = actionsAd.get(i).showIfReady();
                    return isInterstitialFired;
                }
            }
        }
        return false;
    }

    /**
     * One interstitial per action; it starts loading its ad as soon as it is built and reloads
     * after each close.
     */
    public class MyInterstitial {
        String name;
        int actionFire;
        /**
         * Counts show attempts for this action; showIfReady increments it on every call.
         */
        int currentActionFire = 0;
        /**
         * Counts failed loads since the last close and is reset only when an ad closes.
         */
        int adMobAdTryCounter = 0;
        InterstitialAd adMobAd;

        private MyInterstitial(String name, String adMobAction, int actionFire) {
            this.name = name;
            this.actionFire = actionFire;

            adMobAd = new InterstitialAd(mContext);
            adMobAd.setAdUnitId(adMobAction);
            adMobAd.setAdListener(new AdListener() {

                @Override
                public void onAdClosed() {
                    super.onAdClosed();
                    adMobAdTryCounter = 0;
                    AdRequest adRequest = new
                            AdRequest.Builder()
                            .addTestDevice(debug ? testRequestId : "")
                            .addNetworkExtrasBundle(AdMobAdapter.class, consent)
                            .build();
                    if (adMobAd != null)
                        adMobAd.loadAd(adRequest);

                    isInterstitialDisplayed = false;
                    isInterstitialFired = false;
                    if (debug) Log.e("TEST", "AdMob Interstitial Closed");

                    // Precondition: setInterstitialListener must have been called, since the
                    // listener is used here without a null check.
                    interstitialListener.onInterstitialClosed(name);
                }

                @Override
                public void onAdFailedToLoad(int errorCode) {
                    super.onAdFailedToLoad(errorCode);
                    adMobAdTryCounter++;

                    // Retries while the counter is below 4, which means the first load plus three
                    // retries; after that no further request is made until a close resets it.
                    if (adMobAdTryCounter < 4) {
                        if (adMobAd != null) {
                            AdRequest adRequest = new
                                    AdRequest.Builder()
                                    .addTestDevice(debug ? testRequestId : "")
                                    .addNetworkExtrasBundle(AdMobAdapter.class, consent)
                                    .build();
                            adMobAd.loadAd(adRequest);
                        }
                    }
                    if (debug) Log.e("TEST", "AdMob Interstitial Failed to Load");
                }

                @Override
                public void onAdLeftApplication() {
                    super.onAdLeftApplication();
                    if (debug) Log.e("TEST", "AdMob Interstitial Left Application");
                }

                @Override
                public void onAdLoaded() {
                    super.onAdLoaded();
                    if (debug) Log.e("TEST", "AdMob Interstitial Loaded");
                }

                @Override
                public void onAdOpened() {
                    super.onAdOpened();
                    // Raised here and cleared on close, so showIfReady refuses while any
                    // interstitial is on screen.
                    isInterstitialDisplayed = true;
                    if (debug) Log.e("TEST", "AdMob Interstitial Opened");
                }
            });

            AdRequest adRequest = new
                    AdRequest.Builder()
                    .addTestDevice(debug ? testRequestId : "")
                    .addNetworkExtrasBundle(AdMobAdapter.class, consent)
                    .build();

            adMobAd.loadAd(adRequest);
        }

        private boolean showIfReady() {
            // The pre-increment runs before the displayed check, so every call with a nonzero
            // actionFire counts. With actionFire 3, calls 1 and 2 fail the modulo and call 3
            // passes; if the ad is not loaded then, the next chance is call 6. actionFire 0
            // disables the action and short-circuits before the modulo.
            if (actionFire != 0 &&  ++currentActionFire % actionFire == 0 && !isInterstitialDisplayed) {
                if (adMobAd != null && adMobAd.isLoaded()) {
                    adMobAd.show();
                    scheduleAdReady();
                    return true;
                }
            }
            return false;
        }
    }

    /**
     * The Handler is bound to the calling thread's looper, so markAdTimeReady runs on that thread
     * 10000 ms later.
     */
    private void scheduleAdReady() {
        adTimeReady = false;
        new Handler().postDelayed(() -> markAdTimeReady(), 10000);
    }

    private void markAdTimeReady() {
        adTimeReady = true;
    }

}
