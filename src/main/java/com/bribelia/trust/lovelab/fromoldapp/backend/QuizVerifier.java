/*
 * Sends a VerifyRequest to the server off the main thread and turns the outcome into a
 * TrustLevelDialog over the NewGenerateQuiz screen that owns the context. execute() runs
 * ApiCalls.verifyQuiz in an AsyncTask and keeps any ApiErrorException inside the task.
 * onPostExecute then either logs the user out, shows a status dialog, takes the error path through
 * getDetailsBack, or falls back to FetchUserTask with localListener. getDetailsBack and
 * localListener both build their dialog from the "quizResult" object in the json field, and show
 * the "error" dialog when it is missing. Dismissing or cancelling any of these dialogs finishes
 * the quiz activity.
 */
package com.bribelia.trust.lovelab.fromoldapp.backend;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Toast;

import com.bribelia.trust.lovelab.R;
import com.bribelia.trust.lovelab.api.ApiCalls;
import com.bribelia.trust.lovelab.chatcallbacks.ApiErrorException;
import com.bribelia.trust.lovelab.datapersist.PersistenceHelper;
import com.bribelia.trust.lovelab.entity.QuizScore;
import com.bribelia.trust.lovelab.entity.VerifyRequest;
import com.bribelia.trust.lovelab.fromoldapp.LandingPage;
import com.bribelia.trust.lovelab.fromoldapp.MyApplication;
import com.bribelia.trust.lovelab.fromoldapp.utils.AppUtils;
import com.bribelia.trust.lovelab.fromoldapp.utils.ProgressDialogs;
import com.bribelia.trust.lovelab.fromoldapp.utils.TaskCompleteListener;
import com.bribelia.trust.lovelab.fromoldapp.utils.TaskCompleteListenerV2;
import com.bribelia.trust.lovelab.fromoldapp.utils.TrustLevelDialog;
import com.bribelia.trust.lovelab.misc.AppLog;
import com.bribelia.trust.lovelab.newuistuff.NewGenerateQuiz;
import com.bribelia.trust.lovelab.utilities.StringUtils;

import org.json.JSONException;
import org.json.JSONObject;

public class QuizVerifier{

	/**
	 * Cast to NewGenerateQuiz wherever a dialog is built or the screen is finished, so it must be
	 * that activity.
	 */
	Context mContext;
	VerifyRequest quizAnswer;
	/**
	 * Written on the background thread. After a non-API exception the task returns this field as
	 * it stands, which is null unless an earlier call filled it.
	 */
	QuizScore quizResponse;
	/**
	 * The parsed "quizResult" object; its "overallStatus" string becomes the dialog's status text.
	 */
	JSONObject errResponse;
	/**
	 * The source of "quizResult" for both listeners; while it is null, both go straight to the
	 * "error" dialog.
	 */
	JSONObject json;

