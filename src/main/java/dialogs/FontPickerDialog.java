/*
 * Shows a list dialog of four bundled font names and, on a tap, stores the matching asset path and
 * calls the listener. NAMES and PATHS are parallel arrays indexed by the tapped row, so both must
 * keep the same order and length.
 */
package dialogs;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;

/**
 * Picks the status font from the fonts bundled under assets/fonts. After a choice getFontPath()
 * is the font's asset path, e.g. "fonts/DejaVuSans.ttf".
 */
public class FontPickerDialog extends DialogFragment {

    public interface OnFontSelectedListener {
        void onFontSelected(FontPickerDialog dialog);
    }

    static final String[] NAMES = {"Sans", "Sans Bold", "Serif Italic", "Mono"};
    static final String[] PATHS = {"fonts/DejaVuSans.ttf", "fonts/DejaVuSans-Bold.ttf", "fonts/DejaVuSerif-Italic.ttf", "fonts/DejaVuSansMono.ttf"};

    private OnFontSelectedListener listener;
    /**
     * Stays Sans until a row is tapped; Cancel leaves whatever value was stored before.
     */
    private String fontPath = PATHS[0];

    public void setOnFontSelectedListener(OnFontSelectedListener listener) {
        this.listener = listener;
    }

    public String getFontPath() {
        return fontPath;
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(@Nullable Bundle savedInstanceState) {
        return new AlertDialog.Builder(requireContext())
                .setTitle("Text Style")
                .setItems(NAMES, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // which is the tapped row, e.g. 2 gives fonts/DejaVuSerif-Italic.ttf; the
                        // path is stored before the callback so getFontPath() already returns it
                        // there.
                        fontPath = PATHS[which];
                        if (listener != null) {
                            // The listener gets the dialog rather than the path and reads
                            // getFontPath() itself; the null check lets the dialog work with no
                            // listener set.
                            listener.onFontSelected(FontPickerDialog.this);
                        }
                    }
                })
                .setNegativeButton("Cancel", null)
                .create();
    }
}
