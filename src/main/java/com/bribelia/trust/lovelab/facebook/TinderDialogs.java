package com.bribelia.trust.lovelab.facebook;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;

import com.bribelia.trust.lovelab.chatcallbacks.DialogFinishedListener;
import com.facebook.AccessToken;

/**
 * Dialogs for signing in to the match API (api2) with Facebook.
 */
public class TinderDialogs {

    /**
     * Asks to use the current Facebook sign-in. Reports its access token with 1074, a message
     * with 1075 when no one is signed in to Facebook, or 1076 when cancelled.
     */
    public static Dialog buildTinderDialog(Activity activity, final DialogFinishedListener listener) {
        return new AlertDialog.Builder(activity)
                .setTitle("Match login")
                .setMessage("Sign in to the match service with your Facebook account?")
                .setPositiveButton("Sign in", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        AccessToken token = AccessToken.getCurrentAccessToken();
                        if (token != null && token.getToken() != null) {
                            listener.onDialogFinished(token.getToken(), 1074);
                        } else {
                            listener.onDialogFinished("Please log into Facebook first", 1075);
                        }
                    }
                })
                .setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        listener.onDialogFinished("Login cancelled", 1076);
                    }
                })
                .create();
    }
}
