/*
 * Sends a UserProfile to the server with ApiCalls.updateUser in an AsyncTask behind a progress
 * dialog. On success it saves the returned profile in GsonDataStore as DataType.USER and passes it
 * to the listener. execute() first tries several connectivity checks; if all of them fail, it
 * reports a status 0 ApiErrorException to the listener at once, on the calling thread. Failures
 * during the call also reach the listener as an ApiErrorException.
 */
package com.bribelia.trust.lovelab.fromoldapp.backend;

import android.content.Context;
import android.os.AsyncTask;

import com.bribelia.trust.lovelab.api.ApiCalls;
import com.bribelia.trust.lovelab.chatcallbacks.ApiErrorException;
import com.bribelia.trust.lovelab.datapersist.DataType;
import com.bribelia.trust.lovelab.datapersist.GsonDataStore;
import com.bribelia.trust.lovelab.entity.UserProfile;
import com.bribelia.trust.lovelab.fromoldapp.MyApplication;
import com.bribelia.trust.lovelab.fromoldapp.utils.AppUtils;
import com.bribelia.trust.lovelab.fromoldapp.utils.ProgressDialogs;
import com.bribelia.trust.lovelab.fromoldapp.utils.TaskCompleteListener;
import com.bribelia.trust.lovelab.misc.AppLog;
import com.bribelia.trust.lovelab.utilities.NetworkUtils;

public class UserProfileUpdater{

	private UserProfile user;
	private Context mContext;
	private TaskCompleteListener listner;
	

	public UserProfileUpdater(Context context, UserProfile user, TaskCompleteListener listner){
	
		this.mContext = context;
		this.user = user;
		this.listner = listner;
	}

	public void execute(){
		boolean isConnected = false;
		
		try {
			// A NullPointerException here, for example from a null context, counts as not
			// connected, and the check moves on to NetworkUtils.
			isConnected = AppUtils.isConnectedToInternet(mContext);
		} catch(NullPointerException e1) {
		}
		if(!isConnected) {
			try {
				isConnected = NetworkUtils.haveNetworkConnection(mContext);
			}catch (Exception e) {}
		}
		// Retry with the application context in case the given context cannot report connectivity
		if(!isConnected) {
			try {
				// Replacing mContext also means the progress dialog below is shown with the
				// application context.
				mContext = MyApplication.getAppContext();
				isConnected = NetworkUtils.haveNetworkConnection(mContext);
			}catch (Exception e) {}
		}
		
		if(!isConnected) {
			try {
				mContext = MyApplication.getAppContext();
				isConnected = NetworkUtils.haveNetworkConnection(mContext);
			}catch (Exception e) {}
		}
		
		if(isConnected){
			new AsyncTask<UserProfile, Void, UserProfile>(){
				ApiErrorException apiError;
				@Override
				protected void onPreExecute(){
					ProgressDialogs.showProgressDialog(mContext);
					super.onPreExecute();
				}
				@Override
				protected UserProfile doInBackground(UserProfile...params){
					
					UserProfile user = null;
					try{
						// Changes the profile passed to the constructor itself: it is marked as
						// updated after V3 and its loveLabId is upper-cased, so "ab12x" becomes
						// "AB12X". A null id throws and ends as a status 0 error.
						UserProfileUpdater.this.user.setUserCreatedOrUpdatedAfterV3(true);
						String loveLabId = UserProfileUpdater.this.user.getLoveLabId();
						loveLabId = loveLabId.toUpperCase();
						UserProfileUpdater.this.user.setLoveLabId(loveLabId);
							user = ApiCalls.updateUser(UserProfileUpdater.this.user);
							AppLog.log("End call to update User");
					}catch(ApiErrorException ape){
						if(ape.getStatusCode() == 666){
						
						}
						// The returned user stays null, so onPostExecute reports only this error.
						apiError = ape;
					}catch(Exception e){
						e.printStackTrace();
						apiError = new ApiErrorException(0, "Unknown Error", "Unknown Error");
					}
					return user;
				}

				@Override
				protected void onPostExecute(UserProfile result){
					super.onPostExecute(result);
					ProgressDialogs.dismissProgressDialog();
					if(apiError != null){
						listner.onTaskComplete(apiError);
					}else{
						// With no error and a null result, nothing is stored and the listener is
						// never called.
						if(result != null){
							GsonDataStore.putGsonData(DataType.USER, result);
							listner.onTaskComplete(result);
						}
					}

				}

			}.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
		}else{
			// The listener is called synchronously, before execute() returns, and no progress
			// dialog is shown.
			ApiErrorException ap = new ApiErrorException(0, "Please check your network connection","Please check your network connection");
			listner.onTaskComplete(ap);
		}
	}
}
