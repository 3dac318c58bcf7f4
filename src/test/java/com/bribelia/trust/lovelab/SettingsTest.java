/*
 * Drives the settings screen, opened from the drawer of MainActivity, and checks each change
 * twice: on screen, and on the server through server.user(id). A test starts the backend, signs up
 * and logs in, reads the session's user id from SharedPrefs, and only then opens settings, since
 * openSettings does no login of its own. Saves run in the background, so each click is followed by
 * settle, or by await when the test must poll for a server value, and drain settles again after
 * each test. Opening settings a second time builds a fresh activity, which shows whether values
 * survive a reload.
 */
package com.bribelia.trust.lovelab;

import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.v7.widget.SwitchCompat;
import android.widget.EditText;
import android.widget.SeekBar;
import android.widget.TextView;

import com.bribelia.trust.lovelab.newuistuff.MainActivity;
import com.bribelia.trust.lovelab.utilities.SharedPrefs;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import standin.server.Backend;

import static com.bribelia.trust.lovelab.AppDriver.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h1200dp")
public class SettingsTest {

    /** Lets the screens' background work end inside the test that started it. */
    @After
    public void drain() throws InterruptedException {
        settle();
    }

    @Test
    public void showsTheAccountAndSavesTheFirstNameAndBirthday() throws Exception {
        Backend server = TestServer.start();
        String email = signUp();
        logIn(email);
        // The id is read after logIn because that is when the session's user_id is stored.
        String id = SharedPrefs.getString("user_id", null);
        MainActivity main = openSettings();
        // The account from signUp is expected to show as Ann, born 2 Jan 1990, with the birthday
        // displayed month first.
        assertEquals("Ann", text(main, R.id.new_settings_fragment_name_et2));
        assertEquals("01/02/1990", text(main, R.id.new_settings_fragment_birthday_tv2));
        // The e-mail is expected in the view whose id is new_settings_fragment_zip_code_et2.
        assertEquals(email, text(main, R.id.new_settings_fragment_zip_code_et2));
        assertEquals(server.user(id).get("loveLabId").getAsString(), text(main, R.id.new_settings_fragment_love_lab_id_tv2));

        editName(main, "Beth");
        // An empty name must be refused: after it is submitted, both server and screen still hold
        // the previous name.
        editName(main, "");
        assertEquals("Beth", server.user(id).get("firstName").getAsString());
        assertEquals("Beth", text(main, R.id.new_settings_fragment_name_et2));

        main.findViewById(R.id.new_settings_fragment_birthday_tv2).performClick();
        DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
        // DatePickerDialog months start at 0, so month 4 is May; the server then holds 1985-05-06
        // and the screen shows 05/06/1985.
        picker.updateDate(1985, 4, 6);
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        settle();
        // startsWith is used because the stored dob carries a time part after the date.
        assertTrue(server.user(id).get("dob").getAsString().startsWith("1985-05-06"));
        assertEquals("05/06/1985", text(main, R.id.new_settings_fragment_birthday_tv2));
    }

