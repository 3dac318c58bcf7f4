/*
 * Shows the user's Facebook photo albums in a three-column grid, and fetches an album's photos
 * when one is tapped, then opens the photo grid screen. On creation it reads the stored
 * FacebookDataObject from GsonDataStore and hands its album list to the adapter. A tap arrives
 * through the positional individualClicked overload, which saves the album id on the shared data
 * object, persists it and calls FacebookApi.getOneAlbum. Results reach onTaskCompleteV2 keyed by
 * request code: 1005 starts the all-albums request, 1007 refreshes the list, and 1009 and 1018
 * check for photos before launching FacebookPhotoGrid. The progress dialog is dismissed on each
 * result and shown again by branches that continue loading.
 */
package com.bribelia.trust.lovelab.newuistuff;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;

import com.facebook.FacebookSdk;
import com.bribelia.trust.lovelab.R;
import com.bribelia.trust.lovelab.adapters.MediaRecyclerAdapter;
import com.bribelia.trust.lovelab.chatcallbacks.AppConstants;
import com.bribelia.trust.lovelab.chatcallbacks.IndividualClickListener;
import com.bribelia.trust.lovelab.datapersist.DataType;
import com.bribelia.trust.lovelab.datapersist.GsonDataStore;
import com.bribelia.trust.lovelab.entity.BaseResponse;
import com.bribelia.trust.lovelab.facebook.FacebookApi;
import com.bribelia.trust.lovelab.facebook.FacebookDataObject;
import com.bribelia.trust.lovelab.facebook.FacebookManager;
import com.bribelia.trust.lovelab.facebook.FacebookUtils;
import com.bribelia.trust.lovelab.fromoldapp.MyApplication;
import com.bribelia.trust.lovelab.fromoldapp.backend.FacebookPhotoGrid;
import com.bribelia.trust.lovelab.fromoldapp.utils.AppUtils;
import com.bribelia.trust.lovelab.fromoldapp.utils.ProgressDialogs;
import com.bribelia.trust.lovelab.fromoldapp.utils.TaskCompleteListenerV2;
import com.bribelia.trust.lovelab.misc.AppLog;
import com.bribelia.trust.lovelab.utilities.AccessibilityUtils;
import com.bribelia.trust.lovelab.utilities.SharedPrefs;
import com.bribelia.trust.lovelab.utilities.StringUtils;
import com.bribelia.trust.lovelab.utilities.ToolbarUtils;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Implements both listener interfaces so that it can be passed as this to the adapter and to the
 * Facebook helpers.
 */
