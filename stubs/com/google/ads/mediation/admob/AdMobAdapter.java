/* Stand-in for AdMob's AdMobAdapter: named only as the key of the network extras in an ad request. */
package com.google.ads.mediation.admob;

public final class AdMobAdapter {
}
