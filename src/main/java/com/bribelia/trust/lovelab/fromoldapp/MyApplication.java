/*
 * Application subclass that holds state for the whole process. onCreate records the instance and
 * the application context, sets up Shortbread, creates the tracker map, builds the database
 * helper, runs the version check, loads the guest flag and preloads four typefaces. The database,
 * font and tracker accessors all depend on context and mTrackers, so they must not be used before
 * onCreate has run. The public static fields hold session and UI state that screens share
 * directly. Analytics helpers send screen-view and event hits on the thread pool through one
 * cached Tracker.
 */
package com.bribelia.trust.lovelab.fromoldapp;

import android.content.Context;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.support.multidex.MultiDexApplication;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.bribelia.trust.lovelab.datapersist.DatabaseUtils;
import com.bribelia.trust.lovelab.entity.ChatRoomUser;
import com.bribelia.trust.lovelab.entity.UserProfile;
import com.bribelia.trust.lovelab.fromoldapp.utils.UserProfilePrefs;
import com.bribelia.trust.lovelab.misc.AppLog;
import com.bribelia.trust.lovelab.newuistuff.ChatRoomsFragment;
import com.bribelia.trust.lovelab.utilities.ConnectivityReceiver;
import com.bribelia.trust.lovelab.utilities.LoveLabUtils;
import com.bribelia.trust.lovelab.utilities.SharedPrefs;
import com.bribelia.trust.lovelab.utilities.StringUtils;

import io.realm.RealmConfiguration;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import shortbread.Shortbread;

public class MyApplication extends MultiDexApplication {

    //region Fields

    public static final boolean INFO_MODE = false;
    public static final boolean DEBUG_MODE = false;
    public static final String LOG_TAG = "Love Lab";
    public static final String fontPathLight = "fonts/lato_light.ttf";
    public static final String fontPathRegular = "fonts/lato_regular.ttf";
    public static final String fontPathBlack = "fonts/lato_black.ttf";
    public static final String fontPathlucida = "fonts/lucida_grande.ttf";


    public static List<UserProfile> allusers;
    public static ArrayList<Integer> imglst;
    public static List<ChatRoomUser> chatRoomUser;
    public static ArrayList<String> profileImgs;
    public static int imageposition;
    public static int chatNodeCount = 0;
    public static int matchedRequestsCount = 0;
    public static int unreadMessagesCount = 0;
    public static String badge;
    public static boolean appIsOpen;
    public static ChatRoomsFragment pdfrag;
    public static String evt_id, id;
    public static boolean chatmessage;
    public static List<String> profileImgschatmatchlist;
    public static boolean fromchat;
    public static Boolean fromMatchTabtoChatTab;
    public static boolean profilepicchanged;
    public static boolean read = false;
    public static boolean isfbtrue = false;
    public static boolean isGoogletrue = false;
    public static Boolean receivedPushOfMatchedRequests = false;
    public static boolean isGuestMode;
    public static Boolean fromChatActivityToProfileDetails = false;
    public static Boolean searchedProfile = false;
    /**
     * The application context, set in onCreate; it is null before then.
     */
    private static Context context;
    public static ImageView FbImgview;
    public static int videoPostion;
    public UserProfilePrefs mshared;
    public static boolean isdialogopen;
    public static boolean stopDismissingBar;
    public static RelativeLayout rltvx;
    public static View tabs;
    public static String id1, token, token1, img;
    public static UserProfile otherUserBeingViewed;
    public static boolean pdvis;
    private static DatabaseUtils dbUtilities;
    public static int number;
    public static int batchCount = 0;
    /**
     * Created in onCreate; getTracker fails if it is called before that.
     */
    private static HashMap<TrackerType, Tracker> mTrackers;
    private static String PROPERTY_ID = "UA-XXXXXXXX-6";
    private static String PROPERTY_ID2 = "UA-XXXXXXXX-5";
    private static String PROPERTY_ID3 = "UA-XXXXXXXX-4";
    private static String PROPERTY_ID4 = "UA-XXXXXXXX-3";
    private static String PROPERTY_ID5 = "UA-XXXXXXXX-2";
    private static String PROPERTY_ID6 = "UA-XXXXXXXX-1";
    /**
     * Assigned in onCreate. getInstance returns it.
     */
    private static MyApplication myApplication = null;
    /* fonts are cached statically so each one is loaded only once */
    private static Typeface tfLight = null;
    private static Typeface tfBlack = null;
    private static Typeface tfRegular = null;
    private static Typeface tfLucida = null;

