/*
 * Exercises the app's test screens: the SVG animation demo, the screen that makes Facebook calls,
 * and a match bench. In the match-bench tests, the bench signs in through a played Facebook login
 * dialog and then logs into a match service. It then lists matches prepared on the test server
 * through chat invitations. It also reads and clears its SharedPrefs data. Toasts, log lines and
 * list adapters appear after background work. await therefore polls a probe that returns true or
 * null until the value appears, and logged fits that by returning null when no line matches.
 */
package com.bribelia.trust.lovelab;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;

import com.bribelia.trust.lovelab.api.ApiCalls;
import com.bribelia.trust.lovelab.datapersist.GsonDataStore;
import com.bribelia.trust.lovelab.entity.UserProfile;
import com.bribelia.trust.lovelab.misc.TestActivity;
import com.bribelia.trust.lovelab.newuistuff.TinderTestActivity;
import com.bribelia.trust.lovelab.utilities.SharedPrefs;

import com.bribelia.trust.lovelab.misc.TestActivity3;
import com.facebook.AccessToken;
import com.jaredrummler.android.widget.AnimatedSvgView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import standin.server.Backend;

import static com.bribelia.trust.lovelab.AppDriver.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

/** The app's own test screens: the SVG demo, the Graph bench and the match API bench. */
@RunWith(RobolectricTestRunner.class)
public class BenchTest {

    @Test
    public void matchBenchSignsInThroughFacebookAndListsTheMatches() throws Exception {
        Backend server = TestServer.start();
        // nanoTime makes the address unique per run, so earlier accounts on the server do not
        // collide.
        String ann = "ann" + System.nanoTime() + "@example.com";
        // Registers a Facebook account with the same e-mail as the app account; the returned id is
        // what facebookSignIn signs in as.
        String fbId = server.social().addFacebookUser("Ann", "Lee", ann, "03/04/1991", "female");
        String annId = member(ann, "Ann"), bob = member("bob" + System.nanoTime() + "@example.com", "Bob");
        // This invitation and the acceptance after logIn link the first two members; the third
        // member gets no invitation.
        ApiCalls.inviteUserToChat(annId);
        member("cid" + System.nanoTime() + "@example.com", "Cid");
        logIn(ann);
        // Accepting after logging in as the invited member turns the invitation into a match.
        ApiCalls.acceptChatInvitation(bob);
        TinderTestActivity bench = Robolectric.buildActivity(TinderTestActivity.class).setup().get();

        bench.findViewById(R.id.tinder_test_log_into_fb_only).performClick();
        facebookSignIn(bench, fbId);
        assertNotNull(await(() -> ShadowToast.showedToast("Facebook Login Successful") ? true : null));
        bench.findViewById(R.id.tinder_test_log_into_fb_and_tinder).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        assertNotNull(await(() -> ShadowToast.showedToast("Login to Tinder Successful") ? true : null));
        // The bench stores the exact token the server issued for the Facebook account.
        assertEquals(server.social().facebookToken(fbId), SharedPrefs.getString("facebook_access_token_tinder", null));

        bench.findViewById(R.id.tinder_test_get_matches).performClick();
        ListView list = bench.findViewById(R.id.tinder_test_list_view);
        // The adapter is set only once the match call returns, so await polls for it.
        assertNotNull(await(() -> list.getAdapter()));
        // Only the accepted match is expected first, in the bench's "#index, NAME = ..., ID = ..."
        // text.
        assertEquals("#0, NAME = Bob, ID = " + bob, list.getAdapter().getItem(0));
        bench.findViewById(R.id.tinder_test_get_recs).performClick();
        assertNotNull(await(() -> logged("Success! recs size = 1")));

        bench.findViewById(R.id.tinder_test_print_shared_prefs).performClick();
        // Printing the prefs writes each entry to the log; the stored id is the id of the account
        // that signed in.
        assertNotNull(logged("tinder_user_id = " + annId));
        SharedPrefs.save("TEST_DOUBLE_SP", 2);
        bench.findViewById(R.id.tinder_test_add_10).performClick();
        // After the tap, reading the key as an int gives the -1 default.
        assertEquals(-1, SharedPrefs.getInt("TEST_DOUBLE_SP", -1));
        bench.findViewById(R.id.tinder_test_clear_data).performClick();
        // Clearing is asynchronous, so the prefs are checked only after its toast.
        assertNotNull(await(() -> ShadowToast.showedToast("Tinder data has been cleared") ? true : null));
        assertNull(SharedPrefs.getString("tinder_access_token", null));
        assertNull(SharedPrefs.getString("facebook_access_token_tinder", null));
    }

    @Test
    public void matchBenchWithoutFacebookAsksForItAndGetsNoMatches() throws Exception {
        TestServer.start();
        TinderTestActivity bench = Robolectric.buildActivity(TinderTestActivity.class).setup().get();
        bench.findViewById(R.id.tinder_test_log_into_tinder).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // Without a Facebook token the bench refuses the login.
        assertNotNull(await(() -> ShadowToast.showedToast("Please log into Facebook first") ? true : null));
        bench.findViewById(R.id.tinder_test_log_into_tinder).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        assertNotNull(await(() -> ShadowToast.showedToast("Login cancelled") ? true : null));

        bench.findViewById(R.id.tinder_test_get_matches).performClick();
        assertNotNull(await(() -> ShadowToast.showedToast("object was empty") ? true : null));
        // An empty answer leaves the list with no adapter at all.
        assertNull(((ListView) bench.findViewById(R.id.tinder_test_list_view)).getAdapter());
    }

