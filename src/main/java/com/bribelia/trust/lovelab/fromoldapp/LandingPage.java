/*
 * Runs the welcome screen. On creation it clears leftover sign-up and login state, binds and sizes
 * the views, wires the login, skip and guest controls, and fades in the "meet" text. Each resume
 * restarts a looping background video, scaled to cover the screen with its aspect ratio kept, and
 * wipes the stored user records; onStop halts the video. Login opens LoginPage, while skip and
 * guest set guest mode and open the terms screen. A "go_to_register" extra on the launching intent
 * forwards to LoginPage once per activity instance.
 */
package com.bribelia.trust.lovelab.fromoldapp;

import android.content.Intent;
import android.content.res.AssetFileDescriptor;
import android.media.MediaMetadataRetriever;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.app.AppCompatDelegate;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.facebook.login.LoginManager;
import com.bribelia.trust.lovelab.R;
import com.bribelia.trust.lovelab.chatcallbacks.AppConstants;
import com.bribelia.trust.lovelab.datapersist.DataType;
import com.bribelia.trust.lovelab.datapersist.GsonDataStore;
import com.bribelia.trust.lovelab.entity.LoginCredential;
import com.bribelia.trust.lovelab.fromoldapp.utils.AppUtils;
import com.bribelia.trust.lovelab.misc.AppLog;
import com.bribelia.trust.lovelab.newuistuff.ActivityTermsOfService;
import com.bribelia.trust.lovelab.utilities.AnimationUtils;
import com.bribelia.trust.lovelab.utilities.NetworkUtils;
import com.bribelia.trust.lovelab.utilities.ScreenMetrics;
import com.bribelia.trust.lovelab.utilities.SharedPrefs;
import com.bribelia.trust.lovelab.videofiles.CustomVideoView;

import mehdi.sakout.fancybuttons.FancyButton;

public class LandingPage extends AppCompatActivity implements View.OnClickListener {

    //region Fields

    private static final String TAG = LandingPage.class.getCanonicalName();
    private static final String SCREEN_NAME = "WelcomeScreen";
    LoginCredential loginCredential;
    private View landing_page_prove_line, landing_page_trust_line;
    private CustomVideoView landing_page_video_view;
    private FrameLayout landing_page_frame_layout;
    private TextView skip_textview;
    /**
     * Guards the go_to_register forward in onResume. That method runs again when the user returns
     * from LoginPage and the intent extra is still set, so without this flag the forward would
     * repeat.
     */
    private boolean alreadyWentOnce = false;
    private RelativeLayout logo_layout;
    private TextView landing_page_prove_text, landing_page_trust_text,
            landing_page_meet_text;
    /**
     * Natural pixel size of the splash video, filled by determineVideoSizing. The fields stay 0 if
     * the metadata could not be read.
     */
    private float videoWidthFloat, videoHeightFloat;
    private ImageView landing_page_new_logo_splash;
    private FancyButton mLogin_btn, continue_as_guest;

    static {
        // Runs once when the class loads, so AppCompat can inflate vector drawables referenced
        // from resources for the whole process.
        AppCompatDelegate.setCompatVectorFromResourcesEnabled(true);
    }

    //endregion

    //region Methods

