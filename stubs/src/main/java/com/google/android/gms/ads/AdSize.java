package com.google.android.gms.ads;

/**
 * Stand-in for Google Mobile Ads' ad sizes (see AdView).
 */
public final class AdSize {

    public static final AdSize BANNER = new AdSize();

    private AdSize() {
    }
}