    @Test
    public void graphBenchCallsTheGraphForTheSignedInAccountAndTogglesTheAnimation() throws Exception {
        Backend server = TestServer.start();
        String fbId = FacebookTest.facebookUser(server, "fay@example.com");
        // Started with an explicit intent for its own class.
        TestActivity bench = Robolectric.buildActivity(TestActivity.class, new Intent(RuntimeEnvironment.getApplication(), TestActivity.class)).setup().get();

        bench.findViewById(R.id.test2_animate_1).performClick();
        // The plain started-activity record is discarded, as facebookSignIn also does, before the
        // login request is read.
        shadowOf(bench).getNextStartedActivity();
        ShadowActivity.IntentForResult login = shadowOf(bench).getNextStartedActivityForResult();
        // A cancelled dialog must leave neither a Facebook token nor a stored id.
        shadowOf(bench).receiveResult(login.intent, Activity.RESULT_CANCELED, null);
        assertNull(AccessToken.getCurrentAccessToken());
        assertNull(SharedPrefs.getString("facebook_id", null));
        bench.findViewById(R.id.test2_animate_1).performClick();
        facebookSignIn(bench, fbId);
        assertEquals(fbId, SharedPrefs.getString("facebook_id", null));
        // Signing in triggers exactly one Facebook call, which logs "END FB CALL".
        assertEquals(1, ShadowLog.getLogs().stream().filter(l -> "END FB CALL".equals(l.msg)).count());
        int[] calls = {R.id.test2_animate_2, R.id.test2_animate_3, R.id.test2_animate_4, R.id.test2_animate_5, R.id.test2_animate_6, R.id.test2_animate_7};
        for (int id : calls) bench.findViewById(id).performClick();
        // The six buttons add six more calls, so the count must reach 6 + 1 = 7.
        assertNotNull(await(() -> ShadowLog.getLogs().stream().filter(l -> "END FB CALL".equals(l.msg)).count() == calls.length + 1 ? true : null));
        assertEquals("Profile Pictures", GsonDataStore.getFacebookDataObject().getFacebookPhotoAlbums().get(0).getNameOfAlbum());

        AnimatedSvgView svg = bench.findViewById(R.id.animated_svg_view);
        List<Integer> states = new CopyOnWriteArrayList<>();
        // States that arrive off the main thread are recorded as -1, so the later assertion also
        // proves callbacks run on the main looper.
        svg.setOnStateChangeListener(state -> states.add(Looper.myLooper() == Looper.getMainLooper() ? state : -1));
        bench.findViewById(R.id.test2_animate_24).performClick();
        // Starting the animation hides the text view.
        assertEquals(View.INVISIBLE, bench.findViewById(R.id.test2_animate_tv).getVisibility());
        bench.findViewById(R.id.test2_animate_24).performClick();
        Thread.sleep(4500);
        shadowOf(Looper.getMainLooper()).idle();
        // The second tap resets the trace and starts it again, giving started, not started,
        // started.
        assertEquals(Arrays.asList(AnimatedSvgView.STATE_TRACE_STARTED, AnimatedSvgView.STATE_NOT_STARTED, AnimatedSvgView.STATE_TRACE_STARTED), states);
    }

    /**
     * Creates a confirmed-password account with the given address and first name, and returns the
     * server's id for it.
     */
    private static String member(String email, String name) {
        UserProfile p = new UserProfile();
        p.setEmail(email);
        p.setPassword(AppDriver.PASSWORD);
        p.setFirstName(name);
        p.setDob(new Date(90, 0, 2));
        return ApiCalls.createUserSynchronous(p).getId();
    }

    /**
     * Returns null instead of false so it can serve as an await probe.
     */
    private static Boolean logged(String message) {
        for (ShadowLog.LogItem item : ShadowLog.getLogs()) if (message.equals(item.msg)) return true;
        return null;
    }

    @Test
    public void svgDemoTracesFillsAndReplays() throws Exception {
        TestActivity3 demo = Robolectric.buildActivity(TestActivity3.class).setup().get();
        AnimatedSvgView svg = demo.findViewById(R.id.animated_svg_view);
        List<Integer> states = new CopyOnWriteArrayList<>();
        svg.setOnStateChangeListener(states::add);
        // The demo starts tracing as soon as it is set up.
        assertEquals(AnimatedSvgView.STATE_TRACE_STARTED, svg.getState());

        // The bitmap matches the view's size, and drawing into it is what drives the animation
        // here. The loop draws every 40 ms, at most 150 times, until filling starts.
        Canvas canvas = new Canvas(Bitmap.createBitmap(svg.getWidth(), svg.getHeight(), Bitmap.Config.ARGB_8888));
        for (int i = 0; i < 150 && !states.contains(AnimatedSvgView.STATE_FILL_STARTED); i++, Thread.sleep(40)) svg.draw(canvas);
        int fill = states.indexOf(AnimatedSvgView.STATE_FILL_STARTED);
        // The loop waits without drawing until a trace start is recorded after the fill, meaning
        // the demo replayed by itself.
        for (int i = 0; i < 150 && states.lastIndexOf(AnimatedSvgView.STATE_TRACE_STARTED) < fill; i++) Thread.sleep(40);

        // Checks the replay order right after the fill: reset to not started, then tracing again.
        assertEquals(Arrays.asList(AnimatedSvgView.STATE_FILL_STARTED, AnimatedSvgView.STATE_NOT_STARTED, AnimatedSvgView.STATE_TRACE_STARTED),
                states.subList(fill, fill + 3));
    }
}
