/*
 * Hosts the main screen as a single activity that swaps one fragment at a time into a container,
 * chosen by an integer position from 0 to 7. Drawer taps, the two toolbar buttons, back presses
 * and a position saved to shared preferences in onPause all lead to the same path:
 * onDrawerItemClicked or simulateDrawerClick, then toolbarSelected for the icons and setMyPosition
 * for the fragment and badge. Guest mode is read once in initialize and splits most branches:
 * guests default to position 1 and get a popup for several positions, while signed-in users
 * default to 6. onCreate must build the toolbar before the drawer, because the drawer setup
 * already selects a position and touches the static toolbar views. On each resume the fragment
 * list is rebuilt and the starting position is picked again from preferences. A status code 666
 * from any background callback wipes stored data and restarts at the landing page.
 */
package com.bribelia.trust.lovelab.newuistuff;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.RequiresApi;
import android.support.design.widget.CoordinatorLayout;
import android.support.design.widget.Snackbar;
import android.support.multidex.MultiDex;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.content.ContextCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.firebase.crash.FirebaseCrash;
import com.google.firebase.iid.FirebaseInstanceId;
import com.bribelia.trust.lovelab.R;
import com.bribelia.trust.lovelab.chatcallbacks.ApiErrorException;
import com.bribelia.trust.lovelab.chatcallbacks.AppConstants;
import com.bribelia.trust.lovelab.chatcallbacks.DefaultSwitchListener;
import com.bribelia.trust.lovelab.datapersist.DataType;
import com.bribelia.trust.lovelab.datapersist.GsonDataStore;
import com.bribelia.trust.lovelab.datapersist.PersistenceHelper;
import com.bribelia.trust.lovelab.entity.BaseResponse;
import com.bribelia.trust.lovelab.entity.UserProfile;
import com.bribelia.trust.lovelab.firebasestuff.MyFirebaseMessagingService;
import com.bribelia.trust.lovelab.fromoldapp.LandingPage;
import com.bribelia.trust.lovelab.fromoldapp.MyApplication;
import com.bribelia.trust.lovelab.fromoldapp.backend.FetchUserTask;
import com.bribelia.trust.lovelab.fromoldapp.backend.UserProfileUpdater;
import com.bribelia.trust.lovelab.fromoldapp.utils.AppUtils;
import com.bribelia.trust.lovelab.fromoldapp.utils.Logger;
import com.bribelia.trust.lovelab.fromoldapp.utils.TaskCompleteListener;
import com.bribelia.trust.lovelab.fromoldapp.utils.TaskCompleteListenerV2;
import com.bribelia.trust.lovelab.fromoldapp.utils.TrustLevelDialog;
import com.bribelia.trust.lovelab.fromoldapp.utils.UserProfilePrefs;
import com.bribelia.trust.lovelab.misc.AppLog;
import com.bribelia.trust.lovelab.navigationdrawer.FragmentDrawer;
import com.bribelia.trust.lovelab.navigationdrawer.NavigationDrawerItem;
import com.bribelia.trust.lovelab.utilities.AccessibilityUtils;
import com.bribelia.trust.lovelab.utilities.CameraImageUtilities;
import com.bribelia.trust.lovelab.utilities.ConnectivityReceiver;
import com.bribelia.trust.lovelab.utilities.ContactPermissions;
import com.bribelia.trust.lovelab.utilities.DialogUtils;
import com.bribelia.trust.lovelab.utilities.ImageUtilities;
import com.bribelia.trust.lovelab.utilities.LoveLabUtils;
import com.bribelia.trust.lovelab.utilities.NavigationDrawerItems;
import com.bribelia.trust.lovelab.utilities.PermissionUtils;
import com.bribelia.trust.lovelab.utilities.PositionUtils;
import com.bribelia.trust.lovelab.utilities.SharedPrefs;
import com.bribelia.trust.lovelab.utilities.StringUtils;
import com.mattprecious.telescope.TelescopeLayout;

import java.io.File;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import me.elmefen.fragmentswitcher.FragmentStateArrayPagerAdapter;

public class MainActivity extends AppCompatActivity implements View.OnClickListener, DefaultSwitchListener, TaskCompleteListenerV2, ConnectivityReceiver.Listener {

    /**
     * Drawer entries, rebuilt from the stored user each time the drawer is resynced;
     * simulateDrawerClick indexes this list by position.
     */
    private List<NavigationDrawerItem> navigationDrawerTabItems;
    public FragmentDrawer mDrawerFragment;
    private FragmentStateArrayPagerAdapter mFragmentAdapter;
    private RelativeLayout fragment_switcher;
    /**
     * Set true in initialize and consumed by the first code-1021 fetch result, which then pushes
     * the messaging token to the server.
     */
    private boolean loadingMainActivityFirst;
    /**
     * Last fragment passed to setFragment, recorded even when that argument is null.
     */
    private Fragment fragmentActive;
    private Snackbar snackbar;


    /**
     * Static so changeTopRightButton and code without an instance can reach them; they stay null
     * until setupToolbar runs.
     */
    public static ImageView app_bar_center_picture_profile, app_bar_top_right_picture_chat;
    public static TextView app_bar_top_right_textview_count;
    public static Toolbar mToolbar;

    private static final String SCREEN_NAME = "ProfileBrowser";

    /**
     * Time of the last back press that showed the exit toast; the 3-second double-press check in
     * onBackPressed compares against it.
     */
    private long lastBackPressTime = 0;

    private CoordinatorLayout main_activity_coordinator_layout;

    public ImageUtilities.ImagePrefetchTask imageCaching;

    /**
     * Token read in getFCMInfo; the fetch callback only pushes it when it is neither null nor
     * empty.
     */
    private String fcmId;

    Bundle mSavedInstanceState;
    UserProfilePrefs userProfilePrefs;

    private boolean firstTime;
    public NewMatchListActivity newMatchListActivity;

    public static String ACTION_UPDATE_CHANNEL = "com.liftoff.lovelabs.ACTION_UPDATE_CHANNEL";
    private CameraImageUtilities cameraImageUtilitiesV2;

    private int previousIndex;
    private int currentFragment;
    private boolean isGuestMode;
    /**
     * Set in initialize to the fragment_switcher layout; every replace in setFragment targets it.
     */
    private int fragmentContainerId;

    public static Boolean searchprofile = false;

    public static boolean needToReload;

