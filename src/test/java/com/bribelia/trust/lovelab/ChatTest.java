/*
 * Exercises the chat features end to end under Robolectric against a local Backend, with several
 * members taking turns on one app instance. Each openAs clears the Firebase instance-id
 * preferences, logs in and starts MainActivity, so the backend records a separate FCM token for
 * each member. The tests act through real views (clicks, long clicks, the pull-to-refresh
 * listener) and then check the backend's user records, its recorded pushes and the Realtime
 * Database tree. The static chatListShownAt is shared by every helper that shows the chat list,
 * and chatListUpdated waits on it before each login and after each test. Helpers such as rooms,
 * lastPush and firebase poll with await because the app finishes its work in the background.
 */
package com.bribelia.trust.lovelab;

import android.app.Activity;
import android.content.Context;
import android.Manifest;
import android.app.Dialog;
import android.app.Service;
import android.content.ClipboardManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Intent;
import android.net.Uri;
import android.provider.MediaStore;
import android.provider.Settings;
import android.view.MotionEvent;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.ListView;

import com.bribelia.trust.lovelab.api.ApiCalls;
import com.bribelia.trust.lovelab.api.ServiceFactory;
import com.bribelia.trust.lovelab.chatstuff.ChatFirebase;
import com.bribelia.trust.lovelab.chatstuff.IndividualChatActivityV2;
import com.bribelia.trust.lovelab.datapersist.GsonDataStore;
import com.bribelia.trust.lovelab.entity.UserInfo;
import com.bribelia.trust.lovelab.entity.UserProfile;
import com.bribelia.trust.lovelab.fromoldapp.LandingPage;
import com.bribelia.trust.lovelab.firebasestuff.MyFirebaseMessagingService;
import com.bribelia.trust.lovelab.newuistuff.ChatRoomsFragment;
import com.bribelia.trust.lovelab.newuistuff.MainActivity;
import com.bribelia.trust.lovelab.newuistuff.NewProfileDetailsActivity;
import com.bribelia.trust.lovelab.newuistuff.MatchRequestsActivity;
import com.bribelia.trust.lovelab.newuistuff.SearchFragment;
import com.bribelia.trust.lovelab.services.FloatingChatService;
import com.bribelia.trust.lovelab.utilities.SharedPrefs;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.ValueEventListener;
import com.google.firebase.iid.FirebaseInstanceId;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.yalantis.ucrop.UCrop;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import androidx.test.platform.app.InstrumentationRegistry;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSettings;
import org.robolectric.shadows.ShadowWindowManagerImpl;
import org.robolectric.shadows.ShadowToast;

import java.awt.image.BufferedImage;
import java.io.File;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import javax.imageio.ImageIO;

import standin.server.Backend;

import static com.bribelia.trust.lovelab.AppDriver.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** Chat between two members used from the same app in turn: invitations inbox, rooms, conversation, pushes. */
@RunWith(RobolectricTestRunner.class)
public class ChatTest {

    /**
     * Time in ms when the chat list was last shown. It stays 0 until a test shows the list, so the
     * first wait in chatListUpdated works out negative and is clamped to zero.
     */
    private static long chatListShownAt;

    @Test
    public void acceptingAnInvitationMakesTheRoomForBothAndTellsTheInviter() throws Exception {
        // Two members invite the same invitee. Each openAs logs in as the inviter first, so
        // inviteUserToChat runs under that inviter's key.
        Backend server = TestServer.start();
        String ann = member("Ann"), bob = member("Bob"), cid = member("Cid");
        String annId = server.userIdByEmail(ann), bobId = server.userIdByEmail(bob), cidId = server.userIdByEmail(cid);
        openAs(ann);
        ApiCalls.inviteUserToChat(bobId);
        openAs(cid);
        ApiCalls.inviteUserToChat(bobId);

        // The inbox shows both invitations, and each row reads as first name and age. Tapping a
        // row stores the inviter as the searched user and starts the profile screen.
        ListView list = inbox(openAs(bob));
        assertEquals(2, list.getCount());
        assertEquals("Ann, 36", rowName(list, 0));
        list.performItemClick(row(list, 0), 0, 0);
        assertEquals(NewProfileDetailsActivity.class.getName(), nextStarted((Activity) list.getContext()).getComponent().getClassName());
        assertEquals(annId, GsonDataStore.getSearchedUserObject().getUserId());
        // Accepting a row must build the room both users list first and set userHasNewChats on
        // both. It must also push an accept-tagged message to the inviter and raise the inviter's
        // unread count to 1.
        row(list, 0).findViewById(R.id.accept_chat_invitation_image_button).performClick();
        settle();

        String room = ChatFirebase.buildChatRoomId(annId, bobId);
        for (String id : new String[]{annId, bobId}) {
            assertEquals(room, server.user(id).getAsJsonArray("chatRoomIds").get(0).getAsString());
            assertTrue(server.user(id).get("userHasNewChats").getAsBoolean());
        }
        // The accepted row leaves the list, so the remaining row at index 0 is now the second
        // inviter.
        assertEquals(1, list.getCount());
        assertEquals("Cid, 36", rowName(list, 0));
        JsonObject push = lastPush(server);
        assertEquals(annId, push.get("userId").getAsString());
        assertEquals("lovelabAcceptChatInvitation", push.getAsJsonObject("payload").getAsJsonObject("data").get("llTag").getAsString());
        assertEquals(1, server.user(annId).get("unreadMsgCount").getAsInt());

        // Denying removes both the row and the stored invitation. It creates no room for the
        // denied inviter, whose chatRoomIds stay empty.
        row(list, 0).findViewById(R.id.deny_chat_invitation_image_button).performClick();
        settle();
        assertEquals(0, list.getCount());
        assertEquals(0, server.user(bobId).getAsJsonArray("chatInvitations").size());
        assertEquals(0, server.user(cidId).getAsJsonArray("chatRoomIds").size());
    }

