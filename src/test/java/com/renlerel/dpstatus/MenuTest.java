/*
 * Tests the profile menu page and what it changes. Notification choices go to prefs and FCM
 * topics, and SplashActivity must bring the topics back in line with the prefs. Menu entries open
 * their screens. Logout keeps the login when the server fails; when it succeeds it clears the
 * login and hides the upload and logout entries, even if the screen has already closed.
 */
package com.renlerel.dpstatus;

import static android.os.Looper.getMainLooper;
import static com.renlerel.dpstatus.Screens.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ListView;
import androidx.appcompat.app.AlertDialog;
import com.google.firebase.messaging.FirebaseMessaging;
import com.renlerel.activity.*;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import server.BackendServer;

/** The profile menu (MenuFragment, page 3 of MainActivity), and the splash's FCM topics that follow its prefs. */
@RunWith(RobolectricTestRunner.class)
public class MenuTest {
    private BackendServer server;

    @Before
    public void server() throws Exception {
        server = Backend.start();
    }

    /**
     * Taps the menu tab so the pager shows page 3, then returns that page's view.
     */
    private static View menu(MainActivity main) {
        ((ViewGroup) main.findViewById(R.id.dp).getParent()).findViewById(R.id.menu).performClick();
        return page(main, 3);
    }

    @Test
    public void notificationChoicesReachThePrefsThatTheSplashReads() {
        menu(main(new Intent())).findViewById(R.id.notification).performClick();
        shadowOf(getMainLooper()).idle();
        ListView items = ((AlertDialog) ShadowDialog.getLatestDialog()).getListView();
        // Toggles the first and third entries of the multi-choice list, passing each position as
        // both position and id.
        items.performItemClick(null, 0, 0);
        items.performItemClick(null, 2, 2);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(getMainLooper()).idle();
        // The getBoolean defaults below are the opposite of the expected values, so each assert
        // passes only if the value was actually stored.
        SharedPreferences prefs = App.getInstance().getPreferences();
        assertFalse(prefs.getBoolean("dp_noti", true));
        assertTrue(prefs.getBoolean("status_noti", false));
        assertFalse(prefs.getBoolean("status_day_noti", true));
        // The choices also reach FCM: dp_noti is unsubscribed and status_noti is subscribed.
        FirebaseMessaging fcm = FirebaseMessaging.getInstance();
        assertFalse(fcm.isSubscribed("dp_noti"));
        assertTrue(fcm.isSubscribed("status_noti"));

        // The subscriptions are set against the prefs, so the splash must rewrite them from the
        // stored choices.
        fcm.subscribeToTopic("dp_noti");
        fcm.unsubscribeFromTopic("status_noti");
        Robolectric.buildActivity(SplashActivity.class).setup();
        assertFalse(fcm.isSubscribed("dp_noti"));
        assertTrue(fcm.isSubscribed("status_noti"));
        assertFalse(fcm.isSubscribed("status_day_noti"));
    }

    @Test
    public void menuEntriesOpenWhatTheyShould() {
        MainActivity main = main(new Intent());
        View menu = menu(main);
        // Takes the intents started so far.
        started(main);
        menu.findViewById(R.id.fav).performClick();
        assertTrue(opened(main, StatusListActivity2.class).getBooleanExtra("fav", false));
        menu.findViewById(R.id.shareapp).performClick();
        assertEquals(Intent.ACTION_SEND, next(main).getAction());
        menu.findViewById(R.id.rate).performClick();
        assertEquals("https://play.google.com/store/apps/details?id=com.renlerel.dpstatus", next(main).getDataString());

        menu.findViewById(R.id.policy).performClick();
        // The policy intent is used to build LegalActivity, which must set its title and load the
        // policy page in its WebView.
        LegalActivity page = Robolectric.buildActivity(LegalActivity.class, opened(main, LegalActivity.class)).setup().get();
        assertEquals("Privacy Policy", page.getSupportActionBar().getTitle().toString());
        assertEquals("https://www.site.example/privacy-policy.html", shadowOf((WebView) page.findViewById(R.id.webview)).getLastLoadedUrl());
    }

    @Test
    public void logoutClearsTheLoginAndHidesUploadAndLogout() throws Exception {
        // A fresh user is signed in so that the upload and logout entries appear.
        Fixtures.signIn(Fixtures.newUser("Menu"));
        MainActivity main = main(new Intent());
        View menu = menu(main), upload = menu.findViewById(R.id.upload), logout = menu.findViewById(R.id.logout);
        started(main);
        upload.performClick();
        opened(main, UploadActivity.class);

        server.setFailing("logout", true);
        try {
            // With logout failing, the user stays logged in and the logout entry stays visible.
            logout.performClick();
            assertTrue(Loopers.idleUntil(() -> "Server Access Failure".equals(ShadowToast.getTextOfLatestToast()), 10000));
        } finally {
            server.setFailing("logout", false);
        }
        assertTrue(App.getInstance().isLoggedIn());
        assertEquals(View.VISIBLE, logout.getVisibility());

        logout.performClick();
        // The successful logout is asynchronous, so this waits up to 10 s.
        assertTrue(Loopers.idleUntil(() -> !App.getInstance().isLoggedIn(), 10000));
        assertEquals("Logged out Successfully", ShadowToast.getTextOfLatestToast());
        assertEquals(View.GONE, upload.getVisibility());
        assertEquals(View.GONE, logout.getVisibility());
    }

    @Test
    public void logoutAnsweredAfterTheScreenClosedStillLogsOut() throws Exception {
        Fixtures.signIn(Fixtures.newUser("Menu"));
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).setup();
        // The screen closes right after the logout tap, before the reply arrives.
        closeBeforeReplies(main, () -> menu(main.get()).findViewById(R.id.logout).performClick());
        // The login must still be cleared when the reply arrives.
        assertTrue(Loopers.idleUntil(() -> !App.getInstance().isLoggedIn(), 10000));
    }
}
