/*
 * Drives another member's profile screen end to end under Robolectric. Each test starts the test
 * backend and seeds members, then opens the profile through the search screen with openProfile,
 * which turns the intent the search started into a built NewProfileDetailsActivity. The tests then
 * check the rendered views, dialogs, toasts and the JSON the server stored. report walks the
 * top-right menu, and the two remaining small helpers read dialog titles and drawable resource
 * ids. Asynchronous work is let finish with settle, or with await polling a supplier that returns
 * null until its condition holds, before anything is asserted.
 */
package com.bribelia.trust.lovelab;

import android.app.Dialog;
import android.content.Intent;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.bribelia.trust.lovelab.api.ApiCalls;
import com.bribelia.trust.lovelab.entity.Photo;
import com.bribelia.trust.lovelab.entity.UserProfile;
import com.bribelia.trust.lovelab.fromoldapp.LandingPage;
import com.bribelia.trust.lovelab.fromoldapp.LoginPage;
import com.bribelia.trust.lovelab.newuistuff.ChatRoomsFragment;
import com.bribelia.trust.lovelab.newuistuff.MainActivity;
import com.bribelia.trust.lovelab.newuistuff.NewProfileDetailsActivity;
import com.bribelia.trust.lovelab.utilities.SharedPrefs;
import com.daimajia.slider.library.SliderLayout;
import com.google.gson.JsonObject;

import com.google.gson.JsonParser;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.LocalDate;
import java.time.Period;
import java.util.Arrays;
import java.util.List;

import standin.server.Backend;

import static com.bribelia.trust.lovelab.AppDriver.*;
import static com.bribelia.trust.lovelab.SearchTest.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** Another member's profile (member and guest view), sending a chat invitation from it and reporting it. */
@RunWith(RobolectricTestRunner.class)
public class MemberProfileTest {

    /**
     * Worked out from today's date so the expected "name, age" label keeps matching as years pass;
     * Period.getYears counts only completed years, so the value rises on the birthday itself and
     * not before.
     */
    private static final int AGE = Period.between(LocalDate.of(1990, 1, 2), LocalDate.now()).getYears();

    /**
     * Checks four things in turn: the first-time dialog appears once, the photos and details show,
     * the trust panel shows the social-proof level, and a second visit shows no dialog.
     */
    @Test
    public void aMemberSeesPhotosDetailsAndTrustAndTheFirstTimeDialogOnce() throws Exception {
        Backend server = TestServer.start();
        UserProfile bob = profile("Bob", null, null);
        bob.setHeight(5.11);
        bob.setAbout("Loves hiking");
        // Photo URLs are built on the app's own API base so the slider loads them from the server
        // the app already talks to.
        String base = RuntimeEnvironment.getApplication().getString(R.string.api_base_url);
        bob.setPhotos(Arrays.asList(photo(base + "bob1.jpg", "album"), photo(base + "bob2.jpg", "profile")));
        member(bob);
        server.set(server.userIdByEmail("bob@example.org"), "authData", JsonParser.parseString("[{\"network\":\"instagram\"}]")); // social proof: level 1
        // A freshly signed-up account views the profile, so it has never seen the first-time
        // dialog.
        MainActivity main = openSearch(signUp());

        NewProfileDetailsActivity profile = openProfile(main, "bob@example.org");
        assertEquals(1, firstTimeDialogs());
        assertTrue(shows(profile, "Bob, " + AGE));
        assertTrue(shows(profile, "Loves hiking"));
        assertTrue(shows(profile, "5' 11\""));
        // The photo tagged "profile" is second in the list, yet the slider starts on it, so the
        // screen must pick photos by tag and not by position.
        assertEquals(base + "bob2.jpg", profile.<SliderLayout>findViewById(R.id.user_photos_slider).getCurrentSlider().getUrl());

        // The trust button swaps the details panel for the trust-level panel, which the next two
        // assertions check in both directions.
        profile.findViewById(R.id.profile_trust_button).performClick();
        assertTrue(profile.findViewById(R.id.trust_level_layout).isShown());
        assertFalse(profile.findViewById(R.id.details_layout).isShown());
        assertEquals(R.drawable.checkmark1, drawableOf(profile, R.id.imageView1));
        // Level 1 fills only the first checkmark; the second row's image stays without a drawable.
        assertNull(profile.<ImageView>findViewById(R.id.imageView2).getDrawable());
        assertEquals(R.drawable.trustlevel1_small_selected, drawableOf(profile, R.id.tlvlimg));

        // getShownDialogs keeps every dialog shown during the test, so a count still at 1 after
        // reopening means the dialog was not shown again.
        openProfile(main, "bob@example.org");
        assertEquals(1, firstTimeDialogs());
    }

