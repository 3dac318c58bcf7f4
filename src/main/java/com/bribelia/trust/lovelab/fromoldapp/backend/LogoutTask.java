/*
 * Logs the user out. On a background thread it calls deleteUser and, when that succeeds, clears
 * the token, stored data and Fb token in UserProfilePrefs. On the main thread it dismisses the
 * progress dialog, then either toasts the error or wipes all preference data and starts
 * LandingPage.
 */
package com.bribelia.trust.lovelab.fromoldapp.backend;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;

import com.bribelia.trust.lovelab.api.ApiCalls;
import com.bribelia.trust.lovelab.chatcallbacks.ApiErrorException;
import com.bribelia.trust.lovelab.datapersist.PersistenceHelper;
import com.bribelia.trust.lovelab.fromoldapp.LandingPage;
import com.bribelia.trust.lovelab.fromoldapp.utils.AppUtils;
import com.bribelia.trust.lovelab.fromoldapp.utils.ProgressDialogs;
import com.bribelia.trust.lovelab.fromoldapp.utils.UserProfilePrefs;
import com.bribelia.trust.lovelab.misc.AppLog;
import com.bribelia.trust.lovelab.newuistuff.MainActivity;

public class LogoutTask {

	Context mContext;
	UserProfilePrefs mShared;

	/**
	 * This task only dismisses a progress dialog and never shows one.
	 */
	public LogoutTask(Context context, UserProfilePrefs shared) {
		mContext = context;
		this.mShared = shared;
	}

	public void execute() {
		// Without a connection nothing runs, and no dialog is dismissed.
		if (AppUtils.isConnectedToInternet(mContext)) {
			new AsyncTask<Void, Void, Void>() {
				ApiErrorException err;

				@Override
				protected Void doInBackground(Void... arg0) {
					Void res = null;
					try {						
						// If deleteUser throws, the three clear calls are skipped; only
						// ApiErrorException is caught here.
						ApiCalls.deleteUser();
						
						mShared.logoutClearToken();
						mShared.clearData();
						mShared.clearFbToken();

					} catch (ApiErrorException e) {
						err = e;
					}

					return res;
				}

				@Override
				protected void onPostExecute(Void result) {
					// Unless deleteUser failed other than by an expired login (666), all prefs are deleted and LandingPage
					// starts. mContext must be a MainActivity or the cast throws.
					ProgressDialogs.dismissProgressDialog();
					if (err != null && err.getStatusCode() != 666) {
						AppLog.toast(mContext, "An error occurred: " + err.getErr());
						return;
					}
					// Runs on the main thread after the background clears, with argument true.
					PersistenceHelper.deleteAllPrefsData(true);
					Intent intent = new Intent((MainActivity) mContext, LandingPage.class);
					mContext.startActivity(intent);	
				}

			}.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
		}
	}
}
