/*
 * Deletes one photo, first from Cloudinary and then from the backend. The Cloudinary client is
 * built from a config map fetched through ApiHelper, with a fresh timestamp added. After the
 * backend delete, the user's profile is re-fetched and sent back through updateUser, and a reload
 * flag is saved in SharedPrefs. Both steps run on a background thread, and a failure of the
 * Cloudinary step does not stop the backend step. DeleteCloudinaryImageTask is a standalone
 * AsyncTask that performs only the Cloudinary removal for a given id.
 */
package com.bribelia.trust.lovelab.fromoldapp.backend;

import android.content.Context;
import android.os.AsyncTask;

import com.cloudinary.Cloudinary;
import com.cloudinary.utils.ObjectUtils;
import com.bribelia.trust.lovelab.api.ApiCalls;
import com.bribelia.trust.lovelab.api.ApiHelper;
import com.bribelia.trust.lovelab.chatcallbacks.ApiErrorException;
import com.bribelia.trust.lovelab.entity.Photo;
import com.bribelia.trust.lovelab.entity.UserProfile;
import com.bribelia.trust.lovelab.fromoldapp.MyApplication;
import com.bribelia.trust.lovelab.fromoldapp.utils.AppUtils;
import com.bribelia.trust.lovelab.fromoldapp.utils.TaskCompleteListener;
import com.bribelia.trust.lovelab.fromoldapp.utils.UserProfilePrefs;
import com.bribelia.trust.lovelab.newuistuff.NewEditPhotosActivity;
import com.bribelia.trust.lovelab.utilities.DateUtils;
import com.bribelia.trust.lovelab.utilities.SharedPrefs;

import java.util.Map;

public class DeletePhotoTask {

	UserProfilePrefs shrd;
	Context mContext;
    Photo photo;
    TaskCompleteListener listner;

    public DeletePhotoTask(Context context, Photo photo, TaskCompleteListener listener) {
        // The context is cast to NewEditPhotosActivity, so constructing this task with any other
        // Context throws ClassCastException.
        shrd = new UserProfilePrefs(context, (NewEditPhotosActivity)context);
        this.mContext = context;
        this.photo = photo;
        this.listner = listener;
    }   

    /**
     * Without a connection nothing runs and the listener is not called.
     */
    public void execute() {
        if (AppUtils.isConnectedToInternet(mContext)) {
            new AsyncTask<String, Void, String>() {
                ApiErrorException err;

                @Override
                protected String doInBackground(String... arg0) {
                    // removing the image from Cloudinary is best effort
                    try {
                        String publicId = photo.getCloudinaryId();
                        // If fetching the config or building the client throws, the whole
                        // Cloudinary step is skipped and the backend delete below still runs.
                        Map keys = ApiHelper.getAdminConfigSynchronous("cloudinery");
                		keys.put("timestamp", ""+ DateUtils.getCurrentDateLong());
                        Cloudinary cloudinary = new Cloudinary(keys);
                        cloudinary.uploader().destroy(publicId, ObjectUtils.emptyMap());
                    } catch (Exception e) {
                    }

                    try {
                        // If the backend delete throws, the profile refresh, updateUser and the
                        // reload flag are all skipped.
                        ApiCalls.deletePhotosSynchronous(photo.getId());
                        
                        UserProfile profile = ApiCalls.getUserDetailsSynchronous();
						ApiCalls.updateUser(profile);
						// Set only after the delete, the profile fetch and updateUser have all
						// returned without throwing.
						SharedPrefs.save("need_to_reload", true);
						
                        
                    } catch (ApiErrorException e) {
                        // Status 666 calls exitAndReloadApp and leaves err null, so the listener
                        // then receives null, the same value it gets on success.
                        if(e.getStatusCode()==666){
                            MyApplication.exitAndReloadApp();
                        }
                        else {
                            err = e;
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    return null;
                }

                @Override
                protected void onPostExecute(String result) {
                    super.onPostExecute(result);
                    // The listener gets the stored API error, or null on success.
                    listner.onTaskComplete(err);
                }

            }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        }
    }

    /**
     * Has no listener and reports nothing back to its caller.
     */
    public static class DeleteCloudinaryImageTask extends AsyncTask<Void, Void, Void> {
        private String cloudinaryId;

        public DeleteCloudinaryImageTask(String cloudinaryId) {
            this.cloudinaryId = cloudinaryId;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();

        }

        @Override
        protected Void doInBackground(Void... voids) {
            // Only destroy sits inside the try here, so an exception from the config fetch or the
            // Cloudinary constructor is not caught in this method.
            Map keys = ApiHelper.getAdminConfigSynchronous("cloudinery");
    		keys.put("timestamp", ""+ DateUtils.getCurrentDateLong());
    		Cloudinary cloudinary = new Cloudinary(keys);
            try {
                cloudinary.uploader().destroy(cloudinaryId, ObjectUtils.emptyMap());
            } catch (Exception e) {
            }

            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);

        }
    }

}
