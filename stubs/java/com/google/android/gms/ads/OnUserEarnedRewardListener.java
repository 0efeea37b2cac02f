// Stand-in for Google Mobile Ads (not served here): reward callback of a rewarded ad; ads never fill, so it is never called.
package com.google.android.gms.ads;

import com.google.android.gms.ads.rewarded.RewardItem;

public interface OnUserEarnedRewardListener {
    void onUserEarnedReward(RewardItem reward);
}