    //Fragments by position of item clicked
    public UserProfileFragment newMyProfileFragment;
    public HomeFragment newHomeFragment;
    public SendInvitesFragment newSendInvitesFragment;
    public SearchFragment newSearchFragment;
    public ChatRoomsFragment newChatFragment;
    public SettingsFragment newSettingsFragment;
    public DummyFragment dummyFragment;
    /**
     * Indexed by position. Slots 0, 3 and 5 hold the same placeholder instance, because those
     * positions open a dialog, a share sheet or the profile instead of a fragment of their own.
     */
    List<Fragment> all_fragments = new ArrayList<>();
    /**
     * Current position. initialize sets it to -100 to mean none chosen yet, onDrawerItemClicked
     * updates it, and onPause saves it so the next resume returns to it.
     */
    private int masterPositionTracker;

    private WebView aWebView;
    private UserProfile currentUser;

    /**
     * Remembers whether the inbox icon is showing; toolbarSelected uses it to tell a repeat
     * selection of tab 7 from a first one.
     */
    public static boolean topRightButtonIsInbox = false;


    /**
     * Picks the position shown on resume. A pending chat notification wins over the saved
     * position, and a home-screen shortcut wins over both. Example: a saved value of 2, no
     * shortcut and no notification take a signed-in user to position 2. With nothing saved, the
     * result is 1 for guests and 6 for signed-in users.
     */
    private void checkSharedPrefs() {
        // Starts at 7, so when the notification flag is set the chat position is used unless a
        // shortcut overrides it.
        int entering_from_activity = 7;
        AppLog.m("check shared prefs called");
        currentUser = GsonDataStore.getGsonUserObject();

        try {
            if (currentUser != null) {

                // Server registration only happens when a user is stored.
                MyFirebaseMessagingService.registerWithServer(currentUser);

                navigationDrawerTabItems = NavigationDrawerItems.buildDrawerList(currentUser);
            } else {
                navigationDrawerTabItems = NavigationDrawerItems.buildDrawerList(currentUser);
            }

        } catch (Exception e) {
            // If registration or drawer building throws, the stored user is dropped, a guest
            // drawer is built and lastToLoad runs again.
            GsonDataStore.putGsonData(DataType.USER, null);
            navigationDrawerTabItems = NavigationDrawerItems.buildDrawerList(null);
            lastToLoad();

        }

        // -1 means no value was saved.
        int entering_from_activity_sharedprefs = SharedPrefs.getInt("entering_from_activity", -1);
        int entering_from_shortcut = SharedPrefs.getInt("entering_from_shortcut", -1);

        if (SharedPrefs.getBoolean("user_notified_open_chat", false)) {
            SharedPrefs.clearPref("user_notified_open_chat");
            masterPositionTracker = 7;

        } else {
            entering_from_activity = entering_from_activity_sharedprefs;
        }

        // Both keys are cleared here, so each is used only once; a later resume without a fresh
        // value falls back to the default.
        SharedPrefs.clearPref("entering_from_activity");
        SharedPrefs.clearPref("entering_from_shortcut");


        // A shortcut value replaces whatever the notification or saved position chose.
        if (entering_from_shortcut != -1) {
            entering_from_activity = entering_from_shortcut;
        }

        if (isGuestMode) {
            if (MainActivity.app_bar_top_right_textview_count != null) {
                MainActivity.app_bar_top_right_textview_count.setText("");
            }

            if (entering_from_activity == -1) {
                setMyPosition(1);
                toolbarSelected(1);

            } else {
                try {
                    // -100 is the initial tracker value, which onPause can save before any
                    // position is chosen; it is treated as the guest default.
                    if (entering_from_activity == -100) {
                        entering_from_activity = 1;
                    }

                    SharedPrefs.clearPref("entering_from_activity");

                    // Positions that guests may not open fall back to 1 without updating the
                    // toolbar icons.
                    if (PositionUtils.isValidPositionGuest(entering_from_activity)) {
                        setMyPosition(entering_from_activity);
                        toolbarSelected(entering_from_activity);
                    } else {
                        setMyPosition(1);
                    }

                } catch (Exception e) {
                    setMyPosition(1);
                    toolbarSelected(1);

                }

            }
        } else {

            if (entering_from_activity == -1) {
                setMyPosition(6);
                toolbarSelected(6);
            } else {
                if (entering_from_activity == -100) {
                    // Same -100 mapping, with 6 as the signed-in default.
                    entering_from_activity = 6;
                }

                try {
                    AppLog.m("is this getting hit?");
                    // An invalid position reaches the default branch of setMyPosition and shows
                    // nothing new; only a thrown exception falls back to 6.
                    setMyPosition(entering_from_activity);
                    SharedPrefs.clearPref("entering_from_activity");
                    toolbarSelected(entering_from_activity);

                } catch (Exception e) {
                    setMyPosition(6);
                    toolbarSelected(6);
                }
            }
        }
    }

    /**
     * For signed-in users, requests permissions and builds a user fetch whose callback handles an
     * expired session and the token push; for guests, opens position 1. Prefs for photo
     * verification and the camera error are cleared and the badge is hidden in every case.
     */
    private void lastToLoad() {

        try {
            if (!isGuestMode) {
                try {
                    // A failed permission request is ignored so that the fetch is still built.
                    PermissionUtils.getAllRequiredPermissions(this);

                } catch (Exception e) {
                }

                FetchUserTask fetchUserTask = new FetchUserTask(this, new TaskCompleteListenerV2() {
                    @Override
                    public void onTaskCompleteV2(Object result) {
                    }

                    @Override
                    public void onTaskCompleteV2(Object result, int code) {

                        // Status code 666 deletes all stored prefs and starts the landing page.
                        if (result != null && result instanceof ApiErrorException && ((ApiErrorException) result).getStatusCode() == 666) {
                            PersistenceHelper.deleteAllPrefsData(true);
                            Intent mIntent = new Intent(MainActivity.this, LandingPage.class);
                            // These flags clear the task, so back cannot return to this activity.
                            mIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                            AppLog.toast(MainActivity.this, MyApplication.getAppContext().getString(R.string.login_expired));
                            MainActivity.this.startActivity(mIntent);
                        } else {
                            // Only code 1021 is treated as a successful fetch whose result is a
                            // UserProfile.
                            if (code == 1021) {
                                try {
                                    // The token is pushed only on this instance's first fetch or
                                    // when reset_fcmid is set; both triggers are consumed here so
                                    // later fetches do not push it again.
                                    boolean start = false;
                                    if (loadingMainActivityFirst) {
                                        loadingMainActivityFirst = false;
                                        start = true;
                                    }

                                    if (SharedPrefs.getBoolean("reset_fcmid", false)) {
                                        SharedPrefs.clearPref("reset_fcmid");
                                        start = true;
                                    }

                                    UserProfile profile = (UserProfile) result;
                                    currentUser = profile;
                                    if (currentUser != null) {

                                        LoveLabUtils.alterSPForFacebook(currentUser);
                                        if (start && !StringUtils.isNullOrEmpty(fcmId)) {
                                            profile.setFcmId(fcmId);
                                            if (!isGuestMode) {
                                                SharedPrefs.save("firebase_chat_token", fcmId);
                                            }

                                            currentUser = profile;
                                            // The profile is stored locally before the server
                                            // update starts, so local reads see the new token even
                                            // if the update fails.
                                            GsonDataStore.putGsonData(DataType.USER, profile);

                                            new UserProfileUpdater(MainActivity.this, profile, new TaskCompleteListener() {
                                                @Override
                                                public void onTaskComplete(Object result) {
                                                }
                                            }).execute();
                                        }
                                    }
                                } catch (Exception e) {
                                    AppLog.toast(MainActivity.this, "An error occurred");
                                }
                            }
                        }
                    }
                });

                // The fetch only runs while reset_fcmid is set; without that flag the task is
                // built and dropped. Example: flag set, so the fetch runs, the callback clears the
                // flag and pushes the token, and the next call does not fetch.
                if (SharedPrefs.getBoolean("reset_fcmid", false)) {
                    fetchUserTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                }

            } else {
                switchToDefault(1);
            }
        } catch (Exception e) {
        }

        // Cleared whatever the mode or fetch result.
        SharedPrefs.clearPref("photo_verification_step");
        SharedPrefs.clearPref("error_in_custom_camera");

        //this clears the top right button just in case
        if (MainActivity.app_bar_top_right_textview_count != null) {
            AppLog.m("top right setting to invisible...");
            MainActivity.app_bar_top_right_textview_count.setText("");
            MainActivity.app_bar_top_right_textview_count.setVisibility(View.INVISIBLE);
        }

    }

