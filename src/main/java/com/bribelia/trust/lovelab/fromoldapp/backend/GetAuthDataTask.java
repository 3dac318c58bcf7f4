/*
 * Loads the user's linked social accounts off the main thread and hands the list to a
 * TaskCompleteListener. execute() checks connectivity first; when offline it returns without
 * starting the task or calling the listener. The background step fetches the full profile with the
 * parameterless ApiCalls.getUserDetailsSynchronous(), keeps its auth data in getData and returns
 * it. On the main thread the list, or null after any failure, goes to onTaskComplete.
 */
package com.bribelia.trust.lovelab.fromoldapp.backend;

import android.content.Context;
import android.os.AsyncTask;

import com.bribelia.trust.lovelab.chatcallbacks.ApiErrorException;
import com.bribelia.trust.lovelab.entity.SocialAccount;
import com.bribelia.trust.lovelab.entity.UserProfile;
import com.bribelia.trust.lovelab.api.ApiCalls;
import com.bribelia.trust.lovelab.fromoldapp.utils.ProgressDialogs;
import com.bribelia.trust.lovelab.fromoldapp.utils.TaskCompleteListener;
import com.bribelia.trust.lovelab.fromoldapp.utils.UserProfilePrefs;
import com.bribelia.trust.lovelab.fromoldapp.utils.AppUtils;

import java.util.ArrayList;
import java.util.List;

public class GetAuthDataTask {

    Context mContext;
    TaskCompleteListener listner;
    UserProfilePrefs mShared;
    /**
     * Replaced as a side effect of the background step, so it keeps the last fetched list; it
     * stays an empty list until a fetch succeeds.
     */
    List<SocialAccount> getData = new ArrayList<>();

    public GetAuthDataTask(Context c, UserProfilePrefs shared, TaskCompleteListener listen) {
        super();
        mContext = c;
        mShared = shared;
        listner = listen;
    }

    public void execute() {
        if (AppUtils.isConnectedToInternet(mContext)) {
            // THREAD_POOL_EXECUTOR lets this task run in parallel with other AsyncTasks instead of
            // queueing behind them on the serial default executor.
            new AsyncTask<List<SocialAccount>, List<SocialAccount>, List<SocialAccount>>() {
                ApiErrorException err;

                @Override
                protected List<SocialAccount> doInBackground(
                        List<SocialAccount>... socialAccounts) {
                    // Stays null unless both the profile call and getAuthData succeed, so the
                    // listener receives null on any failure.
                    List<SocialAccount> socData = null;
                    try {
                        UserProfile getUser = ApiCalls.getUserDetailsSynchronous();
                        getData = getUser.getAuthData();
                        socData = getData;
                    } catch (ApiErrorException apiError) {
                        apiError.printStackTrace();
                        err = apiError;
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    return socData;
                }

                @Override
                protected void onPostExecute(List<SocialAccount> socailAccounts) {
                    super.onPostExecute(socailAccounts);
                    // The listener gets the list or null; the stored ApiErrorException is not
                    // passed on.
                    listner.onTaskComplete(socailAccounts);
                }

                @Override
                protected void onPreExecute() {
                    ProgressDialogs.showProgressDialog(mContext, "Please Wait..",
                            "Please Wait... ");
                }
            }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        }
    }
}