    private static int trustLevel = 0;

    //endregion

    //region Methods

    public static Context getAppContext() {
        // Returns null if it is called before onCreate.
        return context;
    }

    /**
     * Sets up custom libraries. One time setup.
     */
    private void setupCustomLibs() {
        try {
            // Initialises the Shortbread library; a failure is only printed and startup continues.
            Shortbread.create(this);
        } catch (Exception e){
            e.printStackTrace();
        }
    }

    private void startDebugProcesses() {
        checkFPS();
        checkLeakCanary();
    }

    private void checkFPS() {
    }

    private void checkLeakCanary() {
    }

    public static void exitAndReloadApp() {
    }

    /**
     * Synchronized so that concurrent first calls build only one instance. The helper is then
     * reused for the life of the process.
     */
    public static synchronized DatabaseUtils getDatabaseInstance() {
        // Crate an instance if none has ever been created, otherwise return the existing instance
        if (dbUtilities == null) {
            // Reads the context through getAppContext, so this must run after onCreate has stored
            // it; onCreate calls this method only after that assignment.
            RealmConfiguration config = DatabaseUtils.buildRealmConfig(MyApplication.getAppContext(), "LovelabV2.DB", Integer.valueOf(1), Boolean.valueOf(true));
            dbUtilities = new DatabaseUtils(MyApplication.getAppContext(), config);
        }

        return dbUtilities;
    }

