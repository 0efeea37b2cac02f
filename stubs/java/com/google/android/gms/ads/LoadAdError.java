// Stand-in for Google Mobile Ads (not served here): the error every load reports, because ads never fill.
package com.google.android.gms.ads;

public class LoadAdError {

    private final String message;

    public LoadAdError(String message) {
        this.message = message;
    }

    public String getMessage() {
        return message;
    }
}
