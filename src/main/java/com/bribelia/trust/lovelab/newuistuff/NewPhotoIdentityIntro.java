/*
 * Presents the introduction to the photo proof step: it sets the layout, records an analytics hit,
 * styles the pink toolbar and applies fonts to the labels. The verify button opens
 * NewPhotoIdentitySelectPhoto on top of this screen. The back key, the toolbar and the dnbtn id
 * each close the screen through backHit, which plays the exit animation.
 */
package com.bribelia.trust.lovelab.newuistuff;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;

import com.bribelia.trust.lovelab.R;
import com.bribelia.trust.lovelab.chatcallbacks.AppConstants;
import com.bribelia.trust.lovelab.fromoldapp.MyApplication;
import com.bribelia.trust.lovelab.fromoldapp.utils.AppUtils;
import com.bribelia.trust.lovelab.utilities.AccessibilityUtils;
import com.bribelia.trust.lovelab.utilities.ToolbarUtils;

public class NewPhotoIdentityIntro extends AppCompatActivity implements View.OnClickListener {

	private static final String SCREEN_NAME = "PhotoProofIntroduction";

	private Toolbar app_bar;
	private TextView app_bar_title;

	private boolean canAddPhotosASKED, canTakePhotosASKED, canReadPhotosASKED;

	TextView mVerify;

	TextView mText1;

	TextView mText2;

	TextView mText3;

	TextView mTitle;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.photo_identity_intro);


		MyApplication.getInstance().makeAnalyticsHit(SCREEN_NAME);

		setupToolbar();
		initLabels();

	}

	/**
	 * Must run after setContentView so the views can be found; only the title gets true as the
	 * last setFont argument.
	 */
	private void initLabels(){

		mVerify = (TextView)findViewById(R.id.verify_btn);
		mText1 = (TextView)findViewById(R.id.text1);
		mText2 = (TextView)findViewById(R.id.text2);
		mText3 = (TextView)findViewById(R.id.text3);
		mTitle = (TextView)findViewById(R.id.title);

		mVerify.setOnClickListener(this);

		AppUtils.setFont(this, mVerify, null, null, false);
		AppUtils.setFont(this, mText1, null, null, false);
		AppUtils.setFont(this, mText2, null, null, false);
		AppUtils.setFont(this, mText3, null, null, false);
		AppUtils.setFont(this, mTitle, null, null, true);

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

		app_bar_title.setText("Level Up - Photo Proof");
		app_bar_title.setContentDescription("Level Up - Photo Proof");
		app_bar_title.setTextColor(AppConstants.COLOR_WHITE);
		app_bar.setBackgroundColor(AppConstants.COLOR_LOVE_LAB_PINK);

		AccessibilityUtils.setBackButtonContentDescription(this);

		app_bar.bringToFront();

	}

	// we call this Activity's finish method and slide our UI out
	@Override
	public void onBackPressed() {

		backHit();

	}

	// finishes the activity, then plays the exit animation if possible
	private void backHit(){

		// Finish comes first. The returning screen enters without an animation while this one
		// plays the exit animation, and any failure is ignored.
		finish();
		try{
			overridePendingTransition(0, R.anim.activity_close_exit);
		}catch(Exception ex){}

	}

	// handles button clicks
	@Override
	public void onClick(View v) {

		int id = v.getId();

		switch(id){
			// dnbtn closes the screen the same way as Back, while verify opens photo selection and
			// leaves this screen on the back stack.
			case R.id.dnbtn:
				backHit();
				break;
			case R.id.verify_btn:
				startActivity(new Intent( NewPhotoIdentityIntro.this, NewPhotoIdentitySelectPhoto.class));
				break;
		}

	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {

		// Every menu item, home or not, closes the screen and is reported as handled.
		if (item.getItemId() == android.R.id.home) {
			backHit();
		}

		backHit();
		return true;
	}

}