    /**
     * Guest mode: no stored authorization and the guest flag set before openSearch builds the main
     * screen, so the profile renders its guest layout.
     */
    @Test
    public void aGuestSeesTheGuestViewAndGetVerifiedLeadsToSignUp() throws Exception {
        TestServer.start();
        member("Bob", null, "BOB2026");
        SharedPrefs.clearPref("authorization_id");
        SharedPrefs.save("is_guest_mode", true);
        MainActivity main = openSearch(null);

        // The query is the lower-case form of the value given to member, so the search is expected
        // to find it regardless of case.
        NewProfileDetailsActivity profile = openProfile(main, "bob2026");
        assertTrue(profile.findViewById(R.id.profile_details_guest_mode).isShown());
        assertTrue(shows(profile, "Bob, " + AGE));
        assertTrue(shows(profile, "Login To Chat"));
        assertEquals(R.drawable.question_mark_pink, drawableOf(profile, R.id.tlvlimg));

        // Reporting as a guest produces only a toast; settle lets it be posted before it is read.
        report(profile);
        settle();
        assertEquals("You must login to report a profile", ShadowToast.getTextOfLatestToast());
        // For a guest the trust button opens a "Get Verified" dialog instead of the trust panel.
        profile.findViewById(R.id.profile_trust_button).performClick();
        Dialog verify = ShadowDialog.getLatestDialog();
        assertEquals("Get Verified", ((TextView) verify.findViewById(R.id.textView1)).getText().toString());
        verify.findViewById(R.id.doit).performClick();
        // The dialog's button starts LandingPage, and building that page with setup makes it start
        // LoginPage straight away, which the last line checks.
        Intent landing = nextStarted(profile);
        assertEquals(LandingPage.class.getName(), landing.getComponent().getClassName());
        LandingPage page = Robolectric.buildActivity(LandingPage.class, landing).setup().get();
        assertEquals(LoginPage.class.getName(), nextStarted(page).getComponent().getClassName());
    }

    /**
     * The first invitation succeeds, is stored and pushed; a second one from another screen for
     * the same pair is refused.
     */
    @Test
    public void aChatInvitationReachesTheOtherMemberAndASecondOneIsRefused() throws Exception {
        Backend server = TestServer.start();
        UserProfile bob = member("Bob", null, null);
        // Giving the member a device id and saving it lets the server address a push notification
        // to that member.
        bob.setFcmId("bob-device");
        ApiCalls.updateUser(bob);
        String me = signUp();
        MainActivity main = openSearch(me);
        NewProfileDetailsActivity profile = openProfile(main, "bob@example.org");
        // A second profile screen is opened before any invitation is sent, so its invite button is
        // still enabled when it is used for the duplicate.
        NewProfileDetailsActivity again = openProfile(main, "bob@example.org");

        profile.findViewById(R.id.activity_profile_details_invite_user_to_chat).performClick();
        settle();
        assertEquals(profile.getString(R.string.chat_invitation_send_success), ShadowToast.getTextOfLatestToast());
        // After success the button is disabled, so the same screen cannot send twice.
        assertFalse(profile.findViewById(R.id.activity_profile_details_invite_user_to_chat).isEnabled());
        JsonObject onServer = server.user(bob.getUserId());
        // The server records the inviter's id among the invitee's chat invitations and raises the
        // unread count from 0 to 1.
        assertTrue(onServer.getAsJsonArray("chatInvitations").toString().contains(server.userIdByEmail(me)));
        assertEquals(1, onServer.get("unreadMsgCount").getAsInt());
        // The push is sent asynchronously, so the list is polled until it holds at least one
        // entry.
        List<JsonObject> pushes = await(() -> server.social().pushes().isEmpty() ? null : server.social().pushes());
        assertEquals(bob.getUserId(), pushes.get(0).get("userId").getAsString());
        assertEquals("lovelabChatInvitation", pushes.get(0).getAsJsonObject("payload").getAsJsonObject("data").get("llTag").getAsString());

        // The duplicate gets the error toast, and the button is left enabled rather than disabled.
        again.findViewById(R.id.activity_profile_details_invite_user_to_chat).performClick();
        settle();
        assertEquals(profile.getString(R.string.chat_invitation_send_error), ShadowToast.getTextOfLatestToast());
        assertTrue(again.findViewById(R.id.activity_profile_details_invite_user_to_chat).isEnabled());
    }

