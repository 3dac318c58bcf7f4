/*
 * Runs one chat room between the stored user and the other participant, and lets the user send
 * text, photo and video messages. The screen is backed by the Firebase Realtime Database. onCreate
 * must call initData before setupToolbar and bindViews, because bindViews needs the adapter and
 * names from initData and the title view from setupToolbar. A value listener then keeps the shared
 * messages list and the adapter in step with the room. Every send first fetches the recipient's
 * profile for its unread count, then appends the message, updates the room's last message and
 * pushes a notification. Camera or gallery results come back through taskListener: photo URLs go
 * to sendAttachment and video URIs to VideoUploadTask, which writes a placeholder message, uploads
 * the file to Cloudinary, then completes or deletes the placeholder.
 */
package com.bribelia.trust.lovelab.chatstuff;

import android.app.ProgressDialog;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.cloudinary.Cloudinary;
import com.cloudinary.Transformation;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.Query;
import com.google.firebase.database.ValueEventListener;
import com.bribelia.trust.lovelab.R;
import com.bribelia.trust.lovelab.api.ApiCalls;
import com.bribelia.trust.lovelab.api.ApiHelper;
import com.bribelia.trust.lovelab.chatcallbacks.AppConstants;
import com.bribelia.trust.lovelab.chatcallbacks.BrokenChatListener;
import com.bribelia.trust.lovelab.chatcallbacks.IndividualClickListener;
import com.bribelia.trust.lovelab.chatcallbacks.IndividualLongClickListener;
import com.bribelia.trust.lovelab.datapersist.DataType;
import com.bribelia.trust.lovelab.datapersist.GsonDataStore;
import com.bribelia.trust.lovelab.entity.BaseResponse;
import com.bribelia.trust.lovelab.entity.ChatRoom;
import com.bribelia.trust.lovelab.entity.UserProfile;
import com.bribelia.trust.lovelab.fromoldapp.backend.OtherUserDetailsTask;
import com.bribelia.trust.lovelab.fromoldapp.utils.AppUtils;
import com.bribelia.trust.lovelab.fromoldapp.utils.ProgressDialogs;
import com.bribelia.trust.lovelab.fromoldapp.utils.TaskCompleteListenerV2;
import com.bribelia.trust.lovelab.fromoldapp.utils.TrustLevelDialog;
import com.bribelia.trust.lovelab.misc.AppLog;
import com.bribelia.trust.lovelab.newuistuff.NewProfileDetailsActivity;
import com.bribelia.trust.lovelab.services.FloatingChatService;
import com.bribelia.trust.lovelab.utilities.AccessibilityUtils;
import com.bribelia.trust.lovelab.utilities.CameraImageUtilities;
import com.bribelia.trust.lovelab.utilities.DateUtils;
import com.bribelia.trust.lovelab.utilities.ImageUtilities;
import com.bribelia.trust.lovelab.utilities.ImageVideoDialogs;
import com.bribelia.trust.lovelab.utilities.LoveLabUtils;
import com.bribelia.trust.lovelab.utilities.ListUtils;
import com.bribelia.trust.lovelab.utilities.SharedPrefs;
import com.bribelia.trust.lovelab.utilities.StringUtils;
import com.bribelia.trust.lovelab.utilities.ToolbarUtils;

import java.io.File;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

@Deprecated
public class IndividualChatActivity extends AppCompatActivity implements TextWatcher, View.OnClickListener, BrokenChatListener, IndividualClickListener, IndividualLongClickListener {

    private RecyclerView messagesRecyclerView;
    private EditText messageEditText;
    private ChatMessageAdapter chatAdapter;
    private CameraImageUtilities cameraImageUtility;
    private TaskCompleteListenerV2 taskListener;
    private FirebaseDatabase database;
    private DatabaseReference rootReference;
    private ChatRoom chatRoom;
    private ImageView recipientImage;
    private ImageView senderImage;
    private File videoFile;
    /**
     * Holds -1 until onActivityResult records request code 20, 21 or 22. sendAttachment reads it
     * to choose both the default caption and whether the URL goes into the photo or the video
     * field.
     */
    private int pendingAttachmentType;
    private Toolbar toolbar;
    private TextView titleView;
    private TextView friendLabel;
    private TextView meLabel;
    private String userId;
    private String chatRoomId;
    private String senderId;
    private String recipientId;
    private String senderName;
    private String recipientName;
    private String senderPhotoUrl;
    private String recipientPhotoUrl;
    /**
     * Rebuilt from scratch on every send and read later by the asynchronous profile callback. A
     * second send started before that callback runs replaces it.
     */
    private ChatRoom.ChatMessage pendingMessage;
    /**
     * Replaced wholesale by each snapshot from the messages listener and handed to ChatFirebase
     * when appending. It stays null until the first snapshot arrives.
     */
    private List<ChatRoom.ChatMessage> messages;
    private List<ChatRoom.ChatParticipant> participants;
    /**
     * Lets the first batch of messages jump straight to the bottom, while later arrivals scroll
     * smoothly.
     */
    private boolean scrolledOnce;
    /**
     * The recipient's unread count, taken from their fetched profile and sent with each push
     * notification. It keeps its previous value when a fetch fails.
     */
    private int unreadCount;
    /**
     * Message count from the previous snapshot, used to scroll only when the list grows.
     */
    private int lastMessageCount;
    private RelativeLayout container;
    private Button sendButton;
    private Button attachButton;
    private Query messagesQuery;
    private ValueEventListener messagesListener;

