/*
 * Asks the API to compare two photo URLs, img_url and cam_url, on a background thread while a
 * progress dialog is shown. The outcome goes to a TaskCompleteListener: a MatchResult when the
 * call returns, otherwise the ApiErrorException. An API status of 666 calls exitAndReloadApp from
 * the background thread. Without a connection, no dialog is shown and the listener is not called.
 */
package com.bribelia.trust.lovelab.fromoldapp.backend;

import android.content.Context;
import android.os.AsyncTask;

import com.bribelia.trust.lovelab.api.ApiCalls;
import com.bribelia.trust.lovelab.chatcallbacks.ApiErrorException;
import com.bribelia.trust.lovelab.entity.MatchResult;
import com.bribelia.trust.lovelab.fromoldapp.MyApplication;
import com.bribelia.trust.lovelab.fromoldapp.utils.AppUtils;
import com.bribelia.trust.lovelab.fromoldapp.utils.ProgressDialogs;
import com.bribelia.trust.lovelab.fromoldapp.utils.TaskCompleteListener;
import com.bribelia.trust.lovelab.fromoldapp.utils.UserProfilePrefs;

public class PhotoMatchTask {
	UserProfilePrefs mShared;
	Context mContext;
	String img_url, cam_url;
	TaskCompleteListener listener;
	MatchResult getResult;

	public PhotoMatchTask(Context context, UserProfilePrefs shared, String img_url, String cam_url,
			TaskCompleteListener listener) {
		this.mContext = context;
		this.mShared = shared;
		this.cam_url=cam_url;
		this.img_url = img_url;
		this.listener = listener;
	}

	public void execute() {
		if (AppUtils.isConnectedToInternet(mContext)) {
			new AsyncTask<Boolean, Void, MatchResult>() {
				ApiErrorException err;

				@Override
				protected void onPreExecute() {
					ProgressDialogs.showProgressDialog(mContext);
				}

				@Override
				protected MatchResult doInBackground(Boolean... arg0) {
					MatchResult res = null;
					try {
						// comparePhotos answers only for a match (no match is an error), so on success
						// the listener gets a MatchResult with score 0 and matched true.
						ApiCalls.comparePhotos(img_url, cam_url);
						// The result is built locally instead of from the API response, since
						// comparePhotos returns nothing that is used here.
						res = new MatchResult();
						res.setMatch_score(0);
						res.setMatched(true);						
					} catch (ApiErrorException e) {
						e.printStackTrace();
						err = e;
						// err is set before the reload call, so the error is still available to
						// onPostExecute.
						if(e.getStatusCode()==666){
							MyApplication.exitAndReloadApp();
						}
					} catch (Exception e) {
						e.printStackTrace();
						System.out.print("error "+(err != null ? err.getErr() : e));
						return null;
					}
					return res;
				}

				@Override
				protected void onPostExecute(MatchResult result) {
					super.onPostExecute(result);
					ProgressDialogs.dismissProgressDialog();
					// result is null only on failure; err, which may itself be null, is passed
					// instead.
					listener.onTaskComplete(result == null ? err : result);
				}

			}.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
		}
	}

}
