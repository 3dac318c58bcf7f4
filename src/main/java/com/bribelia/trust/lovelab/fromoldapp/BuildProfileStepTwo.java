/*
 * Collects the partner preferences and zip code for a new account, then runs account creation and
 * photo upload before opening the main screen. The launching intent supplies the UserProfile under
 * "aUser"; for a Facebook sign-up the stored sign-up object replaces it. Tapping the toolbar
 * checkmark validates the fields, writes the zip code and partner preference into the profile and
 * runs CreateUserTask with this activity as its listener. A LoginCredential result stores the keys
 * and starts PhotoUploadTask. Its photoListener hands off to detailsListener, which saves the
 * returned user and opens MainActivity in a cleared task.
 */
package com.bribelia.trust.lovelab.fromoldapp;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.bribelia.trust.lovelab.R;
import com.bribelia.trust.lovelab.chatcallbacks.ApiErrorException;
import com.bribelia.trust.lovelab.chatcallbacks.AppConstants;
import com.bribelia.trust.lovelab.chatcallbacks.ProceedListener;
import com.bribelia.trust.lovelab.datapersist.GsonDataStore;
import com.bribelia.trust.lovelab.datapersist.PersistenceHelper;
import com.bribelia.trust.lovelab.entity.AgeRange;
import com.bribelia.trust.lovelab.entity.LoginCredential;
import com.bribelia.trust.lovelab.entity.PartnerPreference;
import com.bribelia.trust.lovelab.entity.Photo;
import com.bribelia.trust.lovelab.entity.SocialAccount;
import com.bribelia.trust.lovelab.entity.UserProfile;
import com.bribelia.trust.lovelab.fromoldapp.backend.CreateUserTask;
import com.bribelia.trust.lovelab.fromoldapp.backend.PhotoUploadTask;
import com.bribelia.trust.lovelab.fromoldapp.utils.AgeRangeDialog;
import com.bribelia.trust.lovelab.fromoldapp.utils.AppUtils;
import com.bribelia.trust.lovelab.fromoldapp.utils.CircleTransform;
import com.bribelia.trust.lovelab.fromoldapp.utils.CircleTransform2;
import com.bribelia.trust.lovelab.fromoldapp.utils.Logger;
import com.bribelia.trust.lovelab.fromoldapp.utils.ProgressDialogs;
import com.bribelia.trust.lovelab.fromoldapp.utils.TaskCompleteListener;
import com.bribelia.trust.lovelab.fromoldapp.utils.UserProfilePrefs;
import com.bribelia.trust.lovelab.misc.AppLog;
import com.bribelia.trust.lovelab.newuistuff.MainActivity;
import com.bribelia.trust.lovelab.utilities.AccessibilityUtils;
import com.bribelia.trust.lovelab.utilities.SharedPrefs;
import com.bribelia.trust.lovelab.utilities.StringUtils;
import com.bribelia.trust.lovelab.utilities.ToolbarUtils;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.List;

/**
 * This is the second step of creating profile for the user
 */
public class BuildProfileStepTwo extends AppCompatActivity  implements TextWatcher,View.OnClickListener,ProceedListener,TaskCompleteListener
{

