/*
 * Shows the signed-in user's chat rooms as a list that stays live through one database listener
 * per room id. Each resume or pull-to-refresh loads the user, first from the local store and then
 * from a fetch task, and rebuilds the room id list. It then either shows the empty view or
 * attaches room listeners through initFirebase. Each room update is merged into chatRoomObjects,
 * re-sorted by recency and handed to the adapter. ChatRoomsUpdateTask runs in the background after
 * a delay on resume, and again when the profile reports new chats. It writes to the database any
 * of the user's room ids that have no loaded room. Listeners are detached in onStop and attached
 * again on the next resume.
 */
package com.bribelia.trust.lovelab.newuistuff;

import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;
import com.jaredrummler.android.widget.AnimatedSvgView;
import com.bribelia.trust.lovelab.R;
import com.bribelia.trust.lovelab.api.ApiCalls;
import com.bribelia.trust.lovelab.chatcallbacks.IndividualClickListener;
import com.bribelia.trust.lovelab.chatcallbacks.IndividualLongClickListener;
import com.bribelia.trust.lovelab.chatstuff.ChatFirebase;
import com.bribelia.trust.lovelab.chatstuff.ChatListAdapter;
import com.bribelia.trust.lovelab.chatstuff.ConversationComparators;
import com.bribelia.trust.lovelab.chatstuff.IndividualChatActivityV2;
import com.bribelia.trust.lovelab.datapersist.DataType;
import com.bribelia.trust.lovelab.datapersist.GsonDataStore;
import com.bribelia.trust.lovelab.entity.BaseResponse;
import com.bribelia.trust.lovelab.entity.ChatRoom;
import com.bribelia.trust.lovelab.entity.UserProfile;
import com.bribelia.trust.lovelab.firebasestuff.MyFirebaseMessagingService;
import com.bribelia.trust.lovelab.fromoldapp.MyApplication;
import com.bribelia.trust.lovelab.fromoldapp.backend.FetchUserTask;
import com.bribelia.trust.lovelab.fromoldapp.utils.AppUtils;
import com.bribelia.trust.lovelab.fromoldapp.utils.ProgressDialogs;
import com.bribelia.trust.lovelab.fromoldapp.utils.TaskCompleteListener;
import com.bribelia.trust.lovelab.fromoldapp.utils.TaskCompleteListenerV2;
import com.bribelia.trust.lovelab.fromoldapp.utils.TrustLevelDialog;
import com.bribelia.trust.lovelab.misc.AppLog;
import com.bribelia.trust.lovelab.utilities.ListUtils;
import com.bribelia.trust.lovelab.utilities.LoveLabUtils;
import com.bribelia.trust.lovelab.utilities.SharedPrefs;
import com.bribelia.trust.lovelab.utilities.StringUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

/**
 * The fragment is its own refresh, click and list-item listener, and it passes itself to
 * ChatListAdapter for two of the adapter's constructor arguments.
 */
