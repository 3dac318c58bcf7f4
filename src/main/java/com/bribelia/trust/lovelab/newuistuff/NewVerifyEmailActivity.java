/*
 * Shows the user's stored email address and, when the button is tapped, asks the server to send a
 * verification email. The request runs in VerifyEmailTask, and the outcome comes back through a
 * TaskCompleteListenerV2 as a type code plus a result, which is shown in a styled snackbar. A
 * successful send sets userSentEmail. The next onResume then refetches the user and restarts
 * MainActivity in a cleared task. In both callbacks, status 666 clears all persisted prefs and
 * sends the user to LandingPage.
 */
package com.bribelia.trust.lovelab.newuistuff;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.design.widget.CoordinatorLayout;
import android.support.design.widget.Snackbar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.text.Html;
import android.view.MenuItem;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bribelia.trust.lovelab.R;
import com.bribelia.trust.lovelab.api.ApiCalls;
import com.bribelia.trust.lovelab.chatcallbacks.ApiErrorException;
import com.bribelia.trust.lovelab.datapersist.GsonDataStore;
import com.bribelia.trust.lovelab.datapersist.PersistenceHelper;
import com.bribelia.trust.lovelab.entity.UserProfile;
import com.bribelia.trust.lovelab.fromoldapp.LandingPage;
import com.bribelia.trust.lovelab.fromoldapp.MyApplication;
import com.bribelia.trust.lovelab.fromoldapp.backend.FetchUserTask;
import com.bribelia.trust.lovelab.fromoldapp.utils.AppUtils;
import com.bribelia.trust.lovelab.fromoldapp.utils.ProgressDialogs;
import com.bribelia.trust.lovelab.fromoldapp.utils.TaskCompleteListenerV2;
import com.bribelia.trust.lovelab.misc.AppLog;
import com.bribelia.trust.lovelab.utilities.AccessibilityUtils;
import com.bribelia.trust.lovelab.utilities.SharedPrefs;
import com.bribelia.trust.lovelab.utilities.ToolbarUtils;

import mehdi.sakout.fancybuttons.FancyButton;

import static com.bribelia.trust.lovelab.chatcallbacks.AppConstants.COLOR_BLACK;
import static com.bribelia.trust.lovelab.chatcallbacks.AppConstants.COLOR_LOVE_LAB_PINK;
import static com.bribelia.trust.lovelab.chatcallbacks.AppConstants.COLOR_WHITE;

public class NewVerifyEmailActivity extends AppCompatActivity implements View.OnClickListener {

    /**
     * BL Vars
     */
    private boolean userSentEmail;
    /**
     * Taken from SharedPrefs "user_email" first, then from the Gson-stored user; when neither
     * yields a value, the activity finishes in setupVars.
     */
    private String userEmail;

    /**
     * UI Vars
     */
    private Toolbar app_bar;
    private TextView app_bar_title;

    private FancyButton new_verify_email_button;
    private TextView new_verify_email_textview;

    private RelativeLayout new_verify_email_activity_main_layout;
    private CoordinatorLayout new_verify_email_coordinator_layout;
    /**
     * Kept in a field so the Ok action's listener can dismiss it; each call to makeCoordinatorPost
     * replaces it.
     */
    private Snackbar snackbar;

    /**
     * UI methods
     */
    private void backHit() {
        // The close animation is set right after finish so it applies to this exit; any exception
        // from it is ignored.
        this.finish();
        try {
            this.overridePendingTransition(0, R.anim.activity_close_exit);
        } catch (Exception e) {
        }
    }

