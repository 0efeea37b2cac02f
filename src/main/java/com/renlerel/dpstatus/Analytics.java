package com.renlerel.dpstatus;

import android.app.Activity;

/** Screen views go to the log through App (no analytics service). */
public class Analytics {

    public static void logScreen(Activity activity) {
        App.getInstance().logScreenView(activity.getClass().getSimpleName());
    }
}
