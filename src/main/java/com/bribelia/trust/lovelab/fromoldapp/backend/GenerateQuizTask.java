/*
 * Fetches a generated Quiz from the API on a background thread and passes it, or the API error, to
 * a TaskCompleteListener. No progress dialog is shown or dismissed.
 */
package com.bribelia.trust.lovelab.fromoldapp.backend;

import android.content.Context;
import android.os.AsyncTask;

import com.bribelia.trust.lovelab.api.ApiCalls;
import com.bribelia.trust.lovelab.chatcallbacks.ApiErrorException;
import com.bribelia.trust.lovelab.entity.Quiz;
import com.bribelia.trust.lovelab.fromoldapp.utils.AppUtils;
import com.bribelia.trust.lovelab.fromoldapp.utils.TaskCompleteListener;

public class GenerateQuizTask {
    Context mContext;
    TaskCompleteListener listner;
    /**
     * Holds the last quiz fetched by this instance; it is written on the background thread.
     */
    Quiz quiz;

    public GenerateQuizTask(Context context, TaskCompleteListener listner) {
        this.mContext = context;
        this.listner = listner;
    }

    /**
     * Without a connection the listener is never called.
     */
    public void execute() {
        if (AppUtils.isConnectedToInternet(mContext)) {
            new AsyncTask<Quiz, Void, Quiz>() {
                ApiErrorException err;

                @Override
                protected void onPreExecute() {
                    super.onPreExecute();
                }

                @Override
                protected Quiz doInBackground(Quiz... params) {
                    Quiz res = null;
                    try {
                        quiz = ApiCalls.generateQuiz();
                        res = quiz;
                    } catch (ApiErrorException e) {
                        // Only this path sets err; other exceptions are printed and leave res
                        // null.
                        err = e;
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    return res;
                }

                @Override
                protected void onPostExecute(Quiz result) {
                    super.onPostExecute(result);
                    // A null result sends err instead, and err itself is null when a non-API
                    // exception occurred or generateQuiz returned null.
                    listner.onTaskComplete(result == null ? err : result);
                }

            }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        }
    }

}
