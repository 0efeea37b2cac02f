/*
 * Checks splash behaviour beyond the Next button. A launch_url extra opens that page in a viewer
 * and finishes the splash. The FCM token is kept on every launch but sent to the backend only once
 * a user is signed in. The second splash waits more than a second before opening MainActivity. The
 * backend starts before each test.
 */
package com.renlerel.dpstatus;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import com.google.firebase.messaging.FirebaseMessaging;
import com.renlerel.activity.MainActivity;
import com.renlerel.activity.SplashActivity;
import com.renlerel.activity.SplashActivity2;
import java.time.Duration;
import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The splash beyond SplashTest (launch_url, the FCM token; the topics are in MenuTest), and the second splash. */
@RunWith(RobolectricTestRunner.class)
public class SplashFlowTest {
    @Before
    public void server() throws Exception {
        Backend.start();
    }

    @Test
    public void launchUrlOpensThatPageInsteadOfTheApp() {
        Intent launch = new Intent().putExtra("launch_url", "https://www.site.example/offer");
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class, launch).setup().get();
        // With a launch_url the splash starts only an ACTION_VIEW intent for that address, never
        // the app's own screens.
        Intent started = shadowOf(splash).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, started.getAction());
        assertEquals("https://www.site.example/offer", started.getDataString());
        assertTrue(splash.isFinishing());
    }

    @Test
    public void fcmTokenReachesUpdatefcmOnlyWhenTheAppHasAnId() throws Exception {
        App app = App.getInstance();
        String token = FirebaseMessaging.getInstance().getToken().getResult();
        Robolectric.buildActivity(SplashActivity.class).setup();
        // No one is signed in yet, so the token is stored but never sent.
        Loopers.idleUntil(() -> false, 1000);
        assertEquals(token, app.getFcmToken());
        assertFalse(app.isFcmTokenSent());

        String id = Fixtures.signIn(Fixtures.newUser("Splash")).getString("id");
        // A second splash, now signed in, sends the token.
        Robolectric.buildActivity(SplashActivity.class).setup();
        assertTrue(Loopers.idleUntil(app::isFcmTokenSent, 10000));
        JSONArray users = new JSONObject(Backend.start().state()).getJSONArray("users");
        // The newest user in the backend state is the one just created, and it now holds the token
        // and its id.
        assertEquals(token, users.getJSONObject(users.length() - 1).getString("fcm"));
        assertEquals(id, users.getJSONObject(users.length() - 1).getString("id"));
    }

    @Test
    public void secondSplashOpensMainAfterItsPause() throws Exception {
        SplashActivity2 splash = Robolectric.buildActivity(SplashActivity2.class).setup().get();
        // After one second nothing has been started yet.
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(1000));
        assertNull(shadowOf(splash).getNextStartedActivity());
        // Within 10 s the splash finishes and has started MainActivity.
        assertTrue(Loopers.idleUntil(splash::isFinishing, 10000));
        assertEquals(MainActivity.class.getName(), shadowOf(splash).getNextStartedActivity().getComponent().getClassName());
    }
}