    /**
     * determine video sizing metrics so that after it plays, I can scale it, keeping aspect ratio intact
     */
    private void determineVideoSizing() {
        AssetFileDescriptor afd = null;
        MediaMetadataRetriever metaRetriever = null;
        try {
            afd = this.getResources().openRawResourceFd(R.raw.splash_video);
            metaRetriever = new MediaMetadataRetriever();
            // A raw resource is a slice of the packaged app file rather than a standalone file, so
            // the offset and length are needed to point the retriever at just the video bytes. If
            // a metadata key is missing, extractMetadata returns null, parseFloat throws, and the
            // catch leaves the size fields unchanged.
            metaRetriever.setDataSource(afd.getFileDescriptor(), afd.getStartOffset(), afd.getLength());
            String videoHeightString = metaRetriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT);
            String videoWidthString = metaRetriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH);
            videoHeightFloat = Float.parseFloat(videoHeightString);
            videoWidthFloat = Float.parseFloat(videoWidthString);
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            // Each cleanup has its own try, so a failure releasing the retriever still lets the
            // descriptor be closed.
            try {
                if (metaRetriever != null) metaRetriever.release();
            } catch (Exception e) {
            }
            try {
                if (afd != null) afd.close();
            } catch (Exception e) {
            }
        }
    }

    /**
     * this method is called immediately at the beginning, it clears the shared preferences settings for user features
     * that need to not yet persist
     */
    private void initialClears()
    {
        // These four steps share one try: if one throws, the later ones in this group are skipped,
        // but the preference clears below still run.
        try {
            SharedPrefs.clearPref("facebook_sign_up");
            GsonDataStore.putGsonData(DataType.USER_SIGNUPFLOW, null);
            LoginManager.getInstance().logOut();
            NetworkUtils.clearCookies(this);
        }catch (Exception e){}
        SharedPrefs.clearPref("user_tried_photo_proof");
        SharedPrefs.clearPref("signup_social_access_token");
        SharedPrefs.clearPref("signup_social_id");

        // Written on every creation of this screen, not only after the first install.
        SharedPrefs.save("app_has_been_installed", true);
    }

    // Call and initialize our view
    private void initializeView() {
        mLogin_btn = (FancyButton) findViewById(R.id.login_btn);
        continue_as_guest = (FancyButton) findViewById(R.id.continue_as_guest);
        logo_layout = (RelativeLayout) findViewById(R.id.logo_layout);
        logo_layout.setVisibility(View.GONE);
        landing_page_video_view = (CustomVideoView) findViewById(R.id.landing_page_video_view);
        landing_page_frame_layout = (FrameLayout) findViewById(R.id.landing_page_frame_layout);
        landing_page_prove_text = (TextView) findViewById(R.id.landing_page_prove_text);
        landing_page_trust_text = (TextView) findViewById(R.id.landing_page_trust_text);
        landing_page_meet_text = (TextView) findViewById(R.id.landing_page_meet_text);
        skip_textview = (TextView) findViewById(R.id.skip_textview);
        landing_page_new_logo_splash = (ImageView) findViewById(R.id.landing_page_new_logo_splash);
        landing_page_prove_line = findViewById(R.id.landing_page_prove_line);
        landing_page_trust_line = findViewById(R.id.landing_page_trust_line);

        // set the fonts
        try {
            // The three text fonts share one try, so an exception on the first skips the other
            // two. The button fonts below are outside any try, so their failures reach onCreate.
            AppUtils.setFont(this, landing_page_prove_text, false);
            AppUtils.setFont(this, landing_page_trust_text, null, null, false);
            AppUtils.setFont(this, landing_page_meet_text, null, null, false);
        } catch (Exception e) {
        }
        AppUtils.setFont(mLogin_btn, true);
        AppUtils.setFont(continue_as_guest, true);

        // provide proper sizing for logo
        ScreenMetrics metrics = new ScreenMetrics(this);
        // Logo box is 35% of screen height by 80% of width; on a 1080x1920 screen that is 672 px
        // high by 864 px wide.
        float height = (float) (metrics.getPixelsHeight() * .35);
        float width = (float) (metrics.getPixelsWidth() * .80);

        AppLog.m("height = " + height);
        AppLog.m("width = " + width);

        logo_layout.getLayoutParams().width = (int) width;
        logo_layout.getLayoutParams().height = (int) height;
        // The layout params are changed in place rather than passed to setLayoutParams, so a new
        // layout pass has to be requested explicitly.
        logo_layout.requestLayout();
    }

    /**
     * Shows the "meet" text with a fade-up animation; falls back to showing the trust text on failure
     */
    private void startAnimations() {

        try {
            landing_page_meet_text.setVisibility(View.VISIBLE);
            AnimationUtils.animateMyView(landing_page_meet_text, 1500, AppConstants.IN_FADE_UP);
        } catch (Exception e) {
            e.printStackTrace();
            // If the animation call throws, the trust text is shown instead so the screen is not
            // left without a tagline.
            landing_page_trust_text.setVisibility(View.VISIBLE);
        }
    }

    /**
     * once video height is chosen correctly, grab view and do it, providing the correct treatment to the landing page
     * */
    private void startVideo() {

        try {

            determineVideoSizing();

            ScreenMetrics metrics = new ScreenMetrics(this);
            int screenWidth = metrics.getPixelsWidth();
            int screenHeight = metrics.getPixelsHeight();

            String videoPath = "android.resource://" + getPackageName() + "/" + R.raw.splash_video;

            // Compares the video and screen width ratios against their height ratios to pick which
            // side to match. When the video is relatively wider, its height is matched and the
            // excess width is cropped equally on both sides through negative margins. Example: a
            // 1920x1080 video on a 1080x1920 screen gives 1.78 > 0.56, so toBeWidth =
            // 1920/1080*1920 = 3413 and each side margin is (1080-3413)/2 = -1166.
            if (videoWidthFloat / screenWidth > videoHeightFloat / screenHeight) {

                int toBeWidth = (int) (screenHeight / videoHeightFloat * videoWidthFloat);

                int leftRightMargin = (screenWidth - toBeWidth) / 2;

                FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) landing_page_video_view.getLayoutParams();
                params.setMargins(leftRightMargin, 0, leftRightMargin, 0);
                landing_page_video_view.setLayoutParams(params);

                landing_page_video_view.setVideoSize(toBeWidth, screenHeight);

            } else {

                // Matches the screen width and centres the resulting height vertically. If both
                // stored video sizes are still 0, the comparison above is false and this branch
                // runs; 0f division gives NaN, which casts to 0, making the margins half the
                // screen height.
                int toBeHeight = (int) (screenWidth / videoWidthFloat * videoHeightFloat);

                int topBottomMargin = (screenHeight - toBeHeight) / 2;

                FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) landing_page_video_view.getLayoutParams();
                params.setMargins(0, topBottomMargin, 0, topBottomMargin);
                landing_page_video_view.setLayoutParams(params);

                landing_page_video_view.setVideoSize(screenWidth, toBeHeight);

            }

            landing_page_video_view.setVideoURI(Uri.parse(videoPath));
            // Looping is set in the prepared callback because the MediaPlayer only exists once the
            // view has prepared the source.
            landing_page_video_view.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                @Override
                public void onPrepared(MediaPlayer mp) {
                    mp.setLooping(true); // keep the video playing always
                }
            });
            landing_page_video_view.requestFocus();

            // startVideo runs on every resume, so this check avoids restarting a video that is
            // already playing.
            if (!landing_page_video_view.isPlaying()) {
                landing_page_video_view.start();
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * stop the video when not visible
     */
    private void stopVideo() {

        try {
            // Playback is stopped only when it is running. The next onResume sets the URI again,
            // so a stopped video can restart.
            if (landing_page_video_view.isPlaying()) {
                landing_page_video_view.stopPlayback();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void temp(){

    }

    @Override
    public void onBackPressed() {
        // Sends the user to the home screen instead of calling super, so this activity is not
        // finished and the task just moves to the background.
        Intent intent = new Intent(Intent.ACTION_MAIN);
        intent.addCategory(Intent.CATEGORY_HOME);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(intent);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.login_btn:
                startActivity(new Intent(this, LoginPage.class));
                try {
                    // Applied right after startActivity so the new screen uses the enter
                    // animation; 0 means the leaving screen has no exit animation.
                    overridePendingTransition(R.anim.activity_open_enter, 0);
                } catch (Exception e) {
                }
                break;

            // Skip and continue-as-guest share the guest path.
            case R.id.skip_textview:
            case R.id.continue_as_guest:

                // Saves the same "is_guest_mode" key that MyApplication.getIsGuestMode reads, and
                // clears the stored user before the terms screen opens.
                SharedPrefs.save("is_guest_mode", true);
                GsonDataStore.putGsonData(DataType.USER, null);
                startActivity(new Intent(this, ActivityTermsOfService.class));
                MyApplication.getInstance().makeAnalyticsHit("Guest Mode", "User entered app via guest mode", "");

                try {
                    overridePendingTransition(R.anim.activity_open_enter, 0);
                } catch (Exception e) {
                }
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must come before initializeView, because findViewById only finds views once this layout
        // is inflated.
        setContentView(R.layout.landing_page);
        //analytics hit !
        MyApplication.getInstance().makeAnalyticsHit(SCREEN_NAME);

        // Clears run before any view or listener is set up, so every creation starts from a
        // logged-out state.
        initialClears();

        initializeView();

        // add click listener to the login button
        mLogin_btn.setOnClickListener(this);

        // add click listener to skip button
        skip_textview.setOnClickListener(this);

        // continue as guest option
        continue_as_guest.setOnClickListener(this);

        try {
            temp();
        } catch (Exception e) {
        }

        startAnimations();

        // Raises the skip text above its siblings in drawing order so the video view cannot cover
        // it.
        skip_textview.bringToFront();

    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Started here and stopped in onStop, so coming back from another screen restarts the
        // background video.
        startVideo();

        try {
            // Runs on every resume, so user data stored by the login or guest flow is discarded
            // when the user comes back to this screen. Each store is attempted inside one try.
            GsonDataStore.putGsonData(DataType.USER, null);
            GsonDataStore.putGsonData(DataType.USER_SIGNUPFLOW, null);
        } catch (Exception e) {
        }

        try { // open the register screen once if the intent asks for it
            Intent intent = getIntent();
            // Without the extra, getBooleanExtra returns false and no forward happens.
            if (!alreadyWentOnce && intent.getBooleanExtra("go_to_register", false)) {
                alreadyWentOnce = true;
                Intent intent2 = new Intent(this, LoginPage.class);
                intent2.putExtra("Login", false);
                startActivity(intent2);
                overridePendingTransition(R.anim.activity_open_enter, 0);
            }
        } catch (Exception e) {
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        stopVideo();
    }
    //endregion
}
