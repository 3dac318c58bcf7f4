/*
 * Shows the user's matches as a horizontally paged carousel and loads them from the server in
 * batches. onCreate builds the pager and adapter, then starts MatchListLoadTask on a background
 * executor. Its result is routed through onObjectListLoaded with flag 333, which appends to
 * matchedUsers, advances positionAtLastPull (the offset for the next request) and hands the list
 * to the adapter. onPageScrolled starts another batch when the user nears the end. Tapping a user
 * runs ProfileLoadTask, stores the profile under SEARCHEDUSER and opens the details screen. In
 * either task, an ApiErrorException with status 666 clears stored prefs and restarts at the
 * landing page.
 */
package com.bribelia.trust.lovelab.newuistuff;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.bribelia.trust.lovelab.R;
import com.bribelia.trust.lovelab.adapters.MatchedUsersPagerAdapter;
import com.bribelia.trust.lovelab.api.ApiCalls;
import com.bribelia.trust.lovelab.chatcallbacks.AppConstants;
import com.bribelia.trust.lovelab.chatcallbacks.ApiErrorException;
import com.bribelia.trust.lovelab.chatcallbacks.IndividualClickListener;
import com.bribelia.trust.lovelab.datapersist.DataType;
import com.bribelia.trust.lovelab.datapersist.GsonDataStore;
import com.bribelia.trust.lovelab.datapersist.PersistenceHelper;
import com.bribelia.trust.lovelab.entity.BaseResponse;
import com.bribelia.trust.lovelab.entity.UserProfile;
import com.bribelia.trust.lovelab.fromoldapp.LandingPage;
import com.bribelia.trust.lovelab.fromoldapp.MyApplication;
import com.bribelia.trust.lovelab.fromoldapp.utils.TaskCompleteListenerV2;
import com.bribelia.trust.lovelab.fromoldapp.utils.ProgressDialogs;
import com.bribelia.trust.lovelab.misc.AppLog;
import com.bribelia.trust.lovelab.utilities.AccessibilityUtils;
import com.bribelia.trust.lovelab.utilities.ScreenMetrics;
import com.bribelia.trust.lovelab.utilities.ToolbarUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * Serves as its own pager listener, button listener and task listener, and is passed to the
 * adapter as the IndividualClickListener that receives taps on a page.
 */
