// Stand-in for Google Mobile Ads (not served here): full-screen ad load callback; ads never fill, so only onAdFailedToLoad is called.
package com.google.android.gms.ads;

public abstract class AdLoadCallback<T> {

    public void onAdLoaded(T ad) {
    }

    public void onAdFailedToLoad(LoadAdError error) {
    }
}
