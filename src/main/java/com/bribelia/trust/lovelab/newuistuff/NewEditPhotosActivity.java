/*
 * Shows the signed-in user's photos in a two-column staggered grid and lets the user add photos
 * from the camera, the gallery, Facebook or Instagram, or open a photo to edit it. Each load
 * starts a FetchUserTask or GetUserTask, and its reply goes to one of the anonymous
 * TaskCompleteListener fields. Every listener first checks for an ApiErrorException with status
 * 666, which wipes stored prefs and restarts at LandingPage. Otherwise it passes the photo list to
 * sortAndSetPhotos, which rebuilds addPhotos and hands that list to the adapter. addPhotos is the
 * shared state: it caps additions at ten and is indexed by onItemClick. Camera, gallery, Facebook
 * and Instagram results come back through the activity's own tagged onTaskCompleteV2, which
 * uploads a new photo or opens an album or grid screen.
 */
package com.bribelia.trust.lovelab.newuistuff;

import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.facebook.AccessTokenTracker;
import com.facebook.CallbackManager;
import com.facebook.FacebookSdk;
import com.facebook.ProfileTracker;
import com.github.clans.fab.FloatingActionButton;
import com.github.clans.fab.FloatingActionMenu;
import com.bribelia.trust.lovelab.R;
import com.bribelia.trust.lovelab.adapters.PhotoGridAdapter;
import com.bribelia.trust.lovelab.chatcallbacks.ApiErrorException;
import com.bribelia.trust.lovelab.chatcallbacks.AppConstants;
import com.bribelia.trust.lovelab.chatcallbacks.IndividualClickListener;
import com.bribelia.trust.lovelab.datapersist.DataType;
import com.bribelia.trust.lovelab.datapersist.GsonDataStore;
import com.bribelia.trust.lovelab.datapersist.PersistenceHelper;
import com.bribelia.trust.lovelab.entity.BaseResponse;
import com.bribelia.trust.lovelab.entity.Photo;
import com.bribelia.trust.lovelab.entity.SocialAccount;
import com.bribelia.trust.lovelab.entity.UserProfile;
import com.bribelia.trust.lovelab.facebook.FacebookApi;
import com.bribelia.trust.lovelab.facebook.FacebookManager;
import com.bribelia.trust.lovelab.facebook.FacebookDataObject.FacebookAlbum;
import com.bribelia.trust.lovelab.fromoldapp.LandingPage;
import com.bribelia.trust.lovelab.fromoldapp.MyApplication;
import com.bribelia.trust.lovelab.fromoldapp.backend.FetchUserTask;
import com.bribelia.trust.lovelab.fromoldapp.backend.GetUserTask;
import com.bribelia.trust.lovelab.fromoldapp.backend.PhotoUploadTask;
import com.bribelia.trust.lovelab.fromoldapp.utils.AppUtils;
import com.bribelia.trust.lovelab.fromoldapp.utils.Logger;
import com.bribelia.trust.lovelab.fromoldapp.utils.NetworkUpdateRcver;
import com.bribelia.trust.lovelab.fromoldapp.utils.PhotoEditDialog;
import com.bribelia.trust.lovelab.fromoldapp.utils.ProgressDialogs;
import com.bribelia.trust.lovelab.fromoldapp.utils.TaskCompleteListener;
import com.bribelia.trust.lovelab.fromoldapp.utils.TaskCompleteListenerV2;
import com.bribelia.trust.lovelab.fromoldapp.utils.TrustLevelDialog;
import com.bribelia.trust.lovelab.fromoldapp.utils.UserProfilePrefs;
import com.bribelia.trust.lovelab.instagram.InstagramData;
import com.bribelia.trust.lovelab.instagram.InstagramRepository;
import com.bribelia.trust.lovelab.instagram.InstagramData.InstagramResponse;
import com.bribelia.trust.lovelab.misc.AppLog;
import com.bribelia.trust.lovelab.utilities.AccessibilityUtils;
import com.bribelia.trust.lovelab.utilities.CameraImageUtilities;
import com.bribelia.trust.lovelab.utilities.CloudRailOAuth;
import com.bribelia.trust.lovelab.utilities.DialogUtils;
import com.bribelia.trust.lovelab.utilities.ListUtils;
import com.bribelia.trust.lovelab.utilities.PermissionUtils;
import com.bribelia.trust.lovelab.utilities.SharedPrefs;
import com.bribelia.trust.lovelab.utilities.StringUtils;
import com.bribelia.trust.lovelab.utilities.ToolbarUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * The activity acts as its own listener for swipe refresh, view clicks, adapter item clicks, FAB
 * menu toggles, individual clicks and task results. That is why `this` is passed to the adapter,
 * CameraImageUtilities, UserProfilePrefs, TrustLevelDialog and the Facebook calls.
 */
public class NewEditPhotosActivity extends AppCompatActivity implements SwipeRefreshLayout.OnRefreshListener, View.OnClickListener, AdapterView.OnItemClickListener, FloatingActionMenu.OnMenuToggleListener, IndividualClickListener, TaskCompleteListenerV2 {

    private static final String SCREEN_NAME = "EditPhotos";
    /**
     * Upper bound for currentNumRequest. Permission results re-run handleButtonClicks only while
     * the counter is at most 3, so the permission check runs at most four times, counting the
     * click itself, before the settings-dialog path takes over.
     */
    private static final int MAX_NUM_REQUEST_ATTEMPTS = 3;

    private Toolbar app_bar;
    private TextView app_bar_title;
    private RelativeLayout activity_edit_photos_surrounding_layout;
    private RecyclerView edit_photos_recycler_view;
    private SwipeRefreshLayout edit_photos_swipe_layout;

