/*
 * Creates a new account from a UserProfile on a background thread and hands the outcome to a
 * TaskCompleteListener. execute checks connectivity and shows a progress dialog. It then cuts the
 * profile's photos down to the first one, runs them through tag and dimension adjustment, and
 * calls the create-user API. After a successful create it fetches the user's details and stores
 * them in GsonDataStore under DataType.USER. finishWithResult runs on the main thread, dismisses
 * the dialog and passes either the LoginCredential or the stored ApiErrorException to the
 * listener.
 */
package com.bribelia.trust.lovelab.fromoldapp.backend;

import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;

import com.bribelia.trust.lovelab.api.ApiCalls;
import com.bribelia.trust.lovelab.chatcallbacks.ApiErrorException;
import com.bribelia.trust.lovelab.datapersist.DataType;
import com.bribelia.trust.lovelab.datapersist.GsonDataStore;
import com.bribelia.trust.lovelab.entity.LoginCredential;
import com.bribelia.trust.lovelab.entity.Photo;
import com.bribelia.trust.lovelab.entity.UserProfile;
import com.bribelia.trust.lovelab.fromoldapp.utils.AppUtils;
import com.bribelia.trust.lovelab.fromoldapp.utils.ProgressDialogs;
import com.bribelia.trust.lovelab.fromoldapp.utils.TaskCompleteListener;
import com.bribelia.trust.lovelab.misc.AppLog;
import com.bribelia.trust.lovelab.utilities.LoveLabUtils;

import java.util.ArrayList;
import java.util.List;

public class CreateUserTask {

	private Context mContext;
    private UserProfile user;
    /**
     * Written on the background thread by the create call; its value also becomes the task result.
     */
    private LoginCredential login;
    private TaskCompleteListener listner;
    private TaskCompleteListener photoListner;

    /**
     * user must be non-null, because the log call here and the photo handling in doInBackground
     * both dereference it.
     */
    public CreateUserTask(Context context, TaskCompleteListener listener, UserProfile user) {
        this.mContext = context;
        this.user = user;
        this.listner = listener;
        Log.e("", " pic on create"+ user.getPhotos());
    }

    /**
     * login takes precedence: when it is non-null, e is ignored; when both are null (a non-API
     * exception), the listener receives null.
     */
    private void finishWithResult(LoginCredential login,ApiErrorException e) {
        ProgressDialogs.dismissProgressDialog();
        listner.onTaskComplete(login != null ? login : e);
    }

    /**
     * Without a connection nothing runs, so neither the dialog nor the listener is touched; the
     * task runs on the thread pool executor, so several can run at once.
     */
    public void execute() {
        if (AppUtils.isConnectedToInternet(mContext)) {
            new AsyncTask<UserProfile, Void, LoginCredential>() {
                // Set only in doInBackground when an ApiErrorException is caught, and read in
                // onPostExecute, which AsyncTask runs after doInBackground has returned.
                private ApiErrorException err;

                @Override
                protected void onPreExecute() {
                    super.onPreExecute();
                    ProgressDialogs.showProgressDialog(mContext, " ", "Please wait...");
                }

                @Override
                protected LoginCredential doInBackground(UserProfile... params) {
                	LoginCredential res = null;
                    try {
                    	try{
                    		// Keeps only the first photo when there are two or more; for example,
                    		// three photos become a new one-element list holding photo 0, while a
                    		// list of zero or one is left as is.
                    		if (user.getPhotos().size() > 1) {
                                Photo p = user.getPhotos().get(0);
                                List<Photo> photos = new ArrayList<>();
                                photos.add(p);
                                user.setPhotos(photos);
                            }
                    		
                    		// Tags are adjusted before dimensions; any exception in this block,
                    		// including a null photo list, is swallowed, and creation goes ahead
                    		// with the photos as they stand at that point.
                    		List<Photo> photos = LoveLabUtils.adjustTags(user.getPhotos());
            				photos = LoveLabUtils.adjustPhotoDimens(photos);
                    		user.setPhotos(photos);
                    	}
                    	catch (Exception e) {
						}
                    	

                        // An ApiErrorException here skips the detail fetch and is reported to the
                        // listener; the photo changes above stay applied to user either way.
                        login = ApiCalls.createUserSynchronous(user);
                        if (login != null) {
                            // An exception from this call is logged and skipped, since the
                            // account was already created.
                            try {
                            UserProfile uP = ApiCalls.getUserDetailsSynchronous();
                            if (uP != null) {
                            	// Stored only when the details call returns a profile; a null
                            	// result leaves the data store unchanged.
                            	GsonDataStore.putGsonData(DataType.USER, uP);
							}
                            } catch (Exception ex) {
                                ex.printStackTrace();
                            }
                        }
	                        AppLog.log("createUserAPI hit at 53");
	                        res = login;
                    } catch (ApiErrorException e) {
                        e.printStackTrace();
                        if(e.getStatusCode()==666){
                        }
                        err = e;
                        return null;
                    } catch (Exception e) {
                        e.printStackTrace();
                        return null;
                    }
                    return res;
                }

                @Override
                protected void onPostExecute(LoginCredential result) {
                    super.onPostExecute(result);
                    finishWithResult(result,err);
                }

            }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        }
    }
}
