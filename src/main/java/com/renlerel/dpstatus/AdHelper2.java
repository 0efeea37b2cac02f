package com.renlerel.dpstatus;

import android.content.Context;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.LoadAdError;

import java.util.ArrayList;

/**
 * Banner AdViews that sit in list rows. An AdView that has not filled is tagged "-1", so the
 * adapters show the in-house banner in its place; the tag is cleared when it fills.
 */
public class AdHelper2 {

    /** A new inline banner; with loadNow true it is loaded at once, else by loadAdViews. */
    public static AdView createAdView(Context context, boolean loadNow) {
        AdView adView = new AdView(context);
        adView.setAdUnitId(AdConfig.primaryBannerId);
        adView.setAdSize(AdConfig.bannerAdSize);
        adView.setTag("-1");
        if (loadNow) {
            load(adView);
        }
        return adView;
    }

    /** Loads every AdView in the list (other entries are skipped). */
    public static void loadAdViews(ArrayList list) {
        for (Object item : list) {
            if (item instanceof AdView) {
                load((AdView) item);
            }
        }
    }

    private static void load(final AdView adView) {
        if (AdConfig.adType == 0) {
            return;
        }
        adView.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {
                adView.setTag(null);
            }

            @Override
            public void onAdFailedToLoad(LoadAdError error) {
                AppUtils.log("inline ad failed: " + error.getMessage());
                adView.setTag("-1");
            }
        });
        adView.loadAd(new AdRequest.Builder().build());
    }
}
