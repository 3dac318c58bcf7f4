/*
 * Sends invites to the given emails and phone numbers in one background request and reports the
 * outcome through TaskCompleteListenerV2. ApiCalls.sendInviteSynchronous takes emails first, the
 * reverse of the constructor's order. The listener receives the ApiErrorException with code 1058
 * on failure, or null with 1057 on success. No dialog is shown, and nothing runs when offline.
 */
package com.bribelia.trust.lovelab.fromoldapp.backend;

import android.content.Context;
import android.os.AsyncTask;

import com.bribelia.trust.lovelab.chatcallbacks.ApiErrorException;
import com.bribelia.trust.lovelab.api.ApiCalls;
import com.bribelia.trust.lovelab.fromoldapp.utils.AppUtils;
import com.bribelia.trust.lovelab.fromoldapp.utils.TaskCompleteListenerV2;

/**
 * AsyncTask wrapper class for calling invite endpoint on LoveLab Api.
 */
public class SendInviteTask {

    private Context mContext;
    private String[] phoneNumbers;
    private String[] emails;
    private TaskCompleteListenerV2 listener;


    public SendInviteTask(Context mContext, String[] phoneNumbers, String[] emails, TaskCompleteListenerV2 listner) {
        this.mContext = mContext;
        this.phoneNumbers = phoneNumbers;
        this.emails = emails;
        this.listener = listner;
    }

    public void execute() {
        if (AppUtils.isConnectedToInternet(mContext)) {
            new AsyncTask<Void, Void, Void>() {
                // Starts null so onPostExecute reads its absence as success.
                ApiErrorException err = null;

                @Override
                protected Void doInBackground(Void... sendInvite) {

                    try {
                        // Only ApiErrorException is caught; any other exception from this call is
                        // not handled here.
                        ApiCalls.sendInviteSynchronous(emails, phoneNumbers);
                    } catch (ApiErrorException apiError) {
                        if (apiError.getStatusCode() == 666) {
                        }
                        err = apiError;
                    }

                    return null;
                }

                @Override
                protected void onPostExecute(Void noObject) {
                    super.onPostExecute(noObject);

                    if (err != null) {
                        listener.onTaskCompleteV2(err, 1058);
                    } else {
                        // No payload on success; the code alone signals the result.
                        listener.onTaskCompleteV2(null, 1057);
                    }
                }

            }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        }
    }
}
