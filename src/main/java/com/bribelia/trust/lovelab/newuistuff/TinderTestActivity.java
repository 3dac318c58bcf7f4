/*
 * Debug screen that drives a Facebook-then-Tinder login and a few match API calls from buttons,
 * showing results as toasts, log output and a list. onCreate initializes the Facebook SDK and
 * binds the buttons to onClick. It also builds a FacebookManager wired to listenerV2, which stores
 * the Facebook user id in fbUserId when Facebook data arrives. The login buttons either run the
 * Facebook login alone, or show a dialog whose token result is saved to SharedPrefs and passed,
 * with fbUserId, to MatchApi.authenticate, which then saves the Tinder token and user id. The
 * match and recommendation buttons call MatchApi and render or log what comes back, and the clear
 * button wipes the saved tokens and Facebook data.
 */
package com.bribelia.trust.lovelab.newuistuff;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.ScrollView;

import com.facebook.AccessTokenTracker;
import com.facebook.CallbackManager;
import com.facebook.FacebookSdk;
import com.facebook.ProfileTracker;
import com.google.gson.Gson;
import com.bribelia.trust.lovelab.R;
import com.bribelia.trust.lovelab.api.model.AuthResult;
import com.bribelia.trust.lovelab.api.model.Match;
import com.bribelia.trust.lovelab.api.model.MatchProfile;
import com.bribelia.trust.lovelab.api.model.UpdatesResponse;
import com.bribelia.trust.lovelab.api.model.ApiResponse;
import com.bribelia.trust.lovelab.api2.MatchApi;
import com.bribelia.trust.lovelab.chatcallbacks.DialogFinishedListener;
import com.bribelia.trust.lovelab.datapersist.DataType;
import com.bribelia.trust.lovelab.datapersist.GsonDataStore;
import com.bribelia.trust.lovelab.facebook.FacebookDataObject;
import com.bribelia.trust.lovelab.facebook.FacebookManager;
import com.bribelia.trust.lovelab.facebook.TinderDialogs;
import com.bribelia.trust.lovelab.fromoldapp.utils.TaskCompleteListenerV2;
import com.bribelia.trust.lovelab.misc.AppLog;
import com.bribelia.trust.lovelab.utilities.ListUtils;
import com.bribelia.trust.lovelab.utilities.SharedPrefs;
import com.bribelia.trust.lovelab.utilities.StringUtils;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class TinderTestActivity extends AppCompatActivity implements View.OnClickListener {

    private ScrollView tinder_test_scroll_view;
    private ListView tinder_test_list_view;
    private Button tinder_test_print_shared_prefs;
    private Button tinder_test_log_into_fb_only;
    private Button tinder_test_log_into_fb_and_tinder;
    private Button tinder_test_log_into_tinder;
    private Button tinder_test_get_matches;
    private Button tinder_test_get_recs;
    private Button tinder_test_add_10;
    private Button tinder_test_clear_data;

    private FacebookManager newfacebookApi;
    private ProfileTracker profileTracker;
    private AccessTokenTracker accessTokenTracker;
    private CallbackManager callbackManager;

    /**
     * Set by listenerV2. It stays empty until a Facebook result arrives in this activity instance,
     * and that empty value is what loginTinder receives if it runs first.
     */
    private String fbUserId;

    //<editor-fold desc="public overrides">
    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Initializes the Facebook SDK before initFBStuff builds the trackers and callback manager
        // that depend on it.
        FacebookSdk.sdkInitialize(this);

        setContentView(R.layout.tinder_test_activity);

        // initUI must run after setContentView so findViewById can find the buttons. initFBStuff
        // can use listenerV2 here because field initializers have already run by the time onCreate
        // is called.
        initVariables();
        initUI();
        initFBStuff();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        try {
            // Forwards the login activity result to the Facebook callback manager so the login
            // flow can finish. Failures are written to the app log with the current time in
            // milliseconds instead of crashing the screen.
            callbackManager.onActivityResult(requestCode, resultCode, data);
        } catch (Exception e) {
            AppLog.writeToOutput("Writing facebook login errors at " + (new Date().getTime()) + " milliseconds unix time");
            AppLog.writeToOutput(e.getMessage());
        }
        AppLog.log("onActivityResult hit");
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        finish();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tinder_test_print_shared_prefs:
                SharedPrefs.printAllSharedPrefs();
                break;
            case R.id.tinder_test_log_into_fb_and_tinder:
                loginToFacebookThenTinder();
                break;
            case R.id.tinder_test_log_into_fb_only:
                loginFacebookOnly();
                break;
            case R.id.tinder_test_log_into_tinder:
                // Reuses the Facebook token saved by the dialog flow; with no saved token it falls
                // back to the full Facebook-then-Tinder login.
                String accessToken = SharedPrefs.getString("facebook_access_token_tinder", null);
                if (StringUtils.isNullOrEmpty(accessToken)) {
                    loginToFacebookThenTinder();
                } else {
                    loginTinder(fbUserId, accessToken);
                }
                break;
            case R.id.tinder_test_get_matches:
                getTinderMatches();
                break;
            case R.id.tinder_test_get_recs:
                getRecommendations();
                break;
            case R.id.tinder_test_add_10:
                // Only removes the TEST_DOUBLE_SP preference.
                SharedPrefs.clearPref("TEST_DOUBLE_SP");
                break;
            case R.id.tinder_test_clear_data:
                // Removes both saved Tinder values and the saved Facebook token and id, and stores
                // null as the persisted Facebook data object, so the next Tinder login must start
                // again from Facebook.
                SharedPrefs.clearPref("tinder_user_id");
                SharedPrefs.clearPref("tinder_access_token");
                SharedPrefs.clearPref("facebook_access_token_tinder");
                SharedPrefs.clearPref("facebook_id");
                GsonDataStore.putGsonData(DataType.FACEBOOKDATAOBJECT, null);
                AppLog.toast(this, "Tinder data has been cleared");
                break;
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onStop() {
        super.onStop();
    }
    //</editor-fold>

    //<editor-fold desc="private methods">
    private void initVariables() {
        fbUserId = "";
    }

    private void initUI() {
        tinder_test_list_view = (ListView) this.findViewById(R.id.tinder_test_list_view);
        tinder_test_scroll_view = (ScrollView) this.findViewById(R.id.tinder_test_scroll_view);
        tinder_test_print_shared_prefs = (Button) this.findViewById(R.id.tinder_test_print_shared_prefs);
        tinder_test_log_into_tinder = (Button) this.findViewById(R.id.tinder_test_log_into_tinder);
        tinder_test_get_matches = (Button) this.findViewById(R.id.tinder_test_get_matches);
        tinder_test_log_into_fb_and_tinder = (Button) this.findViewById(R.id.tinder_test_log_into_fb_and_tinder);
        tinder_test_get_recs = (Button) this.findViewById(R.id.tinder_test_get_recs);
        tinder_test_clear_data = (Button) this.findViewById(R.id.tinder_test_clear_data);
        tinder_test_log_into_fb_only = (Button) this.findViewById(R.id.tinder_test_log_into_fb_only);
        tinder_test_add_10 = (Button) this.findViewById(R.id.tinder_test_add_10);

        // A null transformation method stops the buttons' default text transform, such as all
        // caps, so labels show exactly as written in the layout.
        tinder_test_log_into_fb_and_tinder.setTransformationMethod(null);
        tinder_test_print_shared_prefs.setTransformationMethod(null);
        tinder_test_log_into_fb_only.setTransformationMethod(null);
        tinder_test_log_into_tinder.setTransformationMethod(null);
        tinder_test_get_matches.setTransformationMethod(null);
        tinder_test_clear_data.setTransformationMethod(null);
        tinder_test_get_recs.setTransformationMethod(null);
        tinder_test_add_10.setTransformationMethod(null);
        tinder_test_log_into_fb_and_tinder.setTransformationMethod(null);

        // All buttons share this activity as listener; onClick tells them apart by view id.
        tinder_test_print_shared_prefs.setOnClickListener(this);
        tinder_test_log_into_fb_only.setOnClickListener(this);
        tinder_test_log_into_tinder.setOnClickListener(this);
        tinder_test_get_matches.setOnClickListener(this);
        tinder_test_clear_data.setOnClickListener(this);
        tinder_test_get_recs.setOnClickListener(this);
        tinder_test_add_10.setOnClickListener(this);
        tinder_test_log_into_fb_and_tinder.setOnClickListener(this);
    }

    private void initFBStuff() {
        profileTracker = FacebookManager.buildProfileTracker();
        accessTokenTracker = FacebookManager.buildAccessTokenTracker(listenerV2);
        callbackManager = FacebookManager.buildCallbackManager();
        // The same listenerV2 goes to both the access token tracker and the manager, so both
        // report into the one handler that sets fbUserId.
        newfacebookApi = new FacebookManager(this, this, listenerV2, profileTracker, accessTokenTracker, callbackManager);
    }

    private void loginFacebookOnly() {
        try {
            // Any exception from starting the login is dropped, so a failed start shows nothing.
            newfacebookApi.startGraphRequest(FacebookManager.GraphRequestType.LOGIN);
        } catch (Exception ignored) {}
    }

    private void loginToFacebookThenTinder() {
        DialogFinishedListener listener = new DialogFinishedListener() {
            @Override
            public void onDialogFinished(Object result, int tag) {
                // Tag 1074 carries the Facebook token as the result's string form. It is saved
                // first so the Tinder-only button can reuse it, then used for the Tinder login.
                // Tags 1075 and 1076 show the result's text; any other tag gets a generic message.
                if (tag == 1074) {
                    String facebookToken = result.toString();
                    AppLog.log("TINDER FB AUTH TOKEN received");
                    SharedPrefs.save("facebook_access_token_tinder", result.toString());
                    loginTinder(fbUserId, facebookToken);
                } else if (tag == 1075) {
                    AppLog.toast(TinderTestActivity.this, result.toString());
                } else if (tag == 1076) {
                    AppLog.toast(TinderTestActivity.this, result.toString());
                } else {
                    AppLog.toast(TinderTestActivity.this, "An error occurred while trying to load your data");
                }
            }
        };
        TinderDialogs.buildTinderDialog(this, listener).show();
    }

    private void loginTinder(String fbUserId, String fbAccessToken) {
        MatchApi.authenticate(new TaskCompleteListenerV2() {
            @Override
            public void onTaskCompleteV2(Object result) {

            }

            @Override
            public void onTaskCompleteV2(Object result, int tag) {
                // Only tag 999 counts as success. A result that is not an AuthResult or has no
                // user throws before either save, so neither value is stored unless both were
                // read, and the failure toast is shown.
                if (tag == 999) {
                    try {
                        AuthResult apiResponse = (AuthResult) result;
                        String token = apiResponse.getToken();
                        String userId = apiResponse.getUser().getId();
                        SharedPrefs.save("tinder_access_token", token);
                        SharedPrefs.save("tinder_user_id", userId);
                        AppLog.toast(TinderTestActivity.this, "Login to Tinder Successful");
                    } catch (Exception e) {
                        AppLog.toast(TinderTestActivity.this, "Login to Tinder NOT Successful");
                    }
                } else {
                    AppLog.toast(TinderTestActivity.this, "Login to Tinder NOT Successful");
                }
            }
        }, fbUserId, fbAccessToken);
    }

    private void getTinderMatches() {
        MatchApi.fetchUpdates(new TaskCompleteListenerV2() {
            @Override
            public void onTaskCompleteV2(Object result) {

            }

            @Override
            public void onTaskCompleteV2(Object result, int tag) {
                // The tag is not checked here: any result is cast, and a result that is not an
                // UpdatesResponse just prints a stack trace.
                try {
                    UpdatesResponse apiResponse = (UpdatesResponse) result;
                    AppLog.log("Updates parsing succeeded. Updates to JSON = " + (new Gson()).toJson(apiResponse, UpdatesResponse.class));
                    showMatchesData(apiResponse);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Assigned in a field initializer so it already exists when onCreate hands it to the Facebook
     * objects. Any non-null result is treated as a FacebookDataObject; other types fail the cast
     * and only print a stack trace, leaving fbUserId unchanged.
     */
    private TaskCompleteListenerV2 listenerV2 = new TaskCompleteListenerV2() {
        @Override
        public void onTaskCompleteV2(Object result) {
            AppLog.log("is this hit?");
        }

        @Override
        public void onTaskCompleteV2(Object result, int tag) {
            AppLog.log("hit, tag == " + tag);
            try {
                if (result == null) {
                    AppLog.log("RESULT IS NULL!");
                } else {
                    FacebookDataObject data = (FacebookDataObject) result;
                    String usrId = data.getUserId();
                    fbUserId = usrId;
                    AppLog.toast(TinderTestActivity.this, "Facebook Login Successful");
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    };

    private void showMatchesData(UpdatesResponse object) {
        //get matches
        if (object == null) {
            AppLog.toast(this, "object was empty");
        } else {
            List<Match> matchesList = object.getMatches();
            if (ListUtils.isListNullOrEmpty(matchesList)) {
                AppLog.toast(this, "Matches list was empty");
            } else {
                List<String> stringsList = new ArrayList<>();

                // Each row starts with its index, and the name and id are added in separate try
                // blocks, so a match without a person still yields a row. For example, the first
                // match gives "#0, NAME = " plus the name and ", ID = " plus the id, while one
                // whose getPerson() returns null gives just "#0".
                for (int i = 0; i < matchesList.size(); i++) {
                    Match currMatch = matchesList.get(i);
                    StringBuilder builder = new StringBuilder();
                    builder.append("#" + i);
                    try {
                        builder.append(", NAME = " + currMatch.getPerson().getName());
                    } catch (Exception e) {

                    }
                    try {
                        builder.append(", ID = " + currMatch.getPerson().getId());
                    } catch (Exception e) {

                    }
                    try {
                        AppLog.log("PERSON # " + i + " = " + (new Gson()).toJson(currMatch.getPerson(), MatchProfile.class));
                    } catch (Exception e) {

                    }
                    stringsList.add(builder.toString());
                }


                // A new adapter replaces whatever list was shown before, so each fetch shows only
                // the latest matches.
                ArrayAdapter<String> arrayAdapter = new ArrayAdapter<>(this, android.R.layout.simple_list_item_1,
                        stringsList);
                tinder_test_list_view.setAdapter(arrayAdapter);
                AppLog.toast(this, "List completed, should be showing. Total size = " + stringsList.size());
            }
        }
    }

    private void getRecommendations() {
        MatchApi.fetchRecommendations(new TaskCompleteListenerV2() {
            @Override
            public void onTaskCompleteV2(Object result) {

            }

            @Override
            public void onTaskCompleteV2(Object result, int tag) {
                // Only tag 996 is handled, and only by logging the result count; other tags are
                // ignored silently.
                if (tag == 996) {
                    try {
                        ApiResponse recResponse = (ApiResponse) result;
                        AppLog.log("Success! recs size = " + recResponse.getResults().size());
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        });
    }
    //</editor-fold>

}
