// Stand-in for Google Mobile Ads (not served here): rewarded load callback; ads never fill, so only failures arrive.
package com.google.android.gms.ads.rewarded;

import com.google.android.gms.ads.AdLoadCallback;

public abstract class RewardedAdLoadCallback extends AdLoadCallback<RewardedAd> {
}
