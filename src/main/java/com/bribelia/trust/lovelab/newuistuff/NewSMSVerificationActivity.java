/*
 * Runs a screen that makes the user confirm a phone number by SMS: one step sends the number to
 * request a code, and a second sends the number with the typed code. Both steps run through the
 * inner PhoneVerificationTask. It picks the API call from which of its number and code are null
 * and reports back through a TaskCompleteListenerV2 with one of the CODE_SMS_* return codes. Text
 * watchers feed canButtonsBePressed, which enables each button and also stores accepted input in
 * userPhoneNumber and smsCode, the state the click handlers later send. While a task runs,
 * blockClicks makes onClick ignore taps, and the back key and toolbar only show a snackbar. On
 * resume, and again after a correct code, the profile is fetched and the user may be sent on to
 * MainActivity as the root of a new task.
 */
package com.bribelia.trust.lovelab.newuistuff;

import android.Manifest;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.design.widget.CoordinatorLayout;
import android.support.design.widget.Snackbar;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.telephony.PhoneNumberFormattingTextWatcher;
import android.text.Editable;
import android.text.Html;
import android.text.TextWatcher;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.bribelia.trust.lovelab.R;
import com.bribelia.trust.lovelab.chatcallbacks.ApiErrorException;
import com.bribelia.trust.lovelab.chatcallbacks.AppConstants;
import com.bribelia.trust.lovelab.api.ApiCalls;
import com.bribelia.trust.lovelab.datapersist.GsonDataStore;
import com.bribelia.trust.lovelab.datapersist.PersistenceHelper;
import com.bribelia.trust.lovelab.entity.UserProfile;
import com.bribelia.trust.lovelab.fromoldapp.LandingPage;
import com.bribelia.trust.lovelab.fromoldapp.MyApplication;
import com.bribelia.trust.lovelab.fromoldapp.backend.FetchUserTask;
import com.bribelia.trust.lovelab.fromoldapp.backend.LogoutTask2;
import com.bribelia.trust.lovelab.fromoldapp.backend.UserProfileUpdater;
import com.bribelia.trust.lovelab.fromoldapp.utils.AppUtils;
import com.bribelia.trust.lovelab.fromoldapp.utils.TaskCompleteListenerV2;
import com.bribelia.trust.lovelab.fromoldapp.utils.TaskCompleteListener;
import com.bribelia.trust.lovelab.fromoldapp.utils.ProgressDialogs;
import com.bribelia.trust.lovelab.fromoldapp.utils.TrustLevelDialog;
import com.bribelia.trust.lovelab.misc.AppLog;
import com.bribelia.trust.lovelab.utilities.AccessibilityUtils;
import com.bribelia.trust.lovelab.utilities.EditTextUtils;
import com.bribelia.trust.lovelab.utilities.StringUtils;
import com.bribelia.trust.lovelab.utilities.ToolbarUtils;

import java.util.Timer;

public class NewSMSVerificationActivity extends AppCompatActivity implements TextWatcher, View.OnClickListener {

    /**
     * Screen name sent once per creation as an analytics hit by makeAnalyticsHit.
     */
    private static final String SCREEN_NAME = "SMSVerificationScreen";

    private static final String SMS_RECEIVED = "android.provider.Telephony.SMS_RECEIVED";

    /**
     * Return codes PhoneVerificationTask hands to its listener. SENT and NOT_SENT answer a request
     * for a code, and CORRECT and NOT_CORRECT answer a code check. ERROR covers a server error on
     * the check, both inputs null, or any exception while reporting.
     */
    private static final int CODE_SMS_SENT = 0;
    private static final int CODE_SMS_NOT_SENT = 1;
    private static final int CODE_SMS_CORRECT = 2;
    private static final int CODE_SMS_NOT_CORRECT = 3;
    private static final int CODE_SMS_ERROR = 4;

    private Toolbar app_bar;

    /**
     * Generic error text loaded from resources in initialize; backHit(String) toasts it when given
     * a null message.
     */
    private String POPUP_ERROR;
    // UI references.
    private EditText sms_verification_phone_number_et, sms_verification_code_et;

    /**
     * Profile read from GsonDataStore in checkSharedPrefs; it is non-null after that, since an
     * empty UserProfile replaces a missing one, which checkFirstTimeBack relies on.
     */
    private UserProfile currentUser;

