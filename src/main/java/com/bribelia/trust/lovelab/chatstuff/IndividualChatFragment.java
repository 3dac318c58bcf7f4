/*
 * Shows a one-to-one chat room backed by Firebase and lets the current user send text, photo and
 * video messages in it. onCreateView runs initChat, then bindViews, then listenForMessages.
 * initChat reads the mode, the stored user id, the chat room and its participants, and builds the
 * adapter. bindViews wires that adapter and those names into the views. listenForMessages streams
 * the room's messages into the adapter. Text and photo sends first fetch the recipient's profile
 * to refresh unreadMsgCount, then append the message, update the room's last message and push a
 * notification. Videos go through VideoUploadTask, and each onResume marks the last message read
 * and refreshes participant data in the background.
 */
package com.bribelia.trust.lovelab.chatstuff;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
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
import com.bribelia.trust.lovelab.chatcallbacks.BrokenChatListener;
import com.bribelia.trust.lovelab.chatcallbacks.ChatLinkListener;
import com.bribelia.trust.lovelab.chatcallbacks.IndividualClickListener;
import com.bribelia.trust.lovelab.chatcallbacks.IndividualLongClickListener;
import com.bribelia.trust.lovelab.datapersist.DataType;
import com.bribelia.trust.lovelab.datapersist.GsonDataStore;
import com.bribelia.trust.lovelab.entity.BaseResponse;
import com.bribelia.trust.lovelab.entity.ChatRoom;
import com.bribelia.trust.lovelab.entity.UserProfile;
import com.bribelia.trust.lovelab.fromoldapp.backend.OtherUserDetailsTask;
import com.bribelia.trust.lovelab.fromoldapp.utils.ProgressDialogs;
import com.bribelia.trust.lovelab.fromoldapp.utils.TaskCompleteListenerV2;
import com.bribelia.trust.lovelab.fromoldapp.utils.TrustLevelDialog;
import com.bribelia.trust.lovelab.misc.AppLog;
import com.bribelia.trust.lovelab.newuistuff.NewProfileDetailsActivity;
import com.bribelia.trust.lovelab.utilities.CameraImageUtilities;
import com.bribelia.trust.lovelab.utilities.DateUtils;
import com.bribelia.trust.lovelab.utilities.ImageUtilities;
import com.bribelia.trust.lovelab.utilities.ImageVideoDialogs;
import com.bribelia.trust.lovelab.utilities.ListUtils;
import com.bribelia.trust.lovelab.utilities.LoveLabUtils;
import com.bribelia.trust.lovelab.utilities.SharedPrefs;
import com.bribelia.trust.lovelab.utilities.StringUtils;

import java.io.File;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * Serves as its own text watcher and click handler, and initChat passes this instance three times
 * to the ChatMessageAdapter constructor, so message-level callbacks from the list come back into
 * the listener methods below.
 */
