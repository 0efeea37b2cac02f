/*
 * Drives the status editor end to end under Robolectric. openEditor goes through the Sad list
 * (category 2) and starts EditStatusActivity from the intent that the list's edit button sends,
 * and backgrounds waits for the background thumbnails to load. Open and pick tap a button that
 * shows a list dialog and choose one of its entries, idling the main looper so the dialog and its
 * effect appear. The tests cover switching backgrounds, changing colour, text and font, saving a
 * picture, falling back to the bundled backgrounds when getBackgrounds fails, and removing the
 * watermark.
 */
package com.renlerel.dpstatus;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;
import com.renlerel.activity.DownloadActivity;
import com.renlerel.activity.EditStatusActivity;
import com.renlerel.activity.StatusListActivity2;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** The status editor, opened by the edit button of the "Sad" status list (category 2). */
@RunWith(RobolectricTestRunner.class)
public class EditStatusTest {
    @Before
    public void server() throws Exception {
        // The editor's statuses and backgrounds come from this backend, so it is started before
        // openEditor runs.
        Backend.start();
    }

    static EditStatusActivity openEditor() throws Exception {
        StatusListActivity2 list = StatusListTest.openCategory(2, "Sad");
        // The Sad list must hold its five statuses before a row can be tapped; this waits up to 10
        // s.
        assertTrue(Loopers.idleUntil(() -> StatusListTest.count(list) == 5, 10000));
        StatusListTest.row(list, 0).findViewById(R.id.edit).performClick();
        // Under Robolectric the edit tap only records the intent, so the editor is built from that
        // intent by hand with a full setup.
        Intent edit = shadowOf(list).getNextStartedActivity();
        return Robolectric.buildActivity(EditStatusActivity.class, edit).setup().get();
    }

    /** Waits for the backgrounds list to hold n items and the first one to be shown. */
    static void backgrounds(EditStatusActivity editor, int n) throws Exception {
        RecyclerView list = editor.findViewById(R.id.backgrounds);
        ImageView background = editor.findViewById(R.id.background);
        // Both conditions matter: the adapter count shows that the list reply arrived, and a
        // non-null drawable shows that the first background was put into the big image.
        assertTrue(Loopers.idleUntil(() -> list.getAdapter().getItemCount() == n && background.getDrawable() != null, 10000));
        // The loading overlay must be hidden once the backgrounds are in.
        assertEquals(View.GONE, editor.findViewById(R.id.loading_layout).getVisibility());
    }

    /** Taps a view that shows a dialog fragment and returns its dialog. */
    static AlertDialog open(EditStatusActivity editor, int id) {
        editor.findViewById(id).performClick();
        // Idling lets the dialog fragment's transaction run, so its dialog exists before
        // getLatestDialog reads it.
        shadowOf(Looper.getMainLooper()).idle();
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    static void pick(AlertDialog dialog, int position) {
        // Clicks the list row at the given position, for example 2 for Red in the colour picker,
        // then idles so the choice reaches the editor.
        shadowOf(dialog.getListView()).performItemClick(position);
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void serverBackgroundsDialogsChangeTheTextAndSaveWritesThePicture() throws Exception {
        EditStatusActivity editor = openEditor();
        TextView text = editor.findViewById(R.id.placeName);
        assertEquals("Tears are words the heart cannot say.", text.getText().toString());
        backgrounds(editor, 4); // category 2's own background and the three general English ones
        ImageView background = editor.findViewById(R.id.background);
        Object first = background.getDrawable();
        ((RecyclerView) editor.findViewById(R.id.backgrounds)).getChildAt(1).findViewById(R.id.image).performClick();
        // Tapping the second thumbnail loads another picture asynchronously; the identity check
        // waits up to 10 s for the drawable object to be replaced.
        assertTrue(Loopers.idleUntil(() -> background.getDrawable() != first, 10000));

        editor.findViewById(R.id.text_tab).performClick();
        // The text tab must show the style options before the colour, text and font buttons are
        // used.
        assertEquals(View.VISIBLE, editor.findViewById(R.id.text_style_options).getVisibility());
        pick(open(editor, R.id.color_picker), 2); // Red
        assertEquals(Color.RED, text.getCurrentTextColor());

        AlertDialog dialog = open(editor, R.id.change_text);
        EditText input = dialog.findViewById(R.id.text_input);
        input.setText("New words");
        // OK applies the typed text, and the idle lets the dialog's handler update the status
        // view.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("New words", text.getText().toString());

        Typeface before = text.getTypeface();
        pick(open(editor, R.id.textStyle), 3); // Mono
        // Only a change is checked: the Mono typeface must differ from whatever the view held
        // before.
        assertNotEquals(before, text.getTypeface());

        editor.findViewById(R.id.save).performClick();
        // Save starts DownloadActivity with the saved file; that activity is built from the intent
        // so the path it shows can be read.
        Intent save = shadowOf(editor).getNextStartedActivity();
        DownloadActivity download = Robolectric.buildActivity(DownloadActivity.class, save).setup().get();
        String path = ((TextView) download.findViewById(R.id.path)).getText().toString();
        assertTrue(path, path.startsWith("Saved to "));
        // The label is "Saved to " followed by the file path, so the prefix is stripped before
        // decoding; a null bitmap means the file is missing or is not an image.
        Bitmap picture = BitmapFactory.decodeFile(path.substring("Saved to ".length()));
        assertNotNull(picture);
        // The picture's height must equal mainlayout's on-screen height.
        assertEquals(editor.findViewById(R.id.mainlayout).getHeight(), picture.getHeight());
    }

    @Test
    public void serverErrorFallsBackToTheBundledBackgrounds() throws Exception {
        // With getBackgrounds failing, the editor shows 10 backgrounds instead of the server's 4.
        // The switch is reset in finally so that a failed assertion does not leave it on for later
        // tests.
        Backend.start().setFailing("getBackgrounds", true);
        try {
            backgrounds(openEditor(), 10);
        } finally {
            Backend.start().setFailing("getBackgrounds", false);
        }
    }

    @Test
    public void removeWatermarkHidesItWhenTheRewardedAdFailsAndOnlyOnce() throws Exception {
        EditStatusActivity editor = openEditor();
        editor.findViewById(R.id.watermark_tab).performClick();
        assertEquals(View.VISIBLE, editor.findViewById(R.id.watermark_options).getVisibility());
        // A single idle after the tap is enough to hide the watermark and close the latest dialog.
        editor.findViewById(R.id.remove_watermark).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(View.GONE, editor.findViewById(R.id.watermark).getVisibility());
        assertTrue(!ShadowDialog.getLatestDialog().isShowing()); // "Loading Ad" dismissed
        // A second tap does not start removal again; it only shows the already-removed toast.
        editor.findViewById(R.id.remove_watermark).performClick();
        assertEquals("Watermark is already Removed", ShadowToast.getTextOfLatestToast());
    }
}
