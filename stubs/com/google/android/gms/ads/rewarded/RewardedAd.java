// Stand-in for the Google Mobile Ads SDK class of this name: every load succeeds on the main looper.
// show() grants no reward unless a test has called setWatchedToEnd(true) (default false; nothing
// else sets it), so the ad-free window is earned only by an ad watched to the end.
package com.google.android.gms.ads.rewarded;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.OnUserEarnedRewardListener;

public class RewardedAd {

    private static boolean watchedToEnd = false;

    private RewardedAd() {
    }

    /** Test hook: whether the next shown ads count as watched to the end (and so grant the reward). */
    public static void setWatchedToEnd(boolean watched) {
        watchedToEnd = watched;
    }

    public static void load(Context context, String adUnitId, AdRequest adRequest, RewardedAdLoadCallback callback) {
        new Handler(Looper.getMainLooper()).post(() -> callback.onAdLoaded(new RewardedAd()));
    }

    public void show(Activity activity, OnUserEarnedRewardListener listener) {
        if (watchedToEnd && listener != null) {
            listener.onUserEarnedReward(new RewardItem() {
            });
        }
    }
}
