/*
 * Collects a first name, gender, date of birth and profile photo during signup, then either
 * registers a social-signup user at once or hands a local profile to BuildProfileStepTwo. onCreate
 * wires the toolbar and views, then uses intent extras and the "facebook_sign_up" preference to
 * choose between prefilling from a stored signup profile and showing the email layout. Text
 * watchers on the three fields switch the top-right checkmark on and off, and tapping it validates
 * and routes the data. Photo choices come back through CameraImageUtilities, onActivityResult and
 * the task callbacks, and each one overwrites selectedImageURL. Registration runs RegisterUserTask
 * with regListener, which retries once with UserLoginTask and then opens the main or SMS
 * verification screen.
 */
package com.bribelia.trust.lovelab.fromoldapp;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.bribelia.trust.lovelab.R;
import com.bribelia.trust.lovelab.api.ApiCalls;
import com.bribelia.trust.lovelab.chatcallbacks.ApiErrorException;
import com.bribelia.trust.lovelab.chatcallbacks.AppConstants;
import com.bribelia.trust.lovelab.chatcallbacks.ProceedListener;
import com.bribelia.trust.lovelab.datapersist.GsonDataStore;
import com.bribelia.trust.lovelab.datapersist.PersistenceHelper;
import com.bribelia.trust.lovelab.entity.LoginCredential;
import com.bribelia.trust.lovelab.entity.LoginInput;
import com.bribelia.trust.lovelab.entity.Photo;
import com.bribelia.trust.lovelab.entity.UserProfile;
import com.bribelia.trust.lovelab.fromoldapp.backend.LoginChecker;
import com.bribelia.trust.lovelab.fromoldapp.backend.RegisterUserTask;
import com.bribelia.trust.lovelab.fromoldapp.utils.AppUtils;
import com.bribelia.trust.lovelab.fromoldapp.utils.CircleTransform;
import com.bribelia.trust.lovelab.fromoldapp.utils.CircleTransform2;
import com.bribelia.trust.lovelab.fromoldapp.utils.Logger;
import com.bribelia.trust.lovelab.fromoldapp.utils.ProgressDialogs;
import com.bribelia.trust.lovelab.fromoldapp.utils.TaskCompleteListener;
import com.bribelia.trust.lovelab.fromoldapp.utils.TaskCompleteListenerV2;
import com.bribelia.trust.lovelab.misc.AppLog;
import com.bribelia.trust.lovelab.newuistuff.MainActivity;
import com.bribelia.trust.lovelab.newuistuff.NewSMSVerificationActivity;
import com.bribelia.trust.lovelab.utilities.AccessibilityUtils;
import com.bribelia.trust.lovelab.utilities.AnimationUtils;
import com.bribelia.trust.lovelab.utilities.CameraImageUtilities;
import com.bribelia.trust.lovelab.utilities.DateUtils;
import com.bribelia.trust.lovelab.utilities.ImageUtilities;
import com.bribelia.trust.lovelab.utilities.PermissionUtils;
import com.bribelia.trust.lovelab.utilities.SharedPrefs;
import com.bribelia.trust.lovelab.utilities.StringUtils;
import com.bribelia.trust.lovelab.utilities.ToolbarUtils;
import com.squareup.picasso.Picasso;

