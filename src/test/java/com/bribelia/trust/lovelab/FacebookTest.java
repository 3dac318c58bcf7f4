/*
 * Drives Facebook sign-up and login through LoginPage against the Backend, whose social side holds
 * a Facebook user and a profile photo seeded by facebookUser. A tap on the Facebook button
 * followed by facebookSignIn stands for the SDK's sign-in. Where that leads is then checked:
 * BuildProfileStepOne for a new account, SMS verification for an existing one, or nothing when
 * email permission is declined. The registration test also reads the created account back from the
 * backend to compare its fields with the Facebook data.
 */
package com.bribelia.trust.lovelab;

import android.app.Activity;
import android.content.Intent;

import com.bribelia.trust.lovelab.api.ApiCalls;
import com.bribelia.trust.lovelab.datapersist.GsonDataStore;
import com.bribelia.trust.lovelab.entity.UserProfile;
import com.bribelia.trust.lovelab.fromoldapp.BuildProfileStepOne;
import com.bribelia.trust.lovelab.fromoldapp.LoginPage;
import com.bribelia.trust.lovelab.newuistuff.NewSMSVerificationActivity;
import com.google.gson.JsonObject;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.util.Date;

import javax.imageio.ImageIO;

import standin.server.Backend;
import standin.server.StandInServer;

import static com.bribelia.trust.lovelab.AppDriver.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class FacebookTest {

    @Test
    public void registerWithFacebookMakesTheAccountFromTheFacebookData() throws Exception {
        Activity landing = LaunchApp.start();
        Backend backend = StandInServer.state();
        // nanoTime keeps each run's email unique on the shared backend.
        String email = "fay" + System.nanoTime() + "@example.com";
        String fbId = facebookUser(backend, email);

        LoginPage login = loginPage(landing);
        login.findViewById(R.id.fbLogin).performClick();
        facebookSignIn(login, fbId);
        Intent next = nextStarted(login);
        assertEquals(BuildProfileStepOne.class.getName(), next.getComponent().getClassName());
        // The FbLogin extra tells BuildProfileStepOne that the profile came from Facebook.
        assertTrue(next.getBooleanExtra("FbLogin", false));

        BuildProfileStepOne stepOne = Robolectric.buildActivity(BuildProfileStepOne.class, next).setup().get();
        // The top-right button on step one creates the account and moves on to SMS verification.
        stepOne.findViewById(R.id.app_bar_top_right_button).performClick();
        assertEquals(NewSMSVerificationActivity.class.getName(), nextStarted(stepOne).getComponent().getClassName());
        JsonObject user = backend.user(backend.userIdByEmail(email));
        assertEquals("Fay", user.get("firstName").getAsString());
        assertEquals("Book", user.get("lastName").getAsString());
        // The female Facebook gender is stored as genderId 2, and the MM/dd/yyyy birthday given to
        // addFacebookUser comes back in year-month-day form.
        assertEquals(2, user.get("genderId").getAsInt());
        assertTrue(user.get("dob").getAsString().startsWith("1991-03-04"));
        assertEquals(fbId, user.get("socialMediaUserId").getAsString());
        // The first photo's URL ends with the Graph picture path of the Facebook id in the large
        // size.
        assertTrue(user.getAsJsonArray("photos").get(0).getAsJsonObject().get("url").getAsString().endsWith("/graph/" + fbId + "/picture?type=large"));
    }

    @Test
    public void logInWithFacebookForAnAccountMadeWithFacebook() throws Exception {
        Activity landing = LaunchApp.start();
        Backend backend = StandInServer.state();
        String fbId = logInWithFacebook(landing, backend);
        assertEquals(fbId, GsonDataStore.getGsonUserObject().getSocialMediaUserId());
    }

    /** Makes a Facebook account and a Love Lab account from it, then logs in with Facebook (a stored login); returns the Facebook id. */
    static String logInWithFacebook(Activity landing, Backend backend) throws Exception {
        String email = "fay" + System.nanoTime() + "@example.com";
        String fbId = facebookUser(backend, email);
        UserProfile p = new UserProfile();
        p.setEmail(email);
        p.setFirstName("Fay");
        // Deprecated Date constructor: year counted from 1900, month from 0.
        p.setDob(new Date(91, 2, 4));
        p.setNetwork("facebook");
        p.setSocialMediaUserId(fbId);
        // The account is created with the access token the backend issued for this Facebook id, so
        // the later sign-in matches it.
        p.setSocialMediaAccessToken(backend.social().facebookToken(fbId));
        ApiCalls.createUserSynchronous(p);

        LoginPage login = loginPage(landing);
        // The inputs switch is tapped before the Facebook button, which the registration test does
        // not do. An existing account then leads to SMS verification.
        login.findViewById(R.id.login_page_switch_inputs).performClick();
        login.findViewById(R.id.fbLogin).performClick();
        facebookSignIn(login, fbId);
        assertEquals(NewSMSVerificationActivity.class.getName(), nextStarted(login).getComponent().getClassName());
        return fbId;
    }

    @Test
    public void aDeclinedEmailPermissionSignsOutOfFacebookAndGoesNoFurther() throws Exception {
        Activity landing = LaunchApp.start();
        String fbId = facebookUser(StandInServer.state(), "dee" + System.nanoTime() + "@example.com");
        LoginPage login = loginPage(landing);
        login.findViewById(R.id.fbLogin).performClick();
        // The extra argument names the declined permission. Declining email must toast the denial
        // and leave no current access token.
        facebookSignIn(login, fbId, "email");
        settle();
        assertTrue(ShadowToast.showedToast(login.getString(R.string.facebook_denied_permissions_email)));
        assertNull(com.facebook.AccessToken.getCurrentAccessToken());
        // No next screen is started after the declined permission.
        assertNull(shadowOf(login).getNextStartedActivity());
    }

    static String facebookUser(Backend backend, String email) throws Exception {
        // Every Facebook user made here has the same name, gender and birthday. Only the email and
        // the returned id differ.
        String fbId = backend.social().addFacebookUser("Fay", "Book", email, "03/04/1991", "female");
        ByteArrayOutputStream jpeg = new ByteArrayOutputStream();
        // A 300 by 300 JPEG is stored in the user's "Profile Pictures" album.
        ImageIO.write(new BufferedImage(300, 300, BufferedImage.TYPE_INT_RGB), "jpg", jpeg);
        backend.social().addFacebookPhoto(fbId, "Profile Pictures", jpeg.toByteArray());
        return fbId;
    }

    static LoginPage loginPage(Activity landing) {
        landing.findViewById(R.id.login_btn).performClick();
        // login_btn on the landing screen starts LoginPage, which is built from that intent.
        return Robolectric.buildActivity(LoginPage.class, shadowOf(landing).getNextStartedActivity()).setup().get();
    }
}
