/*
 * Runs one screen that either logs a user in or starts registration, by email and password or
 * through Facebook, and switches between the two modes in place through isLoginPage. Email input
 * is gated as it is typed, checked again on submit, and sent through checkIfUserExists. There a
 * LoginChecker reply picks the next screen: stored keys and a user fetch lead to the main screen
 * or SMS verification, and a missing account leads to profile building. The Facebook path starts a
 * graph login via FacebookManager and takes the SDK result in onActivityResult. The profile then
 * comes back through the tagged onTaskCompleteV2 callback, which feeds the same account check.
 * isFacebookSignup, set by whichever button was pressed, and the cached globalTempUser are shared
 * across these steps and decide where the checked user comes from.
 */
package com.bribelia.trust.lovelab.fromoldapp;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.design.widget.Snackbar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.app.AppCompatDelegate;
import android.support.v7.widget.Toolbar;
import android.text.Editable;
import android.text.Html;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.daimajia.androidanimations.library.Techniques;
import com.facebook.AccessTokenTracker;
import com.facebook.CallbackManager;
import com.facebook.FacebookSdk;
import com.facebook.ProfileTracker;
import com.facebook.login.LoginManager;
import com.bribelia.trust.lovelab.R;
import com.bribelia.trust.lovelab.chatcallbacks.ApiErrorException;
import com.bribelia.trust.lovelab.chatcallbacks.AppConstants;
import com.bribelia.trust.lovelab.datapersist.DataType;
import com.bribelia.trust.lovelab.datapersist.GsonDataStore;
import com.bribelia.trust.lovelab.datapersist.PersistenceHelper;
import com.bribelia.trust.lovelab.entity.LoginCredential;
import com.bribelia.trust.lovelab.entity.LoginInput;
import com.bribelia.trust.lovelab.entity.SocialAccount;
import com.bribelia.trust.lovelab.entity.UserProfile;
import com.bribelia.trust.lovelab.facebook.FacebookApi;
import com.bribelia.trust.lovelab.facebook.FacebookDataObject;
import com.bribelia.trust.lovelab.facebook.FacebookManager;
import com.bribelia.trust.lovelab.facebook.FacebookUtils;
import com.bribelia.trust.lovelab.fromoldapp.backend.FetchUserTask;
import com.bribelia.trust.lovelab.fromoldapp.backend.LoginChecker;
import com.bribelia.trust.lovelab.fromoldapp.utils.AppUtils;
import com.bribelia.trust.lovelab.fromoldapp.utils.Logger;
import com.bribelia.trust.lovelab.fromoldapp.utils.ProgressDialogs;
import com.bribelia.trust.lovelab.fromoldapp.utils.TaskCompleteListener;
import com.bribelia.trust.lovelab.fromoldapp.utils.TaskCompleteListenerV2;
import com.bribelia.trust.lovelab.fromoldapp.utils.TrustLevelDialog;
import com.bribelia.trust.lovelab.misc.AppLog;
import com.bribelia.trust.lovelab.newuistuff.MainActivity;
import com.bribelia.trust.lovelab.newuistuff.NewSMSVerificationActivity;
import com.bribelia.trust.lovelab.utilities.AccessibilityUtils;
import com.bribelia.trust.lovelab.utilities.AnimationUtils;
import com.bribelia.trust.lovelab.utilities.EditTextUtils;
import com.bribelia.trust.lovelab.utilities.ListUtils;
import com.bribelia.trust.lovelab.utilities.NetworkUtils;
import com.bribelia.trust.lovelab.utilities.SharedPrefs;
import com.bribelia.trust.lovelab.utilities.StringUtils;
import com.bribelia.trust.lovelab.utilities.ToolbarUtils;

import java.util.Date;
import java.util.List;

import mehdi.sakout.fancybuttons.FancyButton;

