/*
 * Drives the real activities under Robolectric against an in-process backend. Each test starts the
 * app and creates an account through the app's own API call. It then clicks through LandingPage,
 * LoginPage, ForgotPass and NewSMSVerificationActivity, checking started intents, toasts and the
 * backend's stored state. Network replies arrive asynchronously, so results are polled with await,
 * whose lambdas return null until the awaited thing exists. start sets the server and landing
 * fields that the helpers use, so every test calls it first.
 */
package com.bribelia.trust.lovelab;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;

import com.bribelia.trust.lovelab.api.ApiCalls;
import com.bribelia.trust.lovelab.datapersist.GsonDataStore;
import com.bribelia.trust.lovelab.entity.UserProfile;
import com.bribelia.trust.lovelab.fromoldapp.ForgotPass;
import com.bribelia.trust.lovelab.fromoldapp.LandingPage;
import com.bribelia.trust.lovelab.fromoldapp.LoginPage;
import com.bribelia.trust.lovelab.newuistuff.MainActivity;
import com.bribelia.trust.lovelab.newuistuff.NewSMSVerificationActivity;
import com.bribelia.trust.lovelab.utilities.SharedPrefs;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.Date;
import java.util.List;
import java.util.concurrent.Callable;

import standin.server.Backend;
import standin.server.StandInServer;

import static com.bribelia.trust.lovelab.AppDriver.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Log in with e-mail, forgot password and the SMS verification after login, from the app's start. */
@RunWith(RobolectricTestRunner.class)
public class AccountAccessTest {

    /**
     * Every account made by start uses this password. The wrong-password case relies on it
     * differing from "wrong12".
     */
    private static final String PASSWORD = "secret1";
    /**
     * Ten digits, so the app's phone check accepts it and the confirmation text shows it as (555)
     * 123 - 4567.
     */
    private static final String PHONE = "5551234567";

    private Backend server;
    private Activity landing;

    @Test
    public void logInWithEmailAndPasswordOpensSmsVerification() throws Exception {
        start("ann@example.org");
        LoginPage login = logIn("ann@example.org", PASSWORD);
        // The next activity starts only after the login reply arrives, hence the polling.
        Intent next = await(() -> shadowOf(login).getNextStartedActivity());

        assertEquals(NewSMSVerificationActivity.class.getName(), next.getComponent().getClassName());
        // A successful login must store the account's backend id under "user_id".
        assertEquals(server.userIdByEmail("ann@example.org"), SharedPrefs.getString("user_id", null));
        assertTrue(login.isFinishing());
    }

    @Test
    public void loginNamesUnknownEmailAndWrongPassword() throws Exception {
        start("bea@example.org");
        LoginPage wrong = logIn("bea@example.org", "wrong12");
        // showedToast returns a boolean. Mapping false to null keeps await polling until the toast
        // appears.
        await(() -> ShadowToast.showedToast("Invalid Credentials") ? true : null);
        LoginPage unknown = logIn("nobody@example.org", PASSWORD);
        await(() -> ShadowToast.showedToast("A User does not exist with that login information") ? true : null);

        // Neither failed login may start another screen.
        assertNull(shadowOf(wrong).getNextStartedActivity());
        assertNull(shadowOf(unknown).getNextStartedActivity());
    }

    @Test
    public void forgotPasswordMailsKnownEmailAndRejectsUnknown() throws Exception {
        start("cid@example.org");
        LoginPage login = openLogin();
        login.findViewById(R.id.forgot_pass).performClick();
        // The same ForgotPass intent is reused for both the known and the unknown address.
        Intent forgot = shadowOf(login).getNextStartedActivity();

        forgotPass(forgot, "cid@example.org");
        assertEquals("Instructions for resetting your password have been emailed", ShadowToast.getTextOfLatestToast());
        List<String> mail = server.messagesTo("cid@example.org");
        assertEquals(1, mail.size());
        forgotPass(forgot, "nobody@example.org");
        assertEquals("This email has not be registered with Love Lab", ShadowToast.getTextOfLatestToast());
        assertTrue(server.messagesTo("nobody@example.org").isEmpty());

        // Stripping non-digits from the mailed text leaves the password sent to the user. A
        // started activity proves the login succeeded with it.
        LoginPage again = logIn("cid@example.org", mail.get(0).replaceAll("\\D", ""));
        assertNotNull(await(() -> shadowOf(again).getNextStartedActivity()));
    }

