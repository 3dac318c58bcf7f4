/*
 * Sends a password-reset request for one email address on a background thread while a progress
 * dialog is shown. On the main thread it then dismisses the dialog and shows a toast chosen by
 * whether the request returned normally. In both cases it then finishes the hosting Activity.
 */
package com.bribelia.trust.lovelab.fromoldapp.backend;

import android.app.Activity;
import android.content.Context;
import android.os.AsyncTask;
import android.widget.Toast;

import com.bribelia.trust.lovelab.api.ApiCalls;
import com.bribelia.trust.lovelab.chatcallbacks.ApiErrorException;
import com.bribelia.trust.lovelab.entity.UserProfile;
import com.bribelia.trust.lovelab.fromoldapp.utils.AppUtils;
import com.bribelia.trust.lovelab.fromoldapp.utils.ProgressDialogs;
import com.bribelia.trust.lovelab.utilities.StringUtils;

public class ForgotPasswordTask {

	private Context mContext;
	private String emailId;

	/**
	 * context must be an Activity, because onPostExecute casts it in order to finish it.
	 */
	public ForgotPasswordTask(String email,Context context) {
		this.emailId = email;
		this.mContext = context;
	}

	public void execute() {
		// Without a connection nothing happens: no dialog, no toast and no finish.
		if (AppUtils.isConnectedToInternet(mContext)) {
			new AsyncTask<UserProfile, Void, String>() {
				private ApiErrorException err;

				String url;

				@Override
				protected void onPreExecute() {
					 super.onPreExecute();
					 ProgressDialogs.showProgressDialog(mContext, " ", "Please Wait..");
				}

				@Override
				protected String doInBackground(UserProfile... params) {
					String res = null;
					
					try {
						ApiCalls.forgotPassword(emailId);

						// res becomes the email only when forgotPassword returns without throwing;
						// any exception leaves it null.
						res = emailId;
					} catch (ApiErrorException e) {
						e.printStackTrace();
						err = e;
					} catch (Exception e) {
						e.printStackTrace();
					}

					return res;
				}

				@Override
				protected void onPostExecute(final String result) {
					super.onPostExecute(result);
					ProgressDialogs.dismissProgressDialog();
					// A null or empty result, from any kind of failure, selects the not-registered
					// message; err is not consulted here.
					if(!StringUtils.isNullOrEmpty(result)) {
						Toast.makeText(mContext, "Instructions for resetting your" +
							" password have been emailed", Toast.LENGTH_SHORT).show();
						
					}
					
					else {
						Toast.makeText(mContext, "This email has not be registered with Love Lab", Toast.LENGTH_SHORT).show();
						
					}
					((Activity)mContext).finish();
				}

			}.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
		}
	}
}
