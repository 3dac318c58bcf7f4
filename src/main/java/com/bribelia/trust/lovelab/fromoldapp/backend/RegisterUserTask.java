/*
 * Registers a new account from a UserProfile on a background thread while a progress dialog is
 * shown. It passes the LoginCredential or the ApiErrorException to a TaskCompleteListener through
 * finishWithResult. Before the create call, the photo list is cut to its first entry and run
 * through three LoveLabUtils steps in order: Cloudinary id parsing, dimension adjustment, then tag
 * adjustment. Each step has its own try, so a failing step leaves the list as the previous step
 * produced it, and the later steps still run. After a successful create the user details are
 * fetched, but the result is not kept.
 */
package com.bribelia.trust.lovelab.fromoldapp.backend;

import android.content.Context;
import android.os.AsyncTask;

import com.bribelia.trust.lovelab.api.ApiCalls;
import com.bribelia.trust.lovelab.chatcallbacks.ApiErrorException;
import com.bribelia.trust.lovelab.entity.LoginCredential;
import com.bribelia.trust.lovelab.entity.Photo;
import com.bribelia.trust.lovelab.entity.UserProfile;
import com.bribelia.trust.lovelab.fromoldapp.utils.AppUtils;
import com.bribelia.trust.lovelab.fromoldapp.utils.ProgressDialogs;
import com.bribelia.trust.lovelab.fromoldapp.utils.TaskCompleteListener;
import com.bribelia.trust.lovelab.utilities.LoveLabUtils;

import java.util.ArrayList;
import java.util.List;

public class RegisterUserTask {

	private Context mContext;
    private UserProfile user;
    private LoginCredential login;
    private TaskCompleteListener listner;
    private TaskCompleteListener photoListner;

    /**
     * user must be non-null, because doInBackground reads its photos.
     */
    public RegisterUserTask(Context context, TaskCompleteListener listener, UserProfile user) {
        this.mContext = context;
        this.user = user;
        this.listner = listener;
    }

    /**
     * A non-null login wins over e; when both are null the listener gets null.
     */
    private void finishWithResult(LoginCredential login,ApiErrorException e) {
        ProgressDialogs.dismissProgressDialog();
        listner.onTaskComplete(login != null ? login : e);
    }

    public void execute() {
        // Without a connection nothing runs and the listener is not called.
        if (AppUtils.isConnectedToInternet(mContext)) {
            new AsyncTask<UserProfile, Void, LoginCredential>() {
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
                    	
                    	// If this is null, the size check below throws and the exception is
                    	// swallowed, and the later steps are then called with null.
                    	List<Photo> primPhoto = user.getPhotos();
                    	try{
                    		// With three photos, primPhoto becomes a new one-element list holding
                    		// the first; user's own list is not changed until setPhotos below.
                    		if (primPhoto.size() > 1) {
                                Photo p = user.getPhotos().get(0);
                                List<Photo> photos = new ArrayList<>();
                                photos.add(p);
                                primPhoto = photos;
                            }
                    	}
                    	catch (Exception e) {
						}
                    	try{
                        	// Each assignment replaces primPhoto only when its step returns
                        	// normally.
                        	primPhoto = LoveLabUtils.parseAndSetCloudinaryId(primPhoto);
                    	}
                        catch (Exception e) {	}
                    	
                    	try{
                        	primPhoto = LoveLabUtils.adjustPhotoDimens(primPhoto);
                    	}
                        catch (Exception e) {	}
                    	try{
                        	primPhoto = LoveLabUtils.adjustTags(primPhoto);
                    	}
                    	catch (Exception e) {
						}
                    	// The processed list replaces the profile's photos even when every step
                    	// has thrown.
                    	user.setPhotos(primPhoto);

                        login = ApiCalls.createUserSynchronous(user);
                        if (login != null) {
                        	// The returned profile is discarded; if this call throws, the catches
                        	// below make the task report the error or null instead of the
                        	// credential.
                        	ApiCalls.getUserDetailsSynchronous();
                        }
                        res = login;
                    } catch (ApiErrorException e) {
                        e.printStackTrace();
                        // err is set only on this path; other exceptions give the listener null.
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
