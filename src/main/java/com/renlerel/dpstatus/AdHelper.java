/*
 * Wraps the Google Mobile Ads SDK for one Context. Banners are placed inside a container view, and
 * a second unit is tried when the first fails. One interstitial and one rewarded ad are held in
 * fields until they are shown. The load methods store the unit id, listener and reload flag, so
 * the show methods can request the next ad with the same settings. A show call does nothing until
 * a load has filled its field, and each show clears that field.
 */
package com.renlerel.dpstatus;

import android.app.Activity;
import android.content.Context;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.OnUserEarnedRewardListener;
import com.google.android.gms.ads.interstitial.InterstitialAd;
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback;
import com.google.android.gms.ads.rewarded.RewardItem;
import com.google.android.gms.ads.rewarded.RewardedAd;
import com.google.android.gms.ads.rewarded.RewardedAdLoadCallback;

/**
 * Loads and shows the banner, interstitial and rewarded ads of one screen.
 * With AdConfig.adType 0 nothing is requested and every load ends in onAdFailed.
 */
public class AdHelper {

    private static final String TAG = "AdHelper";

    /**
     * Reports the outcome of an interstitial or rewarded load; with ads turned off, onAdFailed is
     * called synchronously from the load method.
     */
    public interface AdListener {
        void onAdLoaded();

        void onAdFailed();
    }

    public interface BannerAdListener {
        void onAdFailed();
    }

    public interface RewardListener {
        void onRewarded();
    }

    /**
     * showInterstitial works only when this context is an Activity; showRewarded takes its
     * Activity as a parameter.
     */
    private final Context context;
    private InterstitialAd interstitialAd;
    private String interstitialUnitId;
    private boolean reloadInterstitial;
    private AdListener interstitialListener;
    private RewardedAd rewardedAd;
    private String rewardedUnitId;
    private boolean reloadRewarded;
    private AdListener rewardedListener;

    public AdHelper(Context context) {
        this.context = context;
    }

    private static boolean adsEnabled() {
        return AdConfig.adType != 0;
    }

    /**
     * Loads an interstitial. With reload true, a new one is loaded each time one is shown.
     */
    public void loadInterstitial(String unitId, boolean reload, final AdListener listener) {
        interstitialUnitId = unitId;
        reloadInterstitial = reload;
        interstitialListener = listener;
        // The previous ad is dropped first, so isInterstitialLoaded stays false until the new load
        // callback fills the field.
        interstitialAd = null;
        if (!adsEnabled()) {
            listener.onAdFailed();
            return;
        }
        InterstitialAd.load(context, unitId, new AdRequest.Builder().build(), new InterstitialAdLoadCallback() {
            @Override
            public void onAdLoaded(InterstitialAd ad) {
                interstitialAd = ad;
                listener.onAdLoaded();
            }

            @Override
            public void onAdFailedToLoad(LoadAdError error) {
                Log.d(TAG, "interstitial failed: " + error.getMessage());
                interstitialAd = null;
                listener.onAdFailed();
            }
        });
    }

    public boolean isInterstitialLoaded() {
        return interstitialAd != null;
    }

    public void showInterstitial() {
        // Returns silently when nothing is loaded or the context is not an Activity.
        if (interstitialAd == null || !(context instanceof Activity)) {
            return;
        }
        interstitialAd.show((Activity) context);
        // An interstitial object can be shown only once, so the field is cleared right after show.
        interstitialAd = null;
        if (reloadInterstitial) {
            // The stored listener is reused, so it hears onAdLoaded or onAdFailed again for the
            // next ad.
            loadInterstitial(interstitialUnitId, true, interstitialListener);
        }
    }

