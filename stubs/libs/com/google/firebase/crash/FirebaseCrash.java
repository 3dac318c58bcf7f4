// Stand-in for Firebase Crash Reporting, which is not served: messages go to the device log.
package com.google.firebase.crash;

import android.util.Log;

public class FirebaseCrash {
    public static void log(String message) {
        Log.i("FirebaseCrash", String.valueOf(message));
    }
}
