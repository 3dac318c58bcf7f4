/*
 * Climbs the trust levels from 1 to 5 through the trust rows of My profile, and checks trustLevel
 * on the server after each step. For the later steps, member writes the results of the earlier
 * steps straight into the server record and then logs in, so the app loads a member already at
 * that level. A step usually goes: myProfile, a row click, the doit button of the dialog, then the
 * activity that click started, built from nextStarted. The two social tests launch the whole app
 * and take its backend from StandInServer.state, since FacebookTest's sign-in works from the
 * landing page.
 */
package com.bribelia.trust.lovelab;

import android.app.Activity;
import android.app.Dialog;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.bribelia.trust.lovelab.api.ApiCalls;
import com.bribelia.trust.lovelab.datapersist.PersistenceHelper;
import com.bribelia.trust.lovelab.fromoldapp.LandingPage;
import com.bribelia.trust.lovelab.newuistuff.MainActivity;
import com.bribelia.trust.lovelab.newuistuff.NewGenerateQuiz;
import com.bribelia.trust.lovelab.newuistuff.NewIdentityProofActivity;
import com.bribelia.trust.lovelab.newuistuff.NewSocialProofActivity;
import com.bribelia.trust.lovelab.newuistuff.NewVerifyEmailActivity;
import com.bribelia.trust.lovelab.utilities.SharedPrefs;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.net.HttpURLConnection;
import java.net.URL;

import standin.server.Backend;
import standin.server.StandInServer;