    /**
     * The listener receives type 321 with the caught ApiErrorException, or type 123 with the
     * Boolean from ApiCalls.verifyEmail, as sent by VerifyEmailTask.onPostExecute on the UI
     * thread.
     */
    private void makeAPICall() {
        try {
            new VerifyEmailTask(this, new TaskCompleteListenerV2() {
                @Override
                public void onTaskCompleteV2(Object result) {

                }

                @Override
                public void onTaskCompleteV2(Object result, int type) {
                    // 321 is the code VerifyEmailTask uses when verifyEmail threw, so result is
                    // always an ApiErrorException here.
                    if (type == 321) {
                        //got exception
                        ApiErrorException err = (ApiErrorException) result;
                        // For status 666 all prefs are wiped and LandingPage starts with flags
                        // that clear the whole task, so back cannot return to this screen.
                        if (err.getStatusCode() == 666) {
                            PersistenceHelper.deleteAllPrefsData(true);

                            Intent intent = new Intent(NewVerifyEmailActivity.this, LandingPage.class);
                            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                            AppLog.toast(NewVerifyEmailActivity.this, MyApplication.getAppContext().getString(R.string.login_expired));
                            startActivity(intent);
                        } else {
                            AppLog.toast(NewVerifyEmailActivity.this, "An error occurred: " + err.getErr());
                        }
                    } else if (type == 123) {
                        // result is the task's responseBool; a false value also covers a request
                        // that finished without throwing but reported no send.
                        if ((Boolean) result) {

                            // Only set here; it makes the next onResume (for example when the user
                            // returns to this screen) refetch the user and move on to
                            // MainActivity.
                            userSentEmail = true;

                            makeCoordinatorPost("An email has been sent! Please check your email and click on the link");
                        } else {
                            makeCoordinatorPost("An error has occurred while sending your email address. Please try again");
                        }
                    } else {
                        AppLog.m("this should not be hit");
                    }
                }
            }).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);

        } catch (Exception e) {
            // This catch only covers failures while creating or starting the task; errors inside
            // doInBackground arrive through the listener as type 321.
            e.printStackTrace();
            makeCoordinatorPost("An error occurred");
        }
    }

    /**
     * The coordinator layout is made visible so the snackbar has a visible parent; the Ok action
     * dismisses the snackbar and hides the layout again.
     */
    private void makeCoordinatorPost(String str) {
        new_verify_email_coordinator_layout.setVisibility(View.VISIBLE);

        snackbar = Snackbar.make(new_verify_email_coordinator_layout, str, Snackbar.LENGTH_LONG).setAction("Ok", new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                snackbar.dismiss();
                new_verify_email_coordinator_layout.setVisibility(View.GONE);
            }
        });

        snackbar.setActionTextColor(COLOR_LOVE_LAB_PINK);

        View snackbarView = snackbar.getView();

        // The support library's own text view inside the snackbar is looked up so its colour can
        // be changed and it can wrap to five lines instead of cutting long messages short.
        TextView textView = snackbarView.findViewById(R.id.snackbar_text);
        if (textView != null) {
            textView.setTextColor(COLOR_LOVE_LAB_PINK);
        }
        textView.setMaxLines(5);

        snackbarView.setBackgroundColor(COLOR_BLACK);
        // Keeps the snackbar drawn above sibling views in the coordinator layout.
        snackbarView.bringToFront();

        snackbar.show();


    }

    /**
     * Must run after setContentView; getSupportActionBar is non-null only once setSupportActionBar
     * has installed app_bar, and the built-in title is hidden in favour of the custom title view.
     */
    private void setupToolbar() {
        app_bar = findViewById(R.id.app_bar);
        app_bar_title = app_bar.findViewById(R.id.app_bar_title);
        setSupportActionBar(app_bar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeButtonEnabled(true);
        getSupportActionBar().setDisplayShowTitleEnabled(false);
        getSupportActionBar().setHomeAsUpIndicator(ToolbarUtils.getToolbarBackArrow(this, COLOR_WHITE));

        app_bar.setBackgroundColor(COLOR_LOVE_LAB_PINK);
        app_bar_title.setText("Contact Proof");
        app_bar_title.setContentDescription("Contact Proof");
        app_bar_title.setTextColor(COLOR_WHITE);

        AccessibilityUtils.setBackButtonContentDescription(this);

        app_bar.bringToFront();
    }

    /**
     * Only looks up views; setupVars depends on these fields being set first.
     */
    private void setupUI() {
        new_verify_email_textview = findViewById(R.id.new_verify_email_textview);
        new_verify_email_button = findViewById(R.id.new_verify_email_button);
        new_verify_email_activity_main_layout = findViewById(R.id.new_verify_email_activity_main_layout);
        new_verify_email_coordinator_layout = findViewById(R.id.new_verify_email_coordinator_layout);
    }

    /**
     * Needs setupUI and setupToolbar to have run, because it sets fonts on views they found.
     */
    private void setupVars() {

        AppUtils.setFont(this, app_bar_title, false);
        AppUtils.setFont(this, new_verify_email_textview, false);
        AppUtils.setFont(this, new_verify_email_button, true);

        userEmail = null;
        userSentEmail = false;

        // A missing pref yields null, which triggers the fallback to the user object kept by
        // GsonDataStore.
        userEmail = SharedPrefs.getString("user_email", null);
        if (userEmail == null) {
            userEmail = GsonDataStore.getGsonUserObject().getEmail();
        }

        // With no email the button never gets a click listener, so no request can be made before
        // the activity finishes.
        if (userEmail != null) {
            new_verify_email_button.setOnClickListener(this);
            new_verify_email_button.setEnabled(true);

            String str = "Click on the button below to send a verification email to <b>" + userEmail + "</b>";

            // Html.fromHtml(String, int) exists from API 24 (N); flag 0 is the legacy mode,
            // matching the one-argument form used on older versions.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                new_verify_email_textview.setText(Html.fromHtml(str, 0));
            } else {
                new_verify_email_textview.setText(Html.fromHtml(str));
            }



        } else {
            AppLog.m("somehow, email was null here");
            AppLog.toast(this, "An error occurred!");
            finish();
        }
    }

    /**
     * Lifecycle methods
     */

    @Override
    public void onBackPressed() {
        backHit();
    }

    @Override
    public void onClick(View v) {
        // Only the verify button registers this listener, so the default branch does nothing.
        switch (v.getId()) {
            case R.id.new_verify_email_button:
                makeAPICall();
                break;
            default:
                break;
        }
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The order matters: views are found, then the toolbar is set up, then fonts and text are
        // applied to both.
        setContentView(R.layout.new_verify_email_activity);
        setupUI();
        setupToolbar();
        setupVars();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Every options item, including the home-as-up arrow, is treated as back.
        backHit();
        return true;
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // onResume also runs on first display, but the flag is false then, so nothing happens
        // until a send has succeeded.
        if (userSentEmail) {
            // Handles only error results: status 666 clears prefs and opens LandingPage; any other
            // ApiErrorException is shown as a toast.
            new FetchUserTask(this, new TaskCompleteListenerV2() {
                @Override
                public void onTaskCompleteV2(Object result) {
                }

                @Override
                public void onTaskCompleteV2(Object result, int type) {
                    if (result != null) {
                        if (result instanceof ApiErrorException) {
                            ApiErrorException exception = (ApiErrorException) result;
                            if (exception.getStatusCode() == 666) {
                                PersistenceHelper.deleteAllPrefsData(true);

                                Intent intent = new Intent(NewVerifyEmailActivity.this, LandingPage.class);
                                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                                AppLog.toast(NewVerifyEmailActivity.this, MyApplication.getAppContext().getString(R.string.login_expired));
                                startActivity(intent);

                                return;
                            } else {
                                AppLog.toast(NewVerifyEmailActivity.this, "An error occurred: " + exception.getErr());
                            }
                        }

                        if (result instanceof UserProfile) {
                        }
                    }
                }
            }).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);

            // Started right after the fetch task is launched, not when it completes; the
            // clear-task flags remove this activity from the back stack.
            Intent intent = new Intent(this, MainActivity.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            startActivity(intent);
        }
    }

    /**
     * AsyncTasks
     */
    //send user email verification tasks
    class VerifyEmailTask extends AsyncTask<Void, Void, Void> {
        private TaskCompleteListenerV2 listener;
        private Context context;
        /**
         * Stays false when verifyEmail throws, but then lastException is set and takes precedence
         * in onPostExecute.
         */
        private boolean responseBool;
        private ApiErrorException lastException;

        VerifyEmailTask(Context context, TaskCompleteListenerV2 listener) {
            this.listener = listener;
            this.context = context;
            this.lastException = null;
        }

        @Override
        protected void onPreExecute() {
            // Shown on the UI thread before the network call and dismissed in onPostExecute,
            // whichever way the call ends.
            ProgressDialogs.showProgressDialog(context);
            super.onPreExecute();
        }

        @Override
        protected Void doInBackground(Void... params) {
            try {
                // Runs on a pool thread; only ApiErrorException is caught and stored for the UI
                // thread.
                responseBool = ApiCalls.verifyEmail();
            } catch (ApiErrorException e) {
                lastException = e;
            }

            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);

            ProgressDialogs.dismissProgressDialog();
            // A stored exception wins over responseBool, so type 123 is sent only when verifyEmail
            // returned normally.
            if (lastException != null) {
                listener.onTaskCompleteV2(lastException, 321);
            } else {
                listener.onTaskCompleteV2(responseBool, 123);
            }
        }
    }
}
