/*
 * Hosts a search screen where the user types a phone number, email or Heartline ID and looks up
 * another user's profile. Submitting through the search icon or the keyboard action runs
 * triggerSubmit, which classifies the query with determineWhichType and starts a SearchUserTask.
 * The task reports back through getUserListener, which opens the profile screen on a hit, shows a
 * no-results message otherwise, or clears stored data and returns to LandingPage when the login
 * has expired. Guest mode, read once in onCreate, changes the help text and the analytics screen
 * name. A one-second Timer stops repeated submits from starting overlapping searches.
 */
package com.bribelia.trust.lovelab.newuistuff;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.Editable;
import android.text.Html;
import android.text.InputType;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bribelia.trust.lovelab.R;
import com.bribelia.trust.lovelab.chatcallbacks.ApiErrorException;
import com.bribelia.trust.lovelab.chatcallbacks.AppConstants;
import com.bribelia.trust.lovelab.datapersist.DataType;
import com.bribelia.trust.lovelab.datapersist.GsonDataStore;
import com.bribelia.trust.lovelab.datapersist.PersistenceHelper;
import com.bribelia.trust.lovelab.entity.UserProfile;
import com.bribelia.trust.lovelab.fromoldapp.LandingPage;
import com.bribelia.trust.lovelab.fromoldapp.MyApplication;
import com.bribelia.trust.lovelab.fromoldapp.backend.SearchUserTask;
import com.bribelia.trust.lovelab.fromoldapp.utils.AppUtils;
import com.bribelia.trust.lovelab.fromoldapp.utils.TaskCompleteListener;
import com.bribelia.trust.lovelab.misc.AppLog;
import com.bribelia.trust.lovelab.utilities.AccessibilityUtils;
import com.bribelia.trust.lovelab.utilities.SharedPrefs;
import com.bribelia.trust.lovelab.utilities.StringUtils;

import java.util.Timer;
import java.util.TimerTask;

/**
 * Registers itself as the listener for text changes, clicks, editor actions and spinner selection,
 * so each callback below must tell its sources apart by view id or action id.
 */
