package com.renlerel.dpstatus;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.Spinner;
import androidx.recyclerview.widget.RecyclerView;
import com.renlerel.activity.MainActivity;
import com.renlerel.activity.PhoneLoginActivity;
import com.renlerel.activity.UploadActivity;
import com.renlerel.activity.UserProfileActivity;
import com.theartofdev.edmodo.cropper.CropImage;
import com.theartofdev.edmodo.cropper.CropImageActivity;
import java.io.File;
import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowBitmapFactory;
import org.robolectric.shadows.ShadowToast;

/** Job 19: upload a DP (UploadActivity: categories.php, pick, crop 1:1, upload_image.php). */
@RunWith(RobolectricTestRunner.class)
public class UploadTest {
    @Before
    public void server() throws Exception {
        Backend.start();
    }

    /**
     * Hands the activity's open request (picker or share) a picture and crops it in the cropper stand-in. Robolectric's
     * MediaStore.Images.Media.getBitmap makes a 100x100 bitmap for any URI unless told a size: it is told the size of
     * the file the cropper wrote, which is what Android would decode.
     */
    static void cropInto(Activity screen, File picture) throws Exception {
        ShadowActivity s = shadowOf(screen);
        ShadowActivity.IntentForResult pick = s.getNextStartedActivityForResult();
        if (pick != null && pick.requestCode == 10) {
            s.receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picture)));
            pick = s.getNextStartedActivityForResult();
        }
        assertEquals(CropImageActivity.class.getName(), pick.intent.getComponent().getClassName());
        CropImageActivity crop = Robolectric.buildActivity(CropImageActivity.class, pick.intent).setup().get();
        crop.getWindow().getDecorView().findViewWithTag("crop").performClick();
        Uri cropped = CropImage.getActivityResult(shadowOf(crop).getResultIntent()).getUri();
        int[] size = Accounts.size(java.nio.file.Files.readAllBytes(new File(cropped.getPath()).toPath()));
        ShadowBitmapFactory.provideWidthAndHeightHints(cropped, size[0], size[1]);
        s.receiveResult(pick.intent, shadowOf(crop).getResultCode(), shadowOf(crop).getResultIntent());
    }

    static UploadActivity open(Intent intent) throws Exception {
        UploadActivity upload = Robolectric.buildActivity(UploadActivity.class, intent).setup().get();
        View loading = upload.findViewById(R.id.loading_layout);
        assertTrue(Loopers.idleUntil(() -> loading.getVisibility() != View.VISIBLE, 5000));
        return upload;
    }

    @Test
    public void croppedPictureIsUploadedAndShowsInTheProfile() throws Exception {
        JSONObject user = Accounts.signIn(Accounts.newUser("Uploader"));
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(R.id.upload).performClick();
        UploadActivity upload = open(shadowOf(main).getNextStartedActivity());
        Spinner spinner = upload.findViewById(R.id.categories);
        assertEquals(7, spinner.getCount());
        upload.findViewById(R.id.browse).performClick();
        cropInto(upload, Accounts.picture(500, 300));
        assertEquals(View.VISIBLE, upload.findViewById(R.id.image).getVisibility());
        spinner.setSelection(2);
        ((EditText) upload.findViewById(R.id.tags)).setText("sunset");
        ((CheckBox) upload.findViewById(R.id.terms_check)).setChecked(true);
        upload.findViewById(R.id.upload).performClick();
        assertTrue(Loopers.idleUntil(() -> String.valueOf(ShadowToast.getTextOfLatestToast()).startsWith("Image is uploaded"), 10000));

        JSONObject mine = null;
        JSONArray images = new JSONObject(Backend.start().state()).getJSONArray("images");
        for (int i = 0; i < images.length(); i++) {
            if (images.getJSONObject(i).getString("userid").equals(user.getString("id"))) mine = images.getJSONObject(i);
        }
        byte[] sent = Accounts.get(App.getInstance().getBaseUrl() + "wallpapers/" + mine.getString("url"));
        assertArrayEquals(new int[]{300, 300}, Accounts.size(sent));

        main.findViewById(R.id.profile_menu).performClick();
        Intent toProfile = shadowOf(main).getNextStartedActivity();
        assertEquals(user.getString("id"), toProfile.getStringExtra("userid"));
        UserProfileActivity profile = Robolectric.buildActivity(UserProfileActivity.class, toProfile).setup().get();
        RecyclerView grid = profile.findViewById(R.id.list);
        assertTrue(Loopers.idleUntil(() -> grid.getAdapter().getItemCount() == 1, 5000));
        Loopers.idleUntil(() -> grid.getChildCount() == 1, 2000);
        grid.getChildAt(0).performClick();
        assertEquals("com.renlerel.activity.FullScreenActivity", shadowOf(profile).getNextStartedActivity().getComponent().getClassName());
        assertEquals(mine.getInt("id"), App.getInstance().getItem().getId());
    }

    @Test
    public void loggedOutGoesToPhoneLoginThenImageCategoryAndTermsAreAskedFor() throws Exception {
        UploadActivity upload = open(new Intent());
        View button = upload.findViewById(R.id.upload);
        button.performClick();
        ShadowActivity.IntentForResult login = shadowOf(upload).getNextStartedActivityForResult();
        assertEquals(PhoneLoginActivity.class.getName(), login.intent.getComponent().getClassName());
        Accounts.signIn(Accounts.newUser("Late Uploader"));
        shadowOf(upload).receiveResult(login.intent, Activity.RESULT_OK, null);
        assertEquals("Select any image first", ShadowToast.getTextOfLatestToast());
        upload.findViewById(R.id.browse).performClick();
        cropInto(upload, Accounts.picture(64, 64));
        button.performClick();
        assertEquals("Please Select Category", ShadowToast.getTextOfLatestToast());
        ((Spinner) upload.findViewById(R.id.categories)).setSelection(1);
        button.performClick();
        assertEquals("Please accept terms and conditions", ShadowToast.getTextOfLatestToast());
    }

    /** The slips UploadActivity:156 (overlay stayed up) and :328 (position -1 went on to categories.get(-2)). */
    @Test
    public void whenCategoriesFailTheOverlayHidesAndASharedPictureAsksForACategory() throws Exception {
        Accounts.signIn(Accounts.newUser("Sharer"));
        Backend.start().setFailing("categories", true);
        try {
            Intent share = new Intent(Intent.ACTION_SEND).setType("image/png")
                    .putExtra(Intent.EXTRA_STREAM, Uri.fromFile(Accounts.picture(64, 64)));
            UploadActivity upload = open(share);
            cropInto(upload, null);
            ((CheckBox) upload.findViewById(R.id.terms_check)).setChecked(true);
            upload.findViewById(R.id.upload).performClick();
            assertEquals("Please Select Category", ShadowToast.getTextOfLatestToast());
        } finally {
            Backend.start().setFailing("categories", false);
        }
    }
}
