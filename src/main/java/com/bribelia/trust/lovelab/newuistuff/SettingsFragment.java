/*
 * Settings screen that shows the stored user profile and lets the user change the interested-in
 * gender, name, birthday, search distance, four search-visibility switches and the id held in the
 * user's token. onCreateView calls initUI to find the views and attach listeners, then initText to
 * load currentUser from GsonDataStore and fill the views, and only after that builds the two
 * ProfileFieldDialogs around that user. Most edit paths end in setData, which copies the views
 * back into currentUser and hands it to UserProfileUpdater. The result comes back through
 * updateListener, which either redraws the screen or clears stored data and returns to
 * LandingPage. The views, currentUser and the background-check flag are shared by every handler.
 */
package com.bribelia.trust.lovelab.newuistuff;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.SwitchCompat;
import android.text.InputType;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.bribelia.trust.lovelab.R;
import com.bribelia.trust.lovelab.adapters.VisibilityExpandableAdapter;
import com.bribelia.trust.lovelab.adapters.VisibilityExpandableAdapter.ChildItem;
import com.bribelia.trust.lovelab.adapters.VisibilityExpandableAdapter.GroupItem;
import com.bribelia.trust.lovelab.chatcallbacks.ApiErrorException;
import com.bribelia.trust.lovelab.chatcallbacks.DefaultSwitchListener;
import com.bribelia.trust.lovelab.chatcallbacks.IndividualClickListener;
import com.bribelia.trust.lovelab.chatcallbacks.OnSwitchClickListener;
import com.bribelia.trust.lovelab.chatcallbacks.ProceedListener;
import com.bribelia.trust.lovelab.chatcallbacks.UpdateListener;
import com.bribelia.trust.lovelab.datapersist.DataType;
import com.bribelia.trust.lovelab.datapersist.GsonDataStore;
import com.bribelia.trust.lovelab.datapersist.PersistenceHelper;
import com.bribelia.trust.lovelab.entity.AgeRange;
import com.bribelia.trust.lovelab.entity.PartnerPreference;
import com.bribelia.trust.lovelab.entity.UserProfile;
import com.bribelia.trust.lovelab.fromoldapp.LandingPage;
import com.bribelia.trust.lovelab.fromoldapp.MyApplication;
import com.bribelia.trust.lovelab.fromoldapp.ProfileFieldDialogs;
import com.bribelia.trust.lovelab.fromoldapp.backend.UserProfileUpdater;
import com.bribelia.trust.lovelab.fromoldapp.utils.AppUtils;
import com.bribelia.trust.lovelab.fromoldapp.utils.ChangeLoveLabIdDialog;
import com.bribelia.trust.lovelab.fromoldapp.utils.EditTextDialog;
import com.bribelia.trust.lovelab.fromoldapp.utils.Logger;
import com.bribelia.trust.lovelab.fromoldapp.utils.ProfileLookups;
import com.bribelia.trust.lovelab.fromoldapp.utils.TaskCompleteListener;
import com.bribelia.trust.lovelab.fromoldapp.utils.TrustLevelDialog;
import com.bribelia.trust.lovelab.fromoldapp.utils.UserProfilePrefs;
import com.bribelia.trust.lovelab.misc.AppLog;
import com.bribelia.trust.lovelab.utilities.AccessibilityUtils;
import com.bribelia.trust.lovelab.utilities.DateUtils;
import com.bribelia.trust.lovelab.utilities.LoveLabUtils;
import com.bribelia.trust.lovelab.utilities.SharedPrefs;
import com.bribelia.trust.lovelab.utilities.StringUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Timer;
import java.util.TimerTask;

/**
 * The fragment is its own listener for clicks, switch changes, editor actions, the dialogs'
 * proceed callback and switch-item clicks, so all handlers read and write the same view fields and
 * the same currentUser.
 */
