package com.renlerel.dpstatus;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.view.View;
import androidx.fragment.app.Fragment;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;
import com.android.volley.RequestQueue;
import com.renlerel.activity.MainActivity;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

/** MainActivity as the splash opens it, its pages, the screens an activity opened, a pull to refresh, leaving a screen. */
final class Screens {
    static MainActivity main(Intent intent) {
        return Robolectric.buildActivity(MainActivity.class, intent).setup().get();
    }

    static View page(MainActivity main, int page) {
        for (Fragment f : main.getSupportFragmentManager().getFragments()) {
            if (f.getTag() != null && f.getTag().endsWith(":" + page)) return f.getView();
        }
        return null;
    }

    /** What the activity opened since the last call (not the notification-permission request). */
    static List<Intent> started(Activity activity) {
        List<Intent> list = new ArrayList<>();
        for (Intent i; (i = shadowOf(activity).getNextStartedActivity()) != null; ) {
            if (!PackageManager.ACTION_REQUEST_PERMISSIONS.equals(i.getAction())) list.add(i);
        }
        return list;
    }

    static Intent next(Activity activity) {
        List<Intent> list = started(activity);
        assertEquals(1, list.size());
        return list.get(0);
    }

    /** A completed pull to refresh: the spinner shows, then the screen's listener runs (Robolectric doesn't run
     * the spinner's animation that ends in it). */
    static void pullToRefresh(SwipeRefreshLayout swipe) throws Exception {
        Field listener = SwipeRefreshLayout.class.getDeclaredField("mListener");
        listener.setAccessible(true);
        swipe.setRefreshing(true);
        ((SwipeRefreshLayout.OnRefreshListener) listener.get(swipe)).onRefresh();
    }

    /** Runs send, then closes the screen before any reply comes (the app's request queue waits meanwhile). */
    static void closeBeforeReplies(ActivityController<?> screen, Runnable send) {
        RequestQueue queue = App.getInstance().getRequestQueue();
        queue.stop();
        send.run();
        screen.pause().stop().destroy();
        queue.start();
    }

    /** Asserts that the activity opened just that screen. */
    static Intent opened(Activity activity, Class<?> screen) {
        Intent intent = next(activity);
        assertEquals(screen.getName(), intent.getComponent().getClassName());
        return intent;
    }
}
