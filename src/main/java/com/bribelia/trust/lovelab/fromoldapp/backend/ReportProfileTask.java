/*
 * Reports the user with the given id to the backend as fire-and-forget work. execute() does
 * nothing when offline; otherwise it calls ApiCalls.reportProfile on the thread pool and returns
 * at once. There is no listener and no dialog, so the caller never learns whether the report
 * succeeded.
 */
package com.bribelia.trust.lovelab.fromoldapp.backend;

import android.content.Context;
import android.os.AsyncTask;

import com.bribelia.trust.lovelab.chatcallbacks.ApiErrorException;
import com.bribelia.trust.lovelab.api.ApiCalls;
import com.bribelia.trust.lovelab.fromoldapp.utils.AppUtils;
import com.bribelia.trust.lovelab.fromoldapp.utils.UserProfilePrefs;

public class ReportProfileTask {

    Context mContext;
    UserProfilePrefs mShared;
    String uid;

    public ReportProfileTask(Context context, UserProfilePrefs userPrefs, String id) {
        super();
        mContext = context;
        mShared = userPrefs;
        uid = id;
    }

    public void execute() {
        if (AppUtils.isConnectedToInternet(mContext)) {
            new AsyncTask<Void, Void, Void>() {
                ApiErrorException err;

                @Override
                protected Void doInBackground(Void... params) {
                    try {
                        ApiCalls.reportProfile(uid);
                    } catch (ApiErrorException apiError) {
                        // Kept only in this anonymous task; nothing reads it after doInBackground
                        // returns.
                        err = apiError;
                    }
                    return null;
                }
            }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        }
    }
}
