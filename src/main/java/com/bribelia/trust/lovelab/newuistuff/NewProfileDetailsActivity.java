/*
 * Shows another user's profile: a photo slider, optional detail fields, a five-step trust
 * indicator and a chat button whose label and action depend on the chat relationship and on guest
 * mode. onCreate binds the views, takes the searched user left in GsonDataStore and clears it
 * there. It then either passes that user straight to detailsListener or runs SearchUserTask with
 * MyApplication.token1 so the listener gets the result later. The listener stores userBeingViewed
 * and fills the screen, and every later step reads that field. alterButtonData derives the two
 * chat flags that onClick branches on, and onResume recomputes them and resizes the slider.
 */
package com.bribelia.trust.lovelab.newuistuff;

import android.content.Intent;
import android.graphics.PorterDuff;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TableRow;
import android.widget.TextView;

import com.daimajia.slider.library.SliderLayout;
import com.daimajia.slider.library.SliderTypes.BaseSliderView;
import com.bribelia.trust.lovelab.R;
import com.bribelia.trust.lovelab.adapters.LoveLabSliderView;
import com.bribelia.trust.lovelab.chatcallbacks.ApiErrorException;
import com.bribelia.trust.lovelab.chatcallbacks.AppConstants;
import com.bribelia.trust.lovelab.datapersist.DataType;
import com.bribelia.trust.lovelab.datapersist.GsonDataStore;
import com.bribelia.trust.lovelab.datapersist.PersistenceHelper;
import com.bribelia.trust.lovelab.entity.Occupation;
import com.bribelia.trust.lovelab.entity.Photo;
import com.bribelia.trust.lovelab.entity.UserProfile;
import com.bribelia.trust.lovelab.api.ApiCalls;
import com.bribelia.trust.lovelab.api.PushNotificationSender;
import com.bribelia.trust.lovelab.firebasestuff.PushPayload;
import com.bribelia.trust.lovelab.fromoldapp.LandingPage;
import com.bribelia.trust.lovelab.fromoldapp.MyApplication;
import com.bribelia.trust.lovelab.fromoldapp.backend.ReportProfileTask;
import com.bribelia.trust.lovelab.fromoldapp.backend.SearchUserByTokenTask;
import com.bribelia.trust.lovelab.fromoldapp.backend.SearchUserTask;
import com.bribelia.trust.lovelab.fromoldapp.utils.AppUtils;
import com.bribelia.trust.lovelab.fromoldapp.utils.Logger;
import com.bribelia.trust.lovelab.fromoldapp.utils.ProfileLookups;
import com.bribelia.trust.lovelab.fromoldapp.utils.ProgressDialogs;
import com.bribelia.trust.lovelab.fromoldapp.utils.TaskCompleteListener;
import com.bribelia.trust.lovelab.fromoldapp.utils.TaskCompleteListenerV2;
import com.bribelia.trust.lovelab.fromoldapp.utils.TrustLevelDialog;
import com.bribelia.trust.lovelab.fromoldapp.utils.UserProfilePrefs;
import com.bribelia.trust.lovelab.misc.AppLog;
import com.bribelia.trust.lovelab.utilities.AccessibilityUtils;
import com.bribelia.trust.lovelab.utilities.DateUtils;
import com.bribelia.trust.lovelab.utilities.ListUtils;
import com.bribelia.trust.lovelab.utilities.LoveLabUtils;
import com.bribelia.trust.lovelab.utilities.NumberUtils;
import com.bribelia.trust.lovelab.utilities.ScreenMetrics;
import com.bribelia.trust.lovelab.utilities.SharedPrefs;
import com.bribelia.trust.lovelab.utilities.StringUtils;
import com.bribelia.trust.lovelab.utilities.ToolbarUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Objects;

public class NewProfileDetailsActivity extends AppCompatActivity implements View.OnClickListener, AdapterView.OnItemClickListener, AdapterView.OnItemSelectedListener {
    /**
     * Static, so it is shared by all instances; onCreate replaces it on each creation, and
     * reportabuse hands it to ReportProfileTask as that task's listener.
     */
    static UserProfilePrefs sharedListener;
    private static final String FIRST_TIME_TITLE_TEXT = "First Time Here?";
    private static final String FIRST_TIME_MESSAGE_TEXT = "To request a match with this person click on the 'Send Chat Invitation' button. If they accept the request you will be able to text and trade disappearing photo and video messages to be sure that what you see is what you'll get.";
    private SliderLayout user_photos_slider;
    TaskCompleteListener detailsListener;
    String token, id;
    SearchUserByTokenTask searchUserAPI;
    Button details_button, trust_button;
    ImageView img;
    RelativeLayout details_layout, profile_details_guest_mode;
    LinearLayout trust_level_layout;
    View rootView;
    ImageView one, two, three, four, five, trustLevelImage;
    TableRow chatInviteRow, trustLevelRow;
    /**
     * Trust level of the viewed profile, copied from gettrustLevel only in the non-guest branch of
     * detailsListener, so it stays 0 for guests; buttonWasHit matches only the values 0 through 5.
     */
    int trustLevel;
    /**
     * pos is passed by setupPhotosGuest as the single slide's "extra"; nothing in this class
     * assigns it, so that value is the int default 0.
     */
    int previous, pos;

    private Button activity_profile_details_invite_user_to_chat;
    /**
     * userAlreadyChatFriend and errorInAcceptingChat are written only by alterButtonData and read
     * by onClick, so the button's action follows the label computed at the last profile load or
     * onResume. isGuest is read once in onCreate.
     */
    private boolean userAlreadyChatFriend, errorInAcceptingChat, isGuest;
    private static final String SCREEN_NAME = "ProfileDetailsScreen";
    private TextView profile_details_datingPrefs, dating_sites_screenname_editable;
    private RelativeLayout profile_details_relative_layout;
    private View separator, separator2, separator3, separator4, separator5;

    private UserProfile userBeingViewed;
    /**
     * Maps each photo's index in the viewed profile's photo list to that Photo; setupPhotos fills
     * it and setSliderPos scans it again for the "profile" tag.
     */
    private HashMap<Integer, Photo> photo_map = new HashMap<>();
    private Toolbar app_bar2;
    private TextView app_bar_title;
    private ImageView app_bar_top_right_button;
    private RelativeLayout user_photos_slider_layout;
    private ScreenMetrics displayMetricsHelper;

    /**
     * Sets the chat button's label from two relationship checks and keeps their results for
     * onClick. The button and its separator are made visible in every branch; only the text
     * differs. Example: with no stored user object, isUserAlreadyInChatRoomOrPending returns true
     * and isUserNotInMineButIInTheirs returns false, so a guest lands on "Login To Chat" and a
     * non-guest on "Open Your Chat". A guest with no existing link still sees "Send Chat
     * Invitation", because the guest check sits inside the linked branch.
     */
    private void alterButtonData() {
        userAlreadyChatFriend = isUserAlreadyInChatRoomOrPending();
        errorInAcceptingChat = isUserNotInMineButIInTheirs();
        // A null transformation method stops the button from applying its all-caps transformation,
        // so the labels below appear in the case they are written.
        activity_profile_details_invite_user_to_chat.setTransformationMethod(null);
        AppUtils.setFont(this, activity_profile_details_invite_user_to_chat, true);
        //set buttons and text values to required values
        if (userAlreadyChatFriend) {
            // A one-sided room link, as reported by isUserNotInMineButIInTheirs, is labelled like
            // no link at all, and onClick sends a new invitation in that case.
            if (errorInAcceptingChat) {
                activity_profile_details_invite_user_to_chat.setVisibility(View.VISIBLE);
                separator.setVisibility(View.VISIBLE);
                activity_profile_details_invite_user_to_chat.setText("Send Chat Invitation");
            } else if (isGuest) {
                activity_profile_details_invite_user_to_chat.setVisibility(View.VISIBLE);
                separator.setVisibility(View.VISIBLE);
                activity_profile_details_invite_user_to_chat.setText("Login To Chat");
            } else {
                activity_profile_details_invite_user_to_chat.setVisibility(View.VISIBLE);
                separator.setVisibility(View.VISIBLE);
                activity_profile_details_invite_user_to_chat.setText("Open Your Chat");
            }
        } else {
            activity_profile_details_invite_user_to_chat.setVisibility(View.VISIBLE);
            separator.setVisibility(View.VISIBLE);
            activity_profile_details_invite_user_to_chat.setText("Send Chat Invitation");
        }
    }

