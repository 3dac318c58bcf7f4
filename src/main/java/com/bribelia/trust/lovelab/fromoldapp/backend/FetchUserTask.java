package com.bribelia.trust.lovelab.fromoldapp.backend;

import android.content.Context;
import android.os.AsyncTask;

import com.bribelia.trust.lovelab.chatcallbacks.ApiErrorException;
import com.bribelia.trust.lovelab.entity.UserProfile;
import com.bribelia.trust.lovelab.api.ApiCalls;
import com.bribelia.trust.lovelab.fromoldapp.utils.ProgressDialogs;
import com.bribelia.trust.lovelab.fromoldapp.utils.TaskCompleteListenerV2;

/**
 * AsyncTask wrapper class for fetching user profile from backend API
 */
public class FetchUserTask extends AsyncTask<Void, Void, UserProfile> {

    private Context context;
    private TaskCompleteListenerV2 listener;
    private ApiErrorException apiError;

    public FetchUserTask(Context ctx, TaskCompleteListenerV2 listener) {
        super();
        this.context = ctx;
        this.listener = listener;
        apiError = null;
    }

    @Override
    protected UserProfile doInBackground(Void... voids) {

        UserProfile userProfile = null;

        /**
         * Try getting the user profile from the API and return the retrieved user
         */
        try {
            userProfile = ApiCalls.getUserDetailsSynchronous();
        } catch (ApiErrorException apiError) {
            // Only ApiErrorException is caught here, and on that path userProfile stays null.
            if (apiError.getStatusCode() == 666) {
            }
            // Store the error object, if exception raised
            this.apiError = apiError;
        }

        return userProfile;
    }

    @Override
    protected void onPostExecute(UserProfile userProfile) {
        super.onPostExecute(userProfile);
        // The dialog is dismissed before any listener call.
        ProgressDialogs.dismissProgressDialog();


        // After an API error the profile is also null, so the listener is called only once, with
        // the error and 337.
        if (apiError != null) {
            listener.onTaskCompleteV2(apiError, 337);
        // With no error, 1056 carries a null profile and 1021 a loaded one.
        } else if (userProfile == null) {
            listener.onTaskCompleteV2(userProfile, 1056);
        } else {
            listener.onTaskCompleteV2(userProfile, 1021);
        }
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        ProgressDialogs.showProgressDialog(context);
    }

}
