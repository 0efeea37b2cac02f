package com.renlerel.dpstatus;

import com.google.android.gms.ads.AdSize;

/**
 * Ad settings. The unit ids are Google's public test units; adType comes from settings.php
 * ("ad"), and 0 turns the ads off.
 */
public class AdConfig {

    public static int adType = 1;

    /** Number of results asked for per page by the paged lists. */
    public static int pageSize = 20;

    public static String primaryBannerId = "ca-app-pub-3940256099942544/6300978111";
    public static String secondaryBannerId = "ca-app-pub-3940256099942544/9214589741";
    public static AdSize bannerAdSize = AdSize.BANNER;

    public static String interstitialAdId = "ca-app-pub-3940256099942544/1033173712";
    public static String rewardedAdUnitId = "ca-app-pub-3940256099942544/5224354917";
}
