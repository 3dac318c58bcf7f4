package com.bribelia.trust.lovelab;

import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.widget.ImageView;

import com.bribelia.trust.lovelab.api.ApiCalls;
import com.bribelia.trust.lovelab.entity.AgeRange;
import com.bribelia.trust.lovelab.entity.PartnerPreference;
import com.bribelia.trust.lovelab.entity.Photo;
import com.bribelia.trust.lovelab.entity.UserProfile;
import com.bribelia.trust.lovelab.fromoldapp.LandingPage;
import com.bribelia.trust.lovelab.newuistuff.NewMatchListActivity;
import com.bribelia.trust.lovelab.newuistuff.NewProfileDetailsActivity;

import com.google.gson.JsonParser;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;
import java.util.Calendar;
import java.util.UUID;

import standin.server.Backend;

import static com.bribelia.trust.lovelab.AppDriver.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Find Matches: the members fitting the signed-in member's partner preference, paged 20 at a time; a tap opens one. */
@RunWith(RobolectricTestRunner.class)
public class MatchesTest {

    @Test
    public void findMatchesPagesFittingMembersAndOpensTheTappedOne() throws Exception {
        Backend server = TestServer.start();
        // Bob is a man of 30 with two photos, and his authData entry gives him trust level 1, so
        // his tile shows the level 1 badge.
        String bob = server.userIdByEmail(member("Bob", 1, 30, 2, null));
        server.set(bob, "authData", JsonParser.parseString("[{\"network\":\"instagram\"}]")); // social proof: trust level 1
        // Man1 to Man21 are aged 26 + i % 14, which keeps them all between 26 and 39 (Man21 is
        // 33), with 0 or 1 photos. Eve is a woman and Old is 50, so neither fits Ann's preference,
        // leaving 22 members who match.
        for (int i = 1; i < 22; i++) member("Man" + i, 1, 26 + i % 14, i % 2, null);
        member("Eve", 2, 30, 1, null);
        member("Old", 1, 50, 1, null);
        logIn(member("Ann", 2, 33, 1, preference(1)));
        NewMatchListActivity matches = Robolectric.buildActivity(NewMatchListActivity.class).setup().get();
        ViewPager pager = matches.findViewById(R.id.match_list_viewpager);

        assertNotNull(await(() -> shows(matches, "Bob, 30")));
        assertNotNull(shows(matches, "2 Photos"));
        ImageView badge = pager.getChildAt(0).findViewById(R.id.matched_users_pager_tile_trust_level);
        assertEquals(R.drawable.trustlevel1_small, shadowOf(badge.getDrawable()).getCreatedFromResId());
        // The first page holds 20 cards. Dragging left from card 18 loads the next page, bringing
        // the count to the 22 fitting members, and moving to the last card loads nothing more.
        assertEquals(20, pager.getAdapter().getCount());
        pager.setCurrentItem(18, false);
        pager.beginFakeDrag();
        pager.fakeDragBy(-20);
        pager.endFakeDrag();
        settle();
        assertEquals(22, pager.getAdapter().getCount());
        pager.setCurrentItem(21, false);
        settle();
        assertEquals(22, pager.getAdapter().getCount());

        // Man21, 33 arrives with the second page, so this tap shows that cards loaded later also
        // open a profile.
        assertTrue(clickRow(pager, "Man21, 33"));
        Intent profile = nextStarted(matches);
        assertEquals(NewProfileDetailsActivity.class.getName(), profile.getComponent().getClassName());
        NewProfileDetailsActivity details = Robolectric.buildActivity(NewProfileDetailsActivity.class, profile).setup().get();
        assertNotNull(await(() -> shows(details, "Man21")));
    }

    @Test
    public void noFittingMemberShowsNoCardAndAnExpiredSessionGoesBackToLandingPage() throws Exception {
        TestServer.start();
        member("Eve", 2, 30, 1, null);
        logIn(member("Ann", 2, 33, 1, preference(1)));
        NewMatchListActivity none = Robolectric.buildActivity(NewMatchListActivity.class).setup().get();
        settle();
        // Eve does not fit Ann's preference, so the list holds no cards.
        assertEquals(0, ((ViewPager) none.findViewById(R.id.match_list_viewpager)).getAdapter().getCount());

        // Deleting Ann's account leaves her stored login without an account, so opening the
        // matches again must go to LandingPage with the login_expired toast.
        ApiCalls.deleteUser();
        NewMatchListActivity gone = Robolectric.buildActivity(NewMatchListActivity.class).setup().get();
        assertEquals(LandingPage.class.getName(), nextStarted(gone).getComponent().getClassName());
        assertTrue(ShadowToast.showedToast(gone.getString(R.string.login_expired)));
    }

    /** Signs up a member of that gender and age with that many photos (and partner preference); returns the e-mail. */
    private static String member(String name, int genderId, int age, int photos, PartnerPreference preference) {
        // A random e-mail keeps each sign-up distinct.
        String email = UUID.randomUUID() + "@example.com";
        UserProfile p = new UserProfile();
        p.setEmail(email);
        p.setPassword(PASSWORD);
        p.setFirstName(name);
        p.setGenderId(genderId);
        Calendar dob = Calendar.getInstance();
        // The birth date is age years and 100 more days ago, so the age in whole years equals age
        // whatever today's date. For 30, the member turned 30 about 100 days ago.
        dob.add(Calendar.YEAR, -age);
        dob.add(Calendar.DAY_OF_YEAR, -100);
        p.setDob(dob.getTime());
        Photo[] album = new Photo[photos];
        for (int i = 0; i < photos; i++) {
            album[i] = new Photo();
            // Photo URLs are api_base_url plus name and index, for example Bob0.jpg and Bob1.jpg.
            album[i].setUrl(RuntimeEnvironment.getApplication().getString(R.string.api_base_url) + name + i + ".jpg");
        }
        p.setPhotos(Arrays.asList(album));
        // preference may be null, and in these tests only Ann is given one.
        p.setPartnerPreference(preference);
        ApiCalls.createUserSynchronous(p);
        return email;
    }

    /** What build profile step two saves for "Men" (1) or "Women" (2), aged 25 to 40. */
    private static PartnerPreference preference(int genderId) {
        // Builds a one-element gender list and an age range of 25.0 to 40.0.
        PartnerPreference preference = new PartnerPreference();
        preference.setGenderId(Arrays.asList(genderId));
        AgeRange age = new AgeRange();
        age.setMin(25.0);
        age.setMax(40.0);
        preference.setAge(age);
        return preference;
    }
}