public class IndividualChatFragment
        extends Fragment
        implements
        TextWatcher,
        View.OnClickListener,
        BrokenChatListener,
        ChatLinkListener,
        IndividualClickListener,
        IndividualLongClickListener {

    /**
     * Set only when mode is 90, by casting the host activity. onStop clears it, so after the first
     * stop, bindViews and other callers find it null and skip notifying the host.
     */
    private ChatLinkListener linkListener;

    private ChatMessageAdapter
            adapter;
    private RecyclerView
            messagesList;
    private ImageView
            recipientImage,
            senderImage;
    private TextView
            friendLabel,
            meLabel;
    private Button
            sendButton,
            attachButton;
    private RelativeLayout
            container;
    private EditText
            messageInput;

    /**
     * Receives results from imagePicker, with the tag in calledFrom. Tag 1039 carries an
     * attachment URL for sendAttachment, tags 21 and 1040 carry a local video URI for
     * VideoUploadTask, and other tags are ignored.
     */
    private TaskCompleteListenerV2 taskCallback;
    /**
     * Starts at -1 in initChat and is set to the request code 20, 21 or 22 in onActivityResult.
     * sendAttachment reads it to pick both the default caption and whether the URL goes into the
     * photo or the video field.
     */
    private int attachmentType;
    private CameraImageUtilities imagePicker;
    private File tempFile;
    /**
     * lastMessageCount is the list size seen by the previous snapshot and starts at 0, so the
     * first non-empty snapshot triggers a scroll. unreadMsgCount holds the recipient's count
     * passed to push notifications. mode comes from the "param1" argument.
     */
    private int
            lastMessageCount,
            unreadMsgCount,
            mode;

    /**
     * Replaced wholesale by each messages snapshot and null until the first one arrives. The send
     * paths and VideoUploadTask pass it to ChatFirebase.
     */
    private List<ChatRoom.ChatMessage>
            messages;
    private List<ChatRoom.ChatParticipant>
            participants;

    /**
     * Filled by initChat from the room's participants. senderId and myName belong to the
     * participant whose id matches currentUserId ignoring case, and the recipient fields belong to
     * another participant.
     */
    private String
            friendName,
            myName,
            chatRoomId,
            friendProfileImageUrl,
            myProfileImageUrl,
            senderId,
            currentUserId,
            recipientId;

    private ChatRoom
            chatRoom;
    /**
     * Rebuilt at the start of every send. The profile-fetch callbacks read this field when they
     * run, not a copy taken at send time, so they send whatever it holds at that moment.
     */
    private ChatRoom.ChatMessage
            pendingMessage;

    private FirebaseDatabase
            database;
    private DatabaseReference
            databaseRef;
    /**
     * The query and listener are kept so onDestroyView can detach exactly the listener added in
     * listenForMessages.
     */
    private Query
            messagesQuery;
    private ValueEventListener
            messagesListener;

    /**
     * Makes the first jump to the newest message instant and later ones animated.
     */
    private boolean
            scrolledOnce;

    /**
     * Fragments need a public no-argument constructor so the framework can re-create them;
     * arguments travel in the Bundle set by newInstance instead.
     */
    public IndividualChatFragment() {

    }

    /**
     * param1 is read back as mode in initChat, where 90 links the fragment to its host activity.
     * param2 is stored under the "param2" key.
     */
    public static IndividualChatFragment newInstance(int param1, String param2) {
        IndividualChatFragment fragment = new IndividualChatFragment();
        Bundle args = new Bundle();
        args.putInt("param1", param1);
        args.putString("param2", param2);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * FLAG_SECURE is set on the host activity's whole window, which blocks screenshots and hides
     * the content in the recent-apps view. Nothing here clears it.
     */
    private void setSecureFlag() {
        getActivity().getWindow().setFlags(WindowManager.LayoutParams.FLAG_SECURE,
                WindowManager.LayoutParams.FLAG_SECURE);
    }


    /**
     * Depends on initChat having run first, since it uses the adapter, names and image URLs that
     * initChat fills in. The send button starts disabled until afterTextChanged sees text.
     */
    private void bindViews(View view) {
        //image views
        recipientImage = (ImageView) view.findViewById(R.id.individual_chats_recipient_image);
        senderImage = (ImageView) view.findViewById(R.id.individual_chats_sender_image);

        //container
        container = (RelativeLayout) view.findViewById(R.id.container);

        //buttons
        attachButton = (Button) view.findViewById(R.id.chatAttachButton);
        sendButton = (Button) view.findViewById(R.id.chatSendButton);

        //texts
        messageInput = (EditText) view.findViewById(R.id.messageEdit);
        friendLabel = (TextView) view.findViewById(R.id.friendLabel);
        meLabel = (TextView) view.findViewById(R.id.meLbl);

        //recycler view
        messagesList = (RecyclerView) view.findViewById(R.id.messages_recycler_view);
        // The default LinearLayoutManager lays messages out vertically from the top, so the newest
        // message is at index size - 1, which is where listenForMessages scrolls.
        LinearLayoutManager manager = new LinearLayoutManager(getActivity());
        messagesList.setLayoutManager(manager);
        messagesList.setAdapter(adapter);

        //on click listeners
        recipientImage.setOnClickListener(this);
        senderImage.setOnClickListener(this);
        friendLabel.setOnClickListener(this);
        meLabel.setOnClickListener(this);
        attachButton.setOnClickListener(this);
        sendButton.setOnClickListener(this);

        //text watchers
        messageInput.addTextChangedListener(this);

        sendButton.setEnabled(false);
        meLabel.setText(myName);
        friendLabel.setText(friendName);
        if (!StringUtils.isNullOrEmpty(friendName)) {
            // In mode 90 with a known friend name, the name is handed to the host through
            // chatFragmentLinkSelected with link -1. Mode 91 and every other mode do nothing here.
            if (mode == 90) {
                if (linkListener != null) {
                    linkListener.chatFragmentLinkSelected(friendName, -1);
                }
            } else if (mode == 91) {
            }
        }
        // Images are requested only for non-empty URLs; otherwise the image views keep whatever
        // the layout shows.
        if (!StringUtils.isNullOrEmpty(myProfileImageUrl)) {
            ImageUtilities.setCircularImageWithPicasso(myProfileImageUrl, senderImage, R.drawable.blank_profile_image2);
        }
        if (!StringUtils.isNullOrEmpty(friendProfileImageUrl)) {
            ImageUtilities.setCircularImageWithPicasso(friendProfileImageUrl, recipientImage, R.drawable.blank_profile_image2);
        }
    }

    /**
     * Opens the photo in a dialog built with type 0 and marks the photo viewed as soon as the
     * dialog is shown. playVideo does this on dismiss instead. Any exception along the way is
     * reported with a toast.
     */
    private void showAttachment(ChatRoom.ChatMessage chatMessage) {
        try {
            ProgressDialog pd = ImageVideoDialogs.
                    imageVideoDialogBuilder(getActivity(),
                            0,
                            chatMessage.getPhotoUrl());

            pd.show();
            ChatFirebase.markPhotoViewed(chatRoomId, chatMessage);
        } catch (Exception ex) {
            AppLog.toast(getActivity(), "There was a problem opening the attachment");
        }
    }

    /**
     * Reached from taskCallback tag 1039 with the attachment URL.
     */
    private void sendAttachment(String attachmentUrl) {

        //in case there was a problem with retrieving the attachment
        if (StringUtils.isNullOrEmpty(attachmentUrl)) {
            AppLog.m("trying to send attachment but url is null or empty");

            //send it as a text-only message
            sendTextMessage();
        } else {
            pendingMessage = new ChatRoom.ChatMessage();
            String defaultImageMessage = null;

            //get message in text box if there is one
            try {
                // The try absorbs any failure reading the input, leaving the caption null so the
                // default below applies.
                defaultImageMessage = messageInput.getText().toString();
                defaultImageMessage = defaultImageMessage.trim();
            } catch (Exception ex) {
                //nothing here
            }
            // An empty caption gets a default by type; for example attachmentType 21 with a blank
            // input gives "Video Attached:". With -1 or any other value the caption stays null and
            // only a log line is written.
            if (StringUtils.isNullOrEmpty(defaultImageMessage)) {
                switch (attachmentType) {
                    case 20:
                        defaultImageMessage = "Photo Attached:";
                        break;
                    case 21:
                        defaultImageMessage = "Video Attached:";
                        break;
                    case 22:
                        defaultImageMessage = "Photo Attached:";
                        break;
                    default:

                        AppLog.m("something weird happened here...");
                        break;
                }
            }
            pendingMessage.setMessage(defaultImageMessage);
            pendingMessage.setSender(senderId);
            pendingMessage.setRecipient(recipientId);
            pendingMessage.setViewedAt(0L);
            pendingMessage.setWebUrl("");

            //reset old photo info. More than likely already done,
            //but good precaution
            pendingMessage.setPhotoUrl("");
            pendingMessage.setPhotoViewedAt(0L);
            pendingMessage.setPhotoViewed(false);

            //reset video info too
            pendingMessage.setVideoUrl("");
            pendingMessage.setVideoViewedAt(0L);
            pendingMessage.setVideoViewed(false);

            // 20 and 22 store the URL as a photo, 21 as a video. Any other value leaves both URL
            // fields empty, so the message goes out with only its caption.
            switch (attachmentType) {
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
                    AppLog.m("something weird happened here...");
                    break;
            }

            //send notification and append message in one step
            ProgressDialogs.showProgressDialog(getActivity(), 700L);
            // Fetches the recipient's profile before sending. If the result is not a UserProfile
            // or is null, the first try fails and the previous unreadMsgCount is kept. The second
            // try runs append, last-message update, push and input clearing in that order; an
            // exception stops the remaining steps and leaves the typed text in place.
            OtherUserDetailsTask task = new OtherUserDetailsTask(getActivity(), new TaskCompleteListenerV2(){

                @Override
                public void onTaskCompleteV2(Object result) {
                }

                @Override
                public void onTaskCompleteV2(Object result, int calledFrom) {


                    try {

                        UserProfile profile = (UserProfile) result;
                        unreadMsgCount = profile.getUnreadMsgCount();

                    } catch (Exception ex) {

                    }


                    try {
                        ChatFirebase.appendMessage(chatRoomId, messages, pendingMessage);
                        ChatFirebase.updateLastMessage(chatRoom, pendingMessage);
                        ChatFirebase.sendChatPushNotification(chatRoom, pendingMessage, unreadMsgCount);
                        messageInput.setText("");

                    } catch (Exception ex) {
                    }
                }
            }, recipientId);
            task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        }

    }

    /**
     * Must run before bindViews and listenForMessages. A missing user id or chat room produces a
     * toast and finishes the host activity.
     */
    private void initChat() {
        mode = getArguments().getInt("param1");
        if (mode == 90) {
            // Mode 90 requires the host to be an IndividualChatActivityV2, otherwise this cast
            // throws ClassCastException.
            linkListener = (IndividualChatActivityV2) getActivity();
        } else {
            linkListener = null;
        }

        // Read from SharedPrefs key "user_id". It is used below to tell the current user's
        // participant entry apart from the other one.
        currentUserId = SharedPrefs.getString("user_id", null);
        if (StringUtils.isNullOrEmpty(currentUserId)) {
            AppLog.toast(getActivity(), "An error occurred");
            getActivity().finish();
        }

        // Reset so that the first snapshot after creation jumps to the bottom without animation.
        scrolledOnce = false;

        //set default attachment type
        attachmentType = -1;

        pendingMessage = new ChatRoom.ChatMessage();

        // The imagePicker reports every result through this callback, and calledFrom decides the
        // route.
        taskCallback = new TaskCompleteListenerV2() {
            @Override
            public void onTaskCompleteV2(Object result) {
            }

            @Override
            public void onTaskCompleteV2(Object result, int calledFrom) {


                AppLog.m("result + tag hit = " + calledFrom);

                switch (calledFrom) {
                    case 1039:

                    {

                        try {
                            // A non-String result throws ClassCastException here, which is printed
                            // and nothing is sent.
                            String attachmentUrl = (String) result;
                            sendAttachment(attachmentUrl);

                        } catch (Exception ex) {
                            ex.printStackTrace();
                        }
                    }
                        break;
                    case 21:
                    case 1040:
                    {
                        // Tags 21 and 1040 share this block, and their result is a local video
                        // URI, not an uploaded URL.
                        String attachmentText = null;
                        //get message in text box if there is one
                        try {
                            attachmentText = messageInput.getText().toString();
                            attachmentText = attachmentText.trim();
                        } catch (Exception ex) {
                            //nothing here
                        }
                        try {
                            if (StringUtils.isNullOrEmpty(attachmentText)) {
                                attachmentText = "Video Attached:";
                            }

                            // The caption has already been captured in attachmentText, so clearing
                            // the input before the upload starts does not lose it.
                            messageInput.setText("");

                            String videoUri = ((String) result);
                            AppLog.m("VIDEO URI PARSED BACK IN INDIVIDUAL CHAT ACTIVITY - " +
                                    videoUri);
                            // The task gets the current messages list and chatRoom as they are
                            // now; a later snapshot replacing the messages field does not change
                            // the task's list.
                            VideoUploadTask task = new VideoUploadTask(getActivity(), videoUri, attachmentText, recipientId, senderId, messages, chatRoom);
                            task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);

                        } catch (Exception ex) {
                            AppLog.toast(getActivity(),
                                    "There was a problem uploading your video");
                        }
                    }
                        break;

                }

            }
        };
        // Results of this utility come back through onActivityResult and then taskCallback.
        imagePicker = new CameraImageUtilities(
                getActivity(), getActivity(), true, true, taskCallback);


        //setup profile object
        friendProfileImageUrl = null;
        myProfileImageUrl = null;
        friendName = null;
        myName = null;
        recipientId = null;
        senderId = null;

        ChatRoom chatRoomObject = GsonDataStore.getChatRoomObject();

        chatRoom = chatRoomObject;

        if (chatRoom == null) {
            AppLog.toast(getActivity(), "An error has occurred");
            getActivity().finish();
        } else {
            //setup members
            chatRoomId = chatRoom.getChatRoomId();
            List<ChatRoom.ChatParticipant> participants = chatRoom.getParticipants();
            // Example: participants [me, B] with currentUserId "me" give senderId "me" and
            // recipientId "B". Entries with an empty id are skipped. If several other participants
            // exist, the last one wins the recipient fields.
            for (ChatRoom.ChatParticipant participant : participants) {
                String userId = participant.getUserId();

                if (!StringUtils.isNullOrEmpty(userId)) {
                    if (userId.equalsIgnoreCase(currentUserId)) {
                        senderId = participant.getUserId();
                        myProfileImageUrl = participant.getProfileImageUrl();
                        myName = participant.getName();
                    } else {
                        recipientId = participant.getUserId();
                        friendProfileImageUrl = participant.getProfileImageUrl();
                        friendName = participant.getName();
                    }
                }
            }
            // The adapter exists only when a room was found; bindViews then attaches it to the
            // RecyclerView.
            adapter = new ChatMessageAdapter(getActivity(),
                    this,
                    this,
                    this, currentUserId);
        }


    }

    /**
     * Does nothing for a null message or an empty video URL. Unlike showAttachment, the video is
     * marked viewed when the dialog is dismissed, and a failure while marking is ignored.
     */
    private void playVideo(ChatRoom.ChatMessage chatMessage) {
        if (chatMessage != null) {
            String videoUrl = chatMessage.getVideoUrl();
            if (!StringUtils.isNullOrEmpty(videoUrl)) {
                try {
                    ProgressDialog pd =
                            ImageVideoDialogs.imageVideoDialogBuilder(getActivity(),
                                    1,
                                    videoUrl);

                    pd.setOnDismissListener(new DialogInterface.OnDismissListener() {
                        @Override
                        public void onDismiss(DialogInterface dialog) {
                            try {
                                ChatFirebase.markVideoViewed(chatRoomId, chatMessage);
                            } catch (Exception ex) {

                            }
                        }
                    });

                    pd.show();
                } catch (Exception ex) {
                    AppLog.toast(getActivity(), "An error occurred");
                }
            }
        }
    }

    /**
     * Attaches a listener that stays active until onDestroyView. The path is
     * chatMessages/<chatRoomId>, ordered by each message's "chatId" child. Every change reloads
     * the full list into the adapter.
     */
    private void listenForMessages() {
        AppLog.m("trying to get instance set to persisted");
        database = ChatFirebase.getDatabase();
        databaseRef = database.getReference();
        try {
            messagesQuery = databaseRef.child("chatMessages").child(chatRoomId).orderByChild("chatId");
            messagesQuery.addValueEventListener(messagesListener = new ValueEventListener() {

                        @Override
                        public void onDataChange(DataSnapshot snapshot) {
                            try {
                                messages = ChatFirebase.toMessages(snapshot);
                                adapter.setMessages(messages);
                                int currentCount = messages.size();

                                // Scrolls only when the count grew. Example: 5 messages before and
                                // 6 now scrolls to position 5. A deletion from 6 to 5 does not
                                // scroll but still updates lastMessageCount.
                                if (lastMessageCount < currentCount) {
                                    //we have a new message .. scroll to bottom
                                    try {
                                        if (scrolledOnce) {
                                            //just use smooth scrolling since we've already scrolled once
                                            //before
                                            messagesList.smoothScrollToPosition(currentCount - 1);
                                        } else {
                                            scrolledOnce = true;
                                            messagesList.scrollToPosition(currentCount - 1);
                                        }
                                    } catch (Exception ex) {
                                        //position doesn't exist or something, prevents crashing
                                    }
                                }
                                // Stored on every snapshot, including ones that did not scroll, so
                                // growth is always measured against the last snapshot.
                                lastMessageCount = currentCount;
                            } catch (Exception ex) {
                                //something went wrong here, but we won't crash
                            }
                        }

                        // Cancellation is ignored, so the list keeps the last snapshot shown.
                        @Override
                        public void onCancelled(DatabaseError databaseError) {

                        }
                    }

            );
        } catch (NullPointerException ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Clearing the FLAG_DIM_BEHIND bit leaves the chat behind the picker undimmed. The dialog gets
     * level 428 and the imagePicker, so a selection continues through onActivityResult and
     * taskCallback.
     */
    private void showAttachmentPicker() {
        TrustLevelDialog dialog = new TrustLevelDialog(getActivity(),
                getActivity());
        Window myWindow = dialog.getWindow();
        WindowManager.LayoutParams lp = myWindow.getAttributes();
        lp.flags &= ~WindowManager.LayoutParams.FLAG_DIM_BEHIND;
        myWindow.setAttributes(lp);
        dialog.setlvl(428);
        dialog.setCameraImageUtility(imagePicker);
        dialog.show();
    }

    /**
     * Sends the typed text using the same profile-fetch flow as sendAttachment.
     */
    private void sendTextMessage() {
        pendingMessage = new ChatRoom.ChatMessage();
        String message = messageInput.getText().toString();
        try {
            message = message.trim();
            // The check uses the trimmed text, so input of only spaces, which still enables the
            // send button, is dropped here after pendingMessage has already been replaced.
            if (StringUtils.isNullOrEmpty(message)) {
                return;
            }
        } catch (Exception ex) {

        }
        pendingMessage.setMessage(message);
        pendingMessage.setSender(senderId);
        pendingMessage.setRecipient(recipientId);
        pendingMessage.setViewedAt(0L);
        pendingMessage.setWebUrl("");

        //reset photo info
        pendingMessage.setPhotoUrl("");
        pendingMessage.setPhotoViewedAt(0L);
        pendingMessage.setPhotoViewed(false);

        //reset video info too
        pendingMessage.setVideoUrl("");
        pendingMessage.setVideoViewedAt(0L);
        pendingMessage.setVideoViewed(false);

        //send notification and append message in one step
        ProgressDialogs.showProgressDialog(getActivity(), 1000L);

        // Same two-step callback as in sendAttachment: refresh unreadMsgCount if the profile
        // loads, then append, update the last message, push and clear the input.
        OtherUserDetailsTask task = new OtherUserDetailsTask(getActivity(), new TaskCompleteListenerV2(){

            @Override
            public void onTaskCompleteV2(Object result) {
            }

            @Override
            public void onTaskCompleteV2(Object result, int calledFrom) {


                try {

                    UserProfile profile = (UserProfile) result;
                    unreadMsgCount = profile.getUnreadMsgCount();

                } catch (Exception ex) {

                }


                try {
                    ChatFirebase.appendMessage(chatRoomId, messages, pendingMessage);
                    ChatFirebase.updateLastMessage(chatRoom, pendingMessage);
                    ChatFirebase.sendChatPushNotification(chatRoom, pendingMessage, unreadMsgCount);
                    messageInput.setText("");

                } catch (Exception ex) {
                }
            }
        }, recipientId);
        task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);

    }


    /**
     * Runs on a thread-pool thread on every resume. For each participant it loads the server
     * profile, keeps the recipient's unread count, copies over a non-empty FCM id and a changed
     * non-empty thumbnail, and writes the participant back. An inner try keeps one participant's
     * failure from stopping the others.
     */
    private void refreshParticipants() {
        AsyncTask<Void, Void, Void> task = new AsyncTask<Void, Void, Void>() {
            @Override
            protected Void doInBackground(Void... params) {

                try {
                    participants = chatRoom.getParticipants();

                    if (!ListUtils.isListNullOrEmpty(participants)) {

                        //check if participants have been updated
                        List<ChatRoom.ChatParticipant> participants = chatRoom.getParticipants();
                        for (int i = 0; i < participants.size(); i++) {
                            ChatRoom.ChatParticipant currentParticipant = participants.get(i);
                            if (currentParticipant != null) {
                                String participantId = currentParticipant.getUserId();
                                try {

                                    // Called once per participant, the current user included.
                                    UserProfile user = ApiCalls.getOtherUserDetails(participantId);
                                    String newThumb = LoveLabUtils.getPhotoUrl(user.getPhotos());
                                    String oldThumb = currentParticipant.getProfileImageUrl();

                                    //fcm ids
                                    String oldFcmId = currentParticipant.getFcmId();

                                    try {
                                        // Only the recipient's profile updates unreadMsgCount; the
                                        // current user's own count is not used.
                                        if (participantId != null && participantId.equals(recipientId))
                                            unreadMsgCount = user.getUnreadMsgCount();
                                    } catch (Exception ex) {

                                    }

                                    // Both ids are normalized to "" so the comparisons below never
                                    // see null.
                                    if (StringUtils.isNullOrEmpty(oldFcmId)) {
                                        oldFcmId = "";
                                    }
                                    String newFcmId = user.getFcmId();
                                    if (StringUtils.isNullOrEmpty(newFcmId)) {
                                        newFcmId = "";
                                    }

                                    if (!oldFcmId.equals("") && newFcmId.equals(oldFcmId)) {
                                    }

                                    // An empty id from the server leaves the stored FCM id
                                    // unchanged.
                                    if (!StringUtils.isNullOrEmpty(newFcmId)) {
                                        currentParticipant.setFcmId(newFcmId);
                                    }

                                    //update the thumbnail if it changed
                                    if (!newThumb.equals(oldThumb) && !StringUtils.isNullOrEmpty(newThumb)) {
                                        currentParticipant.setProfileImageUrl(newThumb);
                                    }

                                    //finally, persist the updates
                                    try {
                                        // Written back on every pass, whether or not anything
                                        // changed.
                                        ChatFirebase.addParticipant(chatRoom, currentParticipant);
                                    } catch (Exception ex) {

                                    }

                                } catch (Exception ex) {

                                }
                            }
                        }
                    }
                } catch (Exception ex) {
                    ex.printStackTrace();
                }

                return null;
            }
        };
        task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    //method to mark chat rooms and individual messages as read
    private void markLastMessageRead() {
        try {
            databaseRef.child("chatMessages").child(chatRoomId).orderByChild("chatId").addListenerForSingleValueEvent(
                    new ValueEventListener() {

                        @Override
                        public void onDataChange(DataSnapshot snapshot) {
                            List<ChatRoom.ChatMessage> messages = ChatFirebase.toMessages(snapshot);
                            // The sender is taken from the locally stored chatRoom, not from the
                            // snapshot just read.
                            String messageSentBy = chatRoom.getLastMessageSentBy();
                            if (!StringUtils.isNullOrEmpty(messageSentBy)) {
                                if (!messageSentBy.equals(senderId)) {
                                    if (messages != null) {
                                        try {
                                            //mark last message as seen
                                            ChatFirebase.markMessageViewed(chatRoomId, messages.get(messages.size() - 1));
                                            ChatFirebase.markChatRoomRead(chatRoom);
                                        } catch (Exception ex) {
                                            //nothing here
                                        }
                                    }
                                }
                            }
                        }

                        @Override
                        public void onCancelled(DatabaseError databaseError) {

                        }
                    }

            );
        } catch (Exception ex) {
            //nothing here
        }
    }

    /**
     * Enables sending for any non-empty text, counting whitespace; sendTextMessage does the
     * trimming.
     */
    @Override
    public void afterTextChanged(Editable s) {
        try {

            String st = s.toString();

            if (st.length() > 0) {
                sendButton.setEnabled(true);
            } else {
                sendButton.setEnabled(false);
            }

        } catch (Exception ex) {
            sendButton.setEnabled(false);
        }
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    /**
     * Only mode 90 with link 1066 and a known recipient does anything: it loads the recipient's
     * profile and opens NewProfileDetailsActivity. Other links, including the -1 sent from
     * bindViews, are ignored.
     */
    @Override
    public void chatFragmentLinkSelected(Object item, int whichLink) {
        if (mode == 90) {
            if (whichLink == 1066) {
                //open up the recipient's profile
                if (!StringUtils.isNullOrEmpty(recipientId)) {

                    ProgressDialogs.showProgressDialog(getActivity());

                    OtherUserDetailsTask task = new OtherUserDetailsTask(getActivity(),
                            new TaskCompleteListenerV2() {
                                @Override
                                public void onTaskCompleteV2(Object result) {
                                }

                                @Override
                                public void onTaskCompleteV2(Object result, int calledFrom) {
                                    // The progress dialog is dismissed before the result is
                                    // checked, so a failed load leaves no dialog on screen.
                                    ProgressDialogs.dismissProgressDialog();

                                    try {
                                        UserProfile userProfile = (UserProfile) result;
                                        if (userProfile != null) {

                                            //set user in gsondata store
                                            GsonDataStore.putGsonData(DataType.SEARCHEDUSER, userProfile);

                                            Intent newProfileIntent = new Intent(getActivity(),
                                                    NewProfileDetailsActivity.class);
                                            startActivity(newProfileIntent);
                                        }
                                    } catch (Exception ex) {

                                    }
                                }
                            },
                            recipientId);
                    task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);

                }
            }
        } else if (mode == 91) {
        }
    }

    @Override
    public void foundBrokenChat(ChatRoom.ChatMessage chatMessage) {
        // Deletes the message reported by the adapter from this room in Firebase; null is ignored.
        if (chatMessage != null) {
            try {
                ChatFirebase.deleteMessage(chatRoomId, chatMessage);
            } catch (Exception ex) {
                //nothing here
            }
        }
    }

    /**
     * A broken room is ignored.
     */
    @Override
    public void foundBrokenChatRoom(ChatRoom chatRoom) {
        //nothing here
    }

    @Override
    public <T extends BaseResponse> void individualClicked(T item) {
        //do nothing here, not used
    }

    @Override
    public <T extends BaseResponse> void individualClicked(T item, DataType type) {
        // Casting to Object makes Java pick the non-generic overload, since Object does not
        // satisfy T extends BaseResponse. That avoids calling this method again, and the
        // two-argument form uses position 0.
        try {
            individualClicked(((Object) item), type, 0);
        } catch (Exception ex) {
            //nothing here
        }
    }

    @Override
    public <T extends BaseResponse> void individualClicked(T item, DataType type, int position) {
        try {
            individualClicked(((Object) item), type, position);
        } catch (Exception ex) {
            //nothing here
        }

    }

    /**
     * The item must be a ChatRoom.ChatMessage; anything else fails the cast and is silently
     * ignored. A photo URL takes precedence over a video URL, and an attachment that is already
     * viewed is not reopened.
     */
    @Override
    public void individualClicked(Object item, DataType type, int position) {
        try {

            ChatRoom.ChatMessage chatMessage = (ChatRoom.ChatMessage) item;
            boolean attachmentPresent = false;

            final String photoUrl = chatMessage.getPhotoUrl();
            final String videoUrl = chatMessage.getVideoUrl();

            if (!StringUtils.isNullOrEmpty(photoUrl)) {
                attachmentPresent = true;
            }
            if (!StringUtils.isNullOrEmpty(videoUrl)) {
                attachmentPresent = true;
            }

            if (attachmentPresent) {
                // The disclaimer appears only while "first_time_view_attachment" is unset or true.
                // Saving false before showing means it appears once even if the app closes
                // mid-dialog.
                if (SharedPrefs.getBoolean("first_time_view_attachment", true)) {
                    SharedPrefs.save("first_time_view_attachment", false);

                    Dialog dialog = TrustLevelDialog.buildDynamicDialog(
                            getActivity(), getActivity(),
                            "Heads up!", getString(R.string.attachment_temporary_disclaimer_text),
                            "Got it");

                    // On that first view, the attachment opens only after the disclaimer is
                    // dismissed.
                    dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                        @Override
                        public void onDismiss(DialogInterface dialog) {
                            //perform attachment action here
                            if (!StringUtils.isNullOrEmpty(photoUrl)) {
                                if (!chatMessage.isPhotoViewed()) {
                                    showAttachment(chatMessage);
                                }
                            } else if (!StringUtils.isNullOrEmpty(videoUrl)) {
                                if (!chatMessage.isVideoViewed()) {
                                    playVideo(chatMessage);
                                }
                            }
                        }
                    });
                    dialog.show();
                } else {
                    if (!StringUtils.isNullOrEmpty(photoUrl)) {
                        if (!chatMessage.isPhotoViewed()) {
                            showAttachment(chatMessage);
                        }
                    } else if (!StringUtils.isNullOrEmpty(videoUrl)) {
                        if (!chatMessage.isVideoViewed()) {
                            playVideo(chatMessage);
                        }
                    }
                }
            }

        } catch (Exception ex) {
            //do nothing
        }
    }

    /**
     * Copies the message text to the clipboard under the label "simple text". Messages with empty
     * text, or items that are not chat messages, do nothing.
     */
    @Override
    public <T extends BaseResponse> void individualLongClicked(Object item, DataType type) {
        try {

            final ChatRoom.ChatMessage chatMessage = (ChatRoom.ChatMessage) item;
            final String messageText = chatMessage.getMessage();

            if (!StringUtils.isNullOrEmpty(messageText)) {

                ClipboardManager clipboard = (ClipboardManager) getActivity().getSystemService(Context.CLIPBOARD_SERVICE);
                ClipData clip = ClipData.newPlainText("simple text", messageText);
                clipboard.setPrimaryClip(clip);
                AppLog.toast(getActivity(), "Message text has been copied to clipboard");

            }
        } catch (Exception ex) {
            //do nothing
        }
    }

    /**
     * Handles only request codes that imagePicker claims. For 20, 21 and 22 it records the code in
     * attachmentType and shows a toast, then hands the result to imagePicker.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {

        if (imagePicker.doesCodeBelongToUtility(requestCode)) {


            switch (requestCode) {
                case 20:
                    try {
                        //GETTING AN IMAGE
                        AppLog.toast(getActivity(), getString(R.string.send_photo));
                    } catch (Exception ex) {
                        ex.printStackTrace();
                        AppLog.LogFirebaseCrash(ex.getMessage());


                    }
                    // Set before afterOnActivityResult below, so attachmentType is already in
                    // place when the picker's callback reaches sendAttachment.
                    attachmentType = 20;
                    break;
                case 21:
                    try {
                        AppLog.toast(getActivity(), getString(R.string.sending_video));
                    } catch (Exception ex) {
                        ex.printStackTrace();
                        AppLog.LogFirebaseCrash(ex.getMessage());
                    }
                    attachmentType = 21;
                    break;
                case 22:
                    try {
                        AppLog.toast(getActivity(), getString(R.string.send_photo));
                    } catch (Exception ex) {
                        ex.printStackTrace();
                        AppLog.LogFirebaseCrash(ex.getMessage());
                    }
                    attachmentType = 22;
                    break;
                default:
                    break;
            }

            // Every claimed code reaches the picker, including ones outside 20 to 22, which leave
            // attachmentType unchanged.
            try {
                imagePicker.afterOnActivityResult(requestCode, resultCode, data);
            } catch (Exception ex) {
                ex.printStackTrace();
                AppLog.LogFirebaseCrash(ex.getMessage());
            }
        }

    }

    /**
     * Only the attach and send buttons do anything. The images and labels registered in bindViews
     * have no case here, so their clicks fall through.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {

            case R.id.app_bar_title:
                AppLog.m("this shouldn't be hit here");
                break;
            case R.id.chatAttachButton:
                showAttachmentPicker();
                break;
            case R.id.chatSendButton:
                sendTextMessage();
                break;

        }
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // setSecureFlag runs first. initChat must come before bindViews, which needs the adapter
        // and names. listenForMessages needs chatRoomId and the adapter.
        setSecureFlag();
        View v = inflater.inflate(R.layout.individual_chats_activity, container, false);

        initChat();
        bindViews(v);
        listenForMessages();

        return v;
    }

    /**
     * Runs on every resume, after onCreateView has set databaseRef, so returning to the chat
     * re-marks the last message and re-fetches participant profiles.
     */
    @Override
    public void onResume() {
        super.onResume();

        markLastMessageRead();
        refreshParticipants();
    }

    @Override
    public void onStop() {
        // Each cleanup step sits in its own try so a failure in one does not skip the rest.
        try {
            tempFile.delete();
        } catch (Exception ex) {

        }
        try {
            // Dismisses whatever progress dialog a pending send or profile load left open.
            ProgressDialogs.dismissProgressDialog();
        } catch (Exception ex) {

        }
        try {
            linkListener = null;
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        super.onStop();
    }

    @Override
    public void onDestroyView() {
        // Detaching stops snapshots from updating the adapter and RecyclerView after the view is
        // gone. Nulling the listener makes a repeat call skip the removal.
        if (messagesQuery != null && messagesListener != null) {
            messagesQuery.removeEventListener(messagesListener);
            messagesListener = null;
        }
        super.onDestroyView();
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {

    }

    /**
     * Sends a video in two phases. First it writes a placeholder message marked as a pending
     * attachment. Then it uploads the file to Cloudinary and either deletes the placeholder on
     * failure or fills in the URL and caption and notifies the recipient. onPostExecute then calls
     * adapter.stopLoaders on the main thread, and as an inner class the task reaches the
     * fragment's adapter and unreadMsgCount directly.
     */
    private class VideoUploadTask extends AsyncTask<Void, Void, Void> {

        private Context context;
        private String fileUri, uploadedUrl, text, recipientId, senderId, chatRoomId;
        private ChatRoom chatRoom;
        private List<ChatRoom.ChatMessage> messages;
        private ChatRoom.ChatMessage message;
        /**
         * Returned by ChatFirebase.addMessage for the placeholder and set on the message before it
         * is updated or deleted.
         */
        private long chatId;

        public VideoUploadTask(Context context, String fileUri,
                               String chatMessage,
                               String recipientId,
                               String senderId,
                               List<ChatRoom.ChatMessage> messages,
                               ChatRoom chatRoom) {
            this.fileUri = fileUri;
            this.context = context;
            this.uploadedUrl = null;
            // The caption is held back and applied only after a successful upload; the placeholder
            // carries an empty message.
            this.text = chatMessage;

            this.recipientId = recipientId;
            this.senderId = senderId;

            this.messages = messages;
            this.chatRoom = chatRoom;
            if (this.chatRoom == null) {
                this.chatRoom = new ChatRoom();
            }
            this.chatRoomId = chatRoom.getChatRoomId();

        }

        @Override
        protected Void doInBackground(Void... params) {

            try {
                AppLog.m("starting video process");

                //create dummy message here and show it
                if (message == null) {
                    message = new ChatRoom.ChatMessage();
                }
                message.setMessage("");
                message.setSender(senderId);
                message.setRecipient(recipientId);
                message.setViewedAt(0L);
                message.setWebUrl("");
                message.setTyping(false);


                //set to true since this is a dummy message until upload finishes
                message.setPendingAttachment(true);

                //reset photo info
                message.setPhotoUrl("");
                message.setPhotoViewedAt(0L);
                message.setPhotoViewed(false);

                //set video viewed stuff to false
                message.setVideoUrl("");
                message.setVideoViewedAt(0L);
                message.setVideoViewed(false);

                // Written before the upload starts, so the placeholder exists in the room for the
                // whole upload.
                chatId = ChatFirebase.addMessage(IndividualChatFragment.this.chatRoomId, messages, message);
                AppLog.m("Sent first message via firebase (pending)");




                try {
                    File file = CameraImageUtilities.
                            fixImageUriAndBuildFile(context, fileUri);
                    // Cloudinary settings come from the admin config fetched synchronously under
                    // the key "cloudinery", with a "timestamp" entry added from the current time
                    // before the client is built.
                    Map configuration = ApiHelper.getAdminConfigSynchronous("cloudinery");
                    configuration.put("timestamp", "" + DateUtils.getCurrentDateLong());
                    Cloudinary cloudinary = new Cloudinary(configuration);

                    Map<String, Object> options = new HashMap<>();
                    Transformation transformation = new Transformation().width(0.5)
                            .height(0.5).crop("limit");
                    options.put("tags", "aUser, LoveLab, Original, Android");
                    // resource_type "raw" uploads the file as-is, along with the tags and the 0.5
                    // width and height limit transformation.
                    options.put("resource_type", "raw");
                    options.put("transformation", transformation);
                    Map result = cloudinary.uploader().upload(file, options);
                    // Scans the upload result for a key equal to "url", ignoring case. If none is
                    // found, uploadedUrl stays null and the placeholder is deleted below.
                    Iterator iterator = result.entrySet().iterator();
                    Map.Entry pairs;
                    while (iterator.hasNext()) {
                        pairs = (Map.Entry) iterator.next();
                        Object key = pairs.getKey();
                        Object value = pairs.getValue();
                        try {


                            if (key.toString().equalsIgnoreCase("url")) {
                                uploadedUrl = value.toString();
                                AppLog.m("video finished uploading to cloudinary. Url = " + uploadedUrl);
                            }
                        } catch (Exception ex) {

                        }
                    }


                } catch (Exception ex) {
                    ex.printStackTrace();
                }


                // Set on both paths, so deleteMessage and updateMessage work on the same record
                // addMessage created.
                message.setChatId(chatId);

                //get unread message count for receiving user for push notification
                int unreadMsgCount = IndividualChatFragment.this.unreadMsgCount;
                try {
                    unreadMsgCount = ApiCalls.getOtherUserDetails(recipientId).getUnreadMsgCount();
                } catch (Exception ex) {
                    ex.printStackTrace();
                }

                // On failure the placeholder is removed and no notification is sent.
                if (StringUtils.isNullOrEmpty(uploadedUrl)) {
                    //upload failed, delete the pending message
                    ChatFirebase.deleteMessage(chatRoomId, message);

                } else {
                    message.setVideoUrl(uploadedUrl);
                    message.setMessage(text);
                    message.setPendingAttachment(false);
                    ChatFirebase.updateMessage(chatRoomId, message);
                    ChatFirebase.updateLastMessage(chatRoom, message);
                    // sendChatPushNotification raises the recipient's count, once per message
                    ChatFirebase.sendChatPushNotification(chatRoom, message, unreadMsgCount);
                    AppLog.m("Finished ALL calls. No problems.");
                }

            } catch (Exception ex) {
                AppLog.m("Async error");
                ex.printStackTrace();
            }

            return null;
        }

        /**
         * Runs on the main thread after doInBackground finishes, on the success path and the
         * failure path alike.
         */
        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);
            adapter.stopLoaders();
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }
    }

}
