// Stand-in for the Google Mobile Ads SDK interface of this name: the reward a rewarded ad grants
// (the app reads nothing from it).
package com.google.android.gms.ads.rewarded;

public interface RewardItem {
}
