/*
 * Every call here only writes a debug log line, and show opens a local dialog in place of an ad.
 * startWithAppId ignores the activity and signature, while the Chartboost SDK starts its session
 * with them.
 */
package com.chartboost.sdk;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.util.Log;

/**
 * Stand-in for the Chartboost SDK (an ad service, not to be had here). Each call is logged under
 * the tag "Chartboost"; an interstitial or More Apps is a plain dialog titled with its location,
 * whose Close tells the delegate that the ad was dismissed.
 */
public final class Chartboost {
    private static final String TAG = "Chartboost";

    private static ChartboostDelegate sDelegate = null;
    private static Activity sActivity = null;

    public static void startWithAppId(final Activity activity, final String appId, final String appSignature) {
        Log.d(TAG, "startWithAppId " + appId);
    }

    public static void setDelegate(final ChartboostDelegate delegate) {
        Log.d(TAG, "setDelegate");
        sDelegate = delegate;
    }

    public static void onCreate(final Activity activity) {
        Log.d(TAG, "onCreate");
        sActivity = activity;
    }

    public static void onStart(final Activity activity) {
        Log.d(TAG, "onStart");
    }

    public static void onResume(final Activity activity) {
        Log.d(TAG, "onResume");
    }

    public static void onPause(final Activity activity) {
        Log.d(TAG, "onPause");
    }

    public static void onStop(final Activity activity) {
        Log.d(TAG, "onStop");
    }

    public static void onDestroy(final Activity activity) {
        Log.d(TAG, "onDestroy");
    }

    public static void cacheInterstitial(final String location) {
        Log.d(TAG, "cacheInterstitial " + location);
    }

    public static void cacheRewardedVideo(final String location) {
        Log.d(TAG, "cacheRewardedVideo " + location);
    }

    public static void showInterstitial(final String location) {
        Log.d(TAG, "showInterstitial " + location);
        show(location, false);
    }

    public static void showMoreApps(final String location) {
        Log.d(TAG, "showMoreApps " + location);
        show(location, true);
    }

    private static void show(final String location, final boolean isMoreApps) {
        new AlertDialog.Builder(sActivity)
        .setTitle(location)
        .setPositiveButton("Close", new DialogInterface.OnClickListener() {
            public void onClick(final DialogInterface dialog, final int which) {
                if (isMoreApps) {
                    sDelegate.didDismissMoreApps(location);
                } else {
                    sDelegate.didDismissInterstitial(location);
                }
            }
        })
        .show();
    }
}
