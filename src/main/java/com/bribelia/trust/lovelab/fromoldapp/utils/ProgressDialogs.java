/*
 * All work on the shared dialog field goes through runOnMain, so it is read and written only on
 * the main thread. A show first dismisses whatever is up and stores the new dialog only once
 * show() succeeds. An optional timer closes that same dialog later.
 */
package com.bribelia.trust.lovelab.fromoldapp.utils;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

/**
 * The one progress dialog of the app. A new show replaces the dialog on screen; dismiss may be
 * called from anywhere, any number of times. Calls made off the main thread are posted to it.
 */
public class ProgressDialogs {

    /**
     * Null whenever nothing is on screen, including after a failed show.
     */
    private static ProgressDialog dialog;

    public static void showProgressDialog(Context context) {
        // -1 turns off the auto-dismiss, since only values of 0 or more start the timer.
        showProgressDialog(context, null, null, true, -1L);
    }

    /**
     * The dialog closes by itself after autoDismissMs; a negative value keeps it up until dismissed.
     */
    public static void showProgressDialog(Context context, long autoDismissMs) {
        showProgressDialog(context, null, null, true, autoDismissMs);
    }

    public static void showProgressDialog(Context context, String title, String message) {
        showProgressDialog(context, title, message, true, -1L);
    }

    public static void showProgressDialog(Context context, String title, String message, boolean cancelable) {
        showProgressDialog(context, title, message, cancelable, -1L);
    }

    private static void showProgressDialog(final Context context, final String title, final String message,
                                           final boolean cancelable, final long autoDismissMs) {
        runOnMain(new Runnable() {
            @Override
            public void run() {
                // Runs before the context check, so a show with a null or finishing context still
                // removes the old dialog.
                dismiss();
                // Showing on a finishing activity's window would fail, so nothing new is shown.
                if (context == null || (context instanceof Activity && ((Activity) context).isFinishing())) {
                    return;
                }
                final ProgressDialog shown = new ProgressDialog(context);
                shown.setTitle(title);
                shown.setMessage(message);
                shown.setIndeterminate(true);
                shown.setCancelable(cancelable);
                try {
                    shown.show();
                } catch (Exception e) {
                    Logger.e("progress dialog not shown", e);
                    // The field stays null here, because dismiss() above already cleared it.
                    return;
                }
                dialog = shown;
                if (autoDismissMs >= 0) {
                    new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            // Identity check so the timer only closes its own dialog. Example: a
                            // show with 3000 ms, then another show at 1000 ms; at 3000 the field
                            // holds the second dialog, so it stays up.
                            if (dialog == shown) {
                                dismiss();
                            }
                        }
                    }, autoDismissMs);
                }
            }
        });
    }

    public static void dismissProgressDialog() {
        runOnMain(new Runnable() {
            @Override
            public void run() {
                dismiss();
            }
        });
    }

    private static void dismiss() {
        if (dialog != null) {
            try {
                dialog.dismiss();
            } catch (Exception e) {
                // the window of a finished activity is already gone
            }
            // Cleared even when dismiss threw, so a later call does not retry the dead dialog.
            dialog = null;
        }
    }

    private static void runOnMain(Runnable task) {
        // Runs at once on the main thread, so a show followed by a dismiss there take effect in
        // that order, with nothing deferred.
        if (Looper.myLooper() == Looper.getMainLooper()) {
            task.run();
        } else {
            new Handler(Looper.getMainLooper()).post(task);
        }
    }
}
