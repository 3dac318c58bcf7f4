/*
 * Lets the user pick two photos and asks the backend whether they match. The first photo can come
 * from the user's existing profile photos, shown in a slider, or from a picker dialog; the second
 * photo comes only from a picker. Loading starts in onCreate and initialize, which get the user
 * from the cache or from FetchUserTask, then pass it to onObjectLoaded under tag 333, which fills
 * the slider. Picks arrive through onSliderClick, onActivityResult, onTaskComplete,
 * onTaskCompleteV2 and checkRecentPhoto. Each one sets photoUrl1 or photoUrl2 and the taken flags,
 * and alterButtonData then turns those flags into the current stage and the bottom button's text.
 * In the two-photo stage the bottom button calls makeCallToCompare, and a MatchResult from
 * PhotoMatchTask opens NewVerifyPhotoResultActivity. The firstPicBeingTaken and
 * secondPicBeingTaken flags must be set before a picker opens, because they decide which slot a
 * returned URL fills.
 */
package com.bribelia.trust.lovelab.newuistuff;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.support.design.widget.CoordinatorLayout;
import android.support.design.widget.Snackbar;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.daimajia.slider.library.SliderLayout;
import com.daimajia.slider.library.SliderTypes.BaseSliderView;
import com.facebook.AccessTokenTracker;
import com.facebook.CallbackManager;
import com.facebook.FacebookSdk;
import com.facebook.ProfileTracker;
import com.bribelia.trust.lovelab.R;
import com.bribelia.trust.lovelab.adapters.LoveLabSliderView;
import com.bribelia.trust.lovelab.chatcallbacks.ApiErrorException;
import com.bribelia.trust.lovelab.chatcallbacks.AppConstants;
import com.bribelia.trust.lovelab.datapersist.DataType;
import com.bribelia.trust.lovelab.datapersist.GsonDataStore;
import com.bribelia.trust.lovelab.datapersist.PersistenceHelper;
import com.bribelia.trust.lovelab.entity.BaseResponse;
import com.bribelia.trust.lovelab.entity.MatchResult;
import com.bribelia.trust.lovelab.entity.Photo;
import com.bribelia.trust.lovelab.entity.User;
import com.bribelia.trust.lovelab.entity.UserProfile;
import com.bribelia.trust.lovelab.facebook.FacebookApi;
import com.bribelia.trust.lovelab.facebook.FacebookDataObject;
import com.bribelia.trust.lovelab.facebook.FacebookManager;
import com.bribelia.trust.lovelab.fromoldapp.LandingPage;
import com.bribelia.trust.lovelab.fromoldapp.MyApplication;
import com.bribelia.trust.lovelab.fromoldapp.backend.FetchUserTask;
import com.bribelia.trust.lovelab.fromoldapp.backend.PhotoMatchTask;
import com.bribelia.trust.lovelab.fromoldapp.utils.AppUtils;
import com.bribelia.trust.lovelab.fromoldapp.utils.FaceCircleTransformation;
import com.bribelia.trust.lovelab.fromoldapp.utils.Logger;
import com.bribelia.trust.lovelab.fromoldapp.utils.ProgressDialogs;
import com.bribelia.trust.lovelab.fromoldapp.utils.TaskCompleteListener;
import com.bribelia.trust.lovelab.fromoldapp.utils.TaskCompleteListenerV2;
import com.bribelia.trust.lovelab.fromoldapp.utils.TrustLevelDialog;
import com.bribelia.trust.lovelab.instagram.InstagramData;
import com.bribelia.trust.lovelab.api.ApiCalls;
import com.bribelia.trust.lovelab.misc.AppLog;
import com.bribelia.trust.lovelab.utilities.AccessibilityUtils;
import com.bribelia.trust.lovelab.utilities.CameraImageUtilities;
import com.bribelia.trust.lovelab.utilities.ImageUtilities;
import com.bribelia.trust.lovelab.utilities.PermissionUtils;
import com.bribelia.trust.lovelab.utilities.ScreenMetrics;
import com.bribelia.trust.lovelab.utilities.SharedPrefs;
import com.bribelia.trust.lovelab.utilities.StringUtils;
import com.bribelia.trust.lovelab.utilities.ToolbarUtils;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Screen for selecting the two photos that are compared for photo identity verification
 */
public class NewPhotoIdentitySelectPhoto extends AppCompatActivity implements DialogInterface.OnCancelListener, View.OnClickListener, BaseSliderView.OnSliderClickListener, TaskCompleteListenerV2, TaskCompleteListener {

    /**
     * Upper bound for the permission-attempt counter in handleButtonClicks. After three clicks
     * without permission, the next click shows a toast and resets the counter.
     * onRequestPermissionsResult replays a click only while the counter is at most this value.
     */
    private static final int MAX_NUM_REQUEST_ATTEMPTS = 3;
    private static final int PHOTO_1_TAG = 1;
    private static final int PHOTO_2_TAG = 2;
    private Toolbar toolbar;
    private TextView app_bar_title;
    private ImageView app_bar_top_right_button;
    private ImageView photo_identity_picture_1;
    private ImageView photo_identity_picture_2;
    private Button photo_identity_picture_bottom_button;
    private RelativeLayout photo_identity_rel_layout_1;
    private LinearLayout photo_identity_photos_layout;
    private SliderLayout user_photos_slider;
    /**
     * Maps each photo's position in the user's photo list (0 to n-1) to that photo. It is cleared
     * and rebuilt every time loadPhotosIntoSlider runs.
     */
    private HashMap<Integer, Photo> photo_map = new HashMap<>();
    private UserProfile user;

    /**
     * The two URLs or paths sent to PhotoMatchTask and to the result screen. Slot 1 is set by a
     * slider click, by a String result while firstPicBeingTaken is set, or by PhotoUploadTask.
     * Slot 2 is set only by a String result while secondPicBeingTaken is set.
     */
    private String photoUrl1;
    private String photoUrl2;
    private boolean firstPicValid;
    private boolean secondPicValid;

    /**
     * Set to true only when onTaskComplete receives a Boolean true, at the same moment the
     * checkmark switches to its selected icon.
     */
    private boolean proceedBool;
    /**
     * The "being taken" flags mark which slot a pending picker result should fill, and onCancel
     * clears both of them. The "taken" flags are the only input alterButtonData uses to move the
     * stage forward.
     */
    private boolean firstPicBeingTaken;
    private boolean secondPicBeingTaken;
    private boolean firstPicTaken;
    private boolean secondPicTaken;