    /**
     * Loads a rewarded ad. With reload true, a new one is loaded each time one is shown.
     */
    public void loadRewarded(String unitId, boolean reload, final AdListener listener) {
        rewardedUnitId = unitId;
        reloadRewarded = reload;
        rewardedListener = listener;
        // Same reset as for the interstitial: isRewardedLoaded is false until this load's callback
        // arrives.
        rewardedAd = null;
        if (!adsEnabled()) {
            listener.onAdFailed();
            return;
        }
        RewardedAd.load(context, unitId, new AdRequest.Builder().build(), new RewardedAdLoadCallback() {
            @Override
            public void onAdLoaded(RewardedAd ad) {
                rewardedAd = ad;
                listener.onAdLoaded();
            }

            @Override
            public void onAdFailedToLoad(LoadAdError error) {
                Log.d(TAG, "rewarded failed: " + error.getMessage());
                rewardedAd = null;
                listener.onAdFailed();
            }
        });
    }

    public boolean isRewardedLoaded() {
        return rewardedAd != null;
    }

    public void showRewarded(Activity activity, final RewardListener listener) {
        if (rewardedAd == null) {
            return;
        }
        rewardedAd.show(activity, new OnUserEarnedRewardListener() {
            @Override
            public void onUserEarnedReward(RewardItem reward) {
                // Called only when the SDK reports an earned reward; closing the ad early produces
                // no call.
                listener.onRewarded();
            }
        });
        // The rewarded object is likewise single-use, so it is cleared right after show.
        rewardedAd = null;
        if (reloadRewarded) {
            loadRewarded(rewardedUnitId, true, rewardedListener);
        }
    }

    /** A banner of AdConfig.bannerAdSize; the container is left as it is when it fails. */
    public void loadBanner(ViewGroup container, String id) {
        // With a null listener, a failure leaves the empty AdView in the container.
        loadBanner(container, id, AdConfig.bannerAdSize, null);
    }

    /**
     * A banner from primaryId, then from fallbackId when that fails. With hideOnFail true the
     * container is hidden when neither fills.
     */
    public void loadBanner(final ViewGroup container, String primaryId, final String fallbackId, final boolean hideOnFail) {
        loadBanner(container, primaryId, AdConfig.bannerAdSize, new BannerAdListener() {
            @Override
            public void onAdFailed() {
                // The fallback unit is tried at the same size; whether its own failure hides the
                // container depends on hideOnFail.
                loadFallbackBanner(container, fallbackId, AdConfig.bannerAdSize, hideOnFail);
            }
        });
    }

    /** Puts a banner in the container; listener (may be null) hears when it fails. */
    public void loadBanner(ViewGroup container, String id, AdSize size, final BannerAdListener listener) {
        if (container == null) {
            return;
        }
        // A new AdView is made on every call, and removeAllViews makes it replace any earlier
        // banner in the container.
        AdView adView = new AdView(context);
        adView.setAdUnitId(id);
        adView.setAdSize(size);
        container.removeAllViews();
        container.addView(adView);
        // With adType 0, the primary fails at once, then the fallback fails at once, so a
        // container loaded with hideOnFail true ends up hidden.
        if (!adsEnabled()) {
            if (listener != null) {
                listener.onAdFailed();
            }
            return;
        }
        adView.setAdListener(new com.google.android.gms.ads.AdListener() {
            @Override
            public void onAdFailedToLoad(LoadAdError error) {
                Log.d(TAG, "banner failed: " + error.getMessage());
                if (listener != null) {
                    listener.onAdFailed();
                }
            }
        });
        adView.loadAd(new AdRequest.Builder().build());
    }

    /** The second try of a banner; with hideOnFail true the container is hidden when it fails. */
    public void loadFallbackBanner(final ViewGroup container, String id, AdSize size, final boolean hideOnFail) {
        loadBanner(container, id, size, new BannerAdListener() {
            @Override
            public void onAdFailed() {
                if (hideOnFail) {
                    // GONE rather than INVISIBLE, so the empty container takes no space in the
                    // layout.
                    container.setVisibility(View.GONE);
                }
            }
        });
    }
}
