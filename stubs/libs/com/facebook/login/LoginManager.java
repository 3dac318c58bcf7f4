// Stand-in for the Facebook SDK's LoginManager. A login starts the Facebook login activity for result (request code
// 64206); that activity is the device's part (a test plays it): it answers RESULT_OK with the access token that the
// Graph API (the stand-in server's Graph part) issued to the Facebook account signed in, in extra EXTRA_ACCESS_TOKEN,
// and the permissions the user declined in EXTRA_DECLINED_PERMISSIONS, or RESULT_CANCELED. The result, handed to
// CallbackManager.onActivityResult, reads the account from the Graph API (/me), makes the current AccessToken and
// Profile and calls the registered FacebookCallback.
package com.facebook.login;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.FacebookSdk;
import com.facebook.GraphRequest;
import com.facebook.GraphResponse;
import com.facebook.HttpMethod;
import com.facebook.Profile;

import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.Set;

public class LoginManager {
    public static final int REQUEST_CODE = 64206;
    public static final String LOGIN_ACTIVITY = "com.facebook.FacebookActivity";
    public static final String EXTRA_PERMISSIONS = "permissions";
    public static final String EXTRA_ACCESS_TOKEN = "access_token";
    public static final String EXTRA_DECLINED_PERMISSIONS = "declined_permissions";
    private static final LoginManager INSTANCE = new LoginManager();
    private Set<String> requested = new HashSet<>();

    public static LoginManager getInstance() {
        return INSTANCE;
    }

    public void registerCallback(CallbackManager callbackManager, final FacebookCallback<LoginResult> callback) {
        ((CallbackManager.Impl) callbackManager).registerCallback(REQUEST_CODE, new CallbackManager.ResultHandler() {
            public boolean onActivityResult(int resultCode, Intent data) {
                return LoginManager.this.onActivityResult(resultCode, data, callback);
            }
        });
    }

    public void logInWithReadPermissions(Activity activity, Collection<String> permissions) {
        FacebookSdk.sdkInitialize(activity);
        requested = new HashSet<>(permissions);
        Intent login = new Intent().setClassName(activity, LOGIN_ACTIVITY)
                .putStringArrayListExtra(EXTRA_PERMISSIONS, new ArrayList<>(permissions));
        CallbackManager.Impl.started(REQUEST_CODE, new CallbackManager.ResultHandler() {
            public boolean onActivityResult(int resultCode, Intent data) {
                return LoginManager.this.onActivityResult(resultCode, data, null);
            }
        });
        activity.startActivityForResult(login, REQUEST_CODE);
    }

    public void logOut() {
        AccessToken.setCurrentAccessToken(null);
        Profile.setCurrentProfile(null);
    }

    private boolean onActivityResult(int resultCode, Intent data, FacebookCallback<LoginResult> callback) {
        String token = data == null ? null : data.getStringExtra(EXTRA_ACCESS_TOKEN);
        if (resultCode == Activity.RESULT_CANCELED || token == null) {
            if (callback != null) callback.onCancel();
            return true;
        }
        Set<String> declined = new HashSet<>();
        if (data.getStringArrayListExtra(EXTRA_DECLINED_PERMISSIONS) != null) declined.addAll(data.getStringArrayListExtra(EXTRA_DECLINED_PERMISSIONS));
        Set<String> granted = new HashSet<>(requested);
        granted.removeAll(declined);
        Bundle fields = new Bundle();
        fields.putString("fields", "id,first_name,last_name,link");
        JSONObject me = fetch(new GraphRequest(new AccessToken(token, null, granted, declined), "/me", fields, HttpMethod.GET, null));
        if (me == null) {
            if (callback != null) callback.onError(new FacebookException("The Facebook sign-in was refused"));
            return true;
        }
        AccessToken accessToken = new AccessToken(token, me.optString("id"), granted, declined);
        AccessToken.setCurrentAccessToken(accessToken);
        Profile.setCurrentProfile(new Profile(me.optString("id"), me.optString("first_name"), me.optString("last_name"), me.optString("link", null)));
        if (callback != null) callback.onSuccess(new LoginResult(accessToken, granted, declined));
        return true;
    }

    /** Runs the request on a worker thread (no network on the main thread) and waits for its answer. */
    private static JSONObject fetch(final GraphRequest request) {
        final GraphResponse[] response = new GraphResponse[1];
        Thread t = new Thread(new Runnable() {
            public void run() {
                response[0] = request.executeAndWait();
            }
        });
        t.start();
        try {
            t.join();
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
        return response[0] == null ? null : response[0].getJSONObject();
    }
}
