package com.bribelia.trust.lovelab;

import android.Manifest;
import android.app.Dialog;
import android.content.Intent;
import android.support.v7.app.AlertDialog;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;
import android.widget.EditText;
import android.widget.NumberPicker;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.Spinner;
import android.widget.TextView;

import com.bribelia.trust.lovelab.api.ApiCalls;
import com.bribelia.trust.lovelab.datapersist.GsonDataStore;
import com.bribelia.trust.lovelab.entity.Photo;
import com.bribelia.trust.lovelab.entity.User;
import com.bribelia.trust.lovelab.entity.UserProfile;
import com.bribelia.trust.lovelab.fromoldapp.utils.ProfileLookups;
import com.bribelia.trust.lovelab.newuistuff.MainActivity;
import com.bribelia.trust.lovelab.utilities.SharedPrefs;
import com.bribelia.trust.lovelab.newuistuff.CameraProofActivity1;
import com.bribelia.trust.lovelab.newuistuff.NewIdentityProofActivity;
import com.bribelia.trust.lovelab.newuistuff.NewSocialProofActivity;
import com.bribelia.trust.lovelab.newuistuff.NewVerifyEmailActivity;
import com.daimajia.slider.library.SliderLayout;
import com.google.gson.JsonObject;

import org.junit.After;
import com.google.gson.JsonParser;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;


import java.lang.reflect.Field;

import standin.server.Backend;

