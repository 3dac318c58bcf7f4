/*
 * Activity that shows the user's Facebook photos in a two-column grid and uploads the one tapped.
 * onCreate fills the grid from the photo map in GsonDataStore. A tapped URL goes to
 * CameraImageUtilities, whose callbacks arrive in onActivityResult and onTaskCompleteV2. On upload
 * success, the photo_verification_step pref decides the next step. When it is set, the activity
 * navigates straight to a screen chosen by facebook_link_string. Otherwise PhotoUploadTask runs,
 * and addPhotoLis picks the next screen from returnScreenName.
 */
package com.bribelia.trust.lovelab.fromoldapp.backend;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.widget.GridView;
import android.widget.TextView;
import android.widget.Toast;

import com.bribelia.trust.lovelab.R;
import com.bribelia.trust.lovelab.adapters.MediaRecyclerAdapter;
import com.bribelia.trust.lovelab.chatcallbacks.AppConstants;
import com.bribelia.trust.lovelab.chatcallbacks.ApiErrorException;
import com.bribelia.trust.lovelab.chatcallbacks.IndividualClickListener;
import com.bribelia.trust.lovelab.datapersist.DataType;
import com.bribelia.trust.lovelab.datapersist.GsonDataStore;
import com.bribelia.trust.lovelab.datapersist.PersistenceHelper;
import com.bribelia.trust.lovelab.entity.BaseResponse;
import com.bribelia.trust.lovelab.entity.Photo;
import com.bribelia.trust.lovelab.facebook.FacebookDataObject;
import com.bribelia.trust.lovelab.fromoldapp.LandingPage;
import com.bribelia.trust.lovelab.fromoldapp.MyApplication;
import com.bribelia.trust.lovelab.fromoldapp.utils.AppUtils;
import com.bribelia.trust.lovelab.fromoldapp.utils.Logger;
import com.bribelia.trust.lovelab.fromoldapp.utils.ProgressDialogs;
import com.bribelia.trust.lovelab.fromoldapp.utils.TaskCompleteListener;
import com.bribelia.trust.lovelab.fromoldapp.utils.TaskCompleteListenerV2;
import com.bribelia.trust.lovelab.fromoldapp.utils.UserProfilePrefs;
import com.bribelia.trust.lovelab.misc.AppLog;
import com.bribelia.trust.lovelab.newuistuff.CameraProofActivity1;
import com.bribelia.trust.lovelab.newuistuff.NewEditPhotosActivity;
import com.bribelia.trust.lovelab.newuistuff.NewPhotoIdentitySelectPhoto;
import com.bribelia.trust.lovelab.utilities.AccessibilityUtils;
import com.bribelia.trust.lovelab.utilities.CameraImageUtilities;
import com.bribelia.trust.lovelab.utilities.SharedPrefs;
import com.bribelia.trust.lovelab.utilities.StringUtils;
import com.bribelia.trust.lovelab.utilities.ToolbarUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class FacebookPhotoGrid extends AppCompatActivity implements IndividualClickListener, TaskCompleteListenerV2 {
    GridView gridview;
    private RecyclerView activity_photos_grid_recyclerview;
    private StaggeredGridLayoutManager staggeredGridLayoutManager;


    /**
     * Screen to open after a successful upload. setupData defaults it, and addPhotoLis may replace
     * it with the facebook_link_string pref.
     */
    String returnScreenName;
    UserProfilePrefs mShrd;
    private MediaRecyclerAdapter adapter;


    private TextView app_bar_title;
    private CameraImageUtilities cameraImageUtilitiesV2;
    private Toolbar toolbar;

    int width;
    /**
     * Rebuilt on each upload success as a one-element list passed to PhotoUploadTask.
     */
    List<Photo> addPhotoBack;
    /**
     * photoIds and photoUrls are parallel: the same index holds a map entry's key and value.
     */
    List<String> photoIds;
    List<String> photoUrls;
    String titleName;


    /**
     * Completion listener for PhotoUploadTask. It receives a UserProfile, an ApiErrorException, or
     * null.
     */
    TaskCompleteListener addPhotoLis = new TaskCompleteListener() {

        @Override
        public void onTaskComplete(Object result) {
            ProgressDialogs.dismissProgressDialog();
            // Status 666 wipes all stored prefs and restarts at LandingPage with the login_expired
            // message. Any other error shows a toast, and any other result, including null, takes
            // the navigation branch below.
            if (result instanceof ApiErrorException && ((ApiErrorException) result).getStatusCode() == 666) {
                PersistenceHelper.deleteAllPrefsData(true);
                Intent launchActivity = new Intent(FacebookPhotoGrid.this, LandingPage.class);
                // CLEAR_TASK with NEW_TASK makes LandingPage the root of a fresh task, so this
                // activity and its back stack are removed.
                launchActivity.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK | Intent.FLAG_ACTIVITY_NEW_TASK);
                AppLog.toast(FacebookPhotoGrid.this, MyApplication.getAppContext().getString(R.string.login_expired));
                startActivity(launchActivity);

            } else if (result instanceof Exception) {
                AppLog.toast(FacebookPhotoGrid.this, "An error occured! Please try again");
            } else {
                try {

                    // The "facebook_link_string" override is read once and then cleared. It
                    // replaces returnScreenName only when it is non-empty.
                    String linkedScreenName = SharedPrefs.getString("facebook_link_string", null);

                    SharedPrefs.clearPref("facebook_link_string");

                    if (!StringUtils.isNullOrEmpty(linkedScreenName)) {
                        returnScreenName = linkedScreenName;
                    }

                } catch (Exception e) {
                }
                AppLog.m("GET NAME IS = " + returnScreenName);


                // Clearing this flag keeps a later upload from this screen out of the
                // direct-navigation branch in onTaskCompleteV2.
                SharedPrefs.clearPref("photo_verification_step");
                Intent i = new Intent(FacebookPhotoGrid.this, NewPhotoIdentitySelectPhoto.class);

                // setupData sets returnScreenName to "NewEditPhotosActivity" when it is null. After
                // onCreate, the NewPhotoIdentitySelectPhoto default therefore applies only if
                // returnScreenName matches neither name.
                if(!StringUtils.isNullOrEmpty(returnScreenName)) {
                    // Matching ignores case. For example, the default "NewEditPhotosActivity"
                    // opens NewEditPhotosActivity.
                    if (returnScreenName.equalsIgnoreCase("CameraProofActivity1")) {

                        i = new Intent(FacebookPhotoGrid.this, CameraProofActivity1.class);
                    }
                    if (returnScreenName.equalsIgnoreCase("NewEditPhotosActivity")) {

                        i = new Intent(FacebookPhotoGrid.this, NewEditPhotosActivity.class);
                    }
                }


                // CLEAR_TOP finishes the activities above the target when it is already in the
                // back stack.
                i.setFlags(i.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(i);
            }
        }
    };


    /**
     * Used by both back press and any options item. An exception from the transition override is
     * ignored, since finish() has already been called.
     */
    private void backHit() {

        finish();
        try {
            overridePendingTransition(0, R.anim.activity_close_exit);
        } catch (Exception e) {
        }
    }

    private void ignoreMe() {

    }

    /**
     * Must run before setupData, which fills the adapter created here. The adapter gets this
     * activity as its click listener, so grid taps reach individualClicked.
     */
    private void initUI() {

        activity_photos_grid_recyclerview = (RecyclerView) findViewById(R.id.activity_photos_grid_recyclerview);
        /** Layout Managers and Adapters are setup here **/
        staggeredGridLayoutManager = new StaggeredGridLayoutManager(2, StaggeredGridLayoutManager.VERTICAL);
        GridLayoutManager linearLayoutManager = new GridLayoutManager(this, 2, GridLayoutManager.VERTICAL, false);
        linearLayoutManager = new GridLayoutManager(this, 2, GridLayoutManager.HORIZONTAL, false);
        activity_photos_grid_recyclerview.setLayoutManager(staggeredGridLayoutManager);
        adapter = new MediaRecyclerAdapter(this, this, 1);
        activity_photos_grid_recyclerview.setAdapter(adapter);

        activity_photos_grid_recyclerview.setBackgroundColor(AppConstants.COLOR_DARKER_GREY);
    }


    /**
     * A new CameraImageUtilities replaces any earlier one. onActivityResult routes request codes
     * only to the latest instance. This activity is passed as the listener, so crop and upload
     * outcomes come back through onTaskCompleteV2.
     */
    private void sendImageToCropActivity(String path) {

        cameraImageUtilitiesV2 = new CameraImageUtilities(this, this, true, path, this);
        cameraImageUtilitiesV2.startPhotoProcess(CameraImageUtilities.CameraSource.WEB_URL);


    }


    /**
     * Flattens the photo-ID-to-URL map into the two parallel lists, skipping entries with a null
     * key or value. For example, {a→u1, b→null} gives ids [a] and urls [u1]. Order follows the
     * map's iteration order. An exception, such as a null data object or map, shows a toast and
     * leaves the adapter unfilled.
     */
    private void setupData() {

        if (returnScreenName == null) {
            returnScreenName = "NewEditPhotosActivity";
        }

        fbDataObject = GsonDataStore.getFacebookDataObject();
        AppLog.l(158);
        try {

            photoUrls = new ArrayList<String>();
            photoIds = new ArrayList<String>();
            Map<String, String> l = fbDataObject.getFacebookPhotoIDUrls();

            AppLog.m("size of photos map = " + l.size());


            for (Map.Entry<String, String> entry : l.entrySet()) {
                String akey = entry.getKey();
                String avalue = entry.getValue();
                if (akey != null && avalue != null) {

                    photoIds.add(akey);
                    photoUrls.add(avalue);

                }
            }



            AppLog.l(174);
            adapter.setPhotos(photoIds, photoUrls);
            AppLog.l(176);

        } catch (Exception e) {
            e.printStackTrace();
            AppLog.toast(this, "An error occurred while trying to get your album, please try again later");
        }
        AppLog.l(181);
    }

    private void setupToolbar() {

        toolbar = (Toolbar) findViewById(R.id.app_bar);
        setSupportActionBar(toolbar);
        app_bar_title = (TextView) toolbar.findViewById(R.id.app_bar_title);


        // The title is hidden so that the custom app_bar_title TextView shows the text. The up
        // arrow is tinted white against the pink bar.
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeButtonEnabled(true);
        getSupportActionBar().setDisplayShowTitleEnabled(false);
        getSupportActionBar().setHomeAsUpIndicator(ToolbarUtils.getToolbarBackArrow(this, AppConstants.COLOR_WHITE));
        toolbar.setBackgroundColor(AppConstants.COLOR_LOVE_LAB_PINK);
        app_bar_title.setText(titleName);
        // This second setText sets the visible title, while the content description below uses
        // titleName.
        app_bar_title.setText("Select a Photo");
        app_bar_title.setContentDescription(titleName);
        app_bar_title.setTextColor(AppConstants.COLOR_WHITE);
        AccessibilityUtils.setBackButtonContentDescription(this);

        AppUtils.setFont(this, app_bar_title, null, null, false);
        toolbar.bringToFront();
    }


    private FacebookDataObject fbDataObject;


    @Override
    public <T extends BaseResponse> void individualClicked(T t) {

    }

    @Override
    public <T extends BaseResponse> void individualClicked(T t, DataType type) {

    }

    @Override
    public <T extends BaseResponse> void individualClicked(T t, DataType type, int parentItemPos) {

    }

    /**
     * Only String payloads are acted on, and they are treated as the image path for the crop flow.
     * Other objects and any exception are ignored.
     */
    @Override
    public void individualClicked(Object o, DataType type, int parentItemPos) {

        try {

            if (o != null && o instanceof String) {

                sendImageToCropActivity(o.toString());

            }
        } catch (Exception e) {
        }

    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Results for codes the utility owns go only to it, and only with non-null data. super is
        // not called for them.
        if (cameraImageUtilitiesV2 != null && cameraImageUtilitiesV2.doesCodeBelongToUtility(requestCode)) {
            if (data != null) {

                cameraImageUtilitiesV2.afterOnActivityResult(requestCode, resultCode, data);

            }
        } else {

            super.onActivityResult(requestCode, resultCode, data);


            // 0 equals Activity.RESULT_CANCELED, so a cancelled result dismisses any progress
            // dialog.
            if (resultCode == 0) {
                //cancelled
                ProgressDialogs.dismissProgressDialog();

            } else {
                // For request code 4, both an OK result with data and result code 5 dismiss the
                // dialog.
                if (requestCode == 4 && resultCode == Activity.RESULT_OK && data != null) {
                    ProgressDialogs.dismissProgressDialog();
                    String result = data.getStringExtra("img");

                } else if (requestCode == 4 && resultCode == 5) {
                    ProgressDialogs.dismissProgressDialog();
                }
            }
        }

    }


    @Override
    public void onBackPressed() {
        backHit();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_photos_grid_v2);

        initUI();
        setupToolbar();
        // Runs after initUI because it writes into the adapter.
        setupData();

        AppLog.l(66);

    }

    /**
     * Every menu item, including the home/up arrow, closes the screen.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        backHit();

        return true;
    }


    @Override
    public void onTaskCompleteV2(Object data) {

    }

    /**
     * Callbacks with a null payload are ignored. The payload type depends on the tag: crop success
     * carries a CameraResult, and the other handled tags carry a String.
     */
    @Override
    public void onTaskCompleteV2(Object o, int customTag) {
        AppLog.m("custom tag = " + customTag);
        if (o != null) {

            switch (customTag) {
                case CameraImageUtilities.TAG_CROP_ERROR:
                    String libraryPath = ((String) o);
                    break;
                case CameraImageUtilities.TAG_CROP_SUCCESS:
                    CameraImageUtilities.CameraResult result = ((CameraImageUtilities.CameraResult) o);
                    break;
                case CameraImageUtilities.TAG_UPLOAD_SUCCESS:
                    String imagePath = ((String) o);
                    try {

                        // The uploaded path is wrapped in one Photo with fixed tag and dimension
                        // values. It is also saved as most_recent_photo_added before the branch
                        // below.
                        addPhotoBack = new ArrayList<Photo>();
                        Photo returnedPhoto = new Photo();
                        returnedPhoto.setUrl(imagePath);
                        returnedPhoto.setTag("album");
                        returnedPhoto.setDimension("500 * 500");
                        SharedPrefs.save("most_recent_photo_added", imagePath);
                        addPhotoBack.add(returnedPhoto);
                        Logger.e("size " + addPhotoBack.size());


                        // The flag is read and cleared in one step, so it steers only this upload.
                        boolean isIdVerify = SharedPrefs.getBoolean("photo_verification_step", false);
                        SharedPrefs.clearPref("photo_verification_step");

                        // This branch skips PhotoUploadTask. The target comes only from
                        // facebook_link_string, which is also read and cleared, and defaults to
                        // NewPhotoIdentitySelectPhoto. returnScreenName is not consulted here.
                        if (isIdVerify) {
                            Intent i = new Intent(this, NewPhotoIdentitySelectPhoto.class);
                            try {

                                String linkedScreenName = SharedPrefs.getString("facebook_link_string", null);
                                SharedPrefs.clearPref("facebook_link_string");
                                if (!StringUtils.isNullOrEmpty(linkedScreenName)) {
                                    if (linkedScreenName.equalsIgnoreCase("CameraProofActivity1")) {

                                        i = new Intent(this, CameraProofActivity1.class);
                                    }
                                    if (linkedScreenName.equalsIgnoreCase("NewEditPhotosActivity")) {

                                        i = new Intent(this, NewEditPhotosActivity.class);
                                    }
                                }
                            } catch (Exception e) {
                            }
                            i.setFlags(i.FLAG_ACTIVITY_CLEAR_TOP);
                            startActivity(i);

                        } else {
                            // The dialog shown here is dismissed at the start of addPhotoLis when
                            // the task reports back.
                            ProgressDialogs.showProgressDialog(this);
                            new PhotoUploadTask(this, addPhotoBack, addPhotoLis, mShrd).execute();

                        }
                    } catch (Exception e) {
                        e.printStackTrace();

                        Toast.makeText(this,
                                "Error. Please try again later",
                                Toast.LENGTH_SHORT).show();
                    }
                    break;
                case CameraImageUtilities.TAG_PHOTO_CANCEL:
                    String imgPath = ((String) o);
                    break;
                case CameraImageUtilities.TAG_UPLOAD_ERROR:
                    String err = ((String) o);
                    AppLog.toast(this, "An error occured! Please try again");

                    break;
                case CameraImageUtilities.TAG_PHOTO_UNKNOWN_ERROR:
                    String msg = ((String) o);
                    break;
                case CameraImageUtilities.TAG_PHOTO_BAD_URL:
                    String msgFileNotFound = ((String) o);
                    break;
                default:
                    break;


            }

        }

    }


}
