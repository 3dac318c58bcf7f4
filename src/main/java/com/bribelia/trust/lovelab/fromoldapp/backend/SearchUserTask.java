/*
 * Searches for a user by phone number, email and loveLabId in the background and reports the
 * result to a TaskCompleteListener. All three values go to ApiCalls.searchUsers as given, nulls
 * included. A progress dialog is shown before the request and dismissed before the listener runs.
 * The listener then receives the found profile, otherwise the ApiErrorException, otherwise null.
 * When offline execute() returns without starting anything or calling the listener.
 */
package com.bribelia.trust.lovelab.fromoldapp.backend;

import android.content.Context;
import android.os.AsyncTask;

import com.bribelia.trust.lovelab.chatcallbacks.ApiErrorException;
import com.bribelia.trust.lovelab.entity.UserProfile;
import com.bribelia.trust.lovelab.api.ApiCalls;
import com.bribelia.trust.lovelab.fromoldapp.utils.AppUtils;
import com.bribelia.trust.lovelab.fromoldapp.utils.ProgressDialogs;
import com.bribelia.trust.lovelab.fromoldapp.utils.TaskCompleteListener;

public class SearchUserTask {

    Context mContext;
    TaskCompleteListener listner;

    String phoneNumber, email, loveLabId;
    /**
     * Written on the background thread and left holding the last result after the task ends.
     */
    UserProfile getUser;

    public SearchUserTask(Context c, String phoneNumber, String email, String loveLabId,
                          TaskCompleteListener list) {
        super();
        this.mContext = c;
        listner = list;
        this.phoneNumber = phoneNumber;
        this.email = email;
        this.loveLabId = loveLabId;
    }

    public void execute() {
        if (AppUtils.isConnectedToInternet(mContext)) {
            new AsyncTask<UserProfile, Void, UserProfile>() {
                ApiErrorException err;

                @Override
                protected UserProfile doInBackground(UserProfile... createUser) {
                    UserProfile userProfile = null;
                    try {
                        getUser = ApiCalls.searchUsers(phoneNumber, email, loveLabId);
                        userProfile = getUser;
                    } catch (ApiErrorException apiError) {
                        if (apiError.getStatusCode() == 666) {
                        }
                        // Kept for onPostExecute, which sends it only when the search returned no
                        // profile.
                        err = apiError;
                    } catch (Exception e) {
                        // Other exceptions leave both the result and err null, so the listener
                        // receives null.
                        e.printStackTrace();
                    }
                    return userProfile;
                }

                @Override
                protected void onPostExecute(UserProfile createdUser) {
                    super.onPostExecute(createdUser);
                    ProgressDialogs.dismissProgressDialog();
                    // Profile first, then err; if neither is set the listener receives null.
                    listner.onTaskComplete(createdUser == null ? err : createdUser);
                }

                @Override
                protected void onPreExecute() {
                    super.onPreExecute();
                    ProgressDialogs.showProgressDialog(mContext);
                }
            }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        }
    }
}
