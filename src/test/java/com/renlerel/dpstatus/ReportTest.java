/*
 * Checks that reports sent from ReportActivity reach the backend's stored state. reported() scans
 * the stored reports for an entry matching the user id, the reason text and the item id, all
 * compared as strings. send() picks a reason by its index in the radio group, taps send and waits
 * up to 10 s for the expected toast. One test reports DP 45 from its full-screen view. The other
 * reports a video twice under one id, then checks that an expired token logs the user out.
 */
package com.renlerel.dpstatus;

import static org.junit.Assert.*;

import android.content.Intent;
import android.view.*;
import android.widget.*;
import com.renlerel.activity.*;
import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** A signed-in user reports a DP from its detail screen, and a video from its sheet. */
@RunWith(RobolectricTestRunner.class)
public class ReportTest {
    /**
     * The id is compared as text, so 45 matches a stored "45" but not "045".
     */
    static boolean reported(String user, String reason, int id) {
        JSONArray reports = DpScreens.state("reports");
        for (int i = 0; i < reports.length(); i++) {
            JSONObject r = reports.optJSONObject(i);
            // optString returns an empty string for a missing key, so an incomplete entry simply
            // fails to match.
            if (r.optString("userid").equals(user) && r.optString("reason").equals(reason) && r.optString("id").equals("" + id)) return true;
        }
        return false;
    }

    static void send(ReportActivity report, int reason, String toast) throws Exception {
        // Clears earlier toasts, so one identical to an earlier report's cannot satisfy the wait.
        ShadowToast.reset();
        ((RadioGroup) report.findViewById(R.id.reasons)).getChildAt(reason).performClick();
        report.findViewById(R.id.send).performClick();
        assertTrue(Loopers.idleUntil(() -> toast.equals(ShadowToast.getTextOfLatestToast()), 10000));
    }

    @Test
    public void reportFromTheDetailReachesTheServer() throws Exception {
        String me = Fixtures.signIn(Fixtures.newUser("Reporter")).getString("id");
        // The first row in the latest list is DP 45, as the intent check below confirms.
        DpScreens.tapRow(DpScreens.home().findViewById(R.id.recyclerview_latest), 0);
        FullScreenActivity fs = DpScreens.opened(FullScreenActivity.class);
        View report = fs.findViewById(R.id.report);
        assertEquals(View.VISIBLE, report.getVisibility());
        report.performClick();
        ReportActivity screen = DpScreens.opened(ReportActivity.class);
        assertEquals(45, screen.getIntent().getIntExtra("id", 0));
        send(screen, 0, "Thank you for reporting");
        assertTrue(screen.isFinishing());
        assertTrue(reported(me, "Copyright violation", 45));
    }

    /** The app sends only the id, and DP and video ids overlap: a video's report after its id's DP report is stored too. */
    @Test
    public void reportNeedsAReasonAVideoSharingADpsIdIsStoredAndAnExpiredSessionLogsOut() throws Exception {
        String me = Fixtures.signIn(Fixtures.newUser("Reporter")).getString("id");
        DownloadVideoActivity sheet = VideoDownloadTest.openFirstVideo();
        int id = App.getInstance().getSelectedVideo().getId();
        Intent intent = new Intent().putExtra("id", id);
        ReportActivity report = Robolectric.buildActivity(ReportActivity.class, intent).setup().get();
        // Sending with no reason chosen is refused with a toast at once, so no waiting is needed.
        report.findViewById(R.id.send).performClick();
        assertEquals("Please choose a reason", ShadowToast.getTextOfLatestToast());
        // Index 3 is stored as "Nudity or sexual content".
        send(report, 3, "Thank you for reporting");

        // The video sheet's own Report button opens the screen a second time with the same id.
        sheet.findViewById(R.id.report).performClick();
        report = DpScreens.opened(ReportActivity.class);
        // Index 1 is "Spam or misleading"; both reports must be stored for the same user and id.
        send(report, 1, "Thank you for reporting");
        assertTrue(report.isFinishing());
        assertTrue(reported(me, "Spam or misleading", id));
        assertTrue(reported(me, "Nudity or sexual content", id));

        report = Robolectric.buildActivity(ReportActivity.class, intent).setup().get();
        // The token is spoiled after the screen is built, so only the send meets it.
        App.getInstance().setAccessToken("expired");
        send(report, 2, "You are logged out. Please login again");
        assertFalse(App.getInstance().isLoggedIn());
    }
}
