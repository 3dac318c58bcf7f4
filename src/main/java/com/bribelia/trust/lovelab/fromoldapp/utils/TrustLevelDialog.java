/*
 * Shows one of many popups from a single Dialog subclass, chosen by the integer lvl that setlvl
 * stores before show(). When the dialog is first shown, onCreate picks a layout and a builder
 * method for that code, then utilizePopup fills in titles, texts, colours and listeners on the
 * shared view fields that the builder bound. Taps reach onClick, which dispatches on the clicked
 * view id and then on lvl to open activities, start tasks or fire listener callbacks. Every
 * constructor sets the global MyApplication.isdialogopen flag and onDismiss clears it. Photo menus
 * hand work to Facebook, Instagram or an injected CameraImageUtilities, and background-check
 * results return through backGroundProof, which opens a follow-up dialog.
 */
package com.bribelia.trust.lovelab.fromoldapp.utils;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.text.Editable;
import android.text.Html;
import android.text.TextWatcher;
import android.util.Log;
import android.view.Display;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.webkit.WebView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.bribelia.trust.lovelab.R;
import com.bribelia.trust.lovelab.chatcallbacks.ApiErrorException;
import com.bribelia.trust.lovelab.chatcallbacks.AppConstants;
import com.bribelia.trust.lovelab.datapersist.DataType;
import com.bribelia.trust.lovelab.datapersist.GsonDataStore;
import com.bribelia.trust.lovelab.datapersist.PersistenceHelper;
import com.bribelia.trust.lovelab.entity.CriminalRecord;
import com.bribelia.trust.lovelab.entity.CriminalSearchResponse;
import com.bribelia.trust.lovelab.entity.SocialAccount;
import com.bribelia.trust.lovelab.facebook.FacebookApi;
import com.bribelia.trust.lovelab.facebook.FacebookManager;
import com.bribelia.trust.lovelab.fromoldapp.LandingPage;
import com.bribelia.trust.lovelab.fromoldapp.MyApplication;
import com.bribelia.trust.lovelab.fromoldapp.adapters.CriminalRecordAdapter;
import com.bribelia.trust.lovelab.fromoldapp.adapters.HelpDialogAdapter;
import com.bribelia.trust.lovelab.fromoldapp.adapters.PhotoSourceAdapter;
import com.bribelia.trust.lovelab.fromoldapp.backend.BackgroundCheckTask;
import com.bribelia.trust.lovelab.fromoldapp.backend.LogoutTask;
import com.bribelia.trust.lovelab.fromoldapp.backend.LogoutTask2;
import com.bribelia.trust.lovelab.instagram.br.com.dina.oauth.instagram.InstagramApp;
import com.bribelia.trust.lovelab.instagram.InstagramRepository;
import com.bribelia.trust.lovelab.misc.AppLog;
import com.bribelia.trust.lovelab.newuistuff.IntroductionTutorialSlider;
import com.bribelia.trust.lovelab.newuistuff.NewGenerateQuiz;
import com.bribelia.trust.lovelab.newuistuff.NewIdentityProofActivity;
import com.bribelia.trust.lovelab.newuistuff.NewPhotoIdentityIntro;
import com.bribelia.trust.lovelab.newuistuff.NewProfileDetailsActivity;
import com.bribelia.trust.lovelab.newuistuff.NewSocialProofActivity;
import com.bribelia.trust.lovelab.newuistuff.NewVerifyEmailActivity;
import com.bribelia.trust.lovelab.utilities.AccessibilityUtils;
import com.bribelia.trust.lovelab.utilities.CameraImageUtilities;
import com.bribelia.trust.lovelab.utilities.CloudRailOAuth;
import com.bribelia.trust.lovelab.utilities.LoveLabUtils;
import com.bribelia.trust.lovelab.utilities.SharedPrefs;
import com.bribelia.trust.lovelab.utilities.StringUtils;
import com.bribelia.trust.lovelab.utilities.tasks.CriminalReportTask;

/**
 * Acts as its own dismiss listener and click listener, so onDismiss and onClick below run for this
 * dialog's own events and for views given this as their listener.
 */
public class TrustLevelDialog extends Dialog implements DialogInterface.OnDismissListener, View.OnClickListener  {
	
	public Dialog spareDialog;
	/**
	 * Request codes passed to ActivityCompat.requestPermissions in the photo menu. The owning
	 * activity receives the grant result under the same code, not this dialog.
	 */
	private final int MY_PERMISSIONS_REQUEST_WRITE_EXTERNAL_STORAGE = 1121 ;
	private final int MY_PERMISSIONS_REQUEST_CAMERA = 1122;
	private final int MY_PERMISSIONS_REQUEST_MODIFY_AUDIO_SETTINGS = 1123;
	private final int MY_PERMISSIONS_REQUEST_RECORD_AUDIO = 1124;
	/**
	 * Popup code read by onCreate, utilizePopup and onClick. It must be set before show(), because
	 * onCreate runs at the first show and picks the layout from it; a code with no branch falls
	 * back to usertrustleveldialog.
	 */
	public int lvl;
	InstagramApp mApp;
	/**
	 * Context handed in by the caller, used for toasts, adapters, tasks and progress dialogs. It
	 * may be a different object from the owning activity c.
	 */
	Context mContext;
	View divider;
	/**
	 * Rebuilt from mContext and c in onCreate. The Facebook rows read the stored Facebook token
	 * from it on each tap.
	 */
	UserProfilePrefs shared;
    /**
     * Bound by whichever builder ran for the current lvl, so some of these are null for a given
     * code. For example, ok is not bound by the usertrustleveldialog builders.
     */
    private TextView title, body, ok, doit, cancel;
    private ListView mSocial_list;
	/**
	 * Free text from the three-argument constructor. Code 408 compares it to "fail" ignoring case,
	 * and code 410 parses it as a face count.
	 */
	private String mText;
    /**
     * Row labels for the 411 and 420 menus. Positions 0 to 3 match the switch cases in their click
     * handlers.
     */
    String[] social_text={"Facebook","Instagram","Take Photo","Photo Library"};
    /**
     * Rows of the 428 chat menu: position 0 starts video capture and position 1 starts photo
     * capture.
     */
    String[] chat_text={"Take a Video","Take a Photo"};
    /**
     * Opened in a browser by help-menu rows 4 and 5.
     */
    public final static String URL_TERMS_OF_SERVICE = "http://www.datingservice.example/termsofuse";
	public final static String URL_PRIVACY_POLICY = "http://www.datingservice.example/privacypolicy";
	public final static String URL_TERMS_OF_SERVICE_HTML = "<a href=http://www.datingservice.example/termsofuse>";
	public final static String URL_PRIVACY_POLICY_HTML = "<a href=http://www.datingservice.example/privacypolicy>";
	private boolean addPhoto = true;
	/**
	 * Text field of the delete_account_dialog layout, shared by codes 405 and 426. Its text
	 * watcher enables or disables the doit button on each change.
	 */
	private EditText delete_account_et;
	/**
	 * Loaded only by setlvl(405). Code 405 enables Delete only when the typed text matches this
	 * value.
	 */
	private String firstName;
	/**
	 * Set by backGroundProof on the new 416 dialog before it is shown. onCreate then swaps the
	 * heading text when it is true.
	 */
	private boolean lettingYouPass = false;