    private void setSecureWindow() {
        Window window = getWindow();
        // FLAG_SECURE keeps the window out of screenshots and shows it blank in the recent-apps
        // list. It is set before setContentView in onCreate.
        window.setFlags(WindowManager.LayoutParams.FLAG_SECURE, WindowManager.LayoutParams.FLAG_SECURE);
    }

    private void openAttachment(final ChatRoom.ChatMessage message){
        try {
            String url = message.getPhotoUrl();
            // Mode 0 shows the photo URL. The photo is marked viewed only after the dialog is
            // shown, and any failure along the way ends in the toast instead.
            ProgressDialog dialog = ImageVideoDialogs.imageVideoDialogBuilder(IndividualChatActivity.this, 0, url);
            dialog.show();
            ChatFirebase.markPhotoViewed(chatRoomId, message);

        } catch (Exception e) {
            AppLog.toast(IndividualChatActivity.this, "There was a problem opening the attachment");
        }
    }

    private void sendAttachment(final String attachmentUrl) {
        // With no uploaded URL the call falls back to a plain text send, which does nothing if the
        // text box is also empty.
        if (StringUtils.isNullOrEmpty(attachmentUrl)) {
            AppLog.log("trying to send attachment but url is null or empty");
            sendTextMessage();
        } else {

            pendingMessage = new ChatRoom.ChatMessage();
            String message = null;

            try {
                message = messageEditText.getText().toString();
                message = message.trim();
            } catch (Exception ex) {
            }

            // An empty caption gets a label chosen by the attachment type. An unrecognised type
            // leaves the trimmed, empty text unchanged.
            if (StringUtils.isNullOrEmpty(message))
                switch (pendingAttachmentType) {
                    case 20:
                        message = "Photo Attached:";
                        break;
                    case 21:
                        message = "Video Attached:";
                        break;
                    case 22:
                        message = "Photo Attached:";
                        break;
                    default:
                        AppLog.log("something weird happened here...");
                        break;
                }

            // Every media field is reset to empty, 0 or false first, so only the field picked by
            // the switch below carries the URL.
            pendingMessage.setMessage(message);
            pendingMessage.setSender(senderId);
            pendingMessage.setRecipient(recipientId);
            pendingMessage.setViewedAt(0L);
            pendingMessage.setWebUrl("");
            pendingMessage.setPhotoUrl("");
            pendingMessage.setPhotoViewedAt(0L);
            pendingMessage.setPhotoViewed(false);
            pendingMessage.setVideoUrl("");
            pendingMessage.setVideoViewedAt(0L);
            pendingMessage.setVideoViewed(false);

            switch (pendingAttachmentType) {
                case 20:
                    pendingMessage.setPhotoUrl(attachmentUrl);
                    break;
                case 21:
                    pendingMessage.setVideoUrl(attachmentUrl);
                    break;
                case 22:
                    pendingMessage.setPhotoUrl(attachmentUrl);
                    break;
                default:
                    AppLog.log("something weird happened here...");
                    break;
            }

            // Same send path as sendTextMessage, but with a 700 ms progress dialog. The
            // recipient's profile is fetched first so the push notification carries a fresh unread
            // count.
            ProgressDialogs.showProgressDialog(IndividualChatActivity.this, 700L);
            new OtherUserDetailsTask(IndividualChatActivity.this, new TaskCompleteListenerV2() {
                @Override
                public void onTaskCompleteV2(Object result) {

                }

                @Override
                public void onTaskCompleteV2(Object result, int tag) {
                    // A failed cast or null profile is ignored, and the send goes on with the last
                    // known unreadCount.
                    try {
                        UserProfile u = (UserProfile) result;
                        unreadCount = u.getUnreadMsgCount();
                    } catch (Exception ex) {
                    }

                    // Each step may throw. Any failure skips the rest, including clearing the text
                    // box, so the typed caption stays visible.
                    try {
                        //append message to end of list
                        ChatFirebase.appendMessage(chatRoomId, messages, pendingMessage);

                        ChatFirebase.updateLastMessage(chatRoom, pendingMessage);

                        ChatFirebase.sendChatPushNotification(chatRoom, pendingMessage, unreadCount);

                        messageEditText.setText("");

                    } catch (Exception ex) {
                    }
                }
            }
                    , recipientId).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        }
    }