public class SearchFragment extends Fragment implements TextWatcher, View.OnClickListener,
		AdapterView.OnItemSelectedListener, TextView.OnEditorActionListener{

	private static final String SCREEN_NAME = "Search";

	private static final String SCREEN_NAME_GUEST = "Search_GUEST";

	private static final int NO_SEARCH_RESULTS_INT = 0;

	private static final int SEARCH_INFORMATION_INT = 1;

	/**
	 * Shown in both guest and signed-in mode whenever a search returns no usable profile.
	 */
	private static final String NO_SEARCH_RESULTS = "No results were returned by your query. "
			+ "Remember that you can search by email, phone number, or Heartline Id";

	private static final String SEARCH_TEXT_HELP = "To see if someone has been verified check their phone " +
			"number, email or Heartline ID. If they have not been verified they will be anonymously asked to " +
			"verify for free.";

	private static final String SEARCH_TEXT_HELP_GUEST = "To see if someone has been verified check their phone " +
			"number, email or Heartline ID. If they have not been verified they will be anonymously asked to " +
			"verify for free. To see complete profile details and to communicate with your matches, please log in";

	/**
	 * Contains HTML underline tags, so it must go through Html.fromHtml before being set on a
	 * TextView.
	 */
	private static final String DISCLAIMER_TEXT = "By utilizing the search functionality you agree to Heartline's <u>Terms of Service</u>" +
			" and <u>Privacy Policy</u>.";

	private ArrayAdapter<String> adapter;

	/**
	 * The Constant ARG_PARAM1.
	 */
	private static final String ARG_PARAM1 = "param1";

	/**
	 * The Constant ARG_PARAM2.
	 */
	private static final String ARG_PARAM2 = "param2";

	/**
	 * The m param1.
	 */
	private String mParam1;

	/**
	 * The m param2.
	 */
	private String mParam2;

	private Button search_fragment_send_invite_button;
	private Button search_fragment_my_invitations_button;
	private EditText search_fragment_search_view;
	private ImageView search_fragment_search;
	private ImageView search_fragment_cancel;
	private RelativeLayout search_fragment_search_layout;
	private TextView search_fragment_text_layout_disclaimer_tv;
	private TextView search_fragment_text_layout_top_tv;

	private String[] searchOptions = new String[]{"Search By Heartline ID", "Search By Email",
			"Search By Phone Number"};

	private TaskCompleteListener getUserListener;

	/**
	 * Holds only the debounce Timer from the last submit; it is replaced on each accepted submit
	 * and cancelled in onDestroy.
	 */
	private Timer timer;

	/**
	 * True for one second after a search starts; while it is set, triggerSubmit ignores new
	 * submits.
	 */
	private boolean blockOutboundCall;
	/**
	 * Defaults to true when the preference is absent, so a fresh install is treated as a guest.
	 */
	private boolean guestMode;

	/**
	 * Use this factory method to create a new instance of
	 * this fragment using the provided parameters.
	 *
	 * @param param1 Parameter 1.
	 * @param param2 Parameter 2.
	 * @return A new instance of fragment SearchFragment.
	 */
	public static SearchFragment newInstance(String param1, String param2) {
		// Puts the two strings in the arguments Bundle so onCreate can read them back after the
		// fragment is recreated.
		SearchFragment fragment = new SearchFragment();
		Bundle args = new Bundle();
		args.putString(ARG_PARAM1, param1);
		args.putString(ARG_PARAM2, param2);
		fragment.setArguments(args);
		return fragment;
	}

	public SearchFragment() {
		// Required empty public constructor

	}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count,
			int after) {

	}

	@Override
	public void afterTextChanged(Editable s) {

	}

	private void setFonts() {
		AppUtils.setFont(getActivity(), new EditText[] { search_fragment_search_view },
				false);

		AppUtils.setFont(getActivity(), new TextView[] {
				search_fragment_text_layout_top_tv,
				search_fragment_text_layout_disclaimer_tv }, false);

		AppUtils.setFont(getActivity(), new Button[] { search_fragment_send_invite_button,
				search_fragment_my_invitations_button}, true);

		// Runs after setFont so this 14 sp size is the one left on the search field.
		search_fragment_search_view.setTextSize(14);
	}

	/**
	 * Only NO_SEARCH_RESULTS_INT and SEARCH_INFORMATION_INT change the text; any other value
	 * leaves it unchanged. Only the help text depends on guest mode.
	 */
	private void setTextFields(int type) {
		if (guestMode) {
			if (type == NO_SEARCH_RESULTS_INT) {
				search_fragment_text_layout_top_tv.setText(NO_SEARCH_RESULTS);
			}

			if (type == SEARCH_INFORMATION_INT) {
				search_fragment_text_layout_top_tv.setText(SEARCH_TEXT_HELP_GUEST);
			}
		} else {
			if (type == NO_SEARCH_RESULTS_INT) {
				search_fragment_text_layout_top_tv.setText(NO_SEARCH_RESULTS);
			}

			if (type == SEARCH_INFORMATION_INT) {
				search_fragment_text_layout_top_tv.setText(SEARCH_TEXT_HELP);
			}
		}

	}

	private void setupListeners() {
		// Runs when SearchUserTask finishes. An ApiErrorException with any status other than 666,
		// a null result or any other non-profile object all end in the no-results message.
		getUserListener = new TaskCompleteListener() {

			@Override
			public void onTaskComplete(Object obj) {

				if (obj != null) {
					AppLog.l(262);
					if (obj instanceof ApiErrorException) {
						AppLog.l(264);
						int statusCode = ((ApiErrorException) obj).getStatusCode();
						// 666 signals an expired login
						if (statusCode == 666) {
							PersistenceHelper.deleteAllPrefsData(true);
							Intent intent = new Intent((MainActivity)getActivity(),
									LandingPage.class);
							intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP
									| Intent.FLAG_ACTIVITY_CLEAR_TASK);

							AppLog.toast(((MainActivity)getActivity()),
									MyApplication.getAppContext().getString(R.string.login_expired));

							((MainActivity)getActivity()).startActivity(intent);
							// Returns before the profile check, because the activity is being
							// replaced with the landing page.
							return;
						}

					}
				}

				if (obj instanceof UserProfile) {
					AppLog.l(277);
					AppLog.m("User returned from search");

					UserProfile searchedUser = (UserProfile)obj;
					// A profile with an empty user id counts as no match rather than opening an
					// empty profile screen.
					if (StringUtils.isNullOrEmpty(searchedUser.getUserId())) {
						setTextFields(NO_SEARCH_RESULTS_INT);
					} else {
						MyApplication.id1 = searchedUser.getUserId();

						AppLog.m("ID returned from search = " + MyApplication.id1);

						MyApplication.token1 = searchedUser.getToken();

						// When the profile carries no token, its Heartline id is stored in token1
						// instead.
						if (MyApplication.token1 == null) {
					  	  MyApplication.token1 = searchedUser.getLoveLabId();
						}

						AppLog.m("Token returned from search");
						// Saves the found profile in the shared data store before
						// NewProfileDetailsActivity starts, so that screen can read it from there.
						GsonDataStore.putGsonData(DataType.SEARCHEDUSER, searchedUser);

						SharedPrefs.save("entering_from_activity", 1);

						Intent intent = new Intent((MainActivity) getActivity(),
								NewProfileDetailsActivity.class);

						startActivity(intent);
					}
				} else {
					AppLog.l(298);
					setTextFields(NO_SEARCH_RESULTS_INT);
				}
			}
		};

		// Turns off suggestions so the keyboard does not auto-correct emails or IDs as they are
		// typed.
		search_fragment_search_view.setHint("Phone number, email or Heartline ID");
		search_fragment_search_view.setInputType(InputType.TYPE_CLASS_TEXT
				| InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS);
		search_fragment_search_view.addTextChangedListener(this);
	}



	private void setupSpinners() {
	}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {
		// Hides the clear button while the field is empty. Typing again puts back the help text,
		// so an earlier no-results message disappears as soon as the query is edited.
		if (s.length() <= 0) {
			search_fragment_cancel.setVisibility(View.GONE);
		} else {
			setTextFields(SEARCH_INFORMATION_INT);
			search_fragment_cancel.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * Called from the search icon and from the keyboard action. Any failure to hide the keyboard
	 * is ignored so that the search still runs.
	 */
	private void triggerSubmit() {
		try {
			AccessibilityUtils.hideKeyboard((MainActivity)getActivity());
		} catch (Exception e) {

		}

		String query = null;

		boolean isNull = false;

		if (search_fragment_search_view.getText() == null) {
			isNull = true;
		}

		try {
			query = search_fragment_search_view.getText().toString();
		} catch (Exception e) {
			isNull = true;
		}

		// Clearing the field with a null query makes the comparisons below work on an empty
		// string.
		if (query == null) {
			query = "";
		}

		// For signed-in users, a fixed admin email address opens NewMatchListActivity. There is no
		// return, so the normal search below also runs for that address.
		if (!guestMode && query.equalsIgnoreCase("admin@heartline.example")) {
			SharedPrefs.save("entering_from_activity", 1);

			Intent intent = new Intent((MainActivity)getActivity(), NewMatchListActivity.class);
			startActivity(intent);
		}

		// Searches start only when the field text could be read and no search has started in the
		// last second.
		if (!blockOutboundCall && !isNull) {
			// Block further searches for one second
			blockOutboundCall = true;

			if (timer == null) {
				timer = new Timer();
			}

			// A cancelled Timer cannot schedule again, so the old one is cancelled to drop any
			// pending reset and a new Timer is made for the next one-second reset.
			timer.cancel();

			timer = new Timer();
			timer.schedule(new TimerTask() {

				@Override
				public void run() {
					// Runs on the Timer's own thread, not the UI thread, and re-enables submits.
					blockOutboundCall = false;
				}

			}, 1000);

			MyApplication.searchedProfile = true;

			// The query is passed untrimmed. Result 1 fills the phone slot and 2 fills the ID
			// slot. Both -1 (empty) and 0 (email) reach the default branch, which fills the email
			// slot.
			switch (determineWhichType(query)) {
				case 1:
					SearchUserTask searchPhoneTask = new SearchUserTask(getActivity(), query,
							null, null, getUserListener);

					searchPhoneTask.execute();
					break;
				case 2:
					SearchUserTask searchIdTask = new SearchUserTask(getActivity(), null,
							null, query, getUserListener);

					searchIdTask.execute();
					break;
				default:
					SearchUserTask searchEmailTask = new SearchUserTask(getActivity(), null,
							query, null, getUserListener);
					searchEmailTask.execute();
					return;
			}
		}

	}

	/**
	 * Returns -1 for an empty query, 0 for an email, 1 for a phone number and 2 otherwise.
	 */
	private int determineWhichType(final String query) {
		if (StringUtils.isNullOrEmpty(query)) {
			return -1;
		}

		int type = 0;
		// Trimming applies only to classification. For example, " 5551234567 " is classified as a
		// phone number if StringUtils accepts the trimmed digits.
		String trimmed = query.trim();
		// Email is tested first, so text that passes both the email and phone checks is searched
		// as an email.
		if (StringUtils.isValidEmail(trimmed)) {
			type = 0;
		} else if (StringUtils.isValidPhoneNumber(trimmed)) {
			type = 1;
		} else {
			type = 2;
		}

		return type;
	}

	/**
	 * Reports the screen under a separate name for guests so the two audiences are counted apart.
	 */
	private void makeAnalyticsHit() {
		if (guestMode) {
			MyApplication.getInstance().makeAnalyticsHit(SCREEN_NAME_GUEST);
		} else {
			MyApplication.getInstance().makeAnalyticsHit(SCREEN_NAME);
		}
	}

	@Override
	public void onClick(View v) {
		int viewId = v.getId();
		// Dispatches by view id because one listener serves all five clickable views set up in
		// onCreateView.
		switch(viewId) {
			case R.id.search_fragment_search:
				triggerSubmit();
				break;
			case R.id.search_fragment_cancel:
				// Setting empty text fires onTextChanged, which hides this clear button again.
				search_fragment_search_view.setText("");
				break;
			case R.id.search_fragment_my_invitations_button:
				((MainActivity)getActivity()).switchToDefault(6);
				break;
			case R.id.search_fragment_send_invite_button:
				((MainActivity)getActivity()).switchToDefault(2);
				break;
			case R.id.search_fragment_text_layout_disclaimer_tv:
				AccessibilityUtils.openWebPage((MainActivity)getActivity(), "http://www.heartline.example/FAQs");
				break;
			default:
				break;
		}
	}

	/* (non-Javadoc)
	 * @see android.support.v4.app.Fragment#onCreate(android.os.Bundle)
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if (getArguments() != null) {
			mParam1 = getArguments().getString(ARG_PARAM1);
			mParam2 = getArguments().getString(ARG_PARAM2);

		}

		blockOutboundCall = false;
		// Read once per fragment instance; a change to the preference after this point is not seen
		// until the fragment is created again.
		guestMode = SharedPrefs.getBoolean("is_guest_mode", true);
	}



	/* (non-Javadoc)
	 * @see android.support.v4.app.Fragment#onCreateView(android.view.LayoutInflater, android.view.ViewGroup, android.os.Bundle)
	 */
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		final View rootView = inflater.inflate(R.layout.search_fragment, container, false);

		search_fragment_search_layout = (RelativeLayout)rootView.findViewById(
				R.id.search_fragment_search_layout);

		search_fragment_search_view = (EditText)rootView.findViewById(
				R.id.search_fragment_search_view);

		search_fragment_search = (ImageView)rootView.findViewById(
				R.id.search_fragment_search);

		search_fragment_cancel = (ImageView)rootView.findViewById(
				R.id.search_fragment_cancel);

		search_fragment_send_invite_button = (Button)rootView.findViewById(
				R.id.search_fragment_send_invite_button);

		search_fragment_my_invitations_button = (Button)rootView.findViewById(
				R.id.search_fragment_my_invitations_button);

		// Clearing the transformation method removes any theme all-caps styling, so the button
		// labels show exactly as written.
		search_fragment_my_invitations_button.setTransformationMethod(null);
		search_fragment_send_invite_button.setTransformationMethod(null);

		search_fragment_text_layout_top_tv = (TextView)rootView.findViewById(
				R.id.search_fragment_text_layout_top_tv);

		search_fragment_text_layout_disclaimer_tv = (TextView)rootView.findViewById(
				R.id.search_fragment_text_layout_disclaimer_tv);

		search_fragment_search.setOnClickListener(SearchFragment.this);
		search_fragment_cancel.setOnClickListener(SearchFragment.this);
		search_fragment_text_layout_disclaimer_tv.setOnClickListener(SearchFragment.this);
		search_fragment_my_invitations_button.setOnClickListener(SearchFragment.this);
		search_fragment_send_invite_button.setOnClickListener(SearchFragment.this);
		search_fragment_search_view.addTextChangedListener(SearchFragment.this);

		// Sets a custom action label whose id is KEYCODE_ENTER, which is why onEditorAction also
		// accepts that value as an action id.
		try {
			search_fragment_search_view.setImeOptions(EditorInfo.IME_ACTION_SEARCH);
			search_fragment_search_view.setImeActionLabel("Search", KeyEvent.KEYCODE_ENTER);
			search_fragment_search_view.setOnEditorActionListener(SearchFragment.this);
		} catch (Exception e) {

		}

		// Starts hidden because the field starts empty, matching the rule in onTextChanged.
		search_fragment_cancel.setVisibility(View.GONE);

		setTextFields(SEARCH_INFORMATION_INT);

		search_fragment_text_layout_top_tv.setTextColor(AppConstants.COLOR_WHITE);
		search_fragment_text_layout_disclaimer_tv.setText(Html.fromHtml(DISCLAIMER_TEXT));
		search_fragment_text_layout_disclaimer_tv.setTextColor(AppConstants.COLOR_WHITE);

		// Builds getUserListener here, before any submit can happen, because triggerSubmit passes
		// it to every SearchUserTask.
		setupListeners();

		setupSpinners();

		setFonts();

		makeAnalyticsHit();

		return rootView;
	}


	/* (non-Javadoc)
	 * @see android.widget.TextView.OnEditorActionListener#onEditorAction(android.widget.TextView, int, android.view.KeyEvent)
	 */
	@Override
	public boolean onEditorAction(TextView view, int actionId, KeyEvent event) {
		// Matches the custom action id set in onCreateView. The standard search action is handled
		// just below.
		if ( actionId == KeyEvent.KEYCODE_ENTER) {
			triggerSubmit();
			return false;
		} else if (actionId == EditorInfo.IME_ACTION_SEARCH) {
			triggerSubmit();
		}

		// Returning false in every case lets the system go on with its own handling of the key or
		// action.
		return false;
	}

	@Override
	public void onItemSelected(AdapterView<?> parent, View view,
			int position, long id) {

	}

	@Override
	public void onNothingSelected(AdapterView<?> parent) {

	}

	/* (non-Javadoc)
	 * @see android.support.v4.app.Fragment#onResume()
	 */
	@Override
	public void onResume() {
		// The cast fails if the host activity is not MainActivity. In that case keyboard hiding is
		// skipped and the resume continues.
		try {
			AccessibilityUtils.hideKeyboard((MainActivity)getActivity());
			getActivity().getWindow().setSoftInputMode(
			      WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
		} catch (ClassCastException cce) {

		}

		super.onResume();
	}

	@Override
	public void onDestroy() {
		// Cancelling drops a pending reset task so the Timer thread does not outlive the fragment.
		if (timer != null) {
			timer.cancel();
			timer = null;
		}
		super.onDestroy();
	}

	private void adjustSpinnerDetails() {
	}

}
