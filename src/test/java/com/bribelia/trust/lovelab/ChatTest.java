package com.bribelia.trust.lovelab;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;
import android.widget.ListView;

import com.bribelia.trust.lovelab.api.ApiCalls;
import com.bribelia.trust.lovelab.api.ServiceFactory;
import com.bribelia.trust.lovelab.entity.UserInfo;
import com.bribelia.trust.lovelab.entity.UserProfile;
import com.bribelia.trust.lovelab.fromoldapp.LandingPage;
import com.bribelia.trust.lovelab.newuistuff.MainActivity;
import com.bribelia.trust.lovelab.newuistuff.MatchRequestsActivity;
import com.bribelia.trust.lovelab.utilities.SharedPrefs;
import com.google.firebase.iid.FirebaseInstanceId;
import com.google.gson.JsonObject;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.Date;
import java.util.List;
import java.util.UUID;

import standin.server.Backend;

import static com.bribelia.trust.lovelab.AppDriver.*;
import static org.junit.Assert.*;

/** Chat between two members used from the same app in turn: invitations inbox, rooms, conversation, pushes. */
@RunWith(RobolectricTestRunner.class)
public class ChatTest {

    @Test
    public void acceptingAnInvitationMakesTheRoomForBothAndTellsTheInviter() throws Exception {
        Backend server = TestServer.start();
        String ann = member("Ann"), bob = member("Bob"), cid = member("Cid");
        String annId = server.userIdByEmail(ann), bobId = server.userIdByEmail(bob), cidId = server.userIdByEmail(cid);
        openAs(ann);
        ApiCalls.inviteUserToChat(bobId);
        openAs(cid);
        ApiCalls.inviteUserToChat(bobId);

        ListView list = inbox(openAs(bob));
        assertEquals(2, list.getCount());
        assertEquals("Ann, 36", rowName(list, 0));
        row(list, 0).findViewById(R.id.accept_chat_invitation_image_button).performClick();
        settle();

        String room = annId.compareTo(bobId) < 0 ? annId + "-" + bobId : bobId + "-" + annId;
        for (String id : new String[]{annId, bobId}) {
            assertEquals(room, server.user(id).getAsJsonArray("chatRoomIds").get(0).getAsString());
            assertTrue(server.user(id).get("userHasNewChats").getAsBoolean());
        }
        assertEquals(1, list.getCount());
        assertEquals("Cid, 36", rowName(list, 0));
        JsonObject push = lastPush(server);
        assertEquals(annId, push.get("userId").getAsString());
        assertEquals("lovelabAcceptChatInvitation", push.getAsJsonObject("payload").getAsJsonObject("data").get("llTag").getAsString());
        assertEquals(1, server.user(annId).get("unreadMsgCount").getAsInt());

        row(list, 0).findViewById(R.id.deny_chat_invitation_image_button).performClick();
        settle();
        assertEquals(0, list.getCount());
        assertEquals(0, server.user(bobId).getAsJsonArray("chatInvitations").size());
        assertEquals(0, server.user(cidId).getAsJsonArray("chatRoomIds").size());
    }

    @Test
    public void anInvitationWithdrawnMeanwhileStaysAndAnExpiredSessionOnRefreshEndsOnLandingPage() throws Exception {
        Backend server = TestServer.start();
        String ann = member("Ann"), bob = member("Bob");
        openAs(ann);
        ApiCalls.inviteUserToChat(server.userIdByEmail(bob));
        String annKey = SharedPrefs.getString("authorization_id", null);
        ListView list = inbox(openAs(bob));
        Activity inbox = (Activity) list.getContext();
        ServiceFactory.getserviceClientV2().deleteUser(annKey, new UserInfo()).execute();

        row(list, 0).findViewById(R.id.accept_chat_invitation_image_button).performClick();
        settle();
        assertEquals(inbox.getString(R.string.error_occurred_while_processing_your_request), ShadowToast.getTextOfLatestToast());
        assertEquals(1, list.getCount());

        SharedPrefs.save("authorization_id", "stale");
        SharedPrefs.save("user_password", "changed elsewhere");
        pullToRefresh(inbox.findViewById(R.id.match_requests_swipe_refresh_layout));
        assertEquals(LandingPage.class.getName(), nextStarted(inbox).getComponent().getClassName());
        assertTrue(ShadowToast.showedToast(inbox.getString(R.string.login_expired)));
    }

    // ---- steps ----

    /** An account with the given first name, born 2 Jan 1990. */
    private static String member(String firstName) {
        String email = UUID.randomUUID() + "@example.com";
        UserProfile p = new UserProfile();
        p.setEmail(email);
        p.setPassword(PASSWORD);
        p.setFirstName(firstName);
        p.setDob(new Date(90, 0, 2));
        ApiCalls.createUserSynchronous(p);
        return email;
    }

    /** The member's phone: its own FCM token, logged in as LoginPage leaves it, MainActivity started. */
    private static MainActivity openAs(String email) throws Exception {
        RuntimeEnvironment.getApplication().getSharedPreferences("com.google.firebase.iid", Context.MODE_PRIVATE).edit().clear().commit();
        logIn(email);
        SharedPrefs.save("reset_fcmid", true);
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        settle();
        return main;
    }

    /** The top-right chat button opens the chat list, a second tap the invitations inbox. */
    private static ListView inbox(MainActivity main) throws Exception {
        main.findViewById(R.id.app_bar_top_right_button).performClick();
        settle();
        main.findViewById(R.id.app_bar_top_right_button).performClick();
        Intent next = nextStarted(main);
        assertEquals(MatchRequestsActivity.class.getName(), next.getComponent().getClassName());
        Activity inbox = Robolectric.buildActivity(MatchRequestsActivity.class, next).setup().get();
        settle();
        return inbox.findViewById(R.id.list);
    }

    /** What the layout does on a pull: it calls the listener the screen set on it. */
    private static void pullToRefresh(View layout) throws Exception {
        java.lang.reflect.Field f = SwipeRefreshLayout.class.getDeclaredField("mListener");
        f.setAccessible(true);
        ((SwipeRefreshLayout.OnRefreshListener) f.get(layout)).onRefresh();
        settle();
    }

    private static View row(ListView list, int i) {
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 800);
        return list.getChildAt(i);
    }

    private static String rowName(ListView list, int i) {
        return ((android.widget.TextView) row(list, i).findViewById(R.id.matched_list_user_name)).getText().toString();
    }

    private static JsonObject lastPush(Backend server) throws Exception {
        List<JsonObject> pushes = await(() -> server.social().pushes().isEmpty() ? null : server.social().pushes());
        return pushes.get(pushes.size() - 1);
    }
}
