/*
 * Sets one of the user's photos as the profile picture and hands the returned photo list to a
 * TaskCompleteListener. The background call stores the list from ApiCalls.setPhotoAsProfilePic in
 * getPhotos; onPostExecute dismisses the progress dialog and then sends err if the API raised one,
 * else getPhotos. After any other exception getPhotos keeps its previous value, null on a new
 * task, and the listener receives that. When offline execute() does nothing.
 */
package com.bribelia.trust.lovelab.fromoldapp.backend;

import android.content.Context;
import android.os.AsyncTask;

import com.bribelia.trust.lovelab.chatcallbacks.ApiErrorException;
import com.bribelia.trust.lovelab.entity.Photo;
import com.bribelia.trust.lovelab.api.ApiCalls;
import com.bribelia.trust.lovelab.fromoldapp.utils.AppUtils;
import com.bribelia.trust.lovelab.fromoldapp.utils.ProgressDialogs;
import com.bribelia.trust.lovelab.fromoldapp.utils.TaskCompleteListener;
import com.bribelia.trust.lovelab.fromoldapp.utils.UserProfilePrefs;

import java.util.List;

public class SetProfilePhotoTask {

    Context mContext;
    UserProfilePrefs mShrd;
    TaskCompleteListener listener;
    /**
     * Shared across threads: written in doInBackground, read in onPostExecute.
     */
    List<Photo> getPhotos;
    String photoId;

    public SetProfilePhotoTask(Context context, UserProfilePrefs shrd, String photoId,
            TaskCompleteListener listener) {
        super();
        mContext = context;
        mShrd = shrd;
        this.photoId = photoId;
        this.listener = listener;
    }

    public void execute() {
        if (AppUtils.isConnectedToInternet(mContext)) {
            new AsyncTask<Void, Void, Void>() {
                ApiErrorException err;

                @Override
                protected Void doInBackground(Void... arg0) {
                    try {
                        getPhotos = ApiCalls.setPhotoAsProfilePic(photoId);
                    } catch (ApiErrorException apiError) {
                        err = apiError;
                    } catch (Exception e) {
                        // err stays null here, so the listener receives getPhotos as it was before
                        // the call.
                        e.printStackTrace();
                    }
                    return null;
                }

                @Override
                protected void onPostExecute(Void result) {
                    super.onPostExecute(result);
                    ProgressDialogs.dismissProgressDialog();
                    // The error takes priority, and the early return keeps the listener to a
                    // single call.
                    if (err != null) {
                        listener.onTaskComplete(err);
                        return;
                    }
                    listener.onTaskComplete(getPhotos);
                }

                @Override
                protected void onPreExecute() {
                    super.onPreExecute();
                    ProgressDialogs.showProgressDialog(mContext, " ", "Please wait");
                }
            }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        }
    }
}
