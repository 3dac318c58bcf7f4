/*
 * Drives account flows through real screens and HTTP calls, mostly against a server started by
 * TestServer.start. The flows covered are logout, account deletion, renewing an expired key,
 * entering as a guest, and turning failed answers into ApiErrorException. Accounts come from
 * AppDriver.signUp and logIn. Each test then checks the login state the app keeps in SharedPrefs
 * and GsonDataStore. Several also ask the server directly whether a key still works. Waiting
 * helpers such as settle, nextStarted and looper idling run before the assertions, so the app's
 * background work has finished first.
 */
package com.bribelia.trust.lovelab;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.bribelia.trust.lovelab.api.ApiCalls;
import com.bribelia.trust.lovelab.api.ServiceFactory;
import com.bribelia.trust.lovelab.chatcallbacks.ApiErrorException;
import com.bribelia.trust.lovelab.datapersist.GsonDataStore;
import com.bribelia.trust.lovelab.entity.LoginInput;
import com.bribelia.trust.lovelab.entity.UserInfo;
import com.bribelia.trust.lovelab.entity.UserProfile;
import com.bribelia.trust.lovelab.fromoldapp.LandingPage;
import com.bribelia.trust.lovelab.fromoldapp.utils.UserProfilePrefs;
import com.bribelia.trust.lovelab.newuistuff.ActivityTermsOfService;
import com.bribelia.trust.lovelab.newuistuff.MainActivity;
import com.bribelia.trust.lovelab.newuistuff.SearchFragment;
import com.bribelia.trust.lovelab.utilities.SharedPrefs;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import com.sun.net.httpserver.HttpServer;

import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.Date;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.ThreadPoolExecutor;

import standin.server.Backend;
import standin.server.StandInServer;