    /**
     * Host for the snackbars; made visible before a snackbar appears and hidden again by its Ok
     * action.
     */
    private CoordinatorLayout sms_verification_snackbar_layout;

    private Timer timer;

    /**
     * Holds the snackbar last built so that its Ok action can dismiss it; each snackbarAlert call
     * replaces it.
     */
    private Snackbar snackbar;

    private Button sms_verification_send_code_button, sms_verification_send_number_button;

    private TextView sms_verification_tv1, sms_verification_tv2, app_bar_title, sms_verification_logout_text;

    /**
     * userPhoneNumber is seeded from the stored profile in setUiDetails. canButtonsBePressed
     * overwrites it with digits whenever the phone field holds exactly 10, and it takes the
     * field's raw text after a code is sent. smsCode is set by canButtonsBePressed once the code
     * field holds six or more characters.
     */
    private String userPhoneNumber, smsCode;

    /**
     * Request code for the SMS permission request, matched again in onRequestPermissionsResult.
     */
    private static final int TAG_REQUEST_SMS_READ = 44321;

    /**
     * blockClicks is set true in PhoneVerificationTask.onPreExecute and cleared at the start of
     * each of onClick's task listeners, so taps during a request are ignored.
     */
    private boolean smsSent, blockClicks;

    /**
     * Back navigation ends here and shows the default snackbar explaining that verification is
     * required, so it does not leave the screen.
     */
    private void backHit() {
        snackbarAlert();
    }

    /**
     * Toasts the given message, or POPUP_ERROR when it is null, before showing the snackbar.
     */
    private void backHit(String popMessage) {
        if (popMessage == null) {
            AppLog.toast(this, POPUP_ERROR);
        } else {
            AppLog.toast(this, popMessage);
        }
        backHit();
    }

    @Override
    public void onBackPressed() {
        // super.onBackPressed is not called, so the back key does not finish the activity.
        backHit();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem menuItem) {
        if (menuItem.getItemId() == android.R.id.home) {

        }
        // Any menu item, the up arrow included, ends in the snackbar and returns true to mark the
        // event handled.
        backHit();
        return true;
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {

    }

    /**
     * The activity is registered as a watcher on the code field, while the phone field uses
     * phoneFormatter. Whichever branch runs, canButtonsBePressed re-evaluates both buttons after
     * each edit.
     */
    @Override
    public void afterTextChanged(Editable s) {
        if (s == sms_verification_phone_number_et.getText()) {
            if (s.length() > 0) {
                String phoneString = StringUtils.formatStringLikePhoneNumber(s.toString());
                // The watcher is detached while the formatted text is written back, so setText
                // does not trigger it again; the cursor is moved to the end before it is attached
                // again.
                sms_verification_phone_number_et.removeTextChangedListener(phoneFormatter);
                sms_verification_phone_number_et.setText(phoneString);
                sms_verification_phone_number_et.setSelection(phoneString.length());
                sms_verification_phone_number_et.addTextChangedListener(phoneFormatter);
            } else {
                sms_verification_phone_number_et.setHint("(123) 456 - 7890");
            }
        }

        if (s == sms_verification_code_et) {
            if (s.length() > 0) {
                EditTextUtils.handlePhoneNumberFormatting(this, s,  sms_verification_code_et);
            } else {
                sms_verification_code_et.setHint("13245");
            }
        }
        canButtonsBePressed();
    }

    /**
     * Overrides onTextChanged without calling super, so this method only toggles the send-number
     * button. Example: "(555) 123-4567" keeps 10 digits and enables it; "1 555 123 4567" keeps 11
     * and disables it; an empty field disables it.
     */
    PhoneNumberFormattingTextWatcher phoneFormatter = new PhoneNumberFormattingTextWatcher() {
        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            if (s.length() > 0) {
                String keepNumbers = StringUtils.keepNumbersOnly(s);
                if (keepNumbers.length() == 10) {
                    sms_verification_send_number_button.setEnabled(true);
                } else {
                    sms_verification_send_number_button.setEnabled(false);
                }
            } else {
                sms_verification_send_number_button.setEnabled(false);
            }
        }
    };

