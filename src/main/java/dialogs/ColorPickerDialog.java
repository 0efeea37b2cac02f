/*
 * A dialog fragment that lets the user pick a text colour from a single-choice list. The colour in
 * the arguments is shown as checked, and a tap sends the colour for that row to the listener and
 * closes the dialog.
 */
package dialogs;

import android.app.Dialog;
import android.content.DialogInterface;
import android.graphics.Color;
import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;

/**
 * Picks the status text colour from a list of named colours. Argument "COLOR" (int) is the current
 * colour, checked when it is in the list.
 */
public class ColorPickerDialog extends DialogFragment {

    public interface OnColorSelectedListener {
        void onColorSelected(int color);
    }

    /**
     * NAMES and COLORS line up by index, so a new colour must be added to both arrays at the same
     * position.
     */
    static final String[] NAMES = {"White", "Black", "Red", "Yellow", "Green", "Blue", "Orange", "Pink", "Purple", "Grey"};
    static final int[] COLORS = {Color.WHITE, Color.BLACK, Color.RED, Color.YELLOW, Color.GREEN, Color.BLUE,
            0xFFFF9800, 0xFFE91E63, 0xFF9C27B0, Color.GRAY};

    private OnColorSelectedListener listener;

    public void setOnColorSelectedListener(OnColorSelectedListener listener) {
        this.listener = listener;
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(@Nullable Bundle savedInstanceState) {
        // Without arguments, or without a "COLOR" entry, the current colour is taken as white.
        int current = getArguments() != null ? getArguments().getInt("COLOR", Color.WHITE) : Color.WHITE;
        // Stays -1 when the current colour is not in the list, so no row is checked; if it is, the
        // last matching index is used.
        int checked = -1;
        for (int i = 0; i < COLORS.length; i++) {
            if (COLORS[i] == current) {
                checked = i;
            }
        }
        return new AlertDialog.Builder(requireContext())
                .setTitle("Text Colour")
                .setSingleChoiceItems(NAMES, checked, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        if (listener != null) {
                            // which is the row that was tapped, so tapping row 6 sends 0xFFFF9800;
                            // with no listener set, the tap only closes the dialog.
                            listener.onColorSelected(COLORS[which]);
                        }
                        dismiss();
                    }
                })
                .setNegativeButton("Cancel", null)
                .create();
    }
}