public class ChatRoomsFragment extends Fragment implements SwipeRefreshLayout.OnRefreshListener,
        View.OnClickListener, IndividualClickListener, IndividualLongClickListener {

    /**
     * Bundle keys under which newInstance stores its two strings.
     */
    private static final String ARG_PARAM1 = "param1";
    private static final String ARG_PARAM2 = "param2";

    /**
     * Delays the update task started by checkForNewChats. Each call cancels this timer and
     * replaces it, so only the most recent schedule is still pending.
     */
    private Timer timer;
    private SwipeRefreshLayout chat_rooms_activity_swipe_refresh;
    private RelativeLayout chat_rooms_activity_loading_layout;
    private RelativeLayout no_chats_view_v2;

    private TextView textView;
    private TextView chat_rooms_activity_loading_textview;

    private RecyclerView chat_rooms_activity_recyclerview;


    private AnimatedSvgView chat_rooms_activity_image_loader;

    private Button no_chats_search_for_users_button;

    /**
     * Shared static callback that only logs when it is hit and calls toString on the response
     * inside a catch, so a null response is swallowed.
     */
    public static TaskCompleteListener chatListener1 = new TaskCompleteListener() {
        @Override
        public void onTaskComplete(Object response) {
            AppLog.debug("chatListener1 hit");
            try {
                response.toString();
            } catch (Exception e) {
            }
        }
    };

    /**
     * The user's non-empty room ids, rebuilt as a new list on every initUserData(UserProfile) call
     * with a user. It drives initFirebase and is copied into each ChatRoomsUpdateTask.
     */
    private List<String> chatRoomIds;
    /**
     * Rooms received from the database, re-sorted by recency after every snapshot and passed whole
     * to the adapter.
     */
    private List<ChatRoom> chatRoomObjects;
    /**
     * Set in onStop so the loader's replay loop stops rescheduling itself. It is reset only by
     * initVariables, which runs when a new view is created.
     */
    private boolean stopSVG;
    /**
     * Schedules each 2100 ms replay of the loader animation. manageAnimatedLoadingView(false) and
     * onStop cancel it.
     */
    private Timer svgTimer;
    /**
     * Set when the delayed task from checkForNewChats starts, so later room snapshots no longer
     * schedule it for this view.
     */
    private boolean newChatsUpdateHit;
    private ChatRoom singleChatRoomGlobal;

    /**
     * Last loaded profile. onResume nulls it so that initUserData reads the stored profile again.
     */
    private UserProfile user;

    private ChatListAdapter adapter;

    private String mParam1;
    private String mParam2;

    /**
     * Delays onResume's update task by 3000 ms. It is cancelled and replaced on every resume, so
     * quick pause and resume cycles leave only one run pending.
     */
    private Timer timer2;
    private boolean okToGo1;

    private DatabaseReference mRef;
    private FirebaseDatabase database;
    // The room listeners initFirebase added, removed before it adds them again and when the screen
    // stops.
    private final Map<ValueEventListener, DatabaseReference> roomListeners = new HashMap<>();
    /**
     * True when no user_id was stored at initVariables time. initUserData(UserProfile) then builds
     * a new adapter with the loaded user's id.
     */
    private boolean reDoAdapter;
    private View rootView;

    public ChatRoomsFragment() {
    }

    /**
     * Use this factory method to create a new instance of
     * this fragment using the provided parameters.
     *
     * @param param1 Parameter 1.
     * @param param2 Parameter 2.
     * @return A new instance of fragment ChatRoomsFragment.
     */
    public static ChatRoomsFragment newInstance(String param1, String param2) {
        ChatRoomsFragment fragment = new ChatRoomsFragment();
        Bundle args = new Bundle();
        args.putString(ARG_PARAM1, param1);
        args.putString(ARG_PARAM2, param2);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Opens the chat screen for a tapped room. The room is handed over through the Gson store
     * under CHATOBJECT, along with two shared preference flags, rather than as intent extras.
     * Rooms with a null or empty id are ignored. An argument that is not a ChatRoom throws
     * ClassCastException, which is caught and printed. onResume clears the CHATOBJECT entry again.
     */
    private void chatRoomSelected(Object response) {
        try {
            if (response != null) {
                ChatRoom chatRoom = (ChatRoom) response;
                String chatRoomId = chatRoom.getChatRoomId();

                if (!StringUtils.isNullOrEmpty(chatRoomId)) {
                    //pass the ChatRoom object (with chatRoomId inside) to IndividualChatActivityV2
                    GsonDataStore.putGsonData(DataType.CHATOBJECT, chatRoom);
                    SharedPrefs.save("entering_from_activity", 7);
                    SharedPrefs.save("coming_from_chat", true);
                    startActivity(new Intent((MainActivity) getActivity(), IndividualChatActivityV2.class));

                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }


    private void checkForNewChats() {
        // The task is built now, so it copies the current room ids at this moment, not at the time
        // it runs.
        final ChatRoomsUpdateTask async = new ChatRoomsUpdateTask(chatRoomIds, user, chatRoomObjects);

        if (timer == null) {
            timer = new Timer();
        }
        // A cancelled Timer drops its pending task and cannot schedule again, so a fresh Timer is
        // created after each cancel. For example, calls at 0, 50 and 100 ms leave only the task
        // from the 100 ms call, which runs at 2200 ms.
        timer.cancel();
        timer = new Timer();
        timer.schedule(new TimerTask() {

            @Override
            public void run() {
                // Set on the timer thread just before the task starts, so calls made during the
                // 2100 ms wait still reschedule.
                newChatsUpdateHit = true;
                async.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);

            }

        }, 2100);
    }

    /**
     * Shows a yes/no dialog for a long-pressed room. When the dialog reports code 1072, it shows a
     * toast, and nothing is deleted.
     */
    private void createPopupForDeleteChat(String chatRoomId) {

        AppLog.debug("LONG PRESS HIT");

        TrustLevelDialog.buildDynamicDialog((MainActivity) getActivity(), getActivity(), "Delete Chat Room?", "Are You sure you want to permanently delete this chat room?", "Yes", "No", new TaskCompleteListenerV2() {
            @Override
            public void onTaskCompleteV2(Object response) {

            }

            @Override
            public void onTaskCompleteV2(Object response, int code) {
                if (code == 1072) {
                    AppLog.toast(getActivity(), "Will delete in a later release");
                }
            }
        }).show();
        AppLog.debug("long press shown");
    }


    /**
     * Detaches each listener from the reference it was added to, then empties the map so that a
     * second call does nothing.
     */
    private void removeRoomListeners() {
        for (Map.Entry<ValueEventListener, DatabaseReference> entry : roomListeners.entrySet()) {
            entry.getValue().removeEventListener(entry.getKey());
        }
        roomListeners.clear();
    }

    /**
     * Replaces the room listeners with one ValueEventListener per chat room id. Needs chatRoomIds
     * and adapter to be set. With no ids, only the loader is hidden.
     */
    private void initFirebase() {
        try {
            // The dialog is dismissed by the first onDataChange or onCancelled, or by onPause.
            ProgressDialogs.showProgressDialog(getActivity());
        } catch (Exception e) {
        }
        if (chatRoomObjects == null) {
            chatRoomObjects = new ArrayList<>();
        }
        database = ChatFirebase.getDatabase();
        mRef = database.getReference();

        // Removing first keeps refreshes and resumes from stacking listeners on the same rooms,
        // which would merge every update several times.
        removeRoomListeners();
        int size = chatRoomIds.size();
        if (size <= 0) {
            manageAnimatedLoadingView(false);
        }
        for (int i = 0; i < size; i++) {
            String id = chatRoomIds.get(i);
            DatabaseReference roomRef = mRef.child("chatRooms").child(id);
            // addValueEventListener returns the listener it was given, so the listener becomes the
            // map key, with its room reference as the value.
            roomListeners.put(roomRef.addValueEventListener(new ValueEventListener() {
                @Override
                public void onDataChange(DataSnapshot dataSnapshot) {
                    try {
                        ProgressDialogs.dismissProgressDialog();
                    } catch (Exception e) {
                    }
                    try {
                        ChatRoom chatRoom = ChatFirebase.toChatRoom(dataSnapshot);
                        // Merges by room, so repeated snapshots of one room replace its entry
                        // instead of adding another.
                        chatRoomObjects = ChatFirebase.addOrReplaceChatRoom(chatRoomObjects, chatRoom);
                        // Then sort it using Recency Sorting
                        Collections.sort(chatRoomObjects, new ConversationComparators.ConversationRecencyComparator());

                        adapter.setChatRooms(chatRoomObjects);

                        manageAnimatedLoadingView(false);

                        okToGo1 = true;
                        // Only profiles flagged with new chats schedule the creation task, and
                        // only until that task has started.
                        if (user.isUserHasNewChats() && !newChatsUpdateHit) {
                            checkForNewChats();
                        }
                    } catch (Exception e) {
                    }

                }


                @Override
                public void onCancelled(DatabaseError databaseError) {
                    ProgressDialogs.dismissProgressDialog();
                    String message = databaseError.getMessage();
                    if (!StringUtils.isNullOrEmpty(message) && message.equalsIgnoreCase("Permission denied")) {
                        AppLog.toast((MainActivity) getActivity(), "An error has occurred. Reloading");
                        ((MainActivity) getActivity()).switchToDefault(6);
                    }
                }
            }), roomRef);
        }
    }

    /**
     * Shows the cached profile at once, then fetches a fresh one in the background and runs the
     * list setup again with it, so one call can set up the list twice. Casting a null response to
     * UserProfile succeeds, so a null result reaches initUserData(null) and shows the empty view,
     * as a result of another type does through the catch.
     */
    private void initUserData() {


        if (user == null) {
            user = GsonDataStore.getGsonUserObject();
        }

        if (user != null) {
            initUserData(user);
        }

        new FetchUserTask(getActivity(), new TaskCompleteListenerV2() {
            @Override
            public void onTaskCompleteV2(Object response) {
                // The one-argument callback forwards with code -1, so both callback paths share
                // the same handling.
                onTaskCompleteV2(response, -1);
            }

            @Override
            public void onTaskCompleteV2(Object response, int code) {
                ProgressDialogs.dismissProgressDialog();
                try {
                    user = (UserProfile) response;
                    initUserData(user);
                } catch (Exception e) {
                    initUserData(null);

                }

            }
        }).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    /**
     * A null user shows only the empty view. Otherwise the room ids are rebuilt from the profile,
     * skipping null and empty ids. With none left, the empty view and its search button are shown.
     * With some left, the list is shown and the room listeners are attached.
     */
    private void initUserData(@Nullable UserProfile user) {
        if (user == null) {
            manageAnimatedLoadingView(false);
            no_chats_view_v2.setVisibility(View.VISIBLE);
            chat_rooms_activity_recyclerview.setVisibility(View.GONE);
            chat_rooms_activity_swipe_refresh.setVisibility(View.GONE);
        } else {
            ((MainActivity) getActivity()).updateNotificationCount();

            /***
             * UI elements
             */
            //setup adapter with necessary info
            if (reDoAdapter) {
                // Reads the field, not the parameter. Both callers set the field to the same
                // profile before calling. reDoAdapter is never reset here, so the adapter is
                // rebuilt on every call while it is true.
                String user_id = this.user.getUserId();
                adapter = new ChatListAdapter(getActivity(), this, this, user_id);
                chat_rooms_activity_recyclerview.setAdapter(adapter);
            }

            List<String> userChatRoomIds = user.getChatRoomIds();
            if (ListUtils.isListNullOrEmpty(userChatRoomIds)) {
                userChatRoomIds = new ArrayList<>();
            }
            // A new list is assigned rather than the old one being cleared, so tasks already built
            // keep their own copies.
            chatRoomIds = new ArrayList<>();
            chatRoomIds.clear();
            for (String id : userChatRoomIds) {
                if (!StringUtils.isNullOrEmpty(id)) {
                    chatRoomIds.add(id);
                }

            }

            if (ListUtils.isListNullOrEmpty(chatRoomIds)) {
                no_chats_view_v2.setVisibility(View.VISIBLE);
                chat_rooms_activity_recyclerview.setVisibility(View.GONE);
                chat_rooms_activity_swipe_refresh.setVisibility(View.GONE);



                no_chats_search_for_users_button.bringToFront();
                // Re-registers the click handler each time the empty view is shown, and brings the
                // button above the other children so it receives taps.
                no_chats_search_for_users_button.setOnClickListener(this);

            } else {
                no_chats_view_v2.setVisibility(View.GONE);
                chat_rooms_activity_recyclerview.setVisibility(View.VISIBLE);
                chat_rooms_activity_swipe_refresh.setVisibility(View.VISIBLE);

                // The loader covers the list only while no room has arrived yet, so a refresh with
                // rooms already shown keeps them visible.
                if (chatRoomObjects != null) {
                    if (chatRoomObjects.size() <= 0) {
                        manageAnimatedLoadingView(true);
                    }
                }


                initFirebase();


            }


        }


    }


    /**
     * Resets per-view state each time onCreateView runs and builds the adapter before the
     * RecyclerView is given it. With no stored user_id, the adapter starts with an empty id and is
     * replaced once a profile is known.
     */
    private void initVariables() {
        stopSVG = false;
        newChatsUpdateHit = false;

        reDoAdapter = false;


        okToGo1 = false;
        chatRoomObjects = new ArrayList<>();
        singleChatRoomGlobal = null;


        String user_id = SharedPrefs.getString("user_id", null);
        if (StringUtils.isNullOrEmpty(user_id)) {
            reDoAdapter = true;
            adapter = new ChatListAdapter(getActivity(), this, this, "");


        } else {
            reDoAdapter = false;
            adapter = new ChatListAdapter(getActivity(), this, this, user_id);

        }


    }

    /**
     * With true, shows the loader, starts the animation and schedules a replay 2100 ms later that
     * resets it and calls this method again. This gives a loop that ends when stopSVG is set or
     * svgTimer is cancelled. With false, hides the loader and its text and cancels the pending
     * replay.
     */
    private void manageAnimatedLoadingView(boolean manageView) {
        if (manageView) {
            try {
                chat_rooms_activity_loading_layout.setVisibility(View.VISIBLE);
                chat_rooms_activity_image_loader.start();
                if (svgTimer == null) {
                    svgTimer = new Timer();
                }
                // After onStop, the loader is still shown and started once but no further replay
                // is scheduled.
                if (stopSVG) {
                    return;
                } else {

                    try {
                        svgTimer.schedule(new TimerTask() {

                            @Override
                            public void run() {

                                // The replay touches the loader's views, so it runs on the UI
                                // thread.
                                chat_rooms_activity_image_loader.post(new Runnable() {
                                    @Override
                                    public void run() {
                                        chat_rooms_activity_image_loader.reset();
                                        manageAnimatedLoadingView(true);
                                    }
                                });

                            }

                        }, 2100);
                    } catch (Exception e) {
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            try {
                if (chat_rooms_activity_image_loader != null) {
                    chat_rooms_activity_image_loader.reset();
                }
                chat_rooms_activity_loading_layout.setVisibility(View.GONE);
                chat_rooms_activity_loading_textview.setVisibility(View.GONE);
                // If the loader was never shown, svgTimer is still null here, and the
                // NullPointerException is caught and printed.
                svgTimer.cancel();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Splits a room id on hyphens, for example "a-b" into ["a","b"]. String.split drops trailing
     * empty parts, so "a-" gives ["a"], while "-a" gives ["", "a"]. A null or empty id returns
     * null.
     */
    public static String[] splitArrayOnHyphen(String chatRoomId) {
        if (!StringUtils.isNullOrEmpty(chatRoomId)) {
            String[] strings = chatRoomId.split("-");
            return strings;
        } else {
            return null;
        }
    }

    /**
     * Switches MainActivity to view 1.
     */
    private void openSearch() {
        ((MainActivity) getActivity()).switchToDefault(1);
    }

    /**
     * Only logs the event. The two-argument and three-argument overloads below are the ones that
     * open a room.
     */
    @Override
    public <T extends BaseResponse> void individualClicked(T pojo) {
        AppLog.event(307);
    }

    @Override
    public <T extends BaseResponse> void individualClicked(T pojo, DataType type) {
        AppLog.event(313);
        try {
            chatRoomSelected(pojo);
        } catch (Exception e) {
        }
    }

    /**
     * A null pojo is only logged. chatRoomSelected itself ignores null.
     */
    @Override
    public <T extends BaseResponse> void individualClicked(T pojo, DataType type, int userNumber) {
        AppLog.event(322);
        if (pojo == null) {
            AppLog.debug("pojo is null");
        }

        try {
            chatRoomSelected(pojo);
        } catch (Exception e) {
        }


    }

    /**
     * Passes straight through, since chatRoomSelected catches its own exceptions.
     */
    @Override
    public void individualClicked(Object o, DataType userDetails, int userNumber) {
        chatRoomSelected(o);
    }

    /**
     * A tapped item that is not a ChatRoom throws ClassCastException, which is caught and printed.
     * Rooms with an empty id show no dialog.
     */
    @Override
    public <T extends BaseResponse> void individualLongClicked(Object o, DataType type) {
        try {
            ChatRoom chatRoom = (ChatRoom) o;
            String chatRoomId = chatRoom.getChatRoomId();
            if (!StringUtils.isNullOrEmpty(chatRoomId)) {
                createPopupForDeleteChat(chatRoomId);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * All three empty-view targets open search. No break is needed because the shared case is the
     * last one.
     */
    @Override
    public void onClick(View view) {
        int id = view.getId();
        switch (id) {
            case R.id.no_chats_layout:
            case R.id.no_chats_search_for_users_button:
            case R.id.no_chats_v2_search_for_users_button:
                openSearch();

        }
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {

        // Inflate the layout for this fragment
        rootView = inflater.inflate(R.layout.chat_rooms_activity, container, false);

        // Runs before the RecyclerView is wired so that it receives the adapter built for this
        // view.
        initVariables();

        chat_rooms_activity_image_loader = (AnimatedSvgView) rootView.findViewById(R.id.chat_rooms_activity_image_loader);
        chat_rooms_activity_loading_textview = (TextView) rootView.findViewById(R.id.chat_rooms_activity_loading_textview);
        chat_rooms_activity_loading_layout = (RelativeLayout) rootView.findViewById(R.id.chat_rooms_activity_loading_layout);
        chat_rooms_activity_recyclerview = (RecyclerView) rootView.findViewById(R.id.chat_rooms_activity_recyclerview);
        chat_rooms_activity_swipe_refresh = (SwipeRefreshLayout) rootView.findViewById(R.id.chat_rooms_activity_swipe_refresh);
        textView = (TextView) rootView.findViewById(R.id.textView);

        no_chats_view_v2 = (RelativeLayout) rootView.findViewById(R.id.no_chats_view_v2);
        // The button is looked up inside the empty-view layout, not in the root view.
        no_chats_search_for_users_button = (Button) no_chats_view_v2.findViewById(R.id.no_chats_v2_search_for_users_button);

        // Clearing the transformation method shows the button text as written, without the
        // all-caps transformation.
        no_chats_search_for_users_button.setTransformationMethod(null);
        no_chats_search_for_users_button.setEnabled(true);

        no_chats_search_for_users_button.setOnClickListener(this);
        final LinearLayoutManager manager = new LinearLayoutManager(getActivity());
        chat_rooms_activity_recyclerview.setLayoutManager(manager);
        chat_rooms_activity_recyclerview.setAdapter(adapter);
        chat_rooms_activity_swipe_refresh.setOnRefreshListener((SwipeRefreshLayout.OnRefreshListener) this);


        AppUtils.setFont(getActivity(), textView, false);
        AppUtils.setFont(getActivity(), no_chats_search_for_users_button, true);
        AppUtils.setFont(getActivity(), chat_rooms_activity_loading_textview, false);

        // Both views stay hidden until initUserData decides between the list and the empty view.
        no_chats_view_v2.setVisibility(View.INVISIBLE);
        chat_rooms_activity_loading_textview.setVisibility(View.INVISIBLE);

        return rootView;
    }

    @Override
    public void onPause() {
        // Dismisses the progress dialog so it does not stay on screen after the fragment leaves.
        ProgressDialogs.dismissProgressDialog();
        super.onPause();
    }

    @Override
    public void onRefresh() {
        // The spinner is hidden at once. The reload runs through initUserData, which rebuilds the
        // ids and reattaches the listeners.
        chat_rooms_activity_swipe_refresh.setRefreshing(false);
        initUserData();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Dropping the in-memory profile makes initUserData start from the stored profile, then
        // from the fetched one.
        user = null;
        initUserData();

        try {
            // Clears the room that chatRoomSelected handed to the chat screen, now that this list
            // is showing again.
            GsonDataStore.putGsonData(DataType.CHATOBJECT, null);
        } catch (Exception e) {

        }


        // after a delay, create any of the user's chat rooms that are missing from firebase
        try {
            if (timer2 == null) {
                timer2 = new Timer();
            }
            timer2.cancel();
            timer2 = new Timer();
            timer2.schedule(new TimerTask() {
                @Override
                public void run() {
                    // If the profile has not loaded within 3000 ms, user may still be null. The
                    // task then works with a blank profile, and with an empty user id it returns
                    // without doing anything.
                    if (chatRoomIds != null && chatRoomObjects != null) {
                        final ChatRoomsUpdateTask async = new ChatRoomsUpdateTask(chatRoomIds, user, chatRoomObjects);
                        async.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                    }

                }
            }, 3000);

        } catch (Exception e) {
            e.printStackTrace();
        }

        /***
         * try to clear all chat notifications
         */
        try {
            // Clears two chat notifications by their ids, each clear guarded by the surrounding
            // catch.
            NotificationManager notificationManager = (NotificationManager) MyApplication.getAppContext().getSystemService(Context.NOTIFICATION_SERVICE);
            //clear both notifications here
            MyFirebaseMessagingService.clearSingleNotification(notificationManager, 1068);
            MyFirebaseMessagingService.clearSingleNotification(notificationManager, 1070);
        } catch (Exception e) {
        }


    }

    /**
     * Stops the loader loop and detaches every room listener, so no updates arrive while the
     * screen is stopped. onResume attaches them again through initUserData and initFirebase.
     */
    @Override
    public void onStop() {
        super.onStop();
        stopSVG = true;
        removeRoomListeners();
        try {
            svgTimer.cancel();
            chat_rooms_activity_image_loader.reset();
        } catch (Exception e) {
        }
    }

    /**
     * Creates a database room for each of the user's room ids that has no loaded room. The other
     * user's profile is fetched from the parts of the room id, a two-participant room with empty
     * last-message fields is built, and it is saved. Afterwards the user's new-chats flag is
     * cleared on the server.
     */
    public static class ChatRoomsUpdateTask extends AsyncTask<Void, Void, Void> {


        private UserProfile user1;
        private UserProfile user2;

        private String user1Id;
        private String user2Id;
        private List<ChatRoom> firebaseExistingChatRoomsAsync;
        private List<String> userChatRoomIdStringsAsync = new ArrayList<>();
        private List<String> firebaseExistingChatRoomIdStringsAsync;

        /**
         * Copies only the non-empty ids. A null user is replaced with a blank profile. The
         * existing rooms list is kept by reference when it is non-empty, and replaced with a new
         * empty list otherwise.
         */
        public ChatRoomsUpdateTask(List<String> rawFirebaseChatRooms, @NonNull UserProfile user1, List<ChatRoom> firebaseExistingChatRooms) {
            userChatRoomIdStringsAsync.clear();
            if (ListUtils.isListNullOrEmpty(rawFirebaseChatRooms)) {
                rawFirebaseChatRooms = new ArrayList<>();
            }
            for (String id : rawFirebaseChatRooms) {
                if (!StringUtils.isNullOrEmpty(id)) {
                    userChatRoomIdStringsAsync.add(id);
                }
            }
            /***
             * User profile data saved
             */
            if (user1 == null) {
                user1 = new UserProfile();
            }
            this.user1 = user1;
            this.user1Id = user1.getUserId();

            /***
             * Everything else
             */
            if (ListUtils.isListNullOrEmpty(firebaseExistingChatRooms)) {
                firebaseExistingChatRooms = new ArrayList<>();
            }
            this.firebaseExistingChatRoomsAsync = firebaseExistingChatRooms;


            if (firebaseExistingChatRoomsAsync == null) {
                firebaseExistingChatRoomsAsync = new ArrayList<>();
            }


        }

        @Override
        protected Void doInBackground(Void... params) {

            try {


                // Returning here, inside the try, skips the flag reset at the end, so the user's
                // new-chats flag stays as it was.
                if (StringUtils.isNullOrEmpty(user1Id)) {
                    return null;
                }

                if (firebaseExistingChatRoomIdStringsAsync == null) {
                    firebaseExistingChatRoomIdStringsAsync = new ArrayList<>();
                }


                // Collects the ids of rooms already loaded, which are the ones the loop below
                // treats as existing.
                if (firebaseExistingChatRoomsAsync.size() > 0) {
                    for (ChatRoom chatRoom : firebaseExistingChatRoomsAsync) {
                        if (chatRoom != null) {
                            try {
                                String chatRoomId = chatRoom.getChatRoomId();
                                if (!StringUtils.isNullOrEmpty(chatRoomId)) {
                                    firebaseExistingChatRoomIdStringsAsync.add(chatRoomId);
                                }
                            } catch (NullPointerException e) {
                                e.printStackTrace();
                            }
                        }
                    }
                }

                /***
                 * Before checking firebase for the logic below, Lets add the chat room ID of the last person to message the user (if it exists)
                 */
                String last_person_id_to_send_msg = SharedPrefs.getString("last_person_to_send_you_a_message", null);
                String temporary_build_chat_room_id = ChatFirebase.buildChatRoomId(SharedPrefs.getString("user_id", null), last_person_id_to_send_msg);

                if (!StringUtils.isNullOrEmpty(temporary_build_chat_room_id)) {
                    boolean containsString = false;
                    for (String chatRoomId : userChatRoomIdStringsAsync) {
                        try {
                            // Exact comparison here, whereas the existing-room check below ignores
                            // case.
                            if (chatRoomId.equals(temporary_build_chat_room_id)) {
                                containsString = true;
                            }
                        } catch (Exception e) {
                        }
                    }
                    if (!containsString) {
                        userChatRoomIdStringsAsync.add(temporary_build_chat_room_id);
                        UserProfile loggedInUser = GsonDataStore.getGsonUserObject();
                        loggedInUser.setChatRoomIds(userChatRoomIdStringsAsync);
                        // save this change on your user object
                        try {
                            ApiCalls.updateUser(loggedInUser);
                        } catch (Exception e) {
                        }
                    }
                }


                /***
                 * Alright, start comparing frontend chat rooms (userChatRoomIds) to the chat rooms
                 *  within firebase chatRooms (firebaseExistingChatRoomIds)
                 */

                for (String chatRoomId : userChatRoomIdStringsAsync) {


                    boolean containsChatId = false;
                    for (String chatRoomIdFromFirebase : firebaseExistingChatRoomIdStringsAsync) {
                        try {
                            if (chatRoomId.equalsIgnoreCase(chatRoomIdFromFirebase)) {
                                containsChatId = true;
                            }
                        } catch (Exception e) {
                        }
                    }

                    /***
                     * Since CHAT ROOM ID did NOT EXIST, it means this is a legit new chat room we need to add to the top.
                     */
                    if (!containsChatId) {

                        /***
                         * STEP 1: Use the CHAT ROOM ID to extract the user IDs from it.
                         */
                        String[] userIds = ChatRoomsFragment.splitArrayOnHyphen(chatRoomId);


                        if (userIds != null && userIds.length > 0) {


                            // Every part that differs from the user's own id, ignoring case, is
                            // fetched, and the last fetch wins. For example, with own id "a" and
                            // room "a-b-c", "b" and then "c" are fetched, and user2 ends up as
                            // "c". A failed fetch sets user2 to null.
                            for (String userId : userIds) {
                                if (!StringUtils.isNullOrEmpty(userId)) {
                                    if (!userId.equalsIgnoreCase(user1Id)) {
                                        try {
                                            user2 = ApiCalls.getOtherUserDetails(userId);
                                            if (user2 != null) {
                                                String otherUserId = user2.getUserId();
                                                if (StringUtils.isNullOrEmpty(otherUserId)) {
                                                }
                                            }
                                        } catch (Exception e) {
                                            user2 = null;
                                        }
                                    }
                                }
                            }

                            //only continue if the other user was found
                            if (user2 != null) {
                                String user2Name = user2.getFirstName();
                                user2Id = user2.getUserId();
                                String user2Photo = LoveLabUtils.getPhotoUrl(user2.getPhotos());
                                String user2Fcm = user2.getFcmId();

                                String user1Name = user1.getFirstName();
                                // Re-read from user1 so that participant1 carries the same id the
                                // early check used.
                                user1Id = user1.getUserId();
                                String user1Photo = LoveLabUtils.getPhotoUrl(user1.getPhotos());
                                String user1Fcm = user1.getFcmId();


                                /***
                                 * Last checks to prevent NULL POINTER ERRORS
                                 */
                                if (StringUtils.isNullOrEmpty(user1Photo)) {
                                    user1Photo = "";
                                }

                                if (StringUtils.isNullOrEmpty(user2Photo)) {
                                    user2Photo = "";
                                }

                                if (StringUtils.isNullOrEmpty(user1Fcm)) {
                                    user1Fcm = "";
                                }

                                if (StringUtils.isNullOrEmpty(user2Fcm)) {
                                    user2Fcm = "";
                                }

                                /***
                                 * FINAL Step: Build the Chat Room object and use the chat room id to put it on firebase's db
                                 */
                                List<ChatRoom.ChatParticipant> participants = new ArrayList<>();
                                ChatRoom.ChatParticipant participant1 = new ChatRoom.ChatParticipant();
                                ChatRoom.ChatParticipant participant2 = new ChatRoom.ChatParticipant();

                                participant1.setName(user1Name);
                                participant1.setUserId(user1Id);
                                participant1.setProfileImageUrl(user1Photo);
                                participant1.setFcmId(user1Fcm);

                                participant2.setName(user2Name);
                                participant2.setUserId(user2Id);
                                participant2.setProfileImageUrl(user2Photo);
                                participant2.setFcmId(user2Fcm);

                                participants.add(participant1);
                                participants.add(participant2);

                                //build the chat room here
                                ChatRoom chatRoom = new ChatRoom();
                                chatRoom.setActive(true);
                                chatRoom.setChatRoomId(chatRoomId);
                                chatRoom.setLastMessageSentAt(0L);
                                chatRoom.setLastMessageSentBy("");
                                chatRoom.setLastMessageSnippet("");
                                chatRoom.setNewMessage(true);
                                chatRoom.setParticipants(participants);

                                //save to firebase with chat room id
                                ChatFirebase.saveChatRoom(chatRoom);


                            }
                        }


                    }


                }


            } catch (Exception e) {
                e.printStackTrace();
            }

            // Runs even after a caught exception. It clears the flag that onDataChange checks
            // before calling checkForNewChats and sends the profile to the server.
            if (!StringUtils.isNullOrEmpty(user1.getUserId())) {
                user1.setUserHasNewChats(false);
                try {
                    ApiCalls.updateUser(user1);
                } catch (Exception e) {
                }
            }

            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);
            AppLog.debug("finished creating new chat rooms");
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();


        }
    }


}
