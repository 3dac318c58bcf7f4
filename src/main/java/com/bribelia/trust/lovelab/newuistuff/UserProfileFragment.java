/*
 * Shows a user profile and lets it be edited: a photo slider, a set of detail fields and a
 * five-step trust panel. A profile comes from GsonDataStore or a FetchUserTask and passes through
 * detailsListener into setupFields, which fills the text views and then rebuilds the slider in
 * setupPhotos. Tapping a field opens a dialog that calls back into updateApi, which changes
 * userBeingViewed and sends it with UserProfileUpdater, and into updateDetails, which changes only
 * the visible text. The server's reply comes back through updateListener and is replayed through
 * detailsListener. onCreateView must run before onResume, because it assigns detailsListener and
 * screenMetrics.
 */
package com.bribelia.trust.lovelab.newuistuff;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.AppCompatSpinner;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TableRow;
import android.widget.TextView;

import com.daimajia.slider.library.SliderLayout;
import com.daimajia.slider.library.SliderTypes.BaseSliderView;
import com.github.amlcurran.showcaseview.ShowcaseView;
import com.bribelia.trust.lovelab.R;
import com.bribelia.trust.lovelab.adapters.LoveLabSliderView;
import com.bribelia.trust.lovelab.chatcallbacks.AppConstants;
import com.bribelia.trust.lovelab.chatcallbacks.ApiErrorException;
import com.bribelia.trust.lovelab.chatcallbacks.DefaultSwitchListener;
import com.bribelia.trust.lovelab.chatcallbacks.IndividualClickListener;
import com.bribelia.trust.lovelab.chatcallbacks.UpdateListener;
import com.bribelia.trust.lovelab.datapersist.DataType;
import com.bribelia.trust.lovelab.datapersist.GsonDataStore;
import com.bribelia.trust.lovelab.datapersist.PersistenceHelper;
import com.bribelia.trust.lovelab.entity.Education;
import com.bribelia.trust.lovelab.entity.Occupation;
import com.bribelia.trust.lovelab.entity.Photo;
import com.bribelia.trust.lovelab.entity.UserProfile;
import com.bribelia.trust.lovelab.entity.CriminalRecord;
import com.bribelia.trust.lovelab.entity.CriminalSearchResponse;
import com.bribelia.trust.lovelab.fromoldapp.LandingPage;
import com.bribelia.trust.lovelab.fromoldapp.MyApplication;
import com.bribelia.trust.lovelab.fromoldapp.backend.CriminalReportTask;
import com.bribelia.trust.lovelab.fromoldapp.backend.FetchUserTask;
import com.bribelia.trust.lovelab.fromoldapp.backend.UserProfileUpdater;
import com.bribelia.trust.lovelab.fromoldapp.utils.AppUtils;
import com.bribelia.trust.lovelab.fromoldapp.utils.EditTextDialog;
import com.bribelia.trust.lovelab.fromoldapp.utils.HeightPickerDialog;
import com.bribelia.trust.lovelab.fromoldapp.utils.Logger;
import com.bribelia.trust.lovelab.fromoldapp.utils.NumbersDialog;
import com.bribelia.trust.lovelab.fromoldapp.utils.ProgressDialogs;
import com.bribelia.trust.lovelab.fromoldapp.utils.TaskCompleteListener;
import com.bribelia.trust.lovelab.fromoldapp.utils.TaskCompleteListenerV2;
import com.bribelia.trust.lovelab.fromoldapp.utils.TrustLevelDialog;
import com.bribelia.trust.lovelab.fromoldapp.utils.OptionPickerDialog;
import com.bribelia.trust.lovelab.fromoldapp.utils.ProfileLookups;
import com.bribelia.trust.lovelab.misc.AppLog;
import com.bribelia.trust.lovelab.utilities.AccessibilityUtils;
import com.bribelia.trust.lovelab.utilities.DateUtils;
import com.bribelia.trust.lovelab.utilities.LoveLabUtils;
import com.bribelia.trust.lovelab.utilities.NumberUtils;
import com.bribelia.trust.lovelab.utilities.PermissionUtils;
import com.bribelia.trust.lovelab.utilities.ScreenMetrics;
import com.bribelia.trust.lovelab.utilities.SharedPrefs;
import com.bribelia.trust.lovelab.utilities.StringUtils;

import java.text.DecimalFormat;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Set;

/**
 * The fragment registers itself for several roles: swipe refresh (onRefresh), field taps
 * (onClick), the dating-site spinner (onItemSelected), photo slides (onSliderClick) and results
 * from the edit dialogs (UpdateListener's updateApi and updateDetails). Code that passes "this" to
 * a view or dialog depends on these interfaces staying implemented.
 */
public class UserProfileFragment extends  Fragment implements SwipeRefreshLayout.OnRefreshListener, View.OnClickListener, AdapterView.OnItemClickListener, AdapterView.OnItemSelectedListener, BaseSliderView.OnSliderClickListener, UpdateListener {
    /**
     * Bundle keys that newInstance writes and onCreate reads back; changing one without the other
     * leaves mParam1 or mParam2 null after onCreate.
     */
    private static final String ARG_PARAM1 = "param1";
    private static final String ARG_PARAM2 = "param2";
    private DefaultSwitchListener fragmentToActivityLink;
    public static TaskCompleteListener TrustlevelListner;
    private ImageButton editimagebtn;
    /**
     * Read in onCreate from the "is_guest_mode" preference, defaulting to true. When set,
     * lastThingToLoad leaves the screen, setupPhotos shows a blank picture and updatetrustimages
     * shows the locked level-0 panel.
     */
    private boolean isGuest;
    private IndividualClickListener link;
    private RelativeLayout user_profile_dating_prefs_section;
    /**
     * The profile on screen and the object that edits change. setupFields, reloadUser and
     * updateListener replace it; updateApi and the weight and screen-name handlers change it in
     * place and then send the whole object with updateTheUser.
     */
    private UserProfile userBeingViewed;
    private static final String SCREEN_NAME = "MyProfile";
    private int positionInList;
    private List<ShowcaseView> toMe;
    TextView aboutmetxt,bodytype,height,ethnicity,marital,havechildren,numberofchildren,education,occupation,income,living,religion,dating_sites_screenname,dating_sites_screenname_editable,dating_sites;

    RelativeLayout details_layout;
    LinearLayout trust_level_layout;
    TextView social,photo,contact,identity,background;
    ImageView one,two,three,four,five;
    TextView name;
    Button details_button,trust_button;
    TableRow detailsTableRow;
    private View tempView;
    View rootView;
    ImageView img;
    String id,token;
    ImageView tlvlimg;
    StickyScrollView stickyheader;
    RelativeLayout socialLayout,photoLayout,contactLayout,identityLayout,backgroundLayout;
    /**
     * Makes checkForReview start the review process at most once per fragment creation; onCreate
     * sets it back to false.
     */
    private boolean checkingForReview;
    /**
     * The trust step from 0 to 5, taken from the profile with null read as 0. The trust rows, the
     * two tab buttons and updatetrustimages all choose images and dialogs from it.
     */
    int trust_level;
    /**
     * Lets updatetrustimages start its own profile fetch only once per onCreate; on a later call
     * with still no profile it bails out instead of fetching again.
     */
    private boolean emergencyGetUserCalled;
    private AppCompatSpinner dating_sites_spinner;
    private ArrayAdapter<String> adapter;


    View pendingView;
    private String mParam1;
    private String mParam2;
    /**
     * Maps a photo's index in the profile's photo list to the Photo. setupPhotos rebuilds it each
     * time, and setSliderPos reads it to find the photo tagged "profile".
     */
    private HashMap<Integer, Photo> photo_map = new HashMap<>();
    private SliderLayout user_photos_slider;
    private RelativeLayout user_photos_slider_layout;
    int pos;
    private SwipeRefreshLayout user_profile_swipe_refresh_layout;
    private ViewGroup globalContainer;
    /**
     * Created at the end of onCreateView and read by readjustPhotosForMultipleScreens during
     * onResume, so that order of calls must hold.
     */
    private ScreenMetrics screenMetrics;
    private TextView weight;
    private UserProfile user;

    /**
     * Shows an error toast and finishes the hosting activity. The cast assumes the host is
     * MainActivity; any other host throws ClassCastException here. setupFields calls it for a null
     * profile and updatetrustimages calls it when no profile can be obtained.
     */
    private void bailOut() {
        AppLog.toast(getActivity(),"An error occurred, please try logging in again");
        ((MainActivity)getActivity()).finish();
    }


    /**
     * Only updates the stored flag: the first call after install finds the default true and writes
     * false, so later calls see false and write nothing. The result is not returned or used here.
     */
    private void checkFirstTimeInApp() {
        boolean bol = SharedPrefs.getBoolean("first_time_in_app",true);
        if (bol == true) {
            SharedPrefs.save("first_time_in_app",false);
        }
    }

    /**
     * Consumes the "need_to_reload" flag: it is read and then removed, so a value set elsewhere
     * triggers MainActivity.needToReload once.
     */
    private void checkForReload() {
        boolean bol = SharedPrefs.getBoolean("need_to_reload", false);
        // Clearing happens before the check so the flag is gone even when it was false or missing.
        SharedPrefs.clearPref("need_to_reload");
        if (bol) {
            MainActivity m = (MainActivity)getActivity();
            MainActivity.needToReload = true;
        }
    }

    /**
     * Starts the review process only at trust level 5 and only if it has not already been started
     * since onCreate. Example: reloadUser reporting level 4 does nothing; a later reload reporting
     * 5 starts it once.
     */
    private void checkForReview(int level) {
        if (level == 5 && !checkingForReview) {
            checkingForReview = true;
            LoveLabUtils.handleReviewProcess((MainActivity)getActivity(),getActivity());
        }
    }

    /**
     * Builds a TrustLevelDialog around the given records, sets it to level 416 and shows it
     * without dimming what lies behind. Any exception, for example when the fragment has no
     * activity, is swallowed and no dialog appears.
     */
    private void displayCriminalBackgroundReport(CriminalRecord[] criminals) {
        try {
            final TrustLevelDialog dialog = new TrustLevelDialog(((MainActivity) getActivity()),getActivity(), criminals);
            Window dialogWindow = dialog.getWindow();
            WindowManager.LayoutParams layoutParams = dialogWindow.getAttributes();
            dialog.setlvl(416);
            // Clears only the FLAG_DIM_BEHIND bit in the window flags; the other flags are kept.
            layoutParams.flags &= ~WindowManager.LayoutParams.FLAG_DIM_BEHIND;
            dialogWindow.setAttributes(layoutParams);
            dialog.show();
        } catch (Exception e) {
            //EMPTY
        }
    }

