/*
 * Loads another user's profile by id; callers start it as an ordinary AsyncTask. A progress dialog
 * is shown when a context is given. onPostExecute dismisses the dialog and reports exactly one of
 * three outcomes to a TaskCompleteListenerV2, each paired with its own integer code.
 */
package com.bribelia.trust.lovelab.fromoldapp.backend;

import android.content.Context;
import android.os.AsyncTask;

import com.bribelia.trust.lovelab.api.ApiCalls;
import com.bribelia.trust.lovelab.chatcallbacks.ApiErrorException;
import com.bribelia.trust.lovelab.entity.UserProfile;
import com.bribelia.trust.lovelab.fromoldapp.utils.ProgressDialogs;
import com.bribelia.trust.lovelab.fromoldapp.utils.TaskCompleteListenerV2;

public class OtherUserDetailsTask extends AsyncTask<Void, Void, UserProfile>{

    private Context context;
    private TaskCompleteListenerV2 listener;
    private String otherUserId;
    /**
     * Set only on the background thread when the API call throws; when set, it takes priority over
     * any profile value.
     */
    private ApiErrorException lle;

    /**
     * context may be null; no dialog is shown then, though onPostExecute still calls
     * dismissProgressDialog.
     */
    public OtherUserDetailsTask(Context context, TaskCompleteListenerV2 listener, String otherUserId) {
        this.context = context;
        this.listener = listener;
        this.otherUserId = otherUserId;
        this.lle = null;
    }

    @Override
    protected UserProfile doInBackground(Void... params) {
        try {
            // Only ApiErrorException is caught; other exceptions are not handled in this method.
            UserProfile profile = ApiCalls.getOtherUserDetails(otherUserId);
            return profile;
        } catch (ApiErrorException e) {
            lle = e;
            return null;
        }
    }

    @Override
    protected void onPostExecute(UserProfile userProfile) {
        super.onPostExecute(userProfile);
        ProgressDialogs.dismissProgressDialog();
        // On an API error the listener is called once, with the error and 337.
        if (lle != null) {
            listener.onTaskCompleteV2(lle, 337);
        } else if (userProfile == null) {
            listener.onTaskCompleteV2(userProfile, 1056);
        } else {
            // Code 1021 accompanies a profile that was loaded.
            listener.onTaskCompleteV2(userProfile, 1021);
        }
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        if (context != null) {
            ProgressDialogs.showProgressDialog(context);
        }
    }
}
