/*
 * Entry activity for launcher shortcuts that checks the saved login before sending the user on.
 * Each shortcut method records a target activity and a fragment number. checkIfUserValid then
 * either opens the landing page straight away when no token or user id is saved, or runs
 * FetchUserTask behind a progress dialog. The task reports back through onTaskCompleteV2: tag 1021
 * opens the recorded target, while 337 and 1056 clear saved data and go to the landing page. The
 * open methods start the next screen on a cleared task and finish this activity.
 */
package com.bribelia.trust.lovelab.newuistuff;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;

import com.bribelia.trust.lovelab.R;
import com.bribelia.trust.lovelab.datapersist.PersistenceHelper;
import com.bribelia.trust.lovelab.entity.UserProfile;
import com.bribelia.trust.lovelab.fromoldapp.LandingPage;
import com.bribelia.trust.lovelab.fromoldapp.MyApplication;
import com.bribelia.trust.lovelab.fromoldapp.backend.FetchUserTask;
import com.bribelia.trust.lovelab.fromoldapp.utils.ProgressDialogs;
import com.bribelia.trust.lovelab.fromoldapp.utils.TaskCompleteListenerV2;
import com.bribelia.trust.lovelab.misc.AppLog;
import com.bribelia.trust.lovelab.utilities.SharedPrefs;
import com.bribelia.trust.lovelab.utilities.StringUtils;

import shortbread.Shortcut;

public class TransitionActivity extends AppCompatActivity implements TaskCompleteListenerV2 {

    /**
     * Values for whichActivityToSet, chosen by the shortcut methods.
     */
    private static final int MAIN_ACTIVITY = 0;
    private static final int LANDING_PAGE = 1;
    private static final int INDIVIDUAL_CHAT_ROOM = 2;

    static {
        MyApplication application = MyApplication.getInstance();
    }

