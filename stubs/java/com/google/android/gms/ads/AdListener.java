// Stand-in for Google Mobile Ads (not served here): banner callbacks; with ads that never fill only onAdFailedToLoad is called.
package com.google.android.gms.ads;

public abstract class AdListener {

    public void onAdLoaded() {
    }

    public void onAdFailedToLoad(LoadAdError error) {
    }
}
