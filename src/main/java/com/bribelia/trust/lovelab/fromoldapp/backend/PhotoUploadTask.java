package com.bribelia.trust.lovelab.fromoldapp.backend;

import android.content.Context;
import android.os.AsyncTask;

import com.bribelia.trust.lovelab.api.ApiCalls;
import com.bribelia.trust.lovelab.chatcallbacks.ApiErrorException;
import com.bribelia.trust.lovelab.entity.Photo;
import com.bribelia.trust.lovelab.entity.User;
import com.bribelia.trust.lovelab.entity.UserProfile;
import com.bribelia.trust.lovelab.fromoldapp.utils.AppUtils;
import com.bribelia.trust.lovelab.fromoldapp.utils.TaskCompleteListener;
import com.bribelia.trust.lovelab.fromoldapp.utils.UserProfilePrefs;
import com.bribelia.trust.lovelab.utilities.LoveLabUtils;
import com.bribelia.trust.lovelab.utilities.SharedPrefs;

import java.util.List;

/**
 * Adds a list of photos to the user's profile and then fetches fresh user details, all on a
 * background thread. The listener gets the new UserProfile on success, the ApiErrorException on an
 * API failure, or null after any other exception. With no internet connection, execute() returns
 * without calling the listener.
 */
public class PhotoUploadTask {

    TaskCompleteListener listner;
    Context mContext;
    String id;
    String auth;
    UserProfilePrefs mShrd;
    List<Photo> photos;


    /**
     * Create new Task to upload photo
     * @param photos photos to upload
     */
    public PhotoUploadTask(Context context, List<Photo> photos, TaskCompleteListener complete, UserProfilePrefs mShrd) {
        this.mShrd = mShrd;
        this.mContext = context;
        id = SharedPrefs.getString("user_id", " ");
        auth = SharedPrefs.getString("authorization_id", " ");
        listner = complete;
        this.photos = photos;
    }

    public void execute() {
        if (!AppUtils.isConnectedToInternet(mContext))
            return;

        new AsyncTask<String, Void, UserProfile>() {

            ApiErrorException err;

            @Override
            protected void onPreExecute() {
                super.onPreExecute();
            }

            @Override
            protected UserProfile doInBackground(String... params) {


                try {

                    // The list is replaced by the processed result before the copy below, so the
                    // array holds the processed photos.
                    photos = LoveLabUtils.parseAndSetCloudinaryId(photos);

                    User user = new User();


                    // User.setPhotos takes an array, so the list is copied in order into one.
                    Photo[] cleanImages = new Photo[photos.size()];
                    for (int i = 0; i < photos.size(); i++) {
                        cleanImages[i] = photos.get(i);
                    }


                    /* stop if cleanImages array is empty */
                    if (cleanImages.length <= 0){
                        ApiErrorException err = new ApiErrorException(0, "No Photos included", "No Photos included");
                        throw err;
                    }


                    user.setPhotos(cleanImages);
                    ApiCalls.addPhotos(user);

                    // Reached only if addPhotos did not throw. The returned profile is what the
                    // listener receives.
                    return ApiCalls.getUserDetailsSynchronous();


                } catch (ApiErrorException err) {
                    // Stored on the AsyncTask so that onPostExecute, on the main thread, can pass
                    // it on.
                    this.err = err;
                    if (err.getStatusCode() == 666) {
                    }

                } catch (Exception err) {//catch all exception
                    err.printStackTrace();
                }
                return null;
            }


            @Override
            protected void onPostExecute(UserProfile userProfile) {
                super.onPostExecute(userProfile);
                try {
                    // If the profile is null, err is passed instead. err stays null when a non-API
                    // exception was caught.
                    listner.onTaskComplete(userProfile != null ? userProfile : err);
                } catch (Exception ex) {
                    // If the listener throws, it is called a second time with err.
                    listner.onTaskComplete(err);
                }

            }
        }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }
}
