package com.google.android.gms.ads;

/** Stand-in for Google Mobile Ads' AdSize (an ad service, not to be had here). */
public final class AdSize {
    /**
     * SMART_BANNER carries no dimensions here, unlike Google Mobile Ads, which sizes it to the
     * screen.
     */
    public static final AdSize SMART_BANNER = new AdSize();
}