    /**
     * To ensure that fonts are retrieved only once per app usage to save memory.. set at application level
     */
    private static void getFonts() {

        // Loads only the fonts that are still null. Because one try covers all four, a failure on
        // one leaves the later ones null too; the next getter call retries them.
        try {
            if (tfLight == null) {
                AppLog.m("CREATING FONT - TFLIGHT");
                tfLight = Typeface.createFromAsset(context.getAssets(), fontPathLight);
            }

            if (tfBlack == null) {
                AppLog.m("CREATING FONT - TFBLACK");
                tfBlack = Typeface.createFromAsset(context.getAssets(), fontPathBlack);
            }

            if (tfRegular == null) {
                AppLog.m("CREATING FONT - TFREGULAR");
                tfRegular = Typeface.createFromAsset(context.getAssets(), fontPathRegular);
            }

            if (tfLucida == null) {
                AppLog.m("CREATING FONT - TFLUCIDA");
                tfLucida = Typeface.createFromAsset(context.getAssets(), fontPathlucida);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static MyApplication getInstance() {
        // Before onCreate has run, this builds a separate instance that onCreate then replaces
        // with the real application object.
        if (myApplication == null) {
            myApplication = new MyApplication();
        }
        return myApplication;
    }

    public static boolean getIsGuestMode() {
        // Defaults to true, so the app counts as guest mode unless false has been saved. Each call
        // also refreshes the static isGuestMode field.
        isGuestMode = SharedPrefs.getBoolean("is_guest_mode", true);
        return isGuestMode;
    }

    public static Typeface getTfBlack() {
        // Each getter calls getFonts first, so any font whose earlier load failed is retried
        // lazily.
        getFonts();
        return tfBlack;
    }

    public static Typeface getTfLight() {
        getFonts();
        return tfLight;
    }

    public static Typeface getTfLucida() {
        getFonts();
        return tfLucida;
    }

    public static Typeface getTfRegular() {
        getFonts();
        return tfRegular;
    }

    synchronized public Tracker getTracker(TrackerType trackerId) {
        // Builds at most one Tracker per TrackerType, created on first request with PROPERTY_ID,
        // and returns the cached one afterwards. The method is synchronized so two first calls
        // cannot both create a tracker.
        if (!mTrackers.containsKey(trackerId)) {

            Tracker t = GoogleAnalytics.getInstance(getAppContext()).newTracker(PROPERTY_ID);
            mTrackers.put(trackerId, t);

        }
        return mTrackers.get(trackerId);
    }

    /**
     * makes a google analytics hit to determine what screens are being viewed, etc
     * @param screenName name of the viewed screen
     */
    public void makeAnalyticsHit(final String screenName){

        // Null or empty screen names are dropped with no hit.
        if (StringUtils.isNullOrEmpty(screenName))
            return;

        final Tracker t = getTracker(TrackerType.APP_TRACKER);

        // Let's now make a call
        t.setAppVersion("3.25");
        // The screen name is set here and again inside the worker's lock on the shared tracker, so
        // parallel screen hits cannot interleave setting a name and sending it.
        t.setScreenName(screenName);

        // THREAD_POOL_EXECUTOR lets hits run in parallel instead of queueing on AsyncTask's
        // default serial executor. Send errors are swallowed.
        new AsyncTask<Void, Void, Void>() {
            @Override
            protected Void doInBackground(Void... params) {
                try {
                    synchronized (t) {
                        t.setScreenName(screenName);
                        t.send(new HitBuilders.ScreenViewBuilder().build());
                    }
                }catch (Exception e){}
                return null;
            }
        }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    /**
     * make an event hit to analytics, indicating an event is taking place which is relevant to analytics observing
     * @param event_category event category
     * @param event_action event action
     * @param event_label event label
     */
    public void makeAnalyticsHit(final String event_category, final String event_action, final String event_label){

        // The hit is skipped only when all three fields are empty. LandingPage's guest hit has an
        // empty label and is still sent.
        if (StringUtils.isNullOrEmpty(event_category) && StringUtils.isNullOrEmpty(event_action) && StringUtils.isNullOrEmpty(event_label))
            return;

        final Tracker t = getTracker(TrackerType.APP_TRACKER);

        // Let's now make a call
        t.setAppVersion("3.25");

        new AsyncTask<Void, Void, Void>() {
            @Override
            protected Void doInBackground(Void... params) {
                try {
                    // Unlike screen hits, event sends do not lock the tracker.
                    t.send(new HitBuilders.EventBuilder().setCategory(event_category).setAction(event_action).setLabel(event_label).build());
                }catch (Exception e){}
                return null;
            }
        }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    @Override
    public void onCreate() {
        super.onCreate();

        // Stored first so that getInstance returns the system-created application from here on.
        myApplication = this;

        setupCustomLibs();

        // Must be set before getDatabaseInstance and getFonts, which both read it.
        context = getApplicationContext();
        mTrackers = new HashMap<TrackerType, Tracker>();
        // getDatabaseInstance assigns dbUtilities itself; this assignment stores the same
        // instance.
        dbUtilities = getDatabaseInstance();

        // The version check runs once per launch, before stored data is first read.
        LoveLabUtils.checkVersionWithOptions();
        // Primes the static isGuestMode field from preferences.
        getIsGuestMode();
        getFonts();
    }

    @Override
    public void onTerminate() {
        super.onTerminate();
    }

    public void setConnectivityListener(ConnectivityReceiver.Listener listener) {
        // Stores the listener in a static field of ConnectivityReceiver, so only one listener is
        // held at a time and each call replaces the previous one.
        ConnectivityReceiver.connectivityReceiverListener = listener;
    }

    private enum TrackerType {
        /**
         * The only key used for the tracker map.
         */
        APP_TRACKER
    }

    //endregion

}