public class FacebookAlbumListActivity extends AppCompatActivity implements IndividualClickListener,
        TaskCompleteListenerV2 {

    /**
     * Sent as an analytics hit from initialize.
     */
    private static final String SCREEN_NAME = "FacebookAlbumsScreen";

    private TextView app_bar_title;
    private TextView activity_facebook_album_list_no_photos;

    /**
     * Only read in the 1005 branch, where a null value sends the user back.
     */
    private String accessToken;

    private FacebookManager newFacebookAPI;
    /**
     * In-memory copy of the shared data object. Most results overwrite it, and the tap handler and
     * the 1018 branch reload it from GsonDataStore.
     */
    private FacebookDataObject fbDataObject;

    private RecyclerView activity_facebook_album_list_recyclerview;
    private MediaRecyclerAdapter adapter;
    private StaggeredGridLayoutManager staggeredGridLayoutManager;

    private Toolbar app_bar;

    /**
     * Taken from the "name" intent extra, with "Facebook" when the extra is absent.
     */
    String getName;

    /**
     * Used by both the back key and every options item, so the toolbar arrow also closes the
     * screen. Errors from the transition override are ignored because the activity is already
     * finishing.
     */
    private void backHit() {
        finish();
        try {
            overridePendingTransition(0, R.anim.activity_close_exit);
        } catch (Exception e) {
        }
    }

    /**
     * Needs setContentView to have run first, since it looks up views. The no-photos text stays
     * hidden until a 1007 result brings an empty album list.
     */
    private void initialize() {
        newFacebookAPI = new FacebookManager(this,this,this);
        activity_facebook_album_list_no_photos = (TextView)findViewById(R.id
                .activity_facebook_album_list_no_photos);
        activity_facebook_album_list_no_photos.setVisibility(View.GONE);

        MyApplication.getInstance().makeAnalyticsHit(SCREEN_NAME);
    }

    /**
     * Dismisses the progress dialog.
     */
    private void hideLoader() {
        try {
            spinLoader(false);
        } catch (Exception e) {
        }
    }

    /**
     * Requires the adapter, which is why onCreate calls setupRecyclerview before this.
     */
    private void setupFacebookStuff() {
        // A null stored object or a null adapter lands in the catch, which shows a toast and
        // finishes. hideLoader still runs afterwards to dismiss the spinner.
        FacebookDataObject fdo = GsonDataStore.getFacebookDataObject();
        try {
            List<FacebookDataObject.FacebookAlbum> faceAlbums = fdo.getFacebookPhotoAlbums();
            adapter.setAlbums(faceAlbums);
        } catch (NullPointerException e) {
            AppLog.toast(this,"Oops, an error occured while loading your facebook photo albums, " +
                    "please try again later");
            this.finish();
        }
        hideLoader();
    }

    private void setupRecyclerview() {
        activity_facebook_album_list_recyclerview = (RecyclerView)findViewById(R.id
                .activity_facebook_album_list_recyclerview);
        // Three columns that scroll vertically.
        staggeredGridLayoutManager = new StaggeredGridLayoutManager(3,
                StaggeredGridLayoutManager.VERTICAL);
        adapter = new MediaRecyclerAdapter(this,this, 0);
        activity_facebook_album_list_recyclerview.setLayoutManager(staggeredGridLayoutManager);
        activity_facebook_album_list_recyclerview.setAdapter(adapter);
        activity_facebook_album_list_recyclerview.setBackgroundColor(AppConstants.COLOR_BLACK);
    }

    /**
     * The built-in title is turned off and the custom app_bar_title text view shows "Facebook"
     * instead. The home arrow is tinted white on the pink bar.
     */
    private void setupToolbar() {
        app_bar = (Toolbar) findViewById(R.id.app_bar);
        app_bar_title = (TextView)app_bar.findViewById(R.id.app_bar_title);
        setSupportActionBar(app_bar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeButtonEnabled(true);
        getSupportActionBar().setDisplayShowTitleEnabled(false);
        getSupportActionBar().setHomeAsUpIndicator(ToolbarUtils.getToolbarBackArrow(this,
                AppConstants.COLOR_WHITE));
        app_bar.setBackgroundColor(AppConstants.COLOR_LOVE_LAB_PINK);
        app_bar_title.setText("Facebook");
        app_bar_title.setContentDescription("Facebook");
        app_bar_title.setTextColor(AppConstants.COLOR_WHITE);
        AccessibilityUtils.setBackButtonContentDescription(this);
        AppUtils.setFont(this, app_bar_title, null, null, false);
        app_bar.bringToFront();
    }

    /**
     * Show and dismiss errors are swallowed, so a dialog failure never interrupts the request
     * flow.
     */
    private void spinLoader(boolean start) {
        if (start) {
            try {
                ProgressDialogs.showProgressDialog(this, "Please Wait",
                        "Loading...", true);
            } catch (Exception e) {
            }
        } else {
            try {
                ProgressDialogs.dismissProgressDialog();
            } catch (Exception e) {
            }
        }
    }

    /**
     * Only the generic overload that takes a position acts on taps. This one and the other two
     * empty overloads do nothing.
     */
    @Override
    public <T extends BaseResponse> void individualClicked(T item) {

    }

    @Override
    public <T extends BaseResponse> void individualClicked(T item, DataType type) {

    }

    @Override
    public <T extends BaseResponse> void individualClicked(T item, DataType type, int position) {
        // Clears any dialog still open from an earlier request before a new one can start.
        hideLoader();
        AppLog.log("individual clicked - 150");
        AppLog.log("type passed = " + type.toString());
        // Only FACEBOOKDATAOBJECT taps on FacebookAlbum items go further. Anything else is
        // silently ignored.
        if (type == DataType.FACEBOOKDATAOBJECT) {
            try {
                if (item instanceof FacebookDataObject.FacebookAlbum) {
                    AppLog.log(item.toString());
                    FacebookDataObject.FacebookAlbum album = (FacebookDataObject.FacebookAlbum)
                            item;
                    if (album != null) {
                        String globalAlbumId = album.getId();
                        // An album with a null or empty id shows a toast, and no request is sent.
                        if (StringUtils.isNullOrEmpty(globalAlbumId)) {
                            AppLog.toast(this, "There was a problem selecting that album, please" +
                                    " try a different album");
                        } else {
                            // Uses the in-memory object first, then the stored one, then a new
                            // empty one, so setTempAlbumId always has a target.
                            if (fbDataObject == null) {
                                fbDataObject = GsonDataStore.getFacebookDataObject();
                            }
                            if (fbDataObject == null) {
                                fbDataObject = new FacebookDataObject();
                                AppLog.log("this shouldn't ever be called...");
                            }
                            spinLoader(true);
                            fbDataObject.setTempAlbumId(globalAlbumId);
                            AppLog.log("albumId being used = " + globalAlbumId);
                            // The album id is passed on through the stored object. If saving
                            // fails, no request is sent and the spinner is cleared.
                            if (GsonDataStore.putGsonData(DataType.FACEBOOKDATAOBJECT,
                                    fbDataObject)) {
                                AppLog.log("starting call to one album request");
                                FacebookApi.getOneAlbum(this,globalAlbumId);
                            } else {
                                hideLoader();
                            }

                        }
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void individualClicked(Object item, DataType type, int position) {

    }

    @Override
    public void onBackPressed() {
        backHit();
    }

    /**
     * sdkInitialize runs before super.onCreate. After that the order is layout, views, grid, album
     * data, toolbar.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        FacebookSdk.sdkInitialize(this);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_facebook_album_list);
        initialize();
        setupRecyclerview();
        setupFacebookStuff();
        setupToolbar();
        getName = getIntent().getStringExtra("name");
        if (getName == null) {
            getName = "Facebook";
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        backHit();
        return true;
    }

    @Override
    public void onTaskCompleteV2(Object result) {

    }

    @Override
    public void onTaskCompleteV2(Object result, int requestCode) {
        // Dismisses the dialog for every result before branching. Branches that start more work
        // show it again.
        spinLoader(false);
        try {
            // A null result casts without error, so the cases below can see a null fbDataObject.
            // Only a result of another type returns early. 1018 carries the album's photos, cast
            // in its case.
            if (requestCode != 1018) fbDataObject = (FacebookDataObject) result;
        } catch (ClassCastException e) {
            AppLog.log("parsing error in onTaskCompleteV2");
            return;
        }
        switch (requestCode) {
            case 1005:
                // With no stored token the screen shows a toast and closes. Otherwise it shows the
                // spinner and starts the all-albums graph request.
                accessToken = SharedPrefs.getString("facebook_access_token",null);
                if(accessToken == null) {
                    AppLog.toast(this,"We seem to be having trouble logging you into facebook." +
                            " Sorry for the inconvenience");
                    onBackPressed();
                } else {
                    spinLoader(true);
                    newFacebookAPI.startGraphRequest(FacebookManager.GraphRequestType.ALL_ALBUMS);
                }
                break;
            case 1009:
                // A null data object and a null map are both treated like an empty map, and all
                // three show the same no-photos toast.
                Map<String,String> photoIdUrls = fbDataObject == null ? null : fbDataObject.getFacebookPhotoIDUrls();
                if (photoIdUrls == null) {
                    AppLog.toast(this,"There were no photos in the album you chose");
                } else if (photoIdUrls.size() <= 0) {
                    AppLog.toast(this,"There were no photos in the album you chose");
                } else {
                    // The photo grid is started without extras.
                    startActivity(new Intent(this,FacebookPhotoGrid.class));
                }
                break;
            case 1018:
                spinLoader(true);
                // The result is cast to the parsing type here, and fbDataObject is reloaded from
                // the store below. A null result reaches the no-photos branch.
                FacebookDataObject.FacebookPhotoParsingData photoParsingData = (FacebookDataObject.FacebookPhotoParsingData) result;
                fbDataObject = GsonDataStore.getFacebookDataObject();
                if (photoParsingData == null) {
                    spinLoader(false);
                    AppLog.toast(this,"There were no photos in the album you chose");
                    AppLog.logCode(280);
                } else {
                    // A null array and an empty array each end with the spinner dismissed and the
                    // no-photos toast, each logging its own code.
                    FacebookDataObject.FacebookPhoto[] photos = photoParsingData.getData();
                    if (photos == null) {
                        spinLoader(false);
                        AppLog.toast(this,"There were no photos in the album you chose");
                        AppLog.logCode(386);
                    } else {
                        if (photos.length <= 0) {
                            spinLoader(false);
                            AppLog.toast(this,"There were no photos in the album you chose");
                            AppLog.logCode(291);
                        } else {
                            // Builds a map from photo id to its HIGH-size image URL and skips
                            // photos with a null id or URL. For example, five photos where two
                            // lack a URL give a map of three. If every photo is skipped, the
                            // no-photos toast is shown instead.
                            Map<String,String> images = new HashMap<>();
                            for (FacebookDataObject.FacebookPhoto photo : photos) {
                                String id = photo.getId();
                                String url = FacebookUtils.getImageUrlFromObject(photo, FacebookUtils.ImageSize
                                        .HIGH);
                                if (id != null && url != null) images.put(id,url);
                            }
                            if (images.size() <= 0) {
                                spinLoader(false);
                                AppLog.toast(this,"There were no photos in the album you chose");
                            } else {
                                // The map is saved to the store before FacebookPhotoGrid is
                                // started.
                                fbDataObject.setFacebookPhotoIDUrls(images);
                                GsonDataStore.putGsonData(DataType.FACEBOOKDATAOBJECT,fbDataObject);
                                spinLoader(false);
                                startActivity(new Intent(this,FacebookPhotoGrid.class));
                            }
                        }
                    }
                }
                break;
            case 1007:
                // A null list, whether from a null object or a missing list, shows an error toast
                // and leaves the screen.
                List<FacebookDataObject.FacebookAlbum> photoalbums = fbDataObject == null ? null : fbDataObject.getFacebookPhotoAlbums();
                if (photoalbums == null) {
                    AppLog.toast(this,"An error occurred while getting your facebook photos, please " +
                            "try again later");
                    onBackPressed();
                } else {
                    if (photoalbums.size() <= 0) {
                        // An empty list hides the grid and shows the no-photos text. Tapping that
                        // text closes the screen.
                        activity_facebook_album_list_recyclerview.setVisibility(View.GONE);
                        activity_facebook_album_list_no_photos.setVisibility(View.VISIBLE);
                        activity_facebook_album_list_no_photos.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                onBackPressed();
                            }
                        });
                    } else {
                        activity_facebook_album_list_no_photos.setVisibility(View.GONE);
                        activity_facebook_album_list_recyclerview.setVisibility(View.VISIBLE);
                        // A non-empty list replaces the adapter's albums and swaps the grid back
                        // in if it was hidden earlier.
                        adapter.setAlbums(photoalbums);
                        hideLoader();
                    }
                }
                break;
            default:
                break;
        }
    }


}
