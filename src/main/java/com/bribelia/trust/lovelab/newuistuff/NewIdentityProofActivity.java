/*
 * Shows a form for the user's first and last name, date of birth, address, city and zip code,
 * prefilled from the profile stored in UserProfilePrefs, and submits it from the toolbar
 * checkmark. onCreate must set up the toolbar, then bind the views, then fill them, because each
 * step uses fields the previous one sets. The checkmark runs validateData, copies the text fields
 * into the shared UserProfile and starts an UpdateUserTask. updateListener then opens the quiz
 * screen, shows a retry toast, or wipes stored data and returns to the landing page. The click
 * handler and the listener share clickedFlag so that a second tap can't start another update while
 * one is pending.
 */
package com.bribelia.trust.lovelab.newuistuff;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.text.Editable;
import android.text.InputFilter;
import android.text.Spanned;
import android.text.TextWatcher;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.bribelia.trust.lovelab.R;
import com.bribelia.trust.lovelab.chatcallbacks.ApiErrorException;
import com.bribelia.trust.lovelab.chatcallbacks.AppConstants;
import com.bribelia.trust.lovelab.chatcallbacks.ProceedListener;
import com.bribelia.trust.lovelab.datapersist.PersistenceHelper;
import com.bribelia.trust.lovelab.entity.UserProfile;
import com.bribelia.trust.lovelab.fromoldapp.LandingPage;
import com.bribelia.trust.lovelab.fromoldapp.MyApplication;
import com.bribelia.trust.lovelab.fromoldapp.ProfileFieldDialogs;
import com.bribelia.trust.lovelab.fromoldapp.backend.UpdateUserTask;
import com.bribelia.trust.lovelab.fromoldapp.utils.AppUtils;
import com.bribelia.trust.lovelab.fromoldapp.utils.TaskCompleteListener;
import com.bribelia.trust.lovelab.fromoldapp.utils.UserProfilePrefs;
import com.bribelia.trust.lovelab.misc.AppLog;
import com.bribelia.trust.lovelab.utilities.AccessibilityUtils;
import com.bribelia.trust.lovelab.utilities.DateUtils;
import com.bribelia.trust.lovelab.utilities.StringUtils;
import com.bribelia.trust.lovelab.utilities.ToolbarUtils;

import java.util.Date;
import java.util.Locale;

public class NewIdentityProofActivity extends AppCompatActivity implements TextWatcher, View.OnClickListener, ProceedListener {
	/**
	 * Sent as the analytics hit in onCreate.
	 */
	private static final String SCREEN_NAME = "IdentityProofScreen";

	/**
	 * Created in initText with the date TextView and the loaded profile; a tap on the date field
	 * calls its getStandardDate.
	 */
	ProfileFieldDialogs ageDialog;
	private Toolbar app_bar;
	private TextView app_bar_title;
	private ImageView app_bar_top_right_button;
	ActionBar mActionBar;
	/**
	 * Set to true when an update starts and cleared by updateListener, so repeated checkmark taps
	 * start at most one UpdateUserTask at a time.
	 */
	boolean clickedFlag = false;

	private EditText mFirstName;
	private EditText mLastName;
	private TextView mDob_txt;

	private EditText mAddress;
	private EditText mCity;
	private EditText mZipcode;

	private TextView mDob;
	private TextView mAddress_txt;
	private TextView mCity_txt;
	private TextView mZipcode_txt;
	private TextView mFirstName_txt;
	private TextView mLastName_txt;

