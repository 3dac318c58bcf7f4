/*
 * Runs the criminal-report API call off the main thread behind a progress dialog and hands the
 * outcome to a TaskCompleteListener on the main thread. execute() does nothing, and never calls
 * the listener, when there is no internet connection. doInBackground stores the response in the
 * shared report field and masks each returned criminal's DOB. onPostExecute then gives the
 * listener the ApiErrorException if one was caught, or otherwise that report.
 */
package com.bribelia.trust.lovelab.fromoldapp.backend;

import android.content.Context;
import android.os.AsyncTask;

import com.bribelia.trust.lovelab.api.ApiCalls;
import com.bribelia.trust.lovelab.chatcallbacks.ApiErrorException;
import com.bribelia.trust.lovelab.entity.BirthDate;
import com.bribelia.trust.lovelab.entity.CriminalSearchResponse;
import com.bribelia.trust.lovelab.fromoldapp.utils.AppUtils;
import com.bribelia.trust.lovelab.fromoldapp.utils.ProgressDialogs;
import com.bribelia.trust.lovelab.fromoldapp.utils.TaskCompleteListener;
import com.bribelia.trust.lovelab.fromoldapp.utils.UserProfilePrefs;

public class CriminalReportTask {

    /**
     * Receives the report or the caught ApiErrorException from onPostExecute.
     */
    TaskCompleteListener listener;
    Context mContext;
    UserProfilePrefs mShared;
    /**
     * Written on the background thread and read in onPostExecute, which AsyncTask runs after
     * doInBackground finishes.
     */
    CriminalSearchResponse report;
    private boolean postAToast;


    public CriminalReportTask(Context mContext, UserProfilePrefs mShared, TaskCompleteListener listener) {
        this.mContext = mContext;
        this.mShared = mShared;
        this.listener = listener;
        postAToast = false;
    }



    public void execute() {

        if ( !AppUtils.isConnectedToInternet(mContext) )
            return;

        new AsyncTask<String, Object,Object>() {

            ApiErrorException err;

            @Override
            protected void onPreExecute() {
                super.onPreExecute();
                // The dialog is dismissed in onPostExecute just before the listener is called.
                ProgressDialogs.showProgressDialog(mContext, "", "please wait ");
            }


            @Override
            protected Object doInBackground(final String... params) {

                try {

                    report = ApiCalls.generateCriminalReport();

                    try {


                        // One BirthDate instance is shared by every criminal, so its fields hold
                        // the same X strings for all of them.
                        BirthDate bd = new BirthDate();
                        bd.setYear("XXXX");
                        bd.setMonth("XX");
                        bd.setDay("XX");


                        // Any exception here, such as getCriminals() returning null, is swallowed
                        // by the inner catch, so the unmasked report is still returned.
                        for (int i = 0; i < report.getCriminals().length; i++) {


                            report.getCriminals()[i].setDOB(bd);


                        }

                    } catch (Exception ex) {


                    }


                    return report;

                } catch (ApiErrorException err) {
                    postAToast = true;
                // The caught error is kept on the AsyncTask so that onPostExecute can prefer it
                // over the report.
                this.err = err;
                Object bigRet = err;
                if (bigRet == null) {
                    bigRet = new ApiErrorException(1, "An error occurred", "An error occurred");
                    this.err = ((ApiErrorException) bigRet);
                } else { // every branch yields the same error object
                    String err1 = err.getErr();
                    String err2 = err.getMessage();
                    bigRet =    (err1 != null) ?   ((ApiErrorException) bigRet) :
                            ((err1 != null) ?   ((ApiErrorException) bigRet) :
                                    ((err2 != null) ?   ((ApiErrorException) bigRet) :  ((ApiErrorException) bigRet)

                                    )


                    );
                }
                return bigRet;

                } catch (Exception err) {//catch all exception
                    // A non-API exception returns null, and onPostExecute passes the null report
                    // (err is set only for an API error, which the listener gets instead of the report).
                    err.printStackTrace();
                }
                return null;
            }


            @Override
            protected void onPostExecute(Object obj) {

                try {

                    if (postAToast) {
                    }


                    ProgressDialogs.dismissProgressDialog();
                    // When the listener itself throws, the catch below calls it a second time,
                    // with err, which is null unless an API error was caught.
                    listener.onTaskComplete(err != null ? err : report);


                } catch (Exception ex) {
                    listener.onTaskComplete(err);
                }

            }
        }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }
}
