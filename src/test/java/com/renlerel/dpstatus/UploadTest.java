/*
 * Robolectric tests of UploadActivity, which loads the categories, has the user pick and crop an
 * image, and then sends it to the server. cropInto answers the picker, runs CropImageActivity on
 * its own intent, taps Crop, sizes the cropped file for Robolectric's bitmap decoding and hands
 * the result back to the upload screen. The first test walks through each validation toast in turn
 * and then finds the uploaded DP in the user's profile; the second uses a shared picture while
 * categories.php is failing and a user who is not signed in. The failing flag is always cleared
 * afterwards.
 */
package com.renlerel.dpstatus;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.CheckBox;
import android.widget.Spinner;
import androidx.recyclerview.widget.RecyclerView;
import com.renlerel.activity.MainActivity;
import com.renlerel.activity.PhoneLoginActivity;
import com.renlerel.activity.UploadActivity;
import com.renlerel.activity.UserProfileActivity;
import com.theartofdev.edmodo.cropper.CropImage;
import com.theartofdev.edmodo.cropper.CropImageActivity;
import java.io.File;
import java.io.FileInputStream;
import java.net.URL;
import org.junit.Before;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowBitmapFactory;
import org.robolectric.shadows.ShadowToast;

/** Uploading a DP (categories.php, pick, crop 1:1 in the cropper stand-in, upload_image.php). */
@RunWith(RobolectricTestRunner.class)
public class UploadTest {
    @Before
    public void server() throws Exception {
        Backend.start();
    }

    /** Answers the picker (if open) with the picture and taps Crop in the cropper stand-in; MediaStore.getBitmap
     * under Robolectric is 100x100 for any URI unless told a size: it is told the cropped file's. */
    static void cropInto(Activity screen, File picture) throws Exception {
        ShadowActivity s = shadowOf(screen);
        ShadowActivity.IntentForResult pick = s.getNextStartedActivityForResult();
        // Request code 10 is the image picker; it is answered with the picture, and the next
        // pending request is the crop. A shared picture skips the picker, so the pending request
        // is already the crop and picture may be null.
        if (pick.requestCode == 10) {
            s.receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picture)));
            pick = s.getNextStartedActivityForResult();
        }
        CropImageActivity crop = Robolectric.buildActivity(CropImageActivity.class, pick.intent).setup().get();
        // The cropper screen's Crop control is found by its "crop" tag.
        crop.getWindow().getDecorView().findViewWithTag("crop").performClick();
        Uri cropped = CropImage.getActivityResult(shadowOf(crop).getResultIntent()).getUri();
        int[] size = Fixtures.size(new FileInputStream(cropped.getPath()));
        // Without this hint, bitmaps decoded from the cropped URI would come out 100x100; the
        // file's real width and height are used instead.
        ShadowBitmapFactory.provideWidthAndHeightHints(cropped, size[0], size[1]);
        // The cropper's own result code and data are passed back to the upload screen as its
        // activity result.
        s.receiveResult(pick.intent, shadowOf(crop).getResultCode(), shadowOf(crop).getResultIntent());
    }

    static UploadActivity open(Intent intent) throws Exception {
        UploadActivity upload = Robolectric.buildActivity(UploadActivity.class, intent).setup().get();
        View loading = upload.findViewById(R.id.loading_layout);
        // Waits until the loading overlay hides, which happens once the categories request ends,
        // whether it succeeded or failed.
        Fixtures.await(() -> loading.getVisibility() != View.VISIBLE);
        return upload;
    }

    /** Image, category and terms are asked for in turn; the cropped picture is sent and shows in the profile. */
    @Test
    public void croppedPictureIsUploadedAndShowsInTheProfile() throws Exception {
        // A fresh user is signed in, so the upload is made under that user's account and later
        // shows in that profile.
        JSONObject user = Fixtures.signIn(Fixtures.newUser("Uploader"));
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(R.id.upload).performClick();
        UploadActivity upload = open(shadowOf(main).getNextStartedActivity());
        View button = upload.findViewById(R.id.upload);
        button.performClick();
        // Upload checks in order: an image first, then a category, then the terms.
        assertEquals("Select any image first", ShadowToast.getTextOfLatestToast());
        upload.findViewById(R.id.browse).performClick();
        cropInto(upload, Fixtures.picture(500, 300));
        assertEquals(View.VISIBLE, upload.findViewById(R.id.image).getVisibility());
        button.performClick();
        assertEquals("Please Select Category", ShadowToast.getTextOfLatestToast());
        Spinner spinner = upload.findViewById(R.id.categories);
        assertEquals(7, spinner.getCount()); // "None" + 6 categories
        // Position 2 is the second real category, since position 0 is "None".
        spinner.setSelection(2);
        button.performClick();
        assertEquals("Please accept terms and conditions", ShadowToast.getTextOfLatestToast());
        ((CheckBox) upload.findViewById(R.id.terms_check)).setChecked(true);
        button.performClick();
        Fixtures.await(() -> String.valueOf(ShadowToast.getTextOfLatestToast()).startsWith("Image is uploaded"));

        main.findViewById(R.id.profile_menu).performClick();
        UserProfileActivity profile = Robolectric.buildActivity(UserProfileActivity.class, shadowOf(main).getNextStartedActivity()).setup().get();
        RecyclerView grid = profile.findViewById(R.id.list);
        Fixtures.await(() -> grid.getChildCount() == 1);
        grid.getChildAt(0).performClick(); // the photo opens full screen: App.getItem() is the uploaded DP
        // The DP's file is fetched from the server's wallpapers folder under the URL stored for
        // the selected item.
        URL sent = new URL(App.getInstance().getBaseUrl() + "wallpapers/" + App.getInstance().getItem().getUrl());
        // The 500x300 picture was cropped 1:1, so the uploaded image is 300x300.
        assertArrayEquals(new int[]{300, 300}, Fixtures.size(sent.openStream()));
        Fixtures.as(user, "deletephoto", "photoid", "" + App.getInstance().getItem().getId()); // other tests count the DPs
    }

    /**
     * When categories.php fails the overlay still hides, and an upload with no category chosen (spinner position -1)
     * asks for one. A logged-out user sharing a picture is sent to phone login, then asked for a category.
     */
    @Test
    public void whenCategoriesFailTheOverlayHidesAndAnUploadAsksForACategory() throws Exception {
        Backend.start().setFailing("categories", true);
        try {
            // The activity is opened as the target of an ACTION_SEND share of a 64x64 PNG, so the
            // crop starts without the picker.
            UploadActivity upload = open(new Intent(Intent.ACTION_SEND).setType("image/png")
                    .putExtra(Intent.EXTRA_STREAM, Uri.fromFile(Fixtures.picture(64, 64))));
            cropInto(upload, null);
            ((CheckBox) upload.findViewById(R.id.terms_check)).setChecked(true);
            upload.findViewById(R.id.upload).performClick();
            // With no signed-in user the upload sends the user to phone login for a result.
            ShadowActivity.IntentForResult login = shadowOf(upload).getNextStartedActivityForResult();
            assertEquals(PhoneLoginActivity.class.getName(), login.intent.getComponent().getClassName());
            Fixtures.signIn(Fixtures.newUser("Sharer"));
            // Once login returns OK, the upload continues and stops at the category check, because
            // nothing is selected in the empty spinner.
            shadowOf(upload).receiveResult(login.intent, Activity.RESULT_OK, null);
            assertEquals("Please Select Category", ShadowToast.getTextOfLatestToast());
        } finally {
            Backend.start().setFailing("categories", false);
        }
    }
}