    /**
     * Shown when a guest taps the trust tab; it builds the same level-419 dialog as
     * getVerifiedPopup, with window dimming turned off.
     */
    private void askUserToRegister() {
        TrustLevelDialog trustLevelDialog = new TrustLevelDialog(
                NewProfileDetailsActivity.this, NewProfileDetailsActivity.this);
        Window window = trustLevelDialog.getWindow();
        WindowManager.LayoutParams wlp = window.getAttributes();
        Logger.e("get the attr " + wlp);
        trustLevelDialog.setlvl(419);
        // Clearing the flag bit only changes this copy of the window attributes; setAttributes on
        // the next line applies it to the dialog window before show.
        wlp.flags &= ~WindowManager.LayoutParams.FLAG_DIM_BEHIND;
        window.setAttributes(wlp);
        trustLevelDialog.show();
    }

    /**
     * Closes the screen for both the device back key and the toolbar arrow.
     * overridePendingTransition is called right after finish so the closing animation replaces the
     * default one, with 0 meaning no enter animation. Any exception it throws is ignored; the
     * activity has already been told to finish.
     */
    private void backHit() {
        this.finish();
        try {
            this.overridePendingTransition(0, R.anim.activity_close_exit);
        } catch (Exception e) {
        }
    }

    /**
     * Switches between the details tab (true) and the trust tab (false) and restyles both buttons
     * so the active one is filled pink and the other outlined. The small trust badge uses the
     * plain images on the details tab and the "_selected" images on the trust tab. For guests the
     * details tab shows a question mark, and the trust tab never opens: askUserToRegister runs
     * instead and the layouts stay as they were.
     */
    private void buttonWasHit(boolean details) {

        // if details button hit
        if (details) {
            details_layout.setVisibility(View.VISIBLE);
            trust_level_layout.setVisibility(View.GONE);
            int colorFrom = 0xFFF33558;
            int colorTo = 0xFFFFF9F4;

            ColorDrawable drawable1 = new ColorDrawable(colorFrom);
            ColorDrawable drawable2 = new ColorDrawable(colorTo);
            details_button.setBackgroundColor(AppConstants.COLOR_LOVE_LAB_PINK);
            details_button.setTextColor(AppConstants.COLOR_WHITE);
            trust_button.setBackground(ContextCompat.getDrawable(this, R.drawable.custom_background_whiteback_pinkedges));
            trust_button.setTextColor(AppConstants.COLOR_LOVE_LAB_PINK);

            // Only levels 0 to 5 match one of the checks below; a level of 6, for example, leaves
            // whatever image was set last.
            if (!isGuest) {

                if (trustLevel == 0) {
                    trustLevelImage.setImageResource(R.drawable.trustlevel0_small);
                    trustLevelImage.bringToFront();
                }

                if (trustLevel == 1) {
                    trustLevelImage.setImageResource(R.drawable.trustlevel1_small);
                    trustLevelImage.bringToFront();
                }

                if (trustLevel == 2) {
                    trustLevelImage.setImageResource(R.drawable.trustlevel2_small);
                    trustLevelImage.bringToFront();
                }

                if (trustLevel == 3) {
                    trustLevelImage.setImageResource(R.drawable.trustlevel3_small);
                    trustLevelImage.bringToFront();
                }

                if (trustLevel == 4) {
                    trustLevelImage.setImageResource(R.drawable.trustlevel4_small);
                    trustLevelImage.bringToFront();
                }

                if (trustLevel == 5) {
                    trustLevelImage.setImageResource(R.drawable.trustlevel5_small);
                    trustLevelImage.bringToFront();
                }
            } else {
                AppLog.m("question mark hit?");
                trustLevelImage.setImageResource(R.drawable.question_mark_pink);
                trustLevelImage.bringToFront();
            }

        } else {

            // else trust level hit
            if (!isGuest) {
                trust_level_layout.setVisibility(View.VISIBLE);
                details_layout.setVisibility(View.GONE);
                details_button.setBackground(ContextCompat.getDrawable(this, R.drawable.custom_background_whiteback_pinkedges));
                details_button.setTextColor(AppConstants.COLOR_LOVE_LAB_PINK);
                trust_button.setTextColor(AppConstants.COLOR_WHITE);
                trust_button.setBackgroundColor(AppConstants.COLOR_LOVE_LAB_PINK);

                if (trustLevel == 0) {
                    trustLevelImage.setImageResource(R.drawable.trustlevel0_small_selected);
                    trustLevelImage.bringToFront();


                }

                if (trustLevel == 1) {
                    trustLevelImage.setImageResource(R.drawable.trustlevel1_small_selected);
                    trustLevelImage.bringToFront();
                }

                if (trustLevel == 2) {
                    trustLevelImage.setImageResource(R.drawable.trustlevel2_small_selected);
                    trustLevelImage.bringToFront();
                }

                if (trustLevel == 3) {
                    trustLevelImage.setImageResource(R.drawable.trustlevel3_small_selected);
                    trustLevelImage.bringToFront();
                }

                if (trustLevel == 4) {
                    trustLevelImage.setImageResource(R.drawable.trustlevel4_small_selected);
                    trustLevelImage.bringToFront();
                }

                if (trustLevel == 5) {
                    trustLevelImage.setImageResource(R.drawable.trustlevel5_small_selected);
                    trustLevelImage.bringToFront();
                }
            } else {
                // Layouts and button styles are left untouched here, so a guest stays on the
                // details tab.
                askUserToRegister();
            }
        }

    }

    /**
     * Shows the first-time help popup once. The flag defaults to true, so the popup appears while
     * the key has never been saved; it is saved as false before the dialog is built, so it is not
     * shown again even if building or showing it fails.
     */
    private void checkSharedPrefs() {

        if (SharedPrefs.getBoolean("first_time_searching_someone", true)) {
            SharedPrefs.save("first_time_searching_someone", false);
            createFirstTimePopup();
        }
    }

    /**
     * Level-427 dialog carrying the help title and message defined at the top of the class; the
     * last constructor argument is passed as null.
     */
    private void createFirstTimePopup() {
        TrustLevelDialog trustLevelDialog = new TrustLevelDialog(
                this, this, FIRST_TIME_TITLE_TEXT, FIRST_TIME_MESSAGE_TEXT, null);
        Window window = trustLevelDialog.getWindow();
        WindowManager.LayoutParams wlp = window.getAttributes();
        trustLevelDialog.setlvl(427);
        wlp.flags &= ~WindowManager.LayoutParams.FLAG_DIM_BEHIND;
        window.setAttributes(wlp);
        trustLevelDialog.show();
        return;
    }