    /**
     * -1 means no shortcut has chosen a target. On a successful user fetch, an unset activity
     * becomes LANDING_PAGE and an unset fragment becomes 1.
     */
    private int whichFragmentToSet = -1;
    private int whichActivityToSet = -1;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.transition_activity);
        startInit();
    }

    @Override
    protected void onStop() {
        // Dismisses the progress dialog shown while FetchUserTask runs, so it does not outlive the
        // activity once it leaves the screen.
        try {
            ProgressDialogs.dismissProgressDialog();
        } catch (Exception e) {
            e.printStackTrace();
        }
        super.onStop();
    }

    @Override
    public void onTaskCompleteV2(Object result) {

    }

    @Override
    public void onTaskCompleteV2(Object result, int tag) {
        switch (tag) {
            case 1021:
                try {
                    // A result that is not a UserProfile throws here and falls to the catch, which
                    // opens the landing page, or finishes if that also fails.
                    UserProfile data = (UserProfile) result;
                    if (whichActivityToSet == -1) {
                        whichActivityToSet = LANDING_PAGE;
                    }
                    switch (whichActivityToSet) {
                        case MAIN_ACTIVITY:
                            //actually open the main activity
                            if (whichFragmentToSet == -1) {
                                whichFragmentToSet = 1;
                            }
                            AppLog.log("WHICH FRAG = " + whichFragmentToSet);
                            SharedPrefs.save("entering_from_shortcut", whichFragmentToSet);
                            openMainActivity();
                            break;
                        case LANDING_PAGE:
                            openLandingPage();
                            break;
                        case INDIVIDUAL_CHAT_ROOM:
                            break;
                        default:
                            // Reached only if whichActivityToSet holds a value outside the three
                            // constants; the fragment number is saved as is, even when still -1.
                            SharedPrefs.save("entering_from_shortcut", whichFragmentToSet);
                            openMainActivity();
                            break;
                    }
                } catch (Exception e) {
                    try {
                        e.printStackTrace();
                        openLandingPage();
                    } catch (Exception e1) {
                        e1.printStackTrace();
                        finish();
                    }
                }
                break;
            case 337: //need to log out AND redirect to the landing page
                try {
                    errorWithLogin(true);
                } catch (Exception e) {
                    e.printStackTrace();
                    finish();
                }
                break;
            case 1056: //error with the user task
                try {
                    errorWithLogin(false);
                } catch (Exception e) {
                    e.printStackTrace();
                    finish();
                }
                break;
            default:
                try {
                    finish();
                } catch (Exception e) {
                    e.printStackTrace();
                    finish();
                }
                break;
        }
    }

    @SuppressWarnings("unused")
    @Shortcut(id = "open_chat", icon = R.drawable.ic_shortcut_chat, shortLabel = "Chat", rank = 2)
    public void openChat() {
        // Each shortcut sets both targets before the check, since the fetch result handler is what
        // reads them.
        whichActivityToSet = MAIN_ACTIVITY;
        whichFragmentToSet = 7;
        checkIfUserValid();
    }

    @SuppressWarnings("unused")
    @Shortcut(id = "open_invite_to_verify", icon = R.drawable.ic_shortcut_invite_to_verify, shortLabel = "Invite", rank = 1)
    public void openInviteToVerify() {
        whichActivityToSet = MAIN_ACTIVITY;
        whichFragmentToSet = 2;
        checkIfUserValid();
    }

    @SuppressWarnings("unused")
    @Shortcut(id = "open_search", icon = R.drawable.ic_shortcut_search, shortLabel = "Search", rank = 3)
    public void openSearch() {
        whichActivityToSet = MAIN_ACTIVITY;
        whichFragmentToSet = 1;
        checkIfUserValid();
    }

    @SuppressWarnings("unused")
    @Shortcut(id = "open_settings", icon = R.drawable.ic_shortcut_settings, shortLabel = "Settings", rank = 0)
    public void openSettings() {
        whichActivityToSet = MAIN_ACTIVITY;
        whichFragmentToSet = 4;
        checkIfUserValid();
    }

    /**
     * Does nothing, so opening this activity without a shortcut starts no user check here.
     */
    private void startInit() {

    }

    private void checkIfUserValid() {
        //after this, 1 of 2 things happen, we either get an error and the user needs to be redirected to the landing page, or the user will be redirected to the user's intended location
        String token = SharedPrefs.getString("user_token", null);
        String userId = SharedPrefs.getString("user_id", null);

        // Both a token and a user id must be saved. If either is missing or empty, the network
        // check is skipped and the landing page opens with a message.
        if (StringUtils.isNullOrEmpty(token) || StringUtils.isNullOrEmpty(userId)) {
            AppLog.toast(this, getString(R.string.must_login_to_use));
            openLandingPage();
        } else {
            try {
                FetchUserTask task = new FetchUserTask(this, this);
                try {
                    ProgressDialogs.showProgressDialog(this);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // Runs on the shared thread pool rather than the default serial executor, so it is
                // not queued behind other AsyncTasks. Its result comes back through
                // onTaskCompleteV2 with this activity as listener.
                task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
            } catch (Exception e) {
                e.printStackTrace();
                finish();
            }
        }
    }

    private void openMainActivity() {
        // Clears guest mode before entering the main screen.
        SharedPrefs.save("is_guest_mode", false);
        Intent mainIntent = new Intent(this, MainActivity.class);
        // These flags clear the existing task, so back cannot return to this activity or earlier
        // screens; finish runs even if the start threw.
        mainIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        try {
            startActivity(mainIntent);
            overridePendingTransition(R.anim.activity_open_enter, 0);
        } catch (Exception ignored) {
        }
        finish();
    }

    private void openLandingPage() {
        Intent mainIntent = new Intent(this, LandingPage.class);
        mainIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        try {
            startActivity(mainIntent);
            overridePendingTransition(R.anim.activity_open_enter, 0);
        } catch (Exception ignored) {
        }
        finish();
    }

    private void errorWithLogin(boolean showMessage) {
        // Clears saved preference data through PersistenceHelper before redirecting; only the path
        // with tag 337 shows the expired-login message.
        PersistenceHelper.deleteAllPrefsData(true);
        if (showMessage) {
            AppLog.toast(this, getString(R.string.login_expired));
        }
        openLandingPage();
    }
}
