/*
 * Lets the user pick one of their profile photos from a swipeable slider as the photo to verify
 * against, checks that it shows exactly one face, and then moves on to the selfie step in
 * CameraProofActivity2. onResume refetches the user and rebuilds the slider unless a loading
 * dialog is marked as up. Tapping a slide toggles the selection, which stores firstPhotoUrl and
 * enables the continue button. Continue downloads that photo, counts faces off the main thread in
 * FaceDetectTask, and on a count of 1 shows a dialog whose dismissal starts the next activity. The
 * floating menu adds photos from Facebook, Instagram, camera or gallery; results return through
 * onActivityResult and the tagged onTaskCompleteV2 switch, with SharedPrefs keys carrying values
 * between screens.
 */
package com.bribelia.trust.lovelab.newuistuff;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.support.design.widget.CoordinatorLayout;
import android.support.design.widget.Snackbar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.text.Html;
import android.view.Gravity;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.daimajia.androidanimations.library.Techniques;
import com.daimajia.slider.library.SliderLayout;
import com.daimajia.slider.library.SliderTypes.BaseSliderView;
import com.daimajia.slider.library.Tricks.ViewPagerEx;
import com.facebook.AccessTokenTracker;
import com.facebook.CallbackManager;
import com.facebook.FacebookSdk;
import com.facebook.ProfileTracker;
import com.github.clans.fab.FloatingActionButton;
import com.github.clans.fab.FloatingActionMenu;
import com.bribelia.trust.lovelab.R;
import com.bribelia.trust.lovelab.adapters.LoveLabSliderView;
import com.bribelia.trust.lovelab.chatcallbacks.AppConstants;
import com.bribelia.trust.lovelab.datapersist.DataType;
import com.bribelia.trust.lovelab.datapersist.GsonDataStore;
import com.bribelia.trust.lovelab.entity.Photo;
import com.bribelia.trust.lovelab.entity.SocialAccount;
import com.bribelia.trust.lovelab.entity.UserProfile;
import com.bribelia.trust.lovelab.facebook.FacebookApi;
import com.bribelia.trust.lovelab.facebook.FacebookManager;
import com.bribelia.trust.lovelab.facebook.FacebookDataObject.AlbumsResponse;
import com.bribelia.trust.lovelab.facebook.FacebookDataObject.FacebookAlbum;
import com.bribelia.trust.lovelab.fromoldapp.MyApplication;
import com.bribelia.trust.lovelab.fromoldapp.backend.FetchUserTask;
import com.bribelia.trust.lovelab.fromoldapp.backend.PhotoUploadTask;
import com.bribelia.trust.lovelab.fromoldapp.utils.AppUtils;
import com.bribelia.trust.lovelab.fromoldapp.utils.FaceRectTransformation;
import com.bribelia.trust.lovelab.fromoldapp.utils.ProgressDialogs;
import com.bribelia.trust.lovelab.fromoldapp.utils.TaskCompleteListener;
import com.bribelia.trust.lovelab.fromoldapp.utils.TaskCompleteListenerV2;
import com.bribelia.trust.lovelab.fromoldapp.utils.TrustLevelDialog;
import com.bribelia.trust.lovelab.fromoldapp.utils.UserProfilePrefs;
import com.bribelia.trust.lovelab.instagram.InstagramData;
import com.bribelia.trust.lovelab.instagram.InstagramRepository;
import com.bribelia.trust.lovelab.misc.AppLog;
import com.bribelia.trust.lovelab.utilities.AccessibilityUtils;
import com.bribelia.trust.lovelab.utilities.AnimationUtils;
import com.bribelia.trust.lovelab.utilities.CameraImageUtilities;
import com.bribelia.trust.lovelab.utilities.CloudRailOAuth;
import com.bribelia.trust.lovelab.utilities.ImageUtilities;
import com.bribelia.trust.lovelab.utilities.ScreenMetrics;
import com.bribelia.trust.lovelab.utilities.SharedPrefs;
import com.bribelia.trust.lovelab.utilities.StringUtils;
import com.bribelia.trust.lovelab.utilities.ToolbarUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Serves as its own click, slider-click, page-change, menu-toggle and task-result listener, so all
 * of those callbacks run on this one instance and share its fields.
 */
public class CameraProofActivity1 extends AppCompatActivity implements View.OnClickListener, BaseSliderView.OnSliderClickListener, ViewPagerEx.OnPageChangeListener, FloatingActionMenu.OnMenuToggleListener, TaskCompleteListenerV2 {

