package com.google.android.gms.ads;

/** Stand-in for Google Mobile Ads' AdListener (an ad service, not to be had here). */
public abstract class AdListener {
    public void onAdFailedToLoad(int errorCode) {
    }

    public void onAdLoaded() {
    }
}