    /**
     * The id of the last clicked view. handleButtonClicks takes no arguments, so
     * onRequestPermissionsResult can replay the same click by reading this value.
     */
    private int tempId;
    /**
     * Number of photos on the loaded user's profile. Picking a first photo is refused once this
     * reaches 10.
     */
    private int totalNumPhotos;

    /**
     * Counts clicks on the picker views made while image permissions are missing. It stays within
     * 0 to MAX_NUM_REQUEST_ATTEMPTS and is reset by any click that gets past the permission gate.
     */
    private int currentNumRequest;

    /**
     * Created in initialize and handed to every picker dialog. onActivityResult gives it the first
     * chance at each result, and it reports back through onTaskCompleteV2 using its TAG_
     * constants.
     */
    private CameraImageUtilities cameraImageUtilitiesV2;

    private AccessTokenTracker accessTokenTracker;
    private ProfileTracker profileTracker;
    /**
     * Receives activity results with request code 64206 in onActivityResult, before the Facebook
     * album request is made.
     */
    private CallbackManager callbackManager;

    /**
     * Starts at STAGE_NO_PICTURES_ADDED in initialize and is then changed only by alterButtonData.
     * It selects both the bottom button's text and what a click on that button does.
     */
    private PhotoStage currentStage;

    private ScreenMetrics screenMetrics;

    private CoordinatorLayout photo_identity_photos_left_keep_photo;
    private CoordinatorLayout photo_identity_photos_right_trash_photo;

    /**
     * Whether to fetch the user again when this activity returns to focus
     */
    private boolean makeCallToGetUser;

    /**
     * One-time hints, one for each slot. The hasShown flags make showSnackbars display each hint
     * at most once for the life of this activity instance.
     */
    private Snackbar snackbarKeepPhoto;
    private Snackbar snackbarTrashPhoto;
    private boolean hasShownSnackbarKeepPhoto = false;
    private boolean hasShownSnackbarTrashPhoto = false;

    /**
     * Progress of the two-photo selection. alterButtonData maps each value to the bottom button's
     * label, and handleButtonClicks maps each value to the button's action.
     */
    private enum PhotoStage {
        STAGE_NO_PICTURES_ADDED,
        STAGE_ONE_PICTURE_ADDED,
        STAGE_TWO_PICTURES_ADDED,
        STAGE_TWO_PICTURES_ADDED_SUCCESS,
        STAGE_TWO_PICTURES_ADDED_FAILURE
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        // Clearing both pending flags means a string result that arrives later cannot fill a slot
        // the user backed out of.
        if (this.firstPicBeingTaken) this.firstPicBeingTaken = false;
        if (this.secondPicBeingTaken) this.secondPicBeingTaken = false;

        switch (this.currentStage) {
            case STAGE_NO_PICTURES_ADDED:
                break;
            case STAGE_ONE_PICTURE_ADDED:
                break;
            case STAGE_TWO_PICTURES_ADDED:
                break;
            case STAGE_TWO_PICTURES_ADDED_SUCCESS:
                break;
            case STAGE_TWO_PICTURES_ADDED_FAILURE:
                break;
        }
    }

    @Override
    public void onClick(View v) {
        // The id is stored rather than passed so the same click can be handled again once
        // permission results come back.
        this.tempId = v.getId();
        this.handleButtonClicks();
    }

    @Override
    public void onSliderClick(BaseSliderView slider) {
        // loadPhotosIntoSlider stored each photo's URL in its slider view's bundle under "url".
        // Picking an existing profile photo always fills slot 1, and these photos are not uploaded
        // again.
        Bundle bundle = slider.getBundle();
        String url = bundle.getString("url");
        if (url != null) {
            this.photoUrl1 = url;
            this.insertPhotoInto(this.photo_identity_picture_1, url, 1);
        }

        // The slot is marked taken even if the bundle held no URL. In that case the image and
        // photoUrl1 keep their earlier values.
        this.firstPicTaken = true;
        this.firstPicBeingTaken = false;
        this.alterButtonData();
    }

    /**
     * Finds the custom app bar views and installs the toolbar as the support action bar. It shows
     * a white back arrow and hides the built-in title, putting the title text in its own TextView
     * instead. The top-right checkmark sends its clicks to onClick. This must run after
     * setContentView so the views can be found.
     */
    private void setupToolbar() {
        this.toolbar = (Toolbar) findViewById(R.id.app_bar2);
        this.app_bar_title = (TextView) this.toolbar.findViewById(R.id.app_bar_title);
        this.app_bar_top_right_button = (ImageView) toolbar.findViewById(R.id.app_bar_top_right_button);
        this.app_bar_top_right_button.setOnClickListener(this);

        setSupportActionBar(this.toolbar);

        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeButtonEnabled(true);
        getSupportActionBar().setDisplayShowTitleEnabled(false);

        getSupportActionBar().setHomeAsUpIndicator(ToolbarUtils.getToolbarBackArrow(this, AppConstants.COLOR_WHITE));

        this.toolbar.setBackgroundColor(AppConstants.COLOR_LOVE_LAB_PINK);
        this.app_bar_title.setText("Photo Verification");
        this.app_bar_title.setContentDescription("Photo Verification");
        this.app_bar_title.setTextColor(AppConstants.COLOR_WHITE);
        this.app_bar_top_right_button.setImageResource(R.drawable.ic_checkmark);

        AccessibilityUtils.setBackButtonContentDescription(this);

        // Raises the checkmark and the toolbar above any overlapping sibling views in their
        // parents.
        this.app_bar_top_right_button.bringToFront();
        this.toolbar.bringToFront();
    }