    private void initData() {

            // Holds the signed-in user's id. It is used below to tell the sender apart from the
            // recipient among the participants.
            userId = SharedPrefs.getString("user_id", null);

            if (StringUtils.isNullOrEmpty(userId)) {
                AppLog.toast(IndividualChatActivity.this, "An error occurred");
                finish();
            }

            scrolledOnce = false;
            pendingAttachmentType = -1;
            pendingMessage = new ChatRoom.ChatMessage();

            taskListener = new TaskCompleteListenerV2() {
                @Override
                public void onTaskCompleteV2(Object result) {

                }

                @Override
                public void onTaskCompleteV2(Object result, int tag) {
                    AppLog.log("result + tag hit = " + tag);

                    // Tag 1039 carries an uploaded image URL, which goes to sendAttachment. Tags
                    // 21 and 1040 carry a local video URI, which starts VideoUploadTask.
                    switch (tag) {
                        case 1039:

                            try {
                                String url = (String) result;
                                sendAttachment(url);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }

                            break;
                        case 21:
                        case 1040:

                            String caption = null;

                            try {
                                // An empty or unreadable caption becomes "Video Attached:". The
                                // box is cleared before the upload starts, so the user can type
                                // again at once.
                                caption = messageEditText.getText().toString();
                                caption = caption.trim();
                            } catch (Exception ex) {
                            }

                            try {
                                if (StringUtils.isNullOrEmpty(caption))
                                    caption = "Video Attached:";

                                messageEditText.setText("");

                                String videoUri = (String) result;
                                AppLog.log("VIDEO URI PARSED BACK IN INDIVIDUAL CHAT ACTIVITY - " + videoUri);

                                // The task receives the current messages list and chat room as
                                // they are at this moment.
                                VideoUploadTask video = new VideoUploadTask(IndividualChatActivity.this, videoUri, caption,
                                        recipientId, senderId, messages, chatRoom);

                                video.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                            } catch (Exception e) {
                                AppLog.toast(IndividualChatActivity.this, "There was a problem uploading your video");
                            }

                            break;
                        default:
                            break;
                    }
                }
            };

            // Picks made in the attachment dialog report back through taskListener, keyed by the
            // tags handled above.
            cameraImageUtility = new CameraImageUtilities(IndividualChatActivity.this, IndividualChatActivity.this,
                    true, true, taskListener);

            // Cleared so that a participant missing from the room leaves its id, name and photo
            // null rather than stale.
            senderPhotoUrl = recipientPhotoUrl = senderName = recipientName = senderId = recipientId = null;

            chatRoom = GsonDataStore.getChatRoomObject();

            if(chatRoom == null){
                AppLog.toast(IndividualChatActivity.this, "An error has occurred");
                finish();
            }else{

                chatRoomId = chatRoom.getChatRoomId();

                // The participant whose id matches the stored user, ignoring case, becomes the
                // sender. Every other non-empty id is written to the recipient fields, so with
                // more than two participants the last one wins.
                for (ChatRoom.ChatParticipant chatParticipant : chatRoom.getParticipants()) {

                    // This local shadows the field. The comparison uses this.userId, and the
                    // adapter below receives the field.
                    String userId = chatParticipant.getUserId();

                    if (!StringUtils.isNullOrEmpty(userId)) {

                        if (userId.equalsIgnoreCase(this.userId)) {

                            senderId = chatParticipant.getUserId();
                            senderPhotoUrl = chatParticipant.getProfileImageUrl();
                            senderName = chatParticipant.getName();

                        } else {

                            recipientId = chatParticipant.getUserId();
                            recipientPhotoUrl = chatParticipant.getProfileImageUrl();
                            recipientName = chatParticipant.getName();

                        }
                    }
                }

                // The activity itself is passed as the adapter's listeners, which is how
                // foundBrokenChat, individualClicked and individualLongClicked get called.
                chatAdapter = new ChatMessageAdapter(this, this, this, this, userId);

            }
    }