    @Override
    protected void onResume() {
        super.onResume();
        // The dialog shown here is dismissed in the fetch listener below or in onStop.
        ProgressDialogs.showProgressDialog(this);
        setupReceiver();
        // The fetch runs on the thread pool. Its listener acts only on return code 1021; every
        // other code just closes the dialog.
        new FetchUserTask(this, new TaskCompleteListenerV2() {
            @Override
            public void onTaskCompleteV2(Object returnObject) {

            }

            @Override
            public void onTaskCompleteV2(Object returnObject, int returnCode) {
                ProgressDialogs.dismissProgressDialog();
                switch (returnCode) {
                    case -1:
                        break;
                    // A 1021 result may carry either an ApiErrorException or a UserProfile, and
                    // each cast is tried in its own try, so a failed cast means "not that kind". A
                    // 666 status toasts and breaks before any profile handling.
                    case 1021:
                        try {
                            ApiErrorException err = (ApiErrorException) returnObject;
                            if (err.getStatusCode() == 666){
                                AppLog.toast(NewSMSVerificationActivity.this, "An error occurred, please log in again");
                                break;
                            }
                        } catch (Exception e){
                            // not an error result
                        }
                        try {
                            UserProfile fetchUserProfile = (UserProfile) returnObject;
                            String serverPhone = fetchUserProfile.getPhone();

                            boolean phoneVerified = fetchUserProfile.isPhoneVerified();
                            // An unverified number stored on the server is cleared and the profile
                            // pushed back, so the user must enter a number again here. The second
                            // dialog closes when that update completes.
                            if (!phoneVerified && !StringUtils.isNullOrEmpty(fetchUserProfile.getPhone())) {
                                fetchUserProfile.setPhone("");
                                ProgressDialogs.showProgressDialog(NewSMSVerificationActivity.this);
                                new UserProfileUpdater(NewSMSVerificationActivity.this, fetchUserProfile,
                                        new TaskCompleteListener() {
                                            @Override
                                            public void onTaskComplete(Object returnObject) {
                                                ProgressDialogs.dismissProgressDialog();
                                            }
                                        }).execute();
                            }

                            // Only a verified, non-empty number leaves the screen; NEW_TASK |
                            // CLEAR_TASK make MainActivity the root, so back cannot return here.
                            if (phoneVerified && !StringUtils.isNullOrEmpty(serverPhone)){
                                Intent intent = new Intent(NewSMSVerificationActivity.this, MainActivity.class);
                                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                                startActivity(intent);
                                finish();
                            }
                        } catch (Exception e) {
                        }
                        break;
                    default:
                        break;
                }
            }
        }).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onStop() {
        try {
            // Dismissed in onStop so a dialog from a pending fetch or task does not stay up for a
            // stopped activity; any exception is printed, and super.onStop still runs.
            ProgressDialogs.dismissProgressDialog();
        } catch (Exception e) {
            e.printStackTrace();
        }
        super.onStop();
    }


    private void snackbarAlert() {
        snackbarAlert(null);
    }

    /**
     * Builds an indefinite snackbar that stays until its Ok action is pressed; any exception while
     * building or showing it is swallowed, and nothing is shown.
     */
    private void snackbarAlert(String message) {
        try {
            // A null message selects the default text used by back navigation.
            if (null == message) {
                message = "SMS Verification is now a requirement to use Heartline. " +
                        "For more information, please contact info@support.example";
            }
            String buttonText = "Ok";
            snackbar = Snackbar.make(sms_verification_snackbar_layout, message, Snackbar.LENGTH_INDEFINITE);
            snackbar.setAction(buttonText, new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    sms_verification_snackbar_layout.setVisibility(View.GONE);
                    snackbar.dismiss();
                }
            });

            snackbar.setActionTextColor(AppConstants.COLOR_LOVE_LAB_PINK);

            // Changing message text color
            View sbView = snackbar.getView();
            TextView textView = (TextView) sbView.findViewById(R.id.snackbar_text);
            if (textView != null) {
                textView.setTextColor(AppConstants.COLOR_LOVE_LAB_PINK);
            }
            textView.setMaxLines(5);
            sbView.setBackgroundColor(AppConstants.COLOR_BLACK);
            sbView.bringToFront();
            // The host layout is made visible just before show and hidden again by the Ok action.
            sms_verification_snackbar_layout.setVisibility(View.VISIBLE);
            snackbar.show();
        } catch (Exception e) {
        }
    }


    @Override
    public void onClick(View v) {
        AppLog.l(272);
        // Taps arriving while a PhoneVerificationTask is running are dropped here.
        if (blockClicks) {
            AppLog.l(274);
            return;
        }
        try {
            // The keyboard is hidden before any action; a failure there does not stop the click.
            AccessibilityUtils.hideKeyboard(this);
        } catch (Exception e) {
        }

        switch (v.getId()) {
            // Logout shows a progress dialog and hands this activity to LogoutTask2 both as
            // context and as its second argument.
            case R.id.sms_verification_logout_text:
                ProgressDialogs.showProgressDialog(this);
                new LogoutTask2(this, this).execute();
                break;
            case R.id.sms_verification_send_number_button:
                // Starts from userPhoneNumber and falls back to it when the field yields no
                // digits; if reading the field throws, phoneNumber keeps whatever value the
                // earlier steps reached.
                String phoneNumber = userPhoneNumber;
                try {
                    phoneNumber = sms_verification_phone_number_et.getText().toString();
                    phoneNumber = phoneNumber.trim();
                    phoneNumber = StringUtils.keepNumbersOnly(phoneNumber);
                    if (StringUtils.isNullOrEmpty(phoneNumber)) {
                        phoneNumber = userPhoneNumber;
                    }
                } catch (Exception e) {
                }

                // A null code makes the task request a new SMS rather than check one.
                new PhoneVerificationTask(this, phoneNumber, null,
                        new TaskCompleteListenerV2() {
                            @Override
                            public void onTaskCompleteV2(Object returnObject) {

                            }

                            @Override
                            public void onTaskCompleteV2(Object returnObject, int returnCode) {
                                blockClicks = false;
                                try {
                                    ProgressDialogs.dismissProgressDialog();
                                } catch (Exception e) {
                                }
                                switch (returnCode) {
                                    case CODE_SMS_SENT:
                                        // The send-number button is locked for 5 seconds after a
                                        // successful send.
                                        startTimerForButtonDelay();
                                        try {
                                            // The raw field text, formatting included, is stored
                                            // here. The next edit of the code field runs
                                            // canButtonsBePressed, which replaces it with the
                                            // digits when there are exactly 10.
                                            userPhoneNumber = sms_verification_phone_number_et.getText().toString();
                                        } catch (Exception e) {
                                            e.printStackTrace();
                                        }
                                        String showPhoneNumber = StringUtils.formatStringLikePhoneNumber(userPhoneNumber);
                                        snackbarAlert("A text has been sent to " + showPhoneNumber +
                                                " with a 6 digit code");
                                        switchFocus();
                                        break;

                                    // The return object is the task's errorString; a non-String
                                    // value makes the cast fail and the generic message is shown
                                    // instead.
                                    case CODE_SMS_NOT_SENT:
                                        try {
                                            String err = (String) returnObject;
                                            snackbarAlert("An error occurred: " + err);
                                        } catch (Exception e) {
                                            snackbarAlert("An error occurred while sending your text message. Please check your number and try again");
                                        }

                                        break;
                                    case CODE_SMS_ERROR:
                                        snackbarAlert("An error occurred. Please try again");
                                        break;
                                    default:
                                        break;
                                }
                            }
                        }).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                break;
            case R.id.sms_verification_send_code_button:
                // smsCode is read from the field only if canButtonsBePressed has not already set
                // it; a value stored earlier is sent as it is.
                try {
                    if (smsCode == null) {
                        smsCode = sms_verification_code_et.getText().toString();
                        smsCode = smsCode.trim();
                        smsCode = StringUtils.keepNumbersOnly(smsCode);
                    }

                } catch (Exception e) {
                }
                // Both number and code non-null selects the code check in the task; a null number
                // yields CODE_SMS_NOT_CORRECT without a server call.
                new PhoneVerificationTask(this, userPhoneNumber, smsCode,
                        new TaskCompleteListenerV2() {
                            @Override
                            public void onTaskCompleteV2(Object returnObject) {

                            }

                            @Override
                            public void onTaskCompleteV2(Object returnObject, int returnCode) {
                                blockClicks = false;
                                try {
                                    ProgressDialogs.dismissProgressDialog();
                                } catch (Exception e) {
                                }
                                switch (returnCode) {
                                    case CODE_SMS_CORRECT:
                                        // After a correct code the profile is fetched again, and
                                        // MainActivity opens when it returns unless the result is
                                        // an error with status 666.
                                        ProgressDialogs.showProgressDialog(NewSMSVerificationActivity.this);
                                        new FetchUserTask(
                                                NewSMSVerificationActivity.this,
                                                new TaskCompleteListenerV2() {
                                                    @Override
                                                    public void onTaskCompleteV2(Object returnObject) {
                                                        // The one-argument callback is routed to the
                                                        // two-argument one with -1, so both share the same
                                                        // handling.
                                                        onTaskCompleteV2(returnObject, -1);
                                                    }

                                                    @Override
                                                    public void onTaskCompleteV2(Object returnObject, int returnCode) {
                                                        try {
                                                            ApiErrorException err = (ApiErrorException) returnObject;
                                                            // A 666 status dismisses the dialog and returns, so
                                                            // MainActivity is not started.
                                                            if (err.getStatusCode() == 666){
                                                                ProgressDialogs.dismissProgressDialog();
                                                                AppLog.toast(NewSMSVerificationActivity.this, "An error occurred, please log in again");
                                                                return;
                                                            }
                                                        } catch (Exception e){
                                                            // not an error result
                                                        }
                                                        // Reached for any result that is not a 666 error,
                                                        // including a non-error object, so the user moves on
                                                        // after a correct code.
                                                        ProgressDialogs.dismissProgressDialog();
                                                        Intent intent = new Intent(NewSMSVerificationActivity.this, MainActivity.class);
                                                        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                                                        startActivity(intent);
                                                        finish();
                                                    }
                                                }).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                                        break;
                                    case CODE_SMS_NOT_CORRECT:
                                        if (smsSent){
                                        }
                                        snackbarAlert("The code you provided does not match the one that was sent. Please check the text and try again");
                                        break;
                                    case CODE_SMS_ERROR:
                                        snackbarAlert("An error occurred. Please try again");
                                        break;
                                    default:
                                        break;
                                }
                            }
                        }).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                break;
            default:
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.sms_verification_layout);
        // Order matters: initialize binds views and listeners first. checkSharedPrefs loads
        // currentUser, which setUiDetails and checkFirstTimeBack read. setupToolbar finds
        // app_bar_title, which setUiDetails styles.
        initialize();
        checkSharedPrefs();
        setupToolbar();
        setUiDetails();
        lastThingToLoad();
        checkFirstTimeBack();
    }

    /**
     * Shows a "Welcome Back!" dialog when currentUser.isUserCreatedOrUpdatedAfterV3() is false;
     * nothing happens otherwise.
     */
    private void checkFirstTimeBack() {
        if (currentUser.isUserCreatedOrUpdatedAfterV3()) {

        } else {
            String welcomeMessage = getString(R.string.welcome_back_popup_1);
            final TrustLevelDialog dialog = new TrustLevelDialog(this, this,
                    "Welcome Back!", welcomeMessage, "Ok");
            Window window = dialog.getWindow();
            WindowManager.LayoutParams wlp = window.getAttributes();

            dialog.setlvl(427);
            // Clearing FLAG_DIM_BEHIND leaves the screen behind the dialog undimmed.
            wlp.flags &= ~WindowManager.LayoutParams.FLAG_DIM_BEHIND;
            window.setAttributes(wlp);
            dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface dialog) {
                }
            });
            // Any exception from show is swallowed, so creation continues without the dialog.
            try {
                dialog.show();
            } catch (Exception e) {
            }
        }
    }

    private void initialize() {
        // Verification state starts empty: no number, no code, no SMS sent, and taps allowed.
        userPhoneNumber = null;
        smsCode = null;
        POPUP_ERROR = getString(R.string.error_10);
        smsSent = false;
        blockClicks = false;

        sms_verification_tv1 = (TextView) findViewById(R.id.sms_verification_tv1);
        sms_verification_tv2 = (TextView) findViewById(R.id.sms_verification_tv2);
        sms_verification_send_number_button = (Button) findViewById(R.id.sms_verification_send_number_button);
        sms_verification_send_code_button = (Button) findViewById(R.id.sms_verification_send_code_button);
        sms_verification_phone_number_et = (EditText) findViewById(R.id.sms_verification_phone_number_et);
        sms_verification_code_et = (EditText) findViewById(R.id.sms_verification_code_et);
        sms_verification_snackbar_layout = (CoordinatorLayout) findViewById(R.id.sms_verification_snackbar_layout);
        sms_verification_logout_text = (TextView) findViewById(R.id.sms_verification_logout_text);

        // The phone field uses phoneFormatter. The code field and the three clickable views use
        // this activity, so onClick tells them apart by view id.
        sms_verification_phone_number_et.addTextChangedListener(phoneFormatter);

        sms_verification_code_et.addTextChangedListener(NewSMSVerificationActivity.this);

        sms_verification_send_number_button.setOnClickListener(NewSMSVerificationActivity.this);

        sms_verification_send_code_button.setOnClickListener(NewSMSVerificationActivity.this);

        sms_verification_logout_text.setOnClickListener(NewSMSVerificationActivity.this);
        AppUtils.setFont(this, sms_verification_logout_text, false );


        // One analytics hit is made per onCreate.
        makeAnalyticsHit();
    }

    private void makeAnalyticsHit() {
        MyApplication.getInstance().makeAnalyticsHit(SCREEN_NAME);
    }

    private void checkSharedPrefs() {
        // A missing stored profile is replaced with an empty one, so later reads of currentUser
        // need no null check.
        currentUser = GsonDataStore.getGsonUserObject();
        if (currentUser == null) {
            currentUser = new UserProfile();
        }
    }


    private void setUiDetails() {
        // A null transformation method shows the button text as written instead of the theme's
        // capitalised form.
        sms_verification_send_number_button.setTransformationMethod(null);
        sms_verification_send_code_button.setTransformationMethod(null);

        AppUtils.setFont(this, app_bar_title, null, null, false);
        AppUtils.setFont(this, null, sms_verification_phone_number_et, null, false);
        AppUtils.setFont(this, null, sms_verification_code_et, null, false);
        AppUtils.setFont(this, null, null, sms_verification_send_number_button, false);
        AppUtils.setFont(this, null, null, sms_verification_send_code_button, false);


        if (null != currentUser) {
            // The stored phone seeds the field; setText here fires phoneFormatter, which enables
            // the send button when it has 10 digits.
            userPhoneNumber = currentUser.getPhone();
        }
        if (userPhoneNumber == null) {
            sms_verification_phone_number_et.setHint("(123) 456 - 7890");
        } else {
            sms_verification_phone_number_et.setText(userPhoneNumber);
        }

        // Html.fromHtml renders the b tag, so "Click Here" shows in bold; the whole TextView is
        // the logout click target.
        String logOutText = "Need to log in with a different account? <b>Click Here</b>";
        sms_verification_logout_text.setText(Html.fromHtml(logOutText));

    }

    private void lastThingToLoad() {
        // Sets both buttons' first states from what setUiDetails put in the fields.
        canButtonsBePressed();
    }

    /**
     * Recomputes both buttons' enabled state from the fields and, along the way, stores accepted
     * input in userPhoneNumber and smsCode; an exception in either block disables only that
     * block's button.
     */
    private void canButtonsBePressed() {
        try { // phone number shite
            String typedPhoneNumber = EditTextUtils.getFromEditText(sms_verification_phone_number_et);
            if (null == typedPhoneNumber){
                sms_verification_send_number_button.setEnabled(false);
            } else {
                // Example: "(555) 123 - 4567" keeps "5551234567", length 10, so the button is
                // enabled and userPhoneNumber becomes those digits; 9 or 11 digits disable it and
                // leave userPhoneNumber unchanged.
                typedPhoneNumber = StringUtils.keepNumbersOnly(typedPhoneNumber);
                if (typedPhoneNumber.length() == 10) {
                    userPhoneNumber = typedPhoneNumber;
                    sms_verification_send_number_button.setEnabled(true);
                } else {
                    sms_verification_send_number_button.setEnabled(false);
                }
            }
        } catch (Exception e) {
            sms_verification_send_number_button.setEnabled(false);
        }

        try { // sms code shite
            String typedSmsCode = EditTextUtils.getFromEditText(sms_verification_code_et);
            if (null == typedSmsCode){
                sms_verification_send_code_button.setEnabled(false);
            } else if (typedSmsCode.length() > 5) {
                smsCode = typedSmsCode;
                sms_verification_send_code_button.setEnabled(true);
            } else {
                sms_verification_send_code_button.setEnabled(false);
            }
        } catch (Exception e) {
            sms_verification_send_code_button.setEnabled(false);
        }
    }


    private void setupToolbar() {
        app_bar = (Toolbar) findViewById(R.id.app_bar);
        // setSupportActionBar makes the getSupportActionBar calls below act on this toolbar.
        setSupportActionBar(app_bar);

        app_bar_title = (TextView) app_bar.findViewById(R.id.app_bar_title);
        // Get a support ActionBar corresponding to this toolbar
        // Enable the Up button
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeButtonEnabled(true);
        // The built-in title is hidden; app_bar_title carries the screen title instead.
        getSupportActionBar().setDisplayShowTitleEnabled(false);

        // The up arrow is drawn in white, and taps on it reach onOptionsItemSelected, which shows
        // the snackbar.
        getSupportActionBar().setHomeAsUpIndicator(ToolbarUtils.getToolbarBackArrow(NewSMSVerificationActivity.this, AppConstants.COLOR_WHITE));

        app_bar_title.setText("Verify Your Number");
        app_bar_title.setContentDescription("Verify Your Number");
        app_bar_title.setTextColor(AppConstants.COLOR_WHITE);
        AppUtils.setFont(this, app_bar_title, null, null, false);

        app_bar.setBackgroundColor(AppConstants.COLOR_LOVE_LAB_PINK);
        AccessibilityUtils.setBackButtonContentDescription(this);
        app_bar.bringToFront();
    }


    /**
     * Disables send-number now and re-enables it from the DelayedTask's one-argument callback
     * after 5000 ms; the two-argument callback is empty. Edits that run phoneFormatter or
     * canButtonsBePressed can enable it sooner.
     */
    private void startTimerForButtonDelay() {
        sms_verification_send_number_button.setEnabled(false);
        new AccessibilityUtils.DelayedTask(5000L, new TaskCompleteListenerV2() {
            @Override
            public void onTaskCompleteV2(Object returnObject) {
                sms_verification_send_number_button.setEnabled(true);
            }

            @Override
            public void onTaskCompleteV2(Object returnObject, int returnCode) {

            }
        }).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    /**
     * Focus moves to the code field only when the phone field holds it; focus elsewhere is left as
     * it is.
     */
    private void switchFocus() {
        try {
            if (sms_verification_phone_number_et.hasFocus()){
                sms_verification_code_et.requestFocus();
            }
        } catch (Exception e){
        }
    }

    /**
     * Runs one API call off the main thread and turns its outcome into a CODE_SMS_* return code.
     * Number only requests an SMS, both number and code check the code, and anything else fails
     * without a call.
     */
    private class PhoneVerificationTask extends AsyncTask<Void, Void, String> {

        private static final String SUCCESS = "success";
        private static final String FAILURE = "failure";
        /**
         * Set once in the constructor; their null pattern selects the mode in both doInBackground
         * and onPostExecute.
         */
        private String number, code;
        private TaskCompleteListenerV2 listenerV2;
        /**
         * Carries the server's message from getErr to the listener for NOT_SENT and ERROR results.
         */
        private String errorString;
        private ApiErrorException serverException;

        /**
         * Context used to show the progress dialog in onPreExecute.
         */
        private Context context;


        PhoneVerificationTask(Context context, String numberToCheck, String codeFromUser, TaskCompleteListenerV2 listener) {
            this.context = context;
            this.number = numberToCheck;
            this.code = codeFromUser;
            this.listenerV2 = listener;
            this.errorString = null;
            this.serverException = null;
        }

        @Override
        protected String doInBackground(Void... params) {
            // response stays null when a 666 status is handled, since neither 666 branch assigns
            // it.
            String response = null;
            try {
                if (number != null && code == null) {
                    try {
                        if (ApiCalls.verifyPhone(number)){
                            response = SUCCESS;
                        } else {
                            response = FAILURE;
                        }
                    } catch (ApiErrorException e) {
                        // A 666 status while requesting an SMS reloads the app through
                        // MyApplication instead of reporting an error.
                        if (e.getStatusCode() == 666) {
                            MyApplication.exitAndReloadApp();
                        } else {
                            errorString = e.getErr();
                            response = FAILURE;
                        }
                    }
                } else if (number != null && code != null) {
                    // A false result from verifyPhoneCode means the code was rejected, reported as
                    // NOT_CORRECT.
                    if (ApiCalls.verifyPhoneCode(number, code)){
                        response = SUCCESS;
                    } else {
                        response = FAILURE;
                    }
                } else {
                    response = FAILURE;
                }
            } catch (ApiErrorException e) {
                // A 666 status on the code check clears all stored preferences and starts
                // LandingPage as the root of a new task, with the expired-login toast.
                if (e.getStatusCode() == 666) {
                    PersistenceHelper.deleteAllPrefsData(true);
                    Intent i1 = new Intent(NewSMSVerificationActivity.this, LandingPage.class);
                    i1.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                    AppLog.toast(NewSMSVerificationActivity.this, MyApplication.getAppContext().getString(R.string.login_expired));
                    startActivity(i1);
                } else {
                    serverException = e;
                    errorString = e.getErr();
                    response = FAILURE;
                }
            }
            return response;
        }

        @Override
        protected void onPostExecute(String response) {
            super.onPostExecute(response);
            // The dialog is closed before the listener runs.
            ProgressDialogs.dismissProgressDialog();
            // serverException is set only by the outer catch, which is reached on the code-check
            // path. That case is reported as CODE_SMS_ERROR, with the server's message as
            // the return object.
            if (serverException != null) {
                listenerV2.onTaskCompleteV2(errorString, CODE_SMS_ERROR);
                return;
            }
            try {
                if (number != null && code != null) {
                    // A null response, left by the 666 branches, throws here and falls through to
                    // the catch, which reports CODE_SMS_ERROR.
                    if (response.equalsIgnoreCase(SUCCESS)) { // phone verification
                        listenerV2.onTaskCompleteV2(null, CODE_SMS_CORRECT);
                    } else {
                        listenerV2.onTaskCompleteV2(null, CODE_SMS_NOT_CORRECT); // sms code not correct
                    }
                } else if (number != null && code == null) {
                    if (response.equalsIgnoreCase(SUCCESS)) {
                        listenerV2.onTaskCompleteV2(null, CODE_SMS_SENT); // sms code sent.
                    } else {
                        listenerV2.onTaskCompleteV2(errorString, CODE_SMS_NOT_SENT); // sms code not sent.
                    }
                } else if (number == null && code != null) {
                    // Number null with a code present is reported as a wrong code; doInBackground
                    // made no server call for it.
                    listenerV2.onTaskCompleteV2(null, CODE_SMS_NOT_CORRECT); // sms code not correct
                } else {
                    listenerV2.onTaskCompleteV2(null, CODE_SMS_ERROR); // error
                }
            } catch (Exception e) {
                e.printStackTrace();
                listenerV2.onTaskCompleteV2(null, CODE_SMS_ERROR); // error
            }
        }

        @Override
        protected void onPreExecute() {
            // Runs on the main thread before doInBackground, so blockClicks is already true when
            // the next tap arrives.
            ProgressDialogs.showProgressDialog(context);
            blockClicks = true;
            super.onPreExecute();
        }
    }

    private void setupReceiver() {
    }


    /**
     * On Android 6.0 and later, READ_SMS and RECEIVE_SMS are both checked at runtime. If either is
     * missing, both are requested and setupReceiver is skipped until onRequestPermissionsResult
     * calls back here. On earlier versions setupReceiver runs directly.
     */
    private void startSMSReceiver() {
        boolean canAcceptSMS = true;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (ContextCompat.checkSelfPermission(this, Manifest.permission.READ_SMS) != PackageManager.PERMISSION_GRANTED
                    || ContextCompat.checkSelfPermission(this, Manifest.permission.RECEIVE_SMS) != PackageManager.PERMISSION_GRANTED) {
                canAcceptSMS = false;

                ActivityCompat.requestPermissions(this,
                        new String[]{Manifest.permission.READ_SMS,
                                Manifest.permission.RECEIVE_SMS},
                        TAG_REQUEST_SMS_READ);
            }
        }
        AppLog.m("canAcceptSMS == " + canAcceptSMS);
        if (canAcceptSMS) {
            setupReceiver();
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        // Received response for the request to grant permission
        if (requestCode == TAG_REQUEST_SMS_READ) {
            // Both results must be granted; a partial grant or a cancelled request with an empty
            // array does nothing. Re-entering startSMSReceiver checks the permissions again before
            // calling setupReceiver.
            if (grantResults.length == 2
                    && grantResults[0] == PackageManager.PERMISSION_GRANTED
                    && grantResults[1] == PackageManager.PERMISSION_GRANTED) {
                // both SMS permissions were granted
                startSMSReceiver();
            }
        }
    }


}
