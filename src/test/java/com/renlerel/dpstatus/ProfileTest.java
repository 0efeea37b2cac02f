/*
 * Tests the profile screens against the running backend. profile() opens a user's page and waits
 * until the name is filled, edit() waits until the edit form's loading layout is hidden, and
 * toast() waits for an exact toast text. Between them the tests cover a logged-out visitor who
 * must log in before following, paging through 21 followers, an owner deleting an uploaded photo,
 * validating and saving the edit form, cropping a new avatar, and a bad token forcing logout.
 * Tests that change a seed user's data or follow counts undo the change in finally blocks, since
 * the backend state outlives each test.
 */
package com.renlerel.dpstatus;

import static com.renlerel.dpstatus.DpScreens.text;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.RadioGroup;
import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;
import com.renlerel.activity.EditProfileActivity;
import com.renlerel.activity.FollowersActivity;
import com.renlerel.activity.PhoneLoginActivity;
import com.renlerel.activity.UserProfileActivity;
import java.util.ArrayList;
import java.util.List;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** User profile (details, photos, follow), followers/following, deleting a photo; editing the profile. */
@RunWith(RobolectricTestRunner.class)
public class ProfileTest {
    /**
     * Starts the backend before each test so the screens' requests have a server to answer them.
     */
    @Before
    public void server() throws Exception {
        Backend.start();
    }

    /**
     * The id travels in the "userid" extra, the same extra the followers list passes when it opens
     * a row's profile.
     */
    static UserProfileActivity profile(String userId) throws Exception {
        UserProfileActivity p = Robolectric.buildActivity(UserProfileActivity.class, new Intent().putExtra("userid", userId)).setup().get();
        // A non-empty name is the sign that the profile request has answered; callers read other
        // fields only after it.
        Fixtures.await(() -> text(p, R.id.name).length() > 0);
        return p;
    }

    static EditProfileActivity edit(Intent intent) throws Exception {
        EditProfileActivity e = Robolectric.buildActivity(EditProfileActivity.class, intent).setup().get();
        // The form is ready once its loading layout is no longer visible. Fields read before then
        // would still be empty.
        Fixtures.await(() -> e.findViewById(R.id.loading_layout).getVisibility() != View.VISIBLE);
        return e;
    }

    static void toast(String text) throws Exception {
        // Compares the whole text exactly, so a toast that only contains the expected words does
        // not end the wait.
        Fixtures.await(() -> text.equals(ShadowToast.getTextOfLatestToast()));
    }

    /** A logged-out visitor sees details and photos; Follow asks for phone login first, then follows and unfollows. */
    @Test
    public void showsDetailsAndPhotosAndFollowChangesTheCount() throws Exception {
        // User 2 is a seed user with five photos.
        UserProfileActivity p = profile("2");
        assertEquals("Rahul Singh", text(p, R.id.name));
        assertEquals("@rahul_s", text(p, R.id.username));
        assertEquals("Sad songs, happy heart", text(p, R.id.bio));
        // The label is the count, a newline, then "Followers"; for example "12\nFollowers" parses
        // to 12. Keeping the starting count lets the test check the change without assuming it.
        int followers = Integer.parseInt(text(p, R.id.followers).replace("\nFollowers", ""));
        RecyclerView grid = p.findViewById(R.id.list);
        assertEquals(5, grid.getAdapter().getItemCount());

        View follow = p.findViewById(R.id.follow);
        // A logged-out Follow tap opens phone login for a result instead of following.
        follow.performClick();
        ShadowActivity.IntentForResult login = shadowOf(p).getNextStartedActivityForResult();
        assertEquals(PhoneLoginActivity.class.getName(), login.intent.getComponent().getClassName());
        // Signs a fresh user in directly, then returns RESULT_OK as the login screen would, and
        // the profile refreshes under the new session.
        Fixtures.signIn(Fixtures.newUser("Visitor"));
        shadowOf(p).receiveResult(login.intent, Activity.RESULT_OK, null);
        SwipeRefreshLayout refresh = p.findViewById(R.id.swipeRefreshLayout);
        // Waits for both the refresh to stop and rows to be laid out, because the delete buttons
        // are read from the first row.
        Fixtures.await(() -> !refresh.isRefreshing() && grid.getChildCount() > 0);
        // Another user's photos keep their delete button hidden.
        assertEquals(View.GONE, grid.getChildAt(0).findViewById(R.id.delete).getVisibility());
        // The same button toggles: following raises the count by one, and unfollowing restores the
        // original count.
        follow.performClick();
        Fixtures.await(() -> text(p, R.id.follow).equals("Following"));
        assertEquals((followers + 1) + "\nFollowers", text(p, R.id.followers));
        follow.performClick();
        Fixtures.await(() -> text(p, R.id.follow).equals("Follow"));
        assertEquals(followers + "\nFollowers", text(p, R.id.followers));
    }

