package com.google.android.gms.ads;

/** Stand-in for Google Mobile Ads' AdRequest (an ad service, not to be had here). */
public final class AdRequest {
    public static final class Builder {
        public AdRequest build() {
            return new AdRequest();
        }
    }
}
