// Stand-in for Google Mobile Ads (not served here): initialize() only logs; the ads never fill.
package com.google.android.gms.ads;

import android.content.Context;
import android.util.Log;

public class MobileAds {

    private MobileAds() {
    }

    public static void initialize(Context context) {
        Log.d("MobileAds", "initialized (stand-in, ads never fill)");
    }
}