	private static final String SCREEN_NAME = "RegisterStepTwoScreen";
	private static final String TAG = BuildProfileStepTwo.class.getCanonicalName();
	private TextView mInterest,mBtwages,mZipcode_txt,toolbar_title,mIntrest_txt,mBtwAge_txt;
	private EditText mZipcode;
	/**
	 * Age bounds copied into the partner preference by saveGenderPref; inside this class only the
	 * 55-to-70 remap there assigns them.
	 */
	public int initialmin;
	public int initialmax;
	public int initialgender=5;
	private ImageView mCircleView,mCircleView1,mCircleView2,app_bar_top_right_button;
	private CircleTransform2  view;
	private Toolbar toolbar;
	/**
	 * Last step of the chain: takes the user from the photo step, saves it and opens MainActivity.
	 */
	private TaskCompleteListener detailsListener;
	private UserProfile userProfile;
	private ProgressDialog progressDialog;
	/**
	 * Takes the PhotoUploadTask result and forwards a UserProfile to detailsListener in every case
	 * except the status-666 error.
	 */
	private TaskCompleteListener photoListener;
	private boolean FbLogin=false;
	/**
	 * Read from SharedPrefs in onCreate; when true, genderId swaps userProfile for the stored
	 * sign-up object.
	 */
	private boolean fbSignup;
	private UserProfile sharedPrefsUser;
	UserProfilePrefs mShared;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.build_profile2);
		progressDialog = new ProgressDialog(this);

		// The toolbar must be set up first, because the checkmark view is looked up here and
		// onClick passes toolbar_title to ProfileFieldDialogs.
		setupToolbar();

		// send google analytics hit for this screen
		MyApplication.getInstance().makeAnalyticsHit(SCREEN_NAME);
		mCircleView=(ImageView)findViewById(R.id.circleview);
		mCircleView1=(ImageView)findViewById(R.id.circleview1);
		mCircleView2=(ImageView)findViewById(R.id.circleview2);
		view=new CircleTransform2(this);

		// Extras must be present and must hold a serializable UserProfile under "aUser", even for
		// a Facebook sign-up; otherwise the dereferences below throw.
		Bundle data = getIntent().getExtras();
		fbSignup = SharedPrefs.getBoolean("facebook_sign_up", false);
		userProfile=(UserProfile) data.getSerializable("aUser");
		sharedPrefsUser =GsonDataStore.getUserSignupFlowObject();
		Logger.debug("check image from previous " + userProfile.getPhotos());
		// Views and listeners are created before genderId, which writes into mInterest and so also
		// fires the text watcher.
		initializeView();
		Logger.debug(""+userProfile.getGenderId());
		genderId();
	}
	
	/**
	 * Fills the interest field from the profile's own gender: id 1 shows Women, id 2 shows Men,
	 * any other id shows Other. For a Facebook sign-up it first replaces userProfile with the
	 * stored sign-up object, so that object is what CreateUserTask later sends.
	 */
	private void genderId() {
		if (fbSignup) userProfile = sharedPrefsUser;
		if(userProfile.getGenderId()==1){
			mInterest.setText("Women");
		}else if(userProfile.getGenderId()==2){
			mInterest.setText("Men");
		}else{
			mInterest.setText("Other");
		}
	}

	private void initializeView() {

		// Preferences wrapper shared by both listeners and onTaskComplete for storing credentials
		// and the final user.
		mShared = new UserProfilePrefs(this, this);

		mInterest=(TextView)findViewById(R.id.interest_val);
		mBtwages=(TextView)findViewById(R.id.age_btw);   
		mZipcode=(EditText)findViewById(R.id.zipcode);
		mIntrest_txt=(TextView)findViewById(R.id.first_txt);
		mBtwAge_txt=(TextView)findViewById(R.id.interested_txt);
		mZipcode_txt=(TextView)findViewById(R.id.zipcode_txt);
		mBtwages.setOnClickListener(this);
		mInterest.setOnClickListener(this);

		// The watcher is also attached to the two TextViews, so a change to their text rechecks
		// whether the checkmark may be enabled.
		mBtwages.addTextChangedListener(this);
		mInterest.addTextChangedListener(this);
		mZipcode.addTextChangedListener(this);

		AppUtils.setFont(this, mInterest, null,null,false);
		AppUtils.setFont(this, mZipcode_txt, null,null,false);
		AppUtils.setFont(this, mBtwAge_txt, null,null,false);
		AppUtils.setFont(this, mIntrest_txt, null,null,false);
		AppUtils.setFont(this, mBtwages, null,null,false);
		AppUtils.setFont(this, null, mZipcode,null,false);

		detailsListener = new TaskCompleteListener()
		{
			@Override
			public void onTaskComplete(Object result)
			{
				ProgressDialogs.dismissProgressDialog();
				
				// Status code 666 clears all stored preferences and restarts at LandingPage with
				// the login_expired toast; any other non-UserProfile result does nothing here.
				if (result!=null && result instanceof ApiErrorException && ((ApiErrorException) result).getStatusCode() == 666) {
					PersistenceHelper.deleteAllPrefsData(true);
					final Intent landingActivity = new Intent(BuildProfileStepTwo.this, LandingPage.class);
					// NEW_TASK together with CLEAR_TASK empties the back stack, so Back cannot
					// return to the sign-up screens.
					landingActivity.setFlags(
							Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP | 
							Intent.FLAG_ACTIVITY_CLEAR_TASK);
					AppLog.toast(BuildProfileStepTwo.this, MyApplication.getAppContext().getString(R.string.login_expired));
					startActivity(landingActivity);
				} else if (result instanceof UserProfile) {
					//success!
					UserProfile user = (UserProfile) result;
					Logger.debug(" check pics "+user.getPhotos().size());
					// The server's user is saved before MainActivity starts, and the token logged
					// below is read back from these preferences.
					mShared.saveData(user);
					final Intent MainActivity = new Intent(BuildProfileStepTwo.this,MainActivity.class);
					MainActivity.setFlags(
							Intent.FLAG_ACTIVITY_NEW_TASK | 
							Intent.FLAG_ACTIVITY_CLEAR_TASK);
					startActivity(MainActivity);
					try {
						// The transition override is wrapped so that a failure there cannot undo
						// the navigation already started.
						overridePendingTransition(R.anim.activity_open_enter, 0);
					} catch (Exception e) {
						
					}
					Logger.debug("check the token "+mShared.getUserObject().getToken());
				}
			}
		};
		photoListener = new TaskCompleteListener()
		{
			@Override
			public void onTaskComplete(Object result) {

				if (result!=null && result instanceof ApiErrorException && ((ApiErrorException) result).getStatusCode() == 666) {
					PersistenceHelper.deleteAllPrefsData(true);
					final Intent landingActivity = new Intent(BuildProfileStepTwo.this, LandingPage.class);
					landingActivity.setFlags(
							Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP | 
							Intent.FLAG_ACTIVITY_CLEAR_TASK);
					AppLog.toast(BuildProfileStepTwo.this, MyApplication.getAppContext().getString(R.string.login_expired));
					startActivity(landingActivity);
				} else if (result instanceof UserProfile) {

					// When FbLogin is set, a SocialAccount is filled from the stored Facebook
					// token and uid and then logged.
					if (FbLogin) {
						SocialAccount account = new SocialAccount();
						account.setNetwork("facebook");
						account.setAccessToken(mShared.getFbToken());
						account.setUid(mShared.getFb_id());

						Logger.error("check fb " + mShared.getFbToken());
					}
					// On success the uploaded UserProfile is forwarded, so detailsListener saves
					// the server's copy rather than the local one.
					detailsListener.onTaskComplete(result);
				} else {
					// On upload failure the user is told, and the local userProfile is passed on;
					// detailsListener treats it as success, so sign-up still finishes without the
					// photo.
					AppUtils.postAToast(BuildProfileStepTwo.this, "Uploading your photo failed, please try again later.");
					detailsListener.onTaskComplete(userProfile);
				}

			}
		};

		// Each placeholder image is cropped to a circle by CircleTransform before it is shown.
		Picasso.with(BuildProfileStepTwo.this).load(R.drawable.img_photo1).transform(new CircleTransform(200,0)).into(mCircleView);
		Picasso.with(this).load(R.drawable.img_photo2).transform(new CircleTransform(200,0)).into(mCircleView1);
		Picasso.with(this).load(R.drawable.img_photo3).transform(new CircleTransform(200,0)).into(mCircleView2);

	}
	@Override
	protected void onResume() {
		super.onResume();
		try {
			// Dismisses the fallback dialog that onClick may have shown; any exception from
			// dismiss is swallowed.
			progressDialog.dismiss();
		} catch (Exception e) {
			
		}
	}

	@Override
	public void onClick(View pView)
	{
		// A new ProfileFieldDialogs is built on every click, even when the checkmark or age field
		// is tapped.
		ProfileFieldDialogs dialogs = new ProfileFieldDialogs(this, toolbar_title,this, userProfile, this);
		switch (pView.getId()) {
		//click checkmark
		case R.id.app_bar_top_right_button:
			if (validateData()) {
				Log.e(TAG, mZipcode.getText().toString()+""+userProfile.getPhotos().size());
				// The zip code must be exactly five characters; only then is the profile changed
				// and the request sent.
				if (mZipcode.getText().toString().length()==5) {
					userProfile.setZipcode(mZipcode.getText().toString());
					// The partner preference is written into userProfile before CreateUserTask is
					// built with it.
					saveGenderPref(mInterest.getText().toString(), mBtwages.getText().toString());
					
					CreateUserTask task = new CreateUserTask(BuildProfileStepTwo.this, this, userProfile);
					try {
						// If the shared progress dialog cannot be shown, the activity's own
						// ProgressDialog is used instead.
						ProgressDialogs.showProgressDialog(this, "", "Creating Your Account...");
					} catch (Exception e) {
						try {
							progressDialog.setMessage("Please Wait...");
							progressDialog.show();
						} catch (Exception e2) {
							
						}
					}

					// The result arrives in this activity's onTaskComplete.
					task.execute();

				} else {
					Toast.makeText(this, "Please enter valid zipcode", Toast.LENGTH_SHORT).show();
				}
			}
			
			break;
			
		//click Interests
		case R.id.interest_val:
			dialogs.genderIntDialog(mInterest);
			break;

			//click Between age
		case R.id.age_btw:
			Logger.debug("click txtview working");
			
			final AgeRangeDialog dialog1=new AgeRangeDialog(this);
			Window window = dialog1.getWindow(); 
			WindowManager.LayoutParams wlp = window.getAttributes();
			// Clearing FLAG_DIM_BEHIND leaves the screen behind the age picker undimmed.
			wlp.flags &= ~WindowManager.LayoutParams.FLAG_DIM_BEHIND;
			window.setAttributes(wlp);

			dialog1.showdialog(mBtwages);
			
			break;

		default:
			break;
		}
	}



	/**
	 * Builds the PartnerPreference from the interest text and the age fields. Women maps to gender
	 * id 2, Men to 1 and Both to 3; any other text, such as Other, leaves the gender list unset.
	 * The age text must contain "to", because both parts of the split are read, but they are only
	 * logged. Min and max come from initialmin and initialmax.
	 */
	private void saveGenderPref(CharSequence interestedIn, String ageRange){
		String[] split =  ageRange.split("to");
		Logger.debug(" "+split[0].trim()+" "+split[1].trim()+interestedIn.toString());
		List<Integer> genderId = new ArrayList<Integer>();
		PartnerPreference partnerPreference = new PartnerPreference();
		if(interestedIn.equals("Women")){
			genderId.add(2);
			partnerPreference.setGenderId(genderId);
		} else if(interestedIn.equals("Men")){
			genderId.add(1);
			partnerPreference.setGenderId(genderId);
		} else if (interestedIn.equals("Both")){
			genderId.add(3);
			partnerPreference.setGenderId(genderId);
		}
		AgeRange ageRangeForPref = new AgeRange();
		ageRangeForPref.setMin(initialmin);
		// A max of 55 is stored as 70, so 25 and 55 become min 25 and max 70; initialmax itself is
		// overwritten, so a later call sees 70.
		if(initialmax==55){ 
			initialmax=70;
			ageRangeForPref.setMax(initialmax);
		}else{
			ageRangeForPref.setMax(initialmax);
		}
		partnerPreference.setAge(ageRangeForPref);
		userProfile.setPartnerPreference(partnerPreference);
	}

	/**
	 * Takes the CreateUserTask result. A LoginCredential means the account exists: its auth key,
	 * id and chat key are stored before PhotoUploadTask starts with mShared, and the local profile
	 * is saved right away until detailsListener replaces it. An ApiErrorException shows a failure
	 * toast, and any other result shows a generic toast.
	 */
	@Override
	public void onTaskComplete(Object result)
	{
		Logger.error("result is " + result);
		ProgressDialogs.dismissProgressDialog();
		
		if (result instanceof LoginCredential)
		{
			//success!
			LoginCredential loginCredential = (LoginCredential) result;
			MyApplication.getInstance().makeAnalyticsHit("registration");
			//save the credentials
			mShared.saveAuthId(loginCredential.getAuthorizeKey());
			mShared.saveId(loginCredential.getId());
			mShared.saveChatAuthId(loginCredential.getChatAuthKey());
			//upload the photo
			List<Photo> photos = userProfile.getPhotos();	
			PhotoUploadTask photoUploadTask = new PhotoUploadTask(this, photos, photoListener, mShared);
			photoUploadTask.execute();
			mShared.saveData(userProfile);
		}
		else if (result instanceof ApiErrorException)
		{
			Logger.error("Exception", (ApiErrorException) result);
			AppUtils.postAToast(this, "Creating your user account failed, please try again. If this continues, please contact support at info@datingapp.example");
		}
		else
		{
			Toast.makeText(this, "Please enter valid date", Toast.LENGTH_SHORT).show();
		}
	}

	/**
	 * Checks zip code, age range and interest in that order and shows a toast only for the first
	 * empty one; the zip length is checked later in onClick.
	 */
	private boolean validateData() {	
		if(StringUtils.isNullOrEmpty(mZipcode.getText().toString())) {
			AppUtils.postAToast(this, "Enter your zip code");
			return false;
		} else if (StringUtils.isNullOrEmpty(mBtwages.getText().toString())) {
			AppUtils.postAToast(this, "Please choose an age range");
			return false;
		} else if(StringUtils.isNullOrEmpty(mInterest.getText().toString())) {
			AppUtils.postAToast(this, "Please choose a preference");
			return false;
		} else {
			return true;
		}
	}
	
	/**
	 * Same checks without toasts, so the text watcher can run them on every change.
	 */
	private boolean validateDataForListeners() {	
		if(StringUtils.isNullOrEmpty(mZipcode.getText().toString())) {
			return false;
		} else if (StringUtils.isNullOrEmpty(mBtwages.getText().toString())) {
			return false;
		} else if(StringUtils.isNullOrEmpty(mInterest.getText().toString())){
			return false;
		} else {
			return true;
		}
	}

	//back button in the toolbar
	@Override
	public boolean onOptionsItemSelected(MenuItem item)
	{
		//handle back button here
		backHit();
		return true;
	}

	//android back button
	@Override
	public void onBackPressed()
	{
		//handle android back button here
		backHit();

	}
	
	/**
	 * Finishes the activity and plays the modal close animation for both slots; a failing override
	 * is ignored.
	 */
	private void backHit() {
		finish();
		try {
			overridePendingTransition(R.anim.modal_activity_close_exit, R.anim.modal_activity_close_exit);
		} catch (Exception e) {
		
		}
	}

	//setup for the toolbar given the views on the page
	private void setupToolbar()
	{
		toolbar = (Toolbar) findViewById(R.id.app_bar2);
		setSupportActionBar(toolbar);
		toolbar_title = (TextView) toolbar.findViewById(R.id.app_bar_title);
		// The checkmark sits in the toolbar; this activity is its click listener, and onClick
		// routes the tap by view id.
		app_bar_top_right_button = (ImageView) toolbar.findViewById(R.id.app_bar_top_right_button);
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		getSupportActionBar().setHomeButtonEnabled(true);
		getSupportActionBar().setDisplayShowTitleEnabled(false);
		getSupportActionBar().setHomeAsUpIndicator( ToolbarUtils.getToolbarBackArrow(this, AppConstants.COLOR_BLACK));
		toolbar.setBackgroundColor(AppConstants.COLOR_TRANSPARENT);
		

		toolbar_title.setText("Preferences");
		toolbar_title.setContentDescription("Preferences");
		toolbar_title.setTextColor(AppConstants.COLOR_BLACK);

		app_bar_top_right_button.setImageResource(R.drawable.ic_checkmark);
		
		AccessibilityUtils.setBackButtonContentDescription(this);
		AppUtils.setFont(this, toolbar_title, null,null,false);
		app_bar_top_right_button.setOnClickListener(this);
		// Both views are brought to front so they draw above the rest of the layout.
		app_bar_top_right_button.bringToFront();
		toolbar.bringToFront();


	}
	@Override
	public void beforeTextChanged(CharSequence pS, int pStart, int pCount,
			int pAfter)
	{
		//not using this
	}

	@Override
	public void onTextChanged(CharSequence pS, int pStart, int pBefore, int pCount) {
		// Enables the checkmark and shows its selected icon only while all three fields are
		// non-empty; clearing any field disables it again.
		if (validateDataForListeners()) {
			// enable it
			app_bar_top_right_button.setImageResource(R.drawable.ic_checkmark_selected);
			app_bar_top_right_button.setEnabled(true);
		} else {
			// disable it
			app_bar_top_right_button.setImageResource(R.drawable.ic_checkmark);
			app_bar_top_right_button.setEnabled(false);
		}
	}

	@Override
	public void afterTextChanged(Editable pS)
	{
		//not using this
	}


	@Override
	public void proceed(int pButtonId) {
		
	}
}