    /**
     * Shows TrustLevelDialog at level 412.
     */
    private void showHelpDialog() {
        TrustLevelDialog trustLevelDialog = new TrustLevelDialog(this, this);
        Window window = trustLevelDialog.getWindow();
        WindowManager.LayoutParams wlp = window.getAttributes();
        if (isGuestMode) {
            trustLevelDialog.setlvl(412);
        } else {
            trustLevelDialog.setlvl(412);
        }
        // Clearing FLAG_DIM_BEHIND leaves the screen behind the dialog undimmed.
        wlp.flags &= ~WindowManager.LayoutParams.FLAG_DIM_BEHIND;
        window.setAttributes(wlp);

        trustLevelDialog.show();


    }

    /**
     * Only logs when a broadcast arrives.
     */
    private BroadcastReceiver channelIdUpdateReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            AppLog.m("Broadcast Receiver hit in main activity (channelIdUpdateReceiver)");

        }
    };

    private void getFCMInfo() {
        // The platform can return null here before a token exists; lastToLoad then skips the push.
        fcmId = FirebaseInstanceId.getInstance().getToken();
        AppLog.m("TOKEN TO USE =" + fcmId);
    }


    /**
     * Swaps the container to the given fragment. Any back stack is popped first, and the
     * fragment's onResume is called after the transaction runs. A null argument is recorded in
     * fragmentActive and nothing else happens.
     */
    private void setFragment(Fragment fragment_you_want_to_switch_to) {
        fragmentActive = fragment_you_want_to_switch_to;

        if (fragment_you_want_to_switch_to != null) {
            FragmentManager fm = getSupportFragmentManager();
            // Each popBackStack call queues one pop; the count does not change inside the loop
            // because pops run later.
            for (int i = 0; i < fm.getBackStackEntryCount(); ++i) {
                fm.popBackStack();
            }

            FragmentTransaction ft = fm.beginTransaction();
            ft.replace(fragmentContainerId, fragmentActive);
            ft.commit();

            // Runs the queued pops and the replace now, so the fragment is attached before its
            // onResume below.
            getSupportFragmentManager().executePendingTransactions();
            fragmentActive.onResume();
        }
    }


    /**
     * Replaces every fragment field with a new instance, so later setMyPosition calls see non-null
     * fields and reuse these fresh fragments.
     */
    private void reloadFragmentAdapter() {
        all_fragments = new ArrayList<>();
        all_fragments = getAllFragments();
    }

    /**
     * Refreshes the badge, then shows the fragment for the position, creating it if its field is
     * null. 0 and 6 both show the profile, 3 returns early, and 5 or any unknown value changes
     * nothing.
     */
    private void setMyPosition(int position) {
        // Runs first, so opening position 7 also resets the unread count before the chat fragment
        // appears.
        updateNotificationCount(position);

        switch (position) {
            case 0:
            case 6:
                try {
                    if (newMyProfileFragment == null) {
                        newMyProfileFragment = UserProfileFragment.newInstance("", "");
                    }

                    setFragment(newMyProfileFragment);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;


            case 1:
                try {
                    if (newSearchFragment == null) {
                        newSearchFragment = SearchFragment.newInstance("", "");
                    }

                    setFragment(newSearchFragment);

                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;

            case 2:
                try {
                    if (newSendInvitesFragment == null) {
                        newSendInvitesFragment = SendInvitesFragment.newInstance("", "");
                    }

                    setFragment(newSendInvitesFragment);

                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
            case 3:
                try {
                    //share code - just return
                    AppLog.m("should not be hit - 635");
                    return;
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;

            case 4:
                try {
                    if (newSettingsFragment == null) {
                        newSettingsFragment = SettingsFragment.newInstance("", "");
                    }

                    setFragment(newSettingsFragment);

                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
            case 7:

                try {
                    if (newChatFragment == null) {
                        newChatFragment = ChatRoomsFragment.newInstance("", "");
                    }
                    setFragment(newChatFragment);

                } catch (Exception e) {
                    e.printStackTrace();
                }

                break;
            default:
                //do nothing
        }


    }

    /**
     * Entry point from the toolbar buttons and lastToLoad. Guests open 1 directly, open 2 only
     * with contact permission, see help for 5, and get the verification popup for 6, 7 and
     * anything else. Signed-in users go through simulateDrawerClick for 0, 6 and 7 so the drawer
     * highlight matches; 2 needs contact permission and every other position goes straight to
     * onDrawerItemClicked.
     */
    @Override
    public void switchToDefault(int position) {
        if (isGuestMode) {
            switch (position) {
                case 1:
                    onDrawerItemClicked(position);
                    break;

                case 2:
                    // Without contact permission, nothing happens for position 2.
                    if (ContactPermissions.hasContactPermission(this)) {
                        onDrawerItemClicked(position);
                    }
                    break;

                case 5:
                    showHelpDialog();
                    break;


                case 6:
                case 7:
                    // A guest drawer is rebuilt with nothing selected, so the tapped item does not
                    // stay highlighted behind the popup.
                    navigationDrawerTabItems = NavigationDrawerItems.buildDrawerList(null);
                    navigationDrawerTabItems = NavigationDrawerItems.setAllSelectedToFalse(navigationDrawerTabItems);
                    mDrawerFragment.setNavDrawerItems(navigationDrawerTabItems);
                    mDrawerFragment.closeDrawer();
                    getVerifiedPopup();
                    break;

                default:
                    getVerifiedPopup();
                    break;
            }
        } else {
            if (position == 7) {
                simulateDrawerClick(position);

            } else if (position == 6) {
                simulateDrawerClick(position);

            } else if (position == 0) {
                simulateDrawerClick(position);

            } else if (position == 2) {
                if (ContactPermissions.hasContactPermission(this)) {
                    onDrawerItemClicked(position);
                }

            } else {
                onDrawerItemClicked(position);
            }
        }
    }


    /**
     * Creates a new instance of each fragment and lists them by position, reusing one placeholder
     * for 0, 3 and 5.
     */
    private List<Fragment> getAllFragments() {
        List<Fragment> frags = new ArrayList<>();

        newMyProfileFragment = UserProfileFragment.newInstance("", "");
        newHomeFragment = HomeFragment.newInstance("", "");
        newSendInvitesFragment = SendInvitesFragment.newInstance("", "");
        newSearchFragment = SearchFragment.newInstance("", "");
        newChatFragment = ChatRoomsFragment.newInstance("", "");
        newSettingsFragment = SettingsFragment.newInstance("", "");
        dummyFragment = DummyFragment.newInstance("", "");

        frags.add(0, dummyFragment);
        frags.add(1, newSearchFragment);
        frags.add(2, newSendInvitesFragment);
        frags.add(3, dummyFragment);
        frags.add(4, newSettingsFragment);
        frags.add(5, dummyFragment);
        frags.add(6, newMyProfileFragment);
        frags.add(7, newChatFragment);

        return frags;
    }

    /**
     * Rebuilds the drawer with nothing selected, then takes the same path a tap would. Example:
     * position 2 is valid and not special, so drawer item 2 is marked selected and
     * onDrawerItemClicked(2) shows the invites fragment. An invalid position highlights item 6 and
     * passes the position on unchanged.
     */
    public void simulateDrawerClick(int position) {
        NavigationDrawerItem navItem = null;
        navigationDrawerTabItems = NavigationDrawerItems.buildDrawerList(currentUser);
        navigationDrawerTabItems = NavigationDrawerItems.setAllSelectedToFalse(navigationDrawerTabItems);
        mDrawerFragment.setNavDrawerItems(navigationDrawerTabItems);

        if (PositionUtils.isValidPosition(position)) {
            // Position 6 updates the toolbar and fragment here without going through
            // onDrawerItemClicked.
            if (position == 6) {
                toolbarSelected(position);
                setMyPosition(6);
            } else if (position == 0) {
                // Position 0 ends on the profile fragment, the same as 6.
                onDrawerItemClicked(position);
                setMyPosition(6);

            } else if (position == 7) {
                onDrawerItemClicked(position);
                setMyPosition(7);
            } else {
                if (position == 5) {
                    onDrawerItemClicked(position);

                } else if (position == 3) {
                    toolbarSelected(position);
                } else {
                    // Assumes the drawer list index equals the position number.
                    navItem = navigationDrawerTabItems.get(position);
                }
            }
        } else {
            navItem = navigationDrawerTabItems.get(6);
        }

        if (navItem != null) {
            navItem.setTabIsSelected(true);
            mDrawerFragment.setNavDrawerItem(navItem);
            onDrawerItemClicked(position);
        }
    }

    /**
     * Records the old and new position before branching, so onPause and back handling see the
     * tapped position even for 3 and 5, which show no fragment. Guests fall back to 1 for
     * positions they may not open. For signed-in users, an invalid position only updates the
     * tracker.
     */
    public void onDrawerItemClicked(int position) {
        AppLog.m("DRAWER ITEM CLICKED");

        previousIndex = masterPositionTracker;
        masterPositionTracker = position;


        if (isGuestMode) {
            if (PositionUtils.isValidPositionGuest(masterPositionTracker)) {
                setMyPosition(masterPositionTracker);
            } else {
                setMyPosition(1);
            }

        } else {
            if (PositionUtils.isValidPosition(position)) {
                if (position == 6 || position == 0) {
                    toolbarSelected(position);
                    setMyPosition(position);
                } else if (position == 3) {

                    // Position 3 opens a share sheet; shareMyCode then moves the selection back to
                    // 6.
                    shareMyCode();

                } else if (position == 5) {

                    showHelpDialog();

                } else if (position == 7) {
                    toolbarSelected(position);
                    setMyPosition(position);

                } else if (position == 2) {
                    // Position 2 changes the fragment without updating the toolbar icons.
                    setMyPosition(masterPositionTracker);
                } else {
                    AppLog.m("position passed = " + position);
                    AppLog.m("size of list = " + all_fragments.size());
                    toolbarSelected(position);
                    setMyPosition(position);
                }
            }
        }
    }


    /**
     * Shares the stored user's first name and id as plain text. AppUtils returns the subject at
     * index 0 and the body at index 1. After the chooser opens, the drawer closes and the
     * selection returns to the profile.
     */
    private void shareMyCode() {

        // Reads the user from UserProfilePrefs, not GsonDataStore; a null user throws on the next
        // line.
        UserProfile sharedUserProfile = userProfilePrefs.getUserObject();

        Intent share = new Intent(Intent.ACTION_SEND);
        share.setType("text/plain");
        String[] subjectAndBodyText = AppUtils.shareMyCodeString(sharedUserProfile.getFirstName(),
                sharedUserProfile.getLoveLabId());
        share.putExtra(Intent.EXTRA_SUBJECT,
                subjectAndBodyText[0]);

        share.putExtra(Intent.EXTRA_TEXT,
                subjectAndBodyText[1]);

        startActivity(Intent.createChooser(share, "Share via"));
        mDrawerFragment.closeDrawer();
        simulateDrawerClick(6);

    }

    /**
     * Needs mToolbar, so setupToolbar must run first, as it does in onCreate. Position 6 is
     * selected at once.
     */
    private void setupNavDrawer() {
        mDrawerFragment = (FragmentDrawer)
                getSupportFragmentManager().findFragmentById(R.id.fragment_navigation_drawer);
        mDrawerFragment.setUp(R.id.fragment_navigation_drawer, (DrawerLayout) findViewById(R.id.drawer_layout), mToolbar);

        simulateDrawerClick(6);

    }

    /**
     * Same dialog setup as showHelpDialog, at level 418.
     */
    public void userLogout() {
        TrustLevelDialog trustLevelDialog = new TrustLevelDialog(this, this);
        Window window = trustLevelDialog.getWindow();
        WindowManager.LayoutParams wlp = window.getAttributes();
        Logger.e("get the attr " + wlp);
        trustLevelDialog.setlvl(418);
        wlp.flags &= ~WindowManager.LayoutParams.FLAG_DIM_BEHIND;
        window.setAttributes(wlp);

        trustLevelDialog.show();

    }

    /**
     * Same dialog setup, at level 419; guests reach it from switchToDefault.
     */
    public void getVerifiedPopup() {
        TrustLevelDialog trustLevelDialog = new TrustLevelDialog(this, this);
        Window window = trustLevelDialog.getWindow();
        WindowManager.LayoutParams wlp = window.getAttributes();
        Logger.e("get the attr " + wlp);
        trustLevelDialog.setlvl(419);
        wlp.flags &= ~WindowManager.LayoutParams.FLAG_DIM_BEHIND;
        window.setAttributes(wlp);

        trustLevelDialog.show();


    }

    //TOOLBAR RELATED

    private void setupToolbar() {
        // Fills the static toolbar fields that the badge and icon code depend on; until this runs
        // they are null.
        mToolbar = (Toolbar) findViewById(R.id.app_bar);
        setSupportActionBar(mToolbar);

        getSupportActionBar().setDisplayShowHomeEnabled(true);
        getSupportActionBar().setDisplayShowTitleEnabled(false);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayUseLogoEnabled(false);
        getSupportActionBar().setHomeButtonEnabled(true);

        AccessibilityUtils.setBackButtonContentDescription(this);
        getSupportActionBar().setHomeAsUpIndicator(R.drawable.ic_menu_pink24x24);

        app_bar_top_right_textview_count = (TextView) mToolbar.findViewById(R.id.app_bar_top_right_textview_count);
        app_bar_top_right_picture_chat = (ImageView) mToolbar.findViewById(R.id.app_bar_top_right_button);
        app_bar_center_picture_profile = (ImageView) mToolbar.findViewById(R.id.app_bar_center_picture);

        app_bar_center_picture_profile.setOnClickListener(this);
        app_bar_top_right_picture_chat.setOnClickListener(this);

        // consume long clicks on the profile button
        app_bar_center_picture_profile.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View view) {
                return true;
            }
        });


        mToolbar.setBackgroundColor(AppConstants.COLOR_WHITE);

        getSupportActionBar().show();

        // Each bringToFront call raises its view above its siblings, so the last view raised ends
        // on top.
        app_bar_top_right_picture_chat.bringToFront();
        app_bar_center_picture_profile.bringToFront();
        app_bar_top_right_textview_count.bringToFront();
        mToolbar.bringToFront();
    }

    public static void changeTopRightButton(boolean replaceWithInbox) {

        if (replaceWithInbox) {

            topRightButtonIsInbox = true;
            app_bar_top_right_picture_chat.setImageResource(R.drawable.inbox);

        } else {
            topRightButtonIsInbox = false;
            app_bar_top_right_picture_chat.setImageResource(R.drawable.inbox);
        }

    }


    /**
     * Sets the toolbar icons for a tab: 7 shows the inbox icon and sets topRightButtonIsInbox, and
     * any other tab shows the chat icon and clears it. If the flag was already set when 7 is
     * chosen again, the messages activity opens. Example: on chat the flag is true; tapping the
     * top-right button calls switchToDefault(7), then onDrawerItemClicked sets the tracker to 7,
     * and this method opens MatchRequestsActivity.
     */
    public void toolbarSelected(int tab) {

        if (topRightButtonIsInbox) {
            switch (tab) {
                case 0:
                case 6:
                    topRightButtonIsInbox = false;
                    app_bar_top_right_picture_chat.setImageDrawable(ContextCompat.getDrawable(this, R.drawable.chat_pink_multipurpose));
                    app_bar_center_picture_profile.setImageDrawable(ContextCompat.getDrawable(this, R.drawable.profile_picture_pink_multipurpose));
                    break;

                case 7:
                    topRightButtonIsInbox = true;
                    app_bar_top_right_picture_chat.setImageDrawable(ContextCompat.getDrawable(this, R.drawable.inbox_multipurpose));
                    app_bar_center_picture_profile.setImageDrawable(ContextCompat.getDrawable(this, R.drawable.profile_picture_pink_multipurpose));

                    // coming_from_chat is read once and cleared, so only the next selection after
                    // returning from chat skips reopening messages.
                    boolean comingFromChat = SharedPrefs.getBoolean("coming_from_chat", false);
                    SharedPrefs.clearPref("coming_from_chat");

                    if (!comingFromChat) {
                        if (masterPositionTracker == 7) {
                            openMessagesActivity();
                        }
                    }
                    break;

                default:
                    topRightButtonIsInbox = false;
                    app_bar_top_right_picture_chat.setImageDrawable(ContextCompat.getDrawable(this, R.drawable.chat_pink_multipurpose));
                    app_bar_center_picture_profile.setImageDrawable(ContextCompat.getDrawable(this, R.drawable.profile_picture_pink_multipurpose));
            }
        } else {

            switch (tab) {
                case 0:
                case 6:
                    topRightButtonIsInbox = false;
                    app_bar_top_right_picture_chat.setImageDrawable(ContextCompat.getDrawable(this, R.drawable.chat_pink_multipurpose));
                    app_bar_center_picture_profile.setImageDrawable(ContextCompat.getDrawable(this, R.drawable.profile_picture_pink_multipurpose));
                    break;

                case 7:
                    topRightButtonIsInbox = true;
                    app_bar_top_right_picture_chat.setImageDrawable(ContextCompat.getDrawable(this, R.drawable.inbox_multipurpose));
                    app_bar_center_picture_profile.setImageDrawable(ContextCompat.getDrawable(this, R.drawable.profile_picture_pink_multipurpose));
                    break;

                default:
                    topRightButtonIsInbox = false;
                    app_bar_top_right_picture_chat.setImageDrawable(ContextCompat.getDrawable(this, R.drawable.chat_pink_multipurpose));
                    app_bar_center_picture_profile.setImageDrawable(ContextCompat.getDrawable(this, R.drawable.profile_picture_pink_multipurpose));
            }
        }
    }


    /**
     * Records a screen hit under SCREEN_NAME; failures are only printed.
     */
    private void analyticsHits() {
        try {
            MyApplication.getInstance().makeAnalyticsHit(SCREEN_NAME);

        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Drops one-time sign-up data. Because onCreate runs this before onResume reads
     * entering_from_activity, a newly created activity ignores any position saved by an earlier
     * one and starts at the default.
     */
    private void clearOutData() {
        //remove these used prefs once we no longer need them
        try {
            SharedPrefs.clearPref("facebook_sign_up");
            SharedPrefs.clearPref("entering_from_activity");
            SharedPrefs.clearPref("entering_from_fragment");
            SharedPrefs.clearPref("facebook_sign_up");
            GsonDataStore.putGsonData(DataType.USER_SIGNUPFLOW, null);

        } catch (Exception e) {

        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Installed before super.onCreate, so classes from secondary dex files are available
        // before any of them load.
        MultiDex.install(this);
        super.onCreate(savedInstanceState);
        this.mSavedInstanceState = savedInstanceState;

        setContentView(R.layout.main_activity_layout);

        try {
            // Order matters: initialize sets the guest flag, container id and prefs, and
            // setupToolbar fills the static views, both before setupNavDrawer selects a position.
            // getFCMInfo runs before lastToLoad so the token is ready for the fetch callback.
            initialize();
            setupToolbar();
            getFCMInfo();
            setupNavDrawer();
            analyticsHits();

            clearOutData();
            lastToLoad();
            temp();

        } catch (VerifyError e) {
            e.printStackTrace();
            AppLog.LogFirebaseCrash("Verify Error in MainActivity -- (~Line 204) -- " + e.getMessage());
            AppLog.toast(this, getString(R.string.error_notified_us));
            try {
                FirebaseCrash.log(e.getMessage());
            } catch (Exception e1) {
                e1.printStackTrace();
            }
            finish();
        }

    }

    private void temp() {

    }

    @Override
    protected void onDestroy() {
        try {
            // Cleanup failures are printed so that super.onDestroy still runs.
            TelescopeLayout.cleanUp(this);
        } catch (Exception e) {
            e.printStackTrace();
        }
        super.onDestroy();
    }

    private void initialize() {
        // The static flag outlives instances, so it is reset for each new activity.
        topRightButtonIsInbox = false;

        loadingMainActivityFirst = true;

        cameraImageUtilitiesV2 = new CameraImageUtilities(this, this, true, true, new TaskCompleteListenerV2() {
            @Override
            public void onTaskCompleteV2(Object result) {
                AppLog.m("Finished! Video URL == " + result.toString());
            }

            @Override
            public void onTaskCompleteV2(Object result, int typeOfCallback) {
                // Same 666 handling as the other callbacks; the other camera results are only
                // logged.
                if (result != null && result instanceof ApiErrorException && ((ApiErrorException) result).getStatusCode() == 666) {
                    PersistenceHelper.deleteAllPrefsData(true);
                    Intent mIntent = new Intent(MainActivity.this, LandingPage.class);
                    mIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                    AppLog.toast(MainActivity.this, MyApplication.getAppContext().getString(R.string.login_expired));
                    MainActivity.this.startActivity(mIntent);
                } else {

                    switch (typeOfCallback) {

                        case CameraImageUtilities.TAG_CROP_SUCCESS:
                            //handle returned image
                            AppLog.m("Crop success!");
                            CameraImageUtilities.CameraResult callbackResult = (CameraImageUtilities.CameraResult) result;
                            AppLog.m("---------------\n");
                            AppLog.m("---------------\n");
                            AppLog.m("Android Uri = " + callbackResult.androidUri);
                            AppLog.m("java Uri = " + callbackResult.javaUri);
                            AppLog.m("Uri String = " + callbackResult.stringPath);
                            break;

                        case CameraImageUtilities.TAG_CROP_ERROR:
                            AppLog.m("crop error");
                            break;

                        case CameraImageUtilities.TAG_UPLOAD_ERROR:
                            AppLog.m("upload error");
                            break;

                        case CameraImageUtilities.TAG_UPLOAD_SUCCESS:
                            AppLog.m("Finished! result = " + result.toString());
                            break;
                    }
                }
            }
        });

        // -100 marks that no position has been chosen; checkSharedPrefs maps it to the default.
        masterPositionTracker = -100;
        // Defaults to guest mode when the preference is missing.
        isGuestMode = SharedPrefs.getBoolean("is_guest_mode", true);
        fragment_switcher = (RelativeLayout) findViewById(R.id.fragment_switcher);
        fragmentContainerId = R.id.fragment_switcher;
        main_activity_coordinator_layout = (CoordinatorLayout) findViewById(R.id.main_activity_coordinator_layout);
        userProfilePrefs = new UserProfilePrefs(getApplicationContext());

        aWebView = (WebView) findViewById(R.id.aWebView);

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Codes owned by the camera utility go to it first; only other codes reach the checks
        // below.
        if (cameraImageUtilitiesV2.doesCodeBelongToUtility(requestCode)) {
            AppLog.m("onActivityResult");

            cameraImageUtilitiesV2.afterOnActivityResult(requestCode, resultCode, data);

        } else {
            AppLog.m("code in MainActivity = " + requestCode);

            // 1064 with RESULT_OK deletes the logging file, if it exists, before writing a reset
            // entry to the log.
            if (requestCode == 1064 && resultCode == RESULT_OK) {
                try {
                    Uri loggingFileString = StringUtils.fixFileUri(this, Uri.parse("/storage/emulated/0/Download/loggingData.txt"));
                    File oldfileCheck = new File(loggingFileString.getPath());

                    if (oldfileCheck.exists()) {
                        oldfileCheck.delete();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                AppLog.m("Bug report reset on " + new Date().toString(), true);
            }

            // 1078 only shows a thanks toast, whatever the result code.
            if (requestCode == 1078) {
                try {
                    AppLog.toast(this, "Thanks for taking the time!");

                } catch (Exception e) {

                }
            }
        }
    }

    public void onBooleanLoaded(Boolean result, Integer code, Integer injectionCode) {

    }

    public void onObjectListLoaded(List result, Integer code, Integer injectionCode) {

    }

    public void onStringLoaded(String result, Integer code, Integer injectionCode) {

    }

    public void onObjectLoaded(BaseResponse result, Integer code, Integer injectionCode) {
        AppLog.m("return hit on delete social media");
    }

    public void onExceptionThrown(ApiErrorException exception, Integer typeOfError) {
        AppLog.m("exception thrown in main activity: " + exception.getMessage());

    }

    public void onErrorLoaded(String message) {

    }

    @Override
    public void onTaskCompleteV2(Object result) {
        AppLog.m("OnTaskComplete in Main Activity ");
    }

    /**
     * Handles report results. 666 resets the session, a null result shows a generic error, and
     * codes 999, 998 and 997 share the result as a PDF, a file or email text. The three code
     * checks are separate ifs, but any one code matches at most one of them.
     */
    @Override
    public void onTaskCompleteV2(Object result, int code) {
        AppLog.m("OnTaskComplete in Main Activity (+ Tag)");

        if (result != null && result instanceof ApiErrorException && ((ApiErrorException) result).getStatusCode() == 666) {
            PersistenceHelper.deleteAllPrefsData(true);
            Intent mIntent = new Intent(this, LandingPage.class);
            mIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            AppLog.toast(this, MyApplication.getAppContext().getString(R.string.login_expired));
            startActivity(mIntent);
        } else if (result == null) {
            AppLog.toast(this, "An error occurred while processing your request");
        } else {
            if (code == 999) {
                // 999 starts the send intent directly, without a chooser.
                Intent pdfIntent = new Intent(Intent.ACTION_SEND);
                pdfIntent.setType("application/pdf");
                pdfIntent.putExtra(Intent.EXTRA_SUBJECT, "Report");
                try {
                    pdfIntent.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(new File(result.toString())));
                } catch (Exception e) {
                    e.printStackTrace();
                }
                startActivity(pdfIntent);
            }

            if (code == 998) {
                Intent fileIntent = new Intent(Intent.ACTION_SEND);
                fileIntent.setType("application/octet-stream");
                fileIntent.putExtra(Intent.EXTRA_SUBJECT, "Report");
                File reportFile;
                try {
                    reportFile = new File(result.toString());
                } catch (Exception e) {
                    e.printStackTrace();
                    reportFile = null;
                }
                fileIntent.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(reportFile));
                startActivity(Intent.createChooser(fileIntent, "Send Report"));
            }

            if (code == 997) {
                // Needs currentUser to be non-null; it holds the user last read from storage or
                // fetched.
                String email = currentUser.getEmail();
                Intent emailIntent = new Intent(Intent.ACTION_SEND);
                // Without an email address, no recipient is prefilled.
                if (email != null) {
                    emailIntent.putExtra(Intent.EXTRA_EMAIL, new String[]{email});
                }
                emailIntent.setType("plain/text");
                emailIntent.putExtra(Intent.EXTRA_SUBJECT, "Report");
                emailIntent.putExtra(Intent.EXTRA_TEXT, result.toString());
                startActivity(Intent.createChooser(emailIntent, "Send Report"));
            }
        }
    }

    @Override
    public void onClick(View view) {

        // The top-right button opens chat (7) and the center picture opens the profile (6), both
        // through switchToDefault.
        switch (view.getId()) {
            case R.id.app_bar_top_right_button:
                switchToDefault(7);
                break;
            case R.id.app_bar_center_picture:
                switchToDefault(6);
                break;
            default:
                        /*do nothing */

        }
    }

    @Override
    protected void onResume() {
        // The fragments must be rebuilt before checkSharedPrefs picks and shows a position.
        reloadFragmentAdapter();
        checkSharedPrefs();
        // Registers for network changes so onNetworkConnectionChanged can show or hide the offline
        // snackbar.
        MyApplication.getInstance().setConnectivityListener(this);
        MyApplication.appIsOpen = true;

        if (isGuestMode) {
            MyFirebaseMessagingService.registerWithServerGuest();
        }

        MyFirebaseMessagingService.clearAllNotifications();
        try {
            // The stored chat object is cleared on every resume; a failure is ignored.
            GsonDataStore.putGsonData(DataType.CHATOBJECT, null);
        } catch (Exception e) {

        }


        super.onResume();
    }

    @Override
    protected void onStart() {
        super.onStart();

        userProfilePrefs.getUnreadMessagesCount();
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Resets the shared dialog-open flag and sets needToReload whenever the activity leaves
        // view.
        MyApplication.isdialogopen = false;
        needToReload = true;
    }

    /**
     * Back first closes an open drawer. A guest not on 1 is sent to 1, and a guest on 1 or on an
     * invalid position exits. A signed-in user not on 6 is sent to 6; on 6 or an invalid position,
     * two presses within 3 seconds exit. Example: a press at 10000 ms with the stored time 0 shows
     * the toast and stores 10000; a press at 11500 exits because 10000 is not below 8500, but a
     * press at 14000 only shows the toast again.
     */
    @Override
    public void onBackPressed() {
        if (mDrawerFragment.isDrawerOpened()) {
            mDrawerFragment.closeDrawer();

        } else {
            if (isGuestMode) {
                if (PositionUtils.isValidPositionGuest(masterPositionTracker)) {
                    if (masterPositionTracker != 1) {
                        masterPositionTracker = 1;
                        setMyPosition(1);
                        simulateDrawerClick(1);
                    } else {
                        super.onBackPressed();
                    }
                } else {
                    super.onBackPressed();
                }
            } else {

                if (PositionUtils.isValidPosition(masterPositionTracker)) {
                    if (masterPositionTracker != 6) {
                        masterPositionTracker = 6;
                        setMyPosition(6);
                        simulateDrawerClick(6);
                    } else {
                        if (lastBackPressTime < System.currentTimeMillis() - 3000) {
                            AppLog.toast(MainActivity.this, "Press back once more to exit Love Lab");
                            lastBackPressTime = System.currentTimeMillis();
                        } else {
                            super.onBackPressed();
                        }
                    }
                } else {
                    if (lastBackPressTime < System.currentTimeMillis() - 3000) {
                        AppLog.toast(MainActivity.this, "Press back once more to exit Love Lab");
                        lastBackPressTime = System.currentTimeMillis();
                    } else {
                        super.onBackPressed();
                    }
                }
            }
        }
    }

    @Override
    @RequiresApi(api = 23)
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {

        boolean needsSettings = false;

        if (Build.VERSION.SDK_INT >= 23) {
            // The first-request flag is read and then cleared, so only the first result counts as
            // the first request.
            boolean firstTimeAsked = SharedPrefs.getBoolean("first_time_perm", true);
            SharedPrefs.save("first_time_perm", false);

            for (int index = 0; index < permissions.length; index++) {
                String permission = permissions[index];

                // permanently denied permissions need the app settings screen
                if (grantResults[index] == PackageManager.PERMISSION_DENIED) {
                    // A denied permission whose rationale cannot be shown needs the settings
                    // screen, but only after the first request. Example: denied with no rationale
                    // on a later request makes needsSettings true and shows the dialog.
                    if (!shouldShowRequestPermissionRationale(permission)) {

                        if (!firstTimeAsked) {
                            needsSettings = true;
                        }
                    }
                }


            }

            if (needsSettings) {
                DialogUtils.buildOptionDialog(this, new DialogUtils.DialogCallback() {
                    @Override
                    public void dialogFinished(Object result, int caseVal) {
                        boolean isYesSelected = false;
                        // Only case 1 carries the yes or no boolean; any other case counts as no.
                        if (caseVal == 1) {
                            isYesSelected = (boolean) result;
                        }

                        if (isYesSelected) {
                            Intent intentSettings = new Intent("android.settings.APPLICATION_DETAILS_SETTINGS");
                            // The package URI opens this app's own details page in system
                            // settings.
                            intentSettings.setData(Uri.fromParts(MainActivity.this.getString(R.string.package_string), MainActivity.this.getPackageName(), null));
                            try {
                                MainActivity.this.startActivityForResult(intentSettings, 1050);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    }
                }, getString(R.string.yes),
                        getString(R.string.no),
                        getString(R.string.permissions_requested),
                        getString(R.string.enable_permissions_description)).show();

            }
        }
    }

    @Override
    protected void onPause() {

        // Positions 3, 5 and 0 have no fragment of their own, so 6 is saved instead; any other
        // value, including -100, is saved as is.
        if (masterPositionTracker == 3 || masterPositionTracker == 5 || masterPositionTracker == 0) {
            SharedPrefs.save("entering_from_activity", 6);
        } else {
            SharedPrefs.save("entering_from_activity", masterPositionTracker);
        }

        super.onPause();
    }

    public void updateChatMessagesCount() {
    }

    public void updatePendingChatInvitesCount() {

    }

    public void updateNotificationCount() {
        updateNotificationCount(masterPositionTracker);
    }

    /**
     * Hides the badge, re-reads the stored user and shows unread messages plus non-empty chat
     * invitations. Opening 7 also resets the unread count locally and on the server. Example: 3
     * unread and invitations ["a", "", "b"] give 2 + 3 = 5, shown as "5". If the user or a count
     * cannot be read, that part counts as 0.
     */
    public void updateNotificationCount(int viewLocation) {

        if (MainActivity.app_bar_top_right_textview_count != null) {
            MainActivity.app_bar_top_right_textview_count.setText("");
            MainActivity.app_bar_top_right_textview_count.setVisibility(View.INVISIBLE);
        }
        currentUser = GsonDataStore.getGsonUserObject();
        // Unlike the guarded block above, this line needs setupToolbar to have run.
        app_bar_top_right_textview_count.setVisibility(View.INVISIBLE);

        //local declaration, but pulling it instead from the object stored in GSON
        int unreadMessages1 = 0;

        try {
            unreadMessages1 = currentUser.getUnreadMsgCount();
        } catch (Exception e) {

        }

        if (viewLocation == 7) {
            //reset the unread count and push the update to the server
            SharedPrefs.save("unread_count", 0);
            try {
                currentUser.setUnreadMsgCount(0);
                new UserProfileUpdater(this, currentUser, new TaskCompleteListener() {
                    @Override
                    public void onTaskComplete(Object result) {
                    }
                }).execute();
            } catch (Exception e) {
            }
        }

        int chatInvitationCount = 0;
        try {
            for (String chatInvitation : currentUser.getChatInvitations()) {
                if (!StringUtils.isNullOrEmpty(chatInvitation)) {
                    chatInvitationCount++;
                }
            }
        } catch (Exception e) {
        }

        int totalUnreadMessages1 = chatInvitationCount + unreadMessages1;

        if (totalUnreadMessages1 <= 0) {
            app_bar_top_right_textview_count.setVisibility(View.INVISIBLE);

        } else {
            app_bar_top_right_textview_count.setVisibility(View.VISIBLE);

            // 100 or more invitations show "**" instead of a number.
            if (chatInvitationCount >= 100) {
                app_bar_top_right_textview_count.setText("**");
            } else {
                app_bar_top_right_textview_count.setText("" + (totalUnreadMessages1));
            }
            app_bar_top_right_textview_count.bringToFront();

        }
    }

    /**
     * Replaces the drawer header with one built from the given profile.
     */
    public void updateUserTrustLevelInNavBar(@NonNull UserProfile currentUser) {
        NavigationDrawerItem headerData = NavigationDrawerItems.getHeaderObject(currentUser);
        mDrawerFragment.setNavDrawerItem(headerData);
    }

    private void openMessagesActivity() {
        // Clearing the flag means that, on return, toolbarSelected(7) just shows the inbox icon
        // and does not open this screen again; the saved 7 brings the user back to chat.
        topRightButtonIsInbox = false;
        SharedPrefs.save("entering_from_activity", 7);
        Intent mIntent = new Intent(MainActivity.this, MatchRequestsActivity.class);
        startActivity(mIntent);
    }

    public void testing() {
        AppLog.toast(MainActivity.this, "TESTING");
    }

    public void showNoConnectionSnackbar() {

        try {
            int alertTextColor = AppConstants.COLOR_LOVE_LAB_PINK;

            String message = "Alert: You have lost internet connection";

            // LENGTH_INDEFINITE keeps the snackbar up until Ok is tapped or the connection
            // returns. It is kept in the field so onNetworkConnectionChanged can dismiss it.
            snackbar = Snackbar
                    .make(mToolbar, message, Snackbar.LENGTH_INDEFINITE);
            snackbar.setAction("Ok", new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    snackbar.dismiss();
                }
            });

            snackbar.setActionTextColor(alertTextColor);

            View snackbarView = snackbar.getView();
            TextView textView = (TextView) snackbarView.findViewById(R.id.snackbar_text);

            if (textView != null) {
                textView.setTextColor(alertTextColor);
            }

            snackbarView.setBackgroundColor(AppConstants.COLOR_BLACK);

            snackbarView.bringToFront();

            snackbar.show();
        } catch (Exception e) {

        }
    }

    /**
     * Callback will be triggered when there is change in
     * network connection
     */
    @Override
    public void onNetworkConnectionChanged(boolean isConnected) {
        if (!isConnected) {
            showNoConnectionSnackbar();

        } else {
            // snackbar is null if it was never shown; the catch covers that case.
            try {
                snackbar.dismiss();
            } catch (Exception e) {

            }

        }
    }

    public static void showNoConnectionSnackbarGlobal() {
        MainActivity mainActivity = new MainActivity();
        mainActivity.showNoConnectionSnackbar();
    }

}