    @Test
    public void aWithdrawnInvitationStaysARefreshReloadsAndAnExpiredSessionEndsOnLandingPage() throws Exception {
        Backend server = TestServer.start();
        String ann = member("Ann"), bob = member("Bob"), cid = member("Cid");
        // Logs in only to read this member's authorization key. It is read straight away because
        // every later login overwrites the same preference.
        logIn(cid);
        String cidKey = SharedPrefs.getString("authorization_id", null);
        openAs(ann);
        ApiCalls.inviteUserToChat(server.userIdByEmail(bob));
        String annKey = SharedPrefs.getString("authorization_id", null);
        ListView list = inbox(openAs(bob));
        Activity inbox = (Activity) list.getContext();
        // Deletes the inviter's account through the V2 client with the inviter's saved key, so the
        // invitation still shown in the inbox points at a user who no longer exists.
        ServiceFactory.getserviceClientV2().deleteUser(annKey, new UserInfo()).execute();

        // Accepting it fails. The screen shows the generic error toast and keeps the row.
        row(list, 0).findViewById(R.id.accept_chat_invitation_image_button).performClick();
        settle();
        assertEquals(inbox.getString(R.string.error_occurred_while_processing_your_request), ShadowToast.getTextOfLatestToast());
        assertEquals(1, list.getCount());
        // Sends a fresh invitation directly through the service client with the saved key, rather
        // than through openAs. That keeps the inbox activity and the invitee's login in place, and
        // the refresh must then bring the new row in at index 0.
        UserInfo invitation = new UserInfo();
        invitation.setInvitedBy(server.userIdByEmail(cid));
        invitation.setInvitee(server.userIdByEmail(bob));
        ServiceFactory.getserviceClientV2().inviteUserToChat(cidKey, invitation).execute();
        pullToRefresh(inbox.findViewById(R.id.match_requests_swipe_refresh_layout));
        assertEquals("Cid, 36", rowName(list, 0));

        // Replaces both the stored key and the stored password. The next refresh is expected to
        // start LandingPage and toast login_expired.
        SharedPrefs.save("authorization_id", "stale");
        SharedPrefs.save("user_password", "changed elsewhere");
        pullToRefresh(inbox.findViewById(R.id.match_requests_swipe_refresh_layout));
        assertEquals(LandingPage.class.getName(), nextStarted(inbox).getComponent().getClassName());
        assertTrue(ShadowToast.showedToast(inbox.getString(R.string.login_expired)));
    }