public class NewMatchListActivity extends AppCompatActivity implements ViewPager.OnPageChangeListener, View.OnClickListener, IndividualClickListener
		, TaskCompleteListenerV2 {

	private static final String SCREEN_NAME = "MatchList_HIDDEN";

	private Toolbar app_bar;
	private TextView app_bar_title;

	/**
	 * Equals matchedUsers.size() after each loaded batch; onPageScrolled compares the page index
	 * against it.
	 */
	private int totalSizeOfResults;
	/**
	 * Offset sent to getMatches; it grows by each batch's size, e.g. 0 for the first call and 20
	 * after one full batch.
	 */
	private int positionAtLastPull;
	private int currentPosition;
	/**
	 * Starts false by default; it is set true when a scroll-triggered pull begins and cleared when
	 * that pull's listener runs, so repeated scroll events start only one request.
	 */
	private boolean isLoadingMore;

	private List<UserProfile> matchedUsers;

	private ViewPager match_list_viewpager;
	private Button match_list_minus_button, match_list_plus_button;

	private ScreenMetrics screenMetrics;
	private MatchedUsersPagerAdapter adapter;

	/**
	 * Number of matches requested per getMatches call.
	 */
	private static final int NUM_TO_PULL = 20;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		
		super.onCreate(savedInstanceState);

		setContentView(R.layout.new_match_list);

		// Must run before makeWebCalls, because the load result is written into matchedUsers and
		// the adapter created here.
		initialize();

		setupToolbar();

		setupUIFields();

		makeWebCalls();

	}

	private void initialize(){

		totalSizeOfResults = 0;
		positionAtLastPull = 0;
		currentPosition = 0;

		matchedUsers = new ArrayList<>();

		screenMetrics = new ScreenMetrics(NewMatchListActivity.this);

		match_list_viewpager = (ViewPager) findViewById(R.id.match_list_viewpager);
		match_list_minus_button = (Button) findViewById(R.id.match_list_minus_button);
		match_list_plus_button = (Button) findViewById(R.id.match_list_plus_button);

		match_list_plus_button.setOnClickListener(this);
		match_list_minus_button.setOnClickListener(this);

		match_list_viewpager.addOnPageChangeListener(this);

		adapter = new MatchedUsersPagerAdapter(this, this);
		match_list_viewpager.setAdapter(adapter);

		// Side padding is 15% of the screen width, e.g. 162 px on a 1080 px screen; with
		// clipToPadding off, neighbouring pages show inside that padding, separated by a margin of
		// 8% (86 px).
		int leftMargin = (int) (screenMetrics.getPixelsWidth()* 0.15);

		match_list_viewpager.setClipToPadding(false);
		match_list_viewpager.setPadding(leftMargin, 0, leftMargin, 0);
		match_list_viewpager.setPageMargin((int) (screenMetrics.getPixelsWidth() * 0.08));

		MyApplication.getInstance().makeAnalyticsHit(SCREEN_NAME);

	}

	// performs the webcall to get the main display's result
	private void makeWebCalls(){

		ProgressDialogs.showProgressDialog(this, "Finding your matches", "Please wait...");
		MatchListLoadTask displaySearchTask;  // display results
		// The listener ignores the task's status and forwards with flag 333, the only flag
		// onObjectListLoaded acts on; if the cast throws, null is forwarded, which only dismisses
		// the dialog.
		displaySearchTask = new MatchListLoadTask(this, new TaskCompleteListenerV2() {
			@Override
			public void onTaskCompleteV2(Object returnObject, int status) {
				try{
					List<UserProfile> matches = (List<UserProfile>) returnObject;
					onObjectListLoaded(matches, 333, null);
				}catch(Exception ex){
					onObjectListLoaded(null, 333, null);
				}
			}

			@Override
			public void onTaskCompleteV2(Object returnObject) {

			}
		});
		// The thread pool executor runs this task in parallel instead of queuing it behind other
		// AsyncTasks on the default serial executor.
		displaySearchTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);

	}

	// finds our app bar and sets the title, etc.
	private void setupToolbar(){

		app_bar = (Toolbar) findViewById(R.id.app_bar);
		setSupportActionBar(app_bar);
		app_bar_title = (TextView) app_bar.findViewById(R.id.app_bar_title);

		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		getSupportActionBar().setHomeButtonEnabled(true);
		getSupportActionBar().setDisplayShowTitleEnabled(false);
		getSupportActionBar().setHomeAsUpIndicator(ToolbarUtils.getToolbarBackArrow(this, AppConstants.COLOR_WHITE));

		app_bar_title.setText("Find Matches");
		app_bar_title.setContentDescription("Find Matches");
		app_bar_title.setTextColor(AppConstants.COLOR_WHITE);
		app_bar.setBackgroundColor(AppConstants.COLOR_LOVE_LAB_PINK);

		AccessibilityUtils.setBackButtonContentDescription(this);

		// Keeps the toolbar drawn above the sibling views in the layout.
		app_bar.bringToFront();

	}

	private void setupUIFields(){



	}

	// the framework calls this when the user clicks the back button on their device
	@Override
	public void onBackPressed() {

		backHit();

	}

	// closes this screen with the exit animation, ignoring any failure
	private void backHit(){
		try{
			finish();
			overridePendingTransition(0, R.anim.activity_close_exit);
		}catch(Exception ex){
		}
	}

	// loads the clicked user's profile before showing it
	@Override
	public <T extends BaseResponse> void individualClicked(T individual) {

		UserProfile user = (UserProfile) individual;
		String userId = user.getId();
		// A user without an id is ignored, and no progress dialog is shown.
		if(userId != null) {

			ProgressDialogs.showProgressDialog(NewMatchListActivity.this);
			ProfileLoadTask profileLoadTask = new ProfileLoadTask(this, new TaskCompleteListenerV2() {
				@Override
				public void onTaskCompleteV2(Object returnObject, int status) {
					// ProfileLoadTask always reports 1021, so this runs even when the load failed
					// and aUser is null. A null aUser is not passed on.
					if(status == 1021){
						UserProfile aUser = (UserProfile) returnObject;
						if(aUser != null) {
							onObjectLoaded(aUser, 333,null);
						}
					}
				}

				@Override
				public void onTaskCompleteV2(Object returnObject) {

				}
			}, userId);
			profileLoadTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
		}

	}

	// individual profile has been loaded and we must launch it up
	public void onObjectLoaded(BaseResponse baseResponse, Integer requestFlag, Integer errorCode) {

		try{
			ProgressDialogs.dismissProgressDialog();
		}catch(Exception ex){}

		// The dialog is dismissed for any flag, but only flag 333 opens the details screen.
		if(requestFlag == 333){

			// go to profile details screen, which reads the user from SEARCHEDUSER
			GsonDataStore.putGsonData(DataType.SEARCHEDUSER, baseResponse);
			Intent profileDetailsIntent = new Intent(this, NewProfileDetailsActivity.class);
			startActivity(profileDetailsIntent);

			try{
				overridePendingTransition(R.anim.fragment_open_enter, 0);
			}catch(Exception ex){}

		}

	}

	@Override
	public <T extends BaseResponse> void individualClicked(T resultIndividual, DataType dataType) {

		AppLog.m("individual clicked - 313");

	}

	@Override
	public void individualClicked(Object object, DataType dataType, int errorCode) {

	}

	@Override
	public <T extends BaseResponse> void individualClicked(T resultIndividual, DataType dataType, int requestCode) {

		AppLog.m("individual clicked - 315");

	}

	// not going to use this
	public void onStringLoaded(String aString, Integer requestFlag, Integer errorCode) {

	}

	public void onObjectListLoaded(List objects, Integer requestFlag, Integer errorCode) {
		try{
			ProgressDialogs.dismissProgressDialog();
		}catch(Exception ex){}

		if(requestFlag == 333){

			//  we check to ensure we've gotten result objects back
			AppLog.l(287);
			// Null comes from a failed or session-expired request and leaves the list and counters
			// unchanged; otherwise the batch is appended after earlier ones, e.g. two full batches
			// give a total of 40 and a next offset of 40.
			if(objects != null) {
				AppLog.l(289);
				matchedUsers.addAll(objects);
				positionAtLastPull += objects.size();

				totalSizeOfResults = matchedUsers.size();
				AppLog.m("size of results = " + totalSizeOfResults);

				adapter.setUsers(matchedUsers);
				AppLog.l(298);
			}

		}

	}

	// not going to use this
	public void onBooleanLoaded(Boolean aBoolean, Integer requestFlag, Integer errorCode) {

	}

	// custom error callback
	public void onErrorLoaded(String errorMessage) {

		try{
			ProgressDialogs.dismissProgressDialog();
		}catch(Exception ex){}
		// Without a message no toast is shown, but the screen still closes.
		if(errorMessage != null)
			AppLog.toast(NewMatchListActivity.this, "An error occurred! " + errorMessage);

		backHit();

	}

	// not going to use this
	public void onExceptionThrown(ApiErrorException aException, Integer requestCode) {

	}

	@Override
	public void onClick(View view) {

		// Both buttons currently only write a log line.
		switch(view.getId()) {
			case R.id.match_list_minus_button:
				AppLog.m("minus hit");
				break;
			case R.id.match_list_plus_button:
				AppLog.m("plus hit");
				break;
		}

	}

	/**
	 * Inner task that reads the activity's positionAtLastPull when it runs in the background. It
	 * shows a dialog before starting, dismisses it afterwards and passes the list, or null, to its
	 * listener with status 1032.
	 */
	class MatchListLoadTask extends AsyncTask<Void, Void, List<UserProfile>> {

		private TaskCompleteListenerV2 listener;
		private Context context;

		public MatchListLoadTask(Context context, TaskCompleteListenerV2 listener) {
			this.context = context;
			this.listener = listener;
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			ProgressDialogs.showProgressDialog(this.context);
		}

		@Override
		protected List<UserProfile> doInBackground(Void... params) {
			List<UserProfile> users = null;

			try {
				// Fetches the next NUM_TO_PULL matches after those already loaded.
				users = ApiCalls.getMatches(positionAtLastPull, NUM_TO_PULL);
			} catch (ApiErrorException aee) {
				// session expired: clear stored data and return to the landing page
				if (aee.getStatusCode() == 666) {
					PersistenceHelper.deleteAllPrefsData(true);
					Intent intent = new Intent(NewMatchListActivity.this, LandingPage.class);
					// Together these flags start the landing page in a fresh task with the
					// existing task cleared, so Back cannot return to this screen.
					intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK | Intent.FLAG_ACTIVITY_NEW_TASK);
					AppLog.toast(NewMatchListActivity.this, MyApplication.getAppContext().getString(R.string.login_expired));
					startActivity(intent);
				}
			}

			// Any other ApiErrorException also ends with null.
			return users;

		}

		@Override
		protected void onPostExecute(List<UserProfile> users) {
			super.onPostExecute(users);
			ProgressDialogs.dismissProgressDialog();
			// None of the listeners in this file check the 1032 status.
			listener.onTaskCompleteV2(users, 1032);
		}

	}

	/**
	 * Fetches one user's details by id and hands the user, or null, to its listener on the UI
	 * thread.
	 */
	class ProfileLoadTask extends AsyncTask<Void, Void, UserProfile> {

		private TaskCompleteListenerV2 listener;
		private Context context;
		private String idToView;

		public ProfileLoadTask(Context context, TaskCompleteListenerV2 listener, String idToView) {
			this.context = context;
			this.listener = listener;
			this.idToView = idToView;
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			ProgressDialogs.showProgressDialog(this.context);
		}

		@Override
		protected UserProfile doInBackground(Void... params) {

			UserProfile user = null;

			try {
				user = ApiCalls.getOtherUserDetails(this.idToView);
			} catch (ApiErrorException aee) {
				// session expired: clear stored data and return to the landing page
				if (aee.getStatusCode() == 666) {
					PersistenceHelper.deleteAllPrefsData(true);
					Intent intent = new Intent(NewMatchListActivity.this, LandingPage.class);
					intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK);
					AppLog.toast(NewMatchListActivity.this, MyApplication.getAppContext().getString(R.string.login_expired));
					startActivity(intent);
				}
			}

			return user;
		}

		@Override
		protected void onPostExecute(UserProfile user) {
			super.onPostExecute(user);
			ProgressDialogs.dismissProgressDialog();
			listener.onTaskCompleteV2(user, 1021);
		}
	}

	@Override
	public void onResume() {
		super.onResume();
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {

		boolean result;
		int id = item.getItemId();

		AppLog.m("id being passed = " + id);

		// The toolbar's home arrow closes the screen with the exit animation and consumes the
		// event; other items go to the default handling.
		switch(id){
			case android.R.id.home:
				backHit();
				result = true;
				break;
			default:
				result = super.onOptionsItemSelected(item);
				break;
		}

		return result;
	}


	private void transformPage(View view, float position) {
		view.setTranslationX(view.getWidth() * -position);

		if (position <= -1.0f || position >= 1.0f) {
			view.setAlpha(0.0f);
		} else if (position == 0.0f) {
			view.setAlpha(1.0f);
		} else {
			// position is between -1.0F & 0.0F OR 0.0F & 1.0F
			view.setAlpha(1.0f - Math.abs(position));
		}
	}


	@Override
	public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

		// we have made a scroll and we should then check to see
		//      if we're now out of the range of results available.
		//      if so, we will make another web call, etc.
		currentPosition = position;

		AppLog.m("position = " + currentPosition);
		AppLog.m("size of list = " + totalSizeOfResults);

		// For example, with 20 loaded, reaching index 18 pulls the next 20. Before the first load
		// the target is -2, which no page index matches. An empty batch leaves the total
		// unchanged, so scrolling on index 18 starts another request.
		if(currentPosition == (totalSizeOfResults - 2) && !isLoadingMore){
			isLoadingMore = true;
			ProgressDialogs.showProgressDialog(this, "", "");
			MatchListLoadTask profileLoadTask = new MatchListLoadTask(this, new TaskCompleteListenerV2() {
				@Override
				public void onTaskCompleteV2(Object returnObject, int status) {
					try{
						// The flag is cleared before the cast, so a failed cast cannot leave
						// further pulls blocked.
						isLoadingMore = false;
						List<UserProfile> users = (List<UserProfile>) returnObject;
						onObjectListLoaded(users, 333, null);
					}catch(Exception ex){
						onObjectListLoaded(null, 333, null);
					}
				}

				@Override
				public void onTaskCompleteV2(Object returnObject) {

				}
			});
			profileLoadTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
		}

	}

	@Override
	public void onPageSelected(int position) {

	}

	@Override
	public void onPageScrollStateChanged(int i) {

	}

	@Override
	public void onTaskCompleteV2(Object returnObject, int requestCode) {

	}

	@Override
	public void onTaskCompleteV2(Object returnObject) {

	}
}