import static com.bribelia.trust.lovelab.AppDriver.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class TrustLadderTest {

    @Test
    public void socialProofLinksTheFacebookSignInAndRaisesTheLevel() throws Exception {
        Activity landing = LaunchApp.start();
        Backend backend = StandInServer.state();
        // Returns the network id of the signed-in account, which the linked auth entry must carry.
        String fbId = FacebookTest.logInWithFacebook(landing, backend);
        ListView networks = socialProof();
        // Row 0 is the first network of the list, the one that needs the Facebook sign-in.
        shadowOf(networks).performItemClick(0);
        settle();
        JsonObject user = backend.user(SharedPrefs.getString("user_id", null));
        assertEquals(fbId, user.getAsJsonArray("authData").get(0).getAsJsonObject().get("uid").getAsString());
        assertEquals(1, user.get("trustLevel").getAsInt());
        // The checkmark's tag holds the drawable in use, so the tag shows that the row turned
        // selected.
        assertEquals(R.drawable.ic_checkmark_selected, networks.getChildAt(0).findViewById(R.id.chkmark).getTag());
    }

    @Test
    public void socialProofWithoutAFacebookSignInSaysSoAndInstagramLinks() throws Exception {
        LaunchApp.start();
        Backend backend = StandInServer.state();
        // The Instagram account is signed in on the backend before the app signs up, so linking it
        // needs no user interaction.
        backend.social().signInInstagram(backend.social().addInstagramUser("ann", "Ann Lee"));
        logIn(signUp());
        ListView networks = socialProof();
        // The member logged in with e-mail, so row 0 must refuse with a toast and link nothing.
        shadowOf(networks).performItemClick(0);
        settle();
        assertEquals("Please log into Facebook first", ShadowToast.getTextOfLatestToast());
        // Row 3 is expected to be the Instagram row.
        shadowOf(networks).performItemClick(3);
        settle();
        JsonObject user = backend.user(SharedPrefs.getString("user_id", null));
        assertEquals("instagram", user.getAsJsonArray("authData").get(0).getAsJsonObject().get("network").getAsString());
        assertEquals(1, user.get("trustLevel").getAsInt());
        assertEquals(R.drawable.ic_checkmark_selected, networks.getChildAt(3).findViewById(R.id.chkmark).getTag());
    }

    /** My profile's social row, then the level-0 dialog's button: the networks list of the social proof screen. */
    private static ListView socialProof() throws Exception {
        MainActivity main = myProfile();
        main.findViewById(R.id.sociallayout).performClick();
        // The member is at level 0, so the dialog offers the social step and its doit button
        // starts the social proof screen.
        ShadowDialog.getLatestDialog().findViewById(R.id.doit).performClick();
        Activity social = Robolectric.buildActivity(NewSocialProofActivity.class, nextStarted(main)).setup().get();
        settle();
        // The list is found by position, as the second child of the content's root view, so a
        // change in that layout order breaks this lookup.
        return (ListView) ((ViewGroup) ((ViewGroup) social.findViewById(android.R.id.content)).getChildAt(0)).getChildAt(1);
    }

    @Test
    public void contactProofMailsALinkWhoseRequestVerifiesTheEmail() throws Exception {
        Backend backend = TestServer.start();
        String email = signUp();
        // Level 2: Facebook and a verified photo are already on the record.
        String id = member(backend, email, 2);
        MainActivity main = myProfile();
        main.findViewById(R.id.contactlayout).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.doit).performClick();
        ActivityController<NewVerifyEmailActivity> screen = Robolectric.buildActivity(NewVerifyEmailActivity.class, nextStarted(main)).setup();
        screen.get().findViewById(R.id.new_verify_email_button).performClick();
        settle();
        // Sending the mail alone must not raise the level.
        assertEquals(2, backend.user(id).get("trustLevel").getAsInt());
        // Everything up to and including "Confirm it at " is removed, leaving the link.
        String link = backend.messagesTo(email).get(0).replaceAll(".*Confirm it at ", "");
        // Opening the link directly stands in for the member following it from the mail.
        assertEquals(200, ((HttpURLConnection) new URL(link).openConnection()).getResponseCode());
        assertEquals(3, backend.user(id).get("trustLevel").getAsInt());
        // After the screen is restarted and resumed, it is expected to move on to MainActivity.
        screen.pause().stop().restart().resume();
        assertEquals(MainActivity.class.getName(), nextStarted(screen.get()).getComponent().getClassName());
    }

    @Test
    @Config(qualifiers = "h2000dp")
    public void identityProofSavesTheFormAndTheRightQuizAnswersPass() throws Exception {
        Backend backend = TestServer.start();
        String email = signUp();
        String id = member(backend, email, 3);
        NewIdentityProofActivity form = identityForm();
        type(form, R.id.lastname_txt, "Smith");
        type(form, R.id.address_txt, "1 Main St");
        type(form, R.id.city_txt, "Springfield");
        type(form, R.id.zipcode_txt, "65801");
        // The top-right button saves the form and starts the quiz.
        form.findViewById(R.id.app_bar_top_right_button).performClick();
        NewGenerateQuiz quiz = Robolectric.buildActivity(NewGenerateQuiz.class, nextStarted(form)).setup().get();
        settle();
        assertEquals("Springfield", backend.user(id).get("city").getAsString());
        // The answers follow the question order and draw on the member's data: birth year, month
        // and day, then city and zip code.
        answer(quiz, true, "1990", "January", "2", "Springfield", "65801");
        quiz.findViewById(R.id.app_bar_top_right_button).performClick();
        settle();
        assertNotNull(dialogShowing("Well Done!"));
        assertEquals(4, backend.user(id).get("trustLevel").getAsInt());
    }

    @Test
    @Config(qualifiers = "h2000dp")
    public void identityProofNeedsEveryFieldAndEveryAnswerAndWrongAnswersFail() throws Exception {
        Backend backend = TestServer.start();
        String email = signUp();
        String id = member(backend, email, 3);
        NewIdentityProofActivity form = identityForm();
        form.findViewById(R.id.app_bar_top_right_button).performClick();
        // An empty form gives this toast, and no quiz is started.
        assertEquals("Please fill all fields", ShadowToast.getTextOfLatestToast());
        type(form, R.id.lastname_txt, "Smith");
        type(form, R.id.address_txt, "1 Main St");
        type(form, R.id.city_txt, "Springfield");
        type(form, R.id.zipcode_txt, "65801");
        form.findViewById(R.id.app_bar_top_right_button).performClick();
        NewGenerateQuiz quiz = Robolectric.buildActivity(NewGenerateQuiz.class, nextStarted(form)).setup().get();
        settle();
        // Only the first three questions are answered, all correctly.
        answer(quiz, true, "1990", "January", "2");
        RadioGroup first = ((ListView) quiz.findViewById(R.id.quiz_list)).getChildAt(0).findViewById(R.id.radioAns);
        // Changes the first answer to a wrong one: if choice 0 is checked, choice 1 is clicked;
        // otherwise choice 0 is.
        first.getChildAt(first.indexOfChild(first.findViewById(first.getCheckedRadioButtonId())) == 0 ? 1 : 0).performClick();
        quiz.findViewById(R.id.app_bar_top_right_button).performClick();
        assertEquals("Please select an answer to every question", ShadowToast.getTextOfLatestToast());
        // answer only ticks questions still unanswered, so the first keeps its wrong choice and
        // the last two get wrong ones; the check fails and the level stays at 3.
        answer(quiz, false, "1990", "January", "2", "Springfield", "65801");
        quiz.findViewById(R.id.app_bar_top_right_button).performClick();
        settle();
        assertNotNull(dialogShowing("Verification Failed"));
        assertEquals(3, backend.user(id).get("trustLevel").getAsInt());
    }

    @Test
    public void aBackgroundCheckWithNoRecordReachesLevelFive() throws Exception {
        Backend backend = TestServer.start();
        String email = signUp();
        String id = member(backend, email, 4);
        MainActivity main = myProfile();
        main.findViewById(R.id.backgroundlayout).performClick();
        // The dialog is kept so it can be dismissed later; otherwise it would still be showing
        // when the row is clicked again.
        Dialog level4 = ShadowDialog.getLatestDialog();
        level4.findViewById(R.id.doit).performClick();
        settle();
        assertNotNull(dialogShowing("Well Done!"));
        assertEquals(5, backend.user(id).get("trustLevel").getAsInt());
        dialogShowing("Well Done!").findViewById(R.id.ok).performClick();
        level4.dismiss();
        settle();
        // Once the member is at level 5, the row shows a congratulations dialog instead of
        // offering the check again.
        main.findViewById(R.id.backgroundlayout).performClick();
        assertNotNull(dialogShowing("Congrats!"));
    }

    @Test
    public void aBackgroundCheckWithRecordsListsThemAndCannotRunAgainSoon() throws Exception {
        Backend backend = TestServer.start();
        String email = signUp();
        String id = member(backend, email, 4);
        // With this name and birth date, the backend's check is expected to return records.
        backend.set(id, "firstName", new JsonPrimitive("Jane"));
        backend.set(id, "lastName", new JsonPrimitive("Roe"));
        backend.set(id, "dob", new JsonPrimitive("1990-09-30T00:00:00.000+0000"));
        // The login comes after the server edits, so the app loads the new name and birthday.
        logIn(email);
        MainActivity main = myProfile();
        main.findViewById(R.id.backgroundlayout).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.doit).performClick();
        settle();
        Dialog report = dialogShowing("Background Check Records");
        // The expected record text ends with a space.
        assertTrue(LaunchApp.shownTexts(report.getWindow().getDecorView()).contains("Driving under the influence "));
        assertEquals(5, backend.user(id).get("trustLevel").getAsInt());

        // Prefs and database are wiped, so only the server can stop a second run.
        PersistenceHelper.deleteAllPrefsAndDBData(true);   // the app on another device: no records kept
        logIn(email);
        main = myProfile();
        main.findViewById(R.id.backgroundlayout).performClick();
        settle();
        // The server refuses a second check soon after the first.
        assertNotNull(dialogShowing("Report Ran Too Recently"));
    }

    @Test
    public void aBackgroundCheckWhoseSessionEndedGoesToTheLandingPage() throws Exception {
        Backend backend = TestServer.start();
        String email = signUp();
        String id = member(backend, email, 4);
        MainActivity main = myProfile();
        main.findViewById(R.id.backgroundlayout).performClick();
        // A key is issued with a lifetime of 1, and the normal lifetime is restored right after so
        // later logins are unaffected.
        backend.setAuthKeyLifetime(1);
        ApiCalls.loginSynchronous(credentials(email, PASSWORD));
        backend.setAuthKeyLifetime(3600_000);
        // Changing the password keeps the app from getting a fresh session with the stored login.
        backend.set(id, "password", new JsonPrimitive("changed elsewhere"));
        // The short sleep lets the key's lifetime of 1 run out before the check is started.
        Thread.sleep(5);
        ShadowDialog.getLatestDialog().findViewById(R.id.doit).performClick();
        assertEquals(LandingPage.class.getName(), nextStarted(main).getComponent().getClassName());
        settle();
        // Besides the move to the landing page, the login-expired toast must have been shown.
        assertTrue(ShadowToast.showedToast(main.getString(R.string.login_expired)));
    }

    /** Ticks, question by question, the given answer (or, when not right, another choice) of the questions not yet answered. */
    private static void answer(NewGenerateQuiz quiz, boolean right, String... answers) {
        // Question q takes answers[q]; questions past the end of the list are left alone.
        ListView questions = quiz.findViewById(R.id.quiz_list);
        for (int q = 0; q < answers.length; q++) {
            RadioGroup choices = questions.getChildAt(q).findViewById(R.id.radioAns);
            // The loop stops at the first click, and a question already answered is skipped. When
            // right is false, the first choice whose text does not match is ticked.
            for (int i = 0; choices.getCheckedRadioButtonId() == -1 && i < choices.getChildCount(); i++)
                if (right == answers[q].equals(((RadioButton) choices.getChildAt(i)).getText().toString())) choices.getChildAt(i).performClick();
        }
    }

    /** The dialog on screen that shows the text. */
    static Dialog dialogShowing(String text) {
        // Returns the first dialog that is still showing and holds the text, or null if there is
        // none; dismissed dialogs stay in the shown list, so isShowing matters.
        for (Dialog d : ShadowDialog.getShownDialogs())
            if (d.isShowing() && LaunchApp.shownTexts(d.getWindow().getDecorView()).contains(text)) return d;
        return null;
    }

    private static NewIdentityProofActivity identityForm() throws Exception {
        MainActivity main = myProfile();
        // The identity row's dialog starts the identity form, and the form is built from that
        // intent.
        main.findViewById(R.id.identitylayout).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.doit).performClick();
        return Robolectric.buildActivity(NewIdentityProofActivity.class, nextStarted(main)).setup().get();
    }

    /** Signs in (a stored login) a member whose first steps of the ladder are done on the server. */
    static String member(Backend backend, String email, int level) {
        // Each level includes the ones below it: above 0, a Facebook auth entry; above 1, a
        // verified profile photo; above 2, a verified e-mail; above 3, the flag for the identity
        // step and a last name.
        String id = backend.userIdByEmail(email);
        JsonArray auth = new JsonArray();
        JsonObject fb = new JsonObject();
        fb.addProperty("network", "facebook");
        fb.addProperty("uid", "1");
        auth.add(fb);
        if (level > 0) backend.set(id, "authData", auth);
        JsonArray photos = new JsonArray();
        JsonObject photo = new JsonObject();
        photo.addProperty("url", "http://127.0.0.1:8089/files/none.jpg");
        photo.addProperty("tag", "profile");
        photo.addProperty("verified", true);
        photos.add(photo);
        if (level > 1) backend.set(id, "photos", photos);
        if (level > 2) backend.set(id, "emailVerified", new JsonPrimitive(true));
        if (level > 3) backend.set(id, "lxNxVerified", new JsonPrimitive(true));
        if (level > 3) backend.set(id, "lastName", new JsonPrimitive("Smith"));
        // The login comes after the edits, so the app's session sees the raised level.
        logIn(email);
        return id;
    }

    static MainActivity myProfile() throws Exception {
        // No settle follows the click, so the caller sees the dialog that the trust button opens
        // without waiting for background work.
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        settle();
        main.findViewById(R.id.profile_trust_button).performClick();
        return main;
    }
}