public class SettingsFragment extends Fragment implements View.OnClickListener,
		CompoundButton.OnCheckedChangeListener, TextView.OnEditorActionListener,
		OnSwitchClickListener, ProceedListener {
	/**
	 * Bundle keys that newInstance uses to store the two strings and that onCreate uses to read
	 * them back into mParam1 and mParam2.
	 */
	private static final String ARG_PARAM1 = "param1";
	private static final String ARG_PARAM2 = "param2";
	private String mParam1;
	private String mParam2;
	private DefaultSwitchListener fragmentToActivityLink;
	private IndividualClickListener link;
	private TextView new_settings_fragment_interested_tv2,
			new_settings_fragment_name_et2,
			new_settings_fragment_birthday_tv2,
			new_settings_fragment_between_ages_tv2,
			new_settings_fragment_zip_code_et2,
			new_settings_fragment_within_tv2,
			new_settings_fragment_delete_account_tv,
			new_settings_fragment_visibility_tv_2,
			new_settings_fragment_visibility_tv_3,
			new_settings_fragment_phone_number_tv2,
			new_settings_fragment_privacy_policy,
			new_settings_fragment_terms_of_use, new_settings_fragment_logout,
			new_settings_fragment_love_lab_id_tv2,
			new_settings_fragment_between_ages_tv1,
			new_settings_fragment_visibility_tv_1,
			new_settings_fragment_interested_tv1,
			new_settings_fragment_within_tv1,
			new_settings_fragment_name_tv1,
			new_settings_fragment_account_details_tv,
			new_settings_fragment_birthday_tv1,
			new_settings_fragment_zip_code_tv1,
			new_settings_fragment_version_number,
			new_settings_fragment_visibility_tv_4,
			new_settings_fragment_love_lab_id_tv1,
			new_settings_fragment_phone_number_tv1,
			new_settings_fragment_discovery_settings_tv;
	private SwitchCompat new_settings_fragment_visibility_switch_1_visibletoothers,
			new_settings_fragment_visibility_switch_2_email,
			new_settings_fragment_visibility_switch_3_phone,
			new_settings_fragment_visibility_switch_4_lovelabid;
	private RelativeLayout new_settings_fragment_visibility_layout_0,
			new_settings_fragment_discovery_settings_layout,
			new_settings_fragment_account_details_layout,
			new_settings_fragment_privacy_layout;
	private LinearLayout new_settings_fragment_age_range_slider_layout,
			new_settings_fragment_within_miles_layout,
			new_settings_fragment_zip_code_layout,
			new_settings_fragment_love_lab_id_layout,
			new_settings_fragment_visibility_layout_1,
			new_settings_fragment_visibility_layout_2,
			new_settings_fragment_visibility_layout_4,
			new_settings_fragment_phone_number_layout,
			new_settings_fragment_visibility_layout_3,
			new_settings_fragment_birthday_layout,
			new_settings_fragment_name_layout,
			new_settings_fragment_between_ages_layout,
			new_settings_fragment_interested_layout;
	private SeekBar new_settings_fragment_distance_seek_bar;
	private ImageView new_settings_fragment_logo_iv;
	/**
	 * Each slider move cancels the pending distance save and schedules a new one, so only the last
	 * move within 2500 ms calls setData. java.util.Timer runs that task on its own background
	 * thread, so the task posts setData to the UI thread.
	 */
	private Timer distanceTimer, ageTimer;
	/**
	 * Loaded from GsonDataStore by initText and replaced by a fresh object on every call. setData
	 * and the dialog callbacks change this object in memory before it is sent.
	 */
	private UserProfile currentUser;
	/**
	 * Recomputed from currentUser on each name or birthday click and clamped there to 0..5 before
	 * the lock test.
	 */
	private int trustLevel;
	/**
	 * Cleared in initUI and set from currentUser in onResume. While it is true, name and birthday
	 * clicks only show a toast.
	 */
	private boolean userHasTakenBackgroundCheck;
	private static final String SCREEN_NAME = "Settings";
	private List<GroupItem> tabItems;
	private VisibilityExpandableAdapter adapter;
	UserProfilePrefs mShared;

	List<Integer> genId = new ArrayList<Integer>();

	UserProfilePrefs shrd;
	TaskCompleteListener updateListener;

	ImageView gendr, agerange, distance, zipcode, bday, privacypolicy, termsofuse;
	/**
	 * Built in onCreateView after initText. Each one is bound to one view, either interested-in or
	 * birthday, and gets this fragment as its ProceedListener.
	 */
	ProfileFieldDialogs genderdialog, agedialog;

	public SettingsFragment() {
		// Required empty public constructor
	}

	/**
	 * Formats dob as month, day and year joined by "/" in Locale.US, the same pattern splitDate
	 * parses, so the birthday label round-trips through setData. A null dob throws
	 * NullPointerException at the toString call in the log line.
	 */
	private CharSequence getDate(Date dob) {
		AppLog.m("DOB passed = " + dob.toString());
		CharSequence formattedDate = DateUtils.convertDateToString(dob, DateUtils.FORMAT_MONTH_DAY_YEAR, "/", Locale.US);
		AppLog.m("DOB Converted = " + formattedDate);
		return formattedDate;
	}

	private void initExpandableListView() {
	}

	private void initText() {

		// Reloads the user from the store each time it runs, so anything written to currentUser
		// but not to GsonDataStore is replaced here.
		currentUser = GsonDataStore.getGsonUserObject();
		// Without a stored user there is nothing to show, so the hosting activity is finished and
		// filling the views stops.
		if (currentUser == null) {
			AppLog.m("Current User is null within the New Settings Fragment. Bail?");
			((MainActivity) getActivity()).finish();
			return;
		}
		new_settings_fragment_interested_tv2.setText(getGender());
		new_settings_fragment_name_et2.setText(currentUser.getFirstName());
		Date dob = currentUser.getDob();
		new_settings_fragment_birthday_tv2.setText(this.getDate(dob));
		// The view named zip_code_et2 is filled with the user's email address.
		new_settings_fragment_zip_code_et2.setText(currentUser.getEmail());
		String userPhone = currentUser.getPhone();
		// A null or empty phone becomes "", so the formatter always receives a non-null string.
		if (StringUtils.isNullOrEmpty(userPhone))
			userPhone = "";
		String phone = userPhone;
		new_settings_fragment_phone_number_tv2.setText(StringUtils
				.formatStringLikePhoneNumber(phone));

		// Set before the switches below, whose changes save the slider value too.
		if (!StringUtils.isNullOrEmpty(currentUser.getDistance())) {
			// The slider holds distance minus 5, the inverse of setData's 5 + progress. For a
			// stored distance of "25.0", parseDouble gives 25.0, the cast gives 25 and the
			// progress becomes 20. A non-numeric distance throws NumberFormatException here.
			new_settings_fragment_distance_seek_bar.setProgress((int) Double.parseDouble(currentUser.getDistance()) - 5);
			// Shows the stored string as it is, so "25.0" reads "25.0 miles away", while slider
			// moves show whole numbers.
			new_settings_fragment_within_tv2.setText(currentUser.getDistance() + " miles away");
		}
		// Checked unless the status id equals 0. A null id also leaves it checked, because
		// Integer.valueOf(0).equals(null) is false. The listener from initUI is already attached,
		// so a change of state here calls setData.
		new_settings_fragment_visibility_switch_1_visibletoothers
				.setChecked(!Integer.valueOf(0).equals(currentUser.getVisibilityStatusId()));
		boolean visibilitySearchableByEmail = currentUser
				.isSearchableByEmail();
		boolean visibilitySearchableByPhone = currentUser
				.isSearchableByPhone();
		boolean visibilitySearchableByLoveLabId = currentUser
				.isSearchableByLoveLabId();

		new_settings_fragment_visibility_switch_2_email
				.setChecked(visibilitySearchableByEmail);
		new_settings_fragment_visibility_switch_3_phone
				.setChecked(visibilitySearchableByPhone);
		new_settings_fragment_visibility_switch_4_lovelabid
				.setChecked(visibilitySearchableByLoveLabId);

		// Attached after the setProgress above, so on the first call the initial progress does not
		// schedule a save. On later calls the listener from the previous call is still in place
		// when setProgress runs, so a changed progress does schedule one.
		new_settings_fragment_distance_seek_bar
				.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

					@Override
					public void onStopTrackingTouch(SeekBar seekBar) {
					}

					@Override
					public void onStartTrackingTouch(SeekBar seekBar) {
					}

					@Override
					public void onProgressChanged(SeekBar seekBar,
							int progress, boolean fromUser) {

						// Uses the same offset as setData: progress 0 shows "5 miles away" and
						// progress 20 shows "25 miles away".
						new_settings_fragment_within_tv2
								.setText((5 + progress) + " miles away");
						// The null check covers only the first move, so the cancel below always
						// has a timer to act on.
						if (distanceTimer == null) {
							distanceTimer = new Timer();
						}
						distanceTimer.cancel();
						// A cancelled java.util.Timer cannot schedule again, so a new timer
						// replaces it on every move. With moves at 0, 1 and 2 seconds, only the
						// task set at 2 seconds runs, at 4.5 seconds.
						distanceTimer = new Timer();
						// save the settings once the slider has been left alone for a moment
						distanceTimer.schedule(new TimerTask() {

							@Override
							public void run() {

								// setData reads the views and may toast, so it runs on the UI thread.
								new_settings_fragment_distance_seek_bar.post(new Runnable() {
									@Override
									public void run() {
										try {
											setData();
										} catch (Exception e) {
										}
									}
								});

							}
						}, 2500);

					}
				});

		// The value shown as the id is the user's token, and the id dialog in onClick writes a new
		// one back with setToken.
		String loveLabId = currentUser.getToken();

		new_settings_fragment_love_lab_id_tv2.setText(loveLabId);
	}

	private void initUI(View view) {

		// Reset here and refreshed from the profile in onResume, which runs after onCreateView.
		userHasTakenBackgroundCheck = false;

		new_settings_fragment_visibility_switch_1_visibletoothers = (SwitchCompat) view
				.findViewById(R.id.new_settings_fragment_visibility_switch_1_visibletoothers);

		new_settings_fragment_visibility_switch_2_email = (SwitchCompat) view
				.findViewById(R.id.new_settings_fragment_visibility_switch_2_email);
		new_settings_fragment_visibility_switch_3_phone = (SwitchCompat) view
				.findViewById(R.id.new_settings_fragment_visibility_switch_3_phone);
		new_settings_fragment_visibility_switch_4_lovelabid = (SwitchCompat) view
				.findViewById(R.id.new_settings_fragment_visibility_switch_4_lovelabid);

		new_settings_fragment_interested_tv2 = (TextView) view
				.findViewById(R.id.new_settings_fragment_interested_tv2);
		new_settings_fragment_name_et2 = (TextView) view
				.findViewById(R.id.new_settings_fragment_name_et2);
		new_settings_fragment_birthday_tv2 = (TextView) view
				.findViewById(R.id.new_settings_fragment_birthday_tv2);
		new_settings_fragment_between_ages_tv2 = (TextView) view
				.findViewById(R.id.new_settings_fragment_between_ages_tv2);
		new_settings_fragment_zip_code_et2 = (TextView) view
				.findViewById(R.id.new_settings_fragment_zip_code_et2);
		new_settings_fragment_within_tv2 = (TextView) view
				.findViewById(R.id.new_settings_fragment_within_tv2);
		new_settings_fragment_delete_account_tv = (TextView) view
				.findViewById(R.id.new_settings_fragment_delete_account_tv);
		new_settings_fragment_visibility_tv_2 = (TextView) view
				.findViewById(R.id.new_settings_fragment_visibility_tv_2);
		new_settings_fragment_visibility_tv_3 = (TextView) view
				.findViewById(R.id.new_settings_fragment_visibility_tv_3);
		new_settings_fragment_visibility_tv_4 = (TextView) view
				.findViewById(R.id.new_settings_fragment_visibility_tv_4);
		new_settings_fragment_phone_number_tv1 = (TextView) view
				.findViewById(R.id.new_settings_fragment_phone_number_tv1);

		new_settings_fragment_phone_number_tv2 = (TextView) view
				.findViewById(R.id.new_settings_fragment_phone_number_tv2);

		new_settings_fragment_privacy_policy = (TextView) view
				.findViewById(R.id.new_settings_fragment_privacy_policy);

		new_settings_fragment_terms_of_use = (TextView) view
				.findViewById(R.id.new_settings_fragment_terms_of_use);
		new_settings_fragment_logout = (TextView) view
				.findViewById(R.id.new_settings_fragment_logout);

		new_settings_fragment_love_lab_id_tv1 = (TextView) view
				.findViewById(R.id.new_settings_fragment_love_lab_id_tv1);
		new_settings_fragment_love_lab_id_tv2 = (TextView) view
				.findViewById(R.id.new_settings_fragment_love_lab_id_tv2);
		new_settings_fragment_between_ages_tv1 = (TextView) view
				.findViewById(R.id.new_settings_fragment_between_ages_tv1);
		new_settings_fragment_visibility_tv_1 = (TextView) view
				.findViewById(R.id.new_settings_fragment_visibility_tv_1);
		new_settings_fragment_interested_tv1 = (TextView) view
				.findViewById(R.id.new_settings_fragment_interested_tv1);
		new_settings_fragment_within_tv1 = (TextView) view
				.findViewById(R.id.new_settings_fragment_within_tv1);
		new_settings_fragment_discovery_settings_tv = (TextView) view
				.findViewById(R.id.new_settings_fragment_discovery_settings_tv);
		new_settings_fragment_account_details_tv = (TextView) view
				.findViewById(R.id.new_settings_fragment_account_details_tv);
		new_settings_fragment_name_tv1 = (TextView) view
				.findViewById(R.id.new_settings_fragment_name_tv1);
		new_settings_fragment_birthday_tv1 = (TextView) view
				.findViewById(R.id.new_settings_fragment_birthday_tv1);
		new_settings_fragment_zip_code_tv1 = (TextView) view
				.findViewById(R.id.new_settings_fragment_zip_code_tv1);
		new_settings_fragment_version_number = (TextView) view
				.findViewById(R.id.new_settings_fragment_version_number);
		new_settings_fragment_logo_iv = (ImageView) view
				.findViewById(R.id.new_settings_fragment_logo_iv);

		new_settings_fragment_distance_seek_bar = (SeekBar) view
				.findViewById(R.id.new_settings_fragment_distance_seek_bar);
		new_settings_fragment_age_range_slider_layout = (LinearLayout) view
				.findViewById(R.id.new_settings_fragment_age_range_slider_layout);

		new_settings_fragment_phone_number_layout = (LinearLayout) view
				.findViewById(R.id.new_settings_fragment_phone_number_layout);

		// Each switch is flipped once before its listener is attached, so these flips do not call
		// setData. initText then sets the stored states.
		new_settings_fragment_visibility_switch_1_visibletoothers.toggle();
		new_settings_fragment_visibility_switch_2_email.toggle();
		new_settings_fragment_visibility_switch_3_phone.toggle();
		new_settings_fragment_visibility_switch_4_lovelabid.toggle();

		// From here on, any state change of the four switches calls onCheckedChanged and so
		// setData. That includes changes made by the user and changes made by setChecked in
		// initText.
		new_settings_fragment_visibility_switch_1_visibletoothers
				.setOnCheckedChangeListener(this);
		new_settings_fragment_visibility_switch_2_email
				.setOnCheckedChangeListener(this);
		new_settings_fragment_visibility_switch_3_phone
				.setOnCheckedChangeListener(this);
		new_settings_fragment_visibility_switch_4_lovelabid
				.setOnCheckedChangeListener(this);

		new_settings_fragment_interested_tv2.setOnClickListener(this);
		new_settings_fragment_birthday_tv2.setOnClickListener(this);
		new_settings_fragment_privacy_policy.setOnClickListener(this);
		new_settings_fragment_terms_of_use.setOnClickListener(this);
		new_settings_fragment_logout.setOnClickListener(this);
		new_settings_fragment_delete_account_tv.setOnClickListener(this);
		new_settings_fragment_logo_iv.setOnClickListener(this);

		// Views named in both lists get this false call first and the true call below second.
		AppUtils.setFont((MainActivity) getActivity(), new TextView[] {
				new_settings_fragment_interested_tv2,
				new_settings_fragment_name_et2,
				new_settings_fragment_birthday_tv2,
				new_settings_fragment_between_ages_tv2,
				new_settings_fragment_zip_code_et2,
				new_settings_fragment_within_tv2,
				new_settings_fragment_delete_account_tv,
				new_settings_fragment_visibility_tv_2,
				new_settings_fragment_visibility_tv_3,
				new_settings_fragment_privacy_policy,
				new_settings_fragment_terms_of_use,
				new_settings_fragment_logout,
				new_settings_fragment_between_ages_tv1,
				new_settings_fragment_visibility_tv_1,
				new_settings_fragment_interested_tv1,
				new_settings_fragment_within_tv1,
				new_settings_fragment_name_tv1,
				new_settings_fragment_account_details_tv,
				new_settings_fragment_discovery_settings_tv,
				new_settings_fragment_birthday_tv1,
				new_settings_fragment_zip_code_tv1,
				new_settings_fragment_version_number,
				new_settings_fragment_visibility_tv_4,
				new_settings_fragment_love_lab_id_tv1,
				new_settings_fragment_phone_number_tv1 }, false);
		AppUtils.setFont((MainActivity) getActivity(), new TextView[] {
				new_settings_fragment_interested_tv2,
				new_settings_fragment_between_ages_tv2,
				new_settings_fragment_within_tv2,
				new_settings_fragment_name_et2,
				new_settings_fragment_birthday_tv2,
				new_settings_fragment_zip_code_et2,
				new_settings_fragment_discovery_settings_tv,
				new_settings_fragment_account_details_tv,
				new_settings_fragment_love_lab_id_tv2 }, true);

		// Receives the outcome of each UserProfileUpdater started by updateUser. A null result and
		// any other type are ignored, and an ApiErrorException acts only on status code 666. A
		// UserProfile result redraws the screen through initText, which reads GsonDataStore rather
		// than the returned object.
		updateListener = new TaskCompleteListener() {

			@Override
			public void onTaskComplete(Object result) {
				if (result != null) {
					if (result instanceof ApiErrorException) {
						// error
						if (((ApiErrorException) result).getStatusCode() == 666) {
							// login expired: clear stored data and return to the landing page
							PersistenceHelper.deleteAllPrefsData(true);
							// The three flags make LandingPage the root of a fresh task, so back
							// navigation cannot reach this screen. The toast is shown just before
							// the activity starts.
							Intent intent = new Intent(
									((MainActivity) getActivity()),
									LandingPage.class);
							intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP
									| Intent.FLAG_ACTIVITY_CLEAR_TASK);
							AppLog.toast(
									((MainActivity) getActivity()),
									MyApplication
											.getAppContext()
											.getString(
													R.string.login_expired));
							((MainActivity) getActivity())
									.startActivity(intent);
						}
					} else if (result instanceof UserProfile) {
						// profile update succeeded
						initText();
					}
				}
			}
		};

		if ("3.25" != null) {
			new_settings_fragment_version_number.setText("Version "
					+ "3.25");
		} else {
			new_settings_fragment_version_number.setText("Version 3.1");
		}
	}

	/**
	 * The two strings travel in the arguments Bundle, which the framework keeps across fragment
	 * recreation, and onCreate copies them into mParam1 and mParam2.
	 */
	public static SettingsFragment newInstance(String param1, String param2) {
		SettingsFragment fragment = new SettingsFragment();
		Bundle args = new Bundle();
		args.putString(ARG_PARAM1, param1);
		args.putString(ARG_PARAM2, param2);
		fragment.setArguments(args);
		return fragment;
	}

	/**
	 * Copies the name, the birthday, the interested-in choice, the distance and the four switch
	 * states into currentUser, then sends the profile. It only proceeds when the name has more
	 * than 2 characters: "Al" is rejected and "Ann" passes. Any exception is swallowed, so a failed save shows nothing.
	 */
	private void setData() {
		try {
			// The name must be at least 3 characters long. A shorter name skips the whole copy and
			// send and shows the toast in the else branch.
			if (new_settings_fragment_name_et2.getText().length() > 2) {
				shrd = new UserProfilePrefs(getActivity(),
						((MainActivity) getActivity()));

				currentUser.setFirstName(new_settings_fragment_name_et2
						.getText().toString());
				// The birthday is parsed back from the label in the same month/day/year pattern
				// that getDate writes.
				currentUser.setDob(splitDate(new_settings_fragment_birthday_tv2
						.getText().toString()));

				if (currentUser.getPartnerPreference() == null)
					currentUser.setPartnerPreference(new PartnerPreference());
				// Replaces any earlier list with a single id converted from the interested-in
				// label, so a stored preference with several ids is sent with one.
				currentUser.getPartnerPreference().setGenderId(new ArrayList<Integer>(Collections.singletonList(getGenderId())));
				// Reverses the offset used in initText: progress 20 is sent as "25".
				currentUser.setDistance(String.valueOf(5 + new_settings_fragment_distance_seek_bar.getProgress()));
				// The switch maps to status 1 when on and 0 when off, which matches the test
				// against 0 in initText.
				if (new_settings_fragment_visibility_switch_1_visibletoothers
						.isChecked()) {
					currentUser.setVisibilityStatusId(1);

				} else {
					currentUser.setVisibilityStatusId(0);
				}
				if (new_settings_fragment_visibility_switch_2_email.isChecked()) {
					currentUser.setSearchableByEmail(true);
				} else {
					currentUser.setSearchableByEmail(false);
				}
				if (new_settings_fragment_visibility_switch_3_phone.isChecked()) {
					currentUser.setSearchableByPhone(true);
				} else {
					currentUser.setSearchableByPhone(false);
				}
				if (new_settings_fragment_visibility_switch_4_lovelabid
						.isChecked()) {
					currentUser.setSearchableByLoveLabId(true);
				} else {
					currentUser.setSearchableByLoveLabId(false);
				}

				if (new_settings_fragment_name_et2.getText().toString()
						.isEmpty()) {
					Toast.makeText(getActivity(),
							"Name cannot be empty", Toast.LENGTH_SHORT).show();
				} else {
					// Sends the edited user; the outcome arrives in updateListener.
					updateUser();

				}

			} else {
				Toast.makeText(getActivity(),
						"Please enter valid name & zipcode", Toast.LENGTH_SHORT)
						.show();

			}

		} catch (Exception e) {
		}

	}

	/**
	 * Only refreshes the background-check flag; a null user leaves it false. onResume calls it, so
	 * the lock reflects the profile held at the last resume.
	 */
	private void setDataWithExtraChecks() {

		userHasTakenBackgroundCheck = currentUser != null && currentUser
				.isHasTakenBgCheck();

	}

	
	/**
	 * Inverse of getDate, using the same pattern, separator and locale.
	 */
	private Date splitDate(String date) {
		return DateUtils.convertStringToDate(date, DateUtils.FORMAT_MONTH_DAY_YEAR, "/", Locale.US);
	}

	/**
	 * Hands the current object to UserProfileUpdater with updateListener as the callback. The
	 * screen is redrawn only when that listener receives a UserProfile.
	 */
	private void updateUser() {
		new UserProfileUpdater(getActivity(), currentUser,
				updateListener).execute();

	}

	/**
	 * Builds one group headed "Visible to those searching by: " holding three children in the
	 * order Phone Number, Email and then the id entry. A child position of 0, 1 or 2 refers to
	 * that order.
	 */
	public List<GroupItem> buildSwitchItems() {
		List<GroupItem> items = new ArrayList<GroupItem>();

		ChildItem firstEmailPrefs = new ChildItem();
		ChildItem secondEmailPrefs = new ChildItem();
		ChildItem thirdEmailPrefs = new ChildItem();

		firstEmailPrefs.title = "Phone Number";

		secondEmailPrefs.title = "Email";

		thirdEmailPrefs.title = "Love Lab Id";

		List<ChildItem> emailValues = new ArrayList<ChildItem>();
		emailValues.add(firstEmailPrefs);
		emailValues.add(secondEmailPrefs);
		emailValues.add(thirdEmailPrefs);

		GroupItem groupHeader = new GroupItem();
		groupHeader.title = "Visible to those searching by: ";

		groupHeader.items = emailValues;
		items.add(groupHeader);

		return items;
	}

	/**
	 * Opens TrustLevelDialog at level 405 without dimming the screen behind it.
	 */
	public void deleteaccount() {
		TrustLevelDialog dialog = new TrustLevelDialog(
				((MainActivity) getActivity()), getActivity());

		Window w = dialog.getWindow();
		WindowManager.LayoutParams wmlp = w.getAttributes();

		dialog.setlvl(405);
		// The AND with the complement clears only the dim flag and keeps every other window flag.
		wmlp.flags &= ~WindowManager.LayoutParams.FLAG_DIM_BEHIND;

		w.setAttributes(wmlp);
		dialog.show();
	}

	/**
	 * Maps the first stored partner gender id to a label, comparing names while ignoring case:
	 * "Male" gives "Men", "Female" gives "Women" and any other name gives "Both". Any exception,
	 * such as a null user, a null preference or an empty list, leaves the default "Women".
	 */
	public String getGender() {
		String tempval = "Women";
		try {
			String gen = ProfileLookups
					.getGender(currentUser.getPartnerPreference()
							.getGenderId().get(0).toString());
			if (gen.equalsIgnoreCase("Male")) {
				tempval = "Men";
			} else if (gen.equalsIgnoreCase("Female")) {
				tempval = "Women";
			} else {
				tempval = "Both";
			}
		} catch (Exception e) {

		}
		return tempval;

	}

	/**
	 * Turns the label back into an id with LoveLabUtils.convertGender. setData calls it, so the
	 * visible label is the only source of the saved gender preference.
	 */
	public Integer getGenderId() {

		return LoveLabUtils.convertGender(new_settings_fragment_interested_tv2
				.getText().toString());
	}

	/**
	 * Splits a label such as "25 to 55" on " to " and parses both ends as doubles. An upper end of
	 * exactly 55 becomes 75, so "25 to 55" gives min 25 and max 75, while "25 to 40" gives 25 and
	 * 40. Text without " to " throws ArrayIndexOutOfBoundsException, and a non-number throws
	 * NumberFormatException.
	 */
	public AgeRange getRange(String range) {
		// New Dating Preferences
		String[] agerange = range.split(" to ");
		Double v1 = Double.valueOf(agerange[0].trim());
		Double v2 = Double.valueOf(agerange[1].trim());

		AgeRange AgePref = new AgeRange();
		if (v2 == 55.0) {
			v2 = 75.0;

			AgePref.setMin(v1);
			AgePref.setMax(v2);
		} else {
			AgePref.setMin(v1);
			AgePref.setMax(v2);
		}

		Log.e("check", "check range " + v2 + v1);

		return AgePref;
	}

	/**
	 * All four switches share this handler. It ignores which switch changed and its new state,
	 * because setData reads every switch itself.
	 */
	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {

		try {
			AppLog.m("check change listener hit, set data");
			setData();

		} catch (Exception ex) {

		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.new_settings_fragment_name_et2:
			// Trust levels outside 0..5 count as 0. A stored 7 becomes 0 and does not lock the
			// name, while 4 or 5 locks it.
			trustLevel = currentUser.getTrustLevel();
			if (trustLevel < 0 || trustLevel > 5)
				trustLevel = 0;

			// the name is locked once a background check was taken or the
			// trust level is high enough
			if (userHasTakenBackgroundCheck || trustLevel >= 4) {
				AppLog.toast(getActivity(),
						getActivity()
								.getString(
										R.string.no_change_background_check_completed));

			} else {
				EditTextDialog dialog = new EditTextDialog((MainActivity) getActivity(), getActivity(), new UpdateListener() {
					
					@Override
					public void updateDetails(int Resource_id, String new_data) {
						// Empty dialog input keeps the current first name.
						if(StringUtils.isNullOrEmpty(new_data))
							new_data = currentUser.getFirstName();
						
						currentUser.setFirstName(new_data);
						
						// Stored before initText, because initText reloads currentUser from
						// GsonDataStore and would otherwise drop the new name. setData then sends
						// it.
						GsonDataStore.putGsonData(DataType.USER, currentUser);
						
						initText();
						setData();
					}

					@Override
					public void updateApi(int id, String resp, int Identity, Double rating) {
					}
				});
				dialog.setWhich("firstName");
				Window window = dialog.getWindow();
				WindowManager.LayoutParams wlp = window.getAttributes();
				
				// Clears only the dim flag, as in deleteaccount.
				wlp.flags &= ~WindowManager.LayoutParams.FLAG_DIM_BEHIND;
				
				window.setAttributes(wlp);

				dialog.show();
				dialog.firstName = true;
				dialog.setinitial(currentUser.getFirstName());
				dialog.setTitle("Enter Your First Name");
				dialog.setinitialHint("Bob");
				dialog.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PERSON_NAME);
				
			}
			break;

		case R.id.new_settings_fragment_birthday_tv2:
			// The same lock rule as for the name applies: the level is clamped to 0..5, and a
			// background check or a level of 4 or 5 blocks the change.
			trustLevel = currentUser.getTrustLevel();
			if (trustLevel < 0 || trustLevel > 5)
				trustLevel = 0;

			// the birthday is locked once a background check was taken or the
			// trust level is high enough
			if (userHasTakenBackgroundCheck || trustLevel >= 4) {
				AppLog.toast(getActivity(),
						getActivity()
								.getString(
										R.string.no_change_background_check_completed));

			} else {
				// The date dialog was built around the birthday view in onCreateView, and proceed
				// below is this fragment's callback for those dialogs.
				agedialog.getStandardDate();
				break;
			}
			break;

		case R.id.done:
		case R.id.new_settings_fragment_interested_tv2:
			// The dialog is given the interested-in view, and setData later derives the gender id
			// from that view's text.
			genderdialog.genderIntDialog(new_settings_fragment_interested_tv2);
			break;

		case R.id.new_settings_fragment_logo_iv:
			((MainActivity) getActivity()).switchToDefault(6);
			break;

		case R.id.new_settings_fragment_privacy_policy:
			// Saves 4 under "entering_from_activity" before the page opens, the same as the terms
			// case. Errors while opening the page are swallowed.
			SharedPrefs.save("entering_from_activity", 4);
			try {
				AccessibilityUtils.openWebPage(((MainActivity) getActivity()),
						"http://www.datingapp.example/privacypolicy");
			} catch (Exception ex) {

			}
			break;
		case R.id.new_settings_fragment_terms_of_use:
			SharedPrefs.save("entering_from_activity", 4);
			try {
				AccessibilityUtils.openWebPage(((MainActivity) getActivity()),
						"http://www.datingapp.example/termsofuse");

			} catch (Exception ex) {

			}
			break;
		case R.id.new_settings_fragment_logout:
			TrustLevelDialog dialog = new TrustLevelDialog(
					((MainActivity) getActivity()), getActivity());

			Window w = dialog.getWindow();
			WindowManager.LayoutParams wmlp = w.getAttributes();
			Logger.e("get the attr " + wmlp);

			// Opens TrustLevelDialog at level 418 with the same undimmed window setup as
			// deleteaccount.
			dialog.setlvl(418);
			wmlp.flags &= ~WindowManager.LayoutParams.FLAG_DIM_BEHIND;

			w.setAttributes(wmlp);
			dialog.show();
			break;
		case R.id.new_settings_fragment_delete_account_tv:
			Logger.d("delete account");
			deleteaccount();
			break;

		case R.id.new_settings_fragment_love_lab_id_tv2:
			// A non-empty id is stored with setToken and sent at once; an empty one changes
			// nothing.
			ChangeLoveLabIdDialog dialog2 = new ChangeLoveLabIdDialog(
					((MainActivity) getActivity()), getActivity(), new UpdateListener() {
						
						@Override
						public void updateDetails(int Resource_id, String loveLabId) {
							if(!StringUtils.isNullOrEmpty(loveLabId)){
								//save the new loveLabId in memory
								currentUser.setToken(loveLabId);
							
								updateUser();
							}
						}

						@Override
						public void updateApi(int id, String resp, int Identity, Double rating) {
						}
					});

			dialog2.show();
			break;
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		// Arguments exist only when the fragment was created through newInstance.
		if (getArguments() != null) {
			mParam1 = getArguments().getString(ARG_PARAM1);
			mParam2 = getArguments().getString(ARG_PARAM2);
		}

	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// Inflate the layout for this fragment
		View view = inflater.inflate(R.layout.new_settings_fragment, container,
				false);
		// Records an analytics hit under the screen name each time the view is created.
		MyApplication.getInstance().makeAnalyticsHit(SCREEN_NAME);

		// initUI must run first, since initText writes to the views it finds.
		initUI(view);

		initText();

		new_settings_fragment_zip_code_et2.setOnClickListener(this);

		new_settings_fragment_name_et2.setOnClickListener(this);
		new_settings_fragment_love_lab_id_tv2.setOnClickListener(this);
		new_settings_fragment_name_et2.getText().toString();

		// Both dialogs receive currentUser as initText left it, together with this fragment as
		// their ProceedListener.
		genderdialog = new ProfileFieldDialogs(getActivity(),
				new_settings_fragment_interested_tv2, ((MainActivity) getActivity()),
				currentUser, this);
		agedialog = new ProfileFieldDialogs(getActivity(),
				new_settings_fragment_birthday_tv2, ((MainActivity) getActivity()),
				currentUser, this);

		return view;
	}

	/**
	 * Returning true consumes the editor action after an invalid entry; returning false lets the
	 * default handling run.
	 */
	@Override
	public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
		boolean whatsTheReturn = false;
		if (actionId == EditorInfo.IME_ACTION_DONE) {

			// Accepts exactly 5 characters: "12345" calls setData, while "1234" or "123456" shows
			// the toast and consumes the action.
			if (new_settings_fragment_zip_code_et2.getText().toString().length() == 5) {

				try {
					setData();
				} catch (Exception e) {
					e.printStackTrace();
				}
			} else {

				Toast.makeText(getActivity(),
						"Please enter valid postal code", Toast.LENGTH_SHORT)
						.show();
				whatsTheReturn = true;

			}

			return whatsTheReturn;

			// name field moves on
		} else if (actionId == EditorInfo.IME_ACTION_NEXT) {

			// Uses the same 3-character minimum as setData: "Ann" is saved, while "Al" is replaced
			// with a single space and the action is consumed.
			if (new_settings_fragment_name_et2.getText().toString().length() > 2) {
				// name is like 3 decent length

				try {
					setData();
				} catch (Exception e) {
					e.printStackTrace();
				}
			} else {
				Toast.makeText(getActivity(),
						"Please enter valid name", Toast.LENGTH_SHORT).show();
				new_settings_fragment_name_et2.setText(" ");
				whatsTheReturn = true;
			}
			return whatsTheReturn;
		}
		// Actions other than done and next are left to default handling.
		return whatsTheReturn;
	}

	@Override
	public void onResume() {
		super.onResume();
		// Runs on every resume, so the name and birthday lock follows the profile that currentUser
		// holds at that time.
		setDataWithExtraChecks();
	}

	@Override
	public void proceed(int requestCode) {
		// Only request code 1001 triggers a save. Any other code is ignored, and exceptions from
		// setData are swallowed.
		if (requestCode == 1001) {
			try {
				setData();
			} catch (Exception ex) {
			}
		}
	}

	@Override
	public void switchClicked(String parentTitle, int childPosition,
			boolean isChecked) {

		// Only logs the title, position and state; no setting is changed here.
		AppLog.m("CLICKED! = title = " + parentTitle);
		AppLog.m("CLICKED! = position = " + childPosition);
		AppLog.m("CLICKED! = ischecked = " + isChecked);
	}

}