    private Button selfie_next_button;
    private ScreenMetrics dataManager;
    private SliderLayout slider;
    private FloatingActionMenu fabMenu;
    private Toolbar app_bar;
    /**
     * Set on the first non-empty selection so the "press continue" hint appears only once per
     * activity instance.
     */
    private boolean firstSelectionDone;
    /**
     * Url of the selected photo, or null when nothing is selected; continue downloads it and it is
     * sent as the "url" extra to CameraProofActivity2.
     */
    private String firstPhotoUrl;
    /**
     * Maps slider position 0..n-1 to the photo at that index in the list returned by getPhotos;
     * cleared and refilled on every reload.
     */
    private HashMap<Integer, Photo> photo_map = new HashMap<>();
    private int totalNumPhotos;
    /**
     * Toggle state for onSliderClick; cleared whenever the slider scrolls.
     */
    private boolean isSelected;
    private CameraImageUtilities cameraImageUtilitiesV2;
    private FaceRectTransformation faceDetection;
    private boolean confirmDialogUp;
    private TextView top_text_view;
    private UserProfile user;
    private CoordinatorLayout coordinatorLayout;
    private CallbackManager callbackManager;
    private AccessTokenTracker accessTokenTracker;
    private ProfileTracker profileTracker;
    private Snackbar snackbar;
    private RelativeLayout surrounding_layout;
    private RelativeLayout base_layout;
    /**
     * Guards the intro message so it shows only after the first successful reload, not on every
     * onResume.
     */
    private boolean firstLoadInDone;
    /**
     * The most recently started MessageTask; an older task compares itself with this field and
     * leaves the text alone if a newer message took over.
     */
    private MessageTask messageUserTop;
    private FloatingActionButton fabLL, fabFB, fabCamera, fabGallery, fabInstagram;
    private TextView app_bar_title;
    /**
     * True while a continue check is running; while it is set, onResume and upload completion skip
     * reloadUserAndSlider so the slider is not rebuilt mid-check. Failures and
     * facesConfirmedMoveOn set it back to false.
     */
    private boolean loadingDialogUp;
    /**
     * Backgrounds drawn around the slider to show whether a photo is selected; setWhichPhoto swaps
     * between them.
     */
    private static final int PHOTO_BACKGROUND_SELECTED = R.drawable.custom_square_background_photos_selected;
    private static final int PHOTO_BACKGROUND_UNSELECTED = R.drawable.custom_square_background_photos_unselected;
    /**
     * Passed through Html.fromHtml, so the <b> tags render as bold; shown for 8200 ms after the
     * first load.
     */
    private static final String myLocalIntroText = "Choose the photo you would like to verify with. Remember, <b>this photo will be kept on your profile</b>, so make sure you like it! If you want to add new photos, select the plus button to the bottom right";
    private RelativeLayout message_and_item_layout;

    /**
     * Finishes first and then swaps in the close animation; a failure to override the transition
     * is ignored so leaving still happens.
     */
    private void backHit() {
        finish();
        try {
            overridePendingTransition(0, R.anim.activity_close_exit);
        } catch (Exception e) {

        }
    }