    /** 21 followers: 20, then 1 more by startid; a row opens that user's profile, whose Following lists the star. */
    @Test
    public void followersPageAndFollowingListsTheUser() throws Exception {
        JSONObject star = Fixtures.newUser("Star");
        List<JSONObject> fans = new ArrayList<>();
        try {
            // 21 fans, one more than a page of 20, so the last fan can only come from a second
            // request.
            for (int i = 0; i < 21; i++) {
                fans.add(Fixtures.newUser("Fan " + i));
                Fixtures.as(fans.get(i), "followunfollow", "profile_id", star.getString("id"));
            }
            UserProfileActivity p = profile(star.getString("id"));
            assertEquals("21\nFollowers", text(p, R.id.followers));
            p.findViewById(R.id.followers).performClick();
            RecyclerView rows = list(shadowOf(p).getNextStartedActivity());
            // Position 20 starts out as the loading row.
            Fixtures.await(() -> rows.getAdapter().getItemCount() == 21); // 20 + loading row
            rows.scrollToPosition(20);
            // Scrolling to the loading row asks for the next page. The row turns into a person
            // row, view type 1, once it arrives.
            Fixtures.await(() -> rows.getAdapter().getItemViewType(20) == 1); // a person
            // Idles 300 ms with a condition that never holds, to prove no further rows or
            // duplicates arrive after the 21st.
            Loopers.idleUntil(() -> false, 300);
            assertEquals(21, rows.getAdapter().getItemCount());
            View last = rows.findViewHolderForAdapterPosition(20).itemView;
            // Fan 0 followed first and is shown last, so the list runs newest first and the second
            // page holds the earliest follower.
            assertEquals("Fan 0", text(last, R.id.name));
            last.performClick();
            // The row was started from the followers screen, so that screen's started intent
            // carries the fan's userid.
            UserProfileActivity fan = profile(shadowOf((Activity) rows.getContext()).getNextStartedActivity().getStringExtra("userid"));
            fan.findViewById(R.id.following).performClick();
            RecyclerView following = list(shadowOf(fan).getNextStartedActivity());
            Fixtures.await(() -> following.getChildCount() == 1);
            assertEquals("Star", text(following.getChildAt(0), R.id.name));
        } finally {
            // followunfollow toggles, so calling it again for every fan undoes each follow, even
            // when an assertion above failed.
            for (JSONObject fan : fans) Fixtures.as(fan, "followunfollow", "profile_id", star.getString("id"));
        }
    }

    /**
     * Builds the followers screen from whatever intent the profile started, whether that is the
     * followers or the following list.
     */
    static RecyclerView list(Intent intent) {
        return Robolectric.buildActivity(FollowersActivity.class, intent).setup().get().findViewById(R.id.list);
    }

    @Test
    public void ownerDeletesAPhoto() throws Exception {
        JSONObject me = Fixtures.signIn(Fixtures.newUser("Deleter"));
        // Uploads a 32 by 32 picture straight through the API, with cid 1, so the new user owns
        // exactly one photo.
        Fixtures.as(me, "upload_image", "photo", Fixtures.base64(Fixtures.picture(32, 32)), "cid", "1");
        RecyclerView grid = profile(me.getString("id")).findViewById(R.id.list);
        Fixtures.await(() -> grid.getChildCount() == 1);
        View delete = grid.getChildAt(0).findViewById(R.id.delete);
        // On one's own profile the delete button is shown.
        assertEquals(View.VISIBLE, delete.getVisibility());
        delete.performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The positive button of the confirmation dialog sends the delete; the grid is checked
        // only after the toast confirms it.
        toast("Photo Deleted");
        assertEquals(0, grid.getAdapter().getItemCount());
    }