import static com.bribelia.trust.lovelab.AppDriver.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/**
 * Every test runs on a 360dp-wide, 1200dp-tall device configuration.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h1200dp")
public class ProfileTest {

    /** Lets the screens' background work end inside the test that started it. */
    @After
    public void drain() throws InterruptedException {
        settle();
    }

    @Test
    public void showsTheStoredFieldsAsFormattedTheProfilePhotoFirstAndTheTrustTab() throws Exception {
        Backend server = TestServer.start();
        logIn(signUp());
        // The profile is changed locally and then pushed with updateUser, so the server holds
        // these values before the screen is built.
        UserProfile me = GsonDataStore.getGsonUserObject();
        // Height packs feet and inches as feet plus inches/100. The assertion below expects 5.08
        // to show as 5' 8".
        me.setHeight(5.08);
        me.setWeight(150.0);
        me.setBodyTypeId(2);
        // The assertion below expects hasChildrenId 1 to be shown as "No".
        me.setHasChildrenId(1);
        me.setAbout("Likes hiking");
        ApiCalls.updateUser(me);
        User photos = new User();
        // The profile-tagged photo is second in the array, at index 1. The slider assertion below
        // depends on this order.
        photos.setPhotos(new Photo[]{photo("a.jpg", "album"), photo("b.jpg", "profile")});
        ApiCalls.addPhotos(photos);
        // Logs in again after both updates and before MainActivity is created.
        logIn(me.getEmail());
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        settle();

        assertEquals("5' 8\"", text(main, R.id.heighttxt));
        assertEquals("150", text(main, R.id.weighttxt));
        assertEquals(ProfileLookups.getBodyType("2"), text(main, R.id.bodytypetxt));
        assertEquals("No", text(main, R.id.childrentxt));
        assertEquals("Likes hiking", text(main, R.id.aboutmetxt));
        assertTrue(shows(main, "Ann, 36"));
        // Position 1 is b.jpg, the photo tagged "profile", even though it was not first in the
        // upload.
        assertEquals(1, ((SliderLayout) main.findViewById(R.id.user_photos_slider)).getCurrentPosition());

        // The trust and details buttons act as tabs: each shows its own layout and hides the
        // other.
        main.findViewById(R.id.profile_trust_button).performClick();
        assertEquals(View.VISIBLE, main.findViewById(R.id.trust_level_layout).getVisibility());
        assertEquals(View.GONE, main.findViewById(R.id.details_layout).getVisibility());
        main.findViewById(R.id.profile_details_button).performClick();
        assertEquals(View.VISIBLE, main.findViewById(R.id.details_layout).getVisibility());
    }

    @Test
    public void eachFieldDialogChangesTheValueOnTheServer() throws Exception {
        Backend server = TestServer.start();
        logIn(signUp());
        String id = SharedPrefs.getString("user_id", null);
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        settle();

        main.findViewById(R.id.bodytypetxt).performClick();
        Dialog picker = ShadowDialog.getLatestDialog();
        // The assertion below expects the RadioGroup child at index 4 to map to bodyTypeId 3. The
        // variable name does not match that index.
        RadioButton third = (RadioButton) ((RadioGroup) picker.findViewById(R.id.radiogroup)).getChildAt(4);
        third.setChecked(true);
        picker.findViewById(R.id.ok).performClick();
        settle();
        assertEquals(3, server.user(id).get("bodyTypeId").getAsInt());
        assertEquals(third.getText().toString(), text(main, R.id.bodytypetxt));

        // Income is picked twice so the second pick is seen to replace the first on the server.
        for (int option = 2; option <= 3; option++) {
            main.findViewById(R.id.incometxt).performClick();
            picker = ShadowDialog.getLatestDialog();
            ((RadioButton) ((RadioGroup) picker.findViewById(R.id.radiogroup)).getChildAt(2 * option - 2)).setChecked(true);
            picker.findViewById(R.id.ok).performClick();
            settle();
            assertEquals(option, server.user(id).getAsJsonObject("occupation").get("yearlyIncomeId").getAsInt());
        }

        main.findViewById(R.id.heighttxt).performClick();
        Dialog height = ShadowDialog.getLatestDialog();
        ((NumberPicker) height.findViewById(R.id.Feet)).setValue(5);
        ((NumberPicker) height.findViewById(R.id.inches)).setValue(8);
        height.findViewById(R.id.ok).performClick();
        settle();
        assertEquals(5.08, server.user(id).get("height").getAsDouble(), 0.001);
        assertEquals("5' 8\"", text(main, R.id.heighttxt));

        main.findViewById(R.id.aboutmetxt).performClick();
        Dialog about = ShadowDialog.getLatestDialog();
        ((EditText) about.findViewById(R.id.aboutmetxt)).setText("Reads a lot");
        about.findViewById(R.id.ok).performClick();
        settle();
        assertEquals("Reads a lot", server.user(id).get("about").getAsString());

        main.findViewById(R.id.weighttxt).performClick();
        Dialog weight = ShadowDialog.getLatestDialog();
        ((EditText) weight.findViewById(R.id.numbers_dialog_edittext)).setText("160");
        weight.findViewById(R.id.numbers_dialog_confirm_text).performClick();
        settle();
        assertEquals(160.0, server.user(id).get("weight").getAsDouble(), 0);

        // An empty weight is rejected: confirming leaves the dialog open and sends nothing.
        main.findViewById(R.id.weighttxt).performClick();
        weight = ShadowDialog.getLatestDialog();
        ((EditText) weight.findViewById(R.id.numbers_dialog_edittext)).setText("");
        weight.findViewById(R.id.numbers_dialog_confirm_text).performClick();
        assertTrue(weight.isShowing());
        weight.findViewById(R.id.numbers_dialog_cancel_text).performClick();
        settle();
        // Cancelling the body-type picker must also leave the server untouched. The two assertions
        // that follow confirm that weight and body type kept their last saved values.
        main.findViewById(R.id.bodytypetxt).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.cncl).performClick();
        settle();
        assertEquals(160.0, server.user(id).get("weight").getAsDouble(), 0);
        assertEquals(3, server.user(id).get("bodyTypeId").getAsInt());

        ((Spinner) main.findViewById(R.id.dating_sites_spinner)).setSelection(1);
        settle();
        assertEquals("OkCupid", server.user(id).get("preferredNetwork").getAsString());
        // The screen-name editor reuses the about-me dialog layout, so its text field has the
        // aboutmetxt id.
        main.findViewById(R.id.dating_sites_screenname_editable).performClick();
        Dialog screenName = ShadowDialog.getLatestDialog();
        ((EditText) screenName.findViewById(R.id.aboutmetxt)).setText("ann_h");
        screenName.findViewById(R.id.ok).performClick();
        settle();
        assertEquals("ann_h", server.user(id).get("preferredNetworkUsername").getAsString());
    }

    @Test
    public void aTapOnAnyTrustRowOpensTheStepOfTheLevelAndLevelFiveAsksForAReview() throws Exception {
        Backend server = TestServer.start();
        logIn(signUp());
        JsonObject stored = server.stored(SharedPrefs.getString("user_id", null));
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO,
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        settle();
        // With no proofs yet, tapping the background row is expected to open the social-proof
        // step.
        main.findViewById(R.id.backgroundlayout).performClick();
        assertEquals(NewSocialProofActivity.class.getName(), doIt(main).getComponent().getClassName());

        // One linked Instagram account completes the social level, so the next tap is expected to
        // lead to the camera proof.
        stored.add("authData", JsonParser.parseString("[{\"network\":\"instagram\"}]"));
        pullToRefresh(main);
        main.findViewById(R.id.sociallayout).performClick();
        assertEquals(CameraProofActivity1.class.getName(), nextStarted(main).getComponent().getClassName());

        // steps, titles and screens are parallel arrays. At index i, the proof added by steps[i]
        // should make a tap show dialog titles[i], whose button opens screens[i].
        Runnable[] steps = {() -> stored.getAsJsonArray("photos").add(verifiedPhoto()),
                () -> stored.addProperty("emailVerified", true), () -> stored.addProperty("lxNxVerified", true)};
        String[] titles = {"3 Contact Proof", "4 Identity Proof", "5 Background Proof"};
        // Level 5 has no screen to open, so its dialog is only dismissed.
        Class<?>[] screens = {NewVerifyEmailActivity.class, NewIdentityProofActivity.class, null};
        for (int i = 0; i < steps.length; i++) {
            steps[i].run();
            pullToRefresh(main);
            // The same contact row is tapped at every level, which checks that any trust row opens
            // the current level's step.
            main.findViewById(R.id.contactlayout).performClick();
            assertTrue(titles[i], LaunchApp.shownTexts(ShadowDialog.getLatestDialog().getWindow().getDecorView()).contains(titles[i]));
            if (screens[i] != null) assertEquals(screens[i].getName(), doIt(main).getComponent().getClassName());
            else ShadowDialog.getLatestDialog().dismiss();
            settle();
        }

        // Once the background check is present, every level is done. The refresh is expected to
        // raise the review prompt.
        stored.addProperty("hasTakenBgCheck", true);
        pullToRefresh(main);
        AlertDialog review = reviewPrompt();
        assertEquals("Later", review.getButton(AlertDialog.BUTTON_NEUTRAL).getText().toString());
        review.getButton(AlertDialog.BUTTON_NEUTRAL).performClick();
        settle();
        // "Later" only counts the ask. It does not stop future prompts.
        assertEquals(1, SharedPrefs.getInt("num_times_asked_to_review", 0));
        main.findViewById(R.id.identitylayout).performClick();
        assertTrue(LaunchApp.shownTexts(ShadowDialog.getLatestDialog().getWindow().getDecorView()).contains("Congrats!"));

        // Sets the stored last-ask time to 1 so that a new MainActivity shows the prompt again, as
        // the next lines expect.
        SharedPrefs.save("last_time_asked_for_review", 1L);
        MainActivity again = Robolectric.buildActivity(MainActivity.class).setup().get();
        settle();
        reviewPrompt().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        settle();
        Intent store = shadowOf(again).getNextStartedActivity();
        while (!Intent.ACTION_VIEW.equals(store.getAction())) store = shadowOf(again).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        assertTrue(store.getDataString().endsWith("id=com.bribelia.trust.lovelab"));
        assertTrue(SharedPrefs.getBoolean("user_already_reviewed", false));
    }

    @Test
    public void neverStopsTheReviewPrompt() throws Exception {
        Backend server = TestServer.start();
        logIn(signUp());
        JsonObject stored = server.stored(SharedPrefs.getString("user_id", null));
        stored.add("authData", JsonParser.parseString("[{\"network\":\"instagram\"}]"));
        // Every proof is added before the activity is created, so the prompt should appear on the
        // first launch.
        for (String step : new String[]{"emailVerified", "lxNxVerified", "hasTakenBgCheck"}) stored.addProperty(step, true);
        stored.getAsJsonArray("photos").add(verifiedPhoto());
        Robolectric.buildActivity(MainActivity.class).setup();
        settle();
        // The negative button records dont_ask_review_again. From then on, even an old last-ask
        // time no longer brings the prompt back.
        reviewPrompt().getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        settle();
        assertTrue(SharedPrefs.getBoolean("dont_ask_review_again", false));
        SharedPrefs.save("last_time_asked_for_review", 1L);
        Robolectric.buildActivity(MainActivity.class).setup();
        settle();
        assertNull(reviewPrompt());
    }

    /**
     * A photo entry marked verified. Adding it to the stored photos satisfies the photo proof
     * step.
     */
    private static JsonObject verifiedPhoto() {
        JsonObject photo = new JsonObject();
        photo.addProperty("url", "http://127.0.0.1:8089/me.jpg");
        photo.addProperty("verified", true);
        return photo;
    }

    /**
     * Returns the last AlertDialog that is still showing, or null if none is. Dismissed dialogs
     * remain in the shown list, so the isShowing check is what filters them out.
     */
    private static AlertDialog reviewPrompt() {
        AlertDialog prompt = null;
        for (Dialog d : ShadowDialog.getShownDialogs()) if (d instanceof AlertDialog && d.isShowing()) prompt = (AlertDialog) d;
        return prompt;
    }

    /**
     * Presses the "doit" button of the latest dialog and returns the activity it starts.
     */
    private static Intent doIt(MainActivity main) throws InterruptedException {
        ShadowDialog.getLatestDialog().findViewById(R.id.doit).performClick();
        return nextStarted(main);
    }

    /** The profile's swipe-to-refresh gesture: the layout calls its refresh listener. */
    private static void pullToRefresh(MainActivity main) throws Exception {
        // The listener field is private, so it is read by reflection. Renaming the field in the
        // library would make this throw NoSuchFieldException.
        Field listener = SwipeRefreshLayout.class.getDeclaredField("mListener");
        listener.setAccessible(true);
        ((SwipeRefreshLayout.OnRefreshListener) listener.get(main.findViewById(R.id.user_profile_swipe_refresh_layout))).onRefresh();
        settle();
    }

    private static Photo photo(String name, String tag) {
        Photo p = new Photo();
        p.setUrl("http://127.0.0.1:8089/" + name);
        p.setTag(tag);
        return p;
    }

    /**
     * Throws ClassCastException if the id does not belong to a TextView.
     */
    static String text(MainActivity main, int id) {
        return ((TextView) main.findViewById(id)).getText().toString();
    }
}
