package com.google.android.gms.ads;

/**
 * Stand-in for the Google Mobile Ads banner size. Only the smart banner constant exists.
 */
public class AdSize {

    public static final AdSize SMART_BANNER = new AdSize();

    private AdSize() {
    }
}