    @Test
    public void nameAndBirthdayAreLockedAfterABackgroundCheck() throws Exception {
        Backend server = TestServer.start();
        String email = signUp();
        // The flag is set on the stored record before logIn, so the app loads an account that has
        // already been checked.
        server.stored(server.userIdByEmail(email)).addProperty("hasTakenBgCheck", true);
        logIn(email);
        MainActivity main = openSettings();
        main.findViewById(R.id.new_settings_fragment_name_et2).performClick();
        settle();
        assertEquals(main.getString(R.string.no_change_background_check_completed), ShadowToast.getTextOfLatestToast());
        // The toast record is cleared so the second assertion cannot pass on the toast from the
        // name click.
        ShadowToast.reset();
        main.findViewById(R.id.new_settings_fragment_birthday_tv2).performClick();
        settle();
        assertEquals(main.getString(R.string.no_change_background_check_completed), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void interestedInDistanceAndSearchableSwitchesAreStored() throws Exception {
        Backend server = TestServer.start();
        logIn(signUp());
        String id = SharedPrefs.getString("user_id", null);
        MainActivity main = openSettings();

        main.findViewById(R.id.new_settings_fragment_interested_tv2).performClick();
        // The second choice of the dialog is shown as "Men" and saved as genderId 1.
        shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).clickOnItem(1);
        settle();
        assertEquals("Men", text(main, R.id.new_settings_fragment_interested_tv2));
        // Straight after the choice, the distance label is expected to read 5 miles.
        assertEquals("5 miles away", text(main, R.id.new_settings_fragment_within_tv2));
        assertEquals(1, server.user(id).getAsJsonObject("partnerPreference").getAsJsonArray("genderId").get(0).getAsInt());
        ((SeekBar) main.findViewById(R.id.new_settings_fragment_distance_seek_bar)).setProgress(20);
        // The label is the progress plus 5, so progress 20 reads 25 miles.
        assertEquals("25 miles away", text(main, R.id.new_settings_fragment_within_tv2));
        // The distance reaches the server in the background, so the test polls until it reads
        // "25".
        assertNotNull(await(() -> "25".equals(server.user(id).get("distance").getAsString()) ? true : null));
        settle();

        // The e-mail switch clears searchableByEmail, and the visibility switch sets
        // visibilityStatusId to 0.
        main.findViewById(R.id.new_settings_fragment_visibility_switch_2_email).performClick();
        settle();
        main.findViewById(R.id.new_settings_fragment_visibility_switch_1_visibletoothers).performClick();
        settle();
        assertFalse(server.user(id).get("searchableByEmail").getAsBoolean());
        assertEquals(0, server.user(id).get("visibilityStatusId").getAsInt());
        // A new activity shows that the gender, distance and visibility were saved rather than
        // only kept on screen.
        MainActivity again = openSettings();
        assertEquals("Men", text(again, R.id.new_settings_fragment_interested_tv2));
        assertEquals("25 miles away", text(again, R.id.new_settings_fragment_within_tv2));
        assertFalse(((SwitchCompat) again.findViewById(R.id.new_settings_fragment_visibility_switch_1_visibletoothers)).isChecked());
        assertEquals(20, ((SeekBar) again.findViewById(R.id.new_settings_fragment_distance_seek_bar)).getProgress());

        // After the name is set to Jo, the next distance change is expected to bring up the
        // validation toast below.
        editName(again, "Jo");
        // The toast count is taken before the slider moves, so only a new toast ends the wait.
        int toasts = ShadowToast.shownToastCount();
        ((SeekBar) again.findViewById(R.id.new_settings_fragment_distance_seek_bar)).setProgress(10);
        // The wait comes before polling; the toast is expected only after a delay.
        Thread.sleep(2500);
        assertNotNull(await(() -> ShadowToast.shownToastCount() > toasts ? true : null));
        assertEquals("Please enter valid name & zipcode", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void aFreeLoveLabIdIsTakenAndATakenOneRefused() throws Exception {
        Backend server = TestServer.start();
        // The first signUp exists only to own a Love Lab ID; the second account is the one logged
        // in, and it tries to take that ID.
        String other = server.user(server.userIdByEmail(signUp())).get("loveLabId").getAsString();
        logIn(signUp());
        String id = SharedPrefs.getString("user_id", null);
        MainActivity main = openSettings();

        main.findViewById(R.id.new_settings_fragment_love_lab_id_tv2).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.change_llid_et)).setText(other);
        // The availability check answers later, so the test polls until the result text is no
        // longer empty.
        assertNotNull(await(() -> text(dialog, R.id.change_llid_result).isEmpty() ? null : true));
        // A taken ID keeps OK disabled and shows the unavailable text.
        assertFalse(dialog.findViewById(R.id.change_llid_ok).isEnabled());
        assertEquals(main.getString(R.string.unavailable), text(dialog, R.id.change_llid_result));

        ((EditText) dialog.findViewById(R.id.change_llid_et)).setText("ANNLAB7");
        // A free ID enables OK once the check comes back.
        assertNotNull(await(() -> dialog.findViewById(R.id.change_llid_ok).isEnabled() ? true : null));
        dialog.findViewById(R.id.change_llid_ok).performClick();
        settle();
        assertEquals("ANNLAB7", server.user(id).get("loveLabId").getAsString());
        assertEquals("ANNLAB7", text(main, R.id.new_settings_fragment_love_lab_id_tv2));
    }

    @Test
    public void privacyPolicyAndTermsOpenTheBrowser() throws Exception {
        TestServer.start();
        logIn(signUp());
        MainActivity main = openSettings();
        main.findViewById(R.id.new_settings_fragment_privacy_policy).performClick();
        // Each intent is read right after its click, so privacy and terms cannot be swapped.
        Intent privacy = shadowOf(main).getNextStartedActivity();
        main.findViewById(R.id.new_settings_fragment_terms_of_use).performClick();
        Intent terms = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, privacy.getAction());
        // Only the path endings are checked, not the host.
        assertTrue(privacy.getDataString().endsWith("/privacypolicy"));
        assertTrue(terms.getDataString().endsWith("/termsofuse"));
    }

    /**
     * Clicking the name opens a dialog with a text field and an OK button, which is the latest
     * dialog; without settle, the save might not be on the server when the caller checks it.
     */
    private static void editName(MainActivity main, String name) throws InterruptedException {
        main.findViewById(R.id.new_settings_fragment_name_et2).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.aboutmetxt)).setText(name);
        dialog.findViewById(R.id.ok).performClick();
        settle();
    }

    static String text(Object in, int id) {
        // Takes a Dialog or a MainActivity; any other object fails the cast, as does a view that
        // is not a TextView.
        return ((TextView) (in instanceof Dialog ? ((Dialog) in).findViewById(id) : ((MainActivity) in).findViewById(id))).getText().toString();
    }

    /**
     * No login is made here, so the caller must have logged in first.
     */
    static MainActivity openSettings() throws InterruptedException {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        settle();
        clickRow(main.getWindow().getDecorView(), "Settings");
        settle();
        return main;
    }
}
