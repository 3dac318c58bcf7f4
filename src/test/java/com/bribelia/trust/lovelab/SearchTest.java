/*
 * Drives the search screen of MainActivity under Robolectric, against the backend that
 * TestServer.start returns. Members are created through ApiCalls before the searcher signs up,
 * because each creation leaves the session with the new member, and signUp and openSearch then log
 * the searcher in. A search types into the search view and taps the search icon. The outcome is
 * read in one of three ways: from the next activity started, from GsonDataStore's searched user,
 * or from the no-results text on screen.
 */
package com.bribelia.trust.lovelab;

import android.Manifest;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.view.View;

import com.bribelia.trust.lovelab.api.ApiCalls;
import com.bribelia.trust.lovelab.datapersist.GsonDataStore;
import com.bribelia.trust.lovelab.entity.UserProfile;
import com.bribelia.trust.lovelab.newuistuff.MainActivity;
import com.bribelia.trust.lovelab.newuistuff.NewMatchListActivity;
import com.bribelia.trust.lovelab.newuistuff.NewProfileDetailsActivity;
import com.bribelia.trust.lovelab.newuistuff.SendInvitesFragment;
import com.bribelia.trust.lovelab.newuistuff.UserProfileFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Date;

import standin.server.Backend;

import static com.bribelia.trust.lovelab.AppDriver.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** Search (drawer → Search) by e-mail, phone and Love Lab ID, and the search screen's other controls. */
@RunWith(RobolectricTestRunner.class)
public class SearchTest {

    /**
     * The exact text the search screen is expected to display when a query finds no one.
     */
    static final String NO_RESULTS = "No results were returned by your query. Remember that you can search by email, phone number, or Heartline Id";

    @Test
    public void aMemberFindsMembersByEmailPhoneAndLoveLabId() throws Exception {
        // The server handle is kept so the expected user id can be looked up by e-mail and
        // compared with the id the app stored.
        Backend server = TestServer.start();
        // Bob has only an e-mail, Cat also a phone and Dan also a Love Lab ID, so each kind of
        // query has one member it is meant to reach.
        member("Bob", null, null);
        member("Cat", "5552013344", null);
        member("Dan", null, "DAN2026");
        MainActivity main = openSearch(signUp());

        String[][] cases = {{"bob@example.org", "bob"}, {"(555) 201-3344", "cat"}, {"dan2026", "dan"}};
        for (String[] c : cases) {
            search(main, c[0]);
            // A match opens the profile details screen rather than a list.
            assertEquals(NewProfileDetailsActivity.class.getName(), nextStarted(main).getComponent().getClassName());
            // The query is the assertion message, so a failure names the search that went wrong.
            assertEquals(c[0], server.userIdByEmail(c[1] + "@example.org"), GsonDataStore.getSearchedUserObject().getUserId());
        }
    }

    @Test
    public void noMatchAnUnsearchableEmailAndAnEmptyQueryShowTheNoResultsText() throws Exception {
        TestServer.start();
        // member leaves the session with Eve, so the updateUser that follows saves her opt-out
        // from e-mail search on the server.
        UserProfile eve = member("Eve", null, "EVE2026");
        eve.setSearchableByEmail(false);
        ApiCalls.updateUser(eve);
        MainActivity main = openSearch(signUp());

        // The queries are an unknown address, an address whose owner opted out of e-mail search,
        // and an empty query; all three must give the same outcome.
        for (String query : new String[]{"nobody@example.org", "eve@example.org", ""}) {
            search(main, query);
            assertEquals(query, true, await(() -> shows(main, NO_RESULTS)));
            // A query with no results must start no activity.
            assertNull(shadowOf(main).getNextStartedActivity());
        }
        // Eve is still found by her ID, so the opt-out covers e-mail search only.
        search(main, "eve2026");
        assertEquals(NewProfileDetailsActivity.class.getName(), nextStarted(main).getComponent().getClassName());
    }

