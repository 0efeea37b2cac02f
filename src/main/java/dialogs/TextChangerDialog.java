/*
 * Builds an OK/Cancel dialog around an inflated layout that holds one EditText, prefilled from the
 * fragment's arguments, and on OK hands the edited text to the listener. Cancel closes the dialog
 * without reporting anything.
 */
package dialogs;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;

import com.renlerel.dpstatus.R;

/**
 * Edits the status text. Argument "TEXT" is the text shown at the start; OK reports the new text.
 */
public class TextChangerDialog extends DialogFragment {

    public interface OnTextChangedListener {
        void onTextChanged(String newText);
    }

    private OnTextChangedListener listener;

    public void setOnTextChangedListener(OnTextChangedListener listener) {
        this.listener = listener;
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(@Nullable Bundle savedInstanceState) {
        View view = requireActivity().getLayoutInflater().inflate(R.layout.dialog_text_changer, null);
        // final so the anonymous OK listener can read the field's text when OK is tapped, not when
        // the dialog is built.
        final EditText input = view.findViewById(R.id.text_input);
        // With no arguments bundle, or no TEXT key in it, the field starts empty rather than null.
        String text = getArguments() != null ? getArguments().getString("TEXT", "") : "";
        input.setText(text);
        return new AlertDialog.Builder(requireContext())
                .setTitle("Change Text")
                .setView(view)
                .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // The listener is read at click time; with none set, OK only closes the
                        // dialog.
                        if (listener != null) {
                            listener.onTextChanged(input.getText().toString());
                        }
                    }
                })
                .setNegativeButton("Cancel", null)
                .create();
    }
}
