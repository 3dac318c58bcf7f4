/*
 * Shows the user's Instagram photos in a two-column staggered grid and lets them pick one to crop
 * and upload. The first page comes from the InstagramData object held by GsonDataStore during
 * onCreate. Later pages are fetched with maxId as a cursor when the grid is scrolled near its end,
 * and setPhotosIntoAdapter appends each page to the shared photoIds and photoUrls lists. Tapping a
 * URL hands it to CameraImageUtilities, whose results arrive in onTaskCompleteV2(Object, int); a
 * successful upload either jumps into the photo verification flow or runs PhotoUploadTask, whose
 * result lands in addPhotoLis, where returnScreenName picks the next screen.
 */
package com.bribelia.trust.lovelab.newuistuff;

import android.app.Activity;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;
import android.widget.GridView;
import android.widget.TextView;
import android.widget.Toast;

import com.bribelia.trust.lovelab.R;
import com.bribelia.trust.lovelab.adapters.MediaRecyclerAdapter;
import com.bribelia.trust.lovelab.chatcallbacks.ApiErrorException;
import com.bribelia.trust.lovelab.chatcallbacks.AppConstants;
import com.bribelia.trust.lovelab.chatcallbacks.IndividualClickListener;
import com.bribelia.trust.lovelab.datapersist.DataType;
import com.bribelia.trust.lovelab.datapersist.GsonDataStore;
import com.bribelia.trust.lovelab.datapersist.PersistenceHelper;
import com.bribelia.trust.lovelab.entity.BaseResponse;
import com.bribelia.trust.lovelab.entity.Photo;
import com.bribelia.trust.lovelab.fromoldapp.LandingPage;
import com.bribelia.trust.lovelab.fromoldapp.MyApplication;
import com.bribelia.trust.lovelab.fromoldapp.backend.PhotoUploadTask;
import com.bribelia.trust.lovelab.fromoldapp.utils.AppUtils;
import com.bribelia.trust.lovelab.fromoldapp.utils.Logger;
import com.bribelia.trust.lovelab.fromoldapp.utils.ProgressDialogs;
import com.bribelia.trust.lovelab.fromoldapp.utils.TaskCompleteListener;
import com.bribelia.trust.lovelab.fromoldapp.utils.TaskCompleteListenerV2;
import com.bribelia.trust.lovelab.fromoldapp.utils.UserProfilePrefs;
import com.bribelia.trust.lovelab.instagram.InstagramData;
import com.bribelia.trust.lovelab.instagram.InstagramRepository;
import com.bribelia.trust.lovelab.misc.AppLog;
import com.bribelia.trust.lovelab.utilities.AccessibilityUtils;
import com.bribelia.trust.lovelab.utilities.CameraImageUtilities;
import com.bribelia.trust.lovelab.utilities.SharedPrefs;
import com.bribelia.trust.lovelab.utilities.StringUtils;
import com.bribelia.trust.lovelab.utilities.ToolbarUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class InstagramPhotoGrid extends AppCompatActivity implements IndividualClickListener, TaskCompleteListenerV2 {

    /**
     * Sent to the analytics hit at the end of initUI.
     */
    private static final String SCREEN_NAME = "InstagramPhotosScreen";
    GridView gridview;
    String titleName;
    int w;
    private TextView app_bar_title;

    private Toolbar toolbar;

    private CameraImageUtilities cameraImageUtilitiesV2;

    private InstagramData instagramDataObject;
    /**
     * Paging cursor taken from the last page's getNextMaxId; null or empty means there is no
     * further page to request.
     */
    private String maxId;
    /**
     * Set by the scroll listener before a fetch starts and cleared in the fetch callback, so
     * scroll events during a request do not start a second one.
     */
    private boolean loadingPhotos;
    /**
     * Set only when a fetch is attempted with an empty maxId; once true, the scroll listener skips
     * its near-end check for the rest of the activity's life.
     */
    private boolean atEndOfInstagramPhotos;

    private StaggeredGridLayoutManager staggeredGridLayoutManager;
    private MediaRecyclerAdapter adapter;
    private RecyclerView activity_photos_grid_recyclerview;

    /**
     * Every id and URL pair seen is stored here, including pairs with a null side that the two
     * lists below skip.
     */
    private Map<String, String> mapOfData;
    /**
     * photoIds and photoUrls are parallel: index n of one matches index n of the other, and both
     * grow across pages.
     */
    private List<String> photoIds;
    private List<String> photoUrls;



    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_photos_grid_v2);
        initUI();
        setupToolbar();
        // Must run after initUI, because setPhotosIntoAdapter writes into the adapter created
        // there.
        setupData();

    }

    /**
     * Finishes and swaps in the activity_close_exit animation; any exception from the transition
     * call is swallowed so the finish still stands.
     */
    private void backHit(){
        finish();
        try {
            overridePendingTransition(0, R.anim.activity_close_exit);
        }catch(Exception all11){
        }
    }

    @Override
    public void onBackPressed(){
        backHit();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Every menu item, including the toolbar's home arrow, behaves as back.
        backHit();
        return true;
    }



    /**
     * With no cursor it only marks the end of the list; otherwise it shows a progress dialog and
     * asks InstagramRepository for the page after maxId. Only a tag of 1029 is treated as a page
     * and appended; any other tag just closes the dialog and clears loadingPhotos, so a later
     * scroll may try again.
     */
    private void getMorePhotosAndAppend(){

        if(StringUtils.isNullOrEmpty(maxId)){
            AppLog.log("no more pictures");
            atEndOfInstagramPhotos = true;
        }else if(!atEndOfInstagramPhotos){
            ProgressDialogs.showProgressDialog(this);
            InstagramRepository.getRecentMedia(new TaskCompleteListenerV2() {
                @Override
                public void onTaskCompleteV2(Object object) {
                    // Forwards with tag -1, which matches no branch, so only the dialog and the
                    // loading flag are reset.
                    onTaskCompleteV2(object, -1);
                }

                @Override
                public void onTaskCompleteV2(Object object, int tag) {
                    ProgressDialogs.dismissProgressDialog();
                    // Clearing the flag here is what lets the next near-end scroll trigger another
                    // page.
                    loadingPhotos = false;
                    if(tag == 1029){
                        InstagramData.InstagramResponse instagramResponse = (InstagramData.InstagramResponse) object;
                        InstagramData instagramData = InstagramRepository.buildInstagramDataObject(instagramResponse);
                        setPhotosIntoAdapter(instagramData);
                    }
                }
            }, maxId);
        }
    }

    private void initUI(){
        activity_photos_grid_recyclerview = (RecyclerView) findViewById(R.id.activity_photos_grid_recyclerview);
        // Two vertical columns; each span reports its own first fully visible item below.
        staggeredGridLayoutManager = new StaggeredGridLayoutManager(2, StaggeredGridLayoutManager.VERTICAL);
        activity_photos_grid_recyclerview.setLayoutManager(staggeredGridLayoutManager);

        adapter = new MediaRecyclerAdapter(this, this, 2);
        activity_photos_grid_recyclerview.setAdapter(adapter);

        activity_photos_grid_recyclerview.setBackgroundColor(AppConstants.COLOR_DARKER_GREY);

        // The listener is only attached when SDK_INT is 23 or higher. On older releases only the first
        // page from setupData is ever shown.
        if(Build.VERSION.SDK_INT >= 23)
            activity_photos_grid_recyclerview.setOnScrollChangeListener(new View.OnScrollChangeListener() {
                @Override
                public void onScrollChange(View v, int scrollX, int scrollY, int oldScrollX, int oldScrollY) {
                    if(!atEndOfInstagramPhotos){
                        // Near-end check, for example: 20 items, 6 children attached and first
                        // fully visible positions [14, 15]; the last span gives 15, and 15 + 6 =
                        // 21 >= 20 starts a fetch, while [8, 9] gives 9 + 6 = 15 and does not.
                        int childCount = staggeredGridLayoutManager.getChildCount();
                        int itemCount = staggeredGridLayoutManager.getItemCount();
                        int[] firstVisibleItems = staggeredGridLayoutManager.findFirstCompletelyVisibleItemPositions(null);
                        // Stays -1 if the array is empty, and a span with no fully visible item
                        // also reports -1 (NO_POSITION), so either case skips the fetch.
                        int pastVisibleItems = -1;
                        try {
                            pastVisibleItems = firstVisibleItems[firstVisibleItems.length - 1];
                        }catch(Exception e){
                            //eliminating the possibility of ArrayIndexOutOfBounds exceptions;
                        }
                        if(pastVisibleItems != -1 && (pastVisibleItems + childCount >= itemCount) && !loadingPhotos){
                            // Set before the call so repeated scroll callbacks during the request
                            // fail the !loadingPhotos test.
                            loadingPhotos = true;
                            getMorePhotosAndAppend();
                        }
                    }
                }
            });

        // Logs one analytics hit per onCreate.
        MyApplication.getInstance().makeAnalyticsHit(SCREEN_NAME);
    }

    private void sendImageToCropActivity(String link){
        // A new CameraImageUtilities replaces the previous one on every pick; onActivityResult
        // routes only that latest instance's request codes to it, and its outcomes come back to
        // onTaskCompleteV2(Object, int) as CameraImageUtilities tags.
        cameraImageUtilitiesV2 = new CameraImageUtilities(this, this, true, link, this);
        cameraImageUtilitiesV2.startPhotoProcess(CameraImageUtilities.CameraSource.WEB_URL);
    }

    /**
     * Upload result. Status 666 is treated as an expired login: all stored prefs are wiped and the
     * task restarts at LandingPage. Any other error shows a toast. Otherwise the user goes to
     * CameraProofActivity1, unless returnScreenName is "CameraProofActivity1" or
     * "NewEditPhotosActivity" (case-insensitive).
     */
    TaskCompleteListener addPhotoLis = new TaskCompleteListener() {

        @Override
        public void onTaskComplete(Object result) {
            ProgressDialogs.dismissProgressDialog();
            if(result != null && result instanceof ApiErrorException && ((ApiErrorException) result).getStatusCode() == 666){ //logout
                PersistenceHelper.deleteAllPrefsData(true);
                Intent intent = new Intent(InstagramPhotoGrid.this, LandingPage.class);
                // Starts LandingPage in a fresh task, clearing the whole back stack.
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK | Intent.FLAG_ACTIVITY_NEW_TASK);
                AppLog.toast(InstagramPhotoGrid.this, MyApplication.getAppContext().getString(R.string.login_expired));
                startActivity(intent);
            }else if(result instanceof Exception){
                AppLog.toast(InstagramPhotoGrid.this, "An error occured! Please try again");
            }else{
                try{
                    // A stored instagram_link_string, if present, overrides returnScreenName; it
                    // is cleared right after reading so it applies only once.
                    String instagramLink = SharedPrefs.getString("instagram_link_string", null);
                    SharedPrefs.clearPref("instagram_link_string");
                    if(!StringUtils.isNullOrEmpty(instagramLink)){
                        returnScreenName = instagramLink;
                    }
                }catch(Exception allElse){
                }
                // Clears the photo_verification_step flag that onTaskCompleteV2 checks before
                // choosing to upload.
                SharedPrefs.clearPref("photo_verification_step");
                Intent intent = new Intent(InstagramPhotoGrid.this, CameraProofActivity1.class);
                if(!StringUtils.isNullOrEmpty(returnScreenName)) {
                    if (returnScreenName.equalsIgnoreCase("CameraProofActivity1"))
                        intent = new Intent(InstagramPhotoGrid.this, CameraProofActivity1.class);
                    if (returnScreenName.equalsIgnoreCase("NewEditPhotosActivity"))
                        intent = new Intent(InstagramPhotoGrid.this, NewEditPhotosActivity.class);
                }
                // CLEAR_TOP brings an existing instance of the target forward and removes the
                // activities above it.
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(intent);
            }

        }
    };
    /**
     * Updates maxId first, then appends the page. The adapter is given the full accumulated lists
     * each time, so a first page of 12 and a second of 12 leave it holding 24. Pairs with a null
     * id or URL go into mapOfData only. An exception while reading or appending shows a toast, and
     * any entries added before it stay in the lists.
     */
    private void setPhotosIntoAdapter(InstagramData instagramData){
        maxId = instagramData.getNextMaxId();
        AppLog.log("max id == " + maxId);

        try {
            if(photoUrls == null){
                photoUrls = new ArrayList<String>();
            }
            if(photoIds == null){
                photoIds = new ArrayList<String>();
            }
            if(mapOfData == null){
                mapOfData = new HashMap<String, String>();
            }
            Map<String, String> maps = instagramData.getInstagramPhotoIDUrls();
            for(Map.Entry<String, String> entry : maps.entrySet()){
                String key = entry.getKey(); //photo ids
                String value = entry.getValue(); //photo urls
                mapOfData.put(key, value);
                if(key != null && value != null) {
                    photoIds.add(key);
                    photoUrls.add(value);
                }
            }
            // Passes the same list objects on every call, not a copy of this page.
            adapter.setPhotos(photoIds, photoUrls);
        }catch(Exception e){
            e.printStackTrace();
            AppLog.toast(this, "An error occurred while trying to get your album, please try again later");
        }

    }

    /**
     * Reads the caller's screen name from the "name" extra, trying getStringExtra first and the
     * extras bundle second. With no name, returnScreenName defaults to "NewEditPhotosActivity". A
     * non-null empty string from getStringExtra still counts as a name, so returnScreenName
     * becomes "" and addPhotoLis later falls back to CameraProofActivity1.
     */
    private void setupData(){
        Intent i = getIntent();
        boolean noCallerName = true;
        atEndOfInstagramPhotos = false;
        loadingPhotos = false;
        //get passed in intent bundle
        Bundle extras = i.getExtras();
        String callerName = null;
        try {
            callerName = i.getStringExtra("name");
        }catch(Exception e){

        }
        if(callerName == null){
            if(extras != null){
                callerName = extras.getString("name");
                if(!StringUtils.isNullOrEmpty(callerName)){
                    noCallerName = false;
                }
            }
        }else{
            noCallerName = false;
        }

        if(noCallerName){
            returnScreenName = "NewEditPhotosActivity";
        }else{
            returnScreenName = callerName;
        }
        // The first page comes from the stored object, with no network request.
        instagramDataObject = GsonDataStore.getInstagramDataObject();
        setPhotosIntoAdapter(instagramDataObject);

    }

    /**
     * Results are handled only by the two-argument form below.
     */
    @Override
    public void onTaskCompleteV2(Object object) {
    }



    /**
     * Set in setupData and possibly overwritten in addPhotoLis from the instagram_link_string
     * pref.
     */
    String returnScreenName;
    /**
     * Handed to PhotoUploadTask along with the photo list.
     */
    UserProfilePrefs mShrd;

    @Override
    public void onTaskCompleteV2(Object object, int tagThatDefinesObject) {

        AppLog.log("custom tag = " + tagThatDefinesObject);

        if(object != null) {
            switch (tagThatDefinesObject) {
                case CameraImageUtilities.TAG_CROP_ERROR:
                    String info = (String) object;
                    break;
                case CameraImageUtilities.TAG_CROP_SUCCESS:
                    CameraImageUtilities.CameraResult result = (CameraImageUtilities.CameraResult) object;
                    break;
                case CameraImageUtilities.TAG_UPLOAD_SUCCESS:
                    String whatever = (String) object;
                    try {
                        // Builds a one-element list from the uploaded URL, tagged "album" with a
                        // fixed dimension string, for PhotoUploadTask.
                        addPhotoBack = new ArrayList<Photo>();
                        Photo userPhoto = new Photo();
                        userPhoto.setUrl(whatever);
                        userPhoto.setTag("album");
                        userPhoto.setDimension("500 * 500");

                        // Remembers the URL under most_recent_photo_added whichever branch
                        // follows.
                        SharedPrefs.save("most_recent_photo_added", whatever);
                        addPhotoBack.add(userPhoto);
                        Logger.error("size " + addPhotoBack.size());


                        // During photo verification the upload task is skipped: the user goes to
                        // NewPhotoIdentitySelectPhoto, or to CameraProofActivity1 or
                        // NewEditPhotosActivity if the instagram_link_string pref names one of
                        // them (case-insensitive). That pref is cleared once read.
                        if (SharedPrefs.getBoolean("photo_verification_step", false)) {
                            Intent intent = new Intent(InstagramPhotoGrid.this, NewPhotoIdentitySelectPhoto.class);
                            try {
                                String instagramLink = SharedPrefs.getString("instagram_link_string", null);
                                SharedPrefs.clearPref("instagram_link_string");
                                if(!StringUtils.isNullOrEmpty(instagramLink)){
                                    if (instagramLink.equalsIgnoreCase("CameraProofActivity1"))
                                        intent = new Intent(InstagramPhotoGrid.this, CameraProofActivity1.class);
                                    if (instagramLink.equalsIgnoreCase("NewEditPhotosActivity"))
                                        intent = new Intent(InstagramPhotoGrid.this, NewEditPhotosActivity.class);

                                }
                            }catch(Exception allElse){
                            }
                            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                            startActivity(intent);

                        } else {
                            // The dialog shown here is dismissed in addPhotoLis when the task
                            // reports back.
                            ProgressDialogs.showProgressDialog(this);
                            new PhotoUploadTask(this, addPhotoBack, addPhotoLis, mShrd).execute();

                        }
                    }catch(Exception e){
                        e.printStackTrace();
                        Toast.makeText(InstagramPhotoGrid.this, "Error. Please try again later", Toast.LENGTH_SHORT).show();
                    }
                    break;
                case CameraImageUtilities.TAG_UPLOAD_ERROR:
                    String errorMessage = (String) object;
                    AppLog.toast(this, "An error occured! Please try again");
                    break;
                case CameraImageUtilities.TAG_PHOTO_CANCEL:
                    info = (String) object;
                    break;
                case CameraImageUtilities.TAG_PHOTO_UNKNOWN_ERROR:
                    info = (String) object;
                    break;
                case CameraImageUtilities.TAG_PHOTO_BAD_URL:
                    info = (String) object;
                    break;
                default:
                    break;
            }
        }


    }

    /**
     * Recreated for each successful upload, so it only ever holds the latest photo.
     */
    List<Photo> addPhotoBack;



    /**
     * Turns the toolbar into the action bar with a white back arrow on the app's pink background
     * and a white, fixed title.
     */
    private void setupToolbar(){
        toolbar = (Toolbar) findViewById(R.id.app_bar);
        setSupportActionBar(toolbar);
        app_bar_title = (TextView)toolbar.findViewById(R.id.app_bar_title);
        try {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }catch(NullPointerException e){
            e.printStackTrace();
        }
        getSupportActionBar().setHomeButtonEnabled(true);
        getSupportActionBar().setDisplayShowTitleEnabled(false);
        getSupportActionBar().setHomeAsUpIndicator(ToolbarUtils.getToolbarBackArrow(this, AppConstants.COLOR_WHITE));
        toolbar.setBackgroundColor(AppConstants.COLOR_LOVE_LAB_PINK);
        app_bar_title.setText(titleName);
        // This fixed text replaces whatever titleName set on the line above.
        app_bar_title.setText("Select a Photo");
        app_bar_title.setContentDescription(titleName);
        app_bar_title.setTextColor(AppConstants.COLOR_WHITE);
        AccessibilityUtils.setBackButtonContentDescription(this);
        AppUtils.setFont(this, app_bar_title, null, null, false);

        toolbar.bringToFront();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {

        // Request codes owned by the current CameraImageUtilities go only to it; everything else
        // goes to super and then closes the progress dialog on a cancel, or on request 4 returning
        // RESULT_OK with data or result code 5.
        if(cameraImageUtilitiesV2 != null && cameraImageUtilitiesV2.doesCodeBelongToUtility(requestCode)){
            cameraImageUtilitiesV2.afterOnActivityResult(requestCode, resultCode, data);
        }else{
            super.onActivityResult(requestCode, resultCode, data);

            if(resultCode == Activity.RESULT_CANCELED) {
                ProgressDialogs.dismissProgressDialog();
            }else if(requestCode == 4 && resultCode == Activity.RESULT_OK && data != null) {
                ProgressDialogs.dismissProgressDialog();
                // The "img" extra is read but nothing uses it.
                String img = data.getStringExtra("img");
            }else if(requestCode == 4 && resultCode == 5){
                ProgressDialogs.dismissProgressDialog();
            }



        }
    }

    /**
     * These three BaseResponse overloads do nothing; only the Object overload below acts on taps.
     */
    @Override
    public <T extends BaseResponse> void individualClicked(T baseResponse) {

    }

    @Override
    public <T extends BaseResponse> void individualClicked(T baseResponse, DataType dataType) {

    }

    @Override
    public <T extends BaseResponse> void individualClicked(T baseResponse, DataType dataType, int i) {

    }

    @Override
    public void individualClicked(Object object, DataType dataType, int i) {
        try {
            // Only String objects are taken as photo URLs; other types and any exception are
            // ignored.
            if (object != null && object instanceof String){
                String selectedURL = object.toString();
                sendImageToCropActivity(selectedURL);
            }
        }catch(Exception e){
            //we don't care
        }
    }
}