import static com.bribelia.trust.lovelab.AppDriver.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class AccountTest {

    @Test
    public void logOutFromSettingsWipesTheSessionAndEndsTheKey() throws Exception {
        TestServer.start();
        logIn(signUp());
        // Kept before logout so the test can later prove the server itself rejects this key, not
        // just that the app forgot it.
        String key = SharedPrefs.getString("authorization_id", null);
        MainActivity main = openSettings();

        main.findViewById(R.id.new_settings_fragment_logout).performClick();
        // The logout dialog's confirm button; the wipe happens only after this tap.
        ShadowDialog.getLatestDialog().findViewById(R.id.doit).performClick();

        Intent next = nextStarted(main);
        assertEquals(LandingPage.class.getName(), next.getComponent().getClassName());
        // The landing page must start a fresh task so Back cannot return to the logged-in screens.
        assertTrue((next.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TASK) != 0);
        for (String pref : new String[]{"authorization_id", "user_id", "user_token", "user_email", "user_password"})
            assertNull(pref, SharedPrefs.getString(pref, null));
        assertNull(GsonDataStore.getGsonUserObject());
        // A 401 for the old key shows logout also ended the key on the server.
        assertEquals(401, ServiceFactory.getserviceClientV2().getUserDetails(key, new UserInfo()).execute().code());
        assertTrue(Robolectric.buildActivity(LandingPage.class, next).setup().get().findViewById(R.id.login_btn).isShown());
    }

    @Test
    public void deleteAccountAfterTypingTheFirstNameRemovesItOnTheServer() throws Exception {
        Backend server = TestServer.start();
        logIn(signUp());
        String userId = SharedPrefs.getString("user_id", null);
        MainActivity main = openSettings();

        main.findViewById(R.id.new_settings_fragment_delete_account_tv).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.delete_account_et)).setText("An");
        assertFalse(dialog.findViewById(R.id.doit).isEnabled());
        ((EditText) dialog.findViewById(R.id.delete_account_et)).setText("ann ");
        dialog.findViewById(R.id.doit).performClick();

        assertEquals(LandingPage.class.getName(), nextStarted(main).getComponent().getClassName());
        // A null lookup by the stored id proves the account is gone on the server, not only
        // locally.
        assertNull(server.user(userId));
        assertNull(SharedPrefs.getString("authorization_id", null));
        assertNull(GsonDataStore.getGsonUserObject());
    }

    @Test
    public void aCallWithAnExpiredKeyLogsInAgainAndSucceeds() throws Exception {
        Backend server = TestServer.start();
        String email = signUp();
        // Leaves an already expired key stored, so the next authenticated call must renew it.
        String expired = logInWithShortLivedKey(server, email);

        assertEquals(email, ApiCalls.getUserDetailsSynchronous().getEmail());
        String renewed = SharedPrefs.getString("authorization_id", null);
        // The call succeeded with a different key, so a new login happened behind
        // getUserDetailsSynchronous.
        assertNotEquals(expired, renewed);
        assertEquals(200, ServiceFactory.getserviceClientV2().getUserDetails(renewed, new UserInfo()).execute().code());
    }

    @Test
    public void anExpiredKeyWhosePasswordChangedElsewhereEndsOnLandingPage() throws Exception {
        Backend server = TestServer.start();
        String email = signUp();
        logIn(email);
        // The earlier logIn stored the user object; this second login leaves an expired key
        // alongside the old password.
        logInWithShortLivedKey(server, email);
        ApiCalls.forgotPassword(email);
        List<String> mails = server.messagesTo(email);
        // The last mail to the address holds the temporary password as its digits; stripping every
        // non-digit leaves just that code.
        String tmp = mails.get(mails.size() - 1).replaceAll("\\D", "");
        // A 200 with the temporary password shows the server now takes a password other than the
        // one the app stored.
        assertEquals(200, ServiceFactory.getserviceClientV2().login(credentials(email, tmp)).execute().code());

        SharedPrefs.save("reset_fcmid", true);
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();

        Intent next = nextStarted(main);
        assertEquals(LandingPage.class.getName(), next.getComponent().getClassName());
        // The toast is shown after background work, so it is checked only once every AsyncTask has
        // ended.
        settle();
        assertTrue(ShadowToast.showedToast(main.getString(R.string.login_expired)));
        // The stale password is dropped, so no later call retries with it.
        assertNull(SharedPrefs.getString("user_password", null));
    }

    @Test
    public void continueAsGuestAcceptsTheTermsAndOpensSearch() throws Exception {
        Activity landing = LaunchApp.start();
        landing.findViewById(R.id.continue_as_guest).performClick();
        Intent terms = shadowOf(landing).getNextStartedActivity();
        assertEquals(ActivityTermsOfService.class.getName(), terms.getComponent().getClassName());
        Activity tos = Robolectric.buildActivity(ActivityTermsOfService.class, terms).setup().get();
        tos.findViewById(R.id.terms_of_service_layout_agree_tv).performClick();
        Intent next = shadowOf(tos).getNextStartedActivity();
        // The terms screen finishes itself, so it does not stay under the main screen.
        assertTrue(tos.isFinishing());

        MainActivity main = Robolectric.buildActivity(MainActivity.class, next).setup().get();
        // Lets the main screen's start-up tasks end before its fragment is inspected.
        settle();
        assertTrue(SharedPrefs.getBoolean("is_guest_mode", false));
        assertTrue(main.getSupportFragmentManager().findFragmentById(R.id.fragment_switcher) instanceof SearchFragment);
    }

    @Test
    public void serverErrorsReachTheCallerWithTheirBodyAndOnlyKeyErrorsLogInAgain() throws Exception {
        TestServer.start();
        String email = signUp();
        // A wrong password is a plain error, not a key error: the server's status and message
        // reach the caller unchanged.
        ApiErrorException wrong = apiError(() -> ApiCalls.loginSynchronous(credentials(email, "secret2")));
        assertEquals(401, wrong.getStatusCode());
        assertEquals("Email exists but the password is incorrect", wrong.getMessage());

        logIn(email);
        String dropped = SharedPrefs.getString("authorization_id", null);
        // Ends the key on the server while it stays stored, so the next call meets a key error and
        // logs in again.
        ApiCalls.logout();
        assertEquals(email, ApiCalls.getUserDetailsSynchronous().getEmail());
        assertNotEquals(dropped, SharedPrefs.getString("authorization_id", null));

        // With the stored login cleared, no new login is possible, so the key error itself reaches
        // the caller and no key is stored.
        new UserProfilePrefs(null).logoutClearToken();
        assertEquals("Unauthorized request", apiError(ApiCalls::getUserDetailsSynchronous).getErr());
        assertNull(SharedPrefs.getString("authorization_id", null));
    }

    @Test
    public void answersThatAreNotAPlainSuccessBecomeApiErrors() throws Exception {
        // Frees the API port so a raw HttpServer can answer with hand-made replies.
        StandInServer.stop();
        // Status and body for the next reply; the handler lambda reads this array, so each case
        // only changes its slots.
        String[] answer = new String[2];
        HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(),
                Uri.parse(RuntimeEnvironment.getApplication().getString(R.string.api_base_url)).getPort()), 0);
        server.createContext("/", exchange -> {
            byte[] body = answer[1].getBytes(StandardCharsets.UTF_8);
            // A length of -1 tells HttpServer there is no body, which the 204 case needs.
            exchange.sendResponseHeaders(Integer.parseInt(answer[0]), body.length == 0 ? -1 : body.length);
            exchange.getResponseBody().write(body);
            exchange.close();
        });
        server.start();
        try {
            // Each row holds the status and body sent, then the expected status code and err. A
            // 200 carrying an err field keeps 200 and its text. A 502 with HTML, or a 204 with no
            // body, gives status 1 and "Error".
            String[][] cases = {{"200", "{\"err\":\"Photo not found\"}", "200", "Photo not found"},
                    {"502", "<html>Bad Gateway</html>", "1", "Error"}, {"204", "", "1", "Error"}};
            for (String[] c : cases) {
                answer[0] = c[0];
                answer[1] = c[1];
                ApiErrorException e = apiError(ApiCalls::getUserDetailsSynchronous);
                // The sent status labels a failing assertion so the broken case can be told apart.
                assertEquals(c[0], Integer.parseInt(c[2]), e.getStatusCode());
                assertEquals(c[0], c[3], e.getErr());
            }
        } finally {
            // Runs even when an assertion fails, so the port is released for later tests.
            server.stop(0);
        }
    }

    /**
     * Returns the ApiErrorException the call throws. A call that returns normally fails the test.
     * Any other exception passes through.
     */
    private static ApiErrorException apiError(Runnable call) {
        try {
            call.run();
        } catch (ApiErrorException e) {
            return e;
        }
        throw new AssertionError("no ApiErrorException");
    }

    /** Logs in again, getting a key that has expired on return. */
    private static String logInWithShortLivedKey(Backend server, String email) throws InterruptedException {
        // Only the login made while the lifetime is 1 gets a short key. The long lifetime is
        // restored before the sleep, so keys issued later by a re-login stay valid.
        server.setAuthKeyLifetime(1);
        ApiCalls.loginSynchronous(credentials(email, "secret1"));
        server.setAuthKeyLifetime(3600_000);
        Thread.sleep(5);
        return SharedPrefs.getString("authorization_id", null);
    }

    /**
     * Settles once so the drawer rows exist before the row click, and again so the settings
     * screen's loading has ended before the caller taps inside it.
     */
    private static MainActivity openSettings() throws InterruptedException {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        settle();
        clickRow(main.getWindow().getDecorView(), "Settings");
        settle();
        return main;
    }
}
