/*
 * Drives a full app start under Robolectric and prints what the home screen shows, as a run rather
 * than a check: it asserts nothing. It starts the local backend, builds SplashActivity, waits for
 * Next to become visible, clicks it, then builds MainActivity from the intent the click recorded.
 * After the latest list fills it waits one more second so the other lists can load, then walks
 * each list's child views and prints their visible non-empty texts.
 */
package com.renlerel.dpstatus;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import androidx.recyclerview.widget.RecyclerView;
import com.renlerel.activity.MainActivity;
import com.renlerel.activity.SplashActivity;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * The README's start command (not one of the tests: run it with -Dtest=AppLaunch). Starts the backend stand-in,
 * launches the app as Android does (SplashActivity, Next into MainActivity) and prints what the home page shows.
 */
@RunWith(RobolectricTestRunner.class)
public class AppLaunch {
    @Test
    public void launch() throws Exception {
        System.out.println("Backend stand-in at " + Backend.start().baseUrl());
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        View next = splash.findViewById(R.id.next);
        Loopers.idleUntil(() -> next.getVisibility() == View.VISIBLE, 10000);
        next.performClick();
        // Robolectric records started activities instead of launching them, so the intent is read
        // back from the shadow and MainActivity is built from it with the same extras.
        Intent intent = shadowOf(splash).getNextStartedActivity();
        System.out.println("Next -> " + intent.getComponent().getShortClassName());
        MainActivity main = Robolectric.buildActivity(MainActivity.class, intent).setup().get();
        // Items in the latest list mark the home page as loaded; the other lists may still be
        // empty at this point.
        Loopers.idleUntil(() -> DpScreens.count(main, R.id.recyclerview_latest) > 0, 15000);
        // A condition that is never true makes this wait out its full 1000 ms.
        Loopers.idleUntil(() -> false, 1000);
        System.out.println("Status of the day: " + ((TextView) main.findViewById(R.id.status)).getText());
        print(main, "Categories", R.id.recyclerview_category);
        print(main, "Latest", R.id.recyclerview_latest);
        print(main, "Users' feed", R.id.recyclerview_feeds);
        print(main, "Trending", R.id.recyclerview_trending);
        print(main, "Users", R.id.recyclerview_users);
    }

    private static void print(MainActivity main, String title, int id) {
        RecyclerView list = main.findViewById(id);
        StringBuilder texts = new StringBuilder();
        // Only attached child views are read, so the texts cover rows on screen while the count is
        // the adapter's full item count.
        for (int i = 0; i < list.getChildCount(); i++) collect(list.getChildAt(i), texts);
        System.out.println(title + ": " + DpScreens.count(main, id) + " items" + (texts.length() > 0 ? " —" + texts : ""));
    }

    private static void collect(View v, StringBuilder out) {
        // Visible TextViews with text are printed as " text;"; a hidden TextView is skipped, but a
        // hidden ViewGroup is still walked.
        if (v instanceof TextView && v.getVisibility() == View.VISIBLE && ((TextView) v).getText().length() > 0) {
            out.append(' ').append(((TextView) v).getText()).append(';');
        } else if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) collect(((ViewGroup) v).getChildAt(i), out);
        }
    }
}
