/*
 * Static logging helpers that send error messages and throwables to android.util.Log.e under one
 * fixed tag; the error overloads delegate to the matching e overloads.
 */
package com.bribelia.trust.lovelab.fromoldapp.utils;

import android.util.Log;

/**
 * Only errors reach logcat, under the tag "Love Lab"; i, d and debug discard their messages.
 */
public class Logger {

    private static final String TAG = "Love Lab";

    public static void e(String message, Throwable exception) {
        Log.e(TAG, message, exception);
    }

    public static void e(Throwable exception) {
        // A null throwable is skipped instead of logged.
        if (exception != null) {
            Log.e(TAG, exception.getMessage(), exception);
        }
    }

    public static void e(String message) {
        Log.e(TAG, message);
    }

    public static void error(String message) {
        e(message);
    }

    public static void error(String message, Throwable exception) {
        e(message, exception);
    }

    public static void i(String message) {
    }

    public static void d(String message) {
    }

    public static void d(String message, Throwable exception) {
    }

    /**
     * Forwards to d, so it logs exactly when d does.
     */
    public static void debug(String message) {
        d(message);
    }
}