	/**
	 * Receives the result of the BackgroundCheckTask started by the 404 branch of onClick. A
	 * non-error result with records stores them and opens a 416 detail dialog. A result with no
	 * records opens a 417 success dialog. An ApiErrorException with status 666 wipes stored data
	 * and restarts at LandingPage, and any other error is shown as a toast.
	 */
	TaskCompleteListener backGroundProof = new TaskCompleteListener() {
		@Override
		public void onTaskComplete(Object result) {
			// Both reload flags are saved before any branch, so they are set whatever the outcome.
			SharedPrefs.save("need_to_reload", true);
			SharedPrefs.save("need_to_reload2", true);
			// Enters for null or non-error results; ApiErrorException goes to the else branch.
			if(result==null ||!(result instanceof ApiErrorException)) {
				if(result instanceof ApiErrorException) {
					AppLog.toast(c, "An error occurred");
				}
				try {

					// A null result makes responseObj null, so getCriminals throws and control
					// passes to the catch below.
					CriminalSearchResponse responseObj = (CriminalSearchResponse) result;
					CriminalRecord[] criminals = responseObj.getCriminals();
					boolean hasErrors = false;
					// hasErrors becomes true only for a non-null array with at least one record.
					// For example, two records lead to the 416 dialog, while an empty or null
					// array leads to the 417 dialog.
					if (!(criminals == null)) {
						if(criminals.length>0) {
							hasErrors = true;
						}
					}

					if(hasErrors) {

						AppLog.l(796);

						// Stores a fresh response holding only the records. onClick's 404 branch
						// reopens a 416 dialog directly when a stored non-empty criminal array is
						// found.
						CriminalSearchResponse storageObj = new CriminalSearchResponse();
						storageObj.setCriminals(criminals);

						GsonDataStore.putGsonData(DataType.CRIMINALS, storageObj);

						String errorString = responseObj.getErrorstr();
						boolean pass = false;

						// pass is true only when errorstr equals "True" ignoring case. A null or
						// empty string keeps it false.
						if (!StringUtils.isNullOrEmpty(errorString)) {
							if (errorString.equalsIgnoreCase("True"))
								pass = true;
						}

						// The new dialog is fully configured (flag, lvl, window attributes) before
						// show(), because its onCreate reads lvl and lettingYouPass.
						TrustLevelDialog dialog = new TrustLevelDialog(c, mContext, criminals);
						dialog.lettingYouPass = pass;
						Window window = dialog.getWindow();
						WindowManager.LayoutParams wlp = window.getAttributes();

						dialog.setlvl(416);
						// Clearing FLAG_DIM_BEHIND keeps the screen behind the new dialog
						// undimmed.
						wlp.flags &= ~WindowManager.LayoutParams.FLAG_DIM_BEHIND;
						window.setAttributes(wlp);

						dialog.show();

						Log.e(" ", " " + result.toString());

					} else {
						AppLog.l(809);
						// Uses the text constructor with an empty string; the 417 case in
						// utilizePopup does not read mText.
						TrustLevelDialog dialog = new TrustLevelDialog(c, mContext, "");
						Window window = dialog.getWindow();
						WindowManager.LayoutParams wlp = window.getAttributes();

						dialog.setlvl(417);
						wlp.flags &= ~WindowManager.LayoutParams.FLAG_DIM_BEHIND;
						window.setAttributes(wlp);

						dialog.show();
					}
				} catch (Exception e) {
					// Clears the open flag because this path shows no result dialog unless the
					// message below matches; buildDynamicDialog sets it again if it does.
					MyApplication.isdialogopen = false;
					try {
						// The cast fails for a null result, which lands in the inner catch and
						// shows the generic toast. Only this exact error message opens the
						// completed-step popup.
						String errMsg = ((ApiErrorException) result).getErr();

						if (errMsg.equals("You have already verified and passed Step 5")) {
							buildDynamicDialog(c, mContext, "You have completed this step", "Congratulations, you have already completed this step!", "ok").show();
						}
					} catch (Exception ee) {
						AppLog.toast(mContext, "An error occurred");
					}
					e.printStackTrace();
				}
			} else {
				ApiErrorException apiErrorObj = (ApiErrorException) result;
				// Status 666 clears all stored preference data, shows the login-expired toast and
				// starts LandingPage in a new, cleared task. It then returns before the generic
				// error toast.
				if(apiErrorObj.getStatusCode()==666) {

					PersistenceHelper.deleteAllPrefsData(true);
					Intent intent = new Intent(c, LandingPage.class);
					intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK);
					AppLog.toast(c,MyApplication.getAppContext().getString(R.string.login_expired));
					c.startActivity(intent);
					return;
				}

				String errorString = apiErrorObj.getErr();
				AppLog.toast(mContext, "An error occurred: "+errorString);
			}
		}
	};


    /**
     * Injected through setCameraImageUtility. When it is unset, the camera, video and gallery rows
     * that use it only dismiss the dialog.
     */
    private CameraImageUtilities cameraImageUtilitiesV2;
	/**
	 * Set by the TaskCompleteListenerV2 constructor. Code 426 sends it request codes 1051 and
	 * 1052, and code 425 sends it 425.
	 */
	private TaskCompleteListenerV2 customListener;
	public Activity c;
	/**
	 * Records shown and saved by the 416 popup. The save handler reads the name from the first
	 * element.
	 */
	private CriminalRecord[] criminal;

    private String dynamicTitleText, dynamicBodyText, dynamicButton1Text;
    /**
     * Listener for the 429 two-button dialog. It receives true with 1072 for the first button and
     * 1073 for the second.
     */
    private TaskCompleteListenerV2 dynamicPopupTaskCompleteListener;
	private String dynamicButton2Text;
	/**
	 * Receives the camera result from row 2 of the 420 menu.
	 */
	private TaskCompleteListener customPhotoListener;
	
	/**
	 * Receives the Instagram recent-media result. A non-null object is forwarded with the same
	 * request code to the owning activity, which must implement TaskCompleteListenerV2. Request
	 * code 1028 shows the error toast before that check, and a null object shows it too.
	 */
	TaskCompleteListenerV2 instagramListener = new TaskCompleteListenerV2() {
        @Override
        public void onTaskCompleteV2(Object object) {

        }

		@Override
		public void onTaskCompleteV2(Object object, int requestCode) {
			if(requestCode==1028) {
				AppLog.toast(mContext, "An error occurred while retrieving your Instagram images. Please try again later");
			}
			if (object != null) {
				((TaskCompleteListenerV2) c).onTaskCompleteV2(object, requestCode);
			} else
				AppLog.toast(mContext, "An error occurred while retrieving your Instagram images. Please try again later");
		}
	};

	/**
	 * Each constructor sets MyApplication.isdialogopen and registers this dialog as its own
	 * dismiss listener, so the flag stays true from construction until onDismiss clears it.
	 */
	public TrustLevelDialog(Activity ownerActivity, Context mContext) {
		super(ownerActivity);
		MyApplication.isdialogopen = true;
		this.mContext = mContext;
		this.c = ownerActivity;
		setOnDismissListener(this);
	}

	/**
	 * Leaves c unset, so every path below that passes c on passes null.
	 */
	public TrustLevelDialog(Context mContext) {
		super(mContext);
		MyApplication.isdialogopen = true;
		this.mContext = mContext;
		setOnDismissListener(this);
	}

	/**
	 * Builds a one-button dialog (code 427) with dimming turned off and returns it without showing
	 * it; the caller must call show().
	 */
	public static TrustLevelDialog buildDynamicDialog (Activity ownerActivity, Context context, String dynamicTitleText, String dynamicBodyText, String dynamicButton1Text) {
        TrustLevelDialog dynamicDialog = new TrustLevelDialog(ownerActivity, context, dynamicTitleText, dynamicBodyText, dynamicButton1Text);

        Window window = dynamicDialog.getWindow();
        WindowManager.LayoutParams wlp = window.getAttributes();

        dynamicDialog.setlvl(427);
        wlp.flags &= ~WindowManager.LayoutParams.FLAG_DIM_BEHIND;
        window.setAttributes(wlp);

        return dynamicDialog;
    }
    /**
     * Two-button variant (code 429). Button taps are reported to the given listener as 1072 and
     * 1073.
     */
    public static TrustLevelDialog buildDynamicDialog (Activity ownerActivity, Context context, String dynamicTitleText, String dynamicBodyText, String dynamicButton1Text, String dynamicButton2Text,
    		TaskCompleteListenerV2 taskCompleteListenerV2) {
        TrustLevelDialog dynamicDialog = new TrustLevelDialog(ownerActivity, context, dynamicTitleText, dynamicBodyText, dynamicButton1Text, dynamicButton2Text, taskCompleteListenerV2);

        Window window = dynamicDialog.getWindow();
        WindowManager.LayoutParams wlp = window.getAttributes();

        dynamicDialog.setlvl(429);
        wlp.flags &= ~WindowManager.LayoutParams.FLAG_DIM_BEHIND;
        window.setAttributes(wlp);

        return dynamicDialog;
    }
	/**
	 * A null title becomes "" before it reaches Html.fromHtml. Null or empty button text becomes
	 * "Ok". The body is not defaulted; createDynamicPopup dismisses when it is null.
	 */
	public TrustLevelDialog(Activity ownerActivity, Context context, String dynamicTitleText, String dynamicBodyText, String dynamicButton1Text) {
        super(ownerActivity);
		MyApplication.isdialogopen = true;
        this.mContext = context;
        this.c = ownerActivity;
        
        
        setOnDismissListener(this);
        
        this.dynamicTitleText = dynamicTitleText;
        if(this.dynamicTitleText==null) {
            this.dynamicTitleText = "";
        }
        this.dynamicBodyText = dynamicBodyText;
        this.dynamicButton1Text = dynamicButton1Text;
        
        if(StringUtils.isNullOrEmpty(dynamicButton1Text))
        	this.dynamicButton1Text = "Ok";
    }
	
	/**
	 * Same defaults as the one-button constructor, plus "Cancel" for a null or empty second
	 * button.
	 */
	public TrustLevelDialog(Activity ownerActivity, Context context, String dynamicTitleText, String dynamicBodyText, String dynamicButton1Text, String dynamicButton2Text, TaskCompleteListenerV2 taskCompleteListener) {
        super(ownerActivity);
        
        MyApplication.isdialogopen = true;
        
        this.mContext = context;
        this.c = ownerActivity;
        
        this.dynamicPopupTaskCompleteListener = taskCompleteListener;
        
        setOnDismissListener(this);
        
        this.dynamicTitleText = dynamicTitleText;
        if(this.dynamicTitleText==null) {
            this.dynamicTitleText = "";
        }
        this.dynamicBodyText = dynamicBodyText;
        this.dynamicButton1Text = dynamicButton1Text;
        this.dynamicButton2Text = dynamicButton2Text;
        
        if(StringUtils.isNullOrEmpty(dynamicButton1Text))
        	this.dynamicButton1Text = "Ok";
        
        if(StringUtils.isNullOrEmpty(this.dynamicButton2Text))
        	this.dynamicButton2Text = "Cancel";
    }

	/**
	 * Carries the records for the 416 detail popup.
	 */
	public TrustLevelDialog(Activity ownerActivity, Context context, CriminalRecord[] criminalRecords) {
		super(ownerActivity);

		MyApplication.isdialogopen = true;

        this.mContext = context;
		this.c = ownerActivity;
		this.criminal = criminalRecords;

        setOnDismissListener(this);
	}

	/**
	 * Carries text read by codes 408 and 410.
	 */
	public TrustLevelDialog(Activity ownerActivity, Context mContext, String text) {
		super(ownerActivity);
		MyApplication.isdialogopen = true;
		this.mContext = mContext;
		this.c = ownerActivity;
		this.mText = text;
		setOnDismissListener(this);
	}
	/**
	 * Carries the listener used by codes 425 and 426.
	 */
	public TrustLevelDialog(Activity ownerActivity, Context mContext,TaskCompleteListenerV2 taskCompleteListenerV2) {
		super(ownerActivity);
		MyApplication.isdialogopen = true;
		this.mContext = mContext;
		this.c = ownerActivity;
		this.customListener = taskCompleteListenerV2;
		setOnDismissListener(this);
	}
	/**
	 * Carries the listener that receives camera results in the 420 menu.
	 */
	public TrustLevelDialog(Activity ownerActivity, Context mContext,TaskCompleteListener customtaskCompleteListener) {
		super(ownerActivity);
		MyApplication.isdialogopen = true;
		this.mContext = mContext;
		this.c = ownerActivity;
		this.customPhotoListener = customtaskCompleteListener;
		setOnDismissListener(this);
	}

	/**
	 * Must run before show(). For code 405 it also takes a snapshot of the stored user's first
	 * name, which the delete-account confirmation compares against.
	 */
	public void setlvl(int lvl) {
		AppLog.m("Level being set = "+lvl);
		this.lvl = lvl;
		if(lvl==405) {
			firstName = GsonDataStore.getGsonUserObject().getFirstName();
		}
	}

	public void settoken(String token){
		this.token=token;
	}
	
	/**
	 * Refreshed from shared on each Facebook tap, including after a login completes.
	 */
	String fb_accessToken;
	
	String token;
	private String mUrl;
	private LinearLayout mContent;
	private TextView mTitle;
	private WebView mWebView;
	private ProgressDialog mSpinner;
	private CompletionListener mListener;
	/**
	 * Width and height in dp for the 406 content. Portrait is chosen when the display width is
	 * less than its height. For example, portrait at density 2.0 gives (int)(280*2+0.5)=560 by
	 * (int)(420*2+0.5)=840 pixels.
	 */
	static final float[] DIMENSIONS_LANDSCAPE = { 460, 260 };
    static final float[] DIMENSIONS_PORTRAIT = {280, 420};
    static final FrameLayout.LayoutParams FILL = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.FILL_PARENT);
    /**
     * Used by setUpTitle: left padding MARGIN+PADDING=6, the other sides 4.
     */
    static final int MARGIN = 4;
	private static final String TAG = "Instagram-WebView";
    static final int PADDING = 2;
	/**
	 * Binds the usertrustleveldialog views. Both buttons go to onClick, where R.id.cncl and
	 * R.id.doit branch on lvl.
	 */
	private void createDefaultPopup () {
        title   = (TextView)findViewById(R.id.textView1);
        body    = (TextView)findViewById(R.id.textView2);
        cancel  = (TextView)findViewById(R.id.cncl);
        doit    = (TextView)findViewById(R.id.doit);
        divider = findViewById(R.id.view1);

        AppUtils.setFont(c, title, null, null, false);
        AppUtils.setFont(c, body, null, null, false);
        AppUtils.setFont(c, cancel, null, null, false);
        AppUtils.setFont(c, doit, null, null, true);
        
        cancel.setOnClickListener(this);
        doit.setOnClickListener(this);
        
        AppUtils.setFont(c, doit, null, null, true);
    }
    private void alterDefaultPopup() {
		
	}
    
    /**
     * Used by code 427 after onCreate binds title, body and ok from background_dialog. The title
     * is parsed as HTML so markup in it renders; the body is plain text. The single button only
     * dismisses.
     */
    private void createDynamicPopup() {

		if (dynamicBodyText == null) {
			this.dismiss();
		}
    	
        this.title.setText(Html.fromHtml(dynamicTitleText));
        this.body.setText(dynamicBodyText);
        this.ok.setText(dynamicButton1Text);
        
        ok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dismiss();
            }
        });
    }
    /**
     * Used by code 429. Each button dismisses and then reports to the listener with true and 1072
     * or 1073. Catching NullPointerException lets the buttons work when no listener was given.
     */
    private void createDynamicPopup2() {

		if (dynamicBodyText == null) {
			this.dismiss();
		}
    	
        this.title.setText(Html.fromHtml(dynamicTitleText));
        this.body.setText(dynamicBodyText);
        this.doit.setText(dynamicButton1Text);
        this.cancel.setText (dynamicButton2Text);
        
        this.doit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dismiss();
                try {
                	dynamicPopupTaskCompleteListener.onTaskCompleteV2(true, 1072);
                } catch (NullPointerException e) {
                	// do nothing
                }
            }
        });
        this.cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
            	dismiss();
                try {
                	dynamicPopupTaskCompleteListener.onTaskCompleteV2(true, 1073);
                } catch (NullPointerException e) {
                	// do nothing
                }
            }
        });
    }

	/**
	 * Code 414. The okbtn button goes to onClick's R.id.okbtn branch, which decides what happens
	 * after dismissing.
	 */
	private void createReportAbusePopup() {
		TextView title = (TextView)findViewById(R.id.alert);
		TextView body = (TextView)findViewById(R.id.body);
		Button abuse = (Button)findViewById(R.id.okbtn);
		abuse.setOnClickListener(this);
		AppUtils.setFont(c, title, null, null, false);
		AppUtils.setFont(c, body, null, null, false);
		AppUtils.setFont(c, null, null, abuse, false);
	}
	private void createReportPopup() {
		// Defaults to true when the preference is missing, so reporting stays blocked until guest
		// mode is saved as false.
		boolean isGuestMode = SharedPrefs.getBoolean("is_guest_mode", true);

		final String[] data = {"Report Profile", "Cancel"};
		HelpDialogAdapter adapter = new HelpDialogAdapter(mContext, data);
		
		ListView helplist = (ListView)findViewById(R.id.helplist);
		helplist.setAdapter(adapter);
		
		helplist.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int pos,
					long arg3) {
				// Row 0 calls reportabuse only when mContext is a NewProfileDetailsActivity;
				// otherwise the ClassCastException is swallowed. Both rows then dismiss.
				if (pos == 0) {
					if (isGuestMode)
						AppLog.toast(mContext, "You must login to report a profile");
					else
						try { ((NewProfileDetailsActivity)mContext).reportabuse();} catch (ClassCastException e) {

						}
				}
				dismiss();
            }
			
		});
	}
	/**
	 * Runs after the layout builder and fills the views it bound, per code. onCreate wraps the
	 * call in a try, so an exception here only prints a trace and leaves the remaining views as
	 * the layout set them. Codes without a case keep the layout text.
	 */
	private void utilizePopup(int instruction) {
		switch (instruction) {
		// The 417 ok tap goes to onClick's R.id.ok branch, which only dismisses for this code.
		case 417:
			AppLog.l(450);
			title.setText("Well Done!");
			body.setText(R.string.trust_level_5_completed);
			ok.setOnClickListener(this);
			SharedPrefs.save("need_to_reload", true);
			break;
		// Codes 401 to 404 only style the default popup; onClick's doit branch starts the matching
		// step.
		case 401:
			title.setTextColor(AppConstants.COLOR_LOVE_LAB_YELLOW);
			title.setText("2 Photo Proof");
			body.setText(R.string.trust_take_a_selfie);
			divider.setBackgroundColor(AppConstants.COLOR_LOVE_LAB_YELLOW);
			break;
		case 402:
			title.setTextColor(AppConstants.COLOR_LOVE_LAB_BLUE);
			title.setText("3 Contact Proof");
			body.setText("Verify a code via email");
			divider.setBackgroundColor(AppConstants.COLOR_LOVE_LAB_BLUE);
			break;
		case 403:
			title.setTextColor(AppConstants.COLOR_LOVE_LAB_TURQUOISE);
			title.setText("4 Identity Proof");
			body.setText(R.string.trust_quiz_explanation_disclaimer);
			divider.setBackgroundColor(AppConstants.COLOR_LOVE_LAB_TURQUOISE);
			break;
		case 404:
			title.setTextColor(AppConstants.COLOR_LOVE_LAB_SLIGHTLY_DIFFERENT_PINK);
			title.setText("5 Background Proof");
			body.setText(R.string.trust_background_check_explanation_disclaimer);
			divider.setBackgroundColor(AppConstants.COLOR_LOVE_LAB_SLIGHTLY_DIFFERENT_PINK);
			break;
		case 407:
			title.setText("Background Proof");
			body.setText(R.string.trust_something_found_in_background);
			divider.setBackgroundColor(AppConstants.COLOR_LOVE_LAB_SLIGHTLY_DIFFERENT_PINK);
			ok.setOnClickListener(this);
			break;
		// A null mText throws on equalsIgnoreCase, which lands in the "Uh Oh!" fallback. The ok
		// tap dismisses and, for 408, calls c.onBackPressed().
		case 408:
			title.setText("Identity Proof Result");
			divider.setVisibility(View.VISIBLE);
			ok.setOnClickListener(this);
			AppUtils.setFont(c, ok, null, null, true);
			try {
				if (mText.equalsIgnoreCase("fail")) {
					title.setText("Verification Failed");
					title.setTextColor(AppConstants.COLOR_LOVE_LAB_TURQUOISE);
					body.setText(R.string.trust_did_not_complete_level_4);
					ok.setText("Got it");
				}
				else {
					title.setText("Well Done!");
					AppUtils.setFont(c, title, null, null, true);
					title.setTextColor(AppConstants.COLOR_LOVE_LAB_TURQUOISE);
					body.setText(R.string.trust_completed_level_4);
					ok.setText("Yes!");
					AppUtils.setFont(c, ok, null, null, true);
				}
			} catch (Exception e) {
				title.setText("Uh Oh!");
				title.setTextColor(AppConstants.COLOR_LOVE_LAB_TURQUOISE);
				body.setText("It looks like some of the information you entered may be incorrect, please check your data and try again. If you believe this to be an error, contact us at support@datingservice.example");
				ok.setText("Ok");
			}
			break;
		case 409:
			title.setText("Uh Oh");
			title.setTextColor(AppConstants.COLOR_LOVE_LAB_TURQUOISE);
			body.setText(R.string.error_occurred);
			ok.setText("Ok");
			ok.setOnClickListener(this);
			break;
		case 410:
			// The text must be an integer face count. "2" or more gives the too-many-faces text,
			// and "0" or "1" gives the can't-see-you text. Non-numeric text throws, and onCreate's
			// catch absorbs it.
			int numOfFaces = Integer.parseInt(mText);
			if (numOfFaces>1) {
				title.setText("Where's Waldo?");
				body.setText(R.string.photo_too_many_faces); 
			}
			else {
				title.setText("Show us that smile!");
				body.setText(R.string.photo_cant_see_you);
			}
			ok.setText("Ok");
			divider.setBackgroundColor(AppConstants.COLOR_LOVE_LAB_SLIGHTLY_DIFFERENT_PINK);
			ok.setOnClickListener(this);
			break;
		// Both menu codes already have their rows from the builder; this only sets the title and
		// the Cancel label.
		case 411:
		case 420:
			title.setText("Add a Photo");
			divider.setBackgroundColor(AppConstants.COLOR_LOVE_LAB_SLIGHTLY_DIFFERENT_PINK);
			ok.setText("Cancel");
			ok.setOnClickListener(this);
			break;
		// Buttons reach onClick through the listeners createLogoutPopup bound; doit then runs
		// LogoutTask2.
		case 418:
			title.setText("Logout");
			title.setTextColor(AppConstants.COLOR_LOVE_LAB_SLIGHTLY_DIFFERENT_PINK);
			body.setText("Are you sure you want to logout?");
			divider.setBackgroundColor(AppConstants.COLOR_LOVE_LAB_SLIGHTLY_DIFFERENT_PINK);
			cancel.setText("No");
			doit.setText("Yes");
			break;
		case 419:
			title.setText("Get Verified");
			title.setTextColor(AppConstants.COLOR_LOVE_LAB_SLIGHTLY_DIFFERENT_PINK);
			body.setText("Getting verified will allow you to view another person's trust level and take full advantage of this app's many features. It only takes a few minutes to do, would you like to start the verification process?");
			divider.setBackgroundColor(AppConstants.COLOR_LOVE_LAB_SLIGHTLY_DIFFERENT_PINK);
			cancel.setText("No");
			doit.setText("Yes");
			break;
		case 421:
			title.setText("Photo Location");
			divider.setBackgroundColor(AppConstants.COLOR_LOVE_LAB_SLIGHTLY_DIFFERENT_PINK);
			ok.setText("Cancel");
			ok.setOnClickListener(this);
			break;
		case 422:
			title.setText("Take a Photo");
			divider.setBackgroundColor(AppConstants.COLOR_LOVE_LAB_SLIGHTLY_DIFFERENT_PINK);
			ok.setText("Cancel");
			ok.setOnClickListener(this);
			break;
		// Reassigns the same listeners createDefaultPopup already set; doit opens
		// NewVerifyEmailActivity.
		case 424:
			title.setText("3 Contact Proof");
			body.setText("Verify your email address to complete the next step in Heartwise Verification.");
			divider.setBackgroundColor(AppConstants.COLOR_LOVE_LAB_BLUE);
			title.setTextColor(AppConstants.COLOR_LOVE_LAB_BLUE);
			cancel.setText("Cancel");
			doit.setText("Ok");
			cancel.setOnClickListener(this);
			doit.setOnClickListener(this);
			break;
		case 425:
			title.setText("Welcome To Heartwise");
			title.setTextColor(AppConstants.COLOR_LOVE_LAB_PINK);
			body.setText("Would you like to take a tour of the app?");
			divider.setBackgroundColor(AppConstants.COLOR_LOVE_LAB_SLIGHTLY_DIFFERENT_PINK);
			cancel.setText("No");
			doit.setText("Yes");
			cancel.setOnClickListener(this);
			doit.setOnClickListener(this);
			break;
		// Code 406 falls through onCreate's default branch, so mContent is added as extra content
		// on top of usertrustleveldialog. The spinner is built but not shown here.
		case 406:
			mSpinner = new ProgressDialog(getContext());
			mSpinner.requestWindowFeature(Window.FEATURE_NO_TITLE);
			mSpinner.setMessage("Loading...");
			mContent = new LinearLayout(getContext());
			mContent.setOrientation(LinearLayout.VERTICAL);
			setUpTitle();
			Display display = getWindow().getWindowManager().getDefaultDisplay();
			float scale = getContext().getResources().getDisplayMetrics().density;
			// Orientation is inferred from the display size at creation; the dp values are scaled
			// by density and rounded by adding 0.5 before the int cast.
			float[] dimensions = display.getWidth() < display.getHeight() ? DIMENSIONS_PORTRAIT : DIMENSIONS_LANDSCAPE;
			addContentView(mContent, new FrameLayout.LayoutParams((int) (dimensions[0] * scale + 0.5f), (int) (dimensions[1] * scale + 0.5f)));
			// CookieSyncManager.createInstance is called before CookieManager, as the older
			// WebView API requires, and then every stored cookie is removed.
			CookieSyncManager.createInstance(getContext());
			CookieManager cookieManager = CookieManager.getInstance();
			cookieManager.removeAllCookie();
			break;

		default:
			break;
		
		}
	}
	/**
	 * Adds a white, bold title on black as the first child of mContent, with 6 px left padding and
	 * 4 px on the other sides.
	 */
	private void setUpTitle() {
		mTitle = new TextView(getContext());
		mTitle.setText("Twitter");
		mTitle.setTextColor(Color.WHITE);
		mTitle.setTypeface(Typeface.DEFAULT_BOLD);
		mTitle.setBackgroundColor(Color.BLACK);
		mTitle.setPadding(MARGIN + PADDING, MARGIN, MARGIN, MARGIN);

		mContent.addView(mTitle);
	}
	/**
	 * Serves codes 421 and 422. Code 421 lists Facebook, Instagram and Photo Library; any other
	 * code gets a single Take Photo row. The dialog is dismissed right after each row starts its
	 * work, so later callbacks run with the dialog closed.
	 */
	private void createPhotoVerificationPopup() {
		title         = (TextView)findViewById(R.id.tittle);
		mSocial_list  = (ListView)findViewById(R.id.socialProof_list);
		ok            = (TextView)findViewById(R.id.ok);
		divider       = findViewById(R.id.view1);
		
		ok.setText("Cancel");

		AppUtils.setFont(c, ok, null, null, false);
		AppUtils.setFont(c, title, null, null, false);

		if (lvl == 421) {
			String[] socialOptions = new String[] { "Facebook", "Instagram", "Photo Library" };
			PhotoSourceAdapter adapter = new PhotoSourceAdapter(mContext,
					socialOptions, new int[]{
					R.drawable.fb_grey,
					R.drawable.instagram_grey,
					R.drawable.photolibrary_grey
			});
			mSocial_list.setAdapter(adapter);
			mSocial_list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> arg0, View arg1,
										int position, long arg3) {
					switch (position) {
						case 0:

							// With a stored token, shows progress and asks for the album list,
							// delivered to the owning activity, which must implement
							// TaskCompleteListenerV2. Without one, a Facebook login starts first,
							// and its two-argument callback re-reads the token and requests the
							// albums.
							fb_accessToken = shared.getFbToken();

							Logger.e(" facebook token present: " + !StringUtils.isNullOrEmpty(fb_accessToken));

							if (!StringUtils.isNullOrEmpty(fb_accessToken)) {

								ProgressDialogs.showProgressDialog(mContext, "Please Wait", "Loading...", false);
								FacebookApi.getAllUserPhotoAlbums((TaskCompleteListenerV2) c);

							} else {

								FacebookManager facebookManager = new FacebookManager(c, mContext, new TaskCompleteListenerV2() {
									@Override
									public void onTaskCompleteV2(Object object) {
										AppLog.m("onTaskCompleteV2 (No custom tag)");
									}
									@Override
									public void onTaskCompleteV2(Object object, int requestCode) {
										AppLog.m("onTaskCompleteV2 (WITH custom tag)");
										ProgressDialogs.showProgressDialog(mContext, "Please Wait", "Loading...", false);
										fb_accessToken = shared.getFbToken();
										FacebookApi.getAllUserPhotoAlbums((TaskCompleteListenerV2) c);
									}
								});

								facebookManager.startGraphRequest(FacebookManager.GraphRequestType.LOGIN);
							}

							dismiss();
							break;

						case 1:
							// A missing Instagram token starts OAuth first; a non-null
							// SocialAccount result then fetches recent media into
							// instagramListener. A failed cast in that callback only dismisses the
							// progress dialog. With a token, media is fetched directly.
							String instaToken = SharedPrefs.getString("instagram_access_token", null);
							if (instaToken==null) {
								try {
									CloudRailOAuth.getInstagramOAuthCloudRail(mContext, new TaskCompleteListenerV2() {
										@Override
										public void onTaskCompleteV2(Object object) {

										}

										@Override
										public void onTaskCompleteV2(Object object, int requestCode) {
											try { ProgressDialogs.showProgressDialog(mContext, "", "Please wait...", true);} catch (Exception e) {
												// do nothing
											}
											try {
												SocialAccount instagramObj = (SocialAccount) object;
												if (instagramObj != null) {
													ProgressDialogs.showProgressDialog(mContext, " ", "Please wait..");
													InstagramRepository.getRecentMedia(instagramListener, null);
												}
											} catch (Exception e){
												try { ProgressDialogs.dismissProgressDialog();} catch (Exception  ee) {
													// do nothing
												};
											}
										}
									});
								} catch (Exception e) {
									e.printStackTrace();
								}

							}
							else {
								ProgressDialogs.showProgressDialog(mContext, " ", "Please wait..");
								InstagramRepository.getRecentMedia(instagramListener, null);
							}
							dismiss();

							break;
						case 2:
							AppLog.l(1170);
							if (cameraImageUtilitiesV2 != null) {
								cameraImageUtilitiesV2.startPhotoProcess(CameraImageUtilities.CameraSource.GALLERY);
							}
							dismiss();
							
							break;

						default:
							dismiss();
							break;
                    }

                }
            });
		} else {
			// The only row opens the camera through the injected utility; when it is null the tap
			// just dismisses.
			String[] socialOptions = new String[] { "Take Photo" };
			int[] socialImages = new int[]{
					R.drawable.camera_grey
			};
			PhotoSourceAdapter adapter = new PhotoSourceAdapter(mContext,
					socialOptions, socialImages );
			mSocial_list.setAdapter(adapter);
			mSocial_list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> arg0, View arg1,
						int position, long arg3) {
					switch (position) {
					case 0:
						
						try {
							if(cameraImageUtilitiesV2!=null) {
								cameraImageUtilitiesV2.startPhotoProcess(CameraImageUtilities.CameraSource.CAMERA);
							}
							dismiss();
						} catch (Exception e) {
							e.printStackTrace();
						}
						
						dismiss();
						break;
					default:
						dismiss();
					}
				}
			});
		}
	}

	/**
	 * Code 426 reuses the delete-account layout to collect a password. Enter starts disabled and
	 * grey.
	 */
	private void createSocialMediaPasswordPopup()
	{
		title = (TextView)findViewById(R.id.textView1);
		title.setText("Create a Password");
		body = (TextView)findViewById(R.id.textView2);
		body.setText(R.string.social_media_account_password_creation);
		cancel = (TextView)findViewById(R.id.cncl);
		cancel.setText("Cancel");
		doit = (TextView)findViewById(R.id.doit);
		doit.setText("Enter");
		divider = findViewById(R.id.view1);

		AppUtils.setFont(c, title, null, null, false);
		AppUtils.setFont(c, body, null, null, false);
		AppUtils.setFont(c, cancel, null, null, false);
		AppUtils.setFont(c, doit, null, null, true);

		cancel.setTextColor(AppConstants.COLOR_BLACK);
		doit.setTextColor(AppConstants.COLOR_BLACK);
		AppUtils.setFont(c, cancel, false);
		AppUtils.setFont(c, doit, false);

		doit.setEnabled(false);
		doit.setTextColor(AppConstants.COLOR_LIGHT_GREY);

		delete_account_et = (EditText)findViewById(R.id.delete_account_et);
		AppUtils.setFont(c, delete_account_et, true);

		delete_account_et.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				try {
					// Needs at least six characters after trimming. For example, "abc12" (5) keeps
					// Enter disabled, while "abc123" (6) enables it.
					if(s.toString().trim().length()>5) {
						doit.setEnabled(true);
						doit.setTextColor(AppConstants.COLOR_BLACK);
					}
					else {
						doit.setEnabled(false);
						doit.setTextColor(AppConstants.COLOR_LIGHT_GREY);
					}
				}
				catch(Exception e) {

				}
			}
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {

			}
			@Override
			public void afterTextChanged(Editable s) {

			}
		});
		// Without a listener the popup toasts an error and dismisses. Cancel dismisses and reports
		// 1051. Enter reports 1052 without dismissing, so the listener decides what happens next.
		if (customListener == null) {
			AppLog.toast(mContext, "An error occurred");
			dismiss();
		} else {
			cancel.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View arg0) {
					dismiss();
					customListener.onTaskCompleteV2("ddddd", 1051);
				}
			});
			doit.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View arg0) {
					customListener.onTaskCompleteV2("ddddd", 1052);
				}
			});
		}
	}
	/**
	 * Code 405 asks the user to type their first name before Delete turns on.
	 */
	private void createDeleteAccountPopup()
	{
		title = (TextView)findViewById(R.id.textView1);
		body = (TextView)findViewById(R.id.textView2);
		cancel = (TextView)findViewById(R.id.cncl);
		doit = (TextView)findViewById(R.id.doit);
		divider = findViewById(R.id.view1);

		AppUtils.setFont(c, title, null, null, false);
		AppUtils.setFont(c, body, null, null, false);
		AppUtils.setFont(c, cancel, null, null, false);
		AppUtils.setFont(c, doit, null, null, true);

		cancel.setTextColor(AppConstants.COLOR_BLACK);
		doit.setTextColor(AppConstants.COLOR_BLACK);
		AppUtils.setFont(c, cancel, false);
		AppUtils.setFont(c, doit, false);

		cancel.setText("Cancel");
		doit.setText("Delete");

		doit.setEnabled(false);
		doit.setTextColor(AppConstants.COLOR_LIGHT_GREY);

		delete_account_et = (EditText)findViewById(R.id.delete_account_et);
		AppUtils.setFont(c, delete_account_et, true);

		delete_account_et.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            	try {
					// Compares the trimmed input with firstName ignoring case. For example,
					// firstName "Anna" is matched by " anna ". A null firstName never matches,
					// because equalsIgnoreCase(null) returns false.
					if(s.toString().trim().equalsIgnoreCase(firstName)) {
						doit.setEnabled(true);
						doit.setTextColor(AppConstants.COLOR_RED);
					}
					else {
						doit.setEnabled(false);
						doit.setTextColor(AppConstants.COLOR_LIGHT_GREY);
					}
				}
				catch(Exception e) {

				}
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

		// This listener replaces the one onClick would use, so Cancel here only dismisses.
		cancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				dismiss();
			}
		});

		// Shows progress, runs LogoutTask with freshly built profile prefs and then dismisses. The
		// task outlives the dialog.
		doit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
				ProgressDialogs.showProgressDialog(mContext);
				shared = new UserProfilePrefs(mContext, c);
				new LogoutTask(mContext, shared).execute();
				dismiss();
            }
        });
	}
	
	/**
	 * The logout popup uses the default bindings; its texts come from the 418 case in
	 * utilizePopup.
	 */
	private void createLogoutPopup () {
		createDefaultPopup();
	}
    /**
     * Code 411 lists the four social_text rows. Facebook and Instagram follow the same
     * token-or-login flow as the verification menu; row 2 opens the camera after permission
     * checks, and row 3 opens the gallery through the injected utility.
     */
    private void createPhotoEditingPopup() {
    	title         = (TextView)findViewById(R.id.tittle);
		mSocial_list  = (ListView)findViewById(R.id.socialProof_list);
		ok            = (TextView)findViewById(R.id.ok);
		divider       = findViewById(R.id.view1);
    	
    	
		AppUtils.setFont(c, ok, null, null, false);
		AppUtils.setFont(c, title, null, null, false);
		AppLog.l(1410);
		PhotoSourceAdapter adapter = new PhotoSourceAdapter(mContext,
				social_text);
		mSocial_list.setAdapter(adapter);
		mSocial_list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int position,
					long arg3) {
				AppLog.l(1419);
				switch (position) {
				case 0:
					AppLog.l(1423);
					AppLog.m("facebook socialtext");

					fb_accessToken = shared.getFbToken();

					AppLog.m(" facebook token present = "+!StringUtils.isNullOrEmpty(fb_accessToken));

					if (!StringUtils.isNullOrEmpty(fb_accessToken)) {

						ProgressDialogs.showProgressDialog(mContext, "Please Wait", "Loading...", false);
						FacebookApi.getAllUserPhotoAlbums((TaskCompleteListenerV2) c);

					} else {
						AppLog.m("1290 hit in TrustLeveLdialogv2");
						FacebookManager facebookManager = new FacebookManager(c, mContext, new TaskCompleteListenerV2() {
							@Override
							public void onTaskCompleteV2(Object object) {
								AppLog.m("complete hit");
							}

							@Override
							public void onTaskCompleteV2(Object object, int requestCode) {
								ProgressDialogs.showProgressDialog(mContext, "Please Wait", "Loading...", false);
								fb_accessToken = shared.getFbToken();
								FacebookApi.getAllUserPhotoAlbums((TaskCompleteListenerV2) c);
							}
						});
						AppLog.m("1306 hit in TrustLeveLdialogv2");
						facebookManager.startGraphRequest(FacebookManager.GraphRequestType.LOGIN);
						AppLog.m("1308 hit in TrustLeveLdialogv2");
					}
					AppLog.m("1310 hit in TrustLeveLdialogv2");
					dismiss();
					break;
				case 1:
					AppLog.l(1462);
					String instaToken = SharedPrefs.getString("instagram_access_token", null);
					if (instaToken==null) {
						try {
							CloudRailOAuth.getInstagramOAuthCloudRail(mContext, new TaskCompleteListenerV2() {
								@Override
								public void onTaskCompleteV2(Object object) {

								}

								@Override
								public void onTaskCompleteV2(Object object, int requestCode) {
									try { ProgressDialogs.showProgressDialog(mContext, "", "Please wait...", true);} catch (Exception e) {
										// do nothing
									}
									try {
										SocialAccount instagramObj = (SocialAccount) object;
										if (instagramObj != null) {
											ProgressDialogs.showProgressDialog(mContext, " ", "Please wait..");
											InstagramRepository.getRecentMedia(instagramListener, null);
										}
									} catch (Exception e){
										try { ProgressDialogs.dismissProgressDialog();} catch (Exception ex) {
											// do nothing
										};
									}
								}
							});
						} catch (Exception e) {
							e.printStackTrace();
						}

					}
					else {
						ProgressDialogs.showProgressDialog(mContext, " ", "Please wait..");
						InstagramRepository.getRecentMedia(instagramListener, null);
					}
					dismiss();
					break;
				case 2:
					AppLog.l(1507);
					try {
						// storage and camera permissions are both needed before taking a photo
						boolean p1 = true;
						boolean p2 = true;
						try {
							if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
								if (ContextCompat.checkSelfPermission(c,
										Manifest.permission.WRITE_EXTERNAL_STORAGE)
										!= PackageManager.PERMISSION_GRANTED) {
									p1 =  false;
									ActivityCompat.requestPermissions(c,
											new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
											MY_PERMISSIONS_REQUEST_WRITE_EXTERNAL_STORAGE);
								}
							}
						}
						catch(Exception e){
							p1 =  false;
						}
						try {
							if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
								if (ContextCompat.checkSelfPermission(c,
										Manifest.permission.CAMERA)
										!= PackageManager.PERMISSION_GRANTED) {
									p2 =  false;
									ActivityCompat.requestPermissions(c,
											new String[]{Manifest.permission.CAMERA},
											MY_PERMISSIONS_REQUEST_CAMERA);
								}
							}
						}
						catch(Exception e){
							p2 =  false;
						}

						if (cameraImageUtilitiesV2!=null && p1 && p2) {
							cameraImageUtilitiesV2.startPhotoProcess(CameraImageUtilities.CameraSource.CAMERA);
						}

					} catch (Exception e) {
						AppLog.toast(mContext, "An error occurred. Reloading");
					}
					
					dismiss();
					break;
				case 3:
					AppLog.l(1575);
					try {
						AppLog.l(1593);
						if (cameraImageUtilitiesV2 != null) {
							AppLog.l(1595);
							cameraImageUtilitiesV2.startPhotoProcess(CameraImageUtilities.CameraSource.GALLERY);
						}
					} catch (Exception e) {
						AppLog.toast(mContext, "An error occurred. Reloading");
					}
					
					dismiss();
					break;
				default:
					AppLog.l(1611);
					dismiss();
				}

			}
		});
    			
    }

	/**
	 * Code 420 uses the same first two rows, but builds its own camera helper and opens the system
	 * picker instead of using the injected utility.
	 */
	private void createPhotoEditingPopupV2() {
		title         = (TextView)findViewById(R.id.tittle);
		mSocial_list  = (ListView)findViewById(R.id.socialProof_list);
		ok            = (TextView)findViewById(R.id.ok);
		divider       = findViewById(R.id.view1);


		AppUtils.setFont(c, ok, null, null, false);
		AppUtils.setFont(c, title, null, null, false);
		PhotoSourceAdapter adapter = new PhotoSourceAdapter(mContext,
				social_text);
		mSocial_list.setAdapter(adapter);
		mSocial_list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int position,
									long arg3) {
				switch (position) {
					case 0:

						fb_accessToken = shared.getFbToken();

						Logger.e(" facebook token present: " + !StringUtils.isNullOrEmpty(fb_accessToken));

						if (!StringUtils.isNullOrEmpty(fb_accessToken)) {

							ProgressDialogs.showProgressDialog(mContext, "Please Wait", "Loading...", false);
							FacebookApi.getAllUserPhotoAlbums((TaskCompleteListenerV2) c);

						} else {

							FacebookManager facebookManager = new FacebookManager(c, mContext, new TaskCompleteListenerV2() {
								@Override
								public void onTaskCompleteV2(Object object) {
									AppLog.m("trustleveldialogv2 - 1195");
								}
								@Override
								public void onTaskCompleteV2(Object object, int requestCode) {
									ProgressDialogs.showProgressDialog(mContext, "Please Wait", "Loading...", false);
									fb_accessToken = shared.getFbToken();
									FacebookApi.getAllUserPhotoAlbums((TaskCompleteListenerV2) c);
								}
							});

							facebookManager.startGraphRequest(FacebookManager.GraphRequestType.LOGIN);
						}

						dismiss();
						break;
					case 1:
						String instaToken = SharedPrefs.getString("instagram_access_token", null);
						if (instaToken==null) {
							try {
								CloudRailOAuth.getInstagramOAuthCloudRail(mContext, new TaskCompleteListenerV2() {
									@Override
									public void onTaskCompleteV2(Object object) {

									}

									@Override
									public void onTaskCompleteV2(Object object, int requestCode) {
										try { ProgressDialogs.showProgressDialog(mContext, "", "Please wait...", true);} catch (Exception e) {
											// do nothing
										}
										try {
											SocialAccount instagramObj = (SocialAccount) object;
											if (instagramObj != null) {
												ProgressDialogs.showProgressDialog(mContext, " ", "Please wait..");
												InstagramRepository.getRecentMedia(instagramListener, null);
											}
										} catch (Exception e){
											try { ProgressDialogs.dismissProgressDialog();} catch (Exception  ee) {
												// do nothing
											};
										}
									}
								});
							} catch (Exception e) {
								e.printStackTrace();
							}

						}
						else {
							ProgressDialogs.showProgressDialog(mContext, " ", "Please wait..");
							InstagramRepository.getRecentMedia(instagramListener, null);
						}
						dismiss();
						break;
					case 2:
						try {
							// The single-argument callback forwards with request code -1, so both
							// callback forms reach customPhotoListener.
							CameraImageUtilities cameraImageUtilities = new CameraImageUtilities(mContext, c, true, true, new TaskCompleteListenerV2() {
								@Override
								public void onTaskCompleteV2(Object object) {
									onTaskCompleteV2(object,-1);
								}

								@Override
								public void onTaskCompleteV2(Object object, int requestCode) {
									customPhotoListener.onTaskComplete(object);
								}
							});
							AppLog.l(1362);
							cameraImageUtilities.startPhotoProcess(CameraImageUtilities.CameraSource.CAMERA);
							dismiss();
						} catch (Exception e) {
							e.printStackTrace();
						}

						dismiss();
						break;
					case 3:
						// Starts the image picker from the owning activity with request code 200,
						// so the chosen image arrives in that activity's result callback.
						Intent in1 = new Intent(Intent.ACTION_PICK,
								MediaStore.Images.Media.EXTERNAL_CONTENT_URI);


						c.startActivityForResult(in1, 200);

						dismiss();
						break;
					default:
						dismiss();
				}

			}
		});
	}
	
	/**
	 * Code 428 offers video or photo capture through the injected utility. Cancel and every row
	 * dismiss.
	 */
	private void createChatAttachmentPopup() {
		title         = (TextView)findViewById(R.id.tittle);
		mSocial_list  = (ListView)findViewById(R.id.socialProof_list);
		ok            = (TextView)findViewById(R.id.ok);
		divider       = findViewById(R.id.view1);
		
		ok.setText("Cancel");
		AppUtils.setFont(c, ok, null, null, false);
		AppUtils.setFont(c, title, null, null, false);
		PhotoSourceAdapter adapter = new PhotoSourceAdapter(mContext,
				chat_text,
				new int[]{
						R.drawable.ic_video,
						R.drawable.ic_image
				}
				);
		mSocial_list.setAdapter(adapter);
		
		ok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dismiss();
            }
        });
		
		mSocial_list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int position,
					long arg3) {
				switch (position) {
				case 0:
					if(cameraImageUtilitiesV2!=null) {
						cameraImageUtilitiesV2.startPhotoProcess(CameraImageUtilities.CameraSource.VIDEO);
					}
					dismiss();
					break;
				case 1:
					if(cameraImageUtilitiesV2!=null) {
						cameraImageUtilitiesV2.startPhotoProcess(CameraImageUtilities.CameraSource.CAMERA);
					}
					dismiss();
					break;
				case 2:
					dismiss();
					break;
				default:
					dismiss();
				}
			}
		});
	}
	
	/**
	 * Code 416 lists the records. Close dismisses, and Save writes a readable report through
	 * CriminalReportTask, whose callback goes to the owning activity.
	 */
	private void createBackgroundProofPhotoPopup () {
		ListView listView = (ListView)findViewById(R.id.backgroundproof_details_listview);

		CriminalRecordAdapter adapter = new CriminalRecordAdapter(getContext(), criminal);
        listView.setAdapter(adapter);
        findViewById(R.id.close).setOnClickListener(new View.OnClickListener() {
        	@Override
        	public void onClick(View view) {
        		dismiss();
        	}
        });
        
        ImageView saveButton = (ImageView)findViewById(R.id.background_details_save_button);
        saveButton.setVisibility(View.VISIBLE);
        saveButton.bringToFront();
        saveButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				try {
					String report = LoveLabUtils.criminalRecordPrettifier(criminal);

					// The file name comes from the first record, as
					// "CriminalReportFor<first>_<last>", or "CriminalReport" when it has no name.
					// An empty array throws here and is caught with the error toast.
					String reportName = criminal[0].getName()!=null? "CriminalReportFor"+criminal[0].getName().getFirst()+"_"+criminal[0].getName().getLast() : "CriminalReport";

					CriminalReportTask criminalReportTask = new CriminalReportTask((TaskCompleteListenerV2) c, mContext, report, reportName);
					// Runs on the thread pool executor, so the report is written in parallel with
					// other AsyncTasks instead of queuing behind them.
					criminalReportTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
				} catch (Exception e) {e.printStackTrace();AppLog.toast(mContext, "An error occurred");}
			}
		});
	}

	/**
	 * Only views given this as their listener arrive here; several builders install their own
	 * anonymous listeners instead. Dispatch is by view id first and then by lvl.
	 */
	@Override
	public void onClick(View v) {
		int id = v.getId();
		switch (id) {
		// Code 408 goes back through NewGenerateQuiz, or finishes the activity if the cast or call
		// fails. Codes 421 and 422 only dismiss. Any other code except 426 requires c to be a
		// NewProfileDetailsActivity.
		case R.id.okbtn:
			dismiss();
			if (lvl == 408) {
				try {((NewGenerateQuiz)c).onBackPressed();} catch (Exception e) {
					c.finish();
				}
			} else if ((lvl == 421) || (lvl == 422)) {
				dismiss(); 
			}
			else if (lvl != 426) {
				// go back in the owning activity after this dialog is dismissed
				((NewProfileDetailsActivity)c).onBackPressed();
			}
			break;
		
		case R.id.ok:

            dismiss();
            // Codes 408 and 409 also go back in the owning activity after dismissing.
            if (lvl == 408 || lvl == 409) {
            	c.onBackPressed();
            }
			break;
		case R.id.cncl:
			// Code 405 runs LogoutTask when this branch is reached.
			if (lvl == 405) {
				shared = new UserProfilePrefs(mContext, c);
				new LogoutTask(mContext, shared).execute();
			} else if (lvl == 426) {

			}
			dismiss();
			break;
		case R.id.doit:

			// Codes 400 to 404 and 424 save entering_from_activity as 6 before moving on. Each
			// branch ends with dismiss.
			if (lvl == 400) {
				SharedPrefs.save("entering_from_activity", 6);
				Intent i = new Intent(c, NewSocialProofActivity.class);
				c.startActivity(i);
			}
			else if (lvl == 401) {
				SharedPrefs.save("entering_from_activity", 6);
				Intent i = new Intent(c, NewPhotoIdentityIntro.class);
				c.startActivity(i);
			}
			else if (lvl == 402) {
				SharedPrefs.save("entering_from_activity", 6);
				AppLog.toast(mContext, "Removed For Now");

			}
			else if (lvl == 403) {
				SharedPrefs.save("entering_from_activity", 6);
				Intent i = new Intent(c, NewIdentityProofActivity.class);
				i.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
				c.startActivity(i);
			}
			else if (lvl == 404) {
				SharedPrefs.save("entering_from_activity", 6);
				shared = new UserProfilePrefs(mContext, c);
				// A null or empty stored record array starts a new background check reported to
				// backGroundProof. A non-empty one opens the 416 detail dialog directly.
				CriminalRecord[] gsonCriminal = GsonDataStore.getGsonCriminalArrayObject();
				if (gsonCriminal==null) {
					new BackgroundCheckTask(mContext, shared, backGroundProof).execute();
				} else {
					if(gsonCriminal.length==0) {
						new BackgroundCheckTask(mContext, shared, backGroundProof).execute();
					} else {
						TrustLevelDialog dialog = new TrustLevelDialog(c, mContext, gsonCriminal);
						Window window = dialog.getWindow();
						WindowManager.LayoutParams wlp = window.getAttributes();

						dialog.setlvl(416);
						wlp.flags &= ~WindowManager.LayoutParams.FLAG_DIM_BEHIND;
						window.setAttributes(wlp);
						
						dialog.show();
					}
				}
			}
			else if (lvl == 418) {
				new LogoutTask2(mContext, c).execute();
			} else if (lvl == 419) {
				
				Intent i = new Intent(c, LandingPage.class);
				i.putExtra("Login", false);
				i.putExtra("go_to_register", true);
				// NEW_TASK with CLEAR_TASK makes LandingPage the only activity in a fresh task,
				// with extras that send it to registration.
				i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
				c.startActivity(i);
			} else if (lvl == 425) {
				
				// With no listener the tap only logs and dismisses; otherwise the listener gets
				// code 425.
				if(customListener == null) {
					AppLog.m("listener for first time was null");
				} else {
					customListener.onTaskCompleteV2("", 425);
				}
				dismiss();
			} else if (lvl == 424) {
				try {
					SharedPrefs.save("entering_from_activity", 6);
					Intent i = new Intent(c, NewVerifyEmailActivity.class);
					c.startActivity(i);
				} catch (Exception e) {
					AppLog.toast(mContext, "An error occurred. Reloading");
				}
				
				dismiss();
				// Breaks early because the dismiss above already ran.
				break;
			}
			
			dismiss();
			break;

		default:
			break;  
		}
	}

	/**
	 * Runs on every dismissal, because each constructor registers this dialog, and clears the flag
	 * that each constructor set.
	 */
	@Override
	public void onDismiss(DialogInterface dialog) {
		MyApplication.isdialogopen = false;
	}


	/**
	 * Runs at the first show(), so lvl and the other setters must be applied before then.
	 * requestWindowFeature is called before any setContentView, as Dialog requires. Touches
	 * outside the window do not close the dialog.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setCanceledOnTouchOutside(false);
		shared = new UserProfilePrefs(mContext, c);
		// These codes share background_dialog with a single ok button. The views are bound here
		// because utilizePopup writes to them next.
		if (lvl == 408
				|| lvl == 409
				|| lvl == 410
				|| lvl == 417
				|| lvl == 407) {
			setContentView(R.layout.background_dialog);
			title = (TextView)findViewById(R.id.tittle);
			body = (TextView)findViewById(R.id.text);
			ok = (TextView)findViewById(R.id.ok);
			divider = findViewById(R.id.view1);
			AppUtils.setFont(c, ok, null, null, false);
			AppUtils.setFont(c, title, null, null, false);
			AppUtils.setFont(c, body, null, null, false);
	    } else if (lvl == 425) {
			setContentView(R.layout.usertrustleveldialog);
	    	createDefaultPopup();
	    } else if (lvl == 411) {
	    	setContentView(R.layout.alrt_dialog_addphoto);
	    	createPhotoEditingPopup();
	    } else if (lvl == 420) {
	    	setContentView(R.layout.alrt_dialog_addphoto);
	    	createPhotoEditingPopupV2();
	    } else if (lvl == 424) {
			setContentView(R.layout.usertrustleveldialog);
	    	createDefaultPopup();
	    } else if (lvl == 428) {
	    	setContentView(R.layout.alrt_dialog_addphoto);
	    	createChatAttachmentPopup();
	    } else if (lvl == 421){
	    	setContentView(R.layout.alrt_dialog_addphoto);
			createPhotoVerificationPopup();
		} else if (lvl == 422){
	    	setContentView(R.layout.alrt_dialog_addphoto);
			createPhotoVerificationPopup();
		}else if (lvl == 418) {
			setContentView(R.layout.usertrustleveldialog);
	    	createLogoutPopup();
			AppUtils.setFont(c, doit, null, null, false);
	    } else if (lvl == 419) {
			setContentView(R.layout.usertrustleveldialog);
	    	createDefaultPopup();
	    } else if(lvl == 413){
			setContentView(R.layout.helpdialoglist);
			createReportPopup();
		} else if (lvl == 416) {
			setContentView(R.layout.backgroundproof_details);
			// The heading lookup is guarded, and the pass text replaces the heading only when
			// lettingYouPass was set.
			try {
				TextView textView = (TextView)findViewById(R.id.heading);
				if (lettingYouPass) {
					textView.setText(R.string.criminal_report_found_something_pass);
				}
				AppUtils.setFont(c, textView, true);
			} catch (NullPointerException npe) {
				// do nothing
			}
	    	createBackgroundProofPhotoPopup();
		} else if (lvl == 414){
			setContentView(R.layout.reportedabusedialog);
			createReportAbusePopup();
		} else if (lvl == 415) {
			setContentView(R.layout.helpdialoglist);
			AppLog.m("IF THIS IS BEING HIT, REFACTOR OUT - TrustLeveLDialogv2331");
		} else if (lvl == 412) {
			setContentView(R.layout.helpdialoglist);
			createHelpPopup();
		} else if (lvl == 405){
			setContentView(R.layout.delete_account_dialog);
			createDeleteAccountPopup();
		} else if (lvl == 426){
			setContentView(R.layout.delete_account_dialog);
			createSocialMediaPasswordPopup();
		} else if (lvl == 427){
			setContentView(R.layout.background_dialog);
			title = (TextView)findViewById(R.id.tittle);
			try {
				title.setGravity(4);
			} catch (Exception e) {

			}
			body = (TextView)findViewById(R.id.text);
			ok = (TextView)findViewById(R.id.ok);
			divider = findViewById(R.id.view1);
			AppUtils.setFont(c, ok, null, null, true);
			AppUtils.setFont(c, title, null, null, false);
			AppUtils.setFont(c, body, null, null, false);
			createDynamicPopup();
		} else if (lvl == 429){
			setContentView(R.layout.usertrustleveldialog);
			title = (TextView)findViewById(R.id.textView1);
			body = (TextView)findViewById(R.id.textView2);
			cancel = (TextView)findViewById(R.id.cncl);
			doit = (TextView)findViewById(R.id.doit);
			divider = findViewById(R.id.view1);
			try {
				title.setGravity(4);
			} catch (Exception e) {

			}
			AppUtils.setFont(c, ok, null, null, true);
			AppUtils.setFont(c, title, null, null, false);
			AppUtils.setFont(c, body, null, null, false);
			AppUtils.setFont(c, doit, false);
			AppUtils.setFont(c, cancel, false);
			createDynamicPopup2();
		}
		else {
			setContentView(R.layout.usertrustleveldialog);
	    	createDefaultPopup();
		}

		// Catching here keeps the dialog showing when a case fails, such as non-numeric mText for
		// 410.
		try {
			utilizePopup(lvl);
		} catch (Exception e) {
			e.printStackTrace();
		}

	}
	
	/**
	 * Code 412. Rows 0 and 1 open an email chooser to support; row 2 opens the tutorial; rows 3 to
	 * 5 open web pages; row 6 cancels. Every row then dismisses.
	 */
	public void createHelpPopup() {
		boolean isGuestMode = SharedPrefs.getBoolean("is_guest_mode", true);

		final String[] data = {"Report an Issue", "Make a Suggestion", "View Tutorial", "FAQ", "Terms of Service", "Privacy Policy", "Cancel"};
		final HelpDialogAdapter adapter = new HelpDialogAdapter(mContext, data);
		adapter.setData(data);
		
		ListView helplist = (ListView)findViewById(R.id.helplist);
		helplist.setAdapter(adapter);
		
		helplist.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int pos, long arg3) {
				switch(pos) {
				case 0:
                    Intent i = new Intent(Intent.ACTION_SEND);  
                    i.setType("plain/text");  
                    i.putExtra(Intent.EXTRA_EMAIL, new String[] {"support@datingservice.example"});
                    // Guest mode defaults to true when the preference is missing, which selects
                    // the guest subject line.
                    i.putExtra(Intent.EXTRA_SUBJECT, isGuestMode ? "Android: Issue Reporting, Guest Mode" : "Android: Issue Reporting, LLV");  

                    c.startActivity(Intent.createChooser(i, ""));
					break;
				case 1:
                    Intent i1 = new Intent(Intent.ACTION_SEND);  
                    i1.setType("plain/text");  
                    i1.putExtra(Intent.EXTRA_EMAIL, new String[] {"support@datingservice.example"});
                    if(isGuestMode) {
                        
                    }
                    i1.putExtra(Intent.EXTRA_SUBJECT, "Android: Suggestion");  

                    c.startActivity(Intent.createChooser(i1, ""));
					break;
				case 2:
					try {
						Intent i2 = new Intent(c, IntroductionTutorialSlider.class);
						c.startActivity(i2);
					} catch (Exception e) {
						e.printStackTrace();
					}
					break;
				case 3:
					AccessibilityUtils.openWebPage(c, "http://www.datingservice.example/FAQs");
					break;
				case 4:
					try {
						Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(URL_TERMS_OF_SERVICE));
						c.startActivity(browserIntent);
					} catch (Exception e) {
						e.printStackTrace();
					}
					break;
				case 5:
					try {
						Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(URL_PRIVACY_POLICY));
						c.startActivity(browserIntent);
					} catch (Exception e) {
						e.printStackTrace();
					}
					break;
				case 6:
					dismiss();
					break;
				default:
					break;
				}
				dismiss();
            }
			
		});
	}

	/**
	 * Must be called before the user picks a camera, video or gallery row that uses the injected
	 * utility; otherwise those rows only dismiss.
	 */
	public void setCameraImageUtility(CameraImageUtilities cameraImageUtilities2) {
		this.cameraImageUtilitiesV2 = cameraImageUtilities2;
		
	}

	/**
	 * Callback pair reporting either a string value or an error message.
	 */
	public interface CompletionListener {
		void onComplete(String value);

		void onError(String error);
	}
}
