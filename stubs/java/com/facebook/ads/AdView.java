// Stand-in for Facebook Audience Network's AdView (not served here): the app only tests list items
// with instanceof, so this is a plain, empty view container that never shows an ad.
package com.facebook.ads;

import android.content.Context;
import android.widget.RelativeLayout;

public class AdView extends RelativeLayout {

    public AdView(Context context) {
        super(context);
    }
}