    @Test
    public void messagesGoBothWaysThroughTheRoomsListAndTheConversation() throws Exception {
        Backend server = TestServer.start();
        String ann = member("Ann"), bob = member("Bob"), cid = member("Cid");
        String annId = server.userIdByEmail(ann), bobId = server.userIdByEmail(bob);
        String room = ChatFirebase.buildChatRoomId(annId, bobId);
        // The invitee ends up with two rooms, so later code looks the wanted tile up by its name
        // instead of trusting the order.
        logIn(cid);
        ApiCalls.inviteUserToChat(bobId);
        openAs(ann);
        ApiCalls.inviteUserToChat(bobId);
        MainActivity main = openAs(bob);
        // Both accepts are called directly while the invitee from openAs is logged in, with no
        // inbox screen involved.
        ApiCalls.acceptChatInvitation(server.userIdByEmail(cid));
        ApiCalls.acceptChatInvitation(annId);

        RecyclerView rooms = rooms(main);
        // Picks whichever of the first two tiles shows the wanted name. A new room's snippet is
        // the start-a-conversation prompt.
        View tile = child(rooms, "Ann".equals(text(child(rooms, 0), R.id.chat_lists_recycler_tile_message_name)) ? 0 : 1);
        assertEquals("Ann", text(tile, R.id.chat_lists_recycler_tile_message_name));
        assertEquals(main.getString(R.string.click_here_to_start_a_conversation), text(tile, R.id.chat_lists_recycler_tile_message_snippet));
        // Long-pressing a tile and confirming with the dialog's doit button deletes nothing. It
        // only shows the toast checked below.
        tile.performLongClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.doit).performClick();
        settle();
        assertEquals("Will delete in a later release", ShadowToast.getTextOfLatestToast());
        Activity chat = openRoom(main, tile);
        assertEquals("Ann", title(chat.getWindow().getDecorView()).getText().toString());
        // A message of spaces only adds no row to the conversation.
        send(chat, "   ");
        assertEquals(0, messages(chat).getAdapter().getItemCount());
        // A real message pushes a lovelabChat-tagged payload to the other member's fcmId and
        // raises that member's unread count to 1.
        send(chat, "Hi Ann, Bob here from the Saturday class");
        JsonObject push = lastPush(server).getAsJsonObject("payload");
        assertEquals("lovelabChat", push.getAsJsonObject("data").get("llTag").getAsString());
        assertEquals(server.user(annId).get("fcmId").getAsString(), push.get("to").getAsString());
        assertEquals(1, server.user(annId).get("unreadMsgCount").getAsInt());

        main = openAs(ann);
        rooms = rooms(main);
        assertEquals("Bob", text(child(rooms, 0), R.id.chat_lists_recycler_tile_message_name));
        // The 40-character message is cut to its first 28 characters plus "..." in the snippet.
        // The tile of a room with an unread message uses the selected background drawable.
        assertEquals("Hi Ann, Bob here from the Sa...", text(child(rooms, 0), R.id.chat_lists_recycler_tile_message_snippet));
        assertEquals("A moment ago", text(child(rooms, 0), R.id.chat_lists_recycler_tile_message_date));
        assertEquals(R.drawable.custom_background_selected_or_not_recyclerview_transparent_blue, shadowOf(child(rooms, 0).getBackground()).getCreatedFromResId());
        // Opening the room clears its newMessage flag and stamps a non-zero viewedAt on message
        // "1". Messages are keyed "1", "2", "3" in sending order.
        chat = openRoom(main, child(rooms, 0));
        assertEquals("Hi Ann, Bob here from the Saturday class", text(messages(chat).getChildAt(0), R.id.chat_message_left_out_tile_textview));
        assertEquals(false, firebase("chatRooms", room, "newMessage"));
        assertNotEquals(0L, firebase("chatMessages", room, "1", "viewedAt"));
        send(chat, "Hello Bob");
        send(chat, "See you on Saturday");
        assertEquals(server.user(bobId).get("fcmId").getAsString(), lastPush(server).getAsJsonObject("payload").get("to").getAsString());

        // For the first invitee the room with no messages sorts first, and the room just used is
        // second with the newest message as snippet.
        main = openAs(bob);
        rooms = rooms(main);
        assertEquals("Cid", text(child(rooms, 0), R.id.chat_lists_recycler_tile_message_name));
        assertEquals("See you on Saturday", text(child(rooms, 1), R.id.chat_lists_recycler_tile_message_snippet));
        chat = openRoom(main, child(rooms, 1));
        // In the conversation, messages received show in the left-out layout and the member's own
        // sent ones in the right-in layout.
        assertEquals(3, messages(chat).getAdapter().getItemCount());
        assertEquals("See you on Saturday", text(messages(chat).getChildAt(2), R.id.chat_message_left_out_tile_textview));
        assertEquals("Hi Ann, Bob here from the Saturday class", text(messages(chat).getChildAt(0), R.id.chat_message_right_in_tile_textview));

