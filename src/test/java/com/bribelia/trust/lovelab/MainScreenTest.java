package com.bribelia.trust.lovelab;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.ClipboardManager;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.support.v4.app.Fragment;
import android.widget.ListView;
import android.widget.TextView;

import com.bribelia.trust.lovelab.fromoldapp.LandingPage;
import com.bribelia.trust.lovelab.fromoldapp.LoginPage;
import com.bribelia.trust.lovelab.fromoldapp.utils.AppUtils;
import com.bribelia.trust.lovelab.newuistuff.ActivityTermsOfService;
import com.bribelia.trust.lovelab.newuistuff.ChatRoomsFragment;
import com.bribelia.trust.lovelab.newuistuff.IntroductionTutorialSlider;
import com.bribelia.trust.lovelab.newuistuff.MainActivity;
import com.bribelia.trust.lovelab.newuistuff.MatchRequestsActivity;
import com.bribelia.trust.lovelab.newuistuff.SearchFragment;
import com.bribelia.trust.lovelab.newuistuff.SendInvitesFragment;
import com.bribelia.trust.lovelab.newuistuff.SettingsFragment;
import com.bribelia.trust.lovelab.newuistuff.TransitionActivity;
import com.bribelia.trust.lovelab.newuistuff.UserProfileFragment;
import com.bribelia.trust.lovelab.utilities.SharedPrefs;
import com.mattprecious.telescope.RequestCaptureActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.time.Duration;

import standin.server.Backend;

