/* Stand-in for AdMob's RewardItem (play-services-ads 19): the reward a rewarded video grants. */
package w6;

public interface b_2 {
}