    @Test
    public void verifiedPhoneLeadsToMainActivity() throws Exception {
        start("dan@example.org");
        NewSMSVerificationActivity sms = smsScreen("dan@example.org");
        // Entering exactly the code the backend texted is the success path.
        type(sms, R.id.sms_verification_code_et, sendCode(sms));
        sms.findViewById(R.id.sms_verification_send_code_button).performClick();
        Intent main = await(() -> shadowOf(sms).getNextStartedActivity());

        assertEquals(MainActivity.class.getName(), main.getComponent().getClassName());
        UserProfile user = GsonDataStore.getGsonUserObject();
        assertTrue(user.isPhoneVerified());
        assertEquals(PHONE, user.getPhone());
        // MainActivity built from that intent must not finish itself straight away once it has the
        // verified user.
        assertFalse(Robolectric.buildActivity(MainActivity.class, main).setup().get().isFinishing());
    }

    @Test
    public void wrongSmsCodeLeavesPhoneUnverified() throws Exception {
        start("eve@example.org");
        NewSMSVerificationActivity sms = smsScreen("eve@example.org");
        String code = sendCode(sms);
        // Only the first digit changes, 1 to 2 and anything else to 1. The code stays six digits
        // long but can never match.
        type(sms, R.id.sms_verification_code_et, (code.charAt(0) == '1' ? "2" : "1") + code.substring(1));
        sms.findViewById(R.id.sms_verification_send_code_button).performClick();
        await(() -> shows(sms, "The code you provided does not match the one that was sent. Please check the text and try again"));

        assertNull(shadowOf(sms).getNextStartedActivity());
        // The backend record must lack phoneVerified entirely, not merely hold false.
        assertFalse(server.user(server.userIdByEmail("eve@example.org")).has("phoneVerified"));
    }

    @Test
    public void accountGoneElsewhereSendsBackToLandingPage() throws Exception {
        start("gus@example.org");
        NewSMSVerificationActivity sms = smsScreen("gus@example.org");
        String code = sendCode(sms);
        // Deleting the account after the code is sent makes the verify call fail for a missing
        // user. The app must treat that as an expired login: clear authorization_id, show
        // login_expired and return to LandingPage.
        ApiCalls.deleteUser();
        type(sms, R.id.sms_verification_code_et, code);
        sms.findViewById(R.id.sms_verification_send_code_button).performClick();
        Intent next = await(() -> shadowOf(sms).getNextStartedActivity());

        assertEquals(LandingPage.class.getName(), next.getComponent().getClassName());
        assertNotNull(await(() -> ShadowToast.showedToast(sms.getString(R.string.login_expired)) ? true : null));
        assertNull(SharedPrefs.getString("authorization_id", null));
    }

    /** Starts the app on a fresh server and makes an account through the app's own create call. */
    private void start(String email) throws Exception {
        landing = LaunchApp.start();
        server = StandInServer.state();
        UserProfile profile = new UserProfile();
        profile.setEmail(email);
        profile.setPassword(PASSWORD);
        profile.setFirstName("Ann");
        profile.setNetwork("local");
        // Date(0) is the Unix epoch, a birth date far enough in the past for any age check.
        profile.setDob(new Date(0));
        // A null result from the create call fails the test during setup, before any screen is
        // touched.
        assertNotNull(ApiCalls.createUserSynchronous(profile));
    }

    /** LandingPage's login button, then LoginPage switched from register to login mode. */
    private LoginPage openLogin() {
        landing.findViewById(R.id.login_btn).performClick();
        LoginPage login = Robolectric.buildActivity(LoginPage.class, shadowOf(landing).getNextStartedActivity()).setup().get();
        login.findViewById(R.id.login_page_switch_inputs).performClick();
        return login;
    }

    private LoginPage logIn(String email, String password) {
        LoginPage login = openLogin();
        type(login, R.id.email, email);
        type(login, R.id.password, password);
        login.findViewById(R.id.submit).performClick();
        return login;
    }

    private void forgotPass(Intent intent, String email) throws Exception {
        ForgotPass forgot = Robolectric.buildActivity(ForgotPass.class, intent).setup().get();
        type(forgot, R.id.email, email);
        forgot.findViewById(R.id.email_submit).performClick();
        // ForgotPass finishing marks that the reply has been handled, so the toast checked next
        // belongs to this address.
        await(() -> forgot.isFinishing() ? true : null);
    }

    private NewSMSVerificationActivity smsScreen(String email) throws Exception {
        LoginPage login = logIn(email, PASSWORD);
        Intent sms = await(() -> shadowOf(login).getNextStartedActivity());
        return Robolectric.buildActivity(NewSMSVerificationActivity.class, sms).setup().get();
    }

    /** Types the phone number, taps Send and returns the code the server texted. */
    private String sendCode(NewSMSVerificationActivity sms) throws Exception {
        type(sms, R.id.sms_verification_phone_number_et, PHONE);
        sms.findViewById(R.id.sms_verification_send_number_button).performClick();
        // The confirmation text appears only after the backend has issued a code, so lastCode can
        // then return it.
        await(() -> shows(sms, "A text has been sent to (555) 123 - 4567 with a 6 digit code"));
        return server.lastCode(PHONE);
    }
}
