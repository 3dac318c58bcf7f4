package com.bribelia.trust.lovelab.utilities;

import android.app.Dialog;
import android.content.Context;
import android.support.v7.app.AlertDialog;
import android.view.WindowManager;

public class DialogUtils {

    public interface DialogCallback {
        void dialogFinished(Object result, int which);
    }

    /**
     * Yes/no dialog: the callback gets which 1 and a Boolean, true for yes.
     */
    public static Dialog buildOptionDialog(Context context, final DialogCallback callback, String yes,
                                           String no, String title, String message) {
        return new AlertDialog.Builder(context).setTitle(title).setMessage(message)
                .setPositiveButton(yes, (d, w) -> callback.dialogFinished(true, 1))
                .setNegativeButton(no, (d, w) -> callback.dialogFinished(false, 1))
                .create();
    }

    /**
     * Three-button dialog: the callback gets which 1, 2 or 3 for the first, second or third button,
     * and that button's text.
     */
    public static Dialog buildOptionDialog(Context context, final DialogCallback callback, final String first,
                                           final String second, final String third, String title, String message) {
        return new AlertDialog.Builder(context).setTitle(title).setMessage(message)
                .setPositiveButton(first, (d, w) -> callback.dialogFinished(first, 1))
                .setNeutralButton(second, (d, w) -> callback.dialogFinished(second, 2))
                .setNegativeButton(third, (d, w) -> callback.dialogFinished(third, 3))
                .create();
    }

    /**
     * Dims the screen behind the dialog.
     */
    public static Dialog dimDialog(Dialog dialog) {
        dialog.getWindow().addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
        dialog.getWindow().setDimAmount(0.6f);
        return dialog;
    }
}