    /**
     * Sends a chat invitation for userBeingViewed on the thread-pool executor, so it runs in
     * parallel with other AsyncTasks rather than waiting on the serial default executor. A
     * progress dialog covers the wait and is dismissed first in the callback, whatever the
     * outcome.
     */
    private void inviteUserToChat() {

        ProgressDialogs.showProgressDialog(this);

        // userBeingViewed must already be set, since its id is read here before the task is
        // created.
        new ChatInvitationTasks.InviteToChatTask(userBeingViewed.getUserId(), new TaskCompleteListenerV2() {

            @Override
            public void onTaskCompleteV2(Object result) {
                // The one-argument form forwards -1 as the result code, which falls into the error
                // branch below.
                onTaskCompleteV2(result, -1);
            }

            @Override
            public void onTaskCompleteV2(Object result, int resultCode) {
                ProgressDialogs.dismissProgressDialog();

                // Only result code 1057 counts as sent; any other code, including the -1 above,
                // shows the error toast and leaves the button enabled for another try.
                if (resultCode == 1057) {
                    AppLog.toast(NewProfileDetailsActivity.this, getString(R.string.chat_invitation_send_success));
                    // Disabled before the push is sent so further taps on this screen cannot send
                    // more invitations; onCreate enables it again only on a new launch.
                    activity_profile_details_invite_user_to_chat.setEnabled(false);
                    sendInvitationPushNotification();
                } else {
                    AppLog.toast(NewProfileDetailsActivity.this, getString(R.string.chat_invitation_send_error));

                }
            }
        }).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    /**
     * Decides whether the viewer already has, or has pending, a chat with the viewed user. It
     * returns true without comparing lists when either profile is missing, either id is empty, or
     * both ids are equal. Otherwise it returns true if the viewed user's invitations hold the
     * viewer's id, if the two room lists share any id, or if the two invitation lists share any
     * id. True makes alterButtonData label the button "Open Your Chat" or "Login To Chat" instead
     * of "Send Chat Invitation".
     */
    private boolean isUserAlreadyInChatRoomOrPending() {
        boolean result = false;

        //get user object from gson
        UserProfile user = GsonDataStore.getGsonUserObject();

        //check user was not null
        if (user != null && userBeingViewed != null) {
            String userId = user.getUserId();
            String otherUserId = userBeingViewed.getUserId();

            //check user id was not an empty string or null
            if (StringUtils.isNullOrEmpty(userId) || StringUtils.isNullOrEmpty(otherUserId)) {
                result = true;
            } else {
                //check the user is not viewing their own profile details page
                if (!userId.equals(otherUserId)) {
                    // Each list is rebuilt below as a null-free list of strings so that equals and
                    // Collections.disjoint compare plain id strings.
                    List<String> myRooms = user.getChatRoomIds();
                    List<String> theirRooms = userBeingViewed.getChatRoomIds();
                    List<String> myInvitations = user.getChatInvitations();
                    List<String> theirInvitations = userBeingViewed.getChatInvitations();

                    //create intializations if null and clean data, remove any null and add ids to new list of strings
                    myInvitations = myInvitations == null ? new ArrayList<String>() : myInvitations;
                    theirInvitations = theirInvitations == null ? new ArrayList<String>() : theirInvitations;
                    myRooms = myRooms == null ? new ArrayList<String>() : myRooms;
                    theirRooms = theirRooms == null ? new ArrayList<String>() : theirRooms;

                    //always add me to my invitation list
                    myInvitations.add(SharedPrefs.getString("user_id", ""));

                    //remove any null objects in lists
                    List<Object> myInvitationsNoNulls = ListUtils.removeNullsFromList(myInvitations);
                    // At this point myInvitations also holds the id saved under "user_id", or an
                    // empty string if none is saved; an empty entry is dropped by the clean-up
                    // loop further down.
                    List<String> myInvitations2 = new ArrayList<>(myInvitationsNoNulls.size());

                    //grab data and get list of ids as strings
                    for (Object object : myInvitationsNoNulls) {
                        // java.util.Objects exists only from API 19, hence the version check;
                        // since nulls were already removed, both branches produce the same string.
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                            myInvitations2.add(Objects.toString(object, null));
                        } else {
                            myInvitations2.add(object.toString());
                        }
                    }

                    //remove any null objects in lists
                    List<Object> theirInvitationsNoNulls = ListUtils.removeNullsFromList(theirInvitations);
                    List<String> theirInvitations2 = new ArrayList<>(theirInvitationsNoNulls.size());

                    //grab data and get list of ids as strings
                    for (Object object : theirInvitationsNoNulls) {
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                            theirInvitations2.add(Objects.toString(object, null));
                        } else {
                            theirInvitations2.add(object.toString());
                        }
                    }

                    //remove any null objects in lists
                    List<Object> myRoomsNoNulls = ListUtils.removeNullsFromList(myRooms);
                    List<String> myRooms2 = new ArrayList<>(myRoomsNoNulls.size());

                    //grab data and get list of ids as strings
                    for (Object object : myRoomsNoNulls) {
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                            myRooms2.add(Objects.toString(object, null));
                        } else {
                            myRooms2.add(object.toString());
                        }
                    }

                    //remove any null objects in lists
                    List<Object> theirRoomsNoNulls = ListUtils.removeNullsFromList(theirRooms);
                    List<String> theirRooms2 = new ArrayList<>(theirRoomsNoNulls.size());

                    //grab data and get list of ids as strings
                    for (Object object : theirRoomsNoNulls) {
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                            theirRooms2.add(Objects.toString(object, null));
                        } else {
                            theirRooms2.add(object.toString());
                        }
                    }

                    //add safety that no empty ids in list
                    for (int i = 0; i < myInvitations2.size(); i++) {
                        // Removing at i shifts the next element into slot i, so i steps back to
                        // check that slot again; for example ["", "", "u5"] ends as ["u5"].
                        String id = myInvitations2.get(i);
                        if (StringUtils.isNullOrEmpty(id)) {
                            myInvitations2.remove(i);
                            i--;
                        }
                    }

                    //loop to confirm if user is in their invitation list
                    for (int i = 0, count = theirInvitations2.size(); i < count; i++) {
                        String id = theirInvitations2.get(i);
                        if (StringUtils.isNullOrEmpty(id)) {

                        } else {
                            // An exact, case-sensitive match with the viewer's id returns true at
                            // once and skips both disjoint checks.
                            if (id.equals(userId)) {
                                return true;
                            }
                        }
                    }

                    /** Should check two things.
                     *  1. See if user has me in their chat rooms
                     *  2. See if I invited them to chat
                     *
                     *  This will be done with disjoint which returns true if sets are exclusive.
                     */

                    boolean test = Collections.disjoint(myRooms2, theirRooms2);

                    // disjoint is true when the two lists share no element; for example rooms
                    // ["r1","r2"] against ["r3"] give true, so the invitation lists are compared
                    // next.
                    AppLog.m("result of first disjoint calls = " + test);

                    // The second comparison runs only when no room is shared, because a shared
                    // room already decides the result.
                    if (test) {
                        test = Collections.disjoint(myInvitations2, theirInvitations2);

                        AppLog.m("result of second disjoint calls = " + test);
                    }


                    //return the result
                    return test == true ? false : true;
                } else {
                    // Equal ids on both sides mean the viewer is looking at their own profile,
                    // which counts as already connected.
                    result = true;
                }
            }
        } else {
            AppLog.m("error, user or otherUser is null");
            // Missing profile data also counts as connected, so the button does not offer a new
            // invitation unless isUserNotInMineButIInTheirs returns true.
            result = true;
        }
        return result;
    }

    /**
     * Returns true when exactly one side lists the other. meInThem is set when any non-empty entry
     * of the viewer's room list equals the viewed user's id, and themInMe when any entry of their
     * room list equals the viewer's id. Example: viewer rooms ["u2"], viewed id "u2", their rooms
     * [] give meInThem true and themInMe false, so true. Both true, both false, missing profiles
     * or empty ids give false. alterButtonData and onClick use true to offer a fresh invitation
     * despite an existing link.
     */
    private boolean isUserNotInMineButIInTheirs() {

        boolean result = false;

        //get user object from gson
        UserProfile user = GsonDataStore.getGsonUserObject();

        //check user was not null
        if (user != null && userBeingViewed != null) {
            String userId = user.getUserId();
            String otherUserId = userBeingViewed.getUserId();

            //check user id was not an empty string or null
            if (StringUtils.isNullOrEmpty(userId) || StringUtils.isNullOrEmpty(otherUserId)) {
            } else {
                List<String> myRooms = user.getChatRoomIds();
                List<String> theirRooms = userBeingViewed.getChatRoomIds();

                //create intializations if null and clean data, remove any null and add ids to new list of strings
                myRooms = myRooms == null ? new ArrayList<String>() : myRooms;
                theirRooms = theirRooms == null ? new ArrayList<String>() : theirRooms;

                boolean meInThem, themInMe;
                meInThem = themInMe = false;

                for (String id : myRooms) {
                    // Empty entries keep the previous value, and once the flag is true it stays
                    // true for the rest of the loop.
                    meInThem = StringUtils.isNullOrEmpty(id) ? meInThem : ((id.equals(otherUserId) ? true : meInThem));
                }

                for (String id : theirRooms) {
                    themInMe = StringUtils.isNullOrEmpty(id) ? themInMe : ((id.equals(userId) ? true : themInMe));
                }

                // Inside this block at least one flag is false; the two returns cover the mixed
                // cases, and both-false falls through to result, which is still false.
                if ((meInThem == false || themInMe == false)) {
                    if (meInThem == false && themInMe == true) {
                        return true;
                    } else if (meInThem == true && themInMe == false) {
                        return true;
                    }
                }
            }
        } else {
            AppLog.m("error, user or otherUser is null");
        }
        return result;
    }

    /**
     * Sets the slider container to 60 percent of the screen height in pixels, truncated by the int
     * cast; for example 1920 px gives 1152. Runs on every onResume, after onCreate has bound the
     * container.
     */
    private void readjustPhotosForMultipleScreens() {
        ViewGroup.LayoutParams layoutParams = user_photos_slider_layout.getLayoutParams();
        layoutParams.height = (int) (0.6 * displayMetricsHelper.getPixelsHeight());
        user_photos_slider_layout.setLayoutParams(layoutParams);
    }

    /**
     * Builds and sends the push message for an invitation the server accepted. The notification
     * title is the sender's first name and the body reads as its continuation, "has sent you a
     * chat invitation". Any exception, such as a null stored user object, is swallowed and no push
     * is sent.
     */
    private void sendInvitationPushNotification() {

        //get user object from gson
        UserProfile user;
        UserProfile otherUser;

        try {
            user = GsonDataStore.getGsonUserObject();
            otherUser = this.userBeingViewed;

            // This body is kept only when the sender's first name is null or empty.
            String body = "New chat invitation";
            String from = user.getFirstName();
            if (!StringUtils.isNullOrEmpty(from)) {
                body = "has sent you a chat invitation";
            }
            String title = otherUser.getFirstName();
            String to = otherUser.getUserId();
            String receiverFcm = otherUser.getFcmId();
            // Milliseconds since the epoch divided by 1000 with integer division, so the timestamp
            // is in whole seconds; for example 5,999 ms becomes 5.
            long createdAt = (new Date().getTime()) / 1000;
            String messageTag = "lovelabChatInvitation";

            // The receiver's first name is not part of the payload, so it does not gate the push.
            if (StringUtils.anyNullsInStrings(new String[]{receiverFcm, body, from})) {
                // body is never null here, so the send is skipped only when the receiver's push id
                // or the sender's first name is null.
                AppLog.m("something was null, NOT sending message");
            } else {
                PushPayload payload = new PushPayload();
                PushPayload.Data data = new PushPayload.Data();
                PushPayload.PushNotification notification = new PushPayload.PushNotification();
                data.setLlMessage(body);
                data.setLlSentAt(createdAt);
                data.setLlTag(messageTag);
                data.setLlFrom(user.getUserId());
                data.setLlTo(to);
                notification.setSound("default");
                notification.setBody(body);
                notification.setTitle(from);
                payload.setNotification(notification);
                // High priority and the default sound are set on the payload; the data part
                // carries the body, the send time in seconds, the tag and both user ids.
                payload.setPriority("high");
                payload.setTo(receiverFcm);
                payload.setData(data);

                // The receiver's notification count is incremented before the payload is handed to
                // the sender.
                ApiCalls.incrementNotificationCount(to);

                PushNotificationSender.sendPushNotification(payload);
            }
        } catch (Exception e) {
        }
    }

    /**
     * Moves the slider to the photo tagged "profile", ignoring case; when several match, the last
     * one reached while iterating the map wins, and with no match the position is left alone.
     * Photos without a URL are never picked, and any exception is ignored.
     */
    private void setSliderPos() {
        try {
            int pos = -1;
            for (Integer key : photo_map.keySet()) {
                Photo photo = photo_map.get(key);
                if (photo != null && photo.getUrl() != null) {
                    String tag = photo.getTag();
                    if (!StringUtils.isNullOrEmpty(tag) && tag.equalsIgnoreCase("profile")) {
                        pos = key;
                    }
                }
            }

            if (pos != -1) {
                user_photos_slider.setCurrentPosition(pos);
            }
        } catch (Exception e) {
        }
    }

    /**
     * Both views must be bound before setupPhotos fills the slider and onResume resizes its
     * container.
     */
    private void setupImageScrollview() {
        user_photos_slider = (SliderLayout) findViewById(R.id.user_photos_slider);
        user_photos_slider_layout = (RelativeLayout) findViewById(R.id.user_photos_slider_layout);
    }

    /**
     * Rebuilds the slider from userBeingViewed's photos, one slide per photo that has a URL. The
     * photos are first copied into photo_map keyed by list index, and MyApplication.number and
     * MyApplication.otherUserBeingViewed are set as static state. Each slide's bundle carries its
     * photo index under "extra". Example: photos [A without URL, B tagged "Profile", C] give two
     * slides, B and C, with extras 1 and 2 and start position 1.
     */
    private void setupPhotos() {
        if (userBeingViewed != null) {
            List<Photo> photos = userBeingViewed.getPhotos();
            // A null photo list counts as empty: number becomes 0 and the slider ends up with no
            // slides.
            if (photos == null) {
                photos = new ArrayList<>();
            }
            MyApplication.number = photos.size();
            MyApplication.otherUserBeingViewed = userBeingViewed;
            int i = 0;
            for (Photo photo : photos) {
                photo_map.put(i, photo);
                i++;
            }

            // Existing slides are removed first so a repeated call does not stack duplicates.
            user_photos_slider.removeAllSliders();
            int position = -1;
            for (Integer key : photo_map.keySet()) {
                Photo photo = photo_map.get(key);
                if (photo != null) {
                    String url = photo.getUrl();
                    if (url != null) {
                        String tag = photo.getTag();
                        if (!StringUtils.isNullOrEmpty(tag) && tag.equalsIgnoreCase("profile")) {
                            position = key;
                        }
                        Boolean verified = photo.isVerified();
                        // A null verified flag counts as unverified, so no badge is drawn for that
                        // slide.
                        verified = verified == null ? false : verified;
                        LoveLabSliderView textSliderView = new LoveLabSliderView(this, LoveLabSliderView.SliderViewType.LOVE_LAB_CUSTOM1, verified);
                        textSliderView.showBadge(verified);
                        textSliderView.description("")
                                .image(url)
                                .setScaleType(BaseSliderView.ScaleType.CenterInside);
                        textSliderView.bundle(new Bundle());
                        textSliderView.getBundle().putInt("extra", key);
                        user_photos_slider.addSlider(textSliderView);
                    }
                }
            }

            // With no photo tagged "profile" the slider keeps its default position.
            if (position != -1) {
                user_photos_slider.setCurrentPosition(position);
            }

            user_photos_slider.setPresetTransformer(AppConstants.ANIM_TABLET);
            user_photos_slider.setPresetIndicator(SliderLayout.PresetIndicators.Center_Bottom);
            // A 6000 ms interval is set, but auto-cycling is stopped right after, so slides do not
            // advance on their own.
            user_photos_slider.setDuration(6000);
            user_photos_slider.stopAutoCycle();
        }
    }

    /**
     * Guest version: one slide at most, with no verified badge, and nothing at all when the
     * profile has no photos. The URL comes from the getPhotoUrl utility, falling back to the first
     * photo's URL when that result is null or empty.
     */
    private void setupPhotosGuest() {
        if (userBeingViewed != null) {
            List<Photo> photos = userBeingViewed.getPhotos();
            if (photos != null && photos.size() > 0) {

                MyApplication.number = photos.size();
                MyApplication.otherUserBeingViewed = userBeingViewed;
                String url = LoveLabUtils.getPhotoUrl(photos);

                if (StringUtils.isNullOrEmpty(url)) {
                    try {
                        // A null first photo throws here and is caught, leaving url as returned
                        // above.
                        url = photos.get(0).getUrl();
                    } catch (NullPointerException e) {
                    }
                }

                user_photos_slider.removeAllSliders();
                Boolean verified = false;
                LoveLabSliderView textSliderView = new LoveLabSliderView(this, LoveLabSliderView.SliderViewType.LOVE_LAB_CUSTOM1, verified);
                textSliderView.showBadge(verified);
                textSliderView.description("")
                        .image(url)
                        .setScaleType(BaseSliderView.ScaleType.CenterInside);
                textSliderView.bundle(new Bundle());
                textSliderView.getBundle().putInt("extra", pos);
                user_photos_slider.addSlider(textSliderView);
                user_photos_slider.setPresetTransformer(AppConstants.ANIM_TABLET);
                user_photos_slider.setPresetIndicator(SliderLayout.PresetIndicators.Center_Bottom);
                user_photos_slider.setDuration(6000);
                user_photos_slider.stopAutoCycle();
            }
        }
    }

    /**
     * Installs the pink toolbar as the action bar with a white back arrow and no built-in title;
     * app_bar_title starts empty and detailsListener later fills it with the first name. The
     * top-right image button routes through onClick to askReportAbuse.
     */
    private void setupToolbar() {
        app_bar2 = (Toolbar) findViewById(R.id.app_bar2);
        this.setSupportActionBar(app_bar2);
        app_bar_title = (TextView) app_bar2.findViewById(R.id.app_bar_title);
        app_bar_top_right_button = (ImageView) app_bar2.findViewById(R.id.app_bar_top_right_button);
        app_bar_top_right_button.setImageResource(R.drawable.ic_setting_dark);
        app_bar_top_right_button.setOnClickListener(this);
        this.getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        this.getSupportActionBar().setHomeButtonEnabled(true);
        this.getSupportActionBar().setDisplayShowTitleEnabled(false);
        this.getSupportActionBar().setHomeAsUpIndicator((ToolbarUtils.getToolbarBackArrow(this, AppConstants.COLOR_WHITE)));
        app_bar_title.setText("");
        app_bar_title.setContentDescription("");
        app_bar_title.setTextColor(AppConstants.COLOR_WHITE);
        app_bar2.setBackgroundColor(AppConstants.COLOR_LOVE_LAB_PINK);
        AccessibilityUtils.setBackButtonContentDescription(this);

        //Change the menu icon colour
        final Drawable overflowIcon = app_bar2.getOverflowIcon();
        // SRC_ATOP tints only the icon's drawn pixels white, keeping its shape; setOverflowIcon
        // applies the tinted drawable back to the toolbar.
        overflowIcon.setColorFilter(AppConstants.COLOR_WHITE, PorterDuff.Mode.SRC_ATOP);
        app_bar2.setOverflowIcon(overflowIcon);
        // Keeps the toolbar drawn above its sibling views in the parent layout.
        app_bar2.bringToFront();
    }

    private void setupToolbarButtons() {
    }

    /**
     * Opens the level-413 dialog when the toolbar's top-right button is tapped; starting
     * ReportProfileTask is done separately by the public reportabuse method.
     */
    public void askReportAbuse() {
        TrustLevelDialog trustLevelDialog = new TrustLevelDialog(
                NewProfileDetailsActivity.this, NewProfileDetailsActivity.this);
        Window window = trustLevelDialog.getWindow();
        WindowManager.LayoutParams wlp = window.getAttributes();
        trustLevelDialog.setlvl(413);
        wlp.flags &= ~WindowManager.LayoutParams.FLAG_DIM_BEHIND;
        window.setAttributes(wlp);
        trustLevelDialog.show();

        return;

    }

    /**
     * Same level-419 dialog as askUserToRegister, shown when a guest taps the chat button.
     */
    public void getVerifiedPopup() {

        TrustLevelDialog trustLevelDialog = new TrustLevelDialog(
                NewProfileDetailsActivity.this, NewProfileDetailsActivity.this);
        Window window = trustLevelDialog.getWindow();
        WindowManager.LayoutParams wlp = window.getAttributes();
        Logger.e("get the attr " + wlp);
        trustLevelDialog.setlvl(419);
        wlp.flags &= ~WindowManager.LayoutParams.FLAG_DIM_BEHIND;
        window.setAttributes(wlp);
        trustLevelDialog.show();
    }

    // when user hits the device back button
    @Override
    public void onBackPressed() {

        AppLog.m("Back  hit from actual back button");
        backHit();

    }

    /**
     * For the chat button, guests get the verification popup and a non-guest with no existing link
     * sends an invitation. With a link, a one-sided room link (errorInAcceptingChat) also sends
     * one; otherwise 7 is saved under "entering_from_activity" and the screen finishes, returning
     * to the previous one. The flags come from the last alterButtonData call, so they match the
     * label shown.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.activity_profile_details_invite_user_to_chat:
                if (isGuest) {
                    getVerifiedPopup();
                } else {
                    if (userAlreadyChatFriend) {
                        if (errorInAcceptingChat) {
                            inviteUserToChat();
                        } else {
                            SharedPrefs.save("entering_from_activity", 7);
                            this.finish();
                        }
                    } else {
                        inviteUserToChat();
                    }
                }
                break;
            case R.id.app_bar_top_right_button:
                askReportAbuse();
                break;
        }
    }

    /**
     * Views must be bound and detailsListener created before the profile is applied at the end,
     * because the path without an API call runs detailsListener synchronously inside onCreate. The
     * API path defers the same work until SearchUserTask completes.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_profile_details);

        MyApplication.getInstance().makeAnalyticsHit(SCREEN_NAME);

        checkSharedPrefs();

        displayMetricsHelper = new ScreenMetrics(this);

        // A missing "is_guest_mode" preference is read as guest mode.
        isGuest = SharedPrefs.getBoolean("is_guest_mode", true);

        // These fields are shadowed by same-named locals declared further down in onCreate;
        // detailsListener uses those locals, which are bound to the same views.
        one = (ImageView) findViewById(R.id.imageView1);
        two = (ImageView) findViewById(R.id.imageView2);
        three = (ImageView) findViewById(R.id.imageView3);
        four = (ImageView) findViewById(R.id.imageView4);
        five = (ImageView) findViewById(R.id.imageView5);

        setupToolbar();
        setupToolbarButtons();
        setupImageScrollview();

        sharedListener = new UserProfilePrefs(this, this);

        trustLevelImage = (ImageView) findViewById(R.id.tlvlimg);

        activity_profile_details_invite_user_to_chat = (Button) findViewById(R.id.activity_profile_details_invite_user_to_chat);
        details_layout = (RelativeLayout) findViewById(R.id.details_layout);
        profile_details_guest_mode = (RelativeLayout) findViewById(R.id.profile_details_guest_mode);
        trust_level_layout = (LinearLayout) findViewById(R.id.trust_level_layout);

        //Separators
        separator = (View) findViewById(R.id.separator);
        separator2 = (View) findViewById(R.id.separator2);
        separator3 = (View) findViewById(R.id.separator3);
        separator4 = (View) findViewById(R.id.separator4);
        separator5 = (View) findViewById(R.id.separator5);


        //Text views
        TextView name = (TextView) findViewById(R.id.textView1);
        TextView dist = (TextView) findViewById(R.id.textView2);
        TextView habt = (TextView) findViewById(R.id.textView3);
        TextView abt = (TextView) findViewById(R.id.textView4);
        TextView hbody = (TextView) findViewById(R.id.textView5);
        TextView body = (TextView) findViewById(R.id.textView6);
        TextView hedu = (TextView) findViewById(R.id.textView17);
        TextView edu = (TextView) findViewById(R.id.textView18);
        TextView heth = (TextView) findViewById(R.id.textView11);
        TextView eth = (TextView) findViewById(R.id.textView12);
        TextView hchl = (TextView) findViewById(R.id.textView15);
        TextView chl = (TextView) findViewById(R.id.textView16);
        TextView hhgt = (TextView) findViewById(R.id.textView7);
        TextView hgt = (TextView) findViewById(R.id.textView8);
        TextView hlvg = (TextView) findViewById(R.id.textView23);
        TextView lvg = (TextView) findViewById(R.id.textView24);
        TextView hmar = (TextView) findViewById(R.id.textView13);
        TextView mar = (TextView) findViewById(R.id.textView14);
        TextView hocc = (TextView) findViewById(R.id.textView19);
        TextView occ = (TextView) findViewById(R.id.textView20);
        TextView hrel = (TextView) findViewById(R.id.textView25);
        TextView rel = (TextView) findViewById(R.id.textView26);
        TextView hwgt = (TextView) findViewById(R.id.textView9);
        TextView wgt = (TextView) findViewById(R.id.textView10);
        TextView hyrincome = (TextView) findViewById(R.id.textView21);
        TextView yrincome = (TextView) findViewById(R.id.textView22);

        // Labels of the five trust steps; detailsListener colours the first trustLevel of them.
        TextView social = (TextView) findViewById(R.id.social);
        TextView photo = (TextView) findViewById(R.id.photo);
        TextView contact = (TextView) findViewById(R.id.contact);
        TextView identity = (TextView) findViewById(R.id.identity);
        TextView background = (TextView) findViewById(R.id.background);

        ImageView one = (ImageView) findViewById(R.id.imageView1);
        ImageView two = (ImageView) findViewById(R.id.imageView2);
        ImageView three = (ImageView) findViewById(R.id.imageView3);
        ImageView four = (ImageView) findViewById(R.id.imageView4);
        ImageView five = (ImageView) findViewById(R.id.imageView5);

        profile_details_relative_layout = (RelativeLayout) findViewById(R.id.profile_details_relative_layout);
        profile_details_datingPrefs = (TextView) findViewById(R.id.profile_details_datingPrefs);
        dating_sites_screenname_editable = (TextView) findViewById(R.id.dating_sites_screenname_editable);

        trustLevelRow = (TableRow) findViewById(R.id.tblrw);
        chatInviteRow = (TableRow) findViewById(R.id.tblrw1);

        // fromchat is a one-shot static flag: it hides the invite row for this launch and is reset
        // so the next launch shows the row again.
        if (MyApplication.fromchat) {
            MyApplication.fromchat = false;
            chatInviteRow.setVisibility(View.GONE);
        }

        details_button = (Button) findViewById(R.id.profile_details_button);
        trust_button = (Button) findViewById(R.id.profile_trust_button);

        // The chat button and the toolbar button share this class's onClick, while the two tab
        // buttons get their own listeners further down.
        activity_profile_details_invite_user_to_chat.setOnClickListener(this);

        AppUtils.setFont(this, name, null, null, true);
        AppUtils.setFont(this, dist, null, null, false);
        AppUtils.setFont(this, habt, null, null, true);
        AppUtils.setFont(this, abt, null, null, false);
        AppUtils.setFont(this, hbody, null, null, true);
        AppUtils.setFont(this, body, null, null, false);
        AppUtils.setFont(this, hedu, null, null, true);
        AppUtils.setFont(this, edu, null, null, false);
        AppUtils.setFont(this, heth, null, null, true);
        AppUtils.setFont(this, eth, null, null, false);
        AppUtils.setFont(this, hchl, null, null, true);
        AppUtils.setFont(this, chl, null, null, false);
        AppUtils.setFont(this, hhgt, null, null, true);
        AppUtils.setFont(this, lvg, null, null, false);
        AppUtils.setFont(this, hmar, null, null, true);
        AppUtils.setFont(this, mar, null, null, false);
        AppUtils.setFont(this, hocc, null, null, true);
        AppUtils.setFont(this, occ, null, null, false);
        AppUtils.setFont(this, hrel, null, null, true);
        AppUtils.setFont(this, rel, null, null, false);
        AppUtils.setFont(this, hwgt, null, null, true);
        AppUtils.setFont(this, wgt, null, null, false);
        AppUtils.setFont(this, hyrincome, null, null, true);
        AppUtils.setFont(this, yrincome, null, null, false);
        AppUtils.setFont(this, hgt, null, null, false);
        AppUtils.setFont(this, activity_profile_details_invite_user_to_chat, true);
        AppUtils.setFont(this, social, null, null, false);
        AppUtils.setFont(this, photo, null, null, false);
        AppUtils.setFont(this, contact, null, null, false);
        AppUtils.setFont(this, identity, null, null, false);
        AppUtils.setFont(this, background, null, null, false);

        activity_profile_details_invite_user_to_chat.setEnabled(true);

        // Applies a loaded profile to the screen, either called directly at the end of onCreate or
        // when SearchUserTask completes. A result that is neither the expired-session error nor a
        // UserProfile, including null, changes nothing.
        detailsListener = new TaskCompleteListener() {

            @Override

            public void onTaskComplete(Object result) {

                // Status 666 is handled as an expired session:
                // PersistenceHelper.deleteAllPrefsData(true) runs, a login-expired toast is shown
                // and the landing page is started.
                if (result != null && result instanceof ApiErrorException &&
                        ((ApiErrorException) result).getStatusCode() == 666) {
                    PersistenceHelper.deleteAllPrefsData(true);
                    Intent intent = new Intent(NewProfileDetailsActivity.this, LandingPage.class);
                    // NEW_TASK together with CLEAR_TASK empties the existing task before the
                    // landing page starts, so back does not return to this screen.
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                    AppLog.toast(NewProfileDetailsActivity.this, MyApplication.getAppContext().getString(R.string.login_expired));
                    startActivity(intent);
                } else if (result instanceof UserProfile) {

                    UserProfile aUser = (UserProfile) result;
                    NewProfileDetailsActivity.this.userBeingViewed = aUser;
                    // The button is recomputed now that userBeingViewed holds the delivered
                    // profile rather than the searched copy.
                    alterButtonData();

                    if (!isGuest) {

                        trustLevel = userBeingViewed.gettrustLevel();

                        // Checkmarks are cumulative: level 3 colours the social, photo and contact
                        // labels and sets checkmarks one to three, leaving four and five as laid
                        // out.
                        if (trustLevel > 0) {
                            social.setTextColor(AppConstants.COLOR_LOVE_LAB_ORANGE);
                            one.setImageResource(R.drawable.checkmark1);
                        }

                        if (trustLevel > 1) {
                            photo.setTextColor(AppConstants.COLOR_LOVE_LAB_YELLOW);
                            two.setImageResource(R.drawable.checkmark2);
                        }

                        if (trustLevel > 2) {
                            contact.setTextColor(AppConstants.COLOR_LOVE_LAB_BLUE);
                            three.setImageResource(R.drawable.checkmark3);
                        }

                        if (trustLevel > 3) {
                            identity.setTextColor(AppConstants.COLOR_LOVE_LAB_TURQUOISE);
                            four.setImageResource(R.drawable.checkmark4);
                        }

                        if (trustLevel > 4) {
                            background.setTextColor(AppConstants.COLOR_LOVE_LAB_SLIGHTLY_DIFFERENT_PINK);
                            five.setImageResource(R.drawable.checkmark5);
                        }

                        // The "_selected" badge set here is replaced by the plain badge when
                        // buttonWasHit(true) runs at the end of this branch.
                        if (trustLevel == 0) {
                            trustLevelImage.setImageResource(R.drawable.trustlevel0_small_selected);
                            trustLevelImage.setVisibility(View.VISIBLE);
                            trustLevelImage.bringToFront();
                        }
                        if (trustLevel == 1) {
                            trustLevelImage.setImageResource(R.drawable.trustlevel1_small_selected);
                            trustLevelImage.setVisibility(View.VISIBLE);
                            trustLevelImage.bringToFront();
                        }
                        if (trustLevel == 2) {

                            trustLevelImage.setImageResource(R.drawable.trustlevel2_small_selected);
                            trustLevelImage.setVisibility(View.VISIBLE);
                            trustLevelImage.bringToFront();
                        }

                        if (trustLevel == 3) {

                            trustLevelImage.setImageResource(R.drawable.trustlevel3_small_selected);
                            trustLevelImage.setVisibility(View.VISIBLE);
                            trustLevelImage.bringToFront();
                        }
                        if (trustLevel == 4) {
                            trustLevelImage.setImageResource(R.drawable.trustlevel4_small_selected);
                            trustLevelImage.setVisibility(View.VISIBLE);
                            trustLevelImage.bringToFront();
                        }
                        if (trustLevel == 5) {
                            trustLevelImage.setImageResource(R.drawable.trustlevel5_small_selected);
                            trustLevelImage.setVisibility(View.VISIBLE);
                            trustLevelImage.bringToFront();
                        }

                        // setupPhotos already moves to the "profile" photo; setSliderPos repeats
                        // the same search over photo_map.
                        setupPhotos();
                        setSliderPos();

                        // A null date of birth is replaced by the current date before the age is
                        // computed.
                        Date dob = userBeingViewed.getDob();
                        //Get Age From Date of Birth
                        int age2 = DateUtils.getAge(dob == null ? new Date() : dob);


                        // Each optional field follows the same rule: its header and value are made
                        // visible only when the value is non-null and not blank after trimming;
                        // otherwise both keep their layout visibility.
                        if (userBeingViewed.getAbout() != null && !userBeingViewed.getAbout().trim().isEmpty()) {
                            String about_me = userBeingViewed.getAbout();
                            abt.setText(about_me);
                            habt.setVisibility(View.VISIBLE);
                            abt.setVisibility(View.VISIBLE);
                        }
                        // Numeric ids are turned into display text through ProfileLookups, using
                        // the id's string form as the lookup key.
                        if (userBeingViewed.getBodyTypeId() != null && !userBeingViewed.getBodyTypeId().toString().trim().isEmpty()) {

                            String bodytype = userBeingViewed.getBodyTypeId().toString();
                            bodytype = ProfileLookups.getBodyType(bodytype);
                            body.setText(bodytype);
                            hbody.setVisibility(View.VISIBLE);
                            body.setVisibility(View.VISIBLE);
                        }
                        // Distance has no header view here and is shown as the raw string from the
                        // profile.
                        if (userBeingViewed.getDistance() != null && !userBeingViewed.getDistance().trim().isEmpty()) {
                            String distance2 = userBeingViewed.getDistance();

                            dist.setText(distance2);

                            dist.setVisibility(View.VISIBLE);
                        }
                        // The blank test is made on the education object's string form, while the
                        // displayed text comes from its level id.
                        if (userBeingViewed.getEducation() != null && !userBeingViewed.getEducation().toString().trim().isEmpty()) {
                            String educationId = String.valueOf(userBeingViewed.getEducation().getEducationLevelId());
                            educationId = ProfileLookups.getEducationLevel(educationId);
                            edu.setText(educationId);
                            hedu.setVisibility(View.VISIBLE);
                            edu.setVisibility(View.VISIBLE);
                        }

                        if (userBeingViewed.getEthnicityId() != null && !userBeingViewed.getEthnicityId().toString().trim().isEmpty()) {
                            String ethnicity = userBeingViewed.getEthnicityId().toString();
                            ethnicity = ProfileLookups.getEthnicity(ethnicity);
                            eth.setText(ethnicity);
                            heth.setVisibility(View.VISIBLE);
                            eth.setVisibility(View.VISIBLE);
                        }

                        if (userBeingViewed.getHasChildrenId() != null && !userBeingViewed.getHasChildrenId().toString().trim().isEmpty()) {
                            Logger.e("has children " + userBeingViewed.getHasChildrenId().toString());
                            // A stored id of 1 shows "No"; any other non-null id shows "Yes".
                            if (userBeingViewed.getHasChildrenId() == 1) {
                                chl.setText("No");
                            } else {
                                chl.setText("Yes");
                            }
                            hchl.setVisibility(View.VISIBLE);
                            chl.setVisibility(View.VISIBLE);
                        }
                        // The name line reads "first name, age", for example a name followed by ",
                        // 29". The toolbar title gets the first name alone, shrunk to 12 sp once
                        // it has 16 or more characters.
                        if (userBeingViewed.getFirstName() != null && !userBeingViewed.getFirstName().trim().isEmpty()) {

                            String myname = userBeingViewed.getFirstName() + ", " + age2;

                            name.setText(myname);

                            name.setVisibility(View.VISIBLE);

                            String firstName = userBeingViewed.getFirstName();
                            app_bar_title.setText(firstName);
                            if (firstName.length() >= 16) {
                                app_bar_title.setTextSize(12f);
                            }

                        }

                        // Height is read from its string form as feet before the dot and an inch
                        // code after it. Traces: "5.7" gives 5' 7", "5.1" gives 5' 10", "5.11"
                        // gives 5' 11", "5.05" gives 5' 5" and "5.0" gives 5' 0". A code starting
                        // with 1 that is neither "1" nor "11" sets no text.
                        if (userBeingViewed.getHeight() != null && !userBeingViewed.getHeight().toString().trim().isEmpty()) {
                            Logger.e("aUser details " + userBeingViewed.getHeight());
                            String aheight = userBeingViewed.getHeight().toString();
                            String[] tempheight = aheight.split("\\.");
                            Logger.e(tempheight[0] + "' " + tempheight[1] + "\"");
                            if (tempheight[1].startsWith("0")) {
                                // Splitting on "0" with limit 2 drops only the leading zero: "05"
                                // gives ["", "5"], so parts[1] is "5".
                                String[] parts = tempheight[1].split("0", 2);
                                Logger.e(parts[1] + "\"");
                                hgt.setText(tempheight[0] + "' " + parts[1] + "\"");
                                // A single "0", or a code ending in 0, is shown as 0 inches and
                                // overwrites the text set just above; for "0" the first text has
                                // an empty inch part, then becomes 0".
                                if (tempheight[1].length() == 1 || tempheight[1].endsWith("0")) {
                                    hgt.setText(tempheight[0] + "' 0" + "\"");
                                } else {

                                    String[] parts2 = tempheight[1].split("0", 2);
                                    Logger.e(parts2[1] + "\"");
                                    hgt.setText(tempheight[0] + "' " + parts2[1] + "\"");
                                }
                            } else {
                                if (tempheight[1].startsWith("1")) {
                                    // A one-digit "1" is shown as 10 inches; a Double value of
                                    // 5.10 has the string form "5.1", so its trailing zero is not
                                    // present here.
                                    if (tempheight[1].length() == 1) {
                                        hgt.setText(tempheight[0] + "' 10" + "\"");
                                    } else {
                                        if (tempheight[1].length() == 2 && tempheight[1].endsWith("1")) {
                                            hgt.setText(tempheight[0] + "' 11" + "\"");
                                        }
                                    }

                                } else {
                                    hgt.setText(tempheight[0] + "' " + tempheight[1] + "\"");
                                }

                            }
                            hgt.setVisibility(View.VISIBLE);
                            hhgt.setVisibility(View.VISIBLE);
                        }

                        if (userBeingViewed.getLivingStatusId() != null && !userBeingViewed.getLivingStatusId().toString().trim().isEmpty()) {
                            String livinstatusid = userBeingViewed.getLivingStatusId().toString();
                            livinstatusid = ProfileLookups.getLivingStatus(livinstatusid);
                            lvg.setText(livinstatusid);
                            lvg.setVisibility(View.VISIBLE);
                            hlvg.setVisibility(View.VISIBLE);
                        }

                        if (userBeingViewed.getMaritalStatusId() != null && !userBeingViewed.getMaritalStatusId().toString().trim().isEmpty()) {
                            String maritalstatusid = userBeingViewed.getMaritalStatusId().toString();
                            maritalstatusid = ProfileLookups.getMaritalStatus(maritalstatusid);
                            mar.setText(maritalstatusid);
                            mar.setVisibility(View.VISIBLE);
                            hmar.setVisibility(View.VISIBLE);
                        }
                        // The occupation row shows only the free-text details of the occupation.
                        if (userBeingViewed.getOccupation() != null && !userBeingViewed.getOccupation().toString().trim().isEmpty()) {
                            Occupation occupation = userBeingViewed.getOccupation();
                            if (occupation.getDetails() != null && !occupation.getDetails().toString().trim().isEmpty()) {
                                occ.setText(occupation.getDetails());
                                hocc.setVisibility(View.VISIBLE);
                                occ.setVisibility(View.VISIBLE);
                            }
                        }

                        // Yearly income is shown only when the occupation details are also
                        // present, so an income without details stays hidden.
                        if (userBeingViewed.getOccupation() != null && !userBeingViewed.getOccupation().toString().trim().isEmpty()) {
                            if (userBeingViewed.getOccupation().getDetails() != null && !userBeingViewed.getOccupation().getDetails().toString().trim().isEmpty()) {
                                if (userBeingViewed.getOccupation().getYearlyIncomeId() != null && !userBeingViewed.getOccupation().getYearlyIncomeId().toString().trim().isEmpty()) {
                                    String yearly_income = String.valueOf(userBeingViewed.getOccupation().getYearlyIncomeId());
                                    yearly_income = ProfileLookups.getYearlyIncome(yearly_income);
                                    yrincome.setText(yearly_income);
                                    hyrincome.setVisibility(View.VISIBLE);
                                    yrincome.setVisibility(View.VISIBLE);
                                }
                            }
                        }
                        if (userBeingViewed.getReligionId() != null && !userBeingViewed.getReligionId().toString().trim().isEmpty()) {
                            String religionid = userBeingViewed.getReligionId().toString();
                            religionid = ProfileLookups.getReligion(religionid);
                            rel.setText(religionid);
                            hrel.setVisibility(View.VISIBLE);
                            rel.setVisibility(View.VISIBLE);
                        }
                        // The weight goes through NumberUtils.roundDown with 0 places, is turned
                        // into a string and is reduced to digits by keepNumbersOnly before
                        // display, with no unit.
                        if (userBeingViewed.getWeight() != null && !userBeingViewed.getWeight().toString().trim().isEmpty()) {
                            Double e = userBeingViewed.getWeight();
                            e = NumberUtils.roundDown(e, 0);
                            String weight = NumberUtils.convertDoubleToStringAddZero(e, false).trim();
                            weight = StringUtils.keepNumbersOnly(weight);
                            wgt.setText(weight);
                            hwgt.setVisibility(View.VISIBLE);
                            wgt.setVisibility(View.VISIBLE);
                        }

                        // The screen-name container becomes visible if either the username or the
                        // network is non-null; the username is shown as stored.
                        if (userBeingViewed.getPreferredNetworkUsername() != null) {
                            profile_details_relative_layout.setVisibility(View.VISIBLE);
                            dating_sites_screenname_editable.setText(userBeingViewed.getPreferredNetworkUsername());
                        }
                        if (userBeingViewed.getPreferredNetwork() != null) {
                            profile_details_relative_layout.setVisibility(View.VISIBLE);
                            String networkString = userBeingViewed.getPreferredNetwork();
                            // A null or empty network string is shown as "", replacing any earlier
                            // text.
                            String networkString2 = "";
                            if (!StringUtils.isNullOrEmpty(networkString)) {
                                networkString2 = networkString;
                            }
                            profile_details_datingPrefs.setVisibility(View.VISIBLE);
                            profile_details_datingPrefs.setText(networkString2);
                        }

                        // Ends on the details tab, which also swaps the trust badge to its plain
                        // image.
                        buttonWasHit(true);

                    } else {
                        // Guests see only the guest layout, a question-mark badge, a single photo
                        // and the name line; the other fields and trust checkmarks are not filled.
                        profile_details_guest_mode.setVisibility(View.VISIBLE);

                        trustLevelImage.setImageResource(R.drawable.question_mark_pink);
                        trustLevelImage.setVisibility(View.VISIBLE);
                        trustLevelImage.bringToFront();

                        setupPhotosGuest();

                        Date dob = userBeingViewed.getDob();
                        //Get Age From Date of Birth
                        int age2 = DateUtils.getAge(dob == null ? new Date() : dob);

                        if (userBeingViewed.getFirstName() != null && !userBeingViewed.getFirstName().trim().isEmpty()) {

                            String myname = userBeingViewed.getFirstName() + ", " + age2;

                            name.setText(myname);

                            name.setVisibility(View.VISIBLE);

                            String firstName = userBeingViewed.getFirstName();
                            app_bar_title.setText(firstName);
                            if (firstName.length() >= 16) {
                                app_bar_title.setTextSize(12f);
                            }

                        }

                        buttonWasHit(true);
                    }

                }
            }
        };

        // Logs only whether MyApplication.id1 and token1 are set; any exception here is swallowed
        // so it cannot stop onCreate.
        try {
            if (MyApplication.id1 == null) {
                AppLog.m("MyApplication.id1 = null");
            } else {
                AppLog.m("MyApplication.id1 = " + MyApplication.id1);
            }

            // the session token itself is not written to the log
            if (MyApplication.token1 == null) {
                AppLog.m("MyApplication.id1 = null");
            } else {
                AppLog.m("MyApplication.id1 = <hidden>");
            }
        } catch (Exception e) {
        }


        // The two tab buttons call buttonWasHit directly, true for details and false for trust.
        details_button.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                buttonWasHit(true);
            }
        });

        trust_button.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                buttonWasHit(false);
            }
        });

        // Starts true so that an exception while reading the searched user still falls through to
        // the API call.
        boolean needsApiCall = true;

        //a searched user carrying a token is shown directly without an api call
        try {
            // The searched user is read once and then cleared in the store, so a later profile
            // screen does not find the same object.
            userBeingViewed = GsonDataStore.getSearchedUserObject();
            GsonDataStore.putGsonData(DataType.SEARCHEDUSER, null);
            // With no searched user the listener receives null, which matches neither of its
            // branches, so the fields stay as laid out.
            if (userBeingViewed == null) {
                AppLog.m("userbeingviewed == null");
                needsApiCall = false;
            } else if (userBeingViewed.getToken() != null) {
                // A searched user carrying a token is displayed as it is, and its token and id are
                // copied into MyApplication.token1 and id1.
                AppLog.m("userbeingviewed token != null");
                needsApiCall = false;
                MyApplication.token1 = userBeingViewed.getToken();
                MyApplication.id1 = userBeingViewed.getId();
            } else {
                // Without a token the profile is fetched; SearchUserTask receives whatever
                // MyApplication.token1 currently holds, not a value taken from this user.
                needsApiCall = true;
            }
        } catch (Exception e) {

        }
        if (needsApiCall) {
            AppLog.m("searchUserAPI being called");
            new SearchUserTask(this, null, null, MyApplication.token1, detailsListener).execute();
        } else {
            AppLog.m("searchUserAPI being skipped");
            // Called directly, so the screen is filled before onCreate returns and before onResume
            // runs.
            detailsListener.onTaskComplete(userBeingViewed);
        }


    }

    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {

    }

    @Override
    public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {

    }

    @Override
    public void onNothingSelected(AdapterView<?> adapterView) {

    }

    // when user hits back button on toolbar
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        // Every menu item, including the home arrow, closes the screen.
        backHit();
        return true;

    }


    /**
     * Runs after onCreate and whenever the screen comes back to the foreground: recomputes the
     * chat button from the current stored data and resizes the slider for the screen height.
     */
    @Override
    protected void onResume() {
        super.onResume();
        alterButtonData();
        readjustPhotosForMultipleScreens();
    }

    @Override
    protected void onStart() {

        super.onStart();
    }

    /**
     * Reports the viewed profile unless it is the viewer's own; the author id comes from the
     * "user_id" preference, defaulting to "0". A null viewed id becomes "" first and the
     * comparison ignores case. The level-414 dialog is shown right after the task starts, without
     * waiting for its result.
     */
    public void reportabuse() {

        // get my id
        String authorId = SharedPrefs.getString("user_id", "0");

        String otherId = userBeingViewed.getUserId();


        if (otherId == null) {
            otherId = "";
        }

        if (otherId.equalsIgnoreCase(authorId)) {
            AppLog.toast(this, "You cannot report your own profile");
        } else {

            // The task receives the static sharedListener set in onCreate together with the viewed
            // user's id.
            new ReportProfileTask(NewProfileDetailsActivity.this, sharedListener, otherId).execute();

            TrustLevelDialog trustLevelDialog = new TrustLevelDialog(
                    NewProfileDetailsActivity.this, NewProfileDetailsActivity.this);
            Window window = trustLevelDialog.getWindow();
            WindowManager.LayoutParams wlp = window.getAttributes();
            trustLevelDialog.setlvl(414);
            wlp.flags &= ~WindowManager.LayoutParams.FLAG_DIM_BEHIND;
            window.setAttributes(wlp);
            trustLevelDialog.show();

        }
    }
}
