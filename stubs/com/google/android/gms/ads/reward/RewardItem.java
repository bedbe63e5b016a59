/* Stand-in for AdMob's RewardItem (play-services-ads 19): the reward a rewarded video grants. */
package com.google.android.gms.ads.reward;

/**
 * Declares no methods, unlike AdMob's, which has getType and getAmount.
 */
public interface RewardItem {
}
