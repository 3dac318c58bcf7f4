/*
 * Shows the signed-in user's pending chat invitations as a list, with accept and decline actions
 * on each row, and lets the user copy or share their own code. onCreate builds localListener, and
 * onCreateView wires the adapter before setListView runs. setListView reads the user's
 * chatInvitations and starts LoadInvitedUsersTask, whose loaded profiles reach listUsersLoaded
 * through localListener. Accept and decline clicks come back from the adapter into
 * individualClicked, run a background invitation task, and on success drop the row through
 * removeFromListAndUpdateAdapter. Pull to refresh refetches the user and reruns setListView. All
 * of these share matchedUsers, user and mListAdapter.
 */
package com.bribelia.trust.lovelab.newuistuff;

import android.app.NotificationManager;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.bribelia.trust.lovelab.R;
import com.bribelia.trust.lovelab.api.ApiCalls;
import com.bribelia.trust.lovelab.api.PushNotificationSender;
import com.bribelia.trust.lovelab.chatcallbacks.ApiErrorException;
import com.bribelia.trust.lovelab.chatcallbacks.IndividualClickListener;
import com.bribelia.trust.lovelab.datapersist.DataType;
import com.bribelia.trust.lovelab.datapersist.GsonDataStore;
import com.bribelia.trust.lovelab.datapersist.PersistenceHelper;
import com.bribelia.trust.lovelab.entity.BaseResponse;
import com.bribelia.trust.lovelab.entity.UserProfile;
import com.bribelia.trust.lovelab.firebasestuff.MyFirebaseMessagingService;
import com.bribelia.trust.lovelab.firebasestuff.PushPayload;
import com.bribelia.trust.lovelab.fromoldapp.LandingPage;
import com.bribelia.trust.lovelab.fromoldapp.MyApplication;
import com.bribelia.trust.lovelab.fromoldapp.adapters.MatchedUsersAdapter;
import com.bribelia.trust.lovelab.fromoldapp.backend.FetchUserTask;
import com.bribelia.trust.lovelab.fromoldapp.utils.AppUtils;
import com.bribelia.trust.lovelab.fromoldapp.utils.TaskCompleteListener;
import com.bribelia.trust.lovelab.fromoldapp.utils.TaskCompleteListenerV2;
import com.bribelia.trust.lovelab.fromoldapp.utils.ProgressDialogs;
import com.bribelia.trust.lovelab.fromoldapp.utils.UserProfilePrefs;
import com.bribelia.trust.lovelab.misc.AppLog;
import com.bribelia.trust.lovelab.utilities.ListUtils;
import com.bribelia.trust.lovelab.utilities.SharedPrefs;
import com.bribelia.trust.lovelab.utilities.StringUtils;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class MatchRequestsFragment extends Fragment implements SwipeRefreshLayout.OnRefreshListener, IndividualClickListener {

    /**
     * Created in setupListeners. listUsersLoaded calls it unconditionally, so it must exist before
     * any invitation load completes.
     */
    MatchedUsersAdapter mListAdapter;
    private static final String ARG_PARAM1 = "param1";
    private static final String ARG_PARAM2 = "param2";
    public static boolean remove = false;
    private SwipeRefreshLayout match_requests_swipe_refresh_layout;
    /**
     * The list behind the rows. Click positions index it directly, so it must stay the same list,
     * in the same order, that the adapter was last given through setUsers.
     */
    private List<UserProfile> matchedUsers = new ArrayList<>();
    /**
     * Built in onCreate and handed to LoadInvitedUsersTask, so onCreate must run before
     * setListView starts a load.
     */
    private TaskCompleteListener localListener;
    private ListView mListView;
    private static final String SCREEN_NAME = "MatchRequests";
    private String userToken;
    /**
     * Profile whose chatInvitations drive the list. setListView fills it lazily from
     * GsonDataStore, and onRefresh replaces it with the freshly fetched profile.
     */
    private UserProfile user;
    List<String> chatIds;
    private String mParam1;
    private String mParam2;
    public static TaskCompleteListener listner;
    View pos;
    int removeatposition;
    String token;
    /**
     * A null list is ignored and the current rows stay. Otherwise matchedUsers is pointed at the
     * loaded list, the adapter is given it, and its size is saved as the request count. For
     * example, three loaded users store a count of 3. The cast to MatchRequestsActivity requires
     * that activity as host.
     */
    private void listUsersLoaded(List<UserProfile> loadedUsersList) {
        if (loadedUsersList != null) {

            if (matchedUsers == null) {
                matchedUsers = new ArrayList<>();
            }
            else if (matchedUsers != loadedUsersList) {
                // clearing the same list would wipe the users that are about to be shown
                matchedUsers.clear();
            }
            matchedUsers = loadedUsersList;
            mListAdapter.setUsers(matchedUsers);
            mListAdapter.notifyDataSetChanged();
            UserProfilePrefs userProfilePrefs = new UserProfilePrefs(getActivity(), (MatchRequestsActivity) getActivity());
            userProfilePrefs.saveMatchedRequestsCount(matchedUsers.size());
        }
    }

    /**
     * The two strings go into the fragment arguments, and onCreate reads them back into mParam1
     * and mParam2.
     */
    public static MatchRequestsFragment newInstance(String param1, String param2) {
        MatchRequestsFragment fragment = new MatchRequestsFragment();
        Bundle args = new Bundle();
        args.putString(ARG_PARAM1, param1);
        args.putString(ARG_PARAM2, param2);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Shows a progress dialog, fetches each invitation id's profile on a worker thread, then
     * dismisses the dialog and reports to the listener on the UI thread.
     */
    private class LoadInvitedUsersTask extends AsyncTask<Void, Void, List<UserProfile>> {

        private List<String> invitationIds;
        private TaskCompleteListener listner;
        private List<UserProfile> returnedUsers = new ArrayList<>();

        LoadInvitedUsersTask(List<String> invitationIds, TaskCompleteListener listner) {
            this.invitationIds = invitationIds;
            this.listner = listner;
        }

        @Override
        protected List<UserProfile> doInBackground(Void... params) {
            List<UserProfile> listToReturn = null;
            try {
                // Each id has its own try, so one failing fetch only skips that user. Three ids
                // with one failure yield two profiles.
                for (String id : invitationIds) {

                    try {
                        UserProfile otherUser = ApiCalls.getOtherUserDetails(id);
                        returnedUsers.add(otherUser);
                    } catch (Exception ex) {

                    }
                }
                listToReturn = returnedUsers;
            } catch (Exception ex) {

            }
            return listToReturn;
        }

        @Override
        protected void onPostExecute(List<UserProfile> result) {
            ProgressDialogs.dismissProgressDialog();
            super.onPostExecute(result);
            // Null or empty results are reported as null. localListener ignores null, so when
            // every fetch fails the previous rows stay on screen.
            if (ListUtils.isListNullOrEmpty(result)) {
                AppLog.m("no invitations");
                listner.onTaskComplete(null);
            }
            else {
                listner.onTaskComplete(result);
            }
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            ProgressDialogs.showProgressDialog(getActivity());
        }
    }

    /**
     * Finds the row whose user id matches ignoring case and removes it. If several rows match, the
     * loop keeps overwriting positionFound, so only the last match goes.
     */
    private void removeFromListAndUpdateAdapter(String userIdToRemove) {
        if (StringUtils.isNullOrEmpty(userIdToRemove)) {
            return;
        }
        if (ListUtils.isListNullOrEmpty(matchedUsers)) {
            return;
        }

        int positionFound = -1;
        for (int i = 0; i < matchedUsers.size(); i++) {

            String userIdInList = matchedUsers.get(i).getUserId();
            // Rows with no user id can never match and are passed over.
            if (StringUtils.isNullOrEmpty(userIdInList)) {
                continue;
            }

            if (userIdInList.equalsIgnoreCase(userIdToRemove)) {
                positionFound = i;

            }
        }
        if (positionFound != -1) {
            matchedUsers.remove(positionFound);
        }
        // Runs even when nothing was removed, which refreshes the adapter and re-saves the count.
        // Because the list passed is matchedUsers itself, listUsersLoaded does not clear it.
        listUsersLoaded(matchedUsers);
    }
    /**
     * Builds a push payload telling the inviter that their invitation was accepted. The title is
     * the sender's first name, or a fallback when that is empty. If the stored profile is missing,
     * the call on me throws and the catch ends the method with nothing sent.
     */
    private void sendAcceptChatInvitationPushNotification(UserProfile userToNotify) {

        try {

            UserProfile me = GsonDataStore.getGsonUserObject();

            String message = "Your chat invitation has been accepted";
            String myFirst = me.getFirstName();
            if (!StringUtils.isNullOrEmpty(myFirst)) {
                message = "has accepted your chat invitation";
            }

            String myFirstName = myFirst;
            if (StringUtils.isNullOrEmpty(myFirst)) {
                myFirstName = "A Love Lab user";
                message = "has accepted your chat invitation";
            }

            String toId = userToNotify.getUserId();
            String otherUserFirstName = userToNotify.getFirstName();
            String fcmId = userToNotify.getFcmId();
            String fromId = me.getUserId();
            // Milliseconds are divided down to whole seconds, so 5999 ms becomes 5.
            long sentAt = (new Date().getTime()) / 1000;

            // By this point message and myFirstName are always set, so in practice only a missing
            // fcmId stops the send. In that case the notification count is not incremented either.
            if (StringUtils.anyNullsInStrings(
                    new String[]{fcmId,
                            message,
                            myFirstName})) {
                AppLog.m("something was null, NOT sending message");
                return;
            }

            final PushPayload pushPayload = new PushPayload();
            PushPayload.Data data = new PushPayload.Data();
            PushPayload.PushNotification pushNotification = new PushPayload.PushNotification();

            // The data block carries the tag and both user ids alongside the visible notification
            // part.
            data.setLlMessage(message);
            data.setLlSentAt(sentAt);
            data.setLlTag("lovelabAcceptChatInvitation");
            data.setLlFrom(fromId);
            data.setLlTo(toId);

            pushNotification.setSound("default");
            pushNotification.setBody(message);
            pushNotification.setTitle(myFirstName);

            pushPayload.setNotification(pushNotification);

            pushPayload.setPriority("high");
            pushPayload.setTo(fcmId);
            pushPayload.setData(data);

            // The recipient's notification count is incremented before the push goes out. Both
            // steps are skipped by the early return above.
            ApiCalls.incrementNotificationCount(userToNotify.getUserId());
            PushNotificationSender.sendPushNotification(pushPayload);
        }
        catch(Exception ex) {

        }
    }

    /**
     * Installs the row click handler, replacing any earlier one, then reloads invitations. Called
     * from onCreateView and after every refresh.
     */
    private void setListView() {

        try {
            mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    try {

                        // The position is used as an index into matchedUsers, which relies on the
                        // adapter showing that list in the same order.
                        UserProfile u = matchedUsers.get(position);

                        // The tapped profile and its id and token are handed to the details screen
                        // only through GsonDataStore and MyApplication statics, because the intent
                        // carries no extras.
                        GsonDataStore.putGsonData(DataType.SEARCHEDUSER, u);
                        MyApplication.id1 = u.getId();
                        MyApplication.token1 = u.getToken();
                        pos = view;
                        removeatposition = position;
                        MyApplication.searchedProfile = true;

                        Intent intent = new Intent((MatchRequestsActivity) getActivity(), NewProfileDetailsActivity.class);
                        startActivity(intent);

                    } catch (Exception e) {

                    }
                }
            });
        } catch (Exception e) {

        }

        // Reads the stored profile only when none is held. After a refresh the fetched profile is
        // used instead.
        if (user == null) {
            user = GsonDataStore.getGsonUserObject();
        }

        if (user != null) {
            List<String> chatInvites = user.getChatInvitations();
            // With no invitations, no task runs and the list shown is emptied.
            if (!ListUtils.isListNullOrEmpty(chatInvites)) {
                LoadInvitedUsersTask loadNamesTask = new LoadInvitedUsersTask(chatInvites, localListener);
                loadNamesTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
            }
            else {
                listUsersLoaded(new ArrayList<UserProfile>());
            }
        }
    }
    /**
     * Must run after the views are found and before setListView, because listUsersLoaded calls
     * into mListAdapter.
     */
    private void setupListeners() {

        if (matchedUsers == null) {
            matchedUsers = new ArrayList<>();
        }
        match_requests_swipe_refresh_layout.setOnRefreshListener(this);
        // Passing this as the click listener routes the adapter's row actions into
        // individualClicked(Object, DataType, int).
        mListAdapter = new MatchedUsersAdapter(getActivity(), matchedUsers, this);
        mListView.setAdapter(mListAdapter);

    }
    /**
     * The three generic overloads do nothing. Only the Object overload below acts.
     */
    @Override
    public <T extends BaseResponse> void individualClicked(T baseResponse) {

    }

    @Override
    public <T extends BaseResponse> void individualClicked(T baseResponse, DataType dataType) {

    }

    @Override
    public <T extends BaseResponse> void individualClicked(T baseResponse, DataType dataType, int identifier) {

    }

    /**
     * If the cast fails, matchedUser stays null and neither the 1068 nor the 1069 branch does
     * anything.
     */
    @Override
    public void individualClicked(Object responseBack, DataType dataType, int identifierFromAdapter) {
        UserProfile matchedUser = null;
        try {
            matchedUser = (UserProfile) responseBack;
        } catch (Exception ex) {}

        // 1068: invitation accepted, 1069: invitation declined
        if (identifierFromAdapter == 1068) {
            if (matchedUser != null) {

                // The dialog is dismissed in the callback whatever the outcome.
                ProgressDialogs.showProgressDialog(getActivity());
                final String otherUserId = matchedUser.getUserId();
                // Final copies let the anonymous callback use the user after this method returns.
                final UserProfile finalUserToNotifyAboutChatAcceptance = matchedUser;

                new ChatInvitationTasks.AcceptChatInviteTask(
                                otherUserId,
                                new TaskCompleteListenerV2() {
                                    @Override
                                    public void onTaskCompleteV2(Object object) {
                                    }

                                    @Override
                                    public void onTaskCompleteV2(Object object, int statusCode) {
                                        ProgressDialogs.dismissProgressDialog();
                                        // Only status 1057 counts as success. Any other code shows
                                        // an error toast and leaves the row in place.
                                        if (statusCode == 1057) {

                                            sendAcceptChatInvitationPushNotification(finalUserToNotifyAboutChatAcceptance);
                                            // onRefresh refetches the user in the background,
                                            // while the removal below takes the row off at once
                                            // without waiting for that fetch.
                                            onRefresh();
                                            removeFromListAndUpdateAdapter(otherUserId);
                                        }
                                        else {
                                            AppLog.toast(getActivity(), getActivity().getString(R.string.error_occurred_while_processing_your_request));
                                        }
                                    }
                                }
                        ).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);


            }
        }
        else if (identifierFromAdapter == 1069) {
            if (matchedUser != null) {

                ProgressDialogs.showProgressDialog(getActivity());
                final String otherUserId = matchedUser.getUserId();
                // Declining sends no push and triggers no refresh. On success the row is only
                // removed locally.
                new ChatInvitationTasks.DenyChatInviteTask(
                                otherUserId,
                                new TaskCompleteListenerV2() {
                                    @Override
                                    public void onTaskCompleteV2(Object object) {
                                    }

                                    @Override
                                    public void onTaskCompleteV2(Object object, int actualResultCode) {
                                        ProgressDialogs.dismissProgressDialog();
                                        if (actualResultCode == 1057) {

                                            removeFromListAndUpdateAdapter(otherUserId);
                                        }
                                        else {
                                            AppLog.toast(getActivity(), getActivity().getString(R.string.error_occurred_while_processing_your_request));
                                        }
                                    }
                                }
                        ).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);

            }
        }
        else {
            AppLog.m("this shouldn't be hit");
        }
    }
    /**
     * Reads the arguments and the stored user code, defaulting to an empty string. It also builds
     * localListener, which must exist before onCreateView passes it to a load task.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            mParam1 = getArguments().getString(ARG_PARAM1);
            mParam2 = getArguments().getString(ARG_PARAM2);
        }
        userToken = SharedPrefs.getString("user_token", "");
        localListener = new TaskCompleteListener() {

            @Override
            public void onTaskComplete(Object response) {
                // Null and non-List responses are dropped silently. List element types are not
                // checked here.
                if (response != null) {
                    if (response instanceof List) {
                        try {
                            List<UserProfile> l = (List<UserProfile>) response;
                            listUsersLoaded(l);
                        } catch (Exception ex) {
                            ex.printStackTrace();
                        }

                    }
                }
            }
        };

    }
    /**
     * Finds the list and refresh views, wires the adapter, fills the code text, and only then
     * starts the invitation load, since loading needs the adapter.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View rootView = inflater.inflate(R.layout.activity_match_requests, container, false);
        mListView = (ListView) rootView.findViewById(R.id.list);

        match_requests_swipe_refresh_layout = (SwipeRefreshLayout) rootView.findViewById(R.id.match_requests_swipe_refresh_layout);
        setupListeners();

        MyApplication.getInstance().makeAnalyticsHit(SCREEN_NAME);

        TextView textView1 = (TextView) rootView.findViewById(R.id.codetxt);
        // Shows the user's own code, which is empty when no token is stored.
        textView1.setText(userToken);
        AppUtils.setFont(getActivity(), textView1, null, null, true);

        TextView textView2 = (TextView) rootView.findViewById(R.id.textView1);
        AppUtils.setFont(getActivity(), textView2, null, null, false);

        setListView();

        // Copies whatever codetxt currently shows to the clipboard under the label "code".
        rootView.findViewById(R.id.copy)
                .setOnClickListener(
                        new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {

                                try {
                                    ClipboardManager clipboard = (ClipboardManager) getActivity().getSystemService(getActivity().CLIPBOARD_SERVICE);
                                    ClipData clip = ClipData.newPlainText("code", ((TextView) rootView.findViewById(R.id.codetxt)).getText().toString());
                                    clipboard.setPrimaryClip(clip);
                                    Toast.makeText(getActivity(), "Copied to Clipboard", Toast.LENGTH_LONG).show();
                                } catch (Exception ex) {

                                }
                            }
                        }
                );


        // Opens a share chooser. shareMyCodeString returns an array whose element 0 becomes the
        // subject and element 1 the body.
        rootView.findViewById(R.id.shareimg)
                .setOnClickListener(new View.OnClickListener() {


                    @Override
                    public void onClick(View view) {

                        Intent share = new Intent(Intent.ACTION_SEND);
                        share.setType("text/plain");
                        String firstNameToUse = SharedPrefs.getString("first_name", null);
                        // Only a null name falls back. An empty stored name is passed through as
                        // is.
                        if (firstNameToUse == null) {
                            firstNameToUse = "Love Lab Code";
                        }
                        String[] strings = AppUtils.shareMyCodeString(firstNameToUse, userToken);

                        share.putExtra(Intent.EXTRA_SUBJECT, strings[0]);
                        share.putExtra(Intent.EXTRA_TEXT, strings[1]);

                        startActivity(Intent.createChooser(share, "Share via"));
                    }
                });

        return rootView;

    }


    /**
     * Stops the swipe spinner right away and shows a blocking progress dialog instead. Also called
     * directly after an accepted invitation.
     */
    @Override
    public void onRefresh() {

        match_requests_swipe_refresh_layout.setRefreshing(false);
        ProgressDialogs.showProgressDialog(getActivity());

        new FetchUserTask(getActivity(), new TaskCompleteListenerV2() {

            @Override
            public void onTaskCompleteV2(Object responseBack) {

            }

            @Override
            public void onTaskCompleteV2(Object responseBack, int statusCode) {

                ProgressDialogs.dismissProgressDialog();
                try {
                    // 666: the login has expired
                    if ((responseBack instanceof ApiErrorException) && ((ApiErrorException) responseBack).getStatusCode() == 666) {
                        // Wipes stored preferences and restarts at LandingPage with the back stack
                        // cleared. The return skips the list reload.
                        PersistenceHelper.deleteAllPrefsData(true);

                        Intent intent = new Intent(getActivity(), LandingPage.class);
                        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK | Intent.FLAG_ACTIVITY_NEW_TASK);
                        AppLog.toast(getActivity(), MyApplication.getAppContext().getString(R.string.login_expired));
                        getActivity().startActivity(intent);
                        return;

                    }
                } catch (Exception ex) {

                }
                try {
                    // A response that is not a UserProfile throws here and the list stays as it
                    // was. A null response sets user to null, so setListView falls back to the
                    // stored profile.
                    user = (UserProfile) responseBack;
                    setListView();

                } catch (Exception e) {
                }
            }
        }).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }
    /**
     * Each time the fragment resumes, the system notification with id 1071 is cleared, and
     * failures are ignored.
     */
    @Override
    public void onResume() {
        super.onResume();
        try {
            MyFirebaseMessagingService.clearSingleNotification(
                    (NotificationManager) MyApplication
                            .getAppContext()
                            .getSystemService(Context.NOTIFICATION_SERVICE),
                    1071);
        }
        catch (Exception ex) {

        }
    }
}
