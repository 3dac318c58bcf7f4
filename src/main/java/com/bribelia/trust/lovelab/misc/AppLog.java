package com.bribelia.trust.lovelab.misc;

import android.content.Context;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.widget.Toast;

import com.bribelia.trust.lovelab.fromoldapp.MyApplication;
import com.google.firebase.crash.FirebaseCrash;

import java.io.File;
import java.io.FileWriter;

/**
 * Debug logging under MyApplication.LOG_TAG, toasts (posted to the main thread, so they may be
 * called from background work), crash-report logging and the bug-report log file that
 * LoveLabUtils.sendLoggingData attaches.
 */
public class AppLog {

    private static final String TAG = MyApplication.LOG_TAG;

    public static void m(String message) {
        Log.d(TAG, String.valueOf(message));
    }

    /**
     * When writeToFile is true the message is also appended to the bug-report log file.
     */
    public static void m(String message, boolean writeToFile) {
        m(message);
        if (writeToFile) {
            writeToOutput(message);
        }
    }

    public static void log(String message) {
        m(message);
    }

    public static void debug(String message) {
        m(message);
    }

    public static void logMessage(String message) {
        m(message);
    }

    public static void error(String message) {
        Log.e(TAG, String.valueOf(message));
    }

    /**
     * The checkpoint helpers below log a numbered marker showing which code path ran.
     */
    public static void l(int line) {
        m("line " + line);
    }

    public static void logLine(int line) {
        l(line);
    }

    public static void logCode(int code) {
        m("code " + code);
    }

    public static void checkpoint(int point) {
        m("checkpoint " + point);
    }

    public static void event(int event) {
        m("event " + event);
    }

    public static void LogFirebaseCrash(String message) {
        error(message);
        FirebaseCrash.log(message);
    }

    /**
     * Appends one line to Download/loggingData.txt; failures are only logged.
     */
    public static synchronized void writeToOutput(String message) {
        File file = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS), "loggingData.txt");
        try {
            file.getParentFile().mkdirs();
            FileWriter writer = new FileWriter(file, true);
            try {
                writer.append(String.valueOf(message)).append('\n');
            } finally {
                writer.close();
            }
        } catch (Exception e) {
            Log.e(TAG, "could not write to " + file, e);
        }
    }

    public static void toast(Context context, final String message) {
        final Context ctx = appContext(context);
        if (ctx == null) {
            return;
        }
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(ctx, message, Toast.LENGTH_SHORT).show();
            }
        });
    }

    public static void toast(Context context, int stringResId) {
        Context ctx = appContext(context);
        if (ctx != null) {
            toast(ctx, ctx.getString(stringResId));
        }
    }

    private static Context appContext(Context context) {
        return context != null ? context.getApplicationContext() : MyApplication.getAppContext();
    }
}