    /** A seed user (Priya: email, gender) edits from her profile: bad phone and emails are refused; the bio is saved. */
    @Test
    public void ownProfileOpensTheFormWhichLoadsRefusesBadInputAndSaves() throws Exception {
        // Seed user 3 is signed in by phone number, and the profile opened next is her own.
        JSONObject me = Fixtures.signIn(Fixtures.login("+919876500003", ""));
        UserProfileActivity profile = profile("3");
        // On one's own profile the follow button opens the edit form for a result instead of
        // following.
        profile.findViewById(R.id.follow).performClick();
        ShadowActivity.IntentForResult toEdit = shadowOf(profile).getNextStartedActivityForResult();
        EditProfileActivity edit = edit(toEdit.intent);
        EditText phone = edit.findViewById(R.id.phone), email = edit.findViewById(R.id.email);
        String oldEmail = email.getText().toString();
        assertEquals("Priya Nair", text(edit, R.id.name));
        assertEquals("priya.nair", text(edit, R.id.username));
        assertEquals("+919876500003", phone.getText().toString());
        assertEquals(R.id.female, ((RadioGroup) edit.findViewById(R.id.gender)).getCheckedRadioButtonId());
        // A five-digit phone number is refused, with the error set on the field and not in a
        // toast.
        phone.setText("98765");
        edit.findViewById(R.id.update).performClick();
        assertEquals("Invalid Phone Number", String.valueOf(phone.getError()));
        phone.setText("+919876500003");
        // One address has no @ and the other has a space. Each is passed as the assertion message,
        // so a failure names the address that was accepted.
        for (String bad : new String[]{"name.mail.example", "a b@mail.com"}) {
            email.setText(bad);
            edit.findViewById(R.id.update).performClick();
            assertEquals(bad, "Invalid Email ID", String.valueOf(email.getError()));
        }
        email.setText(oldEmail);
        try {
            ((EditText) edit.findViewById(R.id.bio)).setText("Loves editing");
            edit.findViewById(R.id.update).performClick();
            Fixtures.await(edit::isFinishing);
            // Hands the edit screen's result code to the profile, which then reloads and shows the
            // new bio.
            shadowOf(profile).receiveResult(toEdit.intent, shadowOf(edit).getResultCode(), null);
            Fixtures.await(() -> text(profile, R.id.bio).equals("Loves editing"));
        } finally {
            // Restores every field of the seed profile, with an empty bio, so later tests see her
            // original data.
            Fixtures.as(me, "update_profile", "name", "Priya Nair", "username", "priya.nair", "bio", "",
                    "email", oldEmail, "phone", "+919876500003", "gender", "Female");
        }
    }

    @Test
    public void newPhotoIsCroppedAndReplacesTheAvatar() throws Exception {
        JSONObject me = Fixtures.signIn(Fixtures.newUser("Poser"));
        EditProfileActivity edit = edit(new Intent());
        edit.findViewById(R.id.change_photo).performClick();
        // A 500 by 300 picture is cropped through the same path the upload tests use.
        UploadTest.cropInto(edit, Fixtures.picture(500, 300));
        toast("Profile pic updated");
        String photo = Fixtures.as(me, "profileforedit", "profile_id", me.getString("id")).getJSONArray("details").getJSONObject(0).getString("photo");
        // The stored avatar is 300 by 300, a square the size of the picture's shorter side. It is
        // measured from the image fetched at the saved URL.
        assertArrayEquals(new int[]{300, 300}, Fixtures.size(new java.net.URL(photo).openStream()));
    }

    @Test
    public void aBadTokenLogsTheUserOut() throws Exception {
        Fixtures.signIn(Fixtures.newUser("Stale"));
        // A token the server won't accept makes the edit screen's first load end the session.
        App.getInstance().setAccessToken("expired");
        EditProfileActivity edit = Robolectric.buildActivity(EditProfileActivity.class).setup().get();
        toast("You are logged out. Please login again");
        // The screen closes itself and the App is no longer logged in.
        assertTrue(edit.isFinishing());
        assertFalse(App.getInstance().isLoggedIn());
    }
}
