// Stand-in for Google Mobile Ads (not served here): interstitial load callback; ads never fill, so only failures arrive.
package com.google.android.gms.ads.interstitial;

import com.google.android.gms.ads.AdLoadCallback;

public abstract class InterstitialAdLoadCallback extends AdLoadCallback<InterstitialAd> {
}
