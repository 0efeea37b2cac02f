/*
 * Checks MainActivity's tab bar, its buttons, its routing by the screen extra, and the full-screen
 * ad. Each screen is built through the Screens helpers, and the tests read the intents it starts.
 * Several tests change backend settings (version, ad type, ad image and id) and restore them in
 * finally so the changed settings do not leak into other tests. The fullAd helper clears App's
 * banners and waits for them to come back, which marks the settings reply as handled before the
 * started intents are searched for FullAdActivity.
 */
package com.renlerel.dpstatus;

import static android.os.Looper.getMainLooper;
import static com.renlerel.dpstatus.Screens.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import androidx.appcompat.app.AlertDialog;
import androidx.viewpager.widget.ViewPager;
import com.renlerel.activity.*;
import com.renlerel.fragments.CategoryDPActivity;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import server.BackendServer;

/** The main screen and the full-screen house ad. */
@RunWith(RobolectricTestRunner.class)
public class MainScreenTest {
    private BackendServer server;

    @Before
    public void server() throws Exception {
        server = Backend.start();
    }

    @Test
    public void tabsSwitchThePagesAndDimTheOthers() {
        MainActivity main = main(new Intent());
        ViewPager pager = main.findViewById(R.id.pager);
        // The four tab buttons share one parent with dp, so the tabs are found inside that parent.
        ViewGroup tabs = (ViewGroup) main.findViewById(R.id.dp).getParent();
        // A tab's index in this array is the pager page it selects.
        int[] ids = {R.id.dp, R.id.status, R.id.video_status, R.id.menu};
        // Home is already selected at start, so its first tap changes nothing: it checks the first look
        for (int p : new int[]{0, 3, 1, 2, 0}) {
            tabs.findViewById(ids[p]).performClick();
            assertEquals(p, pager.getCurrentItem());
            // The selected tab is fully opaque and the other three are at 0.6 alpha.
            for (int i = 0; i < 4; i++) assertEquals(i == p ? 1f : 0.6f, tabs.findViewById(ids[i]).getAlpha(), 0.001);
            // The saved-status button shows only on page 1.
            assertEquals(p == 1 ? View.VISIBLE : View.GONE, main.findViewById(R.id.saved_status).getVisibility());
        }
    }

    @Test
    public void buttonsOpenTheirScreensAndTheLoggedOutGoToPhoneLogin() {
        MainActivity main = main(new Intent());
        // The floating button is the second child of the pager's parent.
        View fab = ((ViewGroup) main.findViewById(R.id.pager).getParent()).getChildAt(1);
        // Takes the intents started during setup so each opened check sees only what the next
        // click starts.
        started(main);
        main.findViewById(R.id.search).performClick();
        opened(main, SearchActivity.class);
        // Selects page 1 so that saved_status is visible before it is tapped.
        main.findViewById(R.id.status).performClick();
        main.findViewById(R.id.saved_status).performClick();
        assertTrue(opened(main, StatusListActivity2.class).getBooleanExtra("fav", false));
        main.findViewById(R.id.profile_menu).performClick();
        // With no user id, the profile button leads to phone login, and so does the floating
        // button.
        opened(main, PhoneLoginActivity.class);
        fab.performClick();
        opened(main, PhoneLoginActivity.class);

        // Setting a user id switches both buttons to their signed-in targets.
        App.getInstance().setUserId("4");
        main.findViewById(R.id.profile_menu).performClick();
        assertEquals("4", opened(main, UserProfileActivity.class).getStringExtra("userid"));
        fab.performClick();
        opened(main, UploadActivity.class);

        // The first back press only warns; the second one finishes the activity.
        main.onBackPressed();
        assertEquals("Press Again to Exit", ShadowToast.getTextOfLatestToast());
        assertFalse(main.isFinishing());
        main.onBackPressed();
        assertTrue(main.isFinishing());
    }

    @Test
    public void theScreenExtraRoutesToItsScreen() {
        String[] screens = {"latest", "trending", "userfeed", "categories", "profile"};
        Class<?>[] opens = {LatestActivity.class, TrendingActivity2.class, FeedsActivity.class, CategoryDPActivity.class,
                PhoneLoginActivity.class};
        // Each screen value pairs by index with the activity it must open.
        for (int i = 0; i < screens.length; i++) opened(main(new Intent().putExtra("screen", screens[i])), opens[i]);

        Intent category = opened(main(new Intent().putExtra("screen", "category").putExtra("id", 3).putExtra("title", "Friendship")),
                CategoryActivity.class);
        assertEquals(3, category.getIntExtra("id", 0));
        assertEquals("Friendship", category.getStringExtra("title"));

        // A status launch also moves the pager to page 1 and passes id and lang on.
        MainActivity main = main(new Intent().putExtra("screen", "status").putExtra("id", 2).putExtra("title", "Sad").putExtra("lang", "hindi"));
        Intent status = opened(main, StatusListActivity2.class);
        assertEquals(2, status.getIntExtra("id", 0));
        assertEquals("hindi", status.getStringExtra("lang"));
        assertEquals(1, ((ViewPager) main.findViewById(R.id.pager)).getCurrentItem());

        main = main(new Intent().putExtra("screen", "status_category"));
        // status_category starts nothing and only selects page 1.
        assertTrue(started(main).isEmpty());
        assertEquals(1, ((ViewPager) main.findViewById(R.id.pager)).getCurrentItem());
    }