    /**
     * In this class only sortAndSetPhotos sets the adapter's list, and it always replaces the
     * whole list.
     */
    private PhotoGridAdapter adapterV2;
    /**
     * The list last handed to the adapter, in display order. Its size enforces the ten-photo limit
     * in handleButtonClicks and handleFABClick. onItemClick reads it by the clicked position,
     * which lines up because the adapter was given this same list object.
     */
    List<Photo> addPhotos;
    List<Photo> addPhotoBack;

    /**
     * Set from the upload reply in addPhotoLis and from the reload in detailsList2. The field user
     * below is set only by detailsList.
     */
    private UserProfile userBeingViewed;

    UserProfilePrefs mShrd;

    private FloatingActionButton activity_edit_photos_fab_fb;
    private FloatingActionButton activity_edit_photos_fab_instagram;
    private FloatingActionButton activity_edit_photos_fab_camera;
    private FloatingActionButton activity_edit_photos_fab_gallery;
    private FloatingActionMenu activity_edit_photos_fab_menu;

    NetworkUpdateRcver mRcver;

    private ProfileTracker profileTracker;
    private AccessTokenTracker accessTokenTracker;
    private CallbackManager callbackManager;

    private CameraImageUtilities cameraImageUtilitiesV2;

    /**
     * Id of the last clicked view that had no String tag. onClick sets it just before calling
     * handleButtonClicks.
     */
    private int tempId;

    private UserProfile user;
    /**
     * Counts calls to handleButtonClicks. It starts at 0 and is compared with
     * MAX_NUM_REQUEST_ATTEMPTS in onRequestPermissionsResult.
     */
    private int currentNumRequest;

    private int temperasecounter = 0;


