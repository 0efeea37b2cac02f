/*
 * Checks the splash's Next button: it becomes visible once the splash's data task is done, within
 * 10 s of idling. Tapping it opens MainActivity and finishes the splash. The backend starts before
 * the test so the data task can complete.
 */
package com.renlerel.dpstatus;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import com.renlerel.activity.MainActivity;
import com.renlerel.activity.SplashActivity;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SplashTest {
    @Before
    public void server() throws Exception {
        Backend.start();
    }

    @Test
    public void nextOpensMainActivityAfterTheDataTask() throws Exception {
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        View next = splash.findViewById(R.id.next);
        // Next stays hidden until the data task is done, so it must not be clicked earlier.
        assertTrue(Loopers.idleUntil(() -> next.getVisibility() == View.VISIBLE, 10000));
        next.performClick();
        Intent started = shadowOf(splash).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), started.getComponent().getClassName());
        // The splash finishes, so Back from MainActivity doesn't return to it.
        assertTrue(splash.isFinishing());
    }
}