    /**
     * Dispatches the click saved in tempId. The three picker views first pass a permission gate,
     * then picture 1, picture 2 and the bottom button each open a picker dialog or, in the
     * two-photo stage, start the comparison. Any other id, such as the top-right checkmark, resets
     * the counter and matches no case.
     */
    private void handleButtonClicks() {
        int id = this.tempId;
        AppLog.m("id for button = " + id);
        // When image permissions are not fully granted, a click on a picker view only counts as an
        // attempt. For example, three clicks raise the counter from 0 to 3, and the fourth click
        // shows the toast and sets the counter back to 0.
        if ((id == R.id.photo_identity_picture_bottom_button || id == R.id.photo_identity_picture_1 || id == R.id.photo_identity_picture_2 || id == R.id.photo_identity_picture_bottom_button) && !PermissionUtils.getPermissionsForImagesEntirely(this)) {
            if (this.currentNumRequest >= MAX_NUM_REQUEST_ATTEMPTS) {
                AppLog.toast(this, "You must enable photo and write permissions to use this feature");
                this.currentNumRequest = 0;
            } else {
                ++this.currentNumRequest;
            }
        } else {
            // Any click that gets past the gate starts the attempt count over.
            this.currentNumRequest = 0;
            switch (id) {
                case R.id.photo_identity_picture_1:
                    //at most 10 photos per account
                    if (this.totalNumPhotos >= 10) {
                        AppLog.toast(this, "You can only have 10 photos per account, please delete some via your profile page before you add more");
                        return;
                    }

                    //show the picker dialog
                    this.firstPicBeingTaken = true;
                    this.secondPicBeingTaken = false;
                    // Every picker dialog in this method is set up the same way. Its window has
                    // dimming removed, it gets a level code (421 for slot 1, 422 for slot 2), it
                    // shares the camera utility, and this activity is its cancel listener so
                    // onCancel can clear the pending flags.
                    final TrustLevelDialog dialog = new TrustLevelDialog(this, this);
                    Window window = dialog.getWindow();
                    WindowManager.LayoutParams wlp = window.getAttributes();
                    Logger.e("get the attr " + wlp);
                    // Clearing FLAG_DIM_BEHIND keeps the screen behind the dialog at full
                    // brightness.
                    wlp.flags &= ~WindowManager.LayoutParams.FLAG_DIM_BEHIND;
                    window.setAttributes(wlp);
                    dialog.setlvl(421);
                    dialog.setCameraImageUtility(this.cameraImageUtilitiesV2);
                    dialog.setOnCancelListener(this);
                    dialog.show();
                    break;
                case R.id.photo_identity_picture_2:
                    //show the picker dialog
                    this.firstPicBeingTaken = false;
                    // Picture 2 can be tapped in any stage, even before a first photo exists. Its
                    // result goes to slot 2 because only the second flag is set.
                    this.secondPicBeingTaken = true;
                    final TrustLevelDialog dialog2 = new TrustLevelDialog(this, this);
                    Window window2 = dialog2.getWindow();
                    WindowManager.LayoutParams wlp2 = window2.getAttributes();
                    Logger.e("get the attr " + wlp2);
                    wlp2.flags &= ~WindowManager.LayoutParams.FLAG_DIM_BEHIND;
                    window2.setAttributes(wlp2);
                    dialog2.setlvl(422);
                    dialog2.setCameraImageUtility(this.cameraImageUtilitiesV2);
                    dialog2.setOnCancelListener(this);
                    dialog2.show();
                    break;
                case R.id.photo_identity_picture_bottom_button:
                    // What the bottom button does depends on the stage: pick the first photo, pick
                    // the second photo, or compare. The success and failure stages only log.
                    switch (this.currentStage) {
                        case STAGE_NO_PICTURES_ADDED:
                            //at most 10 photos per account
                            if (this.totalNumPhotos >= 10) {
                                AppLog.toast(this, "You can only have 10 photos per account, please delete some via your profile page before you add more");
                                return;
                            }

                            //show the picker dialog
                            this.firstPicBeingTaken = true;
                            // Only the first pending flag is set here. The second flag keeps
                            // whatever value it already had.
                            final TrustLevelDialog dialog3 = new TrustLevelDialog(this, this);
                            Window window3 = dialog3.getWindow();
                            WindowManager.LayoutParams wlp3 = window3.getAttributes();
                            Logger.e("get the attr " + wlp3);
                            wlp3.flags &= ~WindowManager.LayoutParams.FLAG_DIM_BEHIND;
                            window3.setAttributes(wlp3);
                            dialog3.setlvl(421);
                            dialog3.setCameraImageUtility(this.cameraImageUtilitiesV2);
                            dialog3.setOnCancelListener(this);
                            dialog3.show();
                            break;
                        case STAGE_ONE_PICTURE_ADDED:
                            //show second picture picker dialog
                            this.firstPicTaken = true;

                            //show the picker dialog
                            this.secondPicBeingTaken = true;
                            final TrustLevelDialog dialog4 = new TrustLevelDialog(this, this);
                            Window window4 = dialog4.getWindow();
                            WindowManager.LayoutParams wlp4 = window4.getAttributes();
                            Logger.e("get the attr " + wlp4);
                            wlp4.flags &= ~WindowManager.LayoutParams.FLAG_DIM_BEHIND;
                            window4.setAttributes(wlp4);
                            dialog4.setlvl(422);
                            dialog4.setCameraImageUtility(this.cameraImageUtilitiesV2);
                            dialog4.setOnCancelListener(this);
                            dialog4.show();
                            break;
                        case STAGE_TWO_PICTURES_ADDED:
                            //compare
                            makeCallToCompare();
                            AppLog.m("compare photos now!");
                            break;
                        case STAGE_TWO_PICTURES_ADDED_SUCCESS:
                            AppLog.m("success after confirm");
                            break;
                        case STAGE_TWO_PICTURES_ADDED_FAILURE:
                            AppLog.m("failure after failing");
                            break;
                    }
                    break;
            }
        }

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // The camera utility gets the first chance at each result. Codes it owns never reach the
        // branches below, and it reports back through onTaskCompleteV2 instead.
        if (this.cameraImageUtilitiesV2.doesCodeBelongToUtility(requestCode)) {
            this.cameraImageUtilitiesV2.afterOnActivityResult(requestCode, resultCode, data);
        } else {
            super.onActivityResult(requestCode, resultCode, data);
            // A result left in SharedPrefs under "temp_string" is cleared before it is used, so it
            // is handled only once. It is treated as a String result and fills whichever slot is
            // pending.
            String tempResultImage = SharedPrefs.getString("temp_string", null);
            if (tempResultImage != null) {
                SharedPrefs.clearPref("temp_string");
                onTaskComplete(tempResultImage);
                return;
            }

            AppLog.m("requestcode (below super/return in onActivityResult) = " + requestCode);

            // Cancelled results, and RESULT_OK for request codes 20 and 22, need no handling here.
            if (resultCode == RESULT_CANCELED || ((requestCode == 20 && resultCode == RESULT_OK) || (requestCode == 22 && resultCode == RESULT_OK))) {
                return;
            } else if (requestCode == 4 && resultCode == RESULT_OK && data != null) {
                AppLog.m("yalantis testing 521");
                String picId = data.getStringExtra("img");
                if (picId != null) {
                    uploadPhotoAndSet(picId);
                } else {
                    onTaskComplete(null);
                }
            } else if (requestCode == 4 && resultCode == 5) {
                ProgressDialogs.dismissProgressDialog();
            } else if (requestCode == 64206) {
                try {
                    callbackManager.onActivityResult(requestCode, resultCode, data);
                    new FacebookManager(this, this, this);
                    FacebookApi.getAllUserPhotoAlbums(this);

                    new Handler().postDelayed(new Runnable() {
                        public void run() {
                        }
                    }, 500L);
                } catch (Exception e) {
                    e.printStackTrace();
                    AppLog.m("exception hit at NewEditPhotosActivity");
                }
            } else {
                // Any other result only dismisses a progress dialog that may still be showing.
                ProgressDialogs.dismissProgressDialog();
                AppLog.m("when is this getting called? NewPhotoIdentitySelectPhoto 262");
                Logger.e("request code " + requestCode + resultCode);
            }
        }
    }