    /**
     * Clears loadingDialogUp so the next onResume reloads again, then shows the dialog. Clearing
     * FLAG_DIM_BEHIND keeps the screen behind the dialog from being darkened.
     */
    private void facesConfirmedMoveOn() {
        loadingDialogUp = false;
        TrustLevelDialog dialog = new TrustLevelDialog(this, this, "Take Your Verification Photo", "Now it\'s time to take your verification self photo. Remember, THIS WILL NOT BE SAVED, so just give us your best smile and make sure there is plenty of lighting.", "Ready!");
        dialog.setlvl(427);
        Window window = dialog.getWindow();
        WindowManager.LayoutParams params = window.getAttributes();
        params.flags &= ~WindowManager.LayoutParams.FLAG_DIM_BEHIND;
        window.setAttributes(params);

        // The next activity starts only on dismissal, so any way the dialog closes leads forward
        // to the selfie step.
        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                Intent intent = new Intent(CameraProofActivity1.this, CameraProofActivity2.class);
                // firstPhotoUrl is read when the dialog is dismissed, so the extra carries the url
                // selected at that moment.
                intent.putExtra("url", firstPhotoUrl);
                startActivity(intent);
                try {
                    overridePendingTransition(R.anim.modal_activity_close_enter, 0);
                } catch (Exception e) {

                }
            }
        });
        dialog.show();
        confirmDialogUp = true;
    }

    /**
     * Both the container and the text are made visible before animating, because setDefaults hides
     * the text and onMenuToggle hides the container. The text is then raised above the slider.
     */
    private void fadeInTextSlow(String msg) {
        top_text_view.setText(Html.fromHtml(msg));
        message_and_item_layout.setVisibility(View.VISIBLE);
        top_text_view.setVisibility(View.VISIBLE);
        AnimationUtils.animateMyView(top_text_view, 400, Techniques.FadeInUp);
        top_text_view.bringToFront();
    }

    /**
     * Only runs the 400 ms fade-out animation and leaves visibility as it is; the next
     * fadeInTextSlow sets both views visible again.
     */
    private void fadeOutTextSlow() {
        AnimationUtils.animateMyView(top_text_view, 400, Techniques.FadeOutDown);
    }

    /**
     * Binds the views and wires the continue button. Its "continue" tag is what onClick matches on
     * to start the photo check.
     */
    private void initUI() {
        base_layout = (RelativeLayout) findViewById(R.id.camera_proof_activity_1);
        coordinatorLayout = (CoordinatorLayout) findViewById(R.id.camera_proof_activity_1_coordinator_layout);
        top_text_view = (TextView) findViewById(R.id.camera_proof_activity_1_top_textview);
        selfie_next_button = (Button) findViewById(R.id.camera_proof_activity_1_continue_button);
        base_layout = (RelativeLayout) findViewById(R.id.camera_proof_activity_1);
        base_layout = (RelativeLayout) findViewById(R.id.camera_proof_activity_1);
        surrounding_layout = (RelativeLayout) findViewById(R.id.camera_proof_activity_1_surrounding_layout);
        message_and_item_layout = (RelativeLayout) findViewById(R.id.camera_proof_activity_1_message_layout);

        selfie_next_button.setTag("continue");
        selfie_next_button.setOnClickListener(this);
        // Returns false, so this listener consumes no touch and the layout's normal touch handling
        // still runs.
        message_and_item_layout.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return false;
            }
        });

        // The flag is read once and cleared, so the "Trying Again?" dialog shows only on the first
        // open after it was set. If building or showing the dialog throws, a short toast is used
        // instead.
        if (SharedPrefs.getBoolean("user_tried_photo_proof", false)) {
            SharedPrefs.clearPref("user_tried_photo_proof");
            try {
                TrustLevelDialog.buildDynamicDialog(this, this, "Trying Again?", getString(R.string.photo_proof_trying_again), "Ok").show();
            } catch (Exception e) {
                AppLog.toast(this, getString(R.string.photo_proof_trying_again_short));
            }
        }
    }

    private void initVars() {
        // Loads the cached user; with none, the need_to_reload flag is saved, an error is toasted
        // and the activity finishes.
        user = GsonDataStore.getGsonUserObject();
        if (user == null) {
            SharedPrefs.save("need_to_reload", true);
            AppLog.toast(this, R.string.error_occurred);
            backHit();
        }
        dataManager = new ScreenMetrics(this);
        loadingDialogUp = false;
        confirmDialogUp = false;
        firstSelectionDone = false;
        // This activity is its context, host and result listener. Its results return through
        // onTaskCompleteV2 under the CameraImageUtilities TAG_ constants, and onActivityResult
        // routes its request codes back to it.
        cameraImageUtilitiesV2 = new CameraImageUtilities(this, this, true, true, this);
        // One detector instance, handed to every FaceDetectTask started by continue.
        faceDetection = new FaceRectTransformation(1);
        profileTracker = FacebookManager.buildProfileTracker();
        accessTokenTracker = FacebookManager.buildAccessTokenTracker();
        // The callback manager receives request code 64206 in onActivityResult.
        callbackManager = FacebookManager.buildCallbackManager();
    }

    /**
     * Rebuilds the slider from the current user's photo list. A null user makes getPhotos throw,
     * which toasts and finishes. Otherwise photo_map and every slide are cleared and recreated, so
     * repeated reloads never stack duplicate slides.
     */
    private void loadPhotosIntoSlider() {
        List<Photo> photos;
        try {
            photos = this.user.getPhotos();
        } catch (NullPointerException e) {
            AppLog.toast(this, getString (R.string.error_happened_contact_support));
            finish();
            return;
        }
        totalNumPhotos = photos.size();

        if (photo_map == null) {
            photo_map = new HashMap<>();
        }

        photo_map.clear();
        slider.removeAllSliders();
        int count = 0;
        // Keys are list indexes: photos [A, B, C] become {0: A, 1: B, 2: C}.
        for (Photo photo : photos) {
            photo_map.put(count, photo);
            count++;
        }

        // Read once and cleared, so only the rebuild right after an upload jumps to the newly
        // added photo.
        String newAddedUrl = SharedPrefs.getString("photo_url_added_for_slider", null);
        SharedPrefs.clearPref("photo_url_added_for_slider");
        // Counts only slides actually added, so when a null-url photo is skipped, the stored
        // position still matches the slide index. Example: if the new url belongs to the third
        // added slide, positionToStopSlider becomes 2.
        int positionCounter = 0;
        int positionToStopSlider = -1;
        for (Integer key : photo_map.keySet()) {

            LoveLabSliderView sliderView = new LoveLabSliderView(this, LoveLabSliderView.SliderViewType.LOVE_LAB_CUSTOM1);
            Photo photo = photo_map.get(key);
            if (photo == null)
                continue;
            String url = photo.getUrl();
            if (StringUtils.isNullOrEmpty(newAddedUrl) == false) {
                // Urls are compared ignoring case.
                if (newAddedUrl.equalsIgnoreCase(url)) {
                    positionToStopSlider = positionCounter;
                }
            }
            if (url == null)
                continue;
            Boolean isVerified = photo.isVerified();
            // A missing verification flag is shown as unverified.
            if (isVerified == null)
                isVerified = false;
            sliderView.showBadge(isVerified);
            sliderView.description("");
            sliderView.image(url);
            sliderView.setScaleType(BaseSliderView.ScaleType.CenterInside);
            sliderView.setOnSliderClickListener(this);
            // Each slide carries its own url in its bundle next to the image.
            sliderView.bundle(new Bundle());
            sliderView.getBundle().putString("url", url);
            slider.addSlider(sliderView);
            positionCounter++;

        }

        // Stays -1 when there was no pending url or no slide matched it, and then the slider keeps
        // its default position.
        if (positionToStopSlider != -1) {
            slider.setCurrentPosition(positionToStopSlider);
        }
        slider.addOnPageChangeListener(this);
        slider.setPresetTransformer(SliderLayout.Transformer.Accordion);
        slider.setPresetIndicator(SliderLayout.PresetIndicators.Center_Bottom);
        // A 6000 ms cycle duration is set, but auto-cycling is stopped, so slides change only when
        // the user swipes.
        slider.setDuration(6000);
        slider.stopAutoCycle();
        slider.setPadding(6, 6, 6, 6);
    }

    /**
     * Keeps the top text hidden until the first message. A null transformation method drops the
     * button's default all-caps text transform, so its label shows as written.
     */
    private void setDefaults() {
        top_text_view.setVisibility(View.GONE);
        AppUtils.setFont(this, top_text_view, false);
        selfie_next_button.setTransformationMethod(null);
    }

    /**
     * A non-empty url selects: it is stored, the frame is highlighted and continue is enabled.
     * Null or empty clears all three.
     */
    private void setWhichPhoto(@Nullable String url) {
        if (!StringUtils.isNullOrEmpty(url)) {
            firstPhotoUrl = url;
            surrounding_layout.setBackgroundResource(PHOTO_BACKGROUND_SELECTED);
            selfie_next_button.setEnabled(true);
            // The 3500 ms hint shows only for the first selection; later selections change the
            // frame and button silently.
            if (!firstSelectionDone) {
                firstSelectionDone = true;
                messageUserTop = new MessageTask("If want to use that picture, press continue to move on to the second step", 3500);
                messageUserTop.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
            }
        } else {
            firstPhotoUrl = null;
            surrounding_layout.setBackgroundResource(PHOTO_BACKGROUND_UNSELECTED);
            selfie_next_button.setEnabled(false);
        }
    }

    /**
     * Gives each menu button a tag string that onClick dispatches on, so a changed tag here needs
     * the same change in onClick. The content descriptions are what screen readers announce.
     */
    private void setupFAB() {
        fabLL = (FloatingActionButton) findViewById(R.id.camera_proof_activity_1_fab_ll);
        fabLL.setTag("fabLL");
        fabLL.setContentDescription("Use one of your Love Lab Photos");
        fabLL.setOnClickListener(this);

        fabFB = (FloatingActionButton) findViewById(R.id.camera_proof_activity_1_fab_fb);
        fabFB.setTag("fabFB");
        fabFB.setContentDescription("Select a Photo from Facebook");
        fabFB.setOnClickListener(this);

        fabInstagram = (FloatingActionButton) findViewById(R.id.camera_proof_activity_1_fab_instagram);
        fabInstagram.setTag("fabInstagram");
        fabInstagram.setContentDescription("Select a photo from Instagram");
        fabInstagram.setOnClickListener(this);

        fabCamera = (FloatingActionButton) findViewById(R.id.camera_proof_activity_1_fab_camera);
        fabCamera.setTag("fabCamera");
        fabCamera.setContentDescription("Use your Camera to Take a Photo");
        fabCamera.setOnClickListener(this);

        fabGallery = (FloatingActionButton) findViewById(R.id.camera_proof_activity_1_fab_gallery);
        fabGallery.setTag("fabGallery");
        fabGallery.setContentDescription("Select a photo from your gallery");
        fabGallery.setOnClickListener(this);

        fabMenu = (FloatingActionMenu) findViewById(R.id.camera_proof_activity_1_fab_menu);
        fabMenu.setOnMenuToggleListener(this);
        // Raised so the open menu draws above the slider and message layout.
        fabMenu.bringToFront();
    }

    /**
     * Only finds the view; loadPhotosIntoSlider sets transformer, indicator and cycling on every
     * reload.
     */
    private void setupSlider() {
        slider = (SliderLayout) findViewById(R.id.camera_proof_activity_1_photos_slider);
    }

    /**
     * setSupportActionBar must run before getSupportActionBar, which would otherwise return null.
     * The built-in title is hidden because the title is shown in the toolbar's own text view.
     */
    private void setupToolbar() {
        app_bar = (Toolbar) findViewById(R.id.app_bar);
        setSupportActionBar(app_bar);

        app_bar_title = (TextView) app_bar.findViewById(R.id.app_bar_title);

        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeButtonEnabled(true);
        getSupportActionBar().setDisplayShowTitleEnabled(false);
        // The back arrow is a home item, so tapping it reaches onOptionsItemSelected and backHit.
        getSupportActionBar().setHomeAsUpIndicator(ToolbarUtils.getToolbarBackArrow(this, AppConstants.COLOR_WHITE));

        app_bar_title.setText("Photo Proof");
        app_bar_title.setContentDescription("Photo Verification Steps");
        app_bar_title.setTextColor(AppConstants.COLOR_WHITE);
        AccessibilityUtils.setBackButtonContentDescription(this);
        app_bar.setBackgroundColor(AppConstants.COLOR_LOVE_LAB_PINK);
        app_bar.bringToFront();

    }

    /**
     * Builds a fresh long snackbar on each call. It is stored in the field so its "Ok" action can
     * dismiss it, and it is moved to the top of the coordinator layout by changing the layout
     * gravity.
     */
    private void showSnackbar(String string) {
        snackbar = null;
        snackbar = Snackbar.make(coordinatorLayout, string, Snackbar.LENGTH_LONG);
        snackbar.setAction("Ok", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                snackbar.dismiss();
            }
        });
        snackbar.setActionTextColor(AppConstants.COLOR_LOVE_LAB_PINK);
        View sbView = snackbar.getView();
        CoordinatorLayout.LayoutParams params = (CoordinatorLayout.LayoutParams) sbView.getLayoutParams();
        params.gravity = Gravity.TOP;
        sbView.setLayoutParams(params);
        TextView textView = (TextView) sbView.findViewById(R.id.snackbar_text);
        // The snackbar's text view is looked up by id and only recoloured when it is found.
        if (textView != null) {
            textView.setTextColor(AppConstants.COLOR_LOVE_LAB_PINK);
        }
        sbView.setBackgroundColor(AppConstants.COLOR_BLACK);
        sbView.bringToFront();
        snackbar.show();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {

        // Request codes owned by CameraImageUtilities are handed entirely to it and never reach
        // the superclass.
        if (cameraImageUtilitiesV2.doesCodeBelongToUtility(requestCode) == true) {
            cameraImageUtilitiesV2.afterOnActivityResult(requestCode, resultCode, data);
        } else {

            super.onActivityResult(requestCode, resultCode, data);

            // A value saved under "temp_string" is read once, cleared and selected directly,
            // taking precedence over any handling based on the request code.
            String stringFromInstagramOrFacebook = SharedPrefs.getString("temp_string", null);
            if (stringFromInstagramOrFacebook != null) {
                SharedPrefs.clearPref("temp_string");
                setWhichPhoto(stringFromInstagramOrFacebook);
            } else if (resultCode != RESULT_CANCELED && !(requestCode == 20 && resultCode == RESULT_OK) && !(requestCode == 22 && resultCode == RESULT_OK)) {
                // Request 4 with RESULT_OK and data does nothing here; request 4 with result code
                // 5 only dismisses the progress dialog.
                if (requestCode != 4 || resultCode != RESULT_OK || data == null) {
                    if (requestCode == 4 && resultCode == 5) {
                        AppLog.log("dismiss progress bar - cameraproofactivity - 743");
                        ProgressDialogs.dismissProgressDialog();
                    } else if (requestCode == 64206) {
                        try {
                            AppLog.log("SHOW PROGRESS BAR @757");
                            ProgressDialogs.showProgressDialog(this);
                            callbackManager.onActivityResult(requestCode, resultCode, data);
                            final FacebookManager newFacebookAPI = new FacebookManager(this, this, this);
                            // The handler is created on the thread running onActivityResult, so
                            // the ALL_ALBUMS graph request runs on that thread 1000 ms later.
                            Handler handler = new Handler();
                            handler.postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    newFacebookAPI.startGraphRequest(FacebookManager.GraphRequestType.ALL_ALBUMS);
                                }
                            }, 1000);
                            FacebookApi.getAllUserPhotoAlbums(this);
                        } catch (Exception e) {
                            e.printStackTrace();
                            AppLog.log("exception hit at CameraProofActivity1");
                        }
                    } else {
                        AppLog.log("dismiss progress bar - cameraproofactivity - 768");
                        ProgressDialogs.dismissProgressDialog();
                    }
                }
            }
        }
    }

    @Override
    public void onBackPressed() {
        backHit();
    }

    /**
     * Dispatches on the clicked view's tag string. A view without a String tag throws inside the
     * outer try, and the catch at the end swallows it, so such a click does nothing.
     */
    @Override
    public void onClick(View v) {

        try {

            String string = (String) v.getTag();

            // Any add-photo button first closes the menu. A user who already has 10 or more photos
            // gets a toast and nothing else; if the count itself throws, the limit check is
            // skipped and the add goes ahead.
            if (string.equalsIgnoreCase("fabLL") || string.equalsIgnoreCase("fabFB") || string.equalsIgnoreCase("fabInstagram") || string.equalsIgnoreCase("fabCamera") || string.equalsIgnoreCase("fabGallery")) {
                fabMenu.close(true);
                try {
                    int maxNumPhotos = 10;
                    if (user.getPhotos().size() >= maxNumPhotos) {
                        Toast.makeText(this, getString(R.string.max_10_photos), Toast.LENGTH_LONG).show();
                        return;
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            if (string.equalsIgnoreCase("fabLL")) {

            } else if (string.equalsIgnoreCase("fabFB")) {

                // A saved Facebook token skips login: the album list is requested at once and this
                // screen's name is stored under "facebook_link_string".
                if (!StringUtils.isNullOrEmpty(SharedPrefs.getString("facebook_access_token", null))) {
                    ProgressDialogs.showProgressDialog(this);
                    SharedPrefs.save("facebook_link_string", "CameraProofActivity1");
                    FacebookApi.getAllUserPhotoAlbums(this);
                } else {
                    // Without a token a login graph request runs. Only the two-argument callback
                    // acts, showing the progress dialog and then requesting the album list.
                    FacebookManager newFacebookAPI = new FacebookManager(this, this, new TaskCompleteListenerV2() {
                        @Override
                        public void onTaskCompleteV2(Object taskResultObject) {

                        }

                        @Override
                        public void onTaskCompleteV2(Object responseObject, int tag) {
                            ProgressDialogs.showProgressDialog(CameraProofActivity1.this);
                            FacebookApi.getAllUserPhotoAlbums(CameraProofActivity1.this);
                        }
                    });
                    newFacebookAPI.startGraphRequest(FacebookManager.GraphRequestType.LOGIN);
                }

            } else if (string.equalsIgnoreCase("fabInstagram")) {
                // Without an Instagram token, OAuth runs first. A non-null SocialAccount result
                // then loads recent media; a result of another type fails the cast and only
                // dismisses the progress dialog.
                String token = SharedPrefs.getString("instagram_access_token", null);
                if (token == null) {
                    try {
                        CloudRailOAuth.getInstagramOAuthCloudRail(this, new TaskCompleteListenerV2() {
                            @Override
                            public void onTaskCompleteV2(Object taskResultObject) {
                            }

                            @Override
                            public void onTaskCompleteV2(Object responseObject, int tag) {
                                try {
                                    ProgressDialogs.showProgressDialog(CameraProofActivity1.this);
                                } catch (Exception e){

                                }
                                try {
                                    if (((SocialAccount) responseObject) == null) {

                                    } else {
                                        try {
                                            ProgressDialogs.showProgressDialog(CameraProofActivity1.this);
                                        } catch (Exception e){

                                        }
                                        InstagramRepository.getRecentMedia(CameraProofActivity1.this, null);
                                    }
                                } catch (Exception e) {
                                    try {
                                        ProgressDialogs.dismissProgressDialog();
                                    } catch (Exception e2){

                                    }
                                }
                            }
                        });
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                } else {
                    // With a token, recent media loads at once, and this screen's name is stored
                    // under "instagram_link_string".
                    ProgressDialogs.showProgressDialog(this);
                    SharedPrefs.save("instagram_link_string", "CameraProofActivity1");
                    InstagramRepository.getRecentMedia(this, null);
                }
            } else if (string.equalsIgnoreCase("fabCamera")) {
                // Camera and gallery both hand off to CameraImageUtilities, whose outcome returns
                // through onActivityResult and the TAG_ cases of onTaskCompleteV2.
                cameraImageUtilitiesV2.startPhotoProcess(CameraImageUtilities.CameraSource.CAMERA);
            } else if (string.equalsIgnoreCase("fabGallery")) {
                cameraImageUtilitiesV2.startPhotoProcess(CameraImageUtilities.CameraSource.GALLERY);
            }

            // Continue is enabled only after a selection, so firstPhotoUrl is set here. The photo
            // is downloaded, then its faces are counted, and the flow moves on only for exactly
            // one face. loadingDialogUp stays true meanwhile so returning to this screen does not
            // rebuild the slider.
            if (string.equalsIgnoreCase("continue")) {
                ProgressDialogs.showProgressDialog(this, -1);
                loadingDialogUp = true;
                new ImageUtilities.ImageDownloadTask(this, firstPhotoUrl, new TaskCompleteListenerV2() {

                    @Override
                    public void onTaskCompleteV2(Object taskResultObject) {
                        // The one-argument form forwards with tag -1 so both forms share the same
                        // handling.
                        onTaskCompleteV2(taskResultObject, -1);
                    }

                    @Override
                    public void onTaskCompleteV2(Object responseObject, int tag) {

                        try {
                            // A result that is not a Bitmap, or none, throws here. The catch below
                            // then shows the 6500 ms "different photo" message.
                            Bitmap bitmap = (Bitmap)responseObject;
                            if (bitmap == null) throw new IllegalStateException("photo not downloaded");
                            try {
                                ProgressDialogs.showProgressDialog(CameraProofActivity1.this, -1);
                            } catch (Exception e) {
                                // If the progress dialog cannot be shown, the loading flag is
                                // cleared, and the face check still starts.
                                loadingDialogUp = false;
                            }
                            new FaceDetectTask(CameraProofActivity1.this, bitmap, new TaskCompleteListener() {
                                @Override
                                public void onTaskComplete(Object taskResultObject) {
                                    ProgressDialogs.dismissProgressDialog();
                                    // A null count and any count other than 1 both show the same
                                    // 5000 ms hint and clear the loading flag. Example: counts of
                                    // 0 or 2 give the hint, and 1 calls facesConfirmedMoveOn.
                                    if (taskResultObject == null) {
                                        messageUserTop = new MessageTask ("We're having trouble pinpointing your face in that photo! Please choose a picture of just you where your face is visible and there is sufficient lighting.", 5000);
                                        loadingDialogUp = false;
                                        messageUserTop.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                                    } else if (((Integer) taskResultObject) != 1) {
                                        messageUserTop = new MessageTask ("We're having trouble pinpointing your face in that photo! Please choose a picture of just you where your face is visible and there is sufficient lighting.", 5000);
                                        loadingDialogUp = false;
                                        messageUserTop.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                                    } else {
                                        //one face good job
                                        try {
                                            // Any failure to show the confirmation dialog is
                                            // swallowed, leaving the user on this screen.
                                            facesConfirmedMoveOn();
                                        } catch (Exception e) {

                                        }
                                    }
                                }
                            }, faceDetection).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                        } catch (Exception e) {
                            e.printStackTrace();
                            // Any failure before the face check starts, including a failed
                            // download, ends here: the dialog is dismissed, the flag cleared and a
                            // 6500 ms message shown.
                            ProgressDialogs.dismissProgressDialog();
                            loadingDialogUp = false;
                            messageUserTop = new MessageTask("We had a problem with this specific photo. Please try a different one", 6500);
                            messageUserTop.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                        }
                    }

                }, true).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
            }
        } catch (Exception e) {

        }

    }

    /**
     * The Facebook SDK is initialized before the layout is set. The view setup runs before
     * setupToolbar, setupFAB and setDefaults, which use the bound views. "photo_compare_1" is
     * cleared at the start of every run.
     */
    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        FacebookSdk.sdkInitialize(this);
        setContentView(R.layout.camera_proof_activity_1);
        MyApplication.isdialogopen = false;
        SharedPrefs.clearPref("photo_compare_1");
        initUI();
        initVars();
        setupToolbar();
        setupFAB();
        setupSlider();
        setDefaults();
    }

    /**
     * Opening the menu hides the message container so the menu is not covered; closing does
     * nothing, and the next fadeInTextSlow shows the container again.
     */
    @Override
    public void onMenuToggle(boolean opened) {
        if (opened) {
            message_and_item_layout.setVisibility(View.GONE);
            fabMenu.bringToFront();
        }
    }

    /**
     * Every menu item, including the toolbar back arrow, leaves the screen.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        backHit();
        return true;
    }

    @Override
    public void onPageScrollStateChanged(int state) { }

    /**
     * Any scroll movement clears the selection, so the selected url always belongs to a slide that
     * was tapped while the slider was still.
     */
    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        isSelected = false;
        setWhichPhoto(null);
    }

    @Override
    public void onPageSelected(int position) { }

    /**
     * Pairs with onResume: this sets stopDismissingBar to false and onResume sets it back to true.
     */
    @Override
    protected void onPause() {
        AppLog.log("onPause called in cameraProofActivity1");
        MyApplication.stopDismissingBar = false;
        super.onPause();
    }

    /**
     * Fetches the user in the background and rebuilds the slider from the result. A result of
     * another type fails the cast and falls back to the cached user. A null result passes the
     * cast, so loadPhotosIntoSlider then toasts and finishes.
     */
    private void reloadUserAndSlider() {
        FetchUserTask fetchUserTask = new FetchUserTask(this, new TaskCompleteListenerV2() {
            @Override
            public void onTaskCompleteV2(Object taskResultObject) {
                onTaskCompleteV2(taskResultObject, -1);
            }

            @Override
            public void onTaskCompleteV2(Object responseObject, int tag) {
                try {
                    AppLog.log("dismiss progress bar - cameraproofactivity - 982");
                    ProgressDialogs.dismissProgressDialog();
                    user = (UserProfile) responseObject;
                } catch (Exception e) {
                    user = GsonDataStore.getGsonUserObject();
                }
                loadPhotosIntoSlider();
                // The intro message is shown only after the first reload, for 8200 ms.
                if (!firstLoadInDone) {
                    firstLoadInDone = true;
                    messageUserTop = new MessageTask(myLocalIntroText, 8200);
                    messageUserTop.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                }
            }
        });
        fetchUserTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    /**
     * Resets confirmDialogUp on every return. While a photo check is marked as running, nothing is
     * reloaded, so the selection and flow survive; otherwise the user and slider reload and an
     * open menu closes without animation.
     */
    @Override
    protected void onResume() {
        super.onResume();
        AppLog.log("ON RESUME HIT IN CAMERA PROOF ACTIVITY 1");
        confirmDialogUp = false;
        MyApplication.stopDismissingBar = true;
        if (loadingDialogUp) {
            AppLog.log("loading dialog up");

        } else {
            reloadUserAndSlider();

            try {
                if (fabMenu.isOpened()) {
                    fabMenu.close(false);
                }
            } catch (Exception e) {

            }
        }
    }

    /**
     * Works as a toggle rather than a per-slide selection. Example: tapping slide A selects A;
     * tapping slide B next only clears the selection, and a third tap selects B.
     */
    @Override
    public void onSliderClick(BaseSliderView slider) {

        if (isSelected) {
            isSelected = false;
            setWhichPhoto(null);
        } else {
            isSelected = true;
            String url = slider.getUrl();
            setWhichPhoto(url);
        }

    }

    /**
     * Dismisses any progress dialog still showing when the screen leaves view, and clears
     * confirmDialogUp.
     */
    @Override
    protected void onStop() {
        AppLog.log("ON STOP CALLED IN CAMERA PROOF ACTIVITY 1");
        confirmDialogUp = false;
        AppLog.log("dismiss progress bar - cameraproofactivity - 1035");
        ProgressDialogs.dismissProgressDialog();
        super.onStop();
    }

    /**
     * Forwards with tag -1, which matches no case, so the result only dismisses the progress
     * dialog and is logged.
     */
    @Override
    public void onTaskCompleteV2(Object taskResultObject) {
        onTaskCompleteV2(taskResultObject, -1);
    }

    /**
     * Every result first dismisses the progress dialog, then the tag picks the handling: album
     * lists, Instagram media, Facebook errors, and the camera crop and upload outcomes.
     */
    @Override
    public void onTaskCompleteV2(Object responseObject, int tag) {
        AppLog.log("dismiss progress bar - cameraproofactivity - 781");
        ProgressDialogs.dismissProgressDialog();
        AppLog.log("RETURN TO CAMERAPROOFACTIVITY1 = " + tag);
        switch (tag) {
            case 1007:
                AppLog.log("TAG_FACEBOOK_ALL_ALBUMS");
                break;
            case 1016:
                AppLog.log("TAG_getAllUserPhotoAlbums");
                // A null album list and an empty one give the same toast; only a non-empty list
                // opens FacebookAlbumListActivity.
                AlbumsResponse albumsResponse = (AlbumsResponse) responseObject;
                List<FacebookAlbum> albums = FacebookManager.getFacebookDataObjectBuilt(albumsResponse).getFacebookPhotoAlbums();
                if (albums == null) {
                    AppLog.toast(this, "You don't have any facebook albums. Please select a different source");
                } else if (albums.size() <= 0) {
                    AppLog.toast(this, "You don't have any facebook albums. Please select a different source");
                } else {
                    try {
                        SharedPrefs.save("facebook_link_string", "CameraProofActivity1");
                        startActivity(new Intent(this, FacebookAlbumListActivity.class));
                        overridePendingTransition(R.anim.fragment_open_enter, 0);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                break;
            case 1029:
                AppLog.log("TAG_INSTAGRAM_MEDIADATAOBJECT");
                InstagramData.InstagramResponse instagramResponse = (InstagramData.InstagramResponse) responseObject;
                InstagramData.InstagramMedia[] instagramMedias = instagramResponse.getData();
                InstagramData data;
                Map<String, String> photoIDAndUrls;
                photoIDAndUrls = new HashMap<>();
                // Each media item is keyed by id, using the standard-resolution url, or the item
                // link when that url is missing. Example: an item with no images but a link keeps
                // the link; an item with a null id is dropped. A repeated id keeps the last url.
                for (InstagramData.InstagramMedia i : instagramMedias) {
                    String id = i.getId();
                    String url = null;
                    try {
                        url = i.getImages().getStandard_resolution().getUrl();
                    } catch (NullPointerException e) {
                    }
                    if (url == null) {
                        url = i.getLink();
                    }
                    if (id != null) {
                        if (url != null) {
                            photoIDAndUrls.put(id, url);
                        }
                    }
                }
                data = new InstagramData();
                data.setInstagramPhotoIDUrls(photoIDAndUrls);
                // The photo grid opens only if the data was stored.
                if (GsonDataStore.putGsonData(DataType.INSTAGRAMDATAOBJECT, data)) {
                    Intent intent = new Intent(this, InstagramPhotoGrid.class);
                    intent.putExtra("name", "CameraProofActivity1");
                    startActivity(intent);
                    overridePendingTransition(R.anim.activity_open_enter, 0);
                }
                break;
            case 1013:
                AppLog.log("TAG_FACEBOOK_ERROR");
                AppLog.toast(this, "An error occurred while trying to get your facebook albums");
                break;
            case CameraImageUtilities.TAG_CROP_SUCCESS:
                AppLog.log("TAG_CROP_SUCCESS");
                CameraImageUtilities.CameraResult cameraResult = (CameraImageUtilities.CameraResult) responseObject;

                break;
            // Crop errors toast and log the message; the remaining error and cancel cases below
            // only log the tag.
            case CameraImageUtilities.TAG_CROP_ERROR:
                AppLog.log("TAG_CROP_ERROR");
                AppLog.toast(this, "An error has occurred, please select a different photo");
                String cropErrorString = (String) responseObject;
                AppLog.log("cropErrorString = " + cropErrorString);
                break;
            case CameraImageUtilities.TAG_PHOTO_BAD_URL:
                AppLog.log("TAG_PHOTO_BAD_URL");
                String photobadurlString = (String) responseObject;
                break;
            case CameraImageUtilities.TAG_PHOTO_CANCEL:
                AppLog.log("TAG_PHOTO_CANCEL");
                String photoCancelString = (String) responseObject;
                break;
            case CameraImageUtilities.TAG_PHOTO_UNKNOWN_ERROR:
                AppLog.log("TAG_PHOTO_UNKNOWN_ERROR");
                String unknownErrorString = (String) responseObject;
                break;
            case CameraImageUtilities.TAG_UPLOAD_ERROR:
                AppLog.log("TAG_UPLOAD_ERROR");
                String uploadErrorString = (String) responseObject;
                break;
            // After an upload, the url is saved so the rebuilt slider scrolls to the new photo.
            // The photo is registered as a 500 * 500 album photo. When that finishes, the user is
            // refetched and the slider reloaded.
            case CameraImageUtilities.TAG_UPLOAD_SUCCESS:
                String url = (String) responseObject;
                AppLog.log("image uploaded, url = " + url);
                try {
                    SharedPrefs.save("photo_url_added_for_slider", url);
                    List<Photo> photoList = new ArrayList<>();
                    Photo photo = new Photo();
                    photo.setUrl(url);
                    photo.setDimension("500 * 500");
                    photo.setTag("album");
                    photoList.add(photo);
                    AppLog.log("uploading photo to photoapi");
                    AppLog.log("SHOW PROGRESS BAR @837");
                    ProgressDialogs.showProgressDialog(this);
                    // The upload task gets the profile prefs along with the one-photo list.
                    UserProfilePrefs userProfilePrefs = new UserProfilePrefs(this);
                    PhotoUploadTask uploadTask = new PhotoUploadTask(this, photoList, new TaskCompleteListener() {
                        @Override
                        public void onTaskComplete(Object taskResultObject) {
                            AppLog.log("dismiss progress bar - cameraproofactivity - 831");
                            ProgressDialogs.dismissProgressDialog();
                            // The reload is skipped while a continue check is running, so the
                            // slider is not rebuilt underneath it.
                            if (!loadingDialogUp) {
                                reloadUserAndSlider();
                            }
                        }
                    }, userProfilePrefs);
                    // execute() runs on AsyncTask's default serial executor, unlike the other
                    // tasks here, which use THREAD_POOL_EXECUTOR.
                    uploadTask.execute();
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
        }
    }

    /**
     * Shows a message on the UI thread in onPreExecute, waits off the UI thread, then fades it out
     * in onPostExecute. Example: a 3500 ms hint followed two seconds later by a 5000 ms error
     * leaves the error in place, because the first task is no longer messageUserTop when it
     * finishes.
     */
    private class MessageTask extends AsyncTask<Void, Void, Void> { //this task is used to show message

        String message;
        /**
         * Passed to Thread.sleep, so it is a duration in milliseconds; 3500 keeps the message up
         * for 3.5 seconds.
         */
        long seconds;

        MessageTask(String message, long seconds) {
            this.seconds = seconds;
            this.message = message;

        }

        @Override
        protected Void doInBackground(Void... params) {
            try {
                // An interrupt only cuts the wait short; the message is still faded out
                // afterwards.
                Thread.sleep(seconds);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            super.onPostExecute(result);
            try {
                // Only the latest message may hide the text, so an older task never hides a newer
                // message.
                if (messageUserTop != this) {
                    return;
                }
                fadeOutTextSlow();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            try {
                fadeInTextSlow(message);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Shows a progress dialog on the UI thread, counts faces in the bitmap on a background thread,
     * and hands the Integer count to the listener back on the UI thread. The context is used only
     * for that dialog.
     */
    private class FaceDetectTask extends AsyncTask<Void, Void, Integer> {

        private Context context;
        private Bitmap bitmap;
        private TaskCompleteListener listener;
        private FaceRectTransformation faceDetection;

        FaceDetectTask(Context context, Bitmap bitmap, TaskCompleteListener listener, FaceRectTransformation faceDetection) {
            this.listener = listener;
            this.bitmap = bitmap;
            this.context = context;
            this.faceDetection = faceDetection;
        }

        @Override
        protected Integer doInBackground(Void... params) {
            // Returns the detector's count unchanged; the continue listener treats null or any
            // value but 1 as a failure.
            return faceDetection.faceDetect(bitmap);
        }

        @Override
        protected void onPostExecute(Integer result) {
            listener.onTaskComplete(result);
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            AppLog.log("SHOW PROGRESS BAR @672");
            ProgressDialogs.showProgressDialog(context, -1);
        }
    }
}
