/*
 * Writes a text report to the public Downloads folder off the main thread while the shared
 * progress dialog is up. onPreExecute shows the dialog. doInBackground creates the folder if
 * needed and writes the text as UTF-8. onPostExecute hides the dialog and passes the listener
 * either the file path or, on failure, the raw text, so the caller can still use the report.
 */
package com.bribelia.trust.lovelab.utilities.tasks;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Environment;

import com.bribelia.trust.lovelab.fromoldapp.utils.ProgressDialogs;
import com.bribelia.trust.lovelab.fromoldapp.utils.TaskCompleteListenerV2;
import com.bribelia.trust.lovelab.misc.AppLog;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;

/**
 * Saves a criminal report as "<reportName>.txt" in Downloads. The listener gets the file's path
 * with code 998, or the report text with code 997 when the file cannot be written.
 */
public class CriminalReportTask extends AsyncTask<Void, Void, File> {

    private TaskCompleteListenerV2 listener;
    private Context mContext;
    private String report;
    private String reportName;

    public CriminalReportTask(TaskCompleteListenerV2 listener, Context mContext, String report, String reportName) {
        this.listener = listener;
        this.mContext = mContext;
        this.report = report;
        this.reportName = reportName;
    }

    @Override
    protected void onPreExecute() {
        ProgressDialogs.showProgressDialog(mContext);
    }

    @Override
    protected File doInBackground(Void... params) {
        File dir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS);
        // A file of the same name is overwritten, because FileOutputStream truncates it.
        File file = new File(dir, reportName + ".txt");
        try {
            // mkdirs returns false when the folder already exists, and its result is ignored. A
            // real failure surfaces as an exception when the stream is opened.
            dir.mkdirs();
            OutputStream out = new FileOutputStream(file);
            try {
                out.write(report.getBytes("UTF-8"));
            } finally {
                // Closing in finally releases the file even when the write throws. The exception
                // still reaches the catch below, which turns it into a null result.
                out.close();
            }
            return file;
        } catch (Exception e) {
            AppLog.log("criminal report not written: " + e.getMessage());
            return null;
        }
    }

    @Override
    protected void onPostExecute(File file) {
        ProgressDialogs.dismissProgressDialog();
        if (file != null) {
            listener.onTaskCompleteV2(file.getAbsolutePath(), 998);
        } else {
            listener.onTaskCompleteV2(report, 997);
        }
    }
}