import static com.bribelia.trust.lovelab.AppDriver.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/**
 * Every test here runs on a 360 by 1200 dp screen set through Robolectric qualifiers.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h1200dp")
public class MainScreenTest {

    /** Lets the screens' background work (the chat list's updates run 2.1 s and 3 s after it opens) end inside the test that started it. */
    @After
    public void drain() throws InterruptedException {
        // 3200 ms outlasts the later of the two updates, at 3 s, by 200 ms.
        Thread.sleep(3200);
        settle();
    }

    @Test
    public void aMemberLandsOnTheProfileAndEachDrawerEntryOpensItsScreen() throws Exception {
        Backend server = TestServer.start();
        logIn(signUp());
        // code is the member's loveLabId as the backend stores it, which the shared text must
        // carry.
        String code = server.user(SharedPrefs.getString("user_id", null)).get("loveLabId").getAsString();
        // READ_CONTACTS is granted so that Invite To Verify opens its screen rather than leaving
        // the profile.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_CONTACTS);
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        settle();
        assertTrue(shown(main) instanceof UserProfileFragment);
        assertEquals("Ann", ((TextView) main.findViewById(R.id.drawer_header_name_box)).getText().toString());
        assertEquals("Trust Level: 0", ((TextView) main.findViewById(R.id.drawer_header_trust_level)).getText().toString());

        // screens runs parallel to rows. A null entry marks a row that opens no fragment: Share My
        // Profile starts a share chooser, and Help opens a dialog that assertHelpShown checks and
        // closes.
        Class<?>[] screens = {SearchFragment.class, SendInvitesFragment.class, null, SettingsFragment.class, null, UserProfileFragment.class, ChatRoomsFragment.class};
        String[] rows = {"Search", "Invite To Verify", "Share My Profile", "Settings", "Help", "Home", "Chat"};
        for (int i = 0; i < rows.length; i++) {
            assertTrue(rows[i], clickRow(main.getWindow().getDecorView(), rows[i]));
            settle();
            if (screens[i] != null) assertEquals(rows[i], screens[i], shown(main).getClass());
            if (rows[i].equals("Help")) assertHelpShown();
        }
        Intent share = null;
        // Drains every activity the drawer started and keeps the last chooser, which is the one
        // from Share My Profile.
        for (Intent next; (next = shadowOf(main).getNextStartedActivity()) != null; ) if (Intent.ACTION_CHOOSER.equals(next.getAction())) share = next;
        Intent send = share.getParcelableExtra(Intent.EXTRA_INTENT);
        // The text sent is the second element of AppUtils.shareMyCodeString for the member's name
        // and code.
        assertEquals(AppUtils.shareMyCodeString("Ann", code)[1], send.getStringExtra(Intent.EXTRA_TEXT));
        assertTrue(send.getStringExtra(Intent.EXTRA_TEXT).contains(code));
    }

    @Test
    public void theInboxCodeRowCopiesAndSharesTheCode() throws Exception {
        TestServer.start();
        logIn(signUp());
        // Here the code the inbox shows is the stored user_token.
        String code = SharedPrefs.getString("user_token", null);
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        settle();
        main.findViewById(R.id.app_bar_top_right_button).performClick();
        settle();
        // The inbox intent checked is the one queued after the second tap on the top-right button.
        main.findViewById(R.id.app_bar_top_right_button).performClick();
        Intent inbox = nextStarted(main);
        assertEquals(MatchRequestsActivity.class.getName(), inbox.getComponent().getClassName());
        Activity requests = Robolectric.buildActivity(MatchRequestsActivity.class, inbox).setup().get();
        settle();
        assertEquals(code, ((TextView) requests.findViewById(R.id.codetxt)).getText().toString());
        // Copy puts the code on the clipboard and confirms with a toast; share starts a chooser
        // whose wrapped intent's text holds the code.
        requests.findViewById(R.id.copy).performClick();
        ClipboardManager clipboard = (ClipboardManager) requests.getSystemService(Activity.CLIPBOARD_SERVICE);
        assertEquals(code, clipboard.getPrimaryClip().getItemAt(0).getText().toString());
        assertEquals("Copied to Clipboard", ShadowToast.getTextOfLatestToast());
        requests.findViewById(R.id.shareimg).performClick();
        Intent send = shadowOf(requests).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertTrue(send.getStringExtra(Intent.EXTRA_TEXT).contains(code));
    }

    @Test
    public void helpMailsSupportOpensTheTutorialAndTheWebPages() throws Exception {
        TestServer.start();
        logIn(signUp());
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        settle();
        // One entry per help list item, by position. Items 0 and 1 start a chooser wrapping
        // ACTION_SEND, item 2 starts the tutorial activity, and items 3 to 5 start ACTION_VIEW.
        String[] expected = {Intent.ACTION_CHOOSER, Intent.ACTION_CHOOSER, null, Intent.ACTION_VIEW, Intent.ACTION_VIEW, Intent.ACTION_VIEW};
        for (int i = 0; i < expected.length; i++) {
            // Help is reopened on each round because picking an item closes the dialog, as the
            // last check of the loop asserts.
            clickRow(main.getWindow().getDecorView(), "Help");
            ListView help = ShadowDialog.getLatestDialog().findViewById(R.id.helplist);
            help.performItemClick(help.getChildAt(i), i, i);
            Intent next = shadowOf(main).getNextStartedActivity();
            if (expected[i] == null) assertEquals(IntroductionTutorialSlider.class.getName(), next.getComponent().getClassName());
            else assertEquals(expected[i], next.getAction());
            if (i < 2) assertEquals(Intent.ACTION_SEND, ((Intent) next.getParcelableExtra(Intent.EXTRA_INTENT)).getAction());
            assertFalse(ShadowDialog.getLatestDialog().isShowing());
        }

        // Six Next taps move from page 0 to page 6, where the button reads got_it, and one more
        // tap finishes the activity.
        Activity tour = Robolectric.buildActivity(IntroductionTutorialSlider.class).setup().get();
        TextView next = tour.findViewById(R.id.btn_next);
        for (int page = 1; page < 7; page++) next.performClick();
        assertEquals(tour.getString(R.string.got_it), next.getText().toString());
        assertEquals(6, ((android.support.v4.view.ViewPager) tour.findViewById(R.id.view_pager)).getCurrentItem());
        next.performClick();
        assertTrue(tour.isFinishing());
        // Skip finishes a fresh tutorial at once.
        Activity skipped = Robolectric.buildActivity(IntroductionTutorialSlider.class).setup().get();
        skipped.findViewById(R.id.btn_skip).performClick();
        assertTrue(skipped.isFinishing());
    }

    @Test
    public void shortcutsOpenTheirScreenWithAStoredLoginAndAnExpiredOneGoesToLandingPage() throws Exception {
        Backend server = TestServer.start();
        logIn(signUp());
        // methods and screens run parallel. Each shortcut name goes into the extra read by
        // TransitionActivity, which must forward to a MainActivity showing the matching fragment.
        String[] methods = {"openSearch", "openChat", "openInviteToVerify", "openSettings"};
        Class<?>[] screens = {SearchFragment.class, ChatRoomsFragment.class, SendInvitesFragment.class, SettingsFragment.class};
        // READ_CONTACTS is granted so that the openInviteToVerify shortcut lands on the invite
        // screen.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_CONTACTS);
        for (int i = 0; i < methods.length; i++) {
            Activity transition = Robolectric.buildActivity(TransitionActivity.class, shortcut(methods[i])).setup().get();
            Intent next = nextStarted(transition);
            assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
            MainActivity main = Robolectric.buildActivity(MainActivity.class, next).setup().get();
            settle();
            assertEquals(methods[i], screens[i], shown(main).getClass());
        }

        // With the key lifetime set to 1, this login issues a key that expires almost at once. The
        // lifetime then goes back to 3600000 for later logins, and the stored password is changed
        // so it no longer matches the account.
        server.setAuthKeyLifetime(1);
        com.bribelia.trust.lovelab.api.ApiCalls.loginSynchronous(credentials(SharedPrefs.getString("user_email", null), PASSWORD));
        server.setAuthKeyLifetime(3600_000);
        SharedPrefs.save("user_password", "changed1");
        // The chat shortcut must therefore send the member to LandingPage, toast login_expired and
        // clear user_token.
        Activity transition = Robolectric.buildActivity(TransitionActivity.class, shortcut("openChat")).setup().get();
        assertEquals(LandingPage.class.getName(), nextStarted(transition).getComponent().getClassName());
        settle();
        assertTrue(ShadowToast.showedToast(transition.getString(R.string.login_expired)));
        assertNull(SharedPrefs.getString("user_token", null));
    }

    @Test
    public void aGuestOpensSearchAndHelpAndTheLockedEntriesOfferSignUp() throws Exception {
        // LaunchApp.start opens the launcher activity with no one logged in, and startup stores
        // 3.25 as the version check value.
        Activity landing = LaunchApp.start();
        assertEquals(3.25, SharedPrefs.getDouble("startup_version_check", 0), 0);
        // On the guest path, Continue as guest starts the terms screen and agreeing starts
        // MainActivity; each is built from the intent the one before it queued.
        landing.findViewById(R.id.continue_as_guest).performClick();
        Activity tos = Robolectric.buildActivity(ActivityTermsOfService.class, shadowOf(landing).getNextStartedActivity()).setup().get();
        tos.findViewById(R.id.terms_of_service_layout_agree_tv).performClick();
        MainActivity main = Robolectric.buildActivity(MainActivity.class, shadowOf(tos).getNextStartedActivity()).setup().get();
        settle();
        assertEquals("Welcome, Guest", ((TextView) main.findViewById(R.id.drawer_header_name_box)).getText().toString());

        clickRow(main.getWindow().getDecorView(), "Help");
        settle();
        assertHelpShown();
        // For a guest, these four rows open a popup offering Get Verified instead of their screen,
        // and each popup is dismissed before the next row.
        for (String row : new String[]{"Share My Profile", "Settings", "Home", "Chat"}) {
            clickRow(main.getWindow().getDecorView(), row);
            settle();
            Dialog popup = ShadowDialog.getLatestDialog();
            assertTrue(row, LaunchApp.shownTexts(popup.getWindow().getDecorView()).contains("Get Verified"));
            popup.dismiss();
        }
        clickRow(main.getWindow().getDecorView(), "Search");
        settle();
        assertTrue(shown(main) instanceof SearchFragment);
        // Search and Invite To Verify stay open to guests, and the invite screen needs
        // READ_CONTACTS.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_CONTACTS);
        clickRow(main.getWindow().getDecorView(), "Invite To Verify");
        settle();
        assertTrue(shown(main) instanceof SendInvitesFragment);

        clickRow(main.getWindow().getDecorView(), "Chat");
        settle();
        // The popup's doit button sends the guest to LandingPage, which in turn starts LoginPage.
        // getBooleanExtra defaults to true here, so the final check passes only if the Login extra
        // is present and false.
        ShadowDialog.getLatestDialog().findViewById(R.id.doit).performClick();
        Intent register = nextStarted(main);
        assertEquals(LandingPage.class.getName(), register.getComponent().getClassName());
        Activity again = Robolectric.buildActivity(LandingPage.class, register).setup().get();
        Intent login = shadowOf(again).getNextStartedActivity();
        assertEquals(LoginPage.class.getName(), login.getComponent().getClassName());
        assertFalse(login.getBooleanExtra("Login", true));
    }

    @Test
    public void twoFingersHeldOnTheMainScreenMailABugReportWithItsScreenshot() throws Exception {
        Backend server = TestServer.start();
        logIn(signUp());
        String code = server.user(SharedPrefs.getString("user_id", null)).get("loveLabId").getAsString();
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        settle();
        View screen = main.getWindow().getDecorView();
        // One finger held for 1.5 s must not lead to a screen capture.
        press(screen, MotionEvent.ACTION_DOWN, 1);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1500));
        press(screen, MotionEvent.ACTION_UP, 1);
        for (Intent next; (next = shadowOf(main).getNextStartedActivity()) != null; )
            assertNotEquals(RequestCaptureActivity.class.getName(), String.valueOf(next.getComponent()));

        press(screen, MotionEvent.ACTION_DOWN, 1);
        // A second finger goes down: the action is ACTION_POINTER_DOWN with pointer index 1
        // shifted into its bits, 5 | 1 << 8 = 0x105, and the event carries two pointers. Held for
        // 1 s, this starts RequestCaptureActivity.
        press(screen, MotionEvent.ACTION_POINTER_DOWN | 1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT, 2);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1000));
        Intent capture = shadowOf(main).getNextStartedActivity();
        assertEquals(RequestCaptureActivity.class.getName(), capture.getComponent().getClassName());
        Activity system = Robolectric.buildActivity(RequestCaptureActivity.class, capture).setup().get();
        // The capture activity waits for a result, which is answered here with RESULT_OK in place
        // of the system's capture prompt.
        ShadowActivity.IntentForResult permission = shadowOf(system).getNextStartedActivityForResult();
        shadowOf(system).receiveResult(permission.intent, Activity.RESULT_OK, new Intent());
        // await polls until an intent with no component is queued. Explicit intents to app
        // activities are skipped, leaving the implicit mail intent.
        Intent mail = await(() -> {
            Intent next = shadowOf(main).getNextStartedActivity();
            return next == null || next.getComponent() != null ? null : next;
        });
        assertEquals(Intent.ACTION_SEND_MULTIPLE, mail.getAction());
        assertArrayEquals(new String[]{"info@support.example"}, mail.getStringArrayExtra(Intent.EXTRA_EMAIL));
        // The subject starts with the member's loveLabId as LLID-<code>. The first attachment is a
        // content URI from the telescope file provider, and it names a decodable image in the
        // telescope folder of the app's external files.
        assertTrue(mail.getStringExtra(Intent.EXTRA_SUBJECT).startsWith("Bug report: LLID-" + code + ": "));
        Uri shot = mail.<Uri>getParcelableArrayListExtra(Intent.EXTRA_STREAM).get(0);
        assertEquals("com.bribelia.trust.lovelab.telescope.fileprovider", shot.getAuthority());
        File saved = new File(new File(main.getExternalFilesDir(null), "telescope"), shot.getLastPathSegment());
        assertNotNull(BitmapFactory.decodeFile(saved.getPath()));
    }

    /** A touch with the given number of fingers, as the screen gets it. */
    private static void press(View screen, int action, int fingers) {
        // Pointer i gets id i and sits at x = 100 + 50i, y = 300, so two fingers touch at (100,
        // 300) and (150, 300).
        MotionEvent.PointerProperties[] ids = new MotionEvent.PointerProperties[fingers];
        MotionEvent.PointerCoords[] at = new MotionEvent.PointerCoords[fingers];
        for (int i = 0; i < fingers; i++) {
            ids[i] = new MotionEvent.PointerProperties();
            ids[i].id = i;
            at[i] = new MotionEvent.PointerCoords();
            at[i].x = 100 + 50 * i;
            at[i].y = 300;
        }
        // The event has down time 0, event time now, no meta or button state, and precision 1 on
        // both axes, with zero for device, edge flags, source and flags. The decor view passes it
        // down the view tree.
        screen.dispatchTouchEvent(MotionEvent.obtain(0, SystemClock.uptimeMillis(), action, fingers, ids, at, 0, 0, 1, 1, 0, 0, 0, 0));
    }

    private static Intent shortcut(String method) {
        // Builds the explicit ACTION_VIEW intent a shortcut sends, naming the screen in the
        // ralnolia_method extra.
        return new Intent(RuntimeEnvironment.getApplication(), TransitionActivity.class).setAction(Intent.ACTION_VIEW).putExtra("ralnolia_method", method);
    }

    private static void assertHelpShown() {
        // Fails unless the latest dialog is open and shows a View Tutorial text, then closes it
        // before the caller goes on.
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertTrue(LaunchApp.shownTexts(dialog.getWindow().getDecorView()).contains("View Tutorial"));
        dialog.dismiss();
    }

    private static Fragment shown(MainActivity main) {
        // The fragment now held in the main content container, fragment_switcher.
        return main.getSupportFragmentManager().findFragmentById(R.id.fragment_switcher);
    }
}