    private void downloadVideo(final ChatRoom.ChatMessage message) {

        try {

            // Cleared so that onStop does not delete a file left over from an earlier download
            // while a new one is in flight.
            videoFile = null;
            new ImageUtilities.VideoDownloadTask(IndividualChatActivity.this, message.getVideoUrl(), new TaskCompleteListenerV2() {
                @Override
                public void onTaskCompleteV2(Object result) {

                }

                @Override
                public void onTaskCompleteV2(Object result, int tag) {
                    // Only tag 1044 delivers the downloaded file. It is shown in mode 1 through
                    // its file URI and deleted when the dialog closes; the video is then marked
                    // viewed.
                    if (tag == 1044) {
                        videoFile = (File) result;
                        ProgressDialog mediaDialog = ImageVideoDialogs.imageVideoDialogBuilder(IndividualChatActivity.this, 1, videoFile.toURI().toString());
                        mediaDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                            @Override
                            public void onDismiss(DialogInterface dialog) {
                                try {
                                    videoFile.delete();
                                } catch (Exception e) {
                                }
                            }
                        });
                        mediaDialog.show();
                        ChatFirebase.markVideoViewed(chatRoomId, message);
                    }
                }
            })
                    .executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);

        } catch (Exception e) {
            AppLog.toast(IndividualChatActivity.this, "There was a problem opening the attachment");
        }

    }

    /**
     * Needs titleView from setupToolbar and chatAdapter, names and photo URLs from initData, so it
     * must run after both.
     */
    private void bindViews() {

//  Recipient Image View - Make Circular and Load image from server
        recipientImage = (ImageView) findViewById(R.id.individual_chats_recipient_image);
//  Sender Image View - Make Circular and Load image from server
        senderImage = (ImageView) findViewById(R.id.individual_chats_sender_image);
        container =(RelativeLayout)findViewById(R.id.container);
        attachButton = (Button)findViewById(R.id.chatAttachButton);
        sendButton = (Button)findViewById(R.id.chatSendButton);
//  Message Edit Text - Set behavior
        messageEditText = (EditText) findViewById(R.id.messageEdit);
//  Text View - Recipient Name = setText
        friendLabel = (TextView) findViewById(R.id.friendLabel);
//  Text View - Sender Name = setText
        meLabel = (TextView) findViewById(R.id.meLbl);

        messagesRecyclerView = (RecyclerView) findViewById(R.id.messages_recycler_view);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(this);
        messagesRecyclerView.setLayoutManager(linearLayoutManager);
        messagesRecyclerView.setAdapter(chatAdapter);

        recipientImage.setOnClickListener(this);
        senderImage.setOnClickListener(this);
        friendLabel.setOnClickListener(this);
        meLabel.setOnClickListener(this);
        attachButton.setOnClickListener(this);
        sendButton.setOnClickListener(this);
        messageEditText.addTextChangedListener(this);
        // Starts disabled, and afterTextChanged enables it once the box holds any text.
        sendButton.setEnabled(false);
        meLabel.setText(senderName);
        friendLabel.setText(recipientName);
        titleView.setText(recipientName);
        AppUtils.setFont(IndividualChatActivity.this, new TextView[]{titleView}, false);

        // When no photo URL exists, no image is loaded into that view.
        if (!StringUtils.isNullOrEmpty(senderPhotoUrl))
            ImageUtilities.setCircularImageWithPicasso(senderPhotoUrl, senderImage, R.drawable.blank_profile_image2);

        if (!StringUtils.isNullOrEmpty(recipientPhotoUrl))
            ImageUtilities.setCircularImageWithPicasso(recipientPhotoUrl, recipientImage, R.drawable.blank_profile_image2);

        titleView.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {

                //open floating chat service - return to previous activity.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    if (!Settings.canDrawOverlays(IndividualChatActivity.this)) {
                        Intent intent = new Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, Uri.parse("package:" + IndividualChatActivity.this.getPackageName()));
                        startActivityForResult(intent, 555);
                    } else {
                        startFloatingChat();
                    }

                } else {
                    startFloatingChat();
                }

                // Returning true consumes the long press, so the title's click handler does not
                // also run on release.
                return true;
            }
        });
    }

    /**
     * The chat carries on in the overlay service, and this screen closes.
     */
    private void startFloatingChat() {
        startService(new Intent(IndividualChatActivity.this, FloatingChatService.class));
        finish();
    }

    private void setupToolbar() {
        toolbar = (Toolbar) findViewById(R.id.app_bar);
        titleView = (TextView) toolbar.findViewById(R.id.app_bar_title);
        titleView.setOnClickListener(IndividualChatActivity.this);
        setSupportActionBar(toolbar);
        // The built-in title is hidden, and the custom titleView is shown instead. Its empty text
        // is replaced with the recipient's name in bindViews.
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeButtonEnabled(true);
        getSupportActionBar().setDisplayShowTitleEnabled(false);
        getSupportActionBar().setHomeAsUpIndicator(ToolbarUtils.getToolbarBackArrow(IndividualChatActivity.this, AppConstants.COLOR_WHITE));
        titleView.setText("");
        titleView.setContentDescription("Chat Activity");
        titleView.setTextColor(AppConstants.COLOR_WHITE);
        toolbar.setBackgroundColor(AppConstants.COLOR_LOVE_LAB_PINK);
        AccessibilityUtils.setBackButtonContentDescription(IndividualChatActivity.this);
        toolbar.bringToFront();

    }

    private void listenForMessages(){

        AppLog.log("trying to get instance set to persisted");

            // rootReference is also used later by markLastMessageDelivered from onResume, which
            // runs after onCreate has set it here.
            database = ChatFirebase.getDatabase();

            rootReference = database.getReference();

        try {
                // Reads every message under chatMessages/<chatRoomId>, ordered by chatId. A
                // NullPointerException while building the query is only logged, and then no
                // listener is attached.
                messagesQuery = rootReference.child("chatMessages").child(chatRoomId).orderByChild("chatId");

                // The listener is kept in a field so onDestroy can remove it. Each change
                // redelivers the whole room, and the full list replaces the adapter's data.
                messagesQuery.addValueEventListener(messagesListener = new ValueEventListener() {
                    @Override
                    public void onDataChange(DataSnapshot dataSnapshot) {
                        try {
                            messages = ChatFirebase.toMessages(dataSnapshot);
                            chatAdapter.setMessages(messages);

                            int size = messages.size();

                            // The view scrolls only when the count grows. For example, with
                            // lastMessageCount 5 and a snapshot of 6 it smooth-scrolls to position
                            // 5, while a deleted placeholder that drops the count to 4 causes no
                            // scroll.
                            if (lastMessageCount < size) {

                                try {
                                    if (scrolledOnce)
                                        messagesRecyclerView.smoothScrollToPosition(size - 1);
                                    else {
                                        scrolledOnce = true;
                                        messagesRecyclerView.scrollToPosition(size - 1);
                                    }
                                } catch (Exception ex) {
                                }
                            }

                            lastMessageCount = size;

                        } catch (Exception ex) {
                        }
                    }

                    @Override
                    public void onCancelled(DatabaseError databaseError) {

                    }
                });
        } catch (NullPointerException e) {
                e.printStackTrace();
            }
    }

    private void showAttachmentDialog() {

        TrustLevelDialog dialog = new TrustLevelDialog(IndividualChatActivity.this, IndividualChatActivity.this);
        Window window = dialog.getWindow();
        WindowManager.LayoutParams lp = window.getAttributes();
        // Clearing FLAG_DIM_BEHIND keeps the chat visible behind the dialog.
        lp.flags &= ~WindowManager.LayoutParams.FLAG_DIM_BEHIND;
        window.setAttributes(lp);
        dialog.setlvl(428);
        // The dialog receives the shared camera utility, so its picks come back through
        // taskListener.
        dialog.setCameraImageUtility(cameraImageUtility);
        dialog.show();

    }

    private void sendTextMessage() {

        pendingMessage = new ChatRoom.ChatMessage();
        String message = messageEditText.getText().toString();

        // Text is trimmed, and whitespace-only input returns before any dialog or network call.
        try {
            message = message.trim();
            if (StringUtils.isNullOrEmpty(message))
                return;
        } catch (Exception ex) {
        }

        pendingMessage.setMessage(message);
        pendingMessage.setSender(senderId);
        pendingMessage.setRecipient(recipientId);
        pendingMessage.setViewedAt(0L);
        pendingMessage.setWebUrl("");
        pendingMessage.setPhotoUrl("");
        pendingMessage.setPhotoViewedAt(0L);
        pendingMessage.setPhotoViewed(false);
        pendingMessage.setVideoUrl("");
        pendingMessage.setVideoViewedAt(0L);
        pendingMessage.setVideoViewed(false);

        // The same send sequence as sendAttachment, with a 1000 ms progress dialog and no media
        // fields set.
        ProgressDialogs.showProgressDialog(IndividualChatActivity.this, 1000L);
        new OtherUserDetailsTask(IndividualChatActivity.this, new TaskCompleteListenerV2() {
            @Override
            public void onTaskCompleteV2(Object result) {

            }

            @Override
            public void onTaskCompleteV2(Object result, int tag) {
                try {
                    UserProfile u = (UserProfile) result;
                    unreadCount = u.getUnreadMsgCount();
                } catch (Exception ex) {
                }

                try {
                    //append message to end of list
                    ChatFirebase.appendMessage(chatRoomId, messages, pendingMessage);

                    ChatFirebase.updateLastMessage(chatRoom, pendingMessage);

                    ChatFirebase.sendChatPushNotification(chatRoom, pendingMessage, unreadCount);

                    messageEditText.setText("");

                } catch (Exception ex) {
                }
            }
        }
                , recipientId).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    private void updateParticipants() {

        // Runs on a pool thread because ApiCalls.getOtherUserDetails is called synchronously for
        // each participant.
        new AsyncTask<Void, Void, Void>() {

            @Override
            protected Void doInBackground(Void... params) {

                // Refresh participant data (FCM id, profile image) from the server.
                try {

                    participants = chatRoom.getParticipants();

                    if (!ListUtils.isListNullOrEmpty(participants)) {
                        List<ChatRoom.ChatParticipant> participants = chatRoom.getParticipants();

                        for(int i = 0; i < participants.size(); i++){

                            ChatRoom.ChatParticipant userProfile = participants.get(i);

                            // Any exception for one participant, including a null profile or photo
                            // URL, skips just that participant and moves on to the next.
                            if (userProfile != null) {

                                String userId = userProfile.getUserId();

                                try {
                                    UserProfile current = ApiCalls.getOtherUserDetails(userId);
                                    String photoUrl = LoveLabUtils.getPhotoUrl(current.getPhotos());
                                    String photoBase = userProfile.getProfileImageUrl();
                                    String locallyStoredFcmId = userProfile.getFcmId();

                                    try {
                                        // Taken only from the recipient's profile.
                                        if (userId != null && userId.equals(recipientId))
                                            unreadCount = current.getUnreadMsgCount();
                                    } catch (Exception ex) {
                                    }

                                    if (StringUtils.isNullOrEmpty(locallyStoredFcmId))
                                        locallyStoredFcmId = "";
                                    String serverFcmId = current.getFcmId();
                                    if (StringUtils.isNullOrEmpty(serverFcmId))
                                        serverFcmId = "";

                                    boolean fcmMatch = locallyStoredFcmId.equals("");

                                    if (!fcmMatch)
                                        if (serverFcmId.equals(locallyStoredFcmId))
                                            fcmMatch = true;

                                    // A non-empty server FCM id always replaces the stored one.
                                    // The photo URL is replaced only when it is non-empty and
                                    // differs.
                                    if (!StringUtils.isNullOrEmpty(serverFcmId))
                                        userProfile.setFcmId(serverFcmId);

                                    // Update photo URL
                                    if (!photoUrl.equals(photoBase) &&
                                            !StringUtils.isNullOrEmpty(photoUrl)) {
                                        userProfile.setProfileImageUrl(photoUrl);
                                    }

                                    try {
                                        // Writes the refreshed participant back to the room.
                                        ChatFirebase.addParticipant(chatRoom, userProfile);
                                    } catch (Exception ex) {
                                    }

                                } catch (Exception ex) {
                                }
                            }
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }

                return null;
            }

        }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);

    }

    private void markLastMessageDelivered() {
        try {

            // A one-time read of the room's messages, separate from the live listener in
            // listenForMessages.
            rootReference.child("chatMessages").child(chatRoomId).orderByChild("chatId").addListenerForSingleValueEvent(new ValueEventListener() {
                @Override
                public void onDataChange(DataSnapshot dataSnapshot) {
                    List<ChatRoom.ChatMessage> messages = ChatFirebase.toMessages(dataSnapshot);
                    String lastSender = chatRoom.getLastMessageSentBy();

                    // Only when someone else sent the last message is the final message marked
                    // viewed and the room marked read. An empty list throws on get(-1), and that
                    // exception is caught.
                    if (!StringUtils.isNullOrEmpty(lastSender) && !lastSender.equals(senderId) && messages != null)
                        try {
                            ChatFirebase.markMessageViewed(chatRoomId, messages.get(messages.size() - 1));
                            ChatFirebase.markChatRoomRead(chatRoom);
                        } catch (Exception e) {

                        }
                }

                @Override
                public void onCancelled(DatabaseError databaseError) {

                }
            });

        } catch (Exception ex) {
        }
    }

    private void exitChat() {
        finish();
        try {
            // Replaces the default closing animation with activity_close_exit.
            overridePendingTransition(0, R.anim.activity_close_exit);
        } catch (Exception ex) {
        }
    }

    @Override
    public void afterTextChanged(Editable s) {
        try {
            // Any text, even whitespace, enables the button. sendTextMessage then trims it and
            // ignores empty input.
            if (s.toString().length() > 0)
                sendButton.setEnabled(true);
            else
                sendButton.setEnabled(false);
        } catch (Exception ex) {
            sendButton.setEnabled(false);
        }
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void foundBrokenChat(ChatRoom.ChatMessage message) {

        // The adapter reports messages it cannot show, and they are deleted from the room.
        if (message != null)
            try {
                ChatFirebase.deleteMessage(chatRoomId, message);
            } catch (Exception ex) {
            }
    }

    @Override
    public void foundBrokenChatRoom(ChatRoom room) {

    }

    @Override
    public <T extends BaseResponse> void individualClicked(T message) {

    }

    @Override
    public <T extends BaseResponse> void individualClicked(T message, DataType type) {
        try {
            // Delegates to the Object overload with position 0.
            individualClicked((Object) message, type, 0);
        } catch (Exception ex) {
        }
    }

    @Override
    public <T extends BaseResponse> void individualClicked(T message, DataType type, int position) {

        try {
            individualClicked((Object) message, type, position);
        } catch (Exception ex) {
        }

    }

    @Override
    public void individualClicked(Object message, DataType type, int position) {
        try {

            ChatRoom.ChatMessage m = (ChatRoom.ChatMessage) message;

            String photoUrl = m.getPhotoUrl();
            String videoUrl = m.getVideoUrl();

            // A photo takes precedence over a video. Each opens only while not yet viewed, so
            // tapping viewed media does nothing.
            boolean attachmentFound = !StringUtils.isNullOrEmpty(photoUrl) || !StringUtils.isNullOrEmpty(videoUrl);

            if (attachmentFound) {
                if (!StringUtils.isNullOrEmpty(photoUrl)) {
                    if (!m.isPhotoViewed())
                        openAttachment(m);
                } else if (!StringUtils.isNullOrEmpty(videoUrl) && !m.isVideoViewed())
                    downloadVideo(m);
            }

        } catch (Exception ex) {
        }

    }

    @Override
    public <T extends BaseResponse> void individualLongClicked(Object message, DataType type) {
        try {
            // Copies the message text to the clipboard with the label "simple text". Empty text is
            // not copied.
            String text = ((ChatRoom.ChatMessage) message).getMessage();
            if (!StringUtils.isNullOrEmpty(text)) {
                ClipboardManager clipboard = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
                ClipData clip = ClipData.newPlainText("simple text", text);
                clipboard.setPrimaryClip(clip);
                AppLog.toast(IndividualChatActivity.this, "Message text has been copied to clipboard");
            }
        } catch (Exception ex) {
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {

        // Only codes owned by the camera utility are handled here. Recording 20, 21 or 22 before
        // delegating tells the later sendAttachment which field the URL belongs in, and other
        // codes leave the previous type in place.
        if (cameraImageUtility.doesCodeBelongToUtility(requestCode)) {

            // remember which kind of attachment the result belongs to
            switch (requestCode) {
                case 20:
                    pendingAttachmentType = 20;
                    break;
                case 21:
                    pendingAttachmentType = 21;
                    break;
                case 22:
                    pendingAttachmentType = 22;
                    break;
            }

            cameraImageUtility.afterOnActivityResult(requestCode, resultCode, data);
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onBackPressed() {
        exitChat();
    }

    @Override
    public void onClick(View v) {

        switch (v.getId()) {

            case R.id.app_bar_title:

                // The profile is opened only when a recipient was found. The fetched profile is
                // stored in GsonDataStore under SEARCHEDUSER before the profile activity starts.
                if (!StringUtils.isNullOrEmpty(recipientId)) {

                    ProgressDialogs.showProgressDialog(IndividualChatActivity.this);

                    new OtherUserDetailsTask(IndividualChatActivity.this, new TaskCompleteListenerV2() {
                        @Override
                        public void onTaskCompleteV2(Object result) {

                        }

                        @Override
                        public void onTaskCompleteV2(Object result, int tag) {
                            ProgressDialogs.dismissProgressDialog();

                            try {
                                UserProfile u = (UserProfile) result;
                                if (u != null) {
                                    GsonDataStore.putGsonData(DataType.SEARCHEDUSER, u);
                                    Intent intent = new Intent(IndividualChatActivity.this, NewProfileDetailsActivity.class);
                                    startActivity(intent);
                                }
                            } catch (Exception e) {
                            }
                        }
                    }, recipientId)
                            .executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                }

                break;
            case R.id.chatSendButton:
                sendTextMessage();
                break;
            case R.id.chatAttachButton:
                showAttachmentDialog();
                break;
        }
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setSecureWindow();
        setContentView(R.layout.individual_chats_activity);
        initData();
        setupToolbar();
        bindViews();
        listenForMessages();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Every menu item, including the toolbar's up arrow, closes the chat.
        exitChat();
        return true;
    }

    @Override
    protected void onPause() {
        // Closes any progress dialog left open by a send still in flight.
        ProgressDialogs.dismissProgressDialog();
        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Runs on every return to the screen, so messages received while away are marked viewed
        // and participant data is refreshed.
        markLastMessageDelivered();
        updateParticipants();
    }

    @Override
    protected void onStop() {
        try {
            // A null videoFile throws, and that exception is caught and ignored.
            videoFile.delete();
        } catch (Exception e) {
        }
        super.onStop();
    }

    @Override
    protected void onDestroy() {
        // Without this the listener would keep receiving updates for the room after the screen is
        // gone.
        if (messagesQuery != null && messagesListener != null)
            messagesQuery.removeEventListener(messagesListener);
        super.onDestroy();
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {

    }

    /**
     * Sends one video in two phases. First a placeholder message is written, then the video is
     * uploaded, and finally the placeholder is either filled in or deleted. All inputs are copied
     * at construction.
     */
    private class VideoUploadTask extends AsyncTask<Void, Void, Void> {

        private Context context;
        private String videoUri;
        /**
         * The task's own message object, separate from the activity's pendingMessage.
         */
        private ChatRoom.ChatMessage pendingMessage;
        private String videoUrl;
        private String caption;
        private String recipientId;
        private String chatRoomId;
        private long chatId;
        private List<ChatRoom.ChatMessage> messages;
        private String senderId;
        private ChatRoom chatRoom;

        public VideoUploadTask(Context context, String videoUri,
                               String caption, String recipientId, String senderId,
                               List<ChatRoom.ChatMessage> messages, ChatRoom chatRoom) {
            this.videoUri = videoUri;
            this.context = context;
            videoUrl = null;
            this.caption = caption;
            this.recipientId = recipientId;
            this.messages = messages;
            this.senderId = senderId;
            this.chatRoom = chatRoom;
            // A null room is replaced with an empty ChatRoom.
            if(this.chatRoom == null)
                this.chatRoom = new ChatRoom();
            this.chatRoomId = chatRoom.getChatRoomId();
        }

        @Override
        protected Void doInBackground(Void... params) {

            try {

                AppLog.log("starting video process");

                // The placeholder has empty text and pendingAttachment set to true, so it can show
                // as an upload in progress before any URL exists.
                if (pendingMessage == null)
                    pendingMessage = new ChatRoom.ChatMessage();

                pendingMessage.setMessage("");
                pendingMessage.setSender(senderId);
                pendingMessage.setRecipient(recipientId);
                pendingMessage.setViewedAt(0L);
                pendingMessage.setWebUrl("");
                pendingMessage.setTyping(false);
                pendingMessage.setPendingAttachment(true);

                pendingMessage.setPhotoUrl("");
                pendingMessage.setPhotoViewedAt(0L);
                pendingMessage.setPhotoViewed(false);

                pendingMessage.setVideoUrl("");
                pendingMessage.setVideoViewedAt(0L);
                pendingMessage.setVideoViewed(false);

                //append message to end of list
                chatId = ChatFirebase.addMessage(IndividualChatActivity.this.chatRoomId, messages, pendingMessage);

                AppLog.log("Sent first message via firebase (pending)");

                //upload video to cloudinary
                try {

                    File file = CameraImageUtilities.fixImageUriAndBuildFile(context, videoUri);
                    // Upload credentials come from the admin config entry "cloudinery", with the
                    // current time added as timestamp. The map is then reused for the upload
                    // options.
                    Map map = ApiHelper.getAdminConfigSynchronous("cloudinery");
                    map.put("timestamp", "" + DateUtils.getCurrentDateLong());
                    Cloudinary cloudinary = new Cloudinary(map);

                    map = new HashMap();
                    Transformation t = new Transformation().width(0.5).height(0.5).crop("limit");
                    map.put("tags", "aUser, LoveLab, Original, Android");
                    map.put("resource_type", "raw");
                    map.put("transformation", t);

                    Map map_ = cloudinary.uploader().upload(file, map);
                    Iterator it = map_.entrySet().iterator();

                    // The upload result is scanned for a key equal to "url", ignoring case. If
                    // none is found, videoUrl stays null.
                    while (it.hasNext()) {
                        Map.Entry pairs = (Map.Entry) it.next();
                        Object key = pairs.getKey();
                        Object value = pairs.getValue();

                        try {
                            if (key.toString().equalsIgnoreCase("url")) {
                                videoUrl = value.toString();
                                AppLog.log("video finished uploading to cloudinary. Url = " + videoUrl);
                            }
                        } catch (Exception ex) {
                        }
                    }

                } catch (Exception ex) {
                    ex.printStackTrace();
                }

                pendingMessage.setChatId(chatId);

                // Starts from the activity's last known count and refreshes it from the
                // recipient's profile when that call succeeds.
                int unreadCount = IndividualChatActivity.this.unreadCount;
                try {
                    unreadCount = ApiCalls.getOtherUserDetails(recipientId).getUnreadMsgCount();
                } catch (Exception ex) {
                }

                // A failed upload removes the placeholder. A successful one fills in the URL and
                // caption, clears the pending flag, updates the room, and sends the push
                // notification and notification-count increment.
                if (StringUtils.isNullOrEmpty(videoUrl)) {
                    //upload failed, remove the pending message
                    ChatFirebase.deleteMessage(chatRoomId, pendingMessage);

                } else {
                    //upload succeeded, complete the pending message
                    pendingMessage.setVideoUrl(videoUrl);
                    pendingMessage.setMessage(caption);
                    pendingMessage.setPendingAttachment(false);

                    ChatFirebase.updateMessage(chatRoomId, pendingMessage);
                    ChatFirebase.updateLastMessage(chatRoom, pendingMessage);
                    ChatFirebase.sendChatPushNotification(chatRoom, pendingMessage, unreadCount);
                    ApiCalls.incrementNotificationCount(recipientId);

                    AppLog.log("Finished ALL calls. No problems.");
                }
            } catch (Exception e) {
                AppLog.log("Async error");
                e.printStackTrace();
            }
            return null;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected void onPostExecute(Void result) {
            super.onPostExecute(result);
            // Runs on the main thread after the task, whether the upload succeeded or not, to stop
            // the adapter's loading indicators.
            chatAdapter.stopLoaders();
        }
    }
}
