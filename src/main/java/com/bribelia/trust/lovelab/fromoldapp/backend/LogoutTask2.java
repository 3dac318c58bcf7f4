/*
 * Logs the user out on the server, wipes local session state and restarts the app at LandingPage.
 * The background step builds the UserProfilePrefs and calls ApiCalls.logout(); a failing logout is
 * only printed, so local cleanup still runs. onPostExecute clears stored tokens, user data and
 * chat users, logs out of Facebook, clears cookies and all persisted prefs, each step in its own
 * try so one failure does not stop the rest. It then records a logged-out flag and opens
 * LandingPage as a fresh task. When offline nothing happens at all.
 */
package com.bribelia.trust.lovelab.fromoldapp.backend;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;

import com.facebook.login.LoginManager;
import com.bribelia.trust.lovelab.chatcallbacks.ApiErrorException;
import com.bribelia.trust.lovelab.datapersist.PersistenceHelper;
import com.bribelia.trust.lovelab.entity.LoginCredential;
import com.bribelia.trust.lovelab.entity.LoginInput;
import com.bribelia.trust.lovelab.api.ApiCalls;
import com.bribelia.trust.lovelab.fromoldapp.LandingPage;
import com.bribelia.trust.lovelab.fromoldapp.utils.AppUtils;
import com.bribelia.trust.lovelab.fromoldapp.utils.ProgressDialogs;
import com.bribelia.trust.lovelab.fromoldapp.utils.UserProfilePrefs;
import com.bribelia.trust.lovelab.misc.AppLog;
import com.bribelia.trust.lovelab.utilities.NetworkUtils;
import com.bribelia.trust.lovelab.utilities.SharedPrefs;

public class LogoutTask2 {

    Context mContext;
    UserProfilePrefs mSharedPreferences;
    Activity activity;

    public LogoutTask2(Context context, Activity activity) {
        super();
        mContext = context;
        this.activity = activity;
    }

    public void execute() {
        if (AppUtils.isConnectedToInternet(mContext)) {
            new AsyncTask<LoginInput, Void, LoginCredential>() {
                private ApiErrorException err;

                @Override
                protected LoginCredential doInBackground(LoginInput... loginInput) {

                    try {
                        // Built before the API call, so the prefs object exists even when logout
                        // throws; onPostExecute depends on it.
                        mSharedPreferences = new UserProfilePrefs(mContext, activity);
                        ApiCalls.logout();
                    } catch (ApiErrorException apiError) {
                        apiError.printStackTrace();
                    }
                    // Always returns null; onPostExecute ignores its argument.
                    return null;
                }

                @Override
                protected void onPostExecute(LoginCredential loginData) {

                    // Failures here are swallowed, so a cleanup error, or mSharedPreferences being
                    // null, does not block the later steps or the navigation.
                    try {
                        mSharedPreferences.logoutClearToken();
                        mSharedPreferences.clearData();
                        mSharedPreferences.clearFbToken();
                        mSharedPreferences.clearChatUsers();
                    } catch (Exception e) {}
                    

                    try {
                        LoginManager.getInstance().logOut();
                    } catch (Exception e) {}

                    try {
                        NetworkUtils.clearCookies(mContext);
                    } catch (Exception e) {}
                    
                    try {
                        AppLog.log("ATTEMPTING TO CLEAR EVERYTHING!!!");
                        PersistenceHelper.deleteAllPrefsData(true);
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
                    
                    // Saved after the wipe above, so deleteAllPrefsData cannot clear it.
                    SharedPrefs.save("just_deleted_or_logged_out", true);
                    
                    try {
                        // Dismissed before navigating so the dialog does not outlive the activity
                        // that showed it.
                        ProgressDialogs.dismissProgressDialog();
                    } catch (Exception e) {}

                    Intent accountActivity = new Intent(activity, LandingPage.class);
                    // CLEAR_TASK together with NEW_TASK discards the existing back stack, so Back
                    // cannot return to screens of the logged-out session; NEW_TASK also allows
                    // starting from a non-Activity context.
                    accountActivity.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK
                            | Intent.FLAG_ACTIVITY_NEW_TASK);
                    mContext.startActivity(accountActivity);
                }

                @Override
                protected void onPreExecute() {
                    super.onPreExecute();
                    ProgressDialogs.showProgressDialog(mContext, 750L);
                }

            }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        }

    }
}