    @Test
    public void aHigherServerVersionAsksForAnUpdateAndTheBannersAreKept() throws Exception {
        // With the version setting at 2, the main screen shows the update dialog.
        server.setSetting("version", 2);
        try {
            MainActivity main = main(new Intent());
            assertTrue(Loopers.idleUntil(() -> ShadowDialog.getLatestDialog() != null, 10000));
            Dialog dialog = ShadowDialog.getLatestDialog();
            assertEquals("Update Available", ((TextView) dialog.findViewById(androidx.appcompat.R.id.alertTitle)).getText().toString());
            // The update dialog must not stop the banners from being stored; index 1 is the second
            // banner.
            assertEquals("New Love DPs", App.getInstance().getBanners().get(1).getTitle());
            // Takes the intents started so far so that next reads the store link.
            started(main);
            ((AlertDialog) dialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
            shadowOf(getMainLooper()).idle();
            // OK opens the app's store page.
            assertEquals("https://play.google.com/store/apps/details?id=com.renlerel.dpstatus", next(main).getDataString());
        } finally {
            server.setSetting("version", 1);
        }
    }

    /** The full-screen ad MainActivity opens for this settings reply, or null. */
    private Intent fullAd(String type, int uptoVersion) throws Exception {
        server.setSetting("type", type);
        server.setSetting("force_ad_upto_version", uptoVersion);
        // Clearing the banners lets the wait below tell when this run's settings reply has been
        // handled.
        App.getInstance().setBanners(null);
        MainActivity main = main(new Intent());
        assertTrue(Loopers.idleUntil(() -> !App.getInstance().getBanners().isEmpty(), 10000));
        // Returns the first started intent aimed at FullAdActivity and skips any other started
        // intents.
        for (Intent i : started(main)) if (FullAdActivity.class.getName().equals(i.getComponent().getClassName())) return i;
        return null;
    }

    @Test
    public void theFullScreenAdOpensByTypeUpToItsVersion() throws Exception {
        server.setSetting("full_ad", server.baseUrl() + "banners/banner_1.jpg");
        server.setSetting("id", 601);
        try {
            // With force_ad_upto_version at 0 no ad opens; at 1 one does.
            assertNull(fullAd("force", 0));
            Intent ad = fullAd("force", 1);
            assertEquals(server.baseUrl() + "banners/banner_1.jpg", ad.getStringExtra("image"));
            assertEquals(601, ad.getIntExtra("id", 0));
            assertNotNull(fullAd("popup", 1));
            assertEquals("once", fullAd("once", 1).getStringExtra("type"));
            // Once a full_<id> pref is set, here full_601, a once ad is not shown again.
            App.getInstance().getPreferences().edit().putBoolean("full_601", true).commit();
            assertNull(fullAd("once", 1));
        } finally {
            server.setSetting("full_ad", "");
            server.setSetting("type", "once");
            server.setSetting("id", 1);
            server.setSetting("force_ad_upto_version", 0);
        }
    }

    @Test
    public void theFullScreenAdOpensItsLinkAndOnlyAForcedOneIgnoresBack() throws Exception {
        Intent force = new Intent().putExtra("type", "force").putExtra("image", server.baseUrl() + "banners/banner_1.jpg")
                .putExtra("url", "https://www.site.example/offer").putExtra("id", 7);
        FullAdActivity ad = Robolectric.buildActivity(FullAdActivity.class, force).setup().get();
        ad.findViewById(R.id.full_ad).performClick();
        assertEquals("https://www.site.example/offer", next(ad).getDataString());
        // with no app for the link, the tap opens nothing and the ad stays
        shadowOf(ad.getApplication()).checkActivities(true);
        ad.findViewById(R.id.full_ad).performClick();
        assertNull(shadowOf(ad).getNextStartedActivity());
        // A forced ad ignores back and writes no full_7 pref.
        ad.onBackPressed();
        assertFalse(ad.isFinishing());
        assertFalse(App.getInstance().getPreferences().contains("full_7"));

        // force is changed in place to type once; building this ad marks full_7 as seen, and back
        // closes it.
        FullAdActivity once = Robolectric.buildActivity(FullAdActivity.class, force.putExtra("type", "once")).setup().get();
        assertTrue(App.getInstance().getPreferences().getBoolean("full_7", false));
        once.onBackPressed();
        assertTrue(once.isFinishing());
    }
}
