/*
 * Fetches a user profile in the background and reports it, or why it failed, to a
 * TaskCompleteListener. The ids come either from UserProfilePrefs or straight from the caller, and
 * a null id selects the parameterless API call. execute() shows a progress dialog, runs the
 * request on the thread pool, dismisses the dialog and calls onTaskComplete with the profile, the
 * ApiErrorException, or null. When offline the listener gets the string "No internet connection"
 * instead, so listeners must handle several result types.
 */
package com.bribelia.trust.lovelab.fromoldapp.backend;

import android.app.Activity;
import android.content.Context;
import android.os.AsyncTask;

import com.bribelia.trust.lovelab.chatcallbacks.ApiErrorException;
import com.bribelia.trust.lovelab.entity.UserProfile;
import com.bribelia.trust.lovelab.api.ApiCalls;
import com.bribelia.trust.lovelab.fromoldapp.MyApplication;
import com.bribelia.trust.lovelab.fromoldapp.utils.AppUtils;
import com.bribelia.trust.lovelab.fromoldapp.utils.ProgressDialogs;
import com.bribelia.trust.lovelab.fromoldapp.utils.TaskCompleteListener;
import com.bribelia.trust.lovelab.fromoldapp.utils.UserProfilePrefs;

public class GetUserTask {

    Context mContext;
    UserProfilePrefs mShrd;
    Activity mActivity;
    String id, authid;
    TaskCompleteListener listener;

    public GetUserTask(Context context, UserProfilePrefs shrd, TaskCompleteListener listener) {
        super();
        mContext = context;
        mShrd = shrd;
        this.listener = listener;
        // Read once here, so later changes to the prefs do not affect a task already built.
        this.id = mShrd.getId();
        this.authid = mShrd.getAuthId();
    }

    /**
     * mShrd stays null on this path; execute() never reads it, so that is harmless.
     */
    public GetUserTask(Context context, String id, String authid, TaskCompleteListener listener) {
        super();
        mContext = context;
        this.id = id;
        this.authid = authid;
        this.listener = listener;
    }

    public void execute() {
        if (AppUtils.isConnectedToInternet(mContext)) {
            new AsyncTask<UserProfile, Void, UserProfile>() {

                ApiErrorException err;

                @Override
                protected UserProfile doInBackground(UserProfile... getUser) {
                    UserProfile getDetails = null;
                    try {
                        // A null id selects the parameterless call; any non-null id is passed to
                        // the id overload.
                        if (id == null) {
                            getDetails = ApiCalls.getUserDetailsSynchronous();
                        } else {
                            getDetails = ApiCalls.getUserDetailsSynchronous(id);
                        }
                    } catch (ApiErrorException apiError) {
                        // Status 666 forces the app to restart
                        if (apiError.getStatusCode() == 666) {
                            // err is left unset in this branch, so if onPostExecute still runs
                            // afterwards the listener receives null.
                            MyApplication.exitAndReloadApp();
                        } else {
                            apiError.printStackTrace();
                            err = apiError;
                        }
                    } catch (Exception e) {
                        // Any other exception leaves both getDetails and err null, so the listener
                        // receives null.
                        e.printStackTrace();
                    }
                    return getDetails;
                }

                @Override
                protected void onPostExecute(UserProfile getUser) {
                    super.onPostExecute(getUser);
                    ProgressDialogs.dismissProgressDialog();
                    try {
                        // The listener gets the profile or, when it is null, err, which can itself
                        // be null. Exceptions thrown by the listener are printed and not rethrown.
                        listener.onTaskComplete(getUser == null ? err : getUser);
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
                }

                @Override
                protected void onPreExecute() {
                    super.onPreExecute();
                    ProgressDialogs.showProgressDialog(mContext);
                }
            }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        } else {
            // Called at once on the caller's thread with a String rather than a profile or
            // exception, and no dialog is shown.
            listener.onTaskComplete("No internet connection");
        }
    }
}