    @Test
    public void theSearchScreensOtherControls() throws Exception {
        TestServer.start();
        // The permission is granted before openSearch builds the activity, so the screen starts
        // with it already held.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_CONTACTS);
        MainActivity main = openSearch(signUp());

        // Typing makes the cancel control visible; clicking it must both empty the field and hide
        // the control again.
        type(main, R.id.search_fragment_search_view, "bob");
        assertEquals(View.VISIBLE, main.findViewById(R.id.search_fragment_cancel).getVisibility());
        main.findViewById(R.id.search_fragment_cancel).performClick();
        assertEquals("", main.<android.widget.EditText>findViewById(R.id.search_fragment_search_view).getText().toString());
        assertEquals(View.GONE, main.findViewById(R.id.search_fragment_cancel).getVisibility());

        // The disclaimer text opens the FAQ page as an ACTION_VIEW intent rather than a screen of
        // the app.
        main.findViewById(R.id.search_fragment_text_layout_disclaimer_tv).performClick();
        Intent web = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, web.getAction());
        assertEquals("http://www.heartline.example/FAQs", web.getDataString());

        // No member is created with this address here, yet the search is expected to open the
        // match list instead of a profile.
        search(main, "admin@heartline.example");
        assertEquals(NewMatchListActivity.class.getName(), nextStarted(main).getComponent().getClassName());

        // After each click, settle lets the fragment transaction run, so shown reports the
        // fragment that replaced the search screen.
        main.findViewById(R.id.search_fragment_send_invite_button).performClick();
        settle();
        assertTrue(shown(main) instanceof SendInvitesFragment);
        // The drawer's Search row brings the search screen back, so the invitations button can be
        // found.
        clickRow(main.getWindow().getDecorView(), "Search");
        settle();
        main.findViewById(R.id.search_fragment_my_invitations_button).performClick();
        settle();
        assertTrue(shown(main) instanceof UserProfileFragment);
    }

    /** Creates an account (born 2 Jan 1990) with the e-mail name@example.org; the session is then that member's. */
    static UserProfile member(String name, String phone, String loveLabId) {
        // Builds the profile with profile, then creates it on the server.
        return member(profile(name, phone, loveLabId));
    }

    static UserProfile profile(String name, String phone, String loveLabId) {
        // new Date(90, 0, 2) counts years from 1900 and months from 0, so it is 2 Jan 1990. A null
        // phone or ID is stored as null and leaves that field empty.
        UserProfile p = new UserProfile();
        p.setEmail(name.toLowerCase() + "@example.org");
        p.setPassword(PASSWORD);
        p.setFirstName(name);
        p.setDob(new Date(90, 0, 2));
        p.setPhone(phone);
        p.setLoveLabId(loveLabId);
        return p;
    }

    static UserProfile member(UserProfile p) {
        // Creation comes first, and the details are then fetched for the new session, so the
        // returned profile is the server's copy with its user id.
        ApiCalls.createUserSynchronous(p);
        return ApiCalls.getUserDetailsSynchronous();
    }

    /** Logs in with the stored login, opens MainActivity and taps the drawer's Search row. */
    static MainActivity openSearch(String email) throws InterruptedException {
        // With a null e-mail no login is made, and whatever login is already stored is used.
        if (email != null) logIn(email);
        // setup takes the activity through create, start and resume before the drawer is used.
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        settle();
        // settle comes before the click so the drawer's rows exist, and again after it so the
        // search fragment is in place.
        clickRow(main.getWindow().getDecorView(), "Search");
        settle();
        while (shadowOf(main).getNextStartedActivity() != null) ; // the permission requests
        // The started-activity queue has just been emptied, so later checks of the next started
        // activity only see what the search itself starts.
        return main;
    }

    /** Types the query, taps the search icon (a search blocks the next for a second) and waits for the answer. */
    static void search(MainActivity main, String query) throws InterruptedException {
        // The pause of 1.1 seconds is longer than the one-second block between searches, so
        // back-to-back searches in a loop are not ignored.
        Thread.sleep(1100);
        type(main, R.id.search_fragment_search_view, query);
        main.findViewById(R.id.search_fragment_search).performClick();
        settle();
    }

    static Fragment shown(MainActivity main) {
        // Null when nothing is in the fragment_switcher container.
        return main.getSupportFragmentManager().findFragmentById(R.id.fragment_switcher);
    }
}