    @Override
    public void onBackPressed() {
        // The hardware back key takes the same path as the toolbar: backHit finishes the activity
        // with a close animation.
        this.backHit();
    }

    public void onBooleanLoaded(Boolean value, Integer requestTag, Integer resultTag) {
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The order matters. The Facebook SDK is set up before initialize builds its trackers, the
        // layout is inflated before any view is looked up, and setFonts and setupSnackbars run
        // after the views they use have been found.
        super.onCreate(savedInstanceState);
        FacebookSdk.sdkInitialize(this);
        setContentView(R.layout.photo_identity_selectpic_v2);

        this.initialize();
        this.setupToolbar();
        this.setFonts();
        this.setupSnackbars();
    }

    public void onErrorLoaded(String message) {
        // Stops the wheel before showing the message, so the error does not leave the screen
        // blocked.
        this.spinProgressWheel(false);
        AppLog.toast(this, "An error occurred: " + message);
    }

    public void onExceptionThrown(ApiErrorException exception, Integer requestTag) {
    }

    public void onObjectListLoaded(List objectList, Integer requestTag, Integer resultTag) {
        spinProgressWheel(false);
    }

    public void onObjectLoaded(BaseResponse objectBack, Integer requestTag, Integer resultTag) {
        // The wheel is stopped first, whatever object arrives.
        spinProgressWheel(false);

        try {
            // Tag 333 is used in this class for every user-profile load, from initialize and from
            // both FetchUserTask listeners. A null user ends the screen through
            // noPhotosTakeAction. A user with an empty photo list still reaches
            // loadPhotosIntoSlider and leaves the slider empty.
            if (requestTag == 333) {
                this.user = (UserProfile) objectBack;
                if (this.user != null) {
                    this.loadPhotosIntoSlider();
                } else {
                    this.noPhotosTakeAction();
                }
            }

        } catch (ClassCastException e) {

        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {

        }
        // Any menu item, not only home, finishes the screen through backHit.
        this.backHit();
        return true;
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Makes the next onResume fetch the user again and rebuild the slider, so photos added
        // while away show up.
        this.makeCallToGetUser = true;
    }

    /**
     * Handle requests for permissions
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        // Replays the click stored in tempId now that the permission result is known.
        // handleButtonClicks checks the permissions again.
        if (this.currentNumRequest <= MAX_NUM_REQUEST_ATTEMPTS) {
            handleButtonClicks();
            super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        } else {
            AppLog.toast(this, "You must enable photo and write permissions to use this feature");
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Refreshes the button text from the taken flags. On the first resume this replaces the
        // "Select First Photo" text that initialize set.
        this.alterButtonData();
        // Picks up a photo path left in SharedPrefs, uploads it, and puts it into slot 1.
        this.checkRecentPhoto();

        // This is false on the first resume after onCreate, because initialize has already loaded
        // the user. It becomes true only after onPause or onStop.
        if (this.makeCallToGetUser) {
            this.makeCallToGetUser = false;
            FetchUserTask fetchUserTask = new FetchUserTask(this, new TaskCompleteListenerV2() {
                @Override
                public void onTaskCompleteV2(Object result) {

                }

                @Override
                public void onTaskCompleteV2(Object result, int customTag) {
                    // A status code of 666 wipes all persisted prefs and shows the login-expired
                    // toast. It then starts LandingPage as a new task with the back stack cleared.
                    if (result != null && result instanceof ApiErrorException && ((ApiErrorException) result).getStatusCode() == 666) {
                        PersistenceHelper.deleteAllPrefsData(true);
                        Intent i = new Intent(NewPhotoIdentitySelectPhoto.this, LandingPage.class);
                        i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                        AppLog.toast(NewPhotoIdentitySelectPhoto.this, MyApplication.getAppContext().getString(R.string.login_expired));
                        startActivity(i);
                    } else if (customTag == 1021) {
                        try {
                            UserProfile user = (UserProfile) result;
                            onObjectLoaded(user, 333, null);
                        } catch (Exception e) {
                            onObjectLoaded(null, 333, null);
                        }
                    }
                }
            });
            // The thread-pool executor lets this fetch run at the same time as other AsyncTasks,
            // instead of waiting in the default serial queue.
            fetchUserTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        }

    }

    @Override
    protected void onStop() {
        super.onStop();
        // Like onPause, this makes the next onResume reload the user.
        this.makeCallToGetUser = true;
    }

    public void onStringLoaded(String objectBack, Integer requestTag, Integer resultTag) {

    }

    @Override
    public void onTaskComplete(Object result) {
        if (result != null && result instanceof ApiErrorException && ((ApiErrorException) result).getStatusCode() == 666) {
            PersistenceHelper.deleteAllPrefsData(true);
            Intent i = new Intent(NewPhotoIdentitySelectPhoto.this, LandingPage.class);
            i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            AppLog.toast(NewPhotoIdentitySelectPhoto.this, MyApplication.getAppContext().getString(R.string.login_expired));
            startActivity(i);
            return;
        }

        this.spinProgressWheel(false);
        // The 666 check above runs before this null check, because a null result is not an
        // ApiErrorException.
        if (result == null) return;

        if (result instanceof MatchResult) {
            MatchResult match = (MatchResult) result;
            match.getMatch_score();
            boolean isMatch = match.isMatched();

            // The match flag goes to the result screen along with both URLs. photoUrl1 is always
            // sent as "successImageUrl" and photoUrl2 as "failImageUrl", whatever the outcome.
            Intent i = new Intent(this, NewVerifyPhotoResultActivity.class);
            i.putExtra("result", isMatch);
            i.putExtra("successImageUrl", this.photoUrl1);
            i.putExtra("failImageUrl", this.photoUrl2);
            startActivity(i);
            try {
                overridePendingTransition(R.anim.modal_activity_open_enter, 0);
            } catch (Exception e) {
            }
        } else if (result instanceof ApiErrorException) {
            ApiErrorException exception = (ApiErrorException) result;
            String issueWithRequest = exception.getMessage();
            // Falls back to getErr when the exception has no message.
            AppLog.toast(this, "An error occurred: " + (issueWithRequest == null ? exception.getErr() : issueWithRequest));
        } else {
            if (result instanceof String) {
                AppLog.m("String type. URL = " + result.toString());
                // The two checks are independent. Each one fills its own slot, clears its own
                // pending flag, and then recomputes the stage.
                if (this.firstPicBeingTaken) {
                    this.photoUrl1 = result.toString();
                    this.firstPicTaken = true;
                    this.firstPicBeingTaken = false;

                    this.insertPhotoInto(this.photo_identity_picture_1, result.toString(), 1);
                    this.alterButtonData();
                }

                if (this.secondPicBeingTaken) {
                    this.photoUrl2 = result.toString();
                    this.secondPicTaken = true;
                    this.secondPicBeingTaken = false;
                    this.insertPhotoInto(this.photo_identity_picture_2, result.toString(), 2);
                    this.alterButtonData();
                }
            }

            if (result instanceof List) {
                AppLog.m("List of Strings type");
                AppLog.m("size of list = " + ((List) result).size());
            }

            if (result instanceof Boolean) {
                Boolean resultBool = (Boolean) result;
                if (resultBool == null) resultBool = false;
                AppLog.toast(this, "Photo comparison was : " + resultBool.toString());
                if (resultBool) {
                    // Besides the toast, a true result changes the top-right icon to its selected
                    // form and sets proceedBool.
                    this.app_bar_top_right_button.setImageDrawable(ContextCompat.getDrawable(this, R.drawable.ic_checkmark_selected));
                    this.proceedBool = true;
                }
            }
        }

    }

    @Override
    public void onTaskCompleteV2(Object result) {
        // Forwards to the two-argument form with a tag of -1.
        onTaskCompleteV2(result, -1);
    }

    @Override
    public void onTaskCompleteV2(Object result, int customTag) {
        // Handles results from the camera utility and from the Facebook and Instagram requests,
        // keyed by customTag. A 666 error signs out like everywhere else. Otherwise the progress
        // dialog is dismissed, and a null result only shows a generic error toast.
        if (result != null && result instanceof ApiErrorException && ((ApiErrorException) result).getStatusCode() == 666) {
            PersistenceHelper.deleteAllPrefsData(true);
            Intent i = new Intent(NewPhotoIdentitySelectPhoto.this, LandingPage.class);
            i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            AppLog.toast(NewPhotoIdentitySelectPhoto.this, MyApplication.getAppContext().getString(R.string.login_expired));
            startActivity(i);
        } else {
            AppLog.m("onTaskCompleteV2 hit");
            AppLog.m("customTag = " + customTag);
            try {
                ProgressDialogs.dismissProgressDialog();
            } catch (Exception e1) {
            }

            if (result == null) {
                AppLog.toast(this, "An error occurred");
                return;
            }

            switch (customTag) {
                case CameraImageUtilities.TAG_CROP_ERROR:
                    String urlback = (String) result;
                    break;
                case CameraImageUtilities.TAG_CROP_SUCCESS:
                    CameraImageUtilities.CameraResult cameraResult = (CameraImageUtilities.CameraResult) result;
                    break;
                case CameraImageUtilities.TAG_UPLOAD_SUCCESS:
                    String newVersionResult = (String) result;
                    // A slot 1 upload is sent on through uploadPhotoAndSet, which adds it to the
                    // account before showing it. Otherwise onTaskComplete puts the URL into slot 2
                    // if that slot is pending. This matches the snackbar texts: photo 1 is kept
                    // and photo 2 is not saved.
                    if (this.firstPicBeingTaken) {
                        this.uploadPhotoAndSet(newVersionResult);
                    } else {
                        this.onTaskComplete(newVersionResult);
                    }
                    break;
                case CameraImageUtilities.TAG_UPLOAD_ERROR:
                    String imageFailUrl = (String) result;

                    break;
                case CameraImageUtilities.TAG_PHOTO_CANCEL:
                    String confirmUrl = (String) result;
                    break;
                case CameraImageUtilities.TAG_PHOTO_UNKNOWN_ERROR:
                    String yalantisUrl = (String) result;
                    break;
                case CameraImageUtilities.TAG_PHOTO_BAD_URL:
                    String confirmIPL = (String) result;
                    break;
                case 1007:
                case 1016:
                    // Tags 1007 and 1016 must carry an AlbumsResponse. The album list screen opens
                    // only if at least one album exists, and a null or empty list gets the same
                    // toast.
                    List<FacebookDataObject.FacebookAlbum> albums = FacebookManager.getFacebookDataObjectBuilt((FacebookDataObject.AlbumsResponse) result).getFacebookPhotoAlbums();
                    if (albums != null) {
                        if (albums.size() > 0) {
                            try {
                                // The flag is saved in SharedPrefs before the album list opens.
                                SharedPrefs.save("photo_verification_step", true);
                                Intent i = new Intent(this, FacebookAlbumListActivity.class);
                                this.startActivity(i);
                                overridePendingTransition(R.anim.fragment_open_enter, 0);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        } else {
                            AppLog.toast(this, "You don't have any facebook albums. Please select a different source");
                        }
                    } else {
                        AppLog.toast(this, "You don't have any facebook albums. Please select a different source");
                    }
                    break;
                case 1013:
                    AppLog.toast(this, "An error occurred while trying to get your facebook albums");
                    break;
                case 1029:
                    // Tag 1029 carries an InstagramResponse. Its media are turned into a map from
                    // id to image URL, which is stored with GsonDataStore. The grid opens only if
                    // that store succeeds, and the "name" extra identifies this screen.
                    InstagramData.InstagramResponse response = (InstagramData.InstagramResponse) result;
                    InstagramData.InstagramMedia[] instagramDataArray = response.getData();

                    final Map<String, String> instagramPhotoIDUrls = new HashMap<>();

                    for (InstagramData.InstagramMedia instagramMedia : instagramDataArray) {
                        String id = instagramMedia.getId();
                        String imageUrl = null;
                        try {
                            // Any missing link in the images, standard-resolution or url chain
                            // throws here and leaves imageUrl null.
                            imageUrl = instagramMedia.getImages().getStandard_resolution().getUrl();
                        } catch (NullPointerException ex) {
                            //Image url is null
                        }

                        if (imageUrl == null) {
                            //Image url is null. We fall back to the link to show as the image
                            imageUrl = instagramMedia.getLink();
                        }

                        // Items with a null id or no usable URL are skipped. If two items share an
                        // id, the later one replaces the earlier.
                        String idTimeStamp = id;

                        if (id != null && imageUrl != null) {
                            instagramPhotoIDUrls.put(idTimeStamp, imageUrl);
                        }
                    }
                    InstagramData instagramData = new InstagramData();
                    instagramData.setInstagramPhotoIDUrls(instagramPhotoIDUrls);
                    boolean result1 = GsonDataStore.putGsonData(DataType.INSTAGRAMDATAOBJECT, instagramData);

                    if (result1) {
                        Intent i = new Intent(this, InstagramPhotoGrid.class);
                        i.putExtra("name", "NewPhotoIdentitySelectPhoto");
                        startActivity(i);
                        overridePendingTransition(R.anim.activity_open_enter, 0);
                    }
                    break;
            }
        }
    }

    private void backHit() {
        // Finishes first, then swaps in the close animation. A failure of the animation call is
        // ignored.
        finish();
        try {
            overridePendingTransition(0, R.anim.activity_close_exit);
        } catch (Exception e) {
        }
    }

    private void setupSnackbars() {
        // Each snackbar is anchored to its own CoordinatorLayout, shows its hint for 3000, and
        // uses the brand pink background.
        this.photo_identity_photos_left_keep_photo = (CoordinatorLayout) findViewById(R.id.photo_identity_photos_left_keep_photo);
        this.photo_identity_photos_right_trash_photo = (CoordinatorLayout) findViewById(R.id.photo_identity_photos_right_trash_photo);

        this.snackbarKeepPhoto = Snackbar.make(this.photo_identity_photos_left_keep_photo, "Remember, This photo will be kept; make sure you like it!", 3000);
        View sbView_1 = this.snackbarKeepPhoto.getView();
        sbView_1.setBackgroundColor(AppConstants.COLOR_LOVE_LAB_PINK);
        TextView textView1 =  (TextView) sbView_1.findViewById(R.id.snackbar_text);
        if (textView1 != null) {
            // Allows up to 8 lines, so the long hint wraps instead of being cut at the default
            // line limit.
            textView1.setMaxLines(8);
        }

        this.snackbarTrashPhoto = Snackbar.make(this.photo_identity_photos_right_trash_photo, "Remember, this photo will not be saved in your profile.", 3000);
        View sbView_2 = this.snackbarTrashPhoto.getView();
        sbView_2.setBackgroundColor(AppConstants.COLOR_LOVE_LAB_PINK);
        TextView textView2 =  (TextView) sbView_2.findViewById(R.id.snackbar_text);
        if (textView2 != null) {
            textView2.setMaxLines(8);
        }
    }

    private void checkRecentPhoto() {
        AppLog.m("checkRecentPhoto hit");

        // The path is cleared before it is used, so each stored path is uploaded once even if
        // onResume runs again.
        String recentPhotoString = SharedPrefs.getString("most_recent_photo_added", null);
        SharedPrefs.clearPref("most_recent_photo_added");
        if (recentPhotoString != null) {
            uploadPhotoAndSet(recentPhotoString);
        }

    }

    private void alterButtonData() {
        // The stage comes from the taken flags, and the second flag wins. For example, first false
        // and second true gives STAGE_TWO_PICTURES_ADDED. If neither flag is set the stage is left
        // unchanged, and it never moves back to an earlier stage here.
        if (this.firstPicTaken) this.currentStage = PhotoStage.STAGE_ONE_PICTURE_ADDED;
        if (this.secondPicTaken) this.currentStage = PhotoStage.STAGE_TWO_PICTURES_ADDED;

        AppLog.m("current stage is = " + this.currentStage.toString());

        switch (this.currentStage) {
            case STAGE_NO_PICTURES_ADDED:
                this.photo_identity_picture_bottom_button.setText("Choose Your First Photo");
                break;
            case STAGE_ONE_PICTURE_ADDED:
                this.photo_identity_picture_bottom_button.setText("Choose Your Second Photo");
                break;
            case STAGE_TWO_PICTURES_ADDED:
                this.photo_identity_picture_bottom_button.setText("Click to Compare Photos");
                break;
            case STAGE_TWO_PICTURES_ADDED_SUCCESS:
                this.photo_identity_picture_bottom_button.setText("Success! Move to the Next Step");
                break;
            case STAGE_TWO_PICTURES_ADDED_FAILURE:
                this.photo_identity_picture_bottom_button.setText("Try Again");
                break;
        }
    }

    /**
     * Finds the views, sets the placeholders and clears all selection state. It then loads the
     * user: a cached user goes straight to onObjectLoaded, otherwise it spins the wheel and
     * fetches. The views and screenMetrics must be ready first, because a cached user fills the
     * slider right away.
     */
    private void initialize() {
        //The user is only fetched again after this screen has been paused or stopped
        this.makeCallToGetUser = false;

        this.screenMetrics = new ScreenMetrics(this);

        this.cameraImageUtilitiesV2 = new CameraImageUtilities(this, this, true, true, this);
        this.currentNumRequest = 0;
        this.photo_identity_rel_layout_1 = (RelativeLayout) findViewById(R.id.photo_identity_rel_layout_1);
        this.photo_identity_photos_layout = (LinearLayout) findViewById(R.id.photo_identity_photos_layout);
        this.photo_identity_picture_1 = (ImageView) findViewById(R.id.photo_identity_picture_1);
        this.photo_identity_picture_2 = (ImageView) findViewById(R.id.photo_identity_picture_2);
        this.photo_identity_picture_bottom_button = (Button) findViewById(R.id.photo_identity_picture_bottom_button);
        this.user_photos_slider = (SliderLayout) findViewById(R.id.user_photos_slider);

        // Both slots start with the rounded blank profile image until a photo is chosen.
        Picasso.with(this).load(R.drawable.blank_profile_image).transform(new ImageUtilities.RoundedTransformation()).into(this.photo_identity_picture_1);
        Picasso.with(this).load(R.drawable.blank_profile_image).transform(new ImageUtilities.RoundedTransformation()).into(this.photo_identity_picture_2);

        // Removing the transformation method shows the button text in mixed case instead of all
        // caps.
        this.photo_identity_picture_bottom_button.setTransformationMethod(null);

        this.photo_identity_picture_bottom_button.setText("Select First Photo");

        this.photo_identity_picture_bottom_button.setOnClickListener(this);
        this.photo_identity_picture_1.setOnClickListener(this);
        this.photo_identity_picture_2.setOnClickListener(this);

        this.currentStage = PhotoStage.STAGE_NO_PICTURES_ADDED;

        this.photoUrl2 = null;
        this.photoUrl1 = null;

        this.proceedBool = false;

        this.secondPicValid = false;
        this.firstPicValid = false;

        this.secondPicTaken = false;
        this.firstPicTaken = false;

        this.secondPicBeingTaken = false;
        this.firstPicBeingTaken = false;

        this.profileTracker = FacebookManager.buildProfileTracker();
        this.accessTokenTracker = FacebookManager.buildAccessTokenTracker();
        this.callbackManager = FacebookManager.buildCallbackManager();

        // A cached user skips the network. Otherwise FetchUserTask loads the user and calls
        // onObjectLoaded from its listener.
        this.user = GsonDataStore.getGsonUserObject();
        if (this.user == null) {
            this.spinProgressWheel(true);
            FetchUserTask fetchUserTask = new FetchUserTask(this, new TaskCompleteListenerV2() {
                @Override
                public void onTaskCompleteV2(Object result) {

                }

                @Override
                public void onTaskCompleteV2(Object result, int customTag) {
                    if (result != null && result instanceof ApiErrorException && ((ApiErrorException) result).getStatusCode() == 666) {
                        PersistenceHelper.deleteAllPrefsData(true);
                        Intent i = new Intent(NewPhotoIdentitySelectPhoto.this, LandingPage.class);
                        i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                        AppLog.toast(NewPhotoIdentitySelectPhoto.this, MyApplication.getAppContext().getString(R.string.login_expired));
                        startActivity(i);
                    } else if (customTag == 1021) {
                        try {
                            UserProfile user = (UserProfile) result;
                            onObjectLoaded(user, 333, null);
                        } catch (Exception e) {
                            AppLog.toast(NewPhotoIdentitySelectPhoto.this, "An error occurred");
                            onObjectLoaded(null, 333, null);
                        }
                    }
                }
            });
            fetchUserTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        } else {
            // This goes through the same tag-333 path as a fetched user, so the slider is filled
            // in either case.
            this.onObjectLoaded(this.user, 333, 0);
        }
    }

    /**
     * Requires this.user to be set. The photo count goes to MyApplication.number and
     * totalNumPhotos, and totalNumPhotos drives the limit of 10. The slider is emptied first, so a
     * reload in onResume does not add duplicate slides.
     */
    private void loadPhotosIntoSlider() {
        List<Photo> photos = this.user.getPhotos();
        MyApplication.number = photos.size();
        this.totalNumPhotos = photos.size();
        int count = 0;
        if (this.photo_map == null) this.photo_map = new HashMap<>();
        this.photo_map.clear();
        this.user_photos_slider.removeAllSliders();
        for (Photo photo : photos) {
            this.photo_map.put(count, photo);
            ++count;
        }

        for (Integer key : this.photo_map.keySet()) {
            LoveLabSliderView textSliderView = new LoveLabSliderView(this, LoveLabSliderView.SliderViewType.LOVE_LAB_CUSTOM1);
            Photo photo = this.photo_map.get(key);
            // Photos without a URL get no slide, but they still count toward the total.
            if (photo != null) {
                String url = photo.getUrl();
                if (url != null) {
                    Boolean isVerified = photo.isVerified();
                    if (isVerified == null) isVerified = false;
                    textSliderView.showBadge(isVerified);
                    textSliderView.description("");
                    textSliderView.image(url);
                    textSliderView.setScaleType(BaseSliderView.ScaleType.Fit);
                    textSliderView.setOnSliderClickListener(this);

                    //add data to the slider for communicating the photo url for selecting
                    textSliderView.bundle(new Bundle());
                    textSliderView.getBundle().putString("url", url);

                    this.user_photos_slider.addSlider(textSliderView);
                }
            }
        }
        this.user_photos_slider.setPresetTransformer(AppConstants.ANIM_DEPTH_PAGE);
        this.user_photos_slider.setPresetIndicator(SliderLayout.PresetIndicators.Center_Bottom);
        this.user_photos_slider.setDuration(6000L);
        // Auto-cycling is stopped, so the user moves through the slides by hand.
        this.user_photos_slider.stopAutoCycle();

        // Padding of 15% of the screen width on each side, with clipping off, lets neighbouring
        // slides show at the edges. For example, a width of 1080 px gives 162 px on each side.
        int padding = (int) (this.screenMetrics.getPixelsWidth() * .15);
        this.user_photos_slider.setClipToPadding(false);
        this.user_photos_slider.setPadding(padding, 0, padding, 0);
    }

    /**
     * Shows the slot's one-time snackbar, then loads the image with FaceCircleTransformation for
     * that slot. An empty or null URL shows the launcher icon instead, and load errors are
     * ignored. Slots other than 1 and 2 show no snackbar.
     */
    private void insertPhotoInto (ImageView view, String url, int slot) {
        if (view != null) {

            this.showSnackbars(slot);

            if (StringUtils.isNullOrEmpty(url)) {
                Picasso.with(this).load(R.drawable.ic_launcher).transform(new FaceCircleTransformation(slot)).into(view);
            } else {
                try {
                    Picasso.with(this).load(url).transform(new FaceCircleTransformation(slot)).into(view);
                } catch (Exception e) {
                }
            }
        }
    }

    private void setFonts() {
        try {
            // Font failures are ignored, and the default typeface stays.
            AppUtils.setFont(this, this.app_bar_title, null, null, false);
            AppUtils.setFont(this, null, null, this.photo_identity_picture_bottom_button, false);
        } catch (Exception e) {

        }
    }

    /**
     * Shows or dismisses the shared progress dialog. Errors from either call are ignored, so
     * callbacks can keep running.
     */
    private void spinProgressWheel(boolean switchOn) {
        if (switchOn) {
            try {
                ProgressDialogs.showProgressDialog(this, "Loading", "Please Wait...", true);
            } catch (Exception e) {
            }
        } else {
            try {
                ProgressDialogs.dismissProgressDialog();
            } catch (Exception e) {
            }
        }
    }

    private void makeCallToCompare () {
        // Face counts for the two photos come from SharedPrefs, and 0 means no value was stored.
        // For example, with 2 and 0, faceCount is 2. With 1 and 3, faceCount is 3, because a
        // non-zero second value wins.
        int valid1 = SharedPrefs.getInt("photo_compare_1", 0);
        int valid2 = SharedPrefs.getInt("photo_compare_2", 0);

        AppLog.m("photo1Faces = " + valid1);
        AppLog.m("photo2Faces = " + valid2);

        int faceCount = 0;

        if (valid1 != 0) faceCount = valid1;
        if (valid2 != 0) faceCount = valid2;

        // A match is requested only when each photo has exactly one face. The MatchResult or
        // ApiErrorException comes back through onTaskComplete, which is passed as the listener.
        if (valid1 == 1 && valid2 == 1) {
            //valid comparison
            AppLog.m("photoUrl1 = " + this.photoUrl1);
            AppLog.m("photoUrl2 = " + this.photoUrl2);
            spinProgressWheel(true);
            PhotoMatchTask photoMatchTask = new PhotoMatchTask(this, null, this.photoUrl1, this.photoUrl2, this);
            // Unlike the other tasks in this class, this one runs on the default serial executor.
            photoMatchTask.execute();
        } else {
            //each photo must show exactly one face to be compared
            final TrustLevelDialog dialog = new TrustLevelDialog(this, this, Integer.toString(faceCount));
            Window window = dialog.getWindow();
            WindowManager.LayoutParams wlp = window.getAttributes();
            Logger.e("get the attr " + wlp);
            dialog.setlvl(410);
            wlp.flags &= ~WindowManager.LayoutParams.FLAG_DIM_BEHIND;
            window.setAttributes(wlp);
            dialog.show();
        }
    }

    /**
     * Wraps the path in a single Photo tagged "album" and runs PhotoUploadTask. The wheel shown
     * here is stopped in onPostExecute. If the upload does not fail, the path becomes slot 1.
     */
    private void uploadPhotoAndSet (final String imagePath) {
        this.spinProgressWheel(true);

        Photo photo = new Photo();
        photo.setUrl(imagePath);
        photo.setTag("album");
        photo.setDimension("500 * 500");

        List<Photo> photos = new ArrayList<>();
        photos.add(photo);

        new PhotoUploadTask(photos, imagePath)
                .executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    private void noPhotosTakeAction () {
        // The user is told why, and the screen closes.
        AppLog.toast(this, "Oops! You must have at least one photo in your gallery to complete this step. please add one or more photos to your gallery and then try again");
        this.finish();
    }

    //Uploads the chosen photo, then shows it as the first photo
    private class PhotoUploadTask extends AsyncTask<Void, Void, List<Photo>> {
        /**
         * The photos to add, the path to show in slot 1 afterwards, and any non-666 error from the
         * upload.
         */
        private List<Photo> photos;
        private String recentPhotoFinal;
        private ApiErrorException uploadError;

        PhotoUploadTask(List<Photo> photos, String recentPhotoFinal) {
            this.photos = photos;
            this.recentPhotoFinal = recentPhotoFinal;
        }

        @Override
        protected List<Photo> doInBackground(Void... aVoid) {

            User user = new User();
            Photo[] photos = new Photo[this.photos.size()];
            for (int i = 0; i < this.photos.size(); i++) {
                photos[i] = this.photos.get(i);
            }

            user.setPhotos(photos);
            try {
                user = ApiCalls.addPhotos(user);
            } catch (ApiErrorException exception) {
                user = null;
                final int statusCode = exception.getStatusCode();

                if (statusCode == 666) {
                    PersistenceHelper.deleteAllPrefsData(true);
                    Intent i = new Intent(NewPhotoIdentitySelectPhoto.this, LandingPage.class);
                    i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                    AppLog.toast(NewPhotoIdentitySelectPhoto.this, MyApplication.getAppContext().getString(R.string.login_expired));
                    startActivity(i);
                    return null;
                }
                this.uploadError = exception;
            }

            List<Photo> returnList = new ArrayList<>();
            try {
                // If the upload failed, user is null, so the call throws. The exception is caught
                // and an empty list is returned.
                returnList = Arrays.asList(user.getPhotos());
            } catch (Exception e) {
            }

            return returnList;
        }

        @Override
        protected void onPostExecute(List<Photo> photos) {
            // Runs on the UI thread. A stored upload error goes to onTaskComplete, which shows its
            // message as a toast.
            super.onPostExecute(photos);
            NewPhotoIdentitySelectPhoto.this.spinProgressWheel(false);
            if (this.uploadError != null) {
                NewPhotoIdentitySelectPhoto.this.onTaskComplete(this.uploadError);
                return;
            }
            // Unless the upload failed, slot 1 takes the path given to the task, whatever list
            // doInBackground returned.
            NewPhotoIdentitySelectPhoto.this.firstPicTaken = true;
            NewPhotoIdentitySelectPhoto.this.firstPicBeingTaken = false;
            NewPhotoIdentitySelectPhoto.this.photoUrl1 = this.recentPhotoFinal;
            NewPhotoIdentitySelectPhoto.this.insertPhotoInto(NewPhotoIdentitySelectPhoto.this.photo_identity_picture_1, this.recentPhotoFinal, 1);
            NewPhotoIdentitySelectPhoto.this.alterButtonData();
        }
    }

    //Shows each slot's snackbar the first time a photo is put into that slot
    private void showSnackbars (int slot) {
        switch (slot) {
            case 1:
                if (!this.hasShownSnackbarKeepPhoto) {
                    this.hasShownSnackbarKeepPhoto = true;
                    this.snackbarKeepPhoto.show();
                }
                break;
            case 2:
                if (!this.hasShownSnackbarTrashPhoto) {
                    this.hasShownSnackbarTrashPhoto = true;
                    this.snackbarTrashPhoto.show();
                }
                break;
        }
    }
}