public class LoginPage
        extends AppCompatActivity
        implements View.OnClickListener, TextView.OnEditorActionListener, TextWatcher, TaskCompleteListenerV2 {

    static {
        // Runs once when the class loads, before any layout of this activity is inflated, so
        // AppCompat can load vector drawables from resources on older platform versions.
        AppCompatDelegate.setCompatVectorFromResourcesEnabled(true);
    }

    TaskCompleteListener emailListener;
    TaskCompleteListener facebookListener;
    /**
     * Counts submit attempts made while a network connection exists, for this activity instance
     * only; only the third one triggers the stable-connection hint, and later ones do not.
     */
    private int timesHit = 0;
    FacebookManager newfacebookApi;
    private ProfileTracker profileTracker;
    private AccessTokenTracker accessTokenTracker;
    private CallbackManager callbackManager;
    boolean FbLogin = false;
    int value = 0;
    UserProfile profile = new UserProfile();
    private static final String TAG = LoginPage.class.getCanonicalName();
    private static final String SCREEN_NAME = "LoginPage";
    private static final int LOGIN_PAGE = 0;
    private static final int REGISTER_PAGE = 1;
    TextView mIntro_txt, mForgotPass, toolbar_title, mEmail_txt, mPassword_txt;
    private TextView login_page_switch_inputs;
    private TextView textView1_OR, login_page_tos_disclaimer;
    private FancyButton mFbLogin;
    private ImageView login_page_show_or_hide_text;
    EditText mEmail, mPassword;
    Button mSubmit;
    Button mBackBtn;
    private Toolbar toolbar;
    Typeface tfBlack;
    Typeface tfLight;
    /**
     * Asset paths read once in onCreate to build tfLight and tfBlack.
     */
    String fontPathLight = "fonts/lato_light.ttf";
    String fontPathBlack = "fonts/lato_black.ttf";
    /**
     * False means register mode and true means login mode; it starts false, so the screen first
     * opens for registration, and the switch label flips it.
     */
    boolean isLoginPage = false;
    /**
     * Read inverted: true means the next toggle will reveal the password, and false means it is
     * currently revealed. updateEverything sets it false, and the toggle that follows in onCreate
     * and in the mode switch flips it back to true with the field masked.
     */
    private boolean showPasswordText;
    /**
     * Set true by the Facebook button and the Facebook callback tags, and false by the submit
     * button and onCreate. checkIfUserExists() uses it to choose between the cached Facebook user
     * and the typed fields, and passes it on to LoginChecker.buildLoginInputFromUser.
     */
    private boolean isFacebookSignup;

    private UserProfile fbTempUser;
    /**
     * Cached user for the Facebook path, reused by checkIfUserExists() and by the skip and retry
     * dialog tags; the email path resets it to null.
     */
    private UserProfile globalTempUser;
    /**
     * Tags matched in onTaskCompleteV2(Object, int) to tell which Facebook request or dialog
     * choice produced a callback; the checkbox tag is the one the warning dialog in onClick
     * reports.
     */
    private static final int tag_getUserDetails = 1021;
    private static final int tag_getAllUserPhotoAlbums = 1016;
    private static final int tag_getOneAlbum = 1018;
    private static final int tag_getAllUserPhotos = 1017;
    private static final int tag_getOnePhoto = 1020;
    private static final int tag_getAlbumCover = 1019;
    private static final int tag_skip_fb_dialog = 1005;
    private static final int tag_try_loginuser_again = 1022;
    private static final int tag_dismiss_error_dialog = 1013;
    private static final int tag_dont_show_again_checkbox_value = 1073;

    /**
     * Toggles the password between two input types and swaps the eye icon to match. With the flag
     * true the field gets type 145 and the flag becomes false; with it false the field gets type
     * 129 and the flag becomes true. The font is applied again in both branches because changing
     * the input type of an EditText can reset its typeface.
     */
    private void alterPasswordVisibility() {
        if (showPasswordText == true) {
            showPasswordText = false;
            // 145 is TYPE_CLASS_TEXT (1) plus TYPE_TEXT_VARIATION_VISIBLE_PASSWORD (144), which
            // shows the characters.
            mPassword.setInputType(145);
            // The icon swap is wrapped so a failing image resource does not stop the toggle; the
            // input type has already changed by then.
            try {
                login_page_show_or_hide_text.setImageResource(R.drawable.hide_text);
            } catch (Exception e) {

            }
            AppUtils.setFont(this, mPassword, false);

        } else {
            showPasswordText = true;
            mPassword.setInputType(129);
            try {
                login_page_show_or_hide_text.setImageResource(R.drawable.show_text);
            } catch (Exception e) {

            }
            AppUtils.setFont(this, mPassword, false);
        }
    }

    /**
     * Enables the submit button only when both flags are true; any false flag greys the text and
     * disables the button. Clearing the transformation method keeps the label in its written
     * letter case instead of a theme's all-caps transform, and the last setFont argument differs
     * between the two states.
     */
    private void adjustSubmitButton(boolean mPasswordIsValidated, boolean mEmailIsValidated) {

        if (mPasswordIsValidated == false || mEmailIsValidated == false) {
            mSubmit.setTextColor(Color.LTGRAY);
            mSubmit.setTransformationMethod(null);
            mSubmit.setEnabled(false);
            AppUtils.setFont(LoginPage.this, mSubmit, false);
        } else {
            mSubmit.setTextColor(Color.WHITE);
            mSubmit.setTransformationMethod(null);
            mSubmit.setEnabled(true);
            AppUtils.setFont(LoginPage.this, mSubmit, true);

        }
    }

    /**
     * Shared by the system back key and the toolbar home item; the activity is finished first and
     * then given the close exit animation, and a failing animation is ignored.
     */
    private void backHit() {
        finish();
        try {
            overridePendingTransition(0, R.anim.activity_close_exit);
        } catch (Exception ie) {

        }

    }

    /**
     * Chooses the user to check. On the Facebook path it tries, in order, the cached
     * globalTempUser, the stored signup flow object and a user built by FacebookManager, and
     * caches whichever it finds. On the email path it clears the cache, so a user from an earlier
     * Facebook attempt is never sent. It then builds a fresh UserProfile from the typed email and
     * password, which also happens when all three Facebook sources are null.
     */
    private void checkIfUserExists() {

        if (isFacebookSignup) {
            if (globalTempUser == null)
                globalTempUser = GsonDataStore.getUserSignupFlowObject();
            if (globalTempUser == null) {
                globalTempUser = newfacebookApi.buildUserFromFBObject();
            }

        } else {
            globalTempUser = null;
        }
        if (globalTempUser != null)
            checkIfUserExists(globalTempUser);
        else {
            String e = mEmail.getText().toString();
            String p = mPassword.getText().toString();
            UserProfile tempUser = new UserProfile();
            tempUser.setEmail(e);
            tempUser.setPassword(p);
            checkIfUserExists(tempUser);
        }
    }

    /**
     * Sends one account check through LoginChecker and routes on the reply. The callback receives
     * a result object or an ApiErrorException together with a tag from LoginChecker. The switch on
     * that tag picks storing credentials, a toast, or a move to profile building, while an expired
     * login is handled first and ends the flow whatever the tag. A null user only shows a toast.
     */
    private void checkIfUserExists(final UserProfile user) {
        if (user == null) {
            AppLog.toast(this, "An error occurred");
            return;
        }
        LoginInput loginInput = LoginChecker.buildLoginInputFromUser(user, isFacebookSignup);
        LoginChecker loginChecker = new LoginChecker(this, loginInput, new TaskCompleteListenerV2() {
            @Override
            public void onTaskCompleteV2(Object result) {

            }

            @Override
            public void onTaskCompleteV2(Object result, int customTAG) {
                // An expired login wipes all stored preference data and restarts at LandingPage;
                // the three flags clear the task, so back cannot return to a screen of the old
                // session.
                if (result != null && result instanceof ApiErrorException) {
                    // Status code 666 means the login has expired
                    if (((ApiErrorException) result).getStatusCode() == 666) {
                        PersistenceHelper.deleteAllPrefsData(true);
                        Intent i = new Intent(LoginPage.this, LandingPage.class);
                        i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                        AppLog.toast(LoginPage.this, MyApplication.getAppContext().getString(R.string.login_expired));
                        startActivity(i);
                        return;
                    }
                }

                switch (customTAG) {
                    // Successful login: the authorization, user and chat keys from the credential
                    // are saved before the user fetch starts. If the result is not a
                    // LoginCredential the cast throws, the error is logged and the fetch still
                    // runs.
                    case LoginChecker.LOGIN_CREDENTIAL: {
                        if (!isLoginPage) {
                        }
                        try {
                            LoginCredential loginCredential = (LoginCredential) result;
                            String authKey = loginCredential.getAuthorizeKey();
                            String id = loginCredential.getId();
                            String chatKey = loginCredential.getChatAuthKey();
                            SharedPrefs.save("authorization_id", authKey);
                            SharedPrefs.save("user_id", id);
                            SharedPrefs.save("chat_id", chatKey);
                        } catch (Exception e) {
                            e.printStackTrace();
                            AppLog.log("This should not be hit");
                        }

                        // Fetch the user object next
                        FetchUserTask fetchUserTask = new FetchUserTask(LoginPage.this, new TaskCompleteListenerV2() {
                            @Override
                            public void onTaskCompleteV2(Object result) {

                            }

                            @Override
                            public void onTaskCompleteV2(Object result, int OperationResult) {
                                // The fetch callback goes on only for result code 1021, the same
                                // value as tag_getUserDetails; code 1056 and every other code show
                                // the same retry toast and leave the user on this screen.
                                boolean isverified = false;
                                if (OperationResult == 1021) {
                                    ProgressDialogs.showProgressDialog(LoginPage.this);
                                    // Whether the phone is verified is read from the user object
                                    // held in GsonDataStore, not from the fetch result. A verified
                                    // user goes to MainActivity and any other user to
                                    // NewSMSVerificationActivity, and reset_fcmid is saved true on
                                    // both branches.
                                    isverified = GsonDataStore.getGsonUserObject().isPhoneVerified();
                                    ProgressDialogs.dismissProgressDialog();
                                    if (isverified == true) {
                                        SharedPrefs.save("reset_fcmid", true);

                                        Intent intent = new Intent(LoginPage.this, MainActivity.class);
                                        // NEW_TASK with CLEAR_TASK empties the task before the
                                        // next screen starts, so back from there leaves the app
                                        // instead of returning to login; finish is still called
                                        // after the transition.
                                        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                                        startActivity(intent);
                                        try {
                                            overridePendingTransition(R.anim.fragment_open_enter, 0);
                                            LoginPage.this.finish();
                                        } catch (Exception e) {

                                        }
                                    } else {
                                        SharedPrefs.save("reset_fcmid", true);

                                        Intent intent = new Intent(LoginPage.this, NewSMSVerificationActivity.class);
                                        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                                        startActivity(intent);
                                        try {
                                            overridePendingTransition(R.anim.fragment_open_enter, 0);
                                            LoginPage.this.finish();
                                        } catch (Exception e) {

                                        }
                                    }

                                } else if (OperationResult == 1056) {
                                    AppLog.toast(LoginPage.this, "An error occurred, please try again");

                                } else {
                                    AppLog.toast(LoginPage.this, "An error occurred, please try again");
                                }
                            }
                        });

                        // The thread pool executor lets this fetch run alongside other AsyncTasks
                        // instead of waiting in the default serial queue.
                        fetchUserTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);

                        break;
                    }
                    // Only a toast; nothing is stored or cleared, and the typed fields stay as
                    // they are.
                    case LoginChecker.ACCOUNT_EXISTS_WRONG_PW: {
                        AppLog.toast(LoginPage.this, "Invalid Credentials");
                        break;
                    }
                    case LoginChecker.ACCOUNT_DOES_NOT_EXIST_EMAIL: {
                        // The same reply means two things: in login mode it is an error, and in
                        // register mode it is the expected start of sign-up. The register branch
                        // clears the Facebook sign-up flag and both stored user objects, so
                        // BuildProfileStepOne starts from the typed email and password only. This
                        // activity is not finished, so back returns here.
                        if (isLoginPage) {
                            AppLog.toast(LoginPage.this, "A User does not exist with that login information");
                        } else {
                            SharedPrefs.clearPref("facebook_sign_up");
                            GsonDataStore.putGsonData(DataType.USER_SIGNUPFLOW, null);
                            GsonDataStore.putGsonData(DataType.USER, null);
                            Intent intent = new Intent(LoginPage.this, BuildProfileStepOne.class);
                            intent.putExtra("email", mEmail.getText().toString());
                            intent.putExtra("pass", mPassword.getText().toString());
                            intent.putExtra("emailLogin", true);
                            startActivity(intent);
                            try {
                                overridePendingTransition(R.anim.fragment_open_enter, 0);
                            } catch (Exception e) {

                            }
                        }
                        break;
                    }
                    // No account exists for the Facebook identity; this is reached in either mode.
                    // The user is stored as the signup flow object, which checkIfUserExists()
                    // reads back on a later Facebook attempt, and facebook_sign_up is set true,
                    // the opposite of the email branch above, which clears it.
                    case LoginChecker.ACCOUNT_DOES_NOT_EXIST_SOCIAL_MEDIA: {
                        GsonDataStore.putGsonData(DataType.USER_SIGNUPFLOW, user);
                        GsonDataStore.putGsonData(DataType.USER, null);
                        Intent intent = new Intent(LoginPage.this, BuildProfileStepOne.class);
                        intent.putExtra("email", user.getEmail());
                        intent.putExtra("FbLogin", true);
                        SharedPrefs.save("facebook_sign_up", true);
                        startActivity(intent);
                        try {
                            overridePendingTransition(R.anim.fragment_open_enter, 0);
                        } catch (Exception e) {

                        }
                        break;
                    }
                    case LoginChecker.PARAMETERS_PROBLEM: {
                        AppLog.logCode(718);
                        AppLog.log("login page - 718");
                        AppLog.toast(LoginPage.this, "An error occurred, please try again");
                        break;
                    }
                    // Any other tag is shown in a dialog. The message is the exception's err text,
                    // or its getMessage when that is null or empty; a result that is not an
                    // ApiErrorException fails the cast and leaves the message empty. If the dialog
                    // cannot be built or shown, the same text goes to a toast.
                    default: {
                        String errorMsg = "";
                        try {
                            ApiErrorException error = (ApiErrorException) result;
                            errorMsg = error.getErr();

                            if (StringUtils.isNullOrEmpty(errorMsg))
                                errorMsg = error.getMessage();
                        } catch (Exception e) {

                        }
                        try {
                            TrustLevelDialog.buildDynamicDialog(LoginPage.this, LoginPage.this, "An error has occurred:",
                                    errorMsg, "Ok").show();
                        } catch (Exception exc) {
                            AppLog.toast(LoginPage.this, "An error has occurred: " + errorMsg);
                        }
                        break;
                    }
                }
            }
        });
        AppLog.log("login page - 731");
        // The callback above runs only after this starts the check.
        loginChecker.startCheck();
    }

    /**
     * Looks up every view and applies fonts and listeners. It runs again on each mode switch
     * through updateEverything, and setOnClickListener replaces earlier listeners, so repeated
     * calls do not stack click handlers. The submit button starts disabled and greyed until
     * afterTextChanged enables it.
     */
    private void initializeView() {
        mIntro_txt = (TextView) findViewById(R.id.intro_txt);
        mSubmit = (Button) findViewById(R.id.submit);
        mSubmit.setEnabled(false);
        mSubmit.setTextColor(Color.LTGRAY);
        login_page_switch_inputs = (TextView) findViewById(R.id.login_page_switch_inputs);
        mFbLogin = (FancyButton) findViewById(R.id.fbLogin);
        mEmail = (EditText) findViewById(R.id.email);
        mEmail_txt = (TextView) findViewById(R.id.email_txt);
        mPassword = (EditText) findViewById(R.id.password);
        mPassword_txt = (TextView) findViewById(R.id.pass_txt);
        mForgotPass = (TextView) this.findViewById(R.id.forgot_pass);
        textView1_OR = (TextView) findViewById(R.id.textView1);
        login_page_show_or_hide_text = (ImageView) findViewById(R.id.login_page_show_or_hide_text);
        login_page_tos_disclaimer = (TextView) findViewById(R.id.login_page_tos_disclaimer);
        String disclaimerText = "By continuing, you agree to the <a href=http://www.matchapp.example/privacypolicy>Privacy Policy</a> & <a href=http://www.matchapp.example/termsofuse>Terms of Service</a>";
        StringUtils.setTextWithHtml(login_page_tos_disclaimer, disclaimerText, true);
        AppUtils.setFont(this, login_page_tos_disclaimer, null, null, true);
        AppUtils.setFont(this, mIntro_txt, null, null, true);
        AppUtils.setRegFont(this, mForgotPass, null, null);
        AppUtils.setFont(this, login_page_switch_inputs, false);
        AppUtils.setFont(this, mEmail_txt, null, null, false);
        AppUtils.setFont(this, null, mEmail, null, false);
        AppUtils.setFont(this, null, null, mSubmit, false);
        AppUtils.setFont(this, null, mPassword, null, false);
        AppUtils.setFont(this, mPassword_txt, null, null, false);
        login_page_show_or_hide_text.setOnClickListener(this);
        mFbLogin.setOnClickListener(this);
        mForgotPass.setOnClickListener(this);
        EditTextUtils.addIMEFunctionality(mPassword, this);
        mPassword.setTextSize(14);

        // The switch label always invites the other mode: register mode offers login, and login
        // mode offers registration.
        if (isLoginPage) {
            login_page_switch_inputs.setText(Html.fromHtml("Need to create an account?\n" + "<b>" + "<font color='#008ffa'>Register Here</font>" + "</b>"));

        } else {
            login_page_switch_inputs.setText(Html.fromHtml("Already have an account?\n" + "<b>" + "<font color='#008ffa'>Login Here</font>" + "</b>"));
        }

        login_page_switch_inputs.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Flips between register and login; the rebuild below relabels the toolbar, intro
                // text, Facebook button and this label for the new mode.
                if (isLoginPage)
                    isLoginPage = false;
                else
                    isLoginPage = true;
                updateEverything();
                // updateEverything has reset showPasswordText to false, so this toggle brings the
                // flag, the masked field and the icon back in step, as on create.
                alterPasswordVisibility();
                massAnimate();
            }
        });

    }

    /**
     * Plays entry animations on the form views: most run for 500 ms, and the mode switch label
     * flips in over 1000 ms. It is called at the end of updateEverything and again from the switch
     * listener, so a mode switch starts the animations twice in a row.
     */
    private void massAnimate() {
        AnimationUtils.animateMyView(mEmail_txt, 500, Techniques.SlideInLeft);
        AnimationUtils.animateMyView(mPassword_txt, 500, Techniques.SlideInLeft);
        AnimationUtils.animateMyView(mEmail, 500, Techniques.SlideInRight);
        AnimationUtils.animateMyView(mPassword, 500, Techniques.SlideInRight);
        AnimationUtils.animateMyView(mIntro_txt, 500, Techniques.SlideInDown);
        AnimationUtils.animateMyView(toolbar_title, 500, Techniques.SlideInDown);
        AnimationUtils.animateMyView(mForgotPass, 500, Techniques.SlideInUp);
        AnimationUtils.animateMyView(login_page_switch_inputs, 1000, Techniques.FlipInX);
        AnimationUtils.animateMyView(mFbLogin, 500, Techniques.BounceInDown);
        AnimationUtils.animateMyView(mSubmit, 500, Techniques.BounceInUp);
        AnimationUtils.animateMyView(textView1_OR, 500, Techniques.FadeIn);
        // If the eye icon cannot be animated it is made visible directly, so the icon still shows
        // when the animation throws.
        try {
            AnimationUtils.animateMyView(login_page_show_or_hide_text, 500, Techniques.FadeIn);
        } catch (Exception e) {
            e.printStackTrace();
            login_page_show_or_hide_text.setVisibility(View.VISIBLE);
        }

    }

    /**
     * Installs the toolbar as the action bar with a black back arrow and no system title. The
     * custom title view is used instead; it is set to Login here and later replaced by updateView
     * with the mode's own title. This method also fills toolbar_title, which updateView and
     * massAnimate need, so it must run before them.
     */
    private void setupToolbar() {
        toolbar = (Toolbar) findViewById(R.id.app_bar);
        setSupportActionBar(toolbar);
        toolbar_title = (TextView) toolbar.findViewById(R.id.app_bar_title);
        this.getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        this.getSupportActionBar().setHomeButtonEnabled(true);
        (LoginPage.this).getSupportActionBar().setDisplayShowTitleEnabled(false);
        (LoginPage.this).getSupportActionBar().setHomeAsUpIndicator(ToolbarUtils.getToolbarBackArrow(LoginPage.this, AppConstants.COLOR_BLACK));
        toolbar_title.setText("Login");
        toolbar_title.setContentDescription("Login");
        toolbar_title.setTextColor(AppConstants.COLOR_BLACK);
        AccessibilityUtils.setBackButtonContentDescription(LoginPage.this);
        toolbar.bringToFront();

        // Tapping the title opens a progress dialog with the argument -1L; onPause, onStop and
        // onTaskCompleteV2(Object) dismiss that dialog.
        toolbar_title.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ProgressDialogs.showProgressDialog(LoginPage.this, -1L);

            }
        });
    }

    /**
     * Entry point for both the submit button and the keyboard action. Offline, it only shows a
     * styled Snackbar and does not count the attempt. Online, it counts the attempt, hides the
     * keyboard, and if validateData passes runs the same account check in both modes, because the
     * mode only matters when LoginChecker replies.
     */
    private void submitButtonHit() {
        if (!NetworkUtils.haveNetworkConnection(LoginPage.this)) {
            try {
                int color = AppConstants.COLOR_LOVE_LAB_PINK;
                // The Snackbar is anchored on the submit button, with its text recoloured through
                // the support library's snackbar_text view and a black background; any failure
                // while styling is ignored and then nothing is shown.
                Snackbar snack = Snackbar.make(mSubmit, "Alert: You have lost internet connection", Snackbar.LENGTH_LONG);
                View view = snack.getView();
                TextView txtv = (TextView) view.findViewById(R.id.snackbar_text);
                if (txtv != null) txtv.setTextColor(color);
                view.setBackgroundColor(AppConstants.COLOR_BLACK);
                view.bringToFront();

                snack.show();
            } catch (Exception e) {
            }

        } else {
            timesHit++;
            // Shown on exactly the third online attempt; further presses do not repeat it.
            if (timesHit == 3)
                AppLog.toast(this, "If you are having trouble logging in, check to make sure you have a stable internet connection first");
            InputMethodManager imm = (InputMethodManager) getSystemService(Activity.INPUT_METHOD_SERVICE);
            // Hiding the keyboard through the password field's window token works whichever field
            // has focus, since both share the activity window.
            imm.hideSoftInputFromWindow(mPassword.getWindowToken(), 0);
            if (validateData()) {
                if (isLoginPage) {
                    checkIfUserExists();

                } else if (!isLoginPage) {
                    checkIfUserExists();
                }

            }
        }

    }

    /**
     * Rebuilds the screen for the current mode, and the order matters. initializeView and
     * setupToolbar fill the view fields that updateView and massAnimate use, and the submit click
     * listener is set only after initializeView has looked the button up. The forgot-password link
     * is hidden in register mode here and made visible in login mode by updateView. Resetting
     * showPasswordText lets the caller's following toggle mask the password.
     */
    private void updateEverything() {
        showPasswordText = false;
        initializeView();
        setupToolbar();
        mSubmit.setOnClickListener(this);
        updateView();
        if (!isLoginPage)
            mForgotPass.setVisibility(View.INVISIBLE);
        mEmail.addTextChangedListener(this);
        mPassword.addTextChangedListener(this);
        massAnimate();
    }

    /**
     * Sets the toolbar title, intro text and Facebook button label for the mode; the leading
     * spaces in the button labels are part of the displayed text.
     */
    private void updateView() {
        AppUtils.setFont(this, toolbar_title, null, null, true);
        if (!isLoginPage) {
            toolbar_title.setText("Register");
            mIntro_txt.setText("Register with Email");
            mFbLogin.setText("    Register with Facebook");
        } else {
            toolbar_title.setText("Log In");
            mForgotPass.setVisibility(View.VISIBLE);
            mIntro_txt.setText("Log In with Email");
            mFbLogin.setText("    Login with Facebook");
        }
        AppUtils.setFont(this, toolbar_title, null, null, false);

    }

    /**
     * Checks run in order and stop at the first failure, which gets its own toast: an empty email,
     * then an email that AppUtils.validateEmail rejects, then an empty password. There is no
     * length rule here, unlike afterTextChanged, so a five-character password passes this check.
     */
    private boolean validateData() {
        boolean isValid = false;

        if (StringUtils.isNullOrEmpty(mEmail.getText().toString())) {
            AppUtils.postAToast(this, "Please enter your Email Address");
        } else if (!AppUtils.validateEmail(mEmail.getText().toString())) {
            Logger.debug(" " + AppUtils.validateEmail(mEmail.getText().toString()));
            AppUtils.postAToast(this, "Please enter a valid Email Address");

        } else if (StringUtils.isNullOrEmpty(mPassword.getText().toString())) {
            AppUtils.postAToast(this, "Please enter your Password");

        } else {
            isValid = true;

        }
        return isValid;
    }

    /**
     * Runs after each edit to either field and recomputes both checks from the current text, so
     * the submit button always reflects the pair. The password needs at least 6 characters:
     * "abc12" keeps the button disabled, while "abc123" with a valid email enables it. A
     * NullPointerException while reading a field leaves that check false.
     */
    @Override
    public void afterTextChanged(Editable arg0) {
        //Check to see the status of the password
        //And then check the email validation
        boolean mPasswordIsValidated = false;
        try {
            String password = mPassword.getText().toString();
            if (!StringUtils.isNullOrEmpty(password) && password.length() >= 6)
                mPasswordIsValidated = true;
            else
                mPasswordIsValidated = false;
        } catch (NullPointerException npe) {
        }
        boolean mEmailIsValidated = false;
        try {

            String email = mEmail.getText().toString();

            if (!StringUtils.isNullOrEmpty(email) && StringUtils.isValidEmail(email))
                mEmailIsValidated = true;
        } catch (NullPointerException npe) {
        }
        adjustSubmitButton(mPasswordIsValidated, mEmailIsValidated);
    }

    /**
     * Only afterTextChanged does work; the other two TextWatcher methods stay empty.
     */
    @Override
    public void beforeTextChanged(CharSequence s, int arg1,
                                  int arg2, int arg3) {
    }

    /**
     * Forwards the result to the Facebook CallbackManager first, so the SDK can finish its login
     * before any state is read. Then, when a stored access token and Facebook id exist and
     * FacebookManager reports a session, it asks for the user's details; the reply arrives as
     * tag_getUserDetails in onTaskCompleteV2(Object, int). A failure in either step is written to
     * the output log with the current time in milliseconds and does not stop the other step.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Pass the activity result back to the Facebook SDK
        try {
            callbackManager.onActivityResult(requestCode, resultCode, data);
        } catch (Exception e) {
            AppLog.writeToOutput("Writing facebook login errors at " + new Date().getTime() + " milliseconds unix time");
            AppLog.writeToOutput(e.getMessage());
        }
        try {
            String token = SharedPrefs.getString("facebook_access_token", "");
            boolean isLoggedIn = newfacebookApi.isFacebookLoggedIn();
            String id = SharedPrefs.getString("facebook_id", null);
            if (token != null && isLoggedIn && id != null) {
                com.bribelia.trust.lovelab.facebook.FacebookApi.getUserDetails(this, id);
            } else {
                AppLog.log("not logged in");
            }
        } catch (Exception e) {
            AppLog.writeToOutput("Writing facebook login errors at " + new Date().getTime() + " milliseconds unix time");
            AppLog.writeToOutput(e.getMessage());
        }
        AppLog.log("onActivityResult hit");
    }

    @Override
    public void onBackPressed() {
        backHit();
    }

    /**
     * Dispatches clicks from the submit button, forgot-password link, eye icon and Facebook
     * button. Submit and Facebook set isFacebookSignup before starting their checks, because
     * checkIfUserExists() reads it.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {

            case R.id.submit:
                isFacebookSignup = false;
                submitButtonHit();
                break;

            case R.id.forgot_pass: {
                // The link is disabled during the connection check and enabled again just before
                // ForgotPass opens.
                mForgotPass.setEnabled(false);
                if (AppUtils.isConnectedToInternet(this)) {

                    Intent intent = new Intent(this, ForgotPass.class);
                    mForgotPass.setEnabled(true);
                    startActivity(intent);
                    try {
                        overridePendingTransition(R.anim.fragment_open_enter, 0);
                    } catch (Exception e) {

                    }

                }
                break;
            }
            case R.id.login_page_show_or_hide_text: {
                alterPasswordVisibility();
                break;
            }
            case R.id.fbLogin: {
                // Right after account deletion or logout, this tap may end without a login. The
                // flag is cleared at once, so it affects one tap only. When first_time_in_app
                // reads false and don't-show-again is unset, the tap ends at the break below, and
                // the warning dialog is shown only if the Facebook app is installed. The next tap
                // finds the flag cleared and starts the login; in every other case this tap goes
                // straight on to the login.
                if (SharedPrefs.getBoolean("just_deleted_or_logged_out", false)) {
                    SharedPrefs.clearPref("just_deleted_or_logged_out");
                    boolean has_already_used_app_before = SharedPrefs.getBoolean("first_time_in_app", true);
                    boolean dont_remind = SharedPrefs.getBoolean("dont_show_fb_warning_again", false);
                    if (has_already_used_app_before == false && dont_remind == false) {
                        boolean hasFacebookApp = ListUtils.doesUserHaveFacebookAppInstalled(this);
                        if (hasFacebookApp) {

                            TrustLevelDialog.buildDynamicDialog(this, this, getString(R.string.login_with_facebook_question_string), getString(R.string.login_with_facebook_previously_warning),
                                    getString(R.string.got_it_thanks), getString(R.string.dont_show_again), new TaskCompleteListenerV2() {
                                        @Override
                                        public void onTaskCompleteV2(Object result) {

                                        }

                                        @Override
                                        public void onTaskCompleteV2(Object result, int customTAG) {
                                            // The dialog reports the don't-show-again choice
                                            // through this tag, and the choice is stored so the
                                            // check above skips the warning later.
                                            if (customTAG == tag_dont_show_again_checkbox_value) {

                                                SharedPrefs.save("dont_show_fb_warning_again", true);

                                            }
                                        }
                                    }).show();
                        }
                        break;

                    }
                }

                // From here both modes do the same thing. Without internet the tap ends silently,
                // and an existing Facebook session is logged out before a new LOGIN graph request,
                // so each attempt asks for a fresh login.
                isFacebookSignup = true;
                try {

                    if (!AppUtils.isConnectedToInternet(this))
                        break;
                    if (!isLoginPage) {
                        if (newfacebookApi.isFacebookLoggedIn()) {
                            newfacebookApi.logoutOfFacebook();
                            newfacebookApi.startGraphRequest(FacebookManager.GraphRequestType.LOGIN);

                        } else {
                            newfacebookApi.startGraphRequest(FacebookManager.GraphRequestType.LOGIN);
                        }
                    } else if (isLoginPage) {
                        if (newfacebookApi.isFacebookLoggedIn()) {
                            newfacebookApi.logoutOfFacebook();
                            newfacebookApi.startGraphRequest(FacebookManager.GraphRequestType.LOGIN);

                        } else {
                            newfacebookApi.startGraphRequest(FacebookManager.GraphRequestType.LOGIN);
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    AppLog.writeToOutput("Writing error for facebook login at " + new Date().getTime() + " milliseconds unix time");
                    AppLog.writeToOutput(e.getMessage());
                }
                break;
            }
            default: {
                break;
            }
        }
    }

    /**
     * Sets up the screen. The Facebook SDK is initialised before any SDK call, and any Facebook
     * session and cookies are cleared, so each visit starts signed out. setContentView must come
     * before updateEverything, which looks the views up. The trackers and callback manager are
     * built once here and handed to FacebookManager with this activity, and onActivityResult and
     * onDestroy use the same instances. The closing toggle, after updateEverything has reset the
     * flag, leaves the password masked and the flag true.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        FacebookSdk.sdkInitialize(this);
        try {
            LoginManager.getInstance().logOut();
            NetworkUtils.clearCookies(this);
            AppLog.log("logout succeeded");
        } catch (Exception e) {
            e.printStackTrace();
        }
        setContentView(R.layout.login_page);

        SharedPrefs.clearPref("facebook_sign_up");
        isFacebookSignup = false;

        profileTracker = FacebookManager.buildProfileTracker();

        accessTokenTracker = FacebookManager.buildAccessTokenTracker();
        callbackManager = FacebookManager.buildCallbackManager();
        newfacebookApi = new FacebookManager(this, this, this, profileTracker, accessTokenTracker, callbackManager);
        MyApplication.getInstance().makeAnalyticsHit("LoginPage");
        tfLight = Typeface.createFromAsset(getAssets(), fontPathLight);
        tfBlack = Typeface.createFromAsset(getAssets(), fontPathBlack);
        getIntent();
        SharedPrefs.clearPref("entering_from_activity");
        SharedPrefs.clearPref("entering_from_fragment");

        updateEverything();
        alterPasswordVisibility();
    }

    /**
     * Stops the profile and token trackers built in onCreate so they no longer receive updates
     * after the activity is gone; a failure here is ignored.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        try {
            profileTracker.stopTracking();
            accessTokenTracker.stopTracking();
        } catch (Exception e) {

        }
    }

    /**
     * Submits when the action id matches either checked value, without regard to the button's
     * enabled state. Returning false leaves the event unconsumed, so the framework's default
     * handling for the action still runs.
     */
    @Override
    public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
        if (actionId == KeyEvent.KEYCODE_ENTER) {
            submitButtonHit();
        }
        if (actionId == EditorInfo.IME_ACTION_SEARCH) {
            submitButtonHit();
        }
        return false;
    }

    /**
     * Every options item is treated as back, which covers the toolbar home arrow enabled in
     * setupToolbar.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        backHit();
        return true;
    }

    /**
     * Dismissing the progress dialog before the activity leaves the screen keeps the dialog from
     * outliving its window; onStop repeats this.
     */
    @Override
    protected void onPause() {
        try {
            ProgressDialogs.dismissProgressDialog();
        } catch (Exception e) {

        }
        super.onPause();
    }

    /**
     * Only disables the button when a field is empty on return; with both fields filled it keeps
     * whatever state afterTextChanged last set.
     */
    @Override
    protected void onResume() {
        super.onResume();
        try {

            if (StringUtils.isNullOrEmpty(mEmail.getText().toString()) || StringUtils.isNullOrEmpty(mPassword.getText().toString())) {
                adjustSubmitButton(false, false);
            }
        } catch (Exception e) {

        }
    }

    @Override
    protected void onStop() {

        try {
            ProgressDialogs.dismissProgressDialog();
        } catch (Exception e) {

        }
        super.onStop();
    }

    /**
     * Handles untagged results. It always dismisses the progress dialog first, and only a
     * UserProfile leads anywhere: its first social account must carry both an access token and a
     * uid, or a toast ends the flow. A null or empty account list counts the same as missing
     * values. With a valid account it fetches the user and, on code 1021, checks the account using
     * the user from this result; fetchedUser is only cast, and a wrong type lands in the catch
     * with a toast.
     */
    @Override
    public void onTaskCompleteV2(Object result) {

        String uid = null;
        String accessToken = null;
        AppLog.log("onTaskComplete in LoginPage  ");
        ProgressDialogs.dismissProgressDialog();
        if (result == null) {
            AppLog.log("null passed back in onTaskComplete");
            return;
        }
        // LoginInput and ApiErrorException results are only logged.
        if (result instanceof LoginInput) {
            AppLog.log("Matchapp login input");
        }
        if (result instanceof ApiErrorException) {
            AppLog.log("matchapp error");
        }
        if (result instanceof UserProfile) {
            AppLog.logCode(650);
            AppLog.log("instance of user - 652");
            UserProfile user = (UserProfile) result;
            List<SocialAccount> accounts = user.getAuthData();
            boolean shouldAbort = false;
            if (accounts == null)
                shouldAbort = true;
            if (!shouldAbort && accounts.size() <= 0)
                shouldAbort = true;

            if (!shouldAbort) {
                SocialAccount profile = accounts.get(0);
                accessToken = profile.getAccessToken();
                uid = profile.getUid();
            }
            if (shouldAbort || (accessToken == null || uid == null)) {
                AppLog.toast(this, "There was an error with login, please try again later");
                AppLog.logCode(742);
                return;
            }
            FetchUserTask fetchUserTask = new FetchUserTask(this, new TaskCompleteListenerV2() {
                @Override
                public void onTaskCompleteV2(Object result) {

                }

                @Override
                public void onTaskCompleteV2(Object result, int customTAG) {

                    if (customTAG == 1021) {
                        try {
                            UserProfile fetchedUser = (UserProfile) result;
                            LoginPage.this.checkIfUserExists(user);
                        } catch (Exception e) {
                            e.printStackTrace();
                            AppLog.logCode(882);
                            AppLog.toast(LoginPage.this, "An error occurred");
                        }
                    }

                }
            });
            fetchUserTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);

        }


    }

    /**
     * Handles tagged results from Facebook requests and dialog choices. Each tag is tested in its
     * own if rather than a chain, and since the tag values differ only the matching block runs for
     * a given call.
     */
    @Override
    public void onTaskCompleteV2(Object result, int customTAG) {
        AppLog.log("onTaskComplete in LoginPage (with customTag) ");
        AppLog.log("custom tag = " + customTAG);
        UserProfile tempUser = globalTempUser;
        // Skipping the Facebook dialog checks the cached user on the Facebook path; a null cache
        // ends in the error toast of checkIfUserExists(UserProfile).
        if (customTAG == tag_skip_fb_dialog) {
            isFacebookSignup = true;
            checkIfUserExists(tempUser);
        }
        // A retry with an empty cache shows a toast but still runs checkIfUserExists(). That
        // rebuilds the user from the stored signup object, the Facebook data or the typed fields,
        // according to isFacebookSignup.
        if (customTAG == tag_try_loginuser_again) {

            if (tempUser == null) {
                AppLog.logCode(942);
                AppLog.toast(this, "An error occurred. Please try again");
            }
            checkIfUserExists();
        }
        if (customTAG == tag_dismiss_error_dialog) {
            AppLog.toast(this, "A Facebook error occurred. Please try again");
        }
        // Facebook profile details: the user is built from the returned profile, then from
        // FacebookManager's data, then from the FacebookDataObject in GsonDataStore, stopping at
        // the first non-null one. A progress dialog is shown before the account check starts; if
        // all three sources fail, only a toast follows.
        if (customTAG == tag_getUserDetails) {
            isFacebookSignup = true;
            AppLog.log("tag_getUserDetails");
            FacebookDataObject.FacebookProfile userData = (FacebookDataObject.FacebookProfile) result;
            UserProfile user = FacebookUtils.buildUserFromFBObject(userData);
            if (user == null) {
                user = newfacebookApi.buildUserFromFBObject();
            }
            if (user == null) {
                AppLog.log("user shouldn't be null by this point...");
                FacebookDataObject facebookDataObject = GsonDataStore.getFacebookDataObject();
                user = facebookDataObject == null ? null : FacebookUtils.buildUserFromFBObject(facebookDataObject.getFacebookUserData());
            }
            if (user == null) {
                AppLog.log("user REALLY shouldn't be null by this point...");
            }
            if (user != null) {

                ProgressDialogs.showProgressDialog(this);
                checkIfUserExists(user);

            } else {
                AppLog.toast(this, "An error occured while retrieving your facebook data");
            }
        }
        // Chains album requests: the first album's id is used both for its cover request and for
        // loading that album. Index 0 is read directly, so the reply must hold at least one album.
        if (customTAG == tag_getAllUserPhotoAlbums) {
            AppLog.log("TAG_getAllUserPhotoAlbums worked");
            FacebookDataObject.AlbumsResponse albums = (FacebookDataObject.AlbumsResponse) result;
            FacebookDataObject.FacebookAlbum[] data = albums.getData();
            FacebookDataObject.FacebookAlbum firstCall = data[0];
            AppLog.log("Image description of first call = " + firstCall.getDescription());

            String coverPhoto = firstCall.getId();
            String oneAlbum = null;
            try {
                oneAlbum = firstCall.getId();
            } catch (Exception e) {
            }
            if (oneAlbum != null)
                FacebookApi.getAlbumCover(this, oneAlbum);

            FacebookApi.getOneAlbum(this, coverPhoto);
        }
        // Loading one album leads on to the request for all user photos; the album reply must hold
        // at least one photo, since its first id is read.
        if (customTAG == tag_getOneAlbum) {
            FacebookDataObject.FacebookPhotoParsingData photoParsingData = (FacebookDataObject.FacebookPhotoParsingData) result;
            AppLog.log("id of getOneAlbum = " + photoParsingData.getData()[0].getId());
            FacebookApi.getAllUserPhotos(this);
        }
        // The first of all user photos is requested on its own, and that reply arrives as
        // tag_getOnePhoto.
        if (customTAG == tag_getAllUserPhotos) {
            FacebookDataObject.FacebookPhotoParsingData photoData = (FacebookDataObject.FacebookPhotoParsingData) result;
            FacebookDataObject.FacebookPhoto firstPhoto = photoData.getData()[0];
            AppLog.log("id of getAllUserPhotos = " + firstPhoto.getId());
            FacebookApi.getOnePhoto(this, firstPhoto.getId());
        }
        // Only logs the source URL of each image size of the album cover.
        if (customTAG == tag_getAlbumCover) {
            FacebookDataObject.FacebookImage[] images = ((FacebookDataObject.FacebookPhoto) result).getImages();
            for (FacebookDataObject.FacebookImage image : images) {
                AppLog.log("Url of photo - " + image.getSource());
            }
        }
        // Logs the high, medium and low image URLs that FacebookUtils picks for one photo.
        if (customTAG == tag_getOnePhoto) {
            FacebookDataObject.FacebookPhoto singlePhoto = (FacebookDataObject.FacebookPhoto) result;
            AppLog.log("Testing HQ - " + FacebookUtils.getImageUrlFromObject(singlePhoto, FacebookUtils.ImageSize.HIGH));
            AppLog.log("Testing MQ - " + FacebookUtils.getImageUrlFromObject(singlePhoto, FacebookUtils.ImageSize.MEDIUM));
            AppLog.log("Testing LQ - " + FacebookUtils.getImageUrlFromObject(singlePhoto, FacebookUtils.ImageSize.LOW));
        }
    }

    @Override
    public void onTextChanged(CharSequence s, int arg1, int arg2, int arg3) {

    }

}
