package com.google.android.gms.ads;

/**
 * Stand-in for Google Mobile Ads' native express ad view; the app only declares a field of it.
 */
public class NativeExpressAdView {
}
