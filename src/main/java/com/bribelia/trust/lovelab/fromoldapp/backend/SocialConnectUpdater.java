/*
 * Replaces the linked social accounts on the locally stored user with the one given account and
 * sends that profile to the server in an AsyncTask. The listener then receives either the returned
 * UserProfile or an ApiErrorException on the main thread. Without a connection nothing runs, and
 * the listener is never called.
 */
package com.bribelia.trust.lovelab.fromoldapp.backend;

import android.content.Context;
import android.os.AsyncTask;

import com.bribelia.trust.lovelab.api.ApiCalls;
import com.bribelia.trust.lovelab.chatcallbacks.ApiErrorException;
import com.bribelia.trust.lovelab.datapersist.GsonDataStore;
import com.bribelia.trust.lovelab.entity.SocialAccount;
import com.bribelia.trust.lovelab.entity.UserProfile;
import com.bribelia.trust.lovelab.fromoldapp.utils.AppUtils;
import com.bribelia.trust.lovelab.fromoldapp.utils.TaskCompleteListener;
import com.bribelia.trust.lovelab.fromoldapp.utils.UserProfilePrefs;
import com.bribelia.trust.lovelab.utilities.SharedPrefs;

import java.util.ArrayList;
import java.util.List;

public class SocialConnectUpdater{
	Context mContext;
	SocialAccount socialConnect;
	UserProfilePrefs mShared;
	TaskCompleteListener listener;
	UserProfile user;

	public SocialConnectUpdater(Context context, SocialAccount connect, TaskCompleteListener listener){
		this.mContext = context;
		this.socialConnect = connect;
		this.listener = listener;
	}

	public void execute(){
		if(AppUtils.isConnectedToInternet(mContext)){
			new AsyncTask<UserProfile, Void, UserProfile>(){
				
				private ApiErrorException lastError;
				@Override
				protected void onPreExecute(){
					super.onPreExecute();
					// Reset before each run; doInBackground sets it on any failure.
					lastError = null;
				}
				@Override
				protected UserProfile doInBackground(UserProfile...params){
					UserProfile us = null;
					
					try{
						// Starts from the locally stored profile; without one, the update fails
						// with a status 0 error.
						UserProfile stored = GsonDataStore.getGsonUserObject();
						if(stored == null) throw new ApiErrorException(0, "Unknown Error", "Unknown Error");
						List<SocialAccount> updates = new ArrayList<SocialAccount>();
						// The list passed to setAuthData holds just this one account.
						updates.add(socialConnect);
						stored.setAuthData(updates);

						user = ApiCalls.updateUser(stored);
						if(user == null) throw new ApiErrorException(0, "Unknown Error", "Unknown Error");
						us = user;
					}catch(ApiErrorException ape){
						lastError = ape;
						if(ape.getStatusCode() == 666){
						}
					}catch(Exception e){
						e.printStackTrace();
						lastError = new ApiErrorException(0, "Unknown Error", "Unknown Error");
					}
					// Null whenever lastError is set.
					return us;
				}

				@Override
				protected void onPostExecute(UserProfile result){
					
					// The reload flag is saved on success and failure alike, before the listener
					// runs.
					SharedPrefs.save("need_to_reload", true);
					super.onPostExecute(result);
					// An API error wins over the result. Any other exception is reported as an
					// ApiErrorException with status 0.
					if(lastError != null){
						listener.onTaskComplete(lastError);
					}else{
						listener.onTaskComplete(result);
					}
				}

			}.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
		}
	}
}
