package com.google.android.gms.ads;

import android.content.Context;
import android.view.View;

/**
 * Stand-in for Google Mobile Ads' banner view (an ad service, not to be had here): no network ad
 * is fetched, and loadAd tells the listener that the ad has loaded.
 */
public class AdView extends View {
    private AdListener mAdListener = null;

    public AdView(final Context context) {
        super(context);
    }

    public void setAdUnitId(final String adUnitId) {
    }

    public void setAdSize(final AdSize adSize) {
    }

    public void setAdListener(final AdListener adListener) {
        mAdListener = adListener;
    }

    /**
     * Reports a load at once, where the real AdView fetches asynchronously.
     */
    public void loadAd(final AdRequest adRequest) {
        mAdListener.onAdLoaded();
    }
}
