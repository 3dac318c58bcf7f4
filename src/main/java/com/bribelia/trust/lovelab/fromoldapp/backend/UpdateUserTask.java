/*
 * Sends an edited UserProfile to the backend and caches the server's copy locally. When online,
 * execute() runs ApiCalls.updateUser on the thread pool. On the main thread a non-null result is
 * saved with GsonDataStore under DataType.USER and handed to the listener; otherwise the listener
 * receives the ApiErrorException, or null. No progress dialog is shown, and nothing happens
 * offline.
 */
package com.bribelia.trust.lovelab.fromoldapp.backend;

import android.content.Context;
import android.os.AsyncTask;

import com.bribelia.trust.lovelab.chatcallbacks.ApiErrorException;
import com.bribelia.trust.lovelab.datapersist.DataType;
import com.bribelia.trust.lovelab.datapersist.GsonDataStore;
import com.bribelia.trust.lovelab.entity.UserProfile;
import com.bribelia.trust.lovelab.api.ApiCalls;
import com.bribelia.trust.lovelab.fromoldapp.utils.AppUtils;
import com.bribelia.trust.lovelab.fromoldapp.utils.TaskCompleteListener;
import com.bribelia.trust.lovelab.fromoldapp.utils.UserProfilePrefs;

import java.util.List;

public class UpdateUserTask {

    private Context mContext;
    private UserProfilePrefs mShared;
    private TaskCompleteListener listner;
    /**
     * Held by reference as passed in; the background step sends it as it stands when the request
     * runs.
     */
    private UserProfile user;
    private List<Integer> genderId;
    private double min, max;
    private int distance;


    public UpdateUserTask(Context c, UserProfilePrefs shared, UserProfile user2, TaskCompleteListener list) {
        super();
        mContext = c;
        mShared = shared;
        this.user = user2;
        listner = list;
    }

    public void execute() {
        if (AppUtils.isConnectedToInternet(mContext)) {
            new AsyncTask<UserProfile, Void, UserProfile>() {
                ApiErrorException err;

                @Override
                protected UserProfile doInBackground(UserProfile... getUser) {
                    UserProfile getDetails = null;
                    try {
                        getDetails = ApiCalls.updateUser(user);
                    } catch (ApiErrorException apiError) {
                        err = apiError;
                    } catch (Exception e) {
                        // err stays null on this path, so the listener receives null.
                        e.printStackTrace();
                    }
                    // null on any failure; an ApiErrorException is passed on in err.
                    return getDetails;
                }

                @Override
                protected void onPostExecute(UserProfile getResult) {
                    super.onPostExecute(getResult);

                    // Persist the returned user

                    if (getResult != null) {
                        // Saved before the listener runs, so a listener that reads DataType.USER
                        // already sees the updated user.
                        GsonDataStore.putGsonData(DataType.USER, getResult);
                    }
                    // On failure getResult is null. That null is not stored above.
                    listner.onTaskComplete(getResult != null ? getResult : err);
                }

                @Override
                protected void onPreExecute() {
                    // No progress dialog is shown, so the update runs without blocking the screen.
                    super.onPreExecute();

                }
            }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        }
    }
}