import java.text.DateFormatSymbols;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public class BuildProfileStepOne extends AppCompatActivity implements TextWatcher, View.OnClickListener, ProceedListener,
        TaskCompleteListenerV2, TaskCompleteListener {

    /**
     * Compared with currentNumRequest using <=, so the permission callback can re-run
     * handleButtonClicks until the count passes 2. Example: the first tap makes the count 1, the
     * next result makes it 2, the next makes it 3, and the following result sees 3 > 2, resets the
     * count and toasts.
     */
    private static final int MAX_NUM_REQUEST_ATTEMPTS = 2;
    private static final String SCREEN_NAME = "RegisterStepOneScreen";
    /**
     * Profile built on the email path and sent to step two. setupFacebookStuff replaces it with
     * the same object as fbUser. It is passed to ProfileFieldDialogs on every click, and both
     * checkmark paths need its DOB to be non-null.
     */
    UserProfile profile = new UserProfile();
    /**
     * Existing photos copied into the submitted profile before the chosen photo is appended. On
     * the social path they come from the stored signup object, and a null list there is replaced
     * by an empty one.
     */
    List<Photo> photos = new ArrayList<>();
    public int prevMonth = 0;
    public int prevDay = 0;
    public int prevYear = 0;
    public int prevGender = 5;
    public boolean minDate;
    /**
     * Read from the "facebook_sign_up" preference in onCreate. It picks the registration branch on
     * the checkmark, and onTaskComplete ignores String results while it is true.
     */
    private boolean Fblogin = false;
    /**
     * Set by permission results in onActivityResult. The photo chooser opens only once both this
     * flag and storageOk are true, whichever arrives first.
     */
    private boolean cameraOk = false;
    private boolean storageOk = false;
    private final int MY_PERMISSIONS_REQUEST_WRITE_EXTERNAL_STORAGE = 1121;
    private final int MY_PERMISSIONS_REQUEST_CAMERA = 1122;

    private ImageView mCircleView;
    private TextView mGender, mDob, mCamRoll;
    private EditText mFirstName;
    private LinearLayout mGallery;
    private boolean pictureSet;
    /**
     * The photo URL that validateData requires. Gallery taps, setUItext, setupFacebookStuff,
     * onActivityResult and both upload callbacks write it, and the last writer wins.
     */
    private String selectedImageURL;
    private HorizontalScrollView mScrollview;
    private TextView mName_txt;
    private TextView mGender_txt;
    private TextView mBday_txt;
    /**
     * Field texts captured at the end of onCreate, which populateUserObject compares with the
     * current texts.
     */
    private String name, gender, bday;
    private TextView build_profile_select_photo;
    private Toolbar toolbar;
    private TextView toolbar_title;
    private ImageView app_bar_top_right_button;
    private Exception customException;
    private StringBuilder customExceptionSB;
    private CameraImageUtilities cameraImageUtilitiesV2;
    private UserProfile userProfile;
    /**
     * Kept from registerUser so the retry login in UserLoginTask builds its input for the same
     * kind of signup.
     */
    private boolean isFacebookSignupGlobal;
    /**
     * The user last sent to RegisterUserTask. The retry login reuses it.
     */
    private UserProfile userHoldTemp;
    /**
     * Set only in regListener and never cleared, so each activity instance makes at most one retry
     * login.
     */
    private boolean registerFailedTryLogin;
    /**
     * Counts calls to handleButtonClicks. Only onRequestPermissionsResult resets it to 0, once the
     * limit is passed.
     */
    private int currentNumRequest;
    /**
     * Receives results from RegisterUserTask and from the retry UserLoginTask. The status-666
     * check must come before the general ApiErrorException branch, or that case would only toast.
     */
    private TaskCompleteListener regListener = new TaskCompleteListener() {
        @Override
        public void onTaskComplete(Object result) {
            // Clears all stored preference data and restarts at LandingPage in a new, cleared
            // task, so no signup screen is left on the back stack.
            if(result != null && result instanceof ApiErrorException
                    && ((ApiErrorException) result).getStatusCode() == 666) {
                PersistenceHelper.deleteAllPrefsData(true);
                Intent intent = new Intent(BuildProfileStepOne.this, LandingPage.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                AppLog.toast(BuildProfileStepOne.this, MyApplication.getAppContext().getString(R.string.login_expired));
                startActivity(intent);
            } else if (result == null) {  // if there's an error, result is null
                if(!registerFailedTryLogin) {
                    registerFailedTryLogin = true; //ok, let's try one more time
                    new BuildProfileStepOne.UserLoginTask(userHoldTemp, regListener).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                } else {
                    AppLog.m("942 in buildprofilestep1");
                    AppLog.toast(BuildProfileStepOne.this, "An error occurred. Please try again");
                }
            } else if(result instanceof ApiErrorException) {
                AppLog.m("942 in buildprofilestep1");
                ApiErrorException apiError = (ApiErrorException) result;
                AppLog.toast(BuildProfileStepOne.this, "An error occurred. " + apiError.getErr());
            } else if (result instanceof LoginCredential || result instanceof UserProfile) {

                // A LoginCredential carries no profile, so the stored Gson user is read in its
                // place to check phone verification.
                UserProfile user = result instanceof UserProfile ? (UserProfile) result : GsonDataStore.getGsonUserObject();
                if (user == null){
                    AppLog.l(967);
                    AppLog.m("this shouldn't be null here");
                } else {
                    AppLog.l(970);
                    // Both branches save "reset_fcmid" and clear the task. Only the destination
                    // screen differs.
                    if (user.isPhoneVerified()) {
                        SharedPrefs.save("reset_fcmid", true);
                        // go to main activity
                        Intent intent = new Intent(BuildProfileStepOne.this, MainActivity.class);
                        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                        BuildProfileStepOne.this.startActivity(intent);
                        // If the transition call throws, finish is skipped as well. The
                        // cleared-task flag on the started intent still removes this screen.
                        try {
                            BuildProfileStepOne.this.overridePendingTransition(R.anim.fragment_open_enter, 0);
                            finish();
                        } catch (Exception ex) {
                            //EMPTY
                        }
                    } else {
                        //go to sms verification screen
                        SharedPrefs.save("reset_fcmid", true);
                        Intent intent = new Intent(BuildProfileStepOne.this, NewSMSVerificationActivity.class);
                        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                        BuildProfileStepOne.this.startActivity(intent);
                        try {
                            BuildProfileStepOne.this.overridePendingTransition(R.anim.fragment_open_enter, 0);
                            finish();
                        } catch (Exception ex) {
                            //EMPTY
                        }
                    }
                }



            } else {
                AppLog.l(994);
                AppLog.toast(BuildProfileStepOne.this, "An error occurred. Please try again");
            }
        }
    };

    /**
     * Pulses the checkmark through AnimationUtils with a value of 8000 and the IN_PULSE mode. Any
     * exception is ignored so the UI keeps working without the animation.
     */
    private void animateTopRight(){
        try {
            AnimationUtils.animateMyView(app_bar_top_right_button, 8000, AppConstants.IN_PULSE);
        } catch (Exception ex) {
            //Do nothing
        }
    }

    /**
     * Finishes before setting the close transition, which then applies to this exit. The back key
     * and every toolbar menu item come here.
     */
    private void backHit(){
        finish();
        try {
            overridePendingTransition(R.anim.fragment_close_exit, R.anim.fragment_close_exit);
        } catch (Exception ex) {
            //EMPTY
        }
    }

    /**
     * Builds a 120 by 120 cell showing the default profile drawable, centred in a LinearLayout
     * like the cells insertPhoto makes.
     */
    private View buildEmptyView() {
        Resources r = getApplicationContext().getResources();
        float pxe = (270 / (r.getDisplayMetrics().xdpi / 160f));
        LinearLayout layout = new LinearLayout(getApplicationContext());
        ActionBar.LayoutParams lp = new ActionBar.LayoutParams(120, 120);
        layout.setLayoutParams(lp);
        layout.setGravity(Gravity.CENTER);

        ImageView v = new ImageView(getApplicationContext());
        v.setLayoutParams(new ActionBar.LayoutParams(120, 120));
        v.setScaleType(ImageView.ScaleType.CENTER_CROP);
        Picasso.with(this).load(R.drawable.profilephoto).into(v);
        v.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                Logger.debug("click " + view.getTag());
                Picasso.with(BuildProfileStepOne.this)
                        .load(view.getTag().toString())
                        .transform(new CircleTransform(200, 0))
                        .into(mCircleView);
            }
        });

        layout.addView(v);
        return layout;
    }

    /**
     * Forwards the text to AppLog.LogFirebaseCrash. onCreate calls it between steps as progress
     * markers.
     */
    private void errorHandlingTest(final String okString){
        AppLog.LogFirebaseCrash(okString);
    }

    /**
     * Maps the stored gender id to a label, writing id 2 into userProfile when it is unset.
     * Example: 1 gives "Male", 2 gives "Female", anything else gives "Other". With no userProfile it
     * finishes the activity and returns null.
     */
    private String genderId() {
        String return_object = null;
        if(userProfile == null) {
            AppLog.toast(this, "An error has occurred, please log in once more");
            // finish only schedules closing, so the caller still gets null. setUItext then sets
            // the gender text to null, which shows as empty.
            finish();
        } else {
            if (userProfile.getGenderId() == null) {
                userProfile.setGenderId(2);
            }
            return_object = userProfile.getGenderId() == 1 ? "Male" : userProfile.getGenderId() == 2 ? "Female" : "Other";
        }
        return return_object;
    }

    /**
     * Month/day/year with "/" in the US locale, the same format setUItext uses, so both paths fill
     * the DOB field the same way.
     */
    private CharSequence getDate(Date date) {
        return DateUtils.convertDateToString(date, DateUtils.FORMAT_MONTH_DAY_YEAR, "/", Locale.US);
    }

    /**
     * Counts the attempt before checking permissions, so the retries started by
     * onRequestPermissionsResult count toward the limit. The chooser opens only when
     * PermissionUtils reports the image permissions as granted, and any exception is swallowed.
     */
    private void handleButtonClicks(){
        currentNumRequest++;
        CircleTransform2 circleTransform2 = new CircleTransform2(this, mCircleView);
        try {
            if (PermissionUtils.getPermissionsForImagesEntirely(this)) {
                openImageIntent();
            }
        } catch (Exception e) {
            //EMPTY
        }
    }

    /**
     * Must run after setContentView, and before setUItext and setupFacebookStuff, which use these
     * fields. The text watchers on name, gender and DOB drive the checkmark through onTextChanged,
     * and the click listeners route to onClick.
     */
    private void initializeView() {
        mCamRoll = (TextView) findViewById(R.id.cam_roll);
        CircleTransform2 circleTransform2 = new CircleTransform2(this, mCircleView);
        mGallery = (LinearLayout) findViewById(R.id.gallery);
        mCircleView = (ImageView) findViewById(R.id.circleview);
        mDob = (TextView) findViewById(R.id.bday);
        mGender = (TextView) findViewById(R.id.gender);
        build_profile_select_photo = (TextView) findViewById(R.id.build_profile_select_photo);
        mFirstName = (EditText) findViewById(R.id.first_name);
        mScrollview = (HorizontalScrollView) findViewById(R.id.scrollview);
        mName_txt = (TextView) findViewById(R.id.first_txt);
        mGender_txt = (TextView) findViewById(R.id.gender_txt);
        mBday_txt = (TextView) findViewById(R.id.bday_txt);
        AppUtils.setFont(this, mName_txt, null, null, false);
        AppUtils.setFont(this, mGender_txt, null, null, false);
        AppUtils.setFont(this, mBday_txt, null, null, false);
        AppUtils.setFont(this, null, mFirstName, null, false);
        AppUtils.setFont(this, mGender, null, null, false);
        AppUtils.setFont(this, mDob, null, null, false);
        AppUtils.setFont(this, build_profile_select_photo, null, null, false);
        AppUtils.setRegFont(this, mCamRoll, null , null);
        mDob.setOnClickListener(this);
        mGender.setOnClickListener(this);
        mCamRoll.setOnClickListener(this);
        mCircleView.setOnClickListener(this);
        build_profile_select_photo.setOnClickListener(this);
        mFirstName.addTextChangedListener(this);
        mGender.addTextChangedListener(this);
        mDob.addTextChangedListener(this);
    }

    /**
     * Builds one gallery thumbnail and stores its URL in the view tag. A tap loads that URL into
     * the large circle and makes it the selected photo.
     */
    private View insertPhoto(String thumbnail) {
        Resources r = getApplicationContext().getResources();
        float pxe = (270 / (r.getDisplayMetrics().xdpi / 160f));
        LinearLayout layout = new LinearLayout(getApplicationContext());
        ActionBar.LayoutParams lp = new ActionBar.LayoutParams(120, 120);
        layout.setLayoutParams(lp);
        layout.setGravity(Gravity.CENTER);
        ImageView v = new ImageView(getApplicationContext());
        v.setLayoutParams(new ActionBar.LayoutParams(120, 120));
        v.setScaleType(ImageView.ScaleType.CENTER_CROP);
        v.setTag(thumbnail);
        Picasso.with(this).load(thumbnail).into(v);
        v.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                Logger.debug("click " + view.getTag());
                Picasso.with(BuildProfileStepOne.this)
                        .load(view.getTag().toString())
                        .transform(new CircleTransform(200, 0))
                        .into(mCircleView);
                selectedImageURL = thumbnail;
            }
        });

        layout.addView(v);
        return layout;
    }

    /**
     * Item index 0 starts the camera and 1 starts the gallery through CameraImageUtilities. The
     * picked image comes back through onActivityResult and then the utility's callbacks.
     */
    private void openImageIntent() {
        final AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setItems(new CharSequence[]
                        {"Take a Photo", "Choose from Photo Gallery"},
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        switch (which) {
                            case 0:
                                cameraImageUtilitiesV2.startPhotoProcess(CameraImageUtilities.CameraSource.CAMERA);
                                break;
                            case 1: // Choose only images from Gallery
                                cameraImageUtilitiesV2.startPhotoProcess(CameraImageUtilities.CameraSource.GALLERY);
                                break;
                            default:
                                break;
                        }
                    }
                });
        builder.show();
    }

    /**
     * A null user only logs and shows no progress dialog. Otherwise userHoldTemp is stored before
     * the task starts, so a failed registration can retry the login with the same user.
     */
    private void registerUser(boolean isFacebookSignup, UserProfile localUser) {
        this.isFacebookSignupGlobal = isFacebookSignup;
        if(localUser == null) {
            AppLog.m("ERROR!");
        } else {
            ProgressDialogs.showProgressDialog(this);
            RegisterUserTask registerUserTask;
            if (isFacebookSignup) {


                try {
                    // The social token and id come from the "signup_social_access_token" and
                    // "signup_social_id" preferences. Only whether a token exists is logged, not
                    // its value.
                    String access_token = SharedPrefs.getString("signup_social_access_token", null);
                    String id = SharedPrefs.getString("signup_social_id", null);
                    AppLog.m("Access token being set = " + (access_token != null));
                    AppLog.m("id being set = " + id);
                    localUser.setSocialMediaAccessToken(access_token);
                    localUser.setSocialMediaUserId(id);
                } catch (Exception e) {
                    //EMPTY
                }
                this.userHoldTemp = localUser;
                registerUserTask = new RegisterUserTask(this, regListener, localUser);

            } else {
                this.userHoldTemp = localUser;
                registerUserTask = new RegisterUserTask(this, regListener, localUser);
            }
            registerUserTask.execute();
        }
    }

    /**
     * Falls back to the stored Gson user when none is passed, and shows the default drawable when
     * both are null. The two try blocks are separate, so a failure filling the text fields does
     * not stop the photos loading.
     */
    private void setUItext(UserProfile userProfile) {
        if(userProfile == null) {
            userProfile = GsonDataStore.getGsonUserObject();
        }
        if(userProfile == null) {
            mCircleView.setImageResource(R.drawable.profilephoto);
        } else {
            try {
                mFirstName.setText(userProfile.getFirstName());
                mGender.setText(genderId());
                String returnValue = DateUtils.convertDateToString(userProfile.getDob(), DateUtils.FORMAT_MONTH_DAY_YEAR, "/", Locale.US);
                mDob.setText(returnValue);
            } catch (NullPointerException e){
                //Empty
            }
            try {
                Logger.debug(" img " + userProfile.getPhotos().size());
                // Takes the first photo tagged "aUser". If none has that tag, result stays null
                // and so does selectedImageURL, and validateData will then ask for a photo.
                String result = null;
                for (int i = 0; i < userProfile.getPhotos().size(); i++) {
                    if ("aUser".equals(userProfile.getPhotos().get(i).getTag())) {
                        result = userProfile.getPhotos().get(i).getUrl();
                        Logger.debug(" img " + result + userProfile.getPhotos().size());
                        break;
                    }
                }
                Picasso.with(this)
                        .load(result)
                        .transform(new CircleTransform(200, 0))
                        .into(mCircleView);
                // Assigned only after the Picasso call, so if that throws, selectedImageURL keeps
                // its earlier value and the catch shows the default drawable.
                selectedImageURL = result;
                AppLog.m("SELECTED IMAGE URL = " + selectedImageURL);
                // Adds every photo, including the one already shown in the circle, as a thumbnail
                // the user can tap to choose.
                for (int i = 0; i < userProfile.getPhotos().size(); i++) {
                    mGallery.addView(insertPhoto(userProfile.getPhotos().get(i).getUrl()));
                }
            } catch (Exception ex) {
                AppLog.m("SELECTED IMAGE URL = " + selectedImageURL);
                mCircleView.setImageResource(R.drawable.profilephoto);
            }
        }
    }

    private UserProfile fbUser;

    /**
     * Fills DOB, gender and the first photo from the stored signup-flow object, but not the first
     * name. Gender 1 gives "Male", 2 gives "Female", and any other non-null id gives empty text,
     * which then fails validation.
     */
    private void setupFacebookStuff() {
        fbUser = GsonDataStore.getUserSignupFlowObject();
        Integer gender = fbUser.getGenderId();
        Date d = fbUser.getDob();
        if ((d != null)) {
            mDob.setText(getDate(d));
        }
        if (gender != null) {
            if (gender == 1) {
                mGender.setText("Male");
            } else if (gender == 2) {
                mGender.setText("Female");
            } else {
                mGender.setText("");
            }
        }
        photos = fbUser.getPhotos();
        if (photos != null) {
            if (photos.size() >= 1) {
                String imgURL = photos.get(0).getUrl();
                if(imgURL != null) {
                    selectedImageURL = imgURL;
                    try {
                        ImageUtilities.setImageWithPicasso(selectedImageURL, mCircleView, R.drawable.blank_profile_image2);
                    } catch (Exception ex){
                        //Empty
                    }
                }
            }
        } else {
            photos = new ArrayList<>();
        }
        // From here profile and fbUser are the same object, which is why the social checkmark path
        // checks profile.getDob().
        profile = fbUser;
    }

    /**
     * Sets up a transparent toolbar with a black back arrow and a checkmark button that routes
     * clicks to onClick. bringToFront keeps the button and toolbar above the layout's other views.
     */
    private void setupToolbar(){
        toolbar = (Toolbar) findViewById(R.id.app_bar2);
        setSupportActionBar(toolbar);
        toolbar_title = (TextView) toolbar.findViewById(R.id.app_bar_title);
        app_bar_top_right_button = (ImageView) toolbar.findViewById(R.id.app_bar_top_right_button);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeButtonEnabled(true);
        getSupportActionBar().setDisplayShowTitleEnabled(false);
        getSupportActionBar().setHomeAsUpIndicator(ToolbarUtils.getToolbarBackArrow(this, AppConstants.COLOR_BLACK));
        toolbar.setBackgroundColor(AppConstants.COLOR_TRANSPARENT);
        toolbar_title.setText("Build Your Profile");
        toolbar_title.setContentDescription("Build Your Profile");
        toolbar_title.setTextColor(AppConstants.COLOR_BLACK);
        app_bar_top_right_button.setImageResource(R.drawable.ic_checkmark);
        AccessibilityUtils.setBackButtonContentDescription(this);
        AppUtils.setFont(this, toolbar_title, null, null, false);
        app_bar_top_right_button.setOnClickListener(this);
        app_bar_top_right_button.bringToFront();
        toolbar.bringToFront();
    }

    /**
     * Checks in order a name of at least two characters, then gender, DOB and photo. Only the
     * first failure is toasted. Example: a name of "A" shows the name message even when every
     * other field is empty.
     */
    private boolean validateData() {
        boolean successfullyInitialized = false;
        if (StringUtils.isNullOrEmpty(mFirstName.getText().toString()) || (mFirstName.getText().length() < 2)) {//lets ensure min 2 characters for a first name?
            AppUtils.postAToast(this,"Please enter your first name");
        } else if (StringUtils.isNullOrEmpty(mGender.getText().toString())) {
            AppUtils.postAToast(this,"Please select the gender you identify as");
        } else if (StringUtils.isNullOrEmpty(mDob.getText().toString())) {
            AppUtils.postAToast(this,"Please select a valid date of birth");
        } else if (StringUtils.isNullOrEmpty(selectedImageURL)) {
            AppUtils.postAToast(this,"Please choose a valid photo");
        } else {
            successfullyInitialized = true;
        }
        return successfullyInitialized;
    }

    /**
     * The same checks as validateData but without the photo and without toasts, because it runs on
     * every text change. The checkmark can therefore be enabled before a photo is chosen, and the
     * photo check happens only on tap.
     */
    private boolean validateDataForListeners() {
        boolean successfullyInitialized = false;
        if (StringUtils.isNullOrEmpty(mFirstName.getText().toString()) || (mFirstName.getText().length() < 2)) {//lets ensure min 2 characters for a first name?
            //do nothing
        } else if (StringUtils.isNullOrEmpty(mGender.getText().toString())) {
            //do nothing
        } else if (StringUtils.isNullOrEmpty(mDob.getText().toString())) {
            //do nothing
        } else {
            successfullyInitialized = true;
        }
        return successfullyInitialized;
    }

    @Override
    public void afterTextChanged(Editable arg0) {
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }


    /**
     * Applies the same three rules as validateDataForListeners directly to the checkmark: disabled
     * with the plain icon on the first failure, otherwise enabled with the selected icon and
     * pulsed.
     */
    public void enableButton(){
        if (StringUtils.isNullOrEmpty(mFirstName.getText().toString()) || (mFirstName.getText().length() < 2)) {//lets ensure min 2 characters for a first name?
            app_bar_top_right_button.setImageResource(R.drawable.ic_checkmark);
            app_bar_top_right_button.setEnabled(false);
        } else if (StringUtils.isNullOrEmpty(mGender.getText().toString())) {
            app_bar_top_right_button.setImageResource(R.drawable.ic_checkmark);
            app_bar_top_right_button.setEnabled(false);
        } else if (StringUtils.isNullOrEmpty(mDob.getText().toString())) {
            app_bar_top_right_button.setImageResource(R.drawable.ic_checkmark);
            app_bar_top_right_button.setEnabled(false);
        } else {
            app_bar_top_right_button.setImageResource(R.drawable.ic_checkmark_selected);
            app_bar_top_right_button.setEnabled(true);
            animateTopRight();
        }
    }

    /**
     * Takes a zero-based month index and returns the first three letters of the default locale's
     * month name, or the whole name if it is shorter. Example: 0 gives "Jan" in English. An index
     * outside the name array throws.
     */
    public String getMonth(int month) {
        return new DateFormatSymbols().getMonths()[month].substring(0, Math.min(new DateFormatSymbols().getMonths()[month].length(), 3));
    }

    @Override
    public void onActivityResult(final int requestCode, int resultCode, Intent imageReturnedIntent) {
        // Request codes owned by the camera utility go to it first. Only the rest are checked
        // against the codes below.
        if(cameraImageUtilitiesV2.doesCodeBelongToUtility(requestCode)){
            cameraImageUtilitiesV2.afterOnActivityResult(requestCode, resultCode, imageReturnedIntent);
        } else {
            AppLog.m("Request code = " + requestCode);
            AppLog.m("resultcode code = " + resultCode);
            // Result code 0 is RESULT_CANCELED, which only dismisses the progress dialog.
            if (resultCode != 0) {
                if ((requestCode == 1) && (resultCode == RESULT_OK)) {


                } else if ((requestCode == 2) && (resultCode == RESULT_OK)) {
                    String path = imageReturnedIntent.getDataString();
                    Uri selectedImage = imageReturnedIntent.getData();
                    AppLog.m("path = " + path);
                    AppLog.m("dataUri = " + selectedImage.toString());
                    if (path == null) {
                        AppUtils.postAToast(this, "Please select picture which is on your Phone!!");
                    }
                } else if ((requestCode == 4) && (resultCode == RESULT_OK) && (imageReturnedIntent != null)) {
                    ProgressDialogs.dismissProgressDialog();
                    selectedImageURL = imageReturnedIntent.getStringExtra("img");
                    Logger.error("check data " + selectedImageURL);
                    Picasso.with(BuildProfileStepOne.this)
                            .load(selectedImageURL)
                            .transform(new CircleTransform(200, 0))
                            .into(mCircleView);
                } else if ((requestCode == 4) && (resultCode == 5)) {
                    ProgressDialogs.dismissProgressDialog();

                } else if ((requestCode == MY_PERMISSIONS_REQUEST_CAMERA) && (resultCode == RESULT_OK) && (imageReturnedIntent != null)) {
                    cameraOk = true;
                    if(cameraOk && storageOk) {
                        try {
                            openImageIntent();
                        } catch (Exception e) {
                            //Empty
                        }
                    }

                } else if ((requestCode == MY_PERMISSIONS_REQUEST_WRITE_EXTERNAL_STORAGE) && (resultCode == RESULT_OK) && (imageReturnedIntent != null)) {
                    storageOk = true;
                    if(cameraOk && storageOk) {
                        try {
                            openImageIntent();
                        } catch (Exception e) {
                            //NO ACTION
                        }
                    }

                }
            } else {
                ProgressDialogs.dismissProgressDialog();

            }
        }
    }

    @Override
    public void onBackPressed() {
        backHit();
    }

    @Override
    public void onClick(View v) {
        // Built on every click with the current profile, so the dialogs always write into the
        // object the checkmark path reads.
        ProfileFieldDialogs profileFieldDialogs = new ProfileFieldDialogs(this, mDob, this, profile, this);
        switch (v.getId()) {
            case R.id.app_bar_top_right_button:
                // populateUserObject only updates the checkmark. It writes nothing into profile or
                // fbUser.
                if(validateData()) {
                    populateUserObject();
                    // The Facebook path fills in fbUser and registers it, while the email path
                    // below fills in profile and hands it to BuildProfileStepTwo.
                    if (Fblogin) {
                        try {
                            if (fbUser == null) {
                                AppLog.m("technically, this should not ever be called");
                            }
                            // validateData has already required a photo, so in practice a missing
                            // DOB on the profile decides whether the user sees the toast below
                            // instead.
                            if (!StringUtils.isNullOrEmpty(selectedImageURL) && profile.getDob() != null) {
                                AppLog.m("SELECTED IMAGE URL = " + selectedImageURL);
                                Intent returnIntent = new Intent(this, BuildProfileStepTwo.class);
                                //setting FN
                                String fn = mFirstName.getText().toString();
                                fbUser.setFirstName(fn);
                                //setting Gender
                                String gender = mGender.getText().toString();
                                if (gender == null) {
                                    AppLog.m("technically, this should not ever be called");
                                } else {
                                    // Case-insensitive text to id: "male" gives 1, "female" gives
                                    // 2, and anything else gives 3. Example: "FEMALE" gives 2.
                                    if (gender.equalsIgnoreCase("male")) {
                                        fbUser.setGenderId(1);
                                    } else if (gender.equalsIgnoreCase("female")) {
                                        fbUser.setGenderId(2);
                                    } else {
                                        AppLog.m("technically, this should not ever be called");
                                        fbUser.setGenderId(3);
                                    }
                                }
                                Photo photo = new Photo();
                                photo.setUrl(selectedImageURL);
                                photo.setTag("profile");
                                photo.setDimension("500 * 500");
                                // A new list is built so adding the profile photo does not change
                                // the photos field. A null list becomes an empty one.
                                List<Photo> profilePhotos = photos == null ? new ArrayList<Photo>() : new ArrayList<>(photos);
                                profilePhotos.add(photo);
                                fbUser.setPhotos(profilePhotos);
                                fbUser.setNetwork(UserProfile.SocialProvider.FACEBOOK.getName());
                                // Passing true makes registerUser attach the stored social token
                                // and id before the task runs.
                                registerUser(true, fbUser);
                                break;
                            }
                            if (profile.getDob() == null) {
                                Toast.makeText(this, "Please select a valid date", Toast.LENGTH_SHORT).show();
                                break;
                            }
                            if (StringUtils.isNullOrEmpty(selectedImageURL)) {
                                Toast.makeText(this, "Please select a aUser picture", Toast.LENGTH_SHORT).show();
                            }
                            break;
                        } catch (NullPointerException e) {
                            e.printStackTrace();
                            Toast.makeText(this, "Please make sure all fields are valid and you have chosen a photo", Toast.LENGTH_SHORT).show();
                            break;
                        }
                    }

                    try {
                        if (!StringUtils.isNullOrEmpty(selectedImageURL) && profile.getDob() != null) {
                            AppLog.m("buildProfileStep1 - 507");
                            Intent returnIntent = new Intent(this, BuildProfileStepTwo.class);
                            // Email and password come from the launching intent's "email" and
                            // "pass" extras. Each is null if the extra is missing.
                            profile.setEmail(getIntent().getStringExtra("email"));
                            profile.setFirstName(mFirstName.getText().toString());
                            // Defaults to 3 and compares the trimmed text, so " Male " gives 1 and
                            // any unrecognised label keeps 3.
                            int genderId = 3;
                            try {
                                String genderString = mGender.getText().toString().trim();
                                if (genderString.equalsIgnoreCase("Male")) {
                                    genderId = 1;
                                }
                                else if (genderString.equalsIgnoreCase("Female")) {
                                    genderId = 2;
                                }
                            }catch(Exception e){}
                            profile.setGenderId(genderId);
                            profile.setPassword(getIntent().getStringExtra("pass"));
                            Photo photo = new Photo();
                            photo.setUrl(selectedImageURL);
                            photo.setTag("profile");
                            photo.setDimension("500 * 500");
                            List<Photo> profilePhotos = new ArrayList<>(photos);
                            profilePhotos.add(photo);
                            profile.setPhotos(profilePhotos);
                            profile.setNetwork(UserProfile.SocialProvider.LOCAL.getName());
                            // The profile travels as the "aUser" extra. This activity is not
                            // finished, so back from step two returns here with the fields still
                            // filled.
                            startActivity(returnIntent.putExtra("aUser", profile));
                            break;
                        }
                        if (profile.getDob() == null) {
                            AppLog.m("buildProfileStep1 - 543");
                            Toast.makeText(this, "Invalid date", Toast.LENGTH_SHORT).show();
                            break;
                        }
                        if (StringUtils.isNullOrEmpty(selectedImageURL)) {
                            AppLog.m("buildProfileStep1 - 548");
                            Toast.makeText(this, "Please select a aUser picture", Toast.LENGTH_SHORT).show();
                        }
                    } catch (NullPointerException e) {
                        AppLog.m("buildProfileStep1 - 554");
                        e.printStackTrace();
                        Toast.makeText(this, "Invalid date", Toast.LENGTH_SHORT).show();
                    }
                }
                break;
            // All three views start the same permission-checked photo flow.
            case R.id.circleview:
            case R.id.build_profile_select_photo:
            case R.id.cam_roll:
                handleButtonClicks();
                break;
            case R.id.gender:
                profileFieldDialogs.genderDialog(mGender);
                break;
            case R.id.bday:
                profileFieldDialogs.getDate();
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Order matters: the layout must be set before the toolbar and views are looked up, and
        // the views before the branches that fill them. Analytics failures are ignored.
        super.onCreate(savedInstanceState);
        errorHandlingTest("BuildProfileStep1 -- hit line number 124");
        setContentView(R.layout.build_profile);
        errorHandlingTest("BuildProfileStep1 -- hit line number 128");

        try {

            errorHandlingTest("BuildProfileStep1 -- hit line number 130");

            MyApplication.getInstance().makeAnalyticsHit(SCREEN_NAME);
        } catch (Exception e) {
            //Analytics failed, do nothing
        }
        try {

            errorHandlingTest("BuildProfileStep1 -- hit line number 134");

            cameraImageUtilitiesV2 = new CameraImageUtilities(this, this, true, true, this);

            errorHandlingTest("BuildProfileStep1 -- hit line number 138");

            pictureSet = false;

            setupToolbar();

            errorHandlingTest("BuildProfileStep1 -- hit line number 141");

            initializeView();

            errorHandlingTest("BuildProfileStep1 -- hit line number 145");

            // This preference and the intent extras below are read on their own, so the intent
            // controls layout visibility while the preference controls prefilling and the
            // registration path.
            Fblogin = SharedPrefs.getBoolean("facebook_sign_up", false);

            errorHandlingTest("BuildProfileStep1 -- hit line number 149");


            // The "FbLogin" extra shows the existing-photo gallery and hides the camera-roll link.
            // The "emailLogin" extra does the opposite and shows a placeholder in the circle.
            if (getIntent().getBooleanExtra("FbLogin", false)) {

                errorHandlingTest("BuildProfileStep1 -- hit line number 151");

                mCamRoll.setVisibility(View.INVISIBLE);
                // The serialized "aUser" extra is used first, with the stored signup-flow object
                // as the fallback.
                userProfile = (UserProfile) getIntent().getExtras().getSerializable("aUser");
                if (userProfile == null) {
                    userProfile = GsonDataStore.getUserSignupFlowObject();
                }
                mScrollview.setVisibility(View.VISIBLE);
                mGallery.setVisibility(View.VISIBLE);

                errorHandlingTest("BuildProfileStep1 -- hit line number 161");


                setUItext(userProfile);

                errorHandlingTest("BuildProfileStep1 -- hit line number 163");


            } else if (getIntent().getBooleanExtra("emailLogin", false)) {

                errorHandlingTest("BuildProfileStep1 -- hit line number 165");

                mCamRoll.setVisibility(View.VISIBLE);
                mScrollview.setVisibility(View.GONE);
                mGallery.setVisibility(View.GONE);
                Picasso.with(this).load(R.drawable.bgphoto1).transform(new CircleTransform(200, 0)).into(mCircleView);

                errorHandlingTest("BuildProfileStep1 -- hit line number 172");


            }

            if (Fblogin) {

                errorHandlingTest("BuildProfileStep1 -- hit line number 175");

                setupFacebookStuff();
            } else {
                // Keeps fbUser null when this is not a social signup.
                fbUser = null;// make sure this fbUser is null if we didn't get it

            }

            errorHandlingTest("BuildProfileStep1 -- hit line number 181");

            try {
                // Captures the texts as they stand after prefilling, for the comparison in
                // populateUserObject. Each capture falls back to a default only if reading the
                // field throws.
                name = mFirstName.getText().toString();
            } catch (Exception e) {
                name = "";
            }
            try {
                gender = mGender.getText().toString();
            } catch (Exception e) {
                gender = "female";
            }
            try {
                bday = mDob.getText().toString();
            } catch (Exception e) {
                bday = new Date().toString();
            }
        } catch (VerifyError verifyError){
            errorHandlingTest("BuildProfileStep1 -- ERROR - " + verifyError.getMessage());

            errorHandlingTest("BuildProfileStep1 -- hit line number 189");

            AppLog.toast(this, getString(R.string.error_happened_contact_support));


        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Every menu item, including the home arrow, acts as back and is reported as handled.
        backHit();
        return true;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           @NonNull String[] permissions,
                                           @NonNull int[] grantResults) {
        // handleButtonClicks re-checks the permissions itself, so grantResults is not read here.
        // Once the count passes the limit it is reset so a later tap starts over.
        if (currentNumRequest <= MAX_NUM_REQUEST_ATTEMPTS) {
            handleButtonClicks();
            super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        } else {
            currentNumRequest = 0;
            AppLog.toast(this, "You must enable photo and write permissions to use this feature");
        }
    }

    @Override
    public void onTaskComplete(Object result) {
        // Reached through this activity as a TaskCompleteListener. The progress dialog is
        // dismissed for every result, but only a non-empty String on the non-social path changes
        // the photo.
        ProgressDialogs.dismissProgressDialog();
        if (result instanceof String && !Fblogin) {
            Logger.debug("result is " + result);
            if (StringUtils.isNullOrEmpty((String) result)) {

            } else {
                Picasso.with(BuildProfileStepOne.this).
                        load(result.toString()).
                        transform(new CircleTransform(200, 0)).
                        into(mCircleView);
                selectedImageURL = result.toString();
                if (selectedImageURL != null) {
                    pictureSet = true;
                }
            }
        }
    }

    /**
     * Any non-null result is shown to the user as a toast of its text.
     */
    @Override
    public void onTaskCompleteV2(Object result) {

        if(result != null) {
            AppLog.toast(this, result.toString());
        }

    }

    @Override
    public void onTaskCompleteV2(Object result, int requestCode) {
        // Only TAG_UPLOAD_SUCCESS carries an image URL. Any other code is reported as an error.
        if (requestCode == CameraImageUtilities.TAG_UPLOAD_SUCCESS) {
            // Unlike onTaskComplete, this updates the photo whatever Fblogin is. The cast requires
            // the upload result to be a String.
            selectedImageURL = (String) result;
            Picasso.with(BuildProfileStepOne.this)
                    .load(selectedImageURL)
                    .transform(new CircleTransform(200, 0))
                    .into(mCircleView);
        } else{
            AppLog.toast(this, "An error occured, please try again");
        }
    }

    /**
     * Runs for changes to the name, gender and DOB fields. While they pass the listener checks,
     * each change enables the checkmark and calls animateTopRight again.
     */
    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        if(validateDataForListeners()) {
            app_bar_top_right_button.setImageResource(R.drawable.ic_checkmark_selected);
            app_bar_top_right_button.setEnabled(true);
            animateTopRight();
        } else {
            app_bar_top_right_button.setImageResource(R.drawable.ic_checkmark);
            app_bar_top_right_button.setEnabled(false);
        }

    }

    /**
     * Returns early if any one of the three fields still equals its onCreate snapshot. Otherwise
     * it enables and pulses the checkmark. Example: only the name was edited, so gender still
     * matches and nothing changes.
     */
    public void populateUserObject() {
        AppUtils.log(BuildProfileStepOne.class.getCanonicalName(), "what we got " + mFirstName.getText().toString());
        if (mFirstName.getText().toString().equals(name) || mGender.getText().toString().equals(gender) || mDob.getText().toString().equals(bday)) {
            return;
        } else {
            app_bar_top_right_button.setImageResource(R.drawable.ic_checkmark_selected);
            app_bar_top_right_button.setEnabled(true);
            animateTopRight();
            return;
        }
    }

    /**
     * ProceedListener callback. It does nothing here.
     */
    @Override
    public void proceed(int returnCode) {

    }

    /**
     * Retry login run after registration reports null. It logs in and fetches the user details off
     * the main thread, then delivers the result to the given listener on the UI thread.
     */
    private class UserLoginTask extends AsyncTask<Void, Void, Void> {

        private TaskCompleteListener listenerV2;
        private UserProfile localUser;
        private UserProfile retryUser;
        private ApiErrorException lle;

        public UserLoginTask(final UserProfile user, final TaskCompleteListener listener) {
            localUser = user;
            listenerV2 = listener;
            retryUser = null;
            lle = null;
        }

        @Override
        protected Void doInBackground(Void... voids) {
            // Uses the signup kind stored by registerUser, so the login input matches the
            // registration that just failed.
            LoginInput loginInput = LoginChecker.buildLoginInputFromUser(localUser, isFacebookSignupGlobal);
            try{
                ApiCalls.loginSynchronous(loginInput);
                retryUser = ApiCalls.getUserDetailsSynchronous();
            } catch (ApiErrorException e) {
                // An ApiErrorException is kept and delivered. Any other exception is swallowed, so
                // retryUser stays null and the listener gets null.
                lle = e;
            } catch (Exception eo ) {
                //EMPTY
            }
            return null;
        }

        @Override
        protected void onPostExecute(final Void v) {
            super.onPostExecute(v);

            // A stored API error takes priority over the user, so the listener's status-666 and
            // error branches see it.
            if (lle != null) {
                listenerV2.onTaskComplete(lle);
            } else {
                listenerV2.onTaskComplete(retryUser);
            }
        }
    }
}
