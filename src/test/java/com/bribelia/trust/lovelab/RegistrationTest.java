package com.bribelia.trust.lovelab;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Looper;
import android.widget.EditText;
import android.widget.NumberPicker;

import com.bribelia.trust.lovelab.fromoldapp.BuildProfileStepOne;
import com.bribelia.trust.lovelab.fromoldapp.BuildProfileStepTwo;
import com.bribelia.trust.lovelab.fromoldapp.LoginPage;
import com.bribelia.trust.lovelab.newuistuff.MainActivity;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.yalantis.ucrop.UCrop;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.awt.image.BufferedImage;
import java.io.File;
import java.util.concurrent.ThreadPoolExecutor;

import javax.imageio.ImageIO;

import standin.server.Backend;
import standin.server.StandInServer;

import static com.bribelia.trust.lovelab.AppDriver.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class RegistrationTest {

    @Test
    public void registerWithEmailThroughBothProfileStepsCreatesTheAccountAndOpensMain() throws Exception {
        String email = "reg" + System.nanoTime() + "@example.com";
        Intent toStepTwo = stepOne(submit(loginPage(LaunchApp.start()), email, "secret1"));
        assertEquals(MainActivity.class.getName(), stepTwo(toStepTwo).getComponent().getClassName());
        Backend backend = StandInServer.state();
        JsonObject user = backend.user(backend.userIdByEmail(email));
        assertEquals("Anna", user.get("firstName").getAsString());
        assertEquals(2, user.get("genderId").getAsInt());
        // The date picker takes a zero-based month, so updateDate(1990, 4, 5) becomes 1990-05-05.
        assertTrue(user.get("dob").getAsString().startsWith("1990-05-05"));
        JsonArray photos = user.getAsJsonArray("photos");
        assertEquals(1, photos.size());
        assertEquals("profile", photos.get(0).getAsJsonObject().get("tag").getAsString());
        assertEquals("10001", user.get("zipcode").getAsString());
        JsonObject preference = user.getAsJsonObject("partnerPreference");
        // Keeping the offered "interested in" choice stores gender list [1]. The age range is
        // stored as an object with min 25 and max 40.
        assertEquals("[1]", preference.get("genderId").toString());
        assertEquals("{\"min\":25.0,\"max\":40.0}", preference.get("age").toString());
    }

    @Test
    public void anEmailTakenMeanwhileIsRefusedOnSaveAndATakenEmailWithAnotherPasswordIsNotRegistered() throws Exception {
        String email = "taken" + System.nanoTime() + "@example.com";
        Activity landing = LaunchApp.start();
        Intent toStepTwo = stepOne(submit(loginPage(landing), email, "secret1"));
        // A second step-two screen is built from the same intent before the first one registers.
        // When it saves later, the email is already taken.
        BuildProfileStepTwo second = Robolectric.buildActivity(BuildProfileStepTwo.class, toStepTwo).setup().get();
        stepTwo(toStepTwo);

        second.findViewById(R.id.age_btw).performClick();
        // Accepts the age picker's defaults so that the zipcode is the only thing left to check.
        ShadowDialog.getLatestDialog().findViewById(R.id.button1).performClick();
        ((EditText) second.findViewById(R.id.zipcode)).setText("1000");
        second.findViewById(R.id.app_bar_top_right_button).performClick();
        assertEquals("Please enter valid zipcode", ShadowToast.getTextOfLatestToast());
        ((EditText) second.findViewById(R.id.zipcode)).setText("10001");
        second.findViewById(R.id.app_bar_top_right_button).performClick();
        settle();
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith("Creating your user account failed"));
        assertNull(shadowOf(second).getNextStartedActivity());

        // The email now belongs to an account with "secret1", so a different password opens
        // nothing.
        assertNull(submit(loginPage(landing), email, "other12"));
        assertEquals("Invalid Credentials", ShadowToast.getTextOfLatestToast());
    }

    private static LoginPage loginPage(Activity landing) {
        landing.findViewById(R.id.login_btn).performClick();
        // Builds LoginPage from the intent the login button started.
        return Robolectric.buildActivity(LoginPage.class, shadowOf(landing).getNextStartedActivity()).setup().get();
    }

    /** Types the e-mail and password and submits; returns the activity the page opens (null if none). */
    private static Intent submit(LoginPage login, String email, String password) throws Exception {
        ((EditText) login.findViewById(R.id.email)).setText(email);
        ((EditText) login.findViewById(R.id.password)).setText(password);
        login.findViewById(R.id.submit).performClick();
        settle();
        return shadowOf(login).getNextStartedActivity();
    }

    /** First name, gender "Female", a birthday and a gallery photo (cropped, uploaded to the stand-in), then the check mark. */
    private static Intent stepOne(Intent intent) throws Exception {
        assertEquals(BuildProfileStepOne.class.getName(), intent.getComponent().getClassName());
        BuildProfileStepOne stepOne = Robolectric.buildActivity(BuildProfileStepOne.class, intent).setup().get();
        ((EditText) stepOne.findViewById(R.id.first_name)).setText("Anna");
        stepOne.findViewById(R.id.gender).performClick();
        // Item 1 is "Female", which the first test expects to be stored as genderId 2.
        shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).clickOnItem(1);
        stepOne.findViewById(R.id.bday).performClick();
        DatePickerDialog date = (DatePickerDialog) ShadowDialog.getLatestDialog();
        date.updateDate(1990, 4, 5);
        date.getButton(DialogInterface.BUTTON_POSITIVE).performClick();

        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA,
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        stepOne.findViewById(R.id.cam_roll).performClick();
        // Item 1 of the photo-source dialog is the gallery.
        shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).clickOnItem(1);
        File picked = File.createTempFile("picked", ".jpg");
        // A 600x600 JPEG on disk is returned as the picked image.
        ImageIO.write(new BufferedImage(600, 600, BufferedImage.TYPE_INT_RGB), "jpg", picked);
        Intent pick = shadowOf(stepOne).getNextStartedActivity();
        shadowOf(stepOne).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picked)));
        // Receiving the picked image makes the screen start a UCrop intent.
        Intent crop = shadowOf(stepOne).getNextStartedActivity();
        Uri cropped = crop.getParcelableExtra(UCrop.EXTRA_OUTPUT_URI);
        // No crop activity runs, so the test writes a 500x500 JPEG to the crop's output URI itself
        // before returning the result.
        ImageIO.write(new BufferedImage(500, 500, BufferedImage.TYPE_INT_RGB), "jpg", new File(cropped.getPath()));
        shadowOf(stepOne).receiveResult(crop, Activity.RESULT_OK, new Intent().putExtra(UCrop.EXTRA_OUTPUT_URI, cropped));
        settle();

        stepOne.findViewById(R.id.app_bar_top_right_button).performClick();
        settle();
        return shadowOf(stepOne).getNextStartedActivity();
    }

    /** Keeps the offered "interested in", picks ages 25 to 40, reopens the picker and keeps them, and zip 10001, then the check mark; returns what it opens. */
    private static Intent stepTwo(Intent intent) throws Exception {
        assertEquals(BuildProfileStepTwo.class.getName(), intent.getComponent().getClassName());
        BuildProfileStepTwo stepTwo = Robolectric.buildActivity(BuildProfileStepTwo.class, intent).setup().get();
        stepTwo.findViewById(R.id.age_btw).performClick();
        Dialog ages = ShadowDialog.getLatestDialog();
        ((NumberPicker) ages.findViewById(R.id.min)).setValue(25 - 18);
        ((NumberPicker) ages.findViewById(R.id.max)).setValue(40 - 18);
        ages.findViewById(R.id.button1).performClick();
        // Reopening the picker and confirming must keep 25 to 40 and close the dialog.
        stepTwo.findViewById(R.id.age_btw).performClick();
        Dialog again = ShadowDialog.getLatestDialog();
        again.findViewById(R.id.button1).performClick();
        assertFalse(again.isShowing());
        ((EditText) stepTwo.findViewById(R.id.zipcode)).setText("10001");
        stepTwo.findViewById(R.id.app_bar_top_right_button).performClick();
        settle();
        return shadowOf(stepTwo).getNextStartedActivity();
    }
}