        // After the center picture is tapped, the RecyclerView fetched earlier still shows the old
        // snippet. Showing the chat list again with rooms(main) gives the new message.
        main.findViewById(R.id.app_bar_center_picture).performClick();
        settle();
        send(chat, "Bring the sheet music");
        assertEquals("See you on Saturday", annSnippet(rooms));
        assertEquals("Bring the sheet music", annSnippet(rooms(main)));
    }

    /**
     * Same name lookup as above, over the first two tiles only.
     */
    private static String annSnippet(RecyclerView rooms) {
        View tile = child(rooms, "Ann".equals(text(child(rooms, 0), R.id.chat_lists_recycler_tile_message_name)) ? 0 : 1);
        return text(tile, R.id.chat_lists_recycler_tile_message_snippet);
    }

    @Test
    public void withoutRoomsTheChatListOffersTheSearch() throws Exception {
        // A fresh member with no rooms gets the empty view. Its search button switches the main
        // fragment to SearchFragment.
        TestServer.start();
        MainActivity main = openAs(member("Ann"));
        chatList(main);
        settle();
        View empty = main.findViewById(R.id.no_chats_view_v2);
        assertTrue(empty.isShown());
        empty.findViewById(R.id.no_chats_v2_search_for_users_button).performClick();
        settle();
        assertTrue(main.getSupportFragmentManager().findFragmentById(R.id.fragment_switcher) instanceof SearchFragment);
    }

    @Test
    public void aPhotoAndAVideoAreSentAndOpenOnceEach() throws Exception {
        Backend server = TestServer.start();
        String ann = member("Ann"), bob = member("Bob");
        // The inviter is the first argument, and the returned room id is built in that same order.
        String room = pair(server, bob, ann);
        // Grants CAMERA to the app before the camera row of the attach dialog is used.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        Activity chat = chatAs(ann);

        // Row 1 of the attach dialog is the camera. A cancelled result writes nothing, so the room
        // has no chatMessages node at all.
        shadowOf(chat).receiveResult(attach(chat, 1), Activity.RESULT_CANCELED, null);
        settle();
        assertNull(firebase("chatMessages", room));
        // The camera intent names its output file in EXTRA_OUTPUT. The test writes a JPEG there as
        // the camera would, and an OK result then starts UCrop, whose output file gets a JPEG too.
        Intent camera = attach(chat, 1);
        image(((Uri) camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath());
        shadowOf(chat).receiveResult(camera, Activity.RESULT_OK, null);
        Intent crop = shadowOf(chat).getNextStartedActivityForResult().intent;
        Uri cropped = crop.getParcelableExtra(UCrop.EXTRA_OUTPUT_URI);
        image(cropped.getPath());
        shadowOf(chat).receiveResult(crop, Activity.RESULT_OK, new Intent().putExtra(UCrop.EXTRA_OUTPUT_URI, cropped));
        settle();
        // After the crop, message "1" has the "Photo Attached:" text and a photoUrl that answers
        // 200 while the photo is still unviewed.
        String photoUrl = (String) firebase("chatMessages", room, "1", "photoUrl");
        assertEquals(200, get(photoUrl));
        assertEquals("Photo Attached:", firebase("chatMessages", room, "1", "message"));

        // Row 0 of the attach dialog starts a video capture. Its result hands the app a small file
        // as the recorded clip.
        Intent recorder = attach(chat, 0);
        assertEquals(MediaStore.ACTION_VIDEO_CAPTURE, recorder.getAction());
        File clip = new File(RuntimeEnvironment.getApplication().getCacheDir(), "clip.mp4");
        Files.write(clip.toPath(), "a short video".getBytes());
        // Inside the block, await re-lays the list on each poll and reads the second row once
        // exactly two rows exist. The expected interim text is "Sending video...".
        synchronized (server) {
            shadowOf(chat).receiveResult(recorder, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(clip)));
            RecyclerView list = messages(chat);
            assertEquals("Sending video...", await(() -> messages(list) == list && list.getChildCount() == 2 ? text(list.getChildAt(1), R.id.chat_message_right_in_tile_textview) : null));
        }
        settle();
        // Once settled, the same row shows "Video Attached:", and the receiver's unread count is
        // 2, one for each attachment message.
        assertEquals("Video Attached:", text(messages(chat).getChildAt(1), R.id.chat_message_right_in_tile_textview));
        assertEquals(2, server.user(server.userIdByEmail(bob)).get("unreadMsgCount").getAsInt());

        // The receiver taps the photo and confirms with ok. The message is marked photoViewed, and
        // its URL now answers 404.
        chat = chatAs(bob);
        messages(chat).getChildAt(0).findViewById(R.id.chat_message_left_out_tile_attachment_image).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.ok).performClick();
        settle();
        assertEquals(true, firebase("chatMessages", room, "1", "photoViewed"));
        assertEquals(404, get(photoUrl));
        // The viewed photo's icon becomes the expired paperclip. Tapping it again opens no new
        // dialog, so the latest dialog stays the same object.
        ImageView clipIcon = messages(chat).getChildAt(0).findViewById(R.id.chat_message_left_out_tile_attachment_image);
        assertEquals(R.drawable.paperclip_attach_icon_small_expired2, shadowOf(clipIcon.getDrawable()).getCreatedFromResId());
        Dialog shown = ShadowDialog.getLatestDialog();
        clipIcon.performClick();
        assertSame(shown, ShadowDialog.getLatestDialog());

        // The video's dialog has no ok button. Dismissing it is enough to set videoViewed on
        // message "2".
        messages(chat).getChildAt(1).findViewById(R.id.chat_message_left_out_tile_attachment_image).performClick();
        assertTrue(ShadowDialog.getLatestDialog().findViewById(R.id.ok) == null);
        ShadowDialog.getLatestDialog().dismiss();
        settle();
        assertEquals(true, firebase("chatMessages", room, "2", "videoViewed"));
    }

    @Test
    public void pushesReachTheMessagingServiceAndTheirNotificationsOpenTheirScreens() throws Exception {
        Backend server = TestServer.start();
        String ann = member("Ann"), bob = member("Bob");
        // Opening the app as a member must store that device's current FCM token as the member's
        // fcmId on the backend.
        openAs(bob);
        assertEquals(FirebaseInstanceId.getInstance().getToken(), server.user(server.userIdByEmail(bob)).get("fcmId").getAsString());
        MainActivity main = openAs(ann);
        // Finds the other member through the Search screen by email. The search button starts the
        // profile screen, which is then built from that intent.
        clickRow(main.getWindow().getDecorView(), "Search");
        settle();
        type(main, R.id.search_fragment_search_view, bob);
        main.findViewById(R.id.search_fragment_search).performClick();
        Activity profile = Robolectric.buildActivity(NewProfileDetailsActivity.class, nextStarted(main)).setup().get();
        settle();
        profile.findViewById(R.id.activity_profile_details_invite_user_to_chat).performClick();
        settle();

        // Delivering the invitation push posts notification 1071, titled with the inviter's first
        // name, which opens MatchRequestsActivity.
        Notification invited = deliver(server, 1071);
        assertEquals("Ann", shadowOf(invited).getContentTitle());
        assertEquals(MatchRequestsActivity.class.getName(), opens(invited).getComponent().getClassName());
        ListView list = inbox(openAs(bob));
        row(list, 0).findViewById(R.id.accept_chat_invitation_image_button).performClick();
        settle();

        // The accept push posts notification 1070, and its intent starts MainActivity on
        // ChatRoomsFragment. The stamp makes the next openAs wait for that chat list's update.
        Notification accepted = deliver(server, 1070);
        assertEquals("Bob", shadowOf(accepted).getContentTitle());
        assertEquals("has accepted your chat invitation", shadowOf(accepted).getContentText());
        main = Robolectric.buildActivity(MainActivity.class, opens(accepted)).setup().get();
        chatListShownAt = System.currentTimeMillis();
        settle();
        assertTrue(main.getSupportFragmentManager().findFragmentById(R.id.fragment_switcher) instanceof ChatRoomsFragment);

        // A chat message posts notification 1068 with the sender as title and the message as text,
        // and it opens MainActivity.
        send(chatAs(bob), "Are you free on Friday?");
        Notification message = deliver(server, 1068);
        assertEquals("Bob", shadowOf(message).getContentTitle());
        assertEquals("Are you free on Friday?", shadowOf(message).getContentText());
        assertEquals(MainActivity.class.getName(), opens(message).getComponent().getClassName());
    }

    @Test
    public void aMessageIsCopiedAndTheTitleOpensTheProfileOrFloatsTheChat() throws Exception {
        Backend server = TestServer.start();
        String ann = member("Ann"), bob = member("Bob");
        pair(server, ann, bob);
        send(chatAs(ann), "My number is 555 0100");
        MainActivity list = openAs(bob);
        Activity chat = openRoom(list, child(rooms(list), 0));
        // A long press on a received message copies its text to the clipboard as the first item of
        // the primary clip.
        messages(chat).getChildAt(0).findViewById(R.id.chat_message_left_out_tile_textview).performLongClick();
        ClipboardManager clipboard = (ClipboardManager) chat.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals("My number is 555 0100", clipboard.getPrimaryClip().getItemAt(0).getText().toString());

        TextView title = title(chat.getWindow().getDecorView());
        // A tap on the title stores the other member as the searched user and starts the profile
        // screen.
        title.performClick();
        assertEquals(NewProfileDetailsActivity.class.getName(), nextStarted(chat).getComponent().getClassName());
        assertEquals("Ann", GsonDataStore.getSearchedUserObject().getFirstName());

        // Without the overlay permission, a long press on the title asks for it through the
        // settings screen, with request code 555. With the permission, it starts
        // FloatingChatService instead.
        ShadowSettings.setCanDrawOverlays(false);
        title.performLongClick();
        ShadowActivity.IntentForResult asked = shadowOf(chat).getNextStartedActivityForResult();
        assertEquals(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, asked.intent.getAction());
        assertEquals(555, asked.requestCode);
        ShadowSettings.setCanDrawOverlays(true);
        title.performLongClick();
        Intent start = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        // The service is built from the started intent. The chat head is taken to be the last view
        // added to its window manager.
        Service floating = Robolectric.buildService(FloatingChatService.class, start).create().startCommand(0, 1).get();
        List<View> views = ((ShadowWindowManagerImpl) Shadow.extract(floating.getSystemService(Context.WINDOW_SERVICE))).getViews();
        View head = views.get(views.size() - 1);
        // Leaving the chat and resuming the list clears the stored chat room object. The list is
        // showing again, so its time is stamped.
        chat.onBackPressed();
        InstrumentationRegistry.getInstrumentation().callActivityOnResume(list);
        chatListShownAt = System.currentTimeMillis();
        assertNull(GsonDataStore.getChatRoomObject());
        // A touch down at (20, 20) and up 50 ms later at (22, 21), moving 2 and 1 pixels, acts as
        // a tap on the head. It must reopen the same conversation in a live
        // IndividualChatActivityV2.
        head.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 20, 20, 0));
        head.dispatchTouchEvent(MotionEvent.obtain(0, 50, MotionEvent.ACTION_UP, 22, 21, 0));
        Intent reopen = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(IndividualChatActivityV2.class.getName(), reopen.getComponent().getClassName());
        Activity reopened = Robolectric.buildActivity(IndividualChatActivityV2.class, reopen).setup().get();
        settle();
        assertFalse(reopened.isFinishing());
        assertEquals("Ann", title(reopened.getWindow().getDecorView()).getText().toString());
        assertEquals("My number is 555 0100", text(messages(reopened).getChildAt(0), R.id.chat_message_left_out_tile_textview));
    }

    // ---- steps ----

    /** An account with the given first name, born 2 Jan 1990. */
    private static String member(String firstName) {
        // A random UUID gives each call its own email, so members never collide on the shared
        // backend.
        String email = UUID.randomUUID() + "@example.com";
        UserProfile p = new UserProfile();
        p.setEmail(email);
        p.setPassword(PASSWORD);
        p.setFirstName(firstName);
        // The deprecated Date constructor counts the year from 1900 and the month from 0.
        // createUserSynchronous must return non-null or the test stops here.
        p.setDob(new Date(90, 0, 2));
        assertNotNull(ApiCalls.createUserSynchronous(p));
        return email;
    }

    /**
     * The chat list updates the user's rooms 3 s after it shows (ChatRoomsUpdateTask, on a timer), with the key
     * stored then: before another member logs in on this app (or the next test), that update has to be done.
     */
    @After
    public void chatListUpdated() throws Exception {
        // For example, if the list was shown 1000 ms ago this sleeps 2500 ms. If it was shown more
        // than 3.5 s ago, max clamps the sleep to 0. settle then runs whatever the timer left
        // queued.
        Thread.sleep(Math.max(0, chatListShownAt + 3500 - System.currentTimeMillis()));
        settle();
    }

    /** The member's phone: its own FCM token, logged in as LoginPage leaves it, MainActivity started. */
    private static MainActivity openAs(String email) throws Exception {
        // chatListUpdated is an instance method but only uses static state, so a throwaway
        // instance is enough.
        new ChatTest().chatListUpdated();
        // Clearing the Firebase instance-id preferences means this member does not reuse the token
        // of whoever was logged in before.
        RuntimeEnvironment.getApplication().getSharedPreferences("com.google.firebase.iid", Context.MODE_PRIVATE).edit().clear().commit();
        logIn(email);
        SharedPrefs.save("reset_fcmid", true);
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        settle();
        return main;
    }

    /** The inviter invites, the invitee accepts (as the app calls both); returns their room. */
    private static String pair(Backend server, String inviter, String invitee) throws Exception {
        String inviterId = server.userIdByEmail(inviter), inviteeId = server.userIdByEmail(invitee);
        openAs(inviter);
        ApiCalls.inviteUserToChat(inviteeId);
        // logIn rather than openAs, so no MainActivity and no chat list is shown for the invitee,
        // and no delayed update is pending.
        logIn(invitee);
        ApiCalls.acceptChatInvitation(inviterId);
        return ChatFirebase.buildChatRoomId(inviterId, inviteeId);
    }

    /** The member's first room, opened from the chat list. */
    private static Activity chatAs(String email) throws Exception {
        MainActivity main = openAs(email);
        return openRoom(main, child(rooms(main), 0));
    }

    /** The attach button's dialog, then the row; returns what it asks the host to start. */
    private static Intent attach(Activity chat, int row) {
        chat.findViewById(R.id.chatAttachButton).performClick();
        ListView rows = ShadowDialog.getLatestDialog().findViewById(R.id.socialProof_list);
        // Passes the ListView itself as the clicked view. Only the position matters: 0 starts
        // video capture and 1 the camera, as the tests use them.
        rows.performItemClick(rows, row, row);
        // Returns the intent the screen started for a result after the row click.
        return shadowOf(chat).getNextStartedActivityForResult().intent;
    }

    /** The host's part: the camera (or the crop screen) writes a picture to the file it was given. */
    private static void image(String path) throws Exception {
        // Writes a 40 by 30 RGB image as JPEG to the given path, replacing any file already there.
        ImageIO.write(new BufferedImage(40, 30, BufferedImage.TYPE_INT_RGB), "jpg", new File(path));
    }

    /**
     * Returns the HTTP status of a plain request to the URL, for example 200 for an unviewed photo
     * and 404 after it has been viewed.
     */
    private static int get(String url) throws Exception {
        return ((HttpURLConnection) new URL(url).openConnection()).getResponseCode();
    }

    /** The top-right chat button opens the chat list, a second tap the invitations inbox. */
    private static ListView inbox(MainActivity main) throws Exception {
        // The settle between taps lets the chat list show before the second tap on the same button
        // starts the inbox.
        chatList(main);
        settle();
        chatList(main);
        Intent next = nextStarted(main);
        assertEquals(MatchRequestsActivity.class.getName(), next.getComponent().getClassName());
        Activity inbox = Robolectric.buildActivity(MatchRequestsActivity.class, next).setup().get();
        settle();
        return inbox.findViewById(R.id.list);
    }

    /** What the layout does on a pull: it calls the listener the screen set on it. */
    private static void pullToRefresh(View layout) throws Exception {
        // Reads the private mListener field of the support SwipeRefreshLayout by reflection. This
        // needs the screen to have set a listener, or the call below fails.
        java.lang.reflect.Field f = SwipeRefreshLayout.class.getDeclaredField("mListener");
        f.setAccessible(true);
        ((SwipeRefreshLayout.OnRefreshListener) f.get(layout)).onRefresh();
        settle();
    }

    /**
     * Google's part: the last push the send route received goes, as extras of the intent FCM starts the messaging
     * service with, to the service of the device that registered its token; returns the notification shown.
     */
    private static Notification deliver(Backend server, int id) throws Exception {
        // Checks first that the push went to the fcmId currently stored for its userId, so a push
        // to an outdated token fails here.
        JsonObject push = lastPush(server), payload = push.getAsJsonObject("payload");
        assertEquals(server.user(push.get("userId").getAsString()).get("fcmId").getAsString(), push.get("to").getAsString());
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), MyFirebaseMessagingService.class);
        // Data entries become extras under their own keys, and notification entries are prefixed
        // with "notification.". Each value is read with getAsString, so every value must be a JSON
        // primitive.
        for (Map.Entry<String, JsonElement> e : payload.getAsJsonObject("data").entrySet()) intent.putExtra(e.getKey(), e.getValue().getAsString());
        for (Map.Entry<String, JsonElement> e : payload.getAsJsonObject("notification").entrySet()) intent.putExtra("notification." + e.getKey(), e.getValue().getAsString());
        Robolectric.buildService(MyFirebaseMessagingService.class, intent).create().startCommand(0, 1);
        NotificationManager nm = (NotificationManager) RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE);
        // Returns the notification posted under the given id, or null if the service posted none
        // under it.
        return shadowOf(nm).getNotification(id);
    }

    /** The screen a tap on the notification opens. */
    private static Intent opens(Notification n) {
        // The shadow keeps every intent of the pending intent, and the last is the screen a tap
        // brings to the front.
        Intent[] stack = shadowOf(n.contentIntent).getSavedIntents();
        return stack[stack.length - 1];
    }

    private static void chatList(MainActivity main) {
        main.findViewById(R.id.app_bar_top_right_button).performClick();
        // Stamps the time, so the next openAs or the @After method waits for this list's delayed
        // room update.
        chatListShownAt = System.currentTimeMillis();
    }

    /** The top-right chat button opens the chat list; waits for its first room (made in the background when new). */
    private static RecyclerView rooms(MainActivity main) throws Exception {
        chatList(main);
        RecyclerView rooms = main.findViewById(R.id.chat_rooms_activity_recyclerview);
        // Makes at most four awaits, and only while the adapter reports no rooms. A list still
        // empty after that is returned as it is.
        for (int i = 0; i < 4 && rooms.getAdapter().getItemCount() == 0; i++) await(() -> rooms.getAdapter().getItemCount() > 0 ? true : null);
        settle();
        return rooms;
    }

    private static Activity openRoom(MainActivity main, View tile) throws Exception {
        // The tile click must start IndividualChatActivityV2. The activity is then built from that
        // exact intent so it opens the clicked room.
        tile.performClick();
        Intent next = nextStarted(main);
        assertEquals(IndividualChatActivityV2.class.getName(), next.getComponent().getClassName());
        Activity chat = Robolectric.buildActivity(IndividualChatActivityV2.class, next).setup().get();
        settle();
        return chat;
    }

    private static void send(Activity chat, String message) throws Exception {
        // Types into messageEdit and taps send, then settles so the write and push have run before
        // the caller checks them.
        type(chat, R.id.messageEdit, message);
        chat.findViewById(R.id.chatSendButton).performClick();
        settle();
    }

    private static RecyclerView messages(Activity chat) {
        // Lays the list out before returning, because a RecyclerView only creates and binds child
        // views on layout.
        return messages((RecyclerView) chat.findViewById(R.id.messages_recycler_view));
    }

    /**
     * Returns the same list after laying it out. The await in the video test uses this to re-lay
     * the list on each poll.
     */
    private static RecyclerView messages(RecyclerView list) {
        lay(list);
        return list;
    }

    private static View child(RecyclerView list, int i) {
        lay(list);
        return list.getChildAt(i);
    }

    private static void lay(View v) {
        // A fixed 480 by 800 exact size, so only rows that fit within 800 pixels get child views
        // for getChildAt.
        v.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        v.layout(0, 0, 480, 800);
    }

    private static String text(View v, int id) {
        // Throws if the id is missing under v or is not a TextView.
        return ((TextView) v.findViewById(id)).getText().toString();
    }

    /** The screen's own title (the fragment's layout brings a toolbar of its own too). */
    private static TextView title(View v) {
        // Depth-first search. The click-listener check passes over any other view with the same
        // id, and null comes back when none has a listener.
        if (v.getId() == R.id.app_bar_title && v.hasOnClickListeners()) return (TextView) v;
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            TextView t = title(((ViewGroup) v).getChildAt(i));
            if (t != null) return t;
        }
        return null;
    }

    /** A value in the app's Realtime Database tree. */
    private static Object firebase(String... path) throws Exception {
        // One-element arrays hold the result, because the anonymous listener can only capture
        // effectively final locals.
        Object[] value = {null};
        DatabaseReference ref = ChatFirebase.getDatabase().getReference();
        for (String p : path) ref = ref.child(p);
        boolean[] done = {false};
        ref.addListenerForSingleValueEvent(new ValueEventListener() {
            // A path with no data gives a null value, which is how the cancelled-camera check sees
            // no messages.
            public void onDataChange(DataSnapshot s) { value[0] = s.getValue(); done[0] = true; }
            // A cancelled read leaves done false, so await does not end with a null value here.
            public void onCancelled(DatabaseError e) { }
        });
        await(() -> done[0] ? true : null);
        return value[0];
    }

    private static View row(ListView list, int i) {
        // Lays the list out first so the adapter's rows exist as children.
        lay(list);
        return list.getChildAt(i);
    }

    private static String rowName(ListView list, int i) {
        return text(row(list, i), R.id.matched_list_user_name);
    }

    private static JsonObject lastPush(Backend server) throws Exception {
        // Waits until the backend has recorded at least one push, then returns the most recent
        // one.
        List<JsonObject> pushes = await(() -> server.social().pushes().isEmpty() ? null : server.social().pushes());
        return pushes.get(pushes.size() - 1);
    }
}