    /**
     * Shown by backgroundListener when the criminal report task returns null or an
     * ApiErrorException; the message text comes from the criminal_report_error_popup string
     * resource.
     */
    private void errorInGenerateReport() {
        TrustLevelDialog dialog = TrustLevelDialog.buildDynamicDialog(((MainActivity) getActivity()), getActivity(), "Report Ran Too Recently", getString(R.string.criminal_report_error_popup), "Ok");
        dialog.show();
    }

    /**
     * Guests are switched away with switchToDefault(1). Otherwise the cached profile from
     * GsonDataStore is rendered at once through detailsListener, and if there is no cached profile
     * a FetchUserTask is started whose result goes to the same listener. detailsListener must
     * already be set by onCreateView.
     */
    private void lastThingToLoad() {
        if (this.isGuest) {
            ((MainActivity)getActivity()).switchToDefault(1);
        } else {
            this.userBeingViewed = GsonDataStore.getGsonUserObject();
            if (this.userBeingViewed == null) {
                this.profileLoadTask = new FetchUserTask(getActivity(), new TaskCompleteListenerV2() {
                    public void onTaskCompleteV2(Object o) {
                        onTaskCompleteV2(null, -1);
                    }

                    // The two-argument callback gives whatever the fetch produced straight to
                    // detailsListener, so a fetched profile is rendered the same way as a cached
                    // one, and errors are handled by the same code.
                    public void onTaskCompleteV2(Object o, int responseCode) {
                        detailsListener.onTaskComplete(o);
                    }
                });
                // executeOnExecutor with THREAD_POOL_EXECUTOR lets this fetch run in parallel with
                // other AsyncTasks, such as the one reloadUser starts in the same onResume,
                // instead of queueing behind them on AsyncTask's default serial executor.
                this.profileLoadTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new Void[0]);
            } else {
                // The cached path calls the listener on the main thread during onResume, so the
                // fields and the slider are filled before onResume continues to setSliderPos.
                detailsListener.onTaskComplete(this.userBeingViewed);
            }
        }
    }
    /**
     * The two strings travel in the arguments Bundle so they survive when the framework recreates
     * the fragment; onCreate reads them back under ARG_PARAM1 and ARG_PARAM2.
     */
    public static UserProfileFragment newInstance(String param1, String param2) {
        UserProfileFragment fragment = new UserProfileFragment();
        Bundle args = new Bundle();
        args.putString(ARG_PARAM1, param1);
        args.putString(ARG_PARAM2, param2);
        fragment.setArguments(args);
        return fragment;
    }
    /**
     * The framework recreates fragments through this public no-argument constructor, so inputs
     * must come through newInstance's Bundle, not through constructor parameters.
     */
    public UserProfileFragment() {

    }


    /**
     * Receives the result of the CriminalReportTask started by showTrustDialog at level 5. null
     * and ApiErrorException both lead to the "ran too recently" dialog; a CriminalSearchResponse
     * with a records array opens the report; any other result type does nothing.
     */
    private TaskCompleteListener backgroundListener = new TaskCompleteListener() {
        @Override
        public void onTaskComplete(Object inObj) {
            // Dismisses the progress dialog that showTrustDialog opened before starting the task,
            // whatever the result is.
            ProgressDialogs.dismissProgressDialog();
            if (inObj == null) {
                //ERROR
                errorInGenerateReport();
            } else if (inObj instanceof ApiErrorException) {
                try {
                    //ERROR
                    errorInGenerateReport();
                } catch (Exception e) {
                    //EMPTY - NOT MUCH WE CAN DO RIGHT NOW
                }
            } else if (inObj instanceof CriminalSearchResponse) {
                try {
                    CriminalSearchResponse response = (CriminalSearchResponse) inObj;
                    CriminalRecord[] criminals = response.getCriminals();
                    // A response without a records array shows nothing, not even the error dialog.
                    if (criminals != null) {
                        displayCriminalBackgroundReport(criminals);
                    }
                } catch (Exception e) {
                    //EMPTY
                }
            }
        }
    };

    private void popupForSteve() {
    }


    /**
     * Runs before onCreateView. It restores the arguments, resets the one-time guards for this
     * creation, reads guest mode, stores null under USER_SIGNUPFLOW and removes the
     * "facebook_sign_up" preference.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            mParam1 = getArguments().getString(ARG_PARAM1);
            mParam2 = getArguments().getString(ARG_PARAM2);
        }
        // Both guards start false, so a newly created fragment may start one review process and
        // one emergency profile fetch again.
        checkingForReview = false;
        emergencyGetUserCalled = false;
        // A missing "is_guest_mode" preference counts as guest, so the profile is shown only once
        // that preference has been saved as false.
        this.isGuest = SharedPrefs.getBoolean("is_guest_mode",true);
        GsonDataStore.putGsonData(DataType.USER_SIGNUPFLOW,null);
        SharedPrefs.clearPref("facebook_sign_up");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager adds the returned view to container
        // itself; with true, inflate would attach the view here and return the container instead
        // of the new view.
        final View v = inflater.inflate(R.layout.activity_user_profilev2, container, false);
        globalContainer = container;
        tempView = v;

        user_profile_swipe_refresh_layout = (SwipeRefreshLayout) v.findViewById(R.id.user_profile_swipe_refresh_layout);

        user_photos_slider = (SliderLayout) v.findViewById(R.id.user_photos_slider);
        user_photos_slider_layout = (RelativeLayout) v.findViewById(R.id.user_photos_slider_layout);

        MyApplication.getInstance().makeAnalyticsHit(SCREEN_NAME);


        name =(TextView)v.findViewById(R.id.aboutme_name);
        aboutmetxt =(TextView)v.findViewById(R.id.aboutmetxt);
        bodytype =(TextView)v.findViewById(R.id.bodytypetxt);
        height =(TextView)v.findViewById(R.id.heighttxt);
        weight = (TextView) v.findViewById(R.id.weighttxt);
        ethnicity =(TextView)v.findViewById(R.id.ethnicitytxt);
        marital =(TextView)v.findViewById(R.id.maritaltxt);
        havechildren =(TextView)v.findViewById(R.id.childrentxt);
        numberofchildren =(TextView)v.findViewById(R.id.numberofchildrentxt);
        education =(TextView)v.findViewById(R.id.educationtxt);
        occupation =(TextView)v.findViewById(R.id.occupationtxt);
        income =(TextView)v.findViewById(R.id.incometxt);
        living =(TextView)v.findViewById(R.id.livingtxt);
        religion =(TextView)v.findViewById(R.id.religiontxt);

        user_profile_dating_prefs_section = (RelativeLayout) v.findViewById(R.id.user_profile_dating_prefs_section);
        dating_sites_spinner = (AppCompatSpinner) v.findViewById(R.id.dating_sites_spinner);
        dating_sites = (TextView) v.findViewById(R.id.dating_sites);
        dating_sites_screenname = (TextView) v.findViewById(R.id.dating_sites_screenname);
        dating_sites_screenname_editable = (TextView) v.findViewById(R.id.dating_sites_screenname_editable);
        // This view goes through the fragment's shared onClick, which opens an EditTextDialog for
        // the dating-site screen name.
        dating_sites_screenname_editable.setOnClickListener(this);

        // set fonts
        AppUtils.setFont(getActivity(), dating_sites_screenname, null, null, false);
        AppUtils.setFont(getActivity(), dating_sites_screenname_editable, null, null, false);
        AppUtils.setFont(getActivity(), dating_sites, null, null, false);
        AppUtils.setFont(getActivity(), name, null, null, false);
        AppUtils.setFont(getActivity(), aboutmetxt, null, null, false);
        AppUtils.setFont(getActivity(), bodytype, null, null, false);
        AppUtils.setFont(getActivity(), height, null, null, false);
        AppUtils.setFont(getActivity(), weight, null, null, false);
        AppUtils.setFont(getActivity(), ethnicity, null, null, false);
        AppUtils.setFont(getActivity(), marital, null, null, false);
        AppUtils.setFont(getActivity(), havechildren, null, null, false);
        AppUtils.setFont(getActivity(), numberofchildren, null, null, false);
        AppUtils.setFont(getActivity(), education, null, null, false);
        AppUtils.setFont(getActivity(), occupation, null, null, false);
        AppUtils.setFont(getActivity(), income, null, null, false);
        AppUtils.setFont(getActivity(), living, null, null, false);
        AppUtils.setFont(getActivity(), religion, null, null, false);

        // Label views next to the value fields. Here they only get the font, except tv13
        // (R.id.pounds), which also opens the weight dialog below.
        TextView tv1 =(TextView)v.findViewById(R.id.aboutme);
        TextView tv2 =(TextView)v.findViewById(R.id.bodytype);
        TextView tv3 =(TextView)v.findViewById(R.id.height);
        TextView tv31 =(TextView)v.findViewById(R.id.weight);
        TextView tv4 =(TextView)v.findViewById(R.id.ethnicity);
        TextView tv5 =(TextView)v.findViewById(R.id.marital);
        TextView tv6 =(TextView)v.findViewById(R.id.children);
        TextView tv7 =(TextView)v.findViewById(R.id.numberofchildren);
        TextView tv8 =(TextView)v.findViewById(R.id.education);
        TextView tv9 =(TextView)v.findViewById(R.id.occupation);
        TextView tv10 =(TextView)v.findViewById(R.id.income);
        TextView tv11 =(TextView)v.findViewById(R.id.living);
        TextView tv12 =(TextView)v.findViewById(R.id.religion);
        TextView tv13 =(TextView)v.findViewById(R.id.pounds);

        AppUtils.setFont(getActivity(), tv1, null, null, false);
        AppUtils.setFont(getActivity(), tv2, null, null, false);
        AppUtils.setFont(getActivity(), tv3, null, null, false);
        AppUtils.setFont(getActivity(), tv31, null, null, false);
        AppUtils.setFont(getActivity(), tv4, null, null, false);
        AppUtils.setFont(getActivity(), tv5, null, null, false);
        AppUtils.setFont(getActivity(), tv6, null, null, false);
        AppUtils.setFont(getActivity(), tv7, null, null, false);
        AppUtils.setFont(getActivity(), tv8, null, null, false);
        AppUtils.setFont(getActivity(), tv9, null, null, false);
        AppUtils.setFont(getActivity(), tv10, null, null, false);
        AppUtils.setFont(getActivity(), tv11, null, null, false);
        AppUtils.setFont(getActivity(), tv12, null, null, false);
        AppUtils.setFont(getActivity(), tv13, null, null, false);

        // Routed through onClick, which opens NewEditPhotosActivity for this button's id.
        this.editimagebtn = (ImageButton) v.findViewById(R.id.editimagebtn);
        editimagebtn.setOnClickListener(this);
        // Read from preferences each time the view is created; token is handed to the level-2
        // trust dialog in showTrustDialog.
        id =SharedPrefs.getString("user_id", null);
        token =SharedPrefs.getString("user_token", null);
        tlvlimg =(ImageView)v.findViewById(R.id.tlvlimg);
        details_layout =(RelativeLayout)v.findViewById(R.id.details_layout);
        trust_level_layout =(LinearLayout)v.findViewById(R.id.trust_level_layout);


        // All of these go to onClick, which picks a dialog by view id. Weight is not in this list,
        // because it has its own listeners below.
        height.setOnClickListener(this);
        aboutmetxt.setOnClickListener(this);
        occupation.setOnClickListener(this);
        bodytype.setOnClickListener(this);
        havechildren.setOnClickListener(this);
        ethnicity.setOnClickListener(this);
        marital.setOnClickListener(this);
        numberofchildren.setOnClickListener(this);
        education.setOnClickListener(this);
        income.setOnClickListener(this);
        living.setOnClickListener(this);
        religion.setOnClickListener(this);
        // Tapping the pounds label opens the same weight picker as tapping the weight value. The
        // dialog's result is expected to be an Integer; null returns without sending anything, and
        // any other type throws ClassCastException, which is swallowed, so nothing is sent.
        tv13.setOnClickListener(new View.OnClickListener() {
            public void onClick(View clickedView) {
                final NumbersDialog numbersDialog = new NumbersDialog((MainActivity) getActivity(), getActivity(), new TaskCompleteListener() {
                    public void onTaskComplete(Object result) {
                        AppLog.m("onTaskComplete with weight dialog");
                        if (result == null) {
                            return;
                        }
                        try {

                            // Example: a result of 150 is stored as weight 150.0 and the whole
                            // profile is sent with updateTheUser; the value shown is refreshed
                            // later, when updateListener replays the server's reply through
                            // setupFields.
                            int i = ((Integer) result).intValue();
                            userBeingViewed.setWeight((double) i);
                            updateTheUser();
                            return;
                        } catch (Exception localException) {
                        }
                    }
                });
                numbersDialog.show();
            }
        });
        // Same handler as the pounds label above: an Integer result becomes the profile's weight
        // as a double and triggers an update; null or a non-Integer result changes nothing.
        this.weight.setOnClickListener(new View.OnClickListener() {

            public void onClick(View clickedView) {
                final NumbersDialog numbersDialog = new NumbersDialog((MainActivity) getActivity(), getActivity(), new TaskCompleteListener() {
                    public void onTaskComplete(Object result) {
                        AppLog.m("onTaskComplete with weight dialog");
                        if (result == null) {
                            return;
                        }
                        try {

                            int i = ((Integer) result).intValue();

                            userBeingViewed.setWeight((double) i);

                            updateTheUser();
                            return;
                        } catch (Exception localException) {
                        }
                    }
                });
                numbersDialog.show();
            }
        });


        this.social = (TextView) v.findViewById(R.id.social);
        photo = (TextView) v.findViewById(R.id.photo);
        contact = (TextView) v.findViewById(R.id.contact);
        identity = (TextView) v.findViewById(R.id.identity);
        background = (TextView) v.findViewById(R.id.background);
        this.one = ((ImageView) v.findViewById(R.id.imageView1));
        this.two = ((ImageView) v.findViewById(R.id.imageView2));
        this.three = ((ImageView) v.findViewById(R.id.imageView3));
        this.four = ((ImageView) v.findViewById(R.id.imageView4));
        five = (ImageView) v.findViewById(R.id.imageView5);

        AppUtils.setFont(getActivity(), social, null, null, false);
        AppUtils.setFont(getActivity(), photo, null, null, false);
        AppUtils.setFont(getActivity(), contact, null, null, false);
        AppUtils.setFont(getActivity(), identity, null, null, false);
        AppUtils.setFont(getActivity(), background, null, null, false);


        detailsTableRow = (TableRow) v.findViewById(R.id.tblrw);
        details_button = ((Button)v.findViewById(R.id.profile_details_button));
        trust_button = ((Button)v.findViewById(R.id.profile_trust_button));

        socialLayout = (RelativeLayout) v.findViewById(R.id.sociallayout);
        photoLayout = (RelativeLayout) v.findViewById(R.id.photolayout);
        contactLayout = (RelativeLayout) v.findViewById(R.id.contactlayout);
        identityLayout = (RelativeLayout) v.findViewById(R.id.identitylayout);
        backgroundLayout = (RelativeLayout) v.findViewById(R.id.backgroundlayout);
        // All five rows open the dialog for the current trust_level rather than for the row
        // tapped. Example: with trust_level 2, tapping the background row still runs the level-2
        // branch of showTrustDialog.
        socialLayout.setOnClickListener(new View.OnClickListener() {
            public void onClick(View clickedView)
            {
                showTrustDialog(trust_level);
            }
        });
        photoLayout.setOnClickListener(new View.OnClickListener() {
            public void onClick(View clickedView)
            {
                showTrustDialog(trust_level);
            }
        });
        contactLayout.setOnClickListener(new View.OnClickListener() {
            public void onClick(View clickedView)
            {
                showTrustDialog(trust_level);
            }
        });
        identityLayout.setOnClickListener(new View.OnClickListener() {
            public void onClick(View clickedView) {
                showTrustDialog(trust_level);
            }
        });
        backgroundLayout.setOnClickListener(new View.OnClickListener() {
            public void onClick(View clickedView) {
                showTrustDialog(trust_level);
            }
        });

        // Central handler for a loaded profile, used by lastThingToLoad and updateListener. An
        // ApiErrorException with status 666 wipes stored data and restarts at LandingPage; any
        // other ApiErrorException shows its message; a UserProfile is rendered with setupFields;
        // null or any other object is ignored.
        this.detailsListener = new TaskCompleteListener() {
            public void onTaskComplete(Object mightBeNull) {
                if (mightBeNull != null && (mightBeNull instanceof ApiErrorException) && ((ApiErrorException) mightBeNull).getStatusCode() == 666) {
                    // Runs before the new activity starts, so LandingPage starts with the stored
                    // preference data already deleted.
                    PersistenceHelper.deleteAllPrefsData(true);
                    Intent intent = new Intent((MainActivity) getActivity(),LandingPage.class);
                    // NEW_TASK together with CLEAR_TASK clears the current task before LandingPage
                    // starts, so Back cannot return to this profile.
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                    AppLog.toast((MainActivity) getActivity(), MyApplication.getAppContext().getString(R.string.login_expired));
                    ((MainActivity) getActivity()).startActivity(intent);
                } else if (mightBeNull != null) {
                    if (mightBeNull instanceof ApiErrorException) {
                        String str = ((ApiErrorException)mightBeNull).getErr();
                        AppLog.toast(getActivity(),"An Error occurred: " + str);
                    }
                    // Not an else-if, but an object cannot be both ApiErrorException and
                    // UserProfile, so at most one of the two blocks runs.
                    if (mightBeNull instanceof UserProfile) {
                        UserProfile userProfile = (UserProfile) mightBeNull;
                        setupFields(userProfile);
                    }
                }
            }
        };

        // Switches to the details tab: details shown, trust panel gone, this button given the
        // selected colour and grey text, the trust button the unselected colour and white text,
        // and the header trust image swapped for its "_selected" variant. A trust_level outside 0
        // to 5 leaves the image as it was.
        details_button.setOnClickListener(new View.OnClickListener() {
            public void onClick(View clickedView) {

                details_layout.setVisibility(View.VISIBLE);
                trust_level_layout.setVisibility(View.GONE);
                // The same two fixed ARGB values are used by both tab buttons, so changing the tab
                // colours means changing both handlers.
                ColorDrawable unselectedBackground = new ColorDrawable(-838312);
                ColorDrawable selectedBackground = new ColorDrawable(-1548);
                ((Button) clickedView).setBackgroundDrawable(selectedBackground);
                trust_button.setBackgroundDrawable(unselectedBackground);
                trust_button.setTextColor(Color.rgb(255, 255, 255));
                details_button.setTextColor(Color.rgb(153, 153, 153));
                // The level chooses only which drawable is shown; these separate ifs are exclusive
                // because trust_level holds one value.
                if (trust_level == 0) {
                    tlvlimg.setImageResource(R.drawable.trustlevel0_small_selected);
                }
                if (trust_level == 1) {
                    tlvlimg.setImageResource(R.drawable.trustlevel1_small_selected);
                }
                if (trust_level == 2) {
                    tlvlimg.setImageResource(R.drawable.trustlevel2_small_selected);
                }
                if (trust_level == 3) {
                    tlvlimg.setImageResource(R.drawable.trustlevel3_small_selected);
                }
                if (trust_level == 4) {
                    tlvlimg.setImageResource(R.drawable.trustlevel4_small_selected);
                }
                if (trust_level == 5) {
                    tlvlimg.setImageResource(R.drawable.trustlevel5_small_selected);
                }
            }
        });
        // Mirror of the details tab handler: shows the trust panel, hides details, swaps the two
        // button colours and shows the plain (non-"_selected") trust image for levels 0 to 5.
        trust_button.setOnClickListener(new View.OnClickListener() {
            public void onClick(View clickedView) {

                trust_level_layout.setVisibility(View.VISIBLE);
                details_layout.setVisibility(View.GONE);

                ColorDrawable unselectedBackground = new ColorDrawable(-838312);
                ColorDrawable selectedBackground = new ColorDrawable(-1548);


                ((Button) clickedView).setBackgroundDrawable(selectedBackground);
                details_button.setBackgroundDrawable(unselectedBackground);
                details_button.setTextColor(Color.rgb(255, 255, 255));
                trust_button.setTextColor(Color.rgb(153, 153, 153));
                if (trust_level == 0) {
                    tlvlimg.setImageResource(R.drawable.trustlevel0_small);
                }
                if (trust_level == 1) {
                    tlvlimg.setImageResource(R.drawable.trustlevel1_small);
                }
                if (trust_level == 2) {
                    tlvlimg.setImageResource(R.drawable.trustlevel2_small);
                }
                if (trust_level == 3) {
                    tlvlimg.setImageResource(R.drawable.trustlevel3_small);
                }
                if (trust_level == 4) {
                    tlvlimg.setImageResource(R.drawable.trustlevel4_small);
                }
                if (trust_level == 5) {
                    tlvlimg.setImageResource(R.drawable.trustlevel5_small);
                }
            }
        });
        // Must run after dating_sites_spinner is looked up above, since it sets the spinner's
        // adapter, listener and default selection.
        setupSpinners();
        checkFirstTimeInApp();
        // Swipe refresh goes to onRefresh, which hides the indicator at once and starts
        // reloadUser.
        user_profile_swipe_refresh_layout.setOnRefreshListener(this);
        // onResume's readjustPhotosForMultipleScreens reads this, so it has to exist before the
        // fragment resumes.
        screenMetrics = new ScreenMetrics(getActivity());
        return v;
    }
    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {

    }

    /**
     * pos indexes AppConstants.DATING_SITES_LIST while the spinner's entries come from
     * R.array.dating_sites_list, so the two must keep the same order; an index past the end throws
     * and is swallowed below, as is a null userBeingViewed. Selections made in code by
     * setupSpinners and setupFields also arrive here.
     */
    @Override
    public void onItemSelected(AdapterView<?> parent, View v, int pos, long id) {
        try {
            // get selected
            String preferredNetwork = AppConstants.DATING_SITES_LIST[pos];
            // A null or empty entry at the chosen position changes nothing and sends no update;
            // any other entry becomes the preferred network and the whole profile is sent.
            if (!StringUtils.isNullOrEmpty(preferredNetwork)) {
                userBeingViewed.setPreferredNetwork(preferredNetwork);
                updateTheUser();
            }
        } catch (Exception e) {
            //EMPTY
        }
    }

    @Override
    public void onNothingSelected(AdapterView<?> adapterView) {

    }

    /**
     * The refresh indicator is hidden before the fetch starts, so it does not wait for
     * reloadUser's result.
     */
    @Override
    public void onRefresh() {
        user_profile_swipe_refresh_layout.setRefreshing(false);
        reloadUser();
    }

    /**
     * Holds the fetch started by lastThingToLoad when no cached profile exists; it is replaced on
     * each such call.
     */
    FetchUserTask profileLoadTask;
    /**
     * Assigned in onCreateView; lastThingToLoad and updateListener call it, so they depend on the
     * view having been created first.
     */
    TaskCompleteListener detailsListener;
    /**
     * Order matters here: the trust panel is drawn from the cached profile, the fields and the
     * slider are filled, then setSliderPos moves to the "profile" photo in the photo_map that
     * setupPhotos has just filled, and only then does a fresh fetch start behind a progress
     * dialog.
     */
    @Override
    public void onResume() {
        super.onResume();
        // MyApplication.isdialogopen is a shared flag that onClick and showTrustDialog check
        // before opening anything; if a value left true were not reset here, every field tap would
        // be ignored after returning to this screen.
        MyApplication.isdialogopen = false;
        updatetrustimages();
        lastThingToLoad();
        // With a cached profile, setupPhotos has already run inside lastThingToLoad, so photo_map
        // is filled; on the fetch path the map may still hold the previous contents.
        setSliderPos();
        checkForReload();
        popupForSteve();

        // reloadUser updates only the trust level and the trust images, not the detail fields.
        ProgressDialogs.showProgressDialog(getActivity());
        reloadUser();
        AppLog.m("onResume in my profile fragment");
        // Consumes "need_to_reload2": when set, it is cleared and a second reloadUser is scheduled
        // through AccessibilityUtils.DelayedTask with 1000 as its delay argument, so the flag
        // triggers it once.
        boolean doneOnce = SharedPrefs.getBoolean("need_to_reload2", false);
        if (doneOnce) {
            SharedPrefs.clearPref("need_to_reload2");
            // Only the one-argument callback acts; a failing reloadUser, for example after the
            // fragment has lost its activity, is swallowed.
            AccessibilityUtils.DelayedTask delayedTask = new AccessibilityUtils.DelayedTask(1000, new TaskCompleteListenerV2() {
                @Override
                public void onTaskCompleteV2(Object inObj) {
                    try {
                        reloadUser();
                    } catch (Exception e) {
                        //EMPTY
                    }
                }

                @Override
                public void onTaskCompleteV2(Object inObj, int responseCode) {

                }
            });
            delayedTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new Void[0]);
        }
        // Runs on each resume so the slider height follows the current screen metrics.
        readjustPhotosForMultipleScreens();
    }


    /**
     * Fetches the profile and acts only on status 666 (wipe data and go to LandingPage) or
     * response code 1021. On 1021 it stores the result, reads the trust level, refreshes the
     * notification count and the trust images and checks for the review prompt. The detail fields
     * and the slider are not refreshed here.
     */
    private void reloadUser() {
        FetchUserTask getUser = new FetchUserTask(getActivity(), new TaskCompleteListenerV2() {
            @Override
            public void onTaskCompleteV2(Object result, int responseCode) {
                if (result != null && (result instanceof ApiErrorException) && ((ApiErrorException) result).getStatusCode() == 666) {
                    PersistenceHelper.deleteAllPrefsData(true);
                    Intent intent = new Intent((MainActivity) getActivity(),LandingPage.class);
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                    AppLog.toast((MainActivity) getActivity(), MyApplication.getAppContext().getString(R.string.login_expired));
                    ((MainActivity) getActivity()).startActivity(intent);
                } else if (responseCode == 1021) {
                    // The cast assumes a 1021 response carries a UserProfile; a different object,
                    // a null result or a missing activity throws and ends in the generic error
                    // toast.
                    try {
                        userBeingViewed = (UserProfile) result;
                        Integer theLevel = userBeingViewed.gettrustLevel();
                        // A profile without a trust level counts as level 0, matching setupFields
                        // and updatetrustimages.
                        if (theLevel == null) {
                            theLevel = Integer.valueOf(0);
                        }
                        trust_level = theLevel.intValue();
                        ((MainActivity) getActivity()).updateNotificationCount();
                        updatetrustimages();
                        checkForReview(trust_level);
                    } catch (Exception e) {
                        AppLog.toast(getActivity(),"An error occurred");
                    }

                }
            }

            @Override
            public void onTaskCompleteV2(Object inObj) {
            }
        });
        getUser.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new Void[0]);
    }
    /**
     * Finds the slide index of the photo tagged "profile" and shows that slide. A photo counts
     * only if it is non-null and has a URL; if several are tagged, the one iterated last wins; if
     * none is found the slider stays where it is. Any exception leaves the slider unchanged.
     */
    private void setSliderPos() {

        int position = -1;
        try {
            Set<Integer> photoMapKeys = photo_map.keySet();
            for (Integer key : photoMapKeys) {
                Photo currentPhoto = photo_map.get(key);
                if (currentPhoto != null) {
                    String url = currentPhoto.getUrl();
                    if (url != null) {
                        String tag = currentPhoto.getTag();
                        // The tag comparison ignores case, so "Profile" and "PROFILE" also match;
                        // null or empty tags are skipped.
                        if (!StringUtils.isNullOrEmpty(tag) && tag.equalsIgnoreCase("profile")) {
                            position = key.intValue();
                        }
                    }
                }
            }
            // -1 means no tagged photo was found, so the current slide is left alone.
            if (position != -1) {
                user_photos_slider.setCurrentPosition(position);
            }
        } catch (Exception e) {
            //EMPTY
        }

    }

    /**
     * A null profile closes the activity through bailOut. Any exception ends the method silently.
     * setupPhotos runs only after every step above it succeeds, so a null photo list leaves the
     * slider unbuilt.
     */
    private void setupFields(UserProfile theProfile) {

        try
        {
            if (theProfile == null)
            {
                bailOut();
            }
            else
            {
                // Stored before the fields are filled so the edit handlers and updateApi work on
                // the profile that is on screen.
                userBeingViewed = theProfile;

                String about = "lorem ipso.....";

                if(userBeingViewed.getnumberofchildren() != null)
                {
                    try
                    {
                        Logger.e("has children "+ userBeingViewed.getHasChildrenId().toString());
                        if(userBeingViewed.getHasChildrenId() == 1)
                        {
                            numberofchildren.setText("No");
                        }
                        else
                        {
                            numberofchildren.setText("Yes");
                        }
                    }
                    catch (Exception ex)
                    {
                        numberofchildren.setText("");
                    }

                    // On this branch the count text is what the view ends with, replacing the
                    // Yes/No written just above; when the Yes/No step throws, the empty text is
                    // also replaced here.
                    String numberOfChildren = userBeingViewed.getnumberofchildren();
                    if (numberOfChildren != null) {
                        AppLog.m("Number of children = " + numberOfChildren);
                        numberofchildren.setText(numberOfChildren);
                    } else {
                        AppLog.m("Number of children = null");
                    }
                }
                else
                {
                    AppLog.m("Somehow number of children is null...");
                }

                // Builds "first name, age". Example: first name "Ana" with a date of birth giving
                // 34 shows "Ana, 34"; no date of birth shows "Ana"; no first name with a date of
                // birth shows ", 34".
                String nameToTextView = "";
                if(userBeingViewed.getFirstName() != null)
                {
                    nameToTextView = userBeingViewed.getFirstName();
                }
                if (userBeingViewed.getDob() != null) {
                    nameToTextView = nameToTextView + ", " + DateUtils.getAge(userBeingViewed.getDob());
                }

                name.setText(nameToTextView);

                // The placeholder "lorem ipso....." and an empty string both count as no text, so
                // only the hint is set. Only real text replaces the view's content; in the other
                // cases the text already in the view is not cleared.
                if(userBeingViewed.getAbout() != null)
                {
                    about = userBeingViewed.getAbout();
                    if (about == null) {
                        aboutmetxt.setHint("Type something about yourself here");
                    } else if (about.equalsIgnoreCase("") ||
                            about.equalsIgnoreCase("lorem ipso.....")) {
                        aboutmetxt.setHint("Type something about yourself here");
                    } else {
                        aboutmetxt.setText(userBeingViewed.getAbout());
                    }
                }
                else
                {
                    aboutmetxt.setHint("Type something about yourself here");
                }

                // Pattern for the id-based fields below: a non-null id is turned into its decimal
                // text and looked up in ProfileLookups for the label that is shown. Example: body
                // type id 3 is looked up as "3". A null id leaves whatever text the view already
                // had.
                if(userBeingViewed.getBodyTypeId() != null)
                {
                    if (!userBeingViewed.getBodyTypeId().toString().trim().isEmpty()) {
                        int bodytypeid = userBeingViewed.getBodyTypeId();
                        String bodyType = ProfileLookups.getBodyType(String.valueOf(bodytypeid));

                        bodytype.setText(bodyType);
                    }
                }

                if(userBeingViewed.getEducation() != null)
                {
                    if (!userBeingViewed.getEducation().toString().trim().isEmpty()) {

                        String educationLevel = ProfileLookups.getEducationLevel(String.valueOf(userBeingViewed.getEducation().getEducationLevelId()));

                        education.setText(educationLevel);
                    }
                }
                if(userBeingViewed.getEthnicityId() != null)
                {
                    if (!userBeingViewed.getEthnicityId().toString().trim().isEmpty()) {
                        int ethnicityid = userBeingViewed.getEthnicityId();
                        String ethnicity1 = ProfileLookups.getEthnicity(String.valueOf(ethnicityid));

                        ethnicity.setText(ethnicity1);
                    }
                }
                // Id 1 shows "No"; every other id shows "Yes". Example: an id of 2 shows "Yes".
                if(userBeingViewed.getHasChildrenId() != null)
                {
                    if (!userBeingViewed.getHasChildrenId().toString().trim().isEmpty()) {
                        int haschild = userBeingViewed.getHasChildrenId();
                        String hasChildren = "No";

                        if(haschild == 1)
                        {
                            hasChildren = "No";
                        }
                        else
                        {
                            hasChildren = "Yes";
                        }

                        havechildren.setText(hasChildren);
                    }
                }
                if(userBeingViewed.getHeight() != null)
                {
                    if (!userBeingViewed.getHeight().toString().trim().isEmpty()) {
                        Logger.e("user aUser activity " +userBeingViewed.getHeight());
                        // height is stored as feet.inches, e.g. 5.08 or 5.11
                        String[] parts = userBeingViewed.getHeight().toString().split("\\.");
                        Logger.e(parts[0] + "' " + parts[1] + "\"" + userBeingViewed.getHeight());
                        // The digits after the point are the inches. Examples: 5.08 gives "08",
                        // written 5' 8"; 5.0 gives "0", written 5' 0"; 5.11 gives 5' 11"; 5.5
                        // gives 5' 5". Two digits starting with 1 but not ending in 1 set no text.
                        if (parts[1].startsWith("0")) {
                            if ((parts[1].endsWith("0"))) {
                                parts[1] = "0";
                                height.setText(parts[0] + "' " + parts[1] + "\"");
                            } else {
                                String inches[] = parts[1].split("0", 2);
                                Logger.e(inches[1] + "\"");
                                height.setText(parts[0] + "' " + inches[1] + "\"");
                            }
                        } else if (parts[1].startsWith("1")) {
                            // A stored 5.10 prints as "5.1", because a double drops the trailing
                            // zero, so a single "1" means 10 inches: 5' 10".
                            if (parts[1].length() == 1) {
                                parts[1] = "10";
                                height.setText(parts[0] + "' " + parts[1] + "\"");
                            } else {
                                if ((parts[1].endsWith("1"))) {
                                    parts[1] = "11";
                                    height.setText(parts[0] + "' " + parts[1] + "\"");
                                }
                            }
                        } else {
                            height.setText(parts[0] + "' " + parts[1] + "\"");
                        }
                    }
                }
                if(userBeingViewed.getLivingStatusId() != null)
                {
                    if (!userBeingViewed.getLivingStatusId().toString().trim().isEmpty()) {
                        int livingstatusid = userBeingViewed.getLivingStatusId();
                        String livingstatus = ProfileLookups.getLivingStatus(String.valueOf(livingstatusid));

                        living.setText(livingstatus);
                    }
                }

                if(userBeingViewed.getMaritalStatusId() != null)
                {
                    if (!userBeingViewed.getMaritalStatusId().toString().trim().isEmpty()) {
                        int maritalstatusid = userBeingViewed.getMaritalStatusId();
                        String maritalstatus = ProfileLookups.getMaritalStatus(String.valueOf(maritalstatusid));

                        marital.setText(maritalstatus);
                    }
                }

                if(userBeingViewed.getOccupation() != null)
                {
                    if (!userBeingViewed.getOccupation().toString().trim().isEmpty()) {
                        Occupation occupation1 = userBeingViewed.getOccupation();
                        Logger.e("inside occu" + occupation1.toString());
                        occupation.setText(occupation1.getDetails());

                        if (userBeingViewed.getOccupation().getYearlyIncomeId() != null) {
                            int incomeid = occupation1.getYearlyIncomeId();
                            String incomestatus = ProfileLookups.getYearlyIncome(String.valueOf(incomeid));
                            income.setText(incomestatus);
                        }
                    }
                }


                if(userBeingViewed.getReligionId() != null)
                {
                    if (!userBeingViewed.getReligionId().toString().trim().isEmpty()) {
                        int religionid = userBeingViewed.getReligionId();
                        String religionstatus = ProfileLookups.getReligion(String.valueOf(religionid));

                        religion.setText(religionstatus);
                    }
                }

                if(userBeingViewed.getWeight() != null)
                {
                    if (!userBeingViewed.getWeight().toString().trim().isEmpty()) {
                        String weightText = NumberUtils.convertDoubleToStringAddZero(NumberUtils.roundDown(userBeingViewed.getWeight(),0),false);
                        weight.setText(weightText);
                    }
                }

                if (userBeingViewed.getPreferredNetworkUsername() != null) {
                    dating_sites_screenname_editable.setText(userBeingViewed.getPreferredNetworkUsername());
                }
                // Moves the spinner to the stored network by a case-insensitive match against
                // DATING_SITES_LIST. If several entries match, the last one wins.
                if (userBeingViewed.getPreferredNetwork() != null) {
                    String preferredNetwork = userBeingViewed.getPreferredNetwork();
                    if (StringUtils.isNullOrEmpty(preferredNetwork)) {
                        preferredNetwork = "";
                    }
                    // The index used when nothing in DATING_SITES_LIST matches the stored network.
                    int position = 6;
                    for (int i = 0; i < AppConstants.DATING_SITES_LIST.length; i++) {
                        String s = AppConstants.DATING_SITES_LIST[i];
                        if (s.equalsIgnoreCase(preferredNetwork)) {
                            position = i;
                        }
                    }
                    // Changing the selection here also reaches onItemSelected, which can write the
                    // network back and send an update.
                    dating_sites_spinner.setSelection(position);
                }

                // getPhotos must not return null: a null list throws here, and the outer catch
                // ends setupFields before the trust level is read.
                MyApplication.number = userBeingViewed.getPhotos().size();
                ColorDrawable localColorDrawable = new ColorDrawable(-1548);
                Integer theLevel = userBeingViewed.gettrustLevel();
                // A missing trust level is read as 0, as in reloadUser and updatetrustimages.
                trust_level = theLevel == null ? 0 : theLevel.intValue();

                if (userBeingViewed.getDob() != null) {
                Calendar userBeingViewedDate = Calendar.getInstance();

                userBeingViewedDate.set(userBeingViewed.getDob().getYear()+1900,userBeingViewed.getDob().getMonth()-1, userBeingViewed.getDob().getDay(),0,0);

                long millis = userBeingViewedDate.getTimeInMillis();

                double d  = System.currentTimeMillis() - millis + 0.0;
                double d1 = d/(1000*60*60);
                double d2 = d1/(365 * 24);
                }

                // Runs last, so the slider is rebuilt only after every field above was filled
                // without an exception.
                setupPhotos();

            }
        }
        catch (Exception ex)
        {
            // Handle error.
        }

    }

    /**
     * Rebuilds the photo slider from userBeingViewed. Guests get a blank picture instead.
     * Otherwise the photo count and the profile are published to MyApplication, photo_map is
     * refilled, existing slides are removed, one slide is added for each photo with a URL, and the
     * slide tagged "profile" is shown first.
     */
    private void setupPhotos() {


        // A guest gets a blank ImageView added to the slider's container; nothing from photo_map
        // is used.
        if (this.isGuest) {
            ImageView img = new ImageView(getActivity());
            img.setImageResource(R.drawable.blank_profile_image2);
            user_photos_slider_layout.addView(img);
        } else if (userBeingViewed != null) {
            List<Photo> photoList = userBeingViewed.getPhotos();
            // A null photo list throws here; setupFields' catch then swallows it.
            MyApplication.number = photoList.size();
            MyApplication.otherUserBeingViewed = userBeingViewed;

            if (photo_map == null) {
                photo_map = new HashMap<>();
            }
            // Clearing the map and removing existing slides first keeps repeated calls from
            // setupFields from adding duplicate slides.
            photo_map.clear();
            user_photos_slider.removeAllSliders();
            int count = 0;
            // Keys are list positions 0 to n-1 in list order, including null photos and photos
            // without a URL, which get no slide.
            for (Photo currentPhoto : photoList) {
                photo_map.put(count, currentPhoto);
                count++;
            }
            Set<Integer> photoMapKeys = photo_map.keySet();
            int whichPosToSet = -1;
            for (Integer key : photoMapKeys) {
                Photo currentPhoto = photo_map.get(key);
                if (currentPhoto != null) {
                    String url = currentPhoto.getUrl();
                    if (url != null) {
                        String tag = currentPhoto.getTag();
                        if (!StringUtils.isNullOrEmpty(tag) && tag.equalsIgnoreCase("profile")) {
                            AppLog.m("SETTING WHICH POS TO SET = " + key);
                            whichPosToSet = key.intValue();
                        }
                        // A missing verification flag counts as not verified, so the slide is
                        // built without the badge.
                        Boolean isVerified = currentPhoto.isVerified();
                        if (isVerified == null) {
                            isVerified = false;
                        }
                        LoveLabSliderView textSliderView = new LoveLabSliderView(getActivity(), LoveLabSliderView.SliderViewType.LOVE_LAB_CUSTOM1, isVerified);
                        textSliderView.showBadge(isVerified);
                        textSliderView
                                .description("")
                                .image(url)
                                .setScaleType(BaseSliderView.ScaleType.CenterInside)
                                .setOnSliderClickListener(UserProfileFragment.this);

                        // Each slide carries its photo's list index under "extra" in its own
                        // Bundle.
                        textSliderView.bundle(new Bundle());
                        textSliderView.getBundle()
                                .putInt("extra", key);

                        user_photos_slider.addSlider(textSliderView);
                    }
                }
            }
            // Only a photo tagged "profile" moves the slider; otherwise it keeps its default
            // position.
            if (whichPosToSet != -1) {
                user_photos_slider.setCurrentPosition(whichPosToSet);
            }
            user_photos_slider.setPresetTransformer(AppConstants.ANIM_TABLET);
            user_photos_slider.setPresetIndicator(SliderLayout.PresetIndicators.Center_Bottom);
            user_photos_slider.setDuration(6000);
            // The duration is set, but auto-cycling is stopped, so the slides change only when
            // swiped.
            user_photos_slider.stopAutoCycle();
        }

    }
    /**
     * Tapping any slide opens NewEditPhotosActivity after saving 6 under "entering_from_activity",
     * the same as the edit-photo button in onClick. A failure to start the activity is swallowed.
     */
    @Override
    public void onSliderClick(BaseSliderView slider) {

        try {
            SharedPrefs.save("entering_from_activity",6);
            Intent intent = new Intent(getActivity(), NewEditPhotosActivity.class);
            startActivity(intent);

        } catch (Exception e) {
            //EMPTY
        }
    }

    /**
     * Opens the next trust step for the given level. Levels 0, 2, 3 and 4 open a TrustLevelDialog
     * set to 400, 424, 403 or 404; level 1 starts CameraProofActivity1 once the permission check
     * passes; level 5 shows the criminal background result. Levels 0 to 4 do nothing while
     * MyApplication.isdialogopen is true; level 5 does not check it. Other values do nothing.
     */
    public void showTrustDialog(int trust_level)
    {
        AppLog.m("trust level passed = " + trust_level);
        switch (trust_level) {
            case 0:
                if (!MyApplication.isdialogopen) {
                    TrustLevelDialog trustLevelDialog = new TrustLevelDialog((MainActivity) getActivity(), ((MainActivity) getActivity()));
                    Window localWindow1 = trustLevelDialog.getWindow();
                    WindowManager.LayoutParams localLayoutParams1 = localWindow1.getAttributes();
                    trustLevelDialog.setlvl(400);
                    // 0xFFFFFFFF ^ 0x2 equals ~0x2, so the AND clears only bit 0x2, which is
                    // FLAG_DIM_BEHIND as written out in displayCriminalBackgroundReport; the
                    // screen behind the dialog stays undimmed.
                    localLayoutParams1.flags &= (0xFFFFFFFF ^ 0x2);
                    localWindow1.setAttributes(localLayoutParams1);
                    trustLevelDialog.show();
                }
                break;
            case 1:
                if (!MyApplication.isdialogopen) {
                    // The camera activity starts only when PermissionUtils reports that all
                    // required permissions are granted; otherwise nothing opens from this tap.
                    if (PermissionUtils.getAllRequiredPermissions((MainActivity)getActivity())) {
                        Intent intent = new Intent(((MainActivity) getActivity()), CameraProofActivity1.class);
                        startActivity(intent);
                        ((MainActivity)getActivity()).overridePendingTransition(R.anim.activity_open_enter, 0);
                    }
                    // Reset whether or not the activity started, so a later tap can open a dialog
                    // again.
                    MyApplication.isdialogopen = false;
                }
                break;
            case 2:
                if (!MyApplication.isdialogopen) {
                    TrustLevelDialog trustLevelDialog = new TrustLevelDialog((MainActivity) getActivity(), ((MainActivity) getActivity()));
                    Window localWindow2 = trustLevelDialog.getWindow();
                    WindowManager.LayoutParams localLayoutParams2 = localWindow2.getAttributes();
                    trustLevelDialog.setlvl(424);
                    // The stored user token read in onCreateView is handed to the level-2 dialog.
                    trustLevelDialog.settoken(token);
                    localLayoutParams2.flags &= (0xFFFFFFFF ^ 0x2);
                    localWindow2.setAttributes(localLayoutParams2);
                    trustLevelDialog.show();
                }
                break;
            case 3:
                if (!MyApplication.isdialogopen) {
                    TrustLevelDialog trustLevelDialog = new TrustLevelDialog((MainActivity) getActivity(), ((MainActivity) getActivity()));
                    Window localWindow3 = trustLevelDialog.getWindow();
                    WindowManager.LayoutParams localLayoutParams3 = localWindow3.getAttributes();
                    trustLevelDialog.setlvl(403);
                    localLayoutParams3.flags &= (0xFFFFFFFF ^ 0x2);
                    localWindow3.setAttributes(localLayoutParams3);
                    trustLevelDialog.show();
                }
                break;
            case 4:
                if (!MyApplication.isdialogopen) {
                    TrustLevelDialog trustLevelDialog = new TrustLevelDialog((MainActivity) getActivity(), ((MainActivity) getActivity()));
                    Window localWindow4 = trustLevelDialog.getWindow();
                    WindowManager.LayoutParams localLayoutParams4 = localWindow4.getAttributes();
                    trustLevelDialog.setlvl(404);
                    localLayoutParams4.flags &= (0xFFFFFFFF ^ 0x2);
                    localWindow4.setAttributes(localLayoutParams4);
                    // Closing the level-4 dialog reloads the profile, so a trust level that
                    // changed meanwhile redraws the trust panel; a failing reload is ignored.
                    trustLevelDialog.setOnDismissListener(new DialogInterface.OnDismissListener()
                    {
                        public void onDismiss(DialogInterface arg0)
                        {
                            try
                            {
                                reloadUser();
                                return;
                            }
                            catch (Exception localException)
                            {
                                return;
                            }
                        }
                    });
                    trustLevelDialog.show();
                }
                break;
            // The profile's criminal-record flag chooses the path. With records, a cached
            // non-empty array from GsonDataStore is shown at once, and a null or empty cache
            // starts a CriminalReportTask whose result goes to backgroundListener. Any exception,
            // such as a null userBeingViewed, is printed and nothing is shown.
            case 5:
                try {
                    if (userBeingViewed.isHasCriminalRecords()) {
                        CriminalRecord[] criminals = GsonDataStore.getGsonCriminalArrayObject();
                        // Null and empty caches take the same path: show the progress dialog that
                        // backgroundListener dismisses, then run the report task.
                        if (criminals == null) {
                            ProgressDialogs.showProgressDialog(getActivity());
                            CriminalReportTask reportTask = new CriminalReportTask(getActivity(), null, backgroundListener);
                            reportTask.execute();
                        } else if (criminals.length == 0) {
                            ProgressDialogs.showProgressDialog(getActivity());
                            CriminalReportTask reportTask = new CriminalReportTask(getActivity(), null, backgroundListener);
                            reportTask.execute();
                        } else {
                            displayCriminalBackgroundReport(criminals);
                        }
                    } else {
                        // Without records no task runs; a fixed congratulations dialog is shown
                        // instead.
                        TrustLevelDialog trustLevelDialog = TrustLevelDialog.buildDynamicDialog(((MainActivity) getActivity()), getActivity(), "Congrats!", "We found nothing in your background report at all. Great job!", "Ok");
                        trustLevelDialog.show();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
            default:
                break;
        }

    }

    /**
     * Fills the dating-site spinner from the dating_sites_list resource array and sets the
     * fragment as its selection listener. onItemSelected then indexes
     * AppConstants.DATING_SITES_LIST with the same position.
     */
    private void setupSpinners() {
        String[] datingSites = getActivity().getResources().getStringArray(R.array.dating_sites_list);
        adapter = new ArrayAdapter<String>(getActivity(),
                android.R.layout.simple_spinner_item, datingSites);
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        dating_sites_spinner.setAdapter(adapter);
        dating_sites_spinner.setOnItemSelectedListener(this);
        // Starts on the last entry; setupFields moves it once a profile is loaded.
        dating_sites_spinner.setSelection(datingSites.length-1);
    }

    /**
     * Receives UserProfileUpdater's result. It closes the progress dialog opened by updateTheUser,
     * logs out on status 666, shows the message of other ApiErrorExceptions and, for a
     * UserProfile, stores it, caches it and renders it. null and other objects only close the
     * progress dialog.
     */
    TaskCompleteListener updateListener = new TaskCompleteListener() {
        @Override
        public void onTaskComplete(Object obj) {
            ProgressDialogs.dismissProgressDialog();
            if (obj != null && (obj instanceof ApiErrorException) && ((ApiErrorException) obj).getStatusCode() == 666) {
                PersistenceHelper.deleteAllPrefsData(true);
                Intent intent = new Intent((MainActivity) getActivity(),LandingPage.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                AppLog.toast((MainActivity) getActivity(), MyApplication.getAppContext().getString(R.string.login_expired));
                ((MainActivity) getActivity()).startActivity(intent);
            } else {
                if (obj != null) {
                    if (obj instanceof ApiErrorException) {
                        String err = ((ApiErrorException) obj).getErr();
                        AppLog.toast(getActivity(), "An Error occurred: " + err);
                    }
                    if (obj instanceof UserProfile) {
                        userBeingViewed = (UserProfile) obj;
                        // Caching under DataType.USER means the next lastThingToLoad renders this
                        // updated profile without fetching.
                        GsonDataStore.putGsonData(DataType.USER, userBeingViewed);
                        // Replaying through detailsListener runs setupFields, so every field and
                        // the slider show the server's copy after each edit.
                        detailsListener.onTaskComplete(userBeingViewed);
                    }
                }
            }
        }
    };

    /**
     * Sends the whole userBeingViewed, not just the changed field. The progress dialog shown here
     * stays up until updateListener receives the result.
     */
    private void updateTheUser() {
        ProgressDialogs.showProgressDialog(getActivity());
        UserProfileUpdater updater = new UserProfileUpdater(getActivity(), userBeingViewed, updateListener);
        // execute() uses AsyncTask's default serial executor, so rapid successive edits are sent
        // one after another in the order made.
        updater.execute();
    }

    /**
     * Sets the slider container to 60 percent of the screen height. Example: a 1920-pixel-high
     * screen gives (int)(1920 * 0.6) = 1152 pixels.
     */
    private void readjustPhotosForMultipleScreens() {

        ViewGroup.LayoutParams layoutParams = user_photos_slider_layout.getLayoutParams();
        double pixelHeight = screenMetrics.getPixelsHeight();
        layoutParams.height = (int) (pixelHeight * .6d);

        user_photos_slider_layout.setLayoutParams(layoutParams);
    }

    /**
     * Shared click handler for the edit-photo button and the detail fields. Views tagged "obj0" to
     * "obj6" are ignored; otherwise, unless a dialog is already marked open, the view's id chooses
     * the photo editor, a text dialog, the height picker or an option picker.
     */
    @Override
    public void onClick(View v) {
        try{
            // A tag that is not a String throws ClassCastException; the catch logs it and handling
            // continues as if there were no tag.
            String tagged = (String)v.getTag();
            if (tagged != null) {
                if (tagged.equalsIgnoreCase("obj0") ||
                        tagged.equalsIgnoreCase("obj1") ||
                        tagged.equalsIgnoreCase("obj2") ||
                        tagged.equalsIgnoreCase("obj3") ||
                        tagged.equalsIgnoreCase("obj4") ||
                        tagged.equalsIgnoreCase("obj5")) {

                    return;
                }
                if (tagged.equalsIgnoreCase("obj6")) {
                    return;
                }
            }
        } catch (Exception e) {
            // Only tag-reading failures land here; the id-based dispatch below still runs.
            AppLog.m("dagnabit...");
        }
        // Removes focus from the weight view before any dialog opens.
        weight.clearFocus();
        // MyApplication.isdialogopen is shared application state; while it is true every tap below
        // is ignored, and onResume resets it.
        if (!MyApplication.isdialogopen)
        {
            if (v.getId() == R.id.editimagebtn) {
                SharedPrefs.save("entering_from_activity",6);
                Intent intent = new Intent(getActivity(), NewEditPhotosActivity.class);
                startActivity(intent);
            }
            else if (v.getId() == R.id.dating_sites_screenname_editable) {
                // The screen-name dialog gets its own listener instead of the fragment: only
                // updateDetails acts, storing the text as the preferred-network username, showing
                // it and sending the update; updateApi is left empty.
                EditTextDialog dialog = new EditTextDialog((MainActivity) getActivity(),getActivity(),new UpdateListener() {
                    @Override
                    public void updateApi(int inIdentifier, String inString, int inInt, Double inDobl) {
                    }

                    @Override
                    public void updateDetails(int inIdentifier, String inString) {
                        String s = inString;
                        // A null result is stored as an empty username, so the field is cleared
                        // rather than set to null.
                        if (inString == null) {
                            s = "";
                        }
                        userBeingViewed.setPreferredNetworkUsername(s);
                        dating_sites_screenname_editable.setText(s);
                        updateTheUser();
                    }
                });
                Window localWindow = dialog.getWindow();
                WindowManager.LayoutParams localLayoutParams = localWindow.getAttributes();
                localLayoutParams.flags &= (0xFFFFFFFF ^ 0x2);
                localWindow.setAttributes(localLayoutParams);
                // The initial text is set after show(); an empty or blank field starts the dialog
                // with an empty string, any other field starts it with the field's current text.
                dialog.dating = true;
                dialog.show();
                if (dating_sites_screenname_editable.getText().toString().trim().isEmpty()) {
                    String initial_val = "";
                    dialog.setinitial(initial_val);
                } else {
                    String initial_val = dating_sites_screenname_editable.getText().toString();
                    dialog.setinitial(initial_val);
                }
            } else if(v.getId() == R.id.occupationtxt)
            {
                EditTextDialog dialog = new EditTextDialog(((MainActivity)getActivity()), getActivity(), this);
                Window localWindow8 = dialog.getWindow();
                WindowManager.LayoutParams localLayoutParams8 = localWindow8.getAttributes();
                localLayoutParams8.flags &= (0xFFFFFFFF ^ 0x2);
                localWindow8.setAttributes(localLayoutParams8);
                dialog.occupation = true;
                dialog.show();
                if (occupation.getText().toString().trim().isEmpty()) {
                    String initial_val = "";
                    dialog.setinitial(initial_val);
                } else {
                    String initial_val = occupation.getText().toString();
                    dialog.setinitial(initial_val);
                }
            }
            else if(v.getId() == R.id.heighttxt)
            {
                // Opens the height picker with feet and inches worked out from userBeingViewed's
                // stored height, using the same encoding that setupFields displays. An empty
                // height field starts at 0 feet 0 inches.
                HeightPickerDialog dialog = new HeightPickerDialog(((MainActivity) getActivity()), getActivity(), this);
                Window localWindow9 = dialog.getWindow();
                WindowManager.LayoutParams localLayoutParams9 = localWindow9.getAttributes();
                localLayoutParams9.flags &= (0xFFFFFFFF ^ 0x2);
                localWindow9.setAttributes(localLayoutParams9);
                try{
                    if(height.getText().toString().trim().isEmpty())
                    {
                        dialog.setinitial(0, 0);
                    }
                    else {
                        int initial_foot_val = 0;
                        int initial_inch_val = 0;
                        Double initial_val = userBeingViewed.getHeight();

                        String finalinit = "";

                        finalinit = String.valueOf(initial_val);

                        // Examples: 5.08 gives feet 5 and inches 8 by dropping the leading zero;
                        // 5.0 gives 0 inches; 5.1 gives 10, because 5.10 prints as "5.1"; 5.11
                        // gives 11. Two digits starting with 1 but not ending in 1 keep inches at
                        // 0.
                        String[] parts = userBeingViewed.getHeight().toString().split("\\.");
                        Logger.e("my height " + finalinit + userBeingViewed.getHeight());

                        Logger.e(parts[0] + parts[1]);

                        if (parts[1].startsWith("0")) {
                            if (parts[1].length() == 1)
                            {
                                initial_inch_val = 0;
                            }
                            else
                            {
                                String inches[] = parts[1].split("0", 2);
                                Logger.e(inches[1] + "\"");
                                initial_inch_val = Integer.parseInt(inches[1]);
                            }

                        } else if (parts[1].startsWith("1")) {
                            if (parts[1].length() == 1) {
                                initial_inch_val = 10;

                            } else {
                                if (parts[1].length() == 2) {
                                    if ((parts[1].endsWith("1"))) {
                                        initial_inch_val = 11;
                                    }

                                }
                            }
                        }

                        // The whole part is the feet, so 6.11 opens the picker at 6 feet 11
                        // inches.
                        initial_foot_val = (Integer.parseInt(parts[0]));
                        Logger.e("check here " + height.getText().toString() + initial_foot_val + initial_inch_val);
                        dialog.setinitial(initial_foot_val, initial_inch_val);
                    }
                }
                catch (Exception ex)
                {
                    // A parse failure, such as a null height or an integer part that is not a
                    // number, is printed, and the dialog opens without an initial value.
                    ex.printStackTrace();
                }

                dialog.show();
            }
            else if(v.getId() == R.id.aboutmetxt)
            {
                // Opens the "about" text dialog with the fragment as listener, so the result
                // reaches updateApi and updateDetails as identifier 11.
                EditTextDialog dialog = new EditTextDialog(((MainActivity) getActivity()), getActivity(), this);
                Window localWindow9 = dialog.getWindow();
                WindowManager.LayoutParams localLayoutParams9 = localWindow9.getAttributes();
                localLayoutParams9.flags &= (0xFFFFFFFF ^ 0x2);
                localWindow9.setAttributes(localLayoutParams9);
                dialog.show();

                // An empty or blank about text is passed as an empty hint; existing text is passed
                // as the initial value to edit.
                if(aboutmetxt.getText() == null)
                {
                    String initial_val = "";
                    dialog.setinitialHint(initial_val);
                }
                else if (aboutmetxt.getText().toString().trim().isEmpty()) {
                    String initial_val = "";
                    dialog.setinitialHint(initial_val);
                } else {
                    String initial_val = aboutmetxt.getText().toString();
                    dialog.setinitial(initial_val);
                }
            }
            else
            {
                // Every other clickable field goes to an OptionPickerDialog whose index matches
                // the case numbers of updateApi and updateDetails: 1 body type, 2 ethnicity, 3
                // marital status, 4 has children, 5 number of children, 6 education, 7 income, 8
                // living status, 9 religion.
                OptionPickerDialog dialog = new OptionPickerDialog(((MainActivity)getActivity()), getActivity(), this);
                Window localWindow8 = dialog.getWindow();
                WindowManager.LayoutParams localLayoutParams8 = localWindow8.getAttributes();
                localLayoutParams8.flags &= (0xFFFFFFFF ^ 0x2);
                localWindow8.setAttributes(localLayoutParams8);
                // The field's current text is passed along with the index. An id not listed here
                // leaves the picker without an index and still shows it.
                switch (v.getId()) {

                    case R.id.bodytypetxt:
                        dialog.setindexandvalue(1, bodytype.getText().toString());
                        break;
                    case R.id.ethnicitytxt:
                        dialog.setindexandvalue(2, ethnicity.getText().toString());
                        break;

                    case R.id.maritaltxt:
                        dialog.setindexandvalue(3, marital.getText().toString());
                        break;
                    case R.id.childrentxt:
                        dialog.setindexandvalue(4, havechildren.getText().toString());
                        break;
                    case R.id.numberofchildrentxt:
                        dialog.setindexandvalue(5, numberofchildren.getText().toString());
                        break;
                    case R.id.educationtxt:
                        dialog.setindexandvalue(6, education.getText().toString());
                        break;

                    case R.id.incometxt:
                        dialog.setindexandvalue(7, income.getText().toString());
                        break;
                    case R.id.livingtxt:
                        dialog.setindexandvalue(8, living.getText().toString());
                        break;
                    case R.id.religiontxt:
                        dialog.setindexandvalue(9, religion.getText().toString());
                        break;

                    default:
                        break;
                }
                if (v.getId() == R.id.numberofchildrentxt) {
                    if (havechildren.getText().toString().equals("Yes")) {
                        dialog.show();
                    } else {
                        dialog.show();
                    }
                } else {
                    try {
                        dialog.show();
                    } catch (Exception e) {
                        //EMPTY
                    }
                }
            }
        }
    }

    /**
     * Applies a dialog result to userBeingViewed by identifier, using inInt for the picker choices
     * and inString for the text values, then always sends the whole profile with updateTheUser,
     * even for an unknown identifier.
     */
    @Override
    public void updateApi(int inIdentifier, String inString, int inInt, Double inDob) {
        switch (inIdentifier) {

            case 1:
                userBeingViewed.setBodyTypeId(inInt);
                break;
            case 2:
                userBeingViewed.setEthnicityId(inInt);
                break;
            case 3:
                userBeingViewed.setMaritalStatusId(inInt);
                break;
            case 4:
                userBeingViewed.setHasChildrenId(inInt);
                break;
            case 5:
                // Example: a choice of 5 is stored as "5 or more"; a choice of 2 is stored as "2".
                String mynumber = "";
                if (inInt == 5) {
                    mynumber = "5 or more";
                } else {
                    mynumber = "" + inInt;
                }
                Logger.d(mynumber);
                userBeingViewed.setnumberofchildren(mynumber);
                break;
            case 6:
                // Changes the education level on the profile's existing Education, or creates a
                // new Education holding only the level when the profile has none.
                Education education = userBeingViewed.getEducation();
                if (education != null) {
                    education.setEducationLevelId(inInt);
                } else {
                    education = new Education();
                    education.setEducationLevelId(inInt);
                }
                userBeingViewed.setEducation(education);
                break;
            case 7:
                // Income lives inside Occupation: an existing occupation keeps its details and
                // gets the new yearly income id, and a missing one is created holding only the
                // income.
                Occupation myOcc = userBeingViewed.getOccupation();
                if (myOcc == null) {
                    myOcc = new Occupation();
                    myOcc.setYearlyIncomeId(inInt);
                } else {
                    myOcc.setYearlyIncomeId(inInt);
                    if (!String.valueOf(myOcc.getDetails()).trim().isEmpty()) {

                    }
                }
                userBeingViewed.setOccupation(myOcc);
                break;
            case 8:
                userBeingViewed.setLivingStatusId(inInt);
                break;
            case 9:
                userBeingViewed.setReligionId(inInt);
                break;
            case 10:
                Double localDouble1 = 0.0;
                // Turns the picker text into the feet.inches double that setupFields displays.
                // inString must contain a '.', or parts[1] throws out of this method with no
                // catch. Two-digit inches other than 10 and 11 leave the height at 0.0.
                String[] parts = String.valueOf(inString).split("\\.");
                DecimalFormat format = new DecimalFormat("#0.00");
                String s3 = new String("12.00");
                new Double(String.valueOf(s3)).doubleValue();
                // Worked examples: "5.8" becomes "5.08", stored as 5.08; "5.0" first becomes
                // "5.00", then, since it ends in 0, "5.0"; "5.10" becomes 5.1; "5.11" becomes
                // 5.11.
                if (parts[1].length() == 1) {
                    String s4 = parts[0] + ".0" + parts[1];
                    Double localDouble3 = new Double(String.valueOf(s4));
                    localDouble1 = localDouble3;
                    if ((parts[1].endsWith("0"))) {
                        String s5 = parts[0] + ".0";
                        Double localDouble4 = new Double(String.valueOf(s5));
                        localDouble1 = localDouble4;
                    }
                } else if (parts[1].startsWith("1") && (parts[1].endsWith("0"))) {
                    String s5 = parts[0] + ".10";
                    Double localDouble4 = new Double(String.valueOf(s5));
                    localDouble1 = localDouble4;
                } else if (parts[1].startsWith("1") && (parts[1].endsWith("1"))) {
                    String s5 = parts[0] + ".11";
                    Double localDouble4 = new Double(String.valueOf(s5));
                    localDouble1 = localDouble4;
                }

                Logger.e("height get " + format.format(localDouble1) + parts[1].length() + localDouble1);

                userBeingViewed.setHeight(localDouble1);
                break;
            case 11:
                userBeingViewed.setAbout(inString);
                break;
            case 12:
                // A missing occupation is replaced by a new one holding the text. inString must be
                // non-null, since the blank check calls equals on it.
                Occupation myOccu = userBeingViewed.getOccupation();
                if (myOccu == null || myOccu.toString().trim().isEmpty()) {
                    myOccu = new Occupation();
                    myOccu.setDetails(inString);
                } else {
                    // Blank text on an existing occupation clears the income view and replaces the
                    // occupation with a new one whose details are a single space, so the stored
                    // yearly income id is dropped too.
                    if (inString.equals("") || inString.equals(null) || inString.trim().equals("")) {
                        income.setText(" ");
                        myOccu = new Occupation();
                        myOccu.setDetails(" ");
                    } else {
                        myOccu.setDetails(inString);
                    }
                }
                userBeingViewed.setOccupation(myOccu);
                break;
            default:
                break;
        }
        // Every identifier, including the default case, sends the profile and shows the progress
        // dialog until updateListener answers.
        updateTheUser();
    }

    /**
     * Copies the chosen text into the matching view, using the same identifiers as updateApi.
     * Nothing is sent to the server here; the server's copy replaces this text when updateListener
     * replays the reply.
     */
    @Override
    public void updateDetails(int inIdentifier, String inString) {
        switch (inIdentifier) {

            case 1:
                bodytype.setText(inString);
                break;
            case 2:
                ethnicity.setText(inString);
                break;
            case 3:
                marital.setText(inString);
                break;
            case 4:
                havechildren.setText(inString);
                break;
            case 5:
                numberofchildren.setText(inString);
                break;
            case 6:
                education.setText(inString);
                break;

            case 7:
                income.setText(inString);
                break;
            case 8:
                living.setText(inString);
                break;
            case 9:
                religion.setText(inString);
                break;
            case 10:
                height.setText(inString);
                Logger.e("height value " +inString);

                break;
            case 11:
                aboutmetxt.setText(inString);

                break;
            case 12:
                occupation.setText(inString);
                break;
            default:
                break;
        }
    }
    /**
     * Draws the trust panel from userBeingViewed's trust level, and also sets trust_level from it.
     * Without a profile it tries the cache, then one background fetch that calls back into this
     * method, and otherwise bails out.
     */
    public void updatetrustimages() {
        // Guests always see the level-0 look: first step orange with an arrow, and the other four
        // steps locked.
        if (this.isGuest) {
            this.social.setTextColor(AppConstants.COLOR_LOVE_LAB_ORANGE);
            this.tlvlimg.setImageResource(R.drawable.trustlevel0_small);
            this.tlvlimg.setVisibility(View.VISIBLE);
            this.one.setImageResource(R.drawable.nextarrow);
            this.two.setImageResource(R.drawable.ic_locked);
            this.three.setImageResource(R.drawable.ic_locked);
            this.four.setImageResource(R.drawable.ic_locked);
            this.five.setImageResource(R.drawable.ic_locked);
        } else {
            if (this.userBeingViewed == null) {
                this.userBeingViewed = GsonDataStore.getGsonUserObject();
            }
            // The first time no profile can be found a fetch is started and the method returns;
            // once the fetch delivers a profile, this method runs again, while null or a cast
            // failure closes the activity through bailOut.
            if (this.userBeingViewed == null) {
                if (!this.emergencyGetUserCalled) {
                    this.emergencyGetUserCalled = true;
                    FetchUserTask getUser = new FetchUserTask(getActivity(), new TaskCompleteListenerV2() {
                        public void onTaskCompleteV2(Object outObject) {
                            onTaskCompleteV2(outObject, -1);
                        }

                        public void onTaskCompleteV2(Object outObject, int responseCode) {
                            try {
                                userBeingViewed = (UserProfile) outObject;
                                if (userBeingViewed != null) {
                                    updatetrustimages();
                                } else {
                                    bailOut();
                                }
                            } catch (Exception e) {
                                bailOut();
                            }
                        }
                    });
                    getUser.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new Void[0]);
                    return;
                }
                // A second call with still no profile after the fetch was already started closes
                // the activity instead of fetching again.
                bailOut();
                return;
            }
            if (this.userBeingViewed == null) {
                bailOut();
                return;
            }
            // A missing level counts as 0.
            Integer theLevel = this.userBeingViewed.gettrustLevel();
            this.trust_level = theLevel == null ? 0 : theLevel.intValue();
            // The greater-than checks build up: each level colours its step's label and ticks its
            // checkmark, and so does every level above it. Example: level 3 ticks one, two and
            // three and colours social, photo, contact and identity.
            if (this.trust_level > 0) {
                this.social.setTextColor(AppConstants.COLOR_LOVE_LAB_ORANGE);
                this.photo.setTextColor(AppConstants.COLOR_LOVE_LAB_YELLOW);
                this.one.setImageResource(R.drawable.checkmark1);
            }
            if (this.trust_level > 1) {
                this.contact.setTextColor(AppConstants.COLOR_LOVE_LAB_BLUE);
                this.two.setImageResource(R.drawable.checkmark2);
            }
            if (this.trust_level > 2) {
                this.identity.setTextColor(AppConstants.COLOR_LOVE_LAB_TURQUOISE);
                this.three.setImageResource(R.drawable.checkmark3);
            }
            if (this.trust_level > 3) {
                this.background.setTextColor(AppConstants.COLOR_LOVE_LAB_SLIGHTLY_DIFFERENT_PINK);
                this.four.setImageResource(R.drawable.checkmark4);
            }
            if (this.trust_level > 4) {

                this.five.setImageResource(R.drawable.checkmark5);
            }
            // The equality blocks then set the header image and mark the next step with an arrow
            // and later steps as locked. Example: level 2 shows trustlevel2_small, an arrow on
            // three and locks on four and five. A level above 5 ticks all five but leaves the
            // header image as it was.
            if (this.trust_level == 0) {
                this.social.setTextColor(AppConstants.COLOR_LOVE_LAB_ORANGE);
                this.tlvlimg.setImageResource(R.drawable.trustlevel0_small);
                this.tlvlimg.setVisibility(View.VISIBLE);
                this.one.setImageResource(R.drawable.nextarrow);
                this.two.setImageResource(R.drawable.ic_locked);
                this.three.setImageResource(R.drawable.ic_locked);
                this.four.setImageResource(R.drawable.ic_locked);
                this.five.setImageResource(R.drawable.ic_locked);
            }
            if (this.trust_level == 1) {
                this.tlvlimg.setImageResource(R.drawable.trustlevel1_small);
                this.tlvlimg.setVisibility(View.VISIBLE);
                this.two.setImageResource(R.drawable.nextarrow);
                this.three.setImageResource(R.drawable.ic_locked);
                this.four.setImageResource(R.drawable.ic_locked);
                this.five.setImageResource(R.drawable.ic_locked);
            }
            if (this.trust_level == 2) {
                this.tlvlimg.setImageResource(R.drawable.trustlevel2_small);
                this.tlvlimg.setVisibility(View.VISIBLE);
                this.three.setImageResource(R.drawable.nextarrow);
                this.four.setImageResource(R.drawable.ic_locked);
                this.five.setImageResource(R.drawable.ic_locked);
            }
            if (this.trust_level == 3) {
                this.tlvlimg.setImageResource(R.drawable.trustlevel3_small);
                this.tlvlimg.setVisibility(View.VISIBLE);
                this.four.setImageResource(R.drawable.nextarrow);
                this.five.setImageResource(R.drawable.ic_locked);
            }
            if (this.trust_level == 4) {
                this.tlvlimg.setImageResource(R.drawable.trustlevel4_small);
                this.tlvlimg.setVisibility(View.VISIBLE);
                this.five.setImageResource(R.drawable.nextarrow);
            }
            // At level 5 every step is already ticked by the blocks above, so only the header
            // image changes.
            if (this.trust_level == 5) {
                this.tlvlimg.setImageResource(R.drawable.trustlevel5_small);
                this.tlvlimg.setVisibility(View.VISIBLE);
            }
            // Updates the trust level shown in the navigation bar; a failure here, for example
            // with no MainActivity attached, is ignored.
            try {
                ((MainActivity) getActivity()).updateUserTrustLevelInNavBar(this.userBeingViewed);
            } catch (Exception e2) {
            }
        }
    }

}
