/*
 * Looks up a user by a token in the background and passes the match, or the failure, to a
 * TaskCompleteListener. The token goes in as the third argument of ApiCalls.searchUsers with the
 * first two null, the same call SearchUserTask makes with phone number and email. A progress
 * dialog is shown before the request and dismissed before the listener runs. The listener gets the
 * profile, otherwise the ApiErrorException, otherwise null; when offline execute() does nothing.
 */
package com.bribelia.trust.lovelab.fromoldapp.backend;

import android.content.Context;
import android.os.AsyncTask;

import com.bribelia.trust.lovelab.chatcallbacks.ApiErrorException;
import com.bribelia.trust.lovelab.entity.UserProfile;
import com.bribelia.trust.lovelab.api.ApiCalls;
import com.bribelia.trust.lovelab.fromoldapp.utils.AppUtils;
import com.bribelia.trust.lovelab.fromoldapp.utils.Logger;
import com.bribelia.trust.lovelab.fromoldapp.utils.ProgressDialogs;
import com.bribelia.trust.lovelab.fromoldapp.utils.TaskCompleteListener;

public class SearchUserByTokenTask {

    Context mContext;
    TaskCompleteListener listner;

    String token, authkey, fields, viewerId;
    /**
     * Written on the background thread and still holds the last search result after the task ends.
     */
    UserProfile getUser;

    public SearchUserByTokenTask(Context c, String token, String vId, TaskCompleteListener list) {
        super();
        this.mContext = c;
        this.token = token;
        viewerId = vId;
        listner = list;
        this.authkey = null;
        this.fields = null;
        Logger.debug(" check search user api working ");
    }

    public void execute() {
        if (AppUtils.isConnectedToInternet(mContext)) {
            new AsyncTask<UserProfile, Void, UserProfile>() {
                ApiErrorException err;

                @Override
                protected UserProfile doInBackground(UserProfile... createUser) {
                    UserProfile userProfile = null;
                    try {
                        // Only the third argument is filled, so the token is the sole search
                        // input.
                        getUser = ApiCalls.searchUsers(null, null, token);
                        userProfile = getUser;
                    } catch (ApiErrorException apiError) {
                        if (apiError.getStatusCode() == 666) {
                        }
                        // Kept for onPostExecute, which sends it only when no profile came back.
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
                    Logger.debug(" check search user api working " + createdUser);
                    // A non-null profile takes priority over err; with neither set the listener
                    // receives null.
                    listner.onTaskComplete(createdUser == null ? err : createdUser);
                }

                @Override
                protected void onPreExecute() {
                    super.onPreExecute();
                    ProgressDialogs.showProgressDialog(mContext, "Please Wait..", "Please Wait... ");
                }
            }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        }
    }
}