    /**
     * Once two members are linked by an accepted invitation, the profile offers "Open Your Chat",
     * which closes it and lands on the chat rooms.
     */
    @Test
    public void aLinkedMemberGetsOpenYourChatWhichLandsOnChat() throws Exception {
        TestServer.start();
        UserProfile bob = member("Bob", null, null);
        String me = signUp();
        // The link is made entirely through API calls by switching logins: invite as the new
        // account, accept as the other member, then log back in so the main screen starts as the
        // inviter.
        logIn(me);
        String myId = SharedPrefs.getString("user_id", null);
        ApiCalls.inviteUserToChat(bob.getUserId());
        logIn("bob@example.org");
        ApiCalls.acceptChatInvitation(myId);
        logIn(me);
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        settle();
        // The main screen starts on another tab, so the row labelled "Search" is clicked first.
        clickRow(controller.get().getWindow().getDecorView(), "Search");
        settle();

        search(controller.get(), "bob@example.org");
        Intent next = nextStarted(controller.get());
        // The main screen is paused while the profile is in front, matching the real lifecycle, so
        // resume later brings it back as it would on the device.
        controller.pause();
        NewProfileDetailsActivity profile = Robolectric.buildActivity(NewProfileDetailsActivity.class, next).setup().get();
        assertTrue(shows(profile, "Open Your Chat"));
        profile.findViewById(R.id.activity_profile_details_invite_user_to_chat).performClick();
        // With a link in place the invite button finishes the profile instead of sending anything.
        assertTrue(profile.isFinishing());
        controller.resume();
        settle();
        assertTrue(shown(controller.get()) instanceof ChatRoomsFragment);
        Thread.sleep(3500); // the chat screen updates the rooms 2.1 s and 3 s after it shows: let that end in this test
        settle();
    }

    /**
     * A report is recorded on the server and closes the profile after its confirmation; reporting
     * one's own profile is refused and changes nothing.
     */
    @Test
    public void reportingRecordsTheReportAndClosesButOwnProfileIsRefused() throws Exception {
        Backend server = TestServer.start();
        UserProfile bob = member("Bob", null, null);
        String me = signUp();
        MainActivity main = openSearch(me);

        NewProfileDetailsActivity profile = openProfile(main, "bob@example.org");
        report(profile);
        Dialog reported = ShadowDialog.getLatestDialog();
        assertTrue(reported.isShowing());
        // The report is sent asynchronously, so the server's count of reports against the member
        // is polled until it reaches 1.
        await(() -> server.reportsAgainst(bob.getUserId()) == 1 ? true : null);
        // Confirming the dialog finishes the profile screen.
        reported.findViewById(R.id.okbtn).performClick();
        assertTrue(profile.isFinishing());

        // Searching for one's own email opens one's own profile, which also offers "Open Your
        // Chat".
        NewProfileDetailsActivity own = openProfile(main, me);
        assertTrue(shows(own, "Open Your Chat"));
        report(own);
        settle();
        assertEquals("You cannot report your own profile", ShadowToast.getTextOfLatestToast());
        // No report is stored against the viewer, and the screen stays open.
        assertEquals(0, server.reportsAgainst(server.userIdByEmail(me)));
        assertFalse(own.isFinishing());
    }

    /** Searches and opens the profile screen the search starts. */
    private static NewProfileDetailsActivity openProfile(MainActivity main, String query) throws Exception {
        search(main, query);
        // nextStarted gives the intent the search started; setup runs create, start and resume on
        // the new activity.
        NewProfileDetailsActivity profile = Robolectric.buildActivity(NewProfileDetailsActivity.class, nextStarted(main)).setup().get();
        // Lets the profile's loading finish so callers can assert on the shown views at once.
        settle();
        return profile;
    }

    /** The top-right button, then "Report Profile" in the list it shows. */
    private static void report(NewProfileDetailsActivity profile) {
        profile.findViewById(R.id.app_bar_top_right_button).performClick();
        ListView list = ShadowDialog.getLatestDialog().findViewById(R.id.helplist);
        // performItemClick needs the row view, so the adapter builds row 0, the "Report Profile"
        // entry, for it.
        list.performItemClick(list.getAdapter().getView(0, null, list), 0, 0);
    }

    /**
     * Counts every dialog shown so far whose title view reads "First Time Here?"; the null check
     * skips dialogs without a title view.
     */
    private static long firstTimeDialogs() {
        return ShadowDialog.getShownDialogs().stream().filter(d -> d.findViewById(R.id.tittle) != null
                && "First Time Here?".equals(((TextView) d.findViewById(R.id.tittle)).getText().toString())).count();
    }

    private static int drawableOf(NewProfileDetailsActivity profile, int id) {
        // The Robolectric shadow gives the resource id the drawable was loaded from, so tests can
        // compare it with R.drawable constants.
        return shadowOf(profile.<ImageView>findViewById(id).getDrawable()).getCreatedFromResId();
    }

    /**
     * Builds a Photo with just a URL and a tag, the two fields the profile screen's slider order
     * is checked on.
     */
    private static Photo photo(String url, String tag) {
        Photo p = new Photo();
        p.setUrl(url);
        p.setTag(tag);
        return p;
    }
}
