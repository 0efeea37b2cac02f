package com.renlerel.dpstatus;

import android.app.ProgressDialog;
import android.content.Context;

/** One progress dialog with a message at a time. */
public class LoadingDialog {

    private static ProgressDialog dialog;

    public static void show(Context context, String message) {
        dismiss();
        dialog = new ProgressDialog(context);
        dialog.setMessage(message);
        dialog.setCancelable(false);
        dialog.show();
    }

    public static void dismiss() {
        if (dialog != null) {
            if (dialog.isShowing()) {
                try {
                    dialog.dismiss();
                } catch (IllegalArgumentException e) {
                    // the window was already gone with its activity
                }
            }
            dialog = null;
        }
    }
}