	/**
	 * Loaded once from mShared in initText. The checkmark handler copies the five text fields into
	 * it, but not the date.
	 */
	UserProfile user;
	UserProfilePrefs mShared;
	/**
	 * Receives the result of UpdateUserTask and branches on its type. A null response fails both
	 * instanceof tests and lands in the retry branch.
	 */
	TaskCompleteListener updateListener = new TaskCompleteListener() {
		@Override
		public void onTaskComplete(Object response) {
			// Status 666 means the login has expired: clear stored data and return to the landing page
			if (response != null && response instanceof ApiErrorException
					&& ((ApiErrorException) response).getStatusCode() == 666) {
				PersistenceHelper.deleteAllPrefsData(true);
				Intent intent = new Intent(NewIdentityProofActivity.this, LandingPage.class);
				// NEW_TASK together with CLEAR_TASK empties the back stack, so Back from the
				// landing page cannot return to this form after the stored data is deleted.
				intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK);
				AppLog.toast(NewIdentityProofActivity.this,
						MyApplication.getAppContext().getString(R.string.login_expired));
				startActivity(intent);
			} else if (!(response instanceof UserProfile)) {
				// The update failed: stay on this screen and let the checkmark submit again.
				clickedFlag = false;
				AppUtils.postAToast(NewIdentityProofActivity.this, "Could not save your details. Please try again.");
			} else {

				// A saved profile leads to the quiz screen.
				// Clearing clickedFlag lets the checkmark submit again if the user comes back.
				Intent intent = new Intent(NewIdentityProofActivity.this, NewGenerateQuiz.class);
				clickedFlag = false;
				startActivity(intent);

			}
		}

	};

	@Override
	public void afterTextChanged(Editable arg0) {

	}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count, int after) {

	}

	/**
	 * Closes the screen first and then sets the exit animation, with 0 meaning no enter animation
	 * for the screen underneath. Any exception from the override is ignored, so finishing always
	 * happens.
	 */
	private void backHit() {

		finish();
		try {
			overridePendingTransition(0, R.anim.activity_close_exit);
		} catch (Exception e) {
		}

	}

	/**
	 * Formats the profile date with the month-day-year format constant, "/" separators and US
	 * locale for display in mDob_txt.
	 */
	private CharSequence getDate(Date d) {
		return DateUtils.convertDateToString(d, DateUtils.FORMAT_MONTH_DAY_YEAR, "/", Locale.US);
	}

	private void initLabels() {
		mFirstName = (EditText) findViewById(R.id.first_name);
		mLastName = (EditText) findViewById(R.id.lastname_txt);
		// Tapping this field opens the date dialog through onClick. It is also one of the fields
		// that must be non-empty.
		mDob_txt = (TextView) findViewById(R.id.dob);

		mAddress = (EditText) findViewById(R.id.address_txt);
		mCity = (EditText) findViewById(R.id.city_txt);
		mZipcode = (EditText) findViewById(R.id.zipcode_txt);

		mFirstName_txt = (TextView) findViewById(R.id.frstnmtxt);
		mLastName_txt = (TextView) findViewById(R.id.last_name);
		mDob = (TextView) findViewById(R.id.bday);
		mCity_txt = (TextView) findViewById(R.id.city);
		mAddress_txt = (TextView) findViewById(R.id.address);
		mZipcode_txt = (TextView) findViewById(R.id.zipcode);

		mDob_txt.setOnClickListener(this);
		AppUtils.setFont(this, mFirstName_txt, null, null, false);
		AppUtils.setFont(this, mFirstName, null, null, false);
		AppUtils.setFont(this, mLastName_txt, null, null, false);
		AppUtils.setFont(this, mLastName, null, null, false);
		AppUtils.setFont(this, mDob, null, null, false);
		AppUtils.setFont(this, mDob_txt, null, null, false);
		AppUtils.setFont(this, mAddress_txt, null, null, false);
		AppUtils.setFont(this, mAddress, null, null, false);
		AppUtils.setFont(this, mZipcode_txt, null, null, false);
		AppUtils.setFont(this, mZipcode, null, null, false);
		AppUtils.setFont(this, mCity_txt, null, null, false);
		AppUtils.setFont(this, mCity, null, null, false);

		// Filter that only accepts letters and digits; it is built but never applied
		InputFilter filter = new InputFilter() {
			@Override
			public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
				for (int i = start; i < end; ++i) {
					if (!Character.isLetterOrDigit(source.charAt(i))) {
						return "";
					}
				}
				return null;
			}
		};

		// setupToolbar disabled the checkmark, but it is enabled and shown as selected here, so it
		// is tappable from the start. validateData still decides whether a tap does anything.
		app_bar_top_right_button.setEnabled(true);
		app_bar_top_right_button.setImageResource(R.drawable.ic_checkmark_selected);

	}

	/**
	 * Requires initLabels to have run, since it writes into the bound views and hands mDob_txt to
	 * the dialog. getUserObject is expected to return a profile, because its getters are called
	 * without a null check.
	 */
	private void initText() {
		mShared = new UserProfilePrefs(this, this);
		user = mShared.getUserObject();
		ageDialog = new ProfileFieldDialogs(this, mDob_txt, this, user, this);
		mFirstName.setText(user.getFirstName());
		mDob_txt.setText(getDate(user.getDob()));
		mZipcode.setText(user.getZipcode());

		mLastName.setText(user.getLastName());
		mCity.setText(user.getCity());
		mAddress.setText(user.getAddress());

	}

	@Override
	public void onBackPressed() {

		backHit();
	}

	@Override
	public void onClick(View v) {
		// The case for dnbtn only acts if this activity was registered as that view's click
		// listener.
		switch (v.getId()) {
		case R.id.dob: {
			ageDialog.getStandardDate();
		}
			break;
		case R.id.dnbtn: {
			onBackPressed();
		}
			break;

		}

	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.identity_proof);
		MyApplication.getInstance().makeAnalyticsHit(SCREEN_NAME);
		setupToolbar();
		initLabels();

		initText();

	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {

		// Every menu item, the home/up arrow included, ends up in backHit; the item id does not
		// change the outcome.
		int itemId = item.getItemId();
		backHit();

		return true;
	}

	@Override
	public void onTextChanged(CharSequence arg0, int arg1, int arg2, int arg3) {
		// Only ever enables the checkmark. Clearing a field does not disable it again, and any
		// exception from the check is swallowed.
		try {
			if (validateDataChecking()) {
				app_bar_top_right_button.setImageResource(R.drawable.ic_checkmark_selected);
				app_bar_top_right_button.setEnabled(true);
			}
		} catch (Exception e) {
		}

	}

	private void setupToolbar() {
		app_bar = (Toolbar) findViewById(R.id.app_bar);
		setSupportActionBar(app_bar);
		app_bar_title = (TextView) app_bar.findViewById(R.id.app_bar_title);
		app_bar_top_right_button = (ImageView) app_bar.findViewById(R.id.app_bar_top_right_button);

		app_bar_top_right_button.setImageResource(R.drawable.ic_checkmark);
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		getSupportActionBar().setHomeButtonEnabled(true);
		getSupportActionBar().setDisplayShowTitleEnabled(false);
		getSupportActionBar().setHomeAsUpIndicator(ToolbarUtils.getToolbarBackArrow(this, AppConstants.COLOR_WHITE));

		app_bar_title.setText("Identity Proof");
		app_bar_title.setContentDescription("Identity Proof");
		app_bar_title.setTextColor(AppConstants.COLOR_WHITE);
		AppUtils.setFont(this, app_bar_title, null, null, false);
		app_bar.setBackgroundColor(AppConstants.COLOR_LOVE_LAB_PINK);
		AccessibilityUtils.setBackButtonContentDescription(this);
		app_bar_top_right_button.setEnabled(false);

		app_bar_top_right_button.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {

				// validateData shows its own toast on failure, so this handler only needs to act
				// on success.
				if (validateData()) {
					if (!clickedFlag) {
						clickedFlag = true;
						user.setLastName(mLastName.getText().toString());
						user.setCity(mCity.getText().toString());
						user.setAddress(mAddress.getText().toString());
						user.setZipcode(mZipcode.getText().toString());
						// The text is copied into the profile before the task is built, so
						// UpdateUserTask receives the edited values.
						user.setFirstName(mFirstName.getText().toString());

						UpdateUserTask update = new UpdateUserTask(NewIdentityProofActivity.this, mShared, user,
								updateListener);

						update.execute();
					}
				}

			}
		});
		// Keeps the toolbar drawn above any overlapping views in the layout.
		app_bar.bringToFront();
	}

	/**
	 * Returns null for a null or empty string; otherwise it parses with the short month-day-year
	 * format, which is not the format getDate writes.
	 */
	private Date splitDate(String dateToSplit) {

		if (StringUtils.isNullOrEmpty(dateToSplit)) {
			return null;
		} else {
			return DateUtils.convertStringToDate(dateToSplit, DateUtils.FORMAT_MONTH_DAY_YEAR_SHORT, "/", Locale.US);
		}

	}

	/**
	 * Returns true only when every field passes. First name is checked first and must be at least
	 * two characters: "J" fails and "Jo" passes. Then zip code, date, address, city and last name
	 * are checked in that order. The first failure shows one "Please fill all fields" toast and
	 * returns false, and so does any exception.
	 */
	private boolean validateData() {
		boolean error = false;
		try {

			if (!StringUtils.isNullOrEmpty(mFirstName.getText().toString()) && mFirstName.getText().length() >= 2) {

				if (StringUtils.isNullOrEmpty(mZipcode.getText().toString())) {
					AppUtils.postAToast(NewIdentityProofActivity.this, "Please fill all fields");
				} else if (StringUtils.isNullOrEmpty(mDob_txt.getText().toString())) {
					AppUtils.postAToast(NewIdentityProofActivity.this, "Please fill all fields");

				} else if (StringUtils.isNullOrEmpty(mAddress.getText().toString())) {
					AppUtils.postAToast(NewIdentityProofActivity.this, "Please fill all fields");

				} else if (StringUtils.isNullOrEmpty(mCity.getText().toString())) {
					AppUtils.postAToast(NewIdentityProofActivity.this, "Please fill all fields");

				} else if (StringUtils.isNullOrEmpty(mLastName.getText().toString())) {
					AppUtils.postAToast(NewIdentityProofActivity.this, "Please fill all fields");

				} else {
					error = true;
				}

			} else {
				AppUtils.postAToast(NewIdentityProofActivity.this, "Please fill all fields");
			}

		} catch (Exception e) {

		}
		return error;
	}

	/**
	 * Runs the same checks in the same order as validateData but shows no toast, so it can run on
	 * every text change to drive the checkmark icon.
	 */
	private boolean validateDataChecking() {
		boolean status = true;

		if (StringUtils.isNullOrEmpty(mFirstName.getText().toString()) || (mFirstName.getText().length() < 2)) {
			status = false;
		} else if (StringUtils.isNullOrEmpty(mZipcode.getText().toString())) {
			status = false;
		} else if (StringUtils.isNullOrEmpty(mDob_txt.getText().toString())) {
			status = false;

		} else if (StringUtils.isNullOrEmpty(mAddress.getText().toString())) {
			status = false;

		} else if (StringUtils.isNullOrEmpty(mCity.getText().toString())) {
			status = false;

		} else if (StringUtils.isNullOrEmpty(mLastName.getText().toString())) {
			status = false;

		} else {
			status = true;
		}

		return status;
	}

	/**
	 * Required by ProceedListener. This activity is passed as that listener to UserProfilePrefs
	 * and ProfileFieldDialogs, and it does nothing with the callback.
	 */
	@Override
	public void proceed(int check) {

	}

}
