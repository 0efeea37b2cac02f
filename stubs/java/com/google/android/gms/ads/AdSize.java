// Stand-in for Google Mobile Ads (not served here): the banner size; banners never fill.
package com.google.android.gms.ads;

public final class AdSize {

    public static final AdSize BANNER = new AdSize();

    private AdSize() {
    }
}