	/**
	 * Handles API errors whose text is not "fail". It reads "quizResult" from the json field. A
	 * JSONException or a null json shows the "error" dialog at level 409. Any other exception
	 * only shows a toast.
	 */
	TaskCompleteListener getDetailsBack = new TaskCompleteListener(){

		@Override
		public void onTaskComplete(Object result){
			try{
				AppLog.log("is this getting hit? 213");
				if(json == null) throw new JSONException("quizResult missing");
				Object obj = json.get("quizResult");
				errResponse = new JSONObject(obj.toString());
				TrustLevelDialog dialog = new TrustLevelDialog((NewGenerateQuiz)mContext, mContext, errResponse.getString("overallStatus"));
				Window window = dialog.getWindow();
				WindowManager.LayoutParams wlp = window.getAttributes();
				dialog.setlvl(408);
				// Clearing FLAG_DIM_BEHIND leaves the quiz screen behind the dialog undimmed; the
				// change only takes effect once it is written back with setAttributes.
				wlp.flags &= ~WindowManager.LayoutParams.FLAG_DIM_BEHIND;
				window.setAttributes(wlp);
				// Dismissing or cancelling finishes the quiz activity; an exception is only
				// printed, so a failed finish does not crash the callback.
				dialog.setOnDismissListener(new DialogInterface.OnDismissListener()
		        {
		            @Override
					public void onDismiss(DialogInterface dialog)
		            {
		            	try {
		            		((NewGenerateQuiz)mContext).finish();
		            	} catch(Exception e) {
		            		e.printStackTrace();
		            	}
		            }
		        });
				dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
					
					@Override
					public void onCancel(DialogInterface dialog) {
						try {
							((NewGenerateQuiz)mContext).finish();
						}catch(Exception e) {
							e.printStackTrace();
						}
						
					}
				});
				dialog.show();
			}catch(JSONException je){
				TrustLevelDialog dialog = new TrustLevelDialog((NewGenerateQuiz)mContext, mContext, "error");
				Window window = dialog.getWindow();
				WindowManager.LayoutParams wlp = window.getAttributes();
				dialog.setlvl(409);
				wlp.flags &= ~WindowManager.LayoutParams.FLAG_DIM_BEHIND;
				window.setAttributes(wlp);
				dialog.setOnDismissListener(new DialogInterface.OnDismissListener()
		        {
		            @Override
					public void onDismiss(DialogInterface dialog)
		            {
		            	try {
		            		((NewGenerateQuiz)mContext).finish();
		            	} catch(Exception e) {
		            		e.printStackTrace();
		            	}
		            }
		        });
				dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
					
					@Override
					public void onCancel(DialogInterface dialog) {
						try {
							((NewGenerateQuiz)mContext).finish();
						}catch(Exception e) {
							e.printStackTrace();
						}
						
					}
				});
				dialog.show();
			}catch(Exception e){
				e.printStackTrace();
				// A failure other than JSONException inside the try, such as a failed cast, is
				// reported only by this toast, with no dialog and the quiz screen left open.
				Toast.makeText(mContext, "Internet Connection Lost!!", Toast.LENGTH_SHORT).show();
			}
		}
	};

	/**
	 * Uses the same dialog logic as getDetailsBack and is given to FetchUserTask as its callback
	 * when onPostExecute cannot build its own dialog.
	 */
	TaskCompleteListenerV2 localListener = new TaskCompleteListenerV2(){

		@Override
		public void onTaskCompleteV2(Object result, int requestCode){
			
				try{
					if(json == null) throw new JSONException("quizResult missing");
					Object obj = json.get("quizResult");
					errResponse = new JSONObject(obj.toString());
					TrustLevelDialog dialog = new TrustLevelDialog((NewGenerateQuiz)mContext, mContext, errResponse.getString("overallStatus"));
					Window window = dialog.getWindow();
					WindowManager.LayoutParams wlp = window.getAttributes();
					// Level 408 goes with the parsed status, and 409 with "error" in the catch
					// below, the same pairing as getDetailsBack.
					dialog.setlvl(408);
					wlp.flags &= ~WindowManager.LayoutParams.FLAG_DIM_BEHIND;
					window.setAttributes(wlp);
					dialog.setOnDismissListener(new DialogInterface.OnDismissListener()
			        {
			            @Override
						public void onDismiss(DialogInterface dialog)
			            {
			            	try {
			            		((NewGenerateQuiz)mContext).finish();
			            	} catch(Exception e) {
			            		e.printStackTrace();
			            	}
			            }
			        });
					dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
						
						@Override
						public void onCancel(DialogInterface dialog) {
							try {
								((NewGenerateQuiz)mContext).finish();
							}catch(Exception e) {
								e.printStackTrace();
							}
						}
					});
					dialog.show();
				}catch(JSONException je){
					TrustLevelDialog dialog = new TrustLevelDialog((NewGenerateQuiz)mContext, mContext, "error");
					Window window = dialog.getWindow();
					WindowManager.LayoutParams wlp = window.getAttributes();
					dialog.setlvl(409);
					wlp.flags &= ~WindowManager.LayoutParams.FLAG_DIM_BEHIND;
					window.setAttributes(wlp);
					dialog.setOnDismissListener(new DialogInterface.OnDismissListener()
			        {
			            @Override
						public void onDismiss(DialogInterface dialog)
			            {
			            	try {
			            		((NewGenerateQuiz)mContext).finish();
			            	} catch(Exception e) {
			            		e.printStackTrace();
			            	}
			            }
			        });
					dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
						
						@Override
						public void onCancel(DialogInterface dialog) {
							try {
								((NewGenerateQuiz)mContext).finish();
							}catch(Exception e) {
								e.printStackTrace();
							}
						}
					});
					dialog.show();
				}catch(Exception e){
					e.printStackTrace();
					Toast.makeText(mContext, "Internet Connection Lost!!", Toast.LENGTH_SHORT).show();
				}
		}

		// Left empty, so a call through this overload shows nothing.
		@Override
		public void onTaskCompleteV2(Object result){
			
		}

	};

	/**
	 * Only stores the context and the request; nothing is sent until execute().
	 */
	public QuizVerifier(Context context, VerifyRequest quiz){
		this.mContext = context;
		this.quizAnswer = quiz;
	}

	/**
	 * When AppUtils reports no connection, this does nothing at all: no dialog, no toast and no
	 * callback.
	 */
	public void execute(){
		if(AppUtils.isConnectedToInternet(mContext)){
			new AsyncTask<String, String, QuizScore>(){
				
				// Set only on the background thread and read in onPostExecute, which AsyncTask
				// runs after doInBackground returns.
				ApiErrorException apiError;
				@Override
				protected void onPreExecute(){
					ProgressDialogs.showProgressDialog(mContext, "Please Wait..",
							"Please Wait... ");
				}
				@Override
				protected QuizScore doInBackground(String...params){
					QuizScore toReturn = null;
					try{
						// If verifyQuiz returns null, the log line below throws, the generic catch
						// runs and the task returns null.
						quizResponse = ApiCalls.verifyQuiz(quizAnswer);
							AppLog.log("RETURNED QUIZ RESPONSE = "+quizResponse.toString());
						toReturn = quizResponse;
					}catch(ApiErrorException aie){
						// The result stays null here, so onPostExecute decides from apiError
						// alone.
						apiError = aie;
					}catch(Exception e){
						e.printStackTrace();
						toReturn = quizResponse;
					}
					return toReturn;
				}
				@Override
				protected void onPostExecute(QuizScore result){
				
					super.onPostExecute(result);
					ProgressDialogs.dismissProgressDialog();
					TrustLevelDialog dialog;
					
					// Status code 666: the session has expired, so log out and go back to the landing page
					if(apiError != null && apiError instanceof ApiErrorException && apiError.getStatusCode()==666){
						// Clears all stored preferences before opening LandingPage in a fresh,
						// cleared task.
						PersistenceHelper.deleteAllPrefsData(true);
						Intent int_ = new Intent((NewGenerateQuiz)mContext, LandingPage.class);
						int_.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK);
						AppLog.toast((NewGenerateQuiz)mContext, MyApplication.getAppContext().getString(R.string.login_expired));
						((NewGenerateQuiz)mContext).startActivity(int_);
						return;
					}
					
					try{
						String value = null;
						// Example: err "FAIL" keeps value "FAIL" and shows the level 408 dialog
						// with that text. Err "timeout" toasts "An error occurred. timeout" and
						// hands over to getDetailsBack. A null or empty err toasts just "An error
						// occurred. ".
						if(apiError != null){
							String err = apiError.getErr();
							String errMsg = "An error occurred. ";
							if(!StringUtils.isNullOrEmpty(err)){
								if(err.equalsIgnoreCase("fail")){
									value = err;
								}else{
									errMsg = errMsg+err;
								}
							}
							if(StringUtils.isNullOrEmpty(value)){
								AppLog.toast(mContext, errMsg);
								getDetailsBack.onTaskComplete(apiError);
								return;
							}
						}
						AppLog.log("VerifyQuiz 103");
						// Without an API error, the status comes from the QuizScore; if result is
						// null, this throws and the catch below takes over.
						if(value != null) {
							 dialog = new TrustLevelDialog((NewGenerateQuiz)mContext, mContext, value);
						}
						else	dialog = new TrustLevelDialog((NewGenerateQuiz)mContext, mContext, result.getOverallStatus());
						Window window = dialog.getWindow();
						WindowManager.LayoutParams wlp = window.getAttributes();
						dialog.setlvl(408);
						wlp.flags &= ~WindowManager.LayoutParams.FLAG_DIM_BEHIND;
						window.setAttributes(wlp);
						// The listeners are attached after show(), which still covers a dismiss or
						// cancel that comes later.
						dialog.show();
						dialog.setOnDismissListener(new DialogInterface.OnDismissListener()
				        {
				            @Override
							public void onDismiss(DialogInterface dialog)
				            {
				            	try {
				            		((NewGenerateQuiz)mContext).finish();
				            	} catch(Exception e) {
				            		e.printStackTrace();
				            	}
				            }
				        });
						dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
							
							@Override
							public void onCancel(DialogInterface dialog) {
								try {
									((NewGenerateQuiz)mContext).finish();
								}catch(Exception e) {
									e.printStackTrace();
								}
								
							}
						});
					}catch(Exception e){
						// Any failure while building the dialog, including a null result, starts
						// FetchUserTask with localListener as its callback.
						e.printStackTrace();
						AppLog.log("verifyQuiz - 121");
						new FetchUserTask(mContext, localListener)
								.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
					}
				}

			}.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
		}
	}
}
