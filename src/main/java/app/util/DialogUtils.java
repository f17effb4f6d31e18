/*
 * Wraps AlertDialog.Builder and Toast: createAlertBuilder sets the title and message only when
 * they are non-empty, and showConfirmDialog builds on it, adds up to two buttons and shows the
 * dialog at once.
 */
package app.util;

import android.content.Context;
import android.content.DialogInterface;
import android.support.v7.app.AlertDialog;
import android.widget.Toast;

public class DialogUtils {

    public static AlertDialog.Builder createAlertBuilder(Context context, String title, String message) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        if (!StringUtils.isBlank(title)) builder.setTitle(title);
        if (!StringUtils.isBlank(message)) builder.setMessage(message);
        return builder;
    }

    public static void showToast(Context context, String message) {
        Toast.makeText(context, message, Toast.LENGTH_LONG).show();
    }

    /**
     * A button is added only when its label is non-empty, so null for both labels gives a dialog
     * with no buttons; a labelled button with a null listener still dismisses the dialog when
     * tapped.
     */
    public static void showConfirmDialog(Context context, String title, String message,
                                         String positiveLabel, String negativeLabel,
                                         DialogInterface.OnClickListener positiveListener,
                                         DialogInterface.OnClickListener negativeListener) {
        AlertDialog.Builder builder = createAlertBuilder(context, title, message);
        if (!StringUtils.isBlank(positiveLabel))
            builder.setPositiveButton(positiveLabel, positiveListener);
        if (!StringUtils.isBlank(negativeLabel))
            builder.setNegativeButton(negativeLabel, negativeListener);
        builder.show();
    }
}
