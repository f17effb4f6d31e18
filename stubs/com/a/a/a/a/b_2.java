package com.a.a.a.a;

import android.app.ProgressDialog;
import android.content.Context;

/**
 * Stand-in for the progress dialog library (not served on Maven Central): a ProgressDialog with a
 * label. Only one is shown at a time.
 */
public class b_2 {
    private static ProgressDialog shown;
    private final ProgressDialog dialog;

    private b_2(Context context) {
        dialog = new ProgressDialog(context);
        dialog.setCancelable(false);
    }

    public static b_2 a(Context context) {
        return new b_2(context);
    }

    /** Sets the label. */
    public b_2 a(String label) {
        dialog.setMessage(label);
        return this;
    }

    /** Shows the dialog. */
    public b_2 a() {
        c();
        shown = dialog;
        dialog.show();
        return this;
    }

    /** Dismisses the dialog shown, if any. */
    public static void c() {
        if (shown != null) {
            shown.dismiss();
            shown = null;
        }
    }
}
