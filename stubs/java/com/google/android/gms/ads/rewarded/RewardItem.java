// Stand-in for Google Mobile Ads (not served here): the reward of a rewarded ad; ads never fill, so none is ever earned.
package com.google.android.gms.ads.rewarded;

public interface RewardItem {
}
