/*
 * Static helpers for activities: a screen-reader label for the toolbar's Up button, hiding the
 * soft keyboard, opening a URL in another app, and a background delay that calls back on the main
 * thread. The helpers keep no shared state and work only on the activity or context they are
 * handed.
 */
package com.bribelia.trust.lovelab.utilities;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import com.bribelia.trust.lovelab.R;
import com.bribelia.trust.lovelab.fromoldapp.utils.TaskCompleteListenerV2;

public class AccessibilityUtils {

    /**
     * Gives the toolbar's Up button a label for screen readers.
     */
    public static void setBackButtonContentDescription(AppCompatActivity activity) {
        ActionBar actionBar = activity.getSupportActionBar();
        if (actionBar != null) {
            // Skipped when the activity has no support action bar, so any AppCompatActivity can
            // call this without a null check of its own.
            actionBar.setHomeActionContentDescription(R.string.abc_action_bar_up_description);
        }
    }

    public static void hideKeyboard(Activity activity) {
        View view = activity.getCurrentFocus();
        // With nothing focused, the decor view's window token is used instead, since
        // hideSoftInputFromWindow needs a token from the window that owns the keyboard.
        if (view == null) {
            view = activity.getWindow().getDecorView();
        }
        InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
    }

    public static void openWebPage(Context context, String url) {
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
        // Starting an activity from a non-Activity context, such as the application context,
        // requires FLAG_ACTIVITY_NEW_TASK, or Android throws.
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    /**
     * Waits delayMs off the main thread, then calls the one-argument onTaskCompleteV2(null) on it.
     */
    public static class DelayedTask extends AsyncTask<Void, Void, Void> {

        private final long delayMs;
        private final TaskCompleteListenerV2 listener;

        public DelayedTask(long delayMs, TaskCompleteListenerV2 listener) {
            this.delayMs = delayMs;
            this.listener = listener;
        }

        @Override
        protected Void doInBackground(Void... params) {
            try {
                // Runs on AsyncTask's background thread, so the wait does not block the UI, and
                // onPostExecute follows only after it returns.
                Thread.sleep(delayMs);
            } catch (InterruptedException e) {
                // An interrupt ends the wait early and the flag is restored. If it came from
                // cancel(true), AsyncTask calls onCancelled instead of onPostExecute, so the
                // listener is not called.
                Thread.currentThread().interrupt();
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            listener.onTaskCompleteV2(null);
        }
    }
}
