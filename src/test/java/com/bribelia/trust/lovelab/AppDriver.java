package com.bribelia.trust.lovelab;

import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.bribelia.trust.lovelab.api.ApiCalls;
import com.bribelia.trust.lovelab.entity.LoginInput;
import com.bribelia.trust.lovelab.entity.UserProfile;
import com.facebook.login.LoginManager;

import org.robolectric.shadows.ShadowActivity;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.UUID;
import java.util.concurrent.Callable;
import java.util.concurrent.ThreadPoolExecutor;

import standin.server.StandInServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Steps the tests share: accounts on the stand-in server, a stored login, taps, and waiting for the app's background work. */
final class AppDriver {

    static final String PASSWORD = "secret1";

    private AppDriver() {
    }

    /** Creates an account (first name Ann, born 2 Jan 1990) with a fresh e-mail, as registration does; returns the e-mail. */
    static String signUp() {
        String email = UUID.randomUUID() + "@example.com";
        UserProfile p = new UserProfile();
        p.setEmail(email);
        p.setPassword(PASSWORD);
        p.setFirstName("Ann");
        p.setDob(new Date(90, 0, 2));
        ApiCalls.createUserSynchronous(p);
        return email;
    }

    static LoginInput credentials(String email, String password) {
        LoginInput in = new LoginInput();
        in.setEmail(email);
        in.setPassKey(password);
        in.setNetwork("local");
        return in;
    }

    /** As LoginPage does: log in, then fetch and store the user (the stored login MainActivity starts from). */
    static void logIn(String email) {
        ApiCalls.loginSynchronous(credentials(email, PASSWORD));
        ApiCalls.getUserDetailsSynchronous();
    }

    static void type(Activity activity, int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }

    static Boolean shows(Activity activity, String text) {
        return LaunchApp.shownTexts(activity.getWindow().getDecorView()).contains(text) ? true : null;
    }

    /** Taps the (drawer) row showing the text. */
    static boolean clickRow(View view, String text) {
        if (view instanceof TextView && text.contentEquals(((TextView) view).getText())) {
            while (!view.isClickable()) view = (View) view.getParent();
            return view.performClick();
        }
        if (view instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) if (clickRow(((ViewGroup) view).getChildAt(i), text)) return true;
        return false;
    }

    /** Waits for the next activity the given one starts (skipping permission requests). */
    static Intent nextStarted(Activity a) throws InterruptedException {
        for (int i = 0; i < 200; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Intent next = shadowOf(a).getNextStartedActivity();
            if (next != null && next.getComponent() != null) return next;
            Thread.sleep(20);
        }
        throw new AssertionError("nothing started");
    }

    /** Runs the main looper until probe gives a value (AsyncTasks and the server run on other threads). */
    static <T> T await(Callable<T> probe) throws Exception {
        T value;
        for (int i = 0; (value = probe.call()) == null && i < 150; i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        return value;
    }

    /** Runs the main looper until no AsyncTask has been running for a few polls in a row. */
    static void settle() throws InterruptedException {
        ThreadPoolExecutor pool = (ThreadPoolExecutor) AsyncTask.THREAD_POOL_EXECUTOR;
        for (int i = 0, quiet = 0; quiet < 3; i++, Thread.sleep(20)) {
            assertTrue("background work did not end", i < 500);
            shadowOf(Looper.getMainLooper()).idle();
            quiet = pool.getActiveCount() == 0 && pool.getTaskCount() == pool.getCompletedTaskCount() ? quiet + 1 : 0;
        }
    }

    /** Plays the Facebook login dialog the activity opened: signs in as the Graph account, declining the given permissions. */
    static void facebookSignIn(Activity a, String facebookUserId, String... declined) {
        assertEquals(LoginManager.LOGIN_ACTIVITY, shadowOf(a).getNextStartedActivity().getComponent().getClassName());
        ShadowActivity.IntentForResult login = shadowOf(a).getNextStartedActivityForResult();
        assertEquals(LoginManager.REQUEST_CODE, login.requestCode);
        shadowOf(a).receiveResult(login.intent, Activity.RESULT_OK, new Intent()
                .putExtra(LoginManager.EXTRA_ACCESS_TOKEN, StandInServer.state().social().facebookToken(facebookUserId))
                .putStringArrayListExtra(LoginManager.EXTRA_DECLINED_PERMISSIONS, new ArrayList<>(Arrays.asList(declined))));
    }
}
