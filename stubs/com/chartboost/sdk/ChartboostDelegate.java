package com.chartboost.sdk;

/** Stand-in for Chartboost's delegate (an ad service, not to be had here). */
public abstract class ChartboostDelegate {
    public void didDismissInterstitial(final String location) {
    }

    public void didDismissMoreApps(final String location) {
    }

    public void didDismissRewardedVideo(final String location) {
    }
}