    /**
     * Receives the upload reply. Only a UserProfile updates the screen, and it is cached in
     * GsonDataStore under DataType.USER. Any other result except 666 is ignored. Failures from the
     * dismiss are swallowed.
     */
    TaskCompleteListener addPhotoLis = new TaskCompleteListener() {
        @Override
        public void onTaskComplete(Object object) {

            // Closes the dialog opened for the upload in onTaskCompleteV2, which returned early so
            // that the dialog stayed on screen until this reply.
            try {
                ProgressDialogs.dismissProgressDialog();
            } catch (Exception ex) {
            }

            // CHECK FOR ERROR CODES AND THROW THEM BACK TO LANDING PAGE
            if (object != null && object instanceof ApiErrorException && ((ApiErrorException) object).getStatusCode() == 666) {

                // WIPE OUT ALL USER INFO
                PersistenceHelper.deleteAllPrefsData(true);

                // BRING BACK TO LANDING PAGE

                Intent intent = new Intent(NewEditPhotosActivity.this, LandingPage.class);
                // NEW_TASK together with CLEAR_TASK empties the task, so Back from LandingPage
                // cannot return to this screen after the login data is wiped. The other listeners
                // use the same flags for the same reason.
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent
                        .FLAG_ACTIVITY_CLEAR_TASK);
                AppLog.toast(NewEditPhotosActivity.this, MyApplication.getAppContext()
                        .getString
                                (R.string
                                        .login_expired));
                startActivity(intent);
            } else {

                if (object instanceof UserProfile) {

                    List<Photo> photos = new ArrayList<>();

                    UserProfile userTemp = (UserProfile) object;

                    userBeingViewed = userTemp;

                    GsonDataStore.putGsonData(DataType.USER, userBeingViewed);

                    photos = userTemp.getPhotos();

                    sortAndSetPhotos(photos);
                }
            }
        }
    };

    /**
     * Reply handler for updateTheUser. A UserProfile is stored as user, cached in GsonDataStore
     * and drawn. A String reply is shown as a toast. A null reply shows a connection toast and
     * closes the screen.
     */
    TaskCompleteListener detailsList = new TaskCompleteListener() {
        @Override
        public void onTaskComplete(Object object) {

            // Closes the dialog opened by updateTheUser. It runs before any branch, so every
            // outcome, including the 666 one, removes the dialog.
            ProgressDialogs.dismissProgressDialog();

            // CHECK FOR ERROR CODES AND THROW THEM BACK TO LANDING PAGE
            if (object != null && object instanceof ApiErrorException && ((ApiErrorException) object).getStatusCode() == 666) {
                // WIPE OUT ALL USER INFO
                PersistenceHelper.deleteAllPrefsData(true);

                // BRING BACK TO LANDING PAGE

                Intent intent = new Intent(NewEditPhotosActivity.this, LandingPage.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent
                        .FLAG_ACTIVITY_CLEAR_TASK);
                AppLog.toast(NewEditPhotosActivity.this, MyApplication.getAppContext()
                        .getString
                                (R.string
                                        .login_expired));
                startActivity(intent);
            } else if (object != null) {

                // Any exception while caching the profile or filling the grid is reported with the
                // same connection toast as a null reply, but unlike a null reply the screen stays
                // open.
                try {
                    if (object instanceof UserProfile) {

                        user = (UserProfile) object;
                        GsonDataStore.putGsonData(DataType.USER, user);
                        List<Photo> photos = new ArrayList<>();

                        photos = user.getPhotos();

                        sortAndSetPhotos(photos);
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                    Toast.makeText(NewEditPhotosActivity.this, "Internet Connection Lost!!",
                            Toast.LENGTH_SHORT).show();
                }
                // This check is separate from the profile check above, and a String reply is shown
                // to the user exactly as received.
                if (object instanceof String) {
                    String message = (String) object;
                    AppLog.toast(NewEditPhotosActivity.this, message);
                }
            } else {

                // A null reply leaves nothing to show, so the screen is closed.
                Toast.makeText(NewEditPhotosActivity.this, "Internet Connection Lost!!",
                        Toast.LENGTH_SHORT).show();
                finish();
            }
        }
    };

    /**
     * Reply handler for the PhotoEditDialog opened from the Object overload of individualClicked.
     * A List reply becomes the new photo set. Anything else that is not the 666 error, including
     * null, starts a GetUserTask that reloads the profile into detailsList2.
     */
    TaskCompleteListener list = new TaskCompleteListener() {
        @Override
        public void onTaskComplete(Object object) {

            // CHECK FOR ERROR CODES AND THROW THEM BACK TO LANDING PAGE
            if (object != null && object instanceof ApiErrorException && ((ApiErrorException) object).getStatusCode() == 666) {
                // WIPE OUT ALL USER INFO
                PersistenceHelper.deleteAllPrefsData(true);

                // BRING BACK TO LANDING PAGE
                Intent intent = new Intent(NewEditPhotosActivity.this, LandingPage.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent
                        .FLAG_ACTIVITY_CLEAR_TASK);
                AppLog.toast(NewEditPhotosActivity.this, MyApplication.getAppContext()
                        .getString
                                (R.string
                                        .login_expired));
                startActivity(intent);
            } else {

                if (object instanceof List<?>) {

                    // The cast is unchecked: only the outer List type was tested, so the elements
                    // are assumed to be Photo.
                    List<Photo> photos = (List<Photo>) object;

                    sortAndSetPhotos(photos);

                } else {
                    new GetUserTask(NewEditPhotosActivity.this, mShrd, detailsList2)
                            .execute();
                }
            }
        }
    };

    /**
     * Reply handler for the PhotoEditDialog opened from onItemClick. It works like list but
     * confirms a change with a toast, and any other reply reloads through getTheUser
     * (FetchUserTask) instead of GetUserTask.
     */
    TaskCompleteListener editPhotoListener = new TaskCompleteListener() {
        @Override
        public void onTaskComplete(Object object) {

            // CHECK FOR ERROR CODES AND THROW THEM BACK TO LANDING PAGE
            if (object != null && object instanceof ApiErrorException && ((ApiErrorException) object).getStatusCode() == 666) {
                // WIPE OUT ALL USER INFO
                PersistenceHelper.deleteAllPrefsData(true);

                // BRING BACK TO LANDING PAGE
                Intent intent = new Intent(NewEditPhotosActivity.this, LandingPage.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent
                        .FLAG_ACTIVITY_CLEAR_TASK);
                AppLog.toast(NewEditPhotosActivity.this, MyApplication.getAppContext()
                        .getString
                                (R.string
                                        .login_expired));
                startActivity(intent);
            } else {

                if (object instanceof List<?>) {

                    List<Photo> photos = (List<Photo>) object;

                    sortAndSetPhotos(photos);

                    AppLog.toast(NewEditPhotosActivity.this, "Your photo has been updated");

                } else {
                    getTheUser();
                }
            }
        }
    };

    /**
     * Reload handler reached from list and from getTheUser. A UserProfile is saved through mShrd,
     * not GsonDataStore, and then drawn. Any other reply that is not the 666 error, including
     * null, is dropped without feedback.
     */
    TaskCompleteListener detailsList2 = new TaskCompleteListener() {
        @Override
        public void onTaskComplete(Object object) {

            // CHECK FOR ERROR CODES AND THROW THEM BACK TO LANDING PAGE
            if (object != null && object instanceof ApiErrorException && ((ApiErrorException) object).getStatusCode() == 666) {
                // WIPE OUT ALL USER INFO
                PersistenceHelper.deleteAllPrefsData(true);

                // BRING BACK TO LANDING PAGE

                Intent intent = new Intent(NewEditPhotosActivity.this, LandingPage.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent
                        .FLAG_ACTIVITY_CLEAR_TASK);
                AppLog.toast(NewEditPhotosActivity.this, MyApplication.getAppContext()
                        .getString
                                (R.string
                                        .login_expired));
                startActivity(intent);
            } else {

                if (object instanceof UserProfile) {

                    List<Photo> photos = new ArrayList<>();
                    addPhotos = new ArrayList<>();

                    UserProfile userTemp = (UserProfile) object;

                    userBeingViewed = userTemp;

                    mShrd.saveData(userBeingViewed);

                    photos = userTemp.getPhotos();

                    sortAndSetPhotos(photos);
                }
            }
        }
    };

    /**
     * Order matters here. The adapter and addPhotos must exist before updateTheUser starts,
     * because its reply calls sortAndSetPhotos, which writes to adapterV2.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_edit_photos);

        MyApplication.getInstance().makeAnalyticsHit(SCREEN_NAME);

        FacebookSdk.sdkInitialize(this);

        profileTracker = FacebookManager.buildProfileTracker();
        accessTokenTracker = FacebookManager.buildAccessTokenTracker();
        callbackManager = FacebookManager.buildCallbackManager();

        // A single instance is shared by createAddPhotoDialog and handleFABClick. onActivityResult
        // asks it whether a request code belongs to it.
        cameraImageUtilitiesV2 = new CameraImageUtilities(this, this, true, true, this);

        setupToolbar();

        mRcver = new NetworkUpdateRcver();

        MyApplication.profilepicchanged = true;

        edit_photos_recycler_view = (RecyclerView) findViewById(R.id.edit_photos_recycler_view);
        // Two columns that scroll vertically.
        StaggeredGridLayoutManager sm = new StaggeredGridLayoutManager(2, StaggeredGridLayoutManager.VERTICAL);
        edit_photos_recycler_view.setLayoutManager(sm);

        edit_photos_swipe_layout = (SwipeRefreshLayout) findViewById(R.id.edit_photos_swipe_layout);
        edit_photos_swipe_layout.setOnRefreshListener(this);

        // Created empty. It is filled only when the first fetch reaches sortAndSetPhotos.
        adapterV2 = new PhotoGridAdapter(NewEditPhotosActivity.this, this, 0);
        edit_photos_recycler_view.setAdapter(adapterV2);
        addPhotos = new ArrayList<>();

        // Used by detailsList2 to save the profile, and passed to GetUserTask and PhotoUploadTask.
        mShrd = new UserProfilePrefs(NewEditPhotosActivity.this, this);

        IntentFilter rcverFilter = new IntentFilter("action_name");
        // Registered here and again in onRestart, and removed in onStop. The receiver is therefore
        // live from creation or restart until the next stop.
        this.registerReceiver(mRcver, rcverFilter);

        edit_photos_swipe_layout.setRefreshing(false);

        // Starts the first profile fetch. onResume, which always follows onCreate, starts a second
        // one.
        updateTheUser();

        setupFAB();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Refetches on every return to the screen, so the grid reflects changes made while it was
        // hidden.
        updateTheUser();
    }

    /**
     * Each button's tag is the exact string that handleFABClick matches. onClick sends any view
     * with a String tag to handleFABClick, so these tags and the strings there must stay in step.
     */
    private void setupFAB() {

        activity_edit_photos_fab_fb = (FloatingActionButton) findViewById(R.id
                .activity_edit_photos_fab_fb);
        activity_edit_photos_fab_fb.setTag("activity_edit_photos_fab_fb");
        activity_edit_photos_fab_fb.setContentDescription("Select a Photo from Facebook");
        activity_edit_photos_fab_fb.setOnClickListener(this);

        activity_edit_photos_fab_instagram = (FloatingActionButton) findViewById(R
                .id.activity_edit_photos_fab_instagram);
        activity_edit_photos_fab_instagram.setTag("activity_edit_photos_fab_instagram");
        activity_edit_photos_fab_instagram.setContentDescription("Select a photo from Instagram");
        activity_edit_photos_fab_instagram.setOnClickListener(this);

        activity_edit_photos_fab_camera = (FloatingActionButton) findViewById
                (R.id
                        .activity_edit_photos_fab_camera);
        activity_edit_photos_fab_camera.setTag("activity_edit_photos_fab_camera");
        activity_edit_photos_fab_camera.setContentDescription("Use your Camera to Take a Photo");
        activity_edit_photos_fab_camera.setOnClickListener(this);

        activity_edit_photos_fab_gallery = (FloatingActionButton) findViewById
                (R
                        .id.activity_edit_photos_fab_gallery);
        activity_edit_photos_fab_gallery.setTag("activity_edit_photos_fab_gallery");
        activity_edit_photos_fab_gallery.setContentDescription("Select a photo from your gallery");
        activity_edit_photos_fab_gallery.setOnClickListener(this);

        activity_edit_photos_fab_menu = (FloatingActionMenu) findViewById
                (R.id.activity_edit_photos_fab_menu);
        activity_edit_photos_fab_menu.setOnMenuToggleListener(this);
        // Keeps the menu drawn above the grid and the swipe layout.
        activity_edit_photos_fab_menu.bringToFront();
    }

    /**
     * A custom title TextView replaces the action bar title, which is hidden, and the back arrow
     * is drawn in white.
     */
    private void setupToolbar() {
        this.app_bar = (Toolbar) findViewById(R.id.app_bar);
        setSupportActionBar(app_bar);

        this.app_bar_title = (TextView) app_bar.findViewById(R.id.app_bar_title);

        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeButtonEnabled(true);
        getSupportActionBar().setDisplayShowTitleEnabled(false);
        getSupportActionBar().setHomeAsUpIndicator(ToolbarUtils.getToolbarBackArrow(this,
                AppConstants.COLOR_WHITE));

        app_bar_title.setText("Edit Photos");
        app_bar_title.setContentDescription("Edit Photos");
        app_bar_title.setTextColor(AppConstants.COLOR_WHITE);


        app_bar.setBackgroundColor(AppConstants.COLOR_LOVE_LAB_PINK);

        AccessibilityUtils.setBackButtonContentDescription(this);

        app_bar.bringToFront();

        try {
            AppUtils.setFont(NewEditPhotosActivity.this, app_bar_title, null, null, null);
        } catch (Exception e) {
        }

        // Returns false, so a long press on the title is not consumed.
        app_bar_title.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {

                return false;
            }
        });
    }

    /**
     * overridePendingTransition comes after finish so the exit animation applies to this closing
     * activity. A failure there is ignored.
     */
    private void backHit() {

        finish();
        try {
            overridePendingTransition(0, R.anim.activity_close_exit);
        } catch (Exception e) {
        }


    }

    @Override
    public void onBackPressed() {
        backHit();
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        // Re-registers the receiver that onStop removed.
        this.registerReceiver(mRcver, new IntentFilter("action_name"));
    }

    @Override
    protected void onStop() {
        super.onStop();

        try {
            // Unregistering a receiver that is not registered throws IllegalArgumentException. The
            // receiver is registered in onCreate and again in onRestart, so each onStop finds it
            // registered.
            this.unregisterReceiver(mRcver);
        } catch (Exception e) {
        }

    }

    @Override
    public void onRefresh() {
        // The swipe spinner stops at once. The progress dialog shown by updateTheUser covers the
        // reload instead.
        edit_photos_swipe_layout.setRefreshing(false);
        updateTheUser();
    }

    /**
     * photos must not be null, or the loop throws. Example: [A album, P profile, B album] becomes
     * [P, A, B]. With two profile photos, each is inserted at index 0, so the later one ends up
     * first. An empty result is treated as a load failure: a toast is shown and the screen closes.
     */
    private void sortAndSetPhotos(List<Photo> photos) {
        addPhotos = new ArrayList<>();
        addPhotos.clear();
        int counter = 0;
        String tag = "";

        for (Photo p : photos) {
            counter = counter + 1;
            tag = p.getTag();

            // A missing tag is treated as empty, so the comparison below cannot throw.
            if (tag == null) {
                tag = "";
            }

            // The profile photo always goes first
            if (tag.equalsIgnoreCase("profile")) {

                addPhotos.add(0, p);

            } else {
                addPhotos.add(p);
            }
        }

        if (!ListUtils.isListNullOrEmpty(addPhotos)) {
            adapterV2.setPhotosList(addPhotos);
        } else {
            AppLog.toast(NewEditPhotosActivity.this, "An error occurred while loading your photos");
            finish();
        }
    }

    /**
     * A quiet reload with no progress dialog, whose reply goes to detailsList2. It runs on the
     * thread pool, so it does not wait behind tasks started with plain execute(), which runs them
     * one at a time.
     */
    private void getTheUser() {

        new FetchUserTask(this, new TaskCompleteListenerV2() {
            @Override
            public void onTaskCompleteV2(Object object) {

            }

            @Override
            public void onTaskCompleteV2(Object object, int tag) {

                // Only the tagged callback forwards the reply. An untagged reply is dropped.
                detailsList2.onTaskComplete(object);
            }
        }).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    /**
     * Shows the progress dialog that detailsList dismisses and routes the reply there. The task
     * runs on the thread pool like getTheUser.
     */
    private void updateTheUser() {

        ProgressDialogs.showProgressDialog(this);

        new FetchUserTask(this, new TaskCompleteListenerV2() {
            @Override
            public void onTaskCompleteV2(Object object) {

            }

            @Override
            public void onTaskCompleteV2(Object object, int tag) {

                detailsList.onTaskComplete(object);
            }
        }).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    /**
     * Any view with no tag or a non-String tag goes to handleButtonClicks. The FABs carry String
     * tags from setupFAB, so they go to handleFABClick.
     */
    @Override
    public void onClick(View v) {

        String tag = null;

        try {
            // A non-String tag throws ClassCastException here, which leaves tag as null.
            tag = (String) v.getTag();
        } catch (Exception e) {
            // Do nothing, we'll just handle it as a regular button
        }

        if (tag == null) {
            AppLog.log("tag is null, moving to default");
            tempId = v.getId();
            handleButtonClicks();
        } else {
            AppLog.log("tag is NOT  NULL");
            handleFABClick(tag);
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        Logger.error("click item" + position);
        AppLog.log("should this open something?");

        // The current photo count is passed to the dialog. Its replies go to editPhotoListener.
        int availableRequests = addPhotos.size();
        PhotoEditDialog photoEditDialog = new PhotoEditDialog(this, addPhotos.get(position), editPhotoListener, availableRequests);
        Window revokeWindow = photoEditDialog.getWindow();
        WindowManager.LayoutParams revokelp = revokeWindow.getAttributes();

        // Clearing FLAG_DIM_BEHIND leaves the grid behind the dialog undimmed.
        revokelp.flags &= ~WindowManager.LayoutParams.FLAG_DIM_BEHIND;
        revokeWindow.setAttributes(revokelp);
        photoEditDialog.show();
    }

    private void handleButtonClicks() {

        // The counter rises before the permission check. Every call, including retries from
        // onRequestPermissionsResult, therefore moves it toward MAX_NUM_REQUEST_ATTEMPTS.
        currentNumRequest++;

        // The add-photo dialog opens only when PermissionUtils reports that all required
        // permissions are held.
        if (PermissionUtils.getAllRequiredPermissions(this)) {

            // Example: with 9 photos the dialog opens; with 10 the limit toast shows instead.
            if (addPhotos.size() < 10) {
                createAddPhotoDialog();
            } else {
                Toast.makeText(this, getString(R.string.max_10_photos), Toast.LENGTH_LONG).show();
            }
        }
    }

    /**
     * TrustLevelDialog receives the shared cameraImageUtilitiesV2, so photos started from this
     * dialog use the same utility that onActivityResult consults.
     */
    private void createAddPhotoDialog() {

        TrustLevelDialog dialog = new TrustLevelDialog(this, this);
        Window revokeWindow = dialog.getWindow();
        WindowManager.LayoutParams revokelp = revokeWindow.getAttributes();

        dialog.setlvl(411);
        dialog.setCameraImageUtility(cameraImageUtilitiesV2);
        revokelp.flags &= ~WindowManager.LayoutParams.FLAG_DIM_BEHIND;
        revokeWindow.setAttributes(revokelp);
        dialog.show();
    }

    /**
     * Request codes that the camera utility claims go only to that utility. The Facebook login
     * code goes to callbackManager. Every other code goes to super.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {

        AppLog.log("ACTIVITY RESULT requestcode = " + requestCode);

        if (cameraImageUtilitiesV2.doesCodeBelongToUtility(requestCode)) {

            cameraImageUtilitiesV2.afterOnActivityResult(requestCode, resultCode, data);

        } else {
            // 64206 is the Facebook login request code
            if (requestCode == 64206) {
                try {
                    AppLog.log("callback manager setting data into super");
                    callbackManager.onActivityResult(requestCode, resultCode, data);

                    // The dialog is shown before the delayed album request, so the wait is
                    // covered.
                    ProgressDialogs.showProgressDialog(this, 1500L);

                    Handler h = new Handler();

                    // Albums are requested 500 ms later, posted to a Handler created on the main
                    // thread, where onActivityResult runs.
                    h.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            AppLog.log("starting call to get user photo albums");
                            FacebookApi.getAllUserPhotoAlbums(NewEditPhotosActivity.this);
                        }
                    }, 500L);
                    // Returning here skips super. If anything above throws, the catch falls
                    // through to super instead.
                    return;

                } catch (Exception ex) {
                }
            }
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    private void handleFABClick(String tag) {
        // The ten-photo limit is checked before any tag. At the limit, no button does anything but
        // show the toast; even the menu stays open.
        if (addPhotos.size() >= 10) {
            Toast.makeText(this, getString(R.string.max_10_photos), Toast.LENGTH_LONG).show();
        } else {

            try {
                // Each known tag closes the menu with animation first. An unknown tag leaves the
                // menu open and does nothing else.
                if (tag.equalsIgnoreCase("activity_edit_photos_fab_ll") || tag.equalsIgnoreCase
                        ("activity_edit_photos_fab_fb") || tag.equalsIgnoreCase
                        ("activity_edit_photos_fab_instagram") || tag
                        .equalsIgnoreCase
                                ("activity_edit_photos_fab_camera") || tag.equalsIgnoreCase
                        ("activity_edit_photos_fab_gallery")) {
                    activity_edit_photos_fab_menu.close(true);
                }

                if (tag.equalsIgnoreCase("activity_edit_photos_fab_ll")) {
                    // The layout tag only closes the menu
                } else if (tag.equalsIgnoreCase("activity_edit_photos_fab_fb")) {

                    // A stored token skips login, unless reading the stored Facebook data throws
                    // NullPointerException.
                    String token = SharedPrefs.getString("facebook_access_token",
                            null);

                    boolean needsAuthentication = false;

                    if (!StringUtils.isNullOrEmpty(token)) {
                        AppLog.log("new edit photos activity - 300");
                        // Access token is not null. We can check if we can pull it
                        try {

                            // A missing facebook_id is copied from the stored Facebook data when
                            // that data has a non-empty user id. An id already stored skips this
                            // lookup.
                            String id = SharedPrefs.getString("facebook_id", null);

                            if (id == null) {
                                AppLog.log("new edit photos activity - 303");
                                // We don't have an ID stored in Shared Preferences, let's try to
                                // get it from our local data storage
                                String userId = GsonDataStore.getFacebookDataObject().getUserId();

                                if (!StringUtils.isNullOrEmpty(userId)) {
                                    AppLog.log("new edit photos activity - 306");
                                    SharedPrefs.save("facebook_id", userId);
                                }
                            }

                        } catch (NullPointerException e) {
                            AppLog.log("new edit photos activity - 311");
                            // No Facebook data stored, so a login is needed
                            needsAuthentication = true;
                        }

                        // needsAuthentication is set only by the catch above.
                        if (needsAuthentication) {
                            AppLog.log("new edit photos activity - 315");
                            loginFacebook();

                        } else {
                            AppLog.log("new edit photos activity - 318");
                            ProgressDialogs.showProgressDialog(NewEditPhotosActivity.this);
                            // Records this screen's name under facebook_link_string before the
                            // album request.
                            SharedPrefs.save("facebook_link_string", "NewEditPhotosActivity");
                            FacebookApi.getAllUserPhotoAlbums(NewEditPhotosActivity.this);
                        }
                    } else {
                        AppLog.log("new edit photos activity - 324");
                        loginFacebook();
                    }
                } else if (tag.equalsIgnoreCase("activity_edit_photos_fab_instagram")) {
                    // With no stored Instagram token, an OAuth flow runs first and requests recent
                    // media when it finishes. With a stored token, the request goes out at once.
                    String token = SharedPrefs.getString("instagram_access_token", null);

                    if (token == null) {
                        // ASK FOR PERMISSION TO USE INSTAGRAM
                        try {
                            CloudRailOAuth.getInstagramOAuthCloudRail(this, new TaskCompleteListenerV2() {
                                @Override
                                public void onTaskCompleteV2(Object object) {
                                }

                                @Override
                                public void onTaskCompleteV2(Object object, int tag) {

                                    SocialAccount sa = null;

                                    try {
                                        ProgressDialogs.showProgressDialog(NewEditPhotosActivity
                                                .this);
                                    } catch (Exception ex) {
                                    }

                                    try {
                                        // A reply that is not a SocialAccount throws
                                        // ClassCastException, and the catch below dismisses the
                                        // dialog. A null reply leaves the dialog from above on
                                        // screen.
                                        sa = (SocialAccount) object;

                                        if (sa != null) {
                                            ProgressDialogs.showProgressDialog
                                                    (NewEditPhotosActivity.this);
                                            InstagramRepository.getRecentMedia(NewEditPhotosActivity.this, null);
                                        }
                                    } catch (Exception ex) {
                                        try {
                                            ProgressDialogs.dismissProgressDialog();
                                        } catch (Exception e) {
                                        }
                                    }

                                }
                            });
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    } else {
                        // Same as the path after OAuth, except that it also records this screen's
                        // name under instagram_link_string.
                        ProgressDialogs.showProgressDialog(NewEditPhotosActivity.this);
                        SharedPrefs.save("instagram_link_string", "NewEditPhotosActivity");
                        InstagramRepository.getRecentMedia(this, null);
                    }
                } else if (tag.equalsIgnoreCase("activity_edit_photos_fab_camera")) {
                    // Camera and gallery both go through the shared utility, whose request codes
                    // onActivityResult hands back to it.
                    cameraImageUtilitiesV2.startPhotoProcess(CameraImageUtilities.CameraSource
                            .CAMERA);
                } else if (tag.equalsIgnoreCase("activity_edit_photos_fab_gallery")) {
                    cameraImageUtilitiesV2.startPhotoProcess(CameraImageUtilities.CameraSource
                            .GALLERY);
                }
            } catch (Exception ce) {
                ce.printStackTrace();
            }
        }
    }

    /**
     * Starts a Facebook login request. Any completion tag except 1013 shows the progress dialog
     * and requests the user's albums; tag 1013 only logs.
     */
    private void loginFacebook() {
        FacebookManager manager = new FacebookManager(this, this, new TaskCompleteListenerV2() {
            @Override
            public void onTaskCompleteV2(Object object) {

                AppLog.log("onTaskComplete (no tag) hit");
                // An untagged completion is forwarded with tag -1, so it also requests albums.
                onTaskCompleteV2(object, -1);
            }

            @Override
            public void onTaskCompleteV2(Object object, int tag) {
                AppLog.log("onTaskComplete in facebook login");

                if (tag != 1013) {
                    ProgressDialogs.showProgressDialog(NewEditPhotosActivity.this);
                    FacebookApi.getAllUserPhotoAlbums(NewEditPhotosActivity.this);
                } else {
                    AppLog.log("Facebook error tag in new edit photos activity");
                }
            }
        });
        AppLog.log("new edit photos activit - 380");
        manager.startGraphRequest(FacebookManager.GraphRequestType.LOGIN);
    }

    /**
     * The menu is raised only when it opens. Closing needs no change in order.
     */
    @Override
    public void onMenuToggle(boolean b) {
        if (b) {
            activity_edit_photos_fab_menu.bringToFront();
        }
    }

    /**
     * Every menu item, not just home, ends the screen, and the event is always reported as
     * handled.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            backHit();
        }

        backHit();
        return true;
    }

    /**
     * While currentNumRequest is at most MAX_NUM_REQUEST_ATTEMPTS, each result re-runs
     * handleButtonClicks, which counts up again. Example: a click makes it 1, and results at 1, 2
     * and 3 retry, leaving it at 4. The next result takes the settings path, which exists only on
     * API 23 and up.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        boolean permanentlyDenied = false;

        if (currentNumRequest <= MAX_NUM_REQUEST_ATTEMPTS) {
            handleButtonClicks();
            super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            // first_time_perm is read and then cleared. The first time this branch runs it can
            // never report a permanent denial; only later runs can.
            boolean firstTime = SharedPrefs.getBoolean("first_time_perm", true);
            SharedPrefs.save("first_time_perm", false);

            for (int i = 0; i < permissions.length; i++) {
                String permission = permissions[i];
                // Denied with "don't ask again" checked
                if (grantResults[i] == PackageManager.PERMISSION_DENIED
                        && !shouldShowRequestPermissionRationale(permission) && !firstTime) {
                    permanentlyDenied = true;
                }
            }

            // Offers to open this app's system settings page so the user can grant the permissions
            // there.
            if (permanentlyDenied) {
                DialogUtils.buildOptionDialog(this, new DialogUtils.DialogCallback() {
                    @Override
                    public void dialogFinished(Object object, int tag) {
                        // The settings page opens only when the callback gives tag 1 together with
                        // a true object.
                        if (tag == 1 && (Boolean) object) {
                            // Open the app settings so the user can enable the permissions
                            Intent intent = new Intent("android.settings.APPLICATION_DETAILS_SETTINGS");
                            // The URI is built from the package_string resource and this app's
                            // package name, which selects this app on the settings screen.
                            intent.setData(Uri.fromParts(getString(R.string.package_string),
                                    getPackageName(), null));
                            try {
                                startActivityForResult(intent, 1050);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    }
                }, getString(R.string.yes), getString(R.string.no), getString(R.string.permissions_requested),
                        getString(R.string.enable_permissions_description)).show();
            }
        }
    }

    /**
     * This overload and the next are left empty. The generic overload with a position only logs,
     * so the Object overload below is the only one that acts.
     */
    @Override
    public <T extends BaseResponse> void individualClicked(T object) {

    }

    @Override
    public <T extends BaseResponse> void individualClicked(T object, DataType dataType) {

    }

    @Override
    public <T extends BaseResponse> void individualClicked(T object, DataType dataType, int
            position) {

        AppLog.logCode(680);
    }

    /**
     * Only PHOTO_RETURN_OBJECT opens an editor. Its replies go to list, which reloads through
     * GetUserTask when no photo list comes back. Unlike the dialog in onItemClick, this one is
     * given no photo count.
     */
    @Override
    public void individualClicked(Object object, DataType dataType, int position) {
        AppLog.logCode(650);

        if (object != null) {

            if (dataType == DataType.PHOTO) {
                //nothing
            }

            if (dataType == DataType.PHOTO_RETURN_OBJECT) {

                Photo photo = (Photo) object;

                PhotoEditDialog photoEditDialog = new PhotoEditDialog(this, photo, list);
                Window revokeWindow = photoEditDialog.getWindow();
                WindowManager.LayoutParams revokelp = revokeWindow.getAttributes();

                revokelp.flags &= ~WindowManager.LayoutParams.FLAG_DIM_BEHIND;
                revokeWindow.setAttributes(revokelp);
                photoEditDialog.show();
            }
        }
    }

    /**
     * An untagged result only dismisses any open progress dialog.
     */
    @Override
    public void onTaskCompleteV2(Object object) {

        try {
            ProgressDialogs.dismissProgressDialog();
        } catch (Exception ex) {
        }
        AppLog.log("back in edit photos activity = (No tag)");
    }

    /**
     * Handles tagged results from the camera utility and the Facebook and Instagram calls. The
     * switch runs only when object is non-null. The tag checks after it run even when object is
     * null.
     */
    @Override
    public void onTaskCompleteV2(Object object, int tag) {
        // CHECK FOR ERROR CODES AND THROW THEM BACK TO LANDING PAGE
        if (object != null && object instanceof ApiErrorException && ((ApiErrorException) object).getStatusCode() == 666) {
            // WIPE OUT ALL USER INFO
            PersistenceHelper.deleteAllPrefsData(true);

            // BRING BACK TO LANDING PAGE
            Intent intent = new Intent(NewEditPhotosActivity.this, LandingPage.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent
                    .FLAG_ACTIVITY_CLEAR_TASK);
            AppLog.toast(NewEditPhotosActivity.this, MyApplication.getAppContext().getString
                    (R.string.login_expired));
            startActivity(intent);
        } else {

            AppLog.log("Tag returned in onTaskCompleteV2 = " + tag);
            if (object != null) {

                switch (tag) {
                    // The crop error text is shown to the user exactly as received.
                    case CameraImageUtilities.TAG_CROP_ERROR:

                        String cropError = (String) object;

                        AppLog.log("crop error = " + cropError);

                        AppLog.toast(NewEditPhotosActivity.this, cropError);
                        break;

                    // A successful crop takes no action here beyond the cast.
                    case CameraImageUtilities.TAG_CROP_SUCCESS:
                        CameraImageUtilities.CameraResult pathObject = (CameraImageUtilities
                                .CameraResult) object;

                        break;

                    // object is the file path of the processed photo. A new Photo carrying that
                    // path is sent to PhotoUploadTask, and the reply goes to addPhotoLis.
                    case CameraImageUtilities.TAG_UPLOAD_SUCCESS:

                        String filePath = (String) object;

                        try {
                            ProgressDialogs.showProgressDialog(NewEditPhotosActivity.this);

                            // The upload gets its own list, so addPhotos keeps the grid's photos.
                            List<Photo> uploadPhotos = new ArrayList<>();

                            Photo newPhoto = new Photo();

                            // Each new photo is tagged album with a fixed dimension string, so
                            // sortAndSetPhotos never moves it to the front.
                            newPhoto.setTag("album");

                            newPhoto.setDimension("500 * 500");
                            newPhoto.setUrl(filePath);

                            uploadPhotos.add(newPhoto);

                            AppLog.log("uploading photo to photoapi");

                            new PhotoUploadTask(this, uploadPhotos, addPhotoLis, mShrd)
                                    .execute();
                            return;
                        } catch (Exception ex) {
                            ex.printStackTrace();
                        }

                        break;

                    // Upload error, cancel and unknown error only cast the object. The shared
                    // dismiss below is their only effect.
                    case CameraImageUtilities.TAG_UPLOAD_ERROR:
                        String accessToken = (String) object;
                        break;

                    case CameraImageUtilities.TAG_PHOTO_CANCEL:

                        String val = (String) object;
                        break;

                    case CameraImageUtilities.TAG_PHOTO_UNKNOWN_ERROR:
                        String accToken = (String) object;

                        break;

                    default:
                        break;
                }
            }


            // This dismiss runs for every tag after the switch, except when case 1039 has started
            // its upload and returned.
            try {
                ProgressDialogs.dismissProgressDialog();
            } catch (Exception ex) {
            }

            AppLog.log("custom tag back in edit photos activity = " + tag);
            // Tags 1007 and 1016 both open the album list from the albums already stored in
            // GsonDataStore. A null or empty list shows the toast and stops here.
            if (tag == 1007 || tag == 1016) {

                List<FacebookAlbum> albums = GsonDataStore.getFacebookDataObject()
                        .getFacebookPhotoAlbums();

                if (albums == null) {
                    AppLog.toast(NewEditPhotosActivity.this, "You don't have any facebook albums" +
                            ". Please select a different source");
                    return;
                }

                if (albums.size() <= 0) {
                    AppLog.toast(NewEditPhotosActivity.this, "You don't have any facebook albums."
                            + " Please select a different source");
                    return;
                }

                // LAUNCH NEW ACTIVITY


                try {
                    // The album screen is opened without extras after the checks above found
                    // stored albums.
                    Intent intent = new Intent(this, FacebookAlbumListActivity.class);
                    startActivity(intent);
                    overridePendingTransition(R.anim.fragment_open_enter, 0);
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }

            if (tag == 1016) {
                AppLog.log("ok! this finally worked");
            }

            if (tag == 1014) {
                AppLog.logCode(637);
            }

            if (tag == 1030) {
                AppLog.log("userDataobject for instagram returned");
            }

            // The Instagram media reply is converted, stored in GsonDataStore and then shown on
            // InstagramPhotoGrid.
            if (tag == 1029) {

                InstagramResponse response = (InstagramResponse) object;

                InstagramData instagramData = InstagramRepository.buildInstagramDataObject
                        (response);

                if (GsonDataStore.putGsonData(DataType.INSTAGRAMDATAOBJECT, instagramData)) {
                    // THE ABOVE IF ENSURES THAT THE INSTAGRAMDATA ACTUALLY SAVED
                    try {
                        Intent i = new Intent(NewEditPhotosActivity.this,
                                InstagramPhotoGrid.class);
                        startActivity(i);
                        overridePendingTransition(R.anim.activity_open_enter, 0);
                    } catch (NoClassDefFoundError ex) {
                        ex.printStackTrace();
                        AppLog.toast(this, "This device has an error connecting to this service. " +
                                "Please try another device.");
                        AppLog.log("No class def error in new Edit photos activity");
                    }
                }
            }
        }
    }
}
