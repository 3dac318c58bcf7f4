/*
 * Lets a user request a password reset by email. A text watcher enables the submit button only
 * while the field holds a valid email address, and the button starts disabled. Submitting runs
 * ForgotPasswordTask with the typed address and this activity. The toolbar back arrow and the
 * device Back key both finish the screen with a close animation.
 */
package com.bribelia.trust.lovelab.fromoldapp;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.bribelia.trust.lovelab.R;
import com.bribelia.trust.lovelab.chatcallbacks.AppConstants;
import com.bribelia.trust.lovelab.fromoldapp.backend.ForgotPasswordTask;
import com.bribelia.trust.lovelab.utilities.AccessibilityUtils;
import com.bribelia.trust.lovelab.utilities.StringUtils;
import com.bribelia.trust.lovelab.utilities.ToolbarUtils;

public class ForgotPass extends AppCompatActivity {

	private static final String SCREEN_NAME = "ForgotPassword";
	private static final String TAG = ForgotPass.class.getCanonicalName();
	private EditText mEmail;
	private Button mEmailSubmit;
	private TextView app_bar_title;
	private Toolbar app_bar;

	//watcher performs validation checks to make sure that the entry is a valid email id
	TextWatcher mWatcher=new TextWatcher() {

		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count) {
			
		}
		
		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {
			
		}
		
		@Override
		public void afterTextChanged(Editable s) {
			// Runs after every edit, so deleting characters from a valid address disables the
			// button again.
			if(s!=null && s.length()>0 && StringUtils.isValidEmail(s.toString()))
			{
				enableButton(true);
			}
			else
			{
				enableButton(false);
			}
		}
	};
	
	private void backHit() {
		finish();
		try {
			// Zero as the enter animation means only the exit animation runs; errors from the
			// override are ignored.
			overridePendingTransition(0, R.anim.activity_close_exit);
		} catch (Exception e) {

		}
	}
	
	//android back button
	@Override
	public void onBackPressed()
	{
		backHit();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.forgot_pass);
		setupToolbar();

		mEmail=(EditText) findViewById(R.id.email);
		mEmail.addTextChangedListener(mWatcher);
		mEmailSubmit=(Button)findViewById(R.id.email_submit);
		// Clearing the transformation method shows the label as written, without a transformation
		// such as forced upper case.
		mEmailSubmit.setTransformationMethod(null);
		mEmailSubmit.setOnClickListener(new View.OnClickListener()
		{			
			@Override
			public void onClick(View pV)
			{
				// Only emptiness is rechecked here, since the watcher keeps the button enabled
				// only for a valid email.
				if (!StringUtils.isNullOrEmpty(mEmail.getText().toString())) {
					ForgotPasswordTask beginPasswordTask = new ForgotPasswordTask(mEmail.getText().toString(), ForgotPass.this);
					beginPasswordTask.execute();
				} else {
					Toast.makeText(ForgotPass.this, "Please enter valid email ", Toast.LENGTH_SHORT).show();
				}
			}
		});
		
		// send google analytics hit for this screen
		MyApplication.getInstance().makeAnalyticsHit(SCREEN_NAME);
		// Called last, so the button starts disabled until the watcher sees a valid address.
		enableButton(false);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item)
	{
		backHit();
		return true;
	}

	/**
	 * Enabled state and text colour change together: white when usable and light grey when not.
	 */
	private void enableButton(boolean enabled)
	{
		if(enabled)
		{
			mEmailSubmit.setEnabled(true);
			mEmailSubmit.setTextColor(AppConstants.COLOR_WHITE);
		}
		else
		{
			mEmailSubmit.setEnabled(false);
			mEmailSubmit.setTextColor(AppConstants.COLOR_LIGHT_GREY);
		}
	}

	//setup for the toolbar given the views on the page
	private void setupToolbar()
	{
		app_bar = (Toolbar) findViewById(R.id.app_bar);
		setSupportActionBar(app_bar);
		app_bar_title = (TextView) app_bar.findViewById(R.id.app_bar_title);
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		getSupportActionBar().setHomeButtonEnabled(true);
		getSupportActionBar().setDisplayShowTitleEnabled(false);
		getSupportActionBar().setHomeAsUpIndicator(ToolbarUtils.getToolbarBackArrow(this, AppConstants.COLOR_BLACK));
		app_bar_title.setText("Forgot Password");
		app_bar_title.setContentDescription("Forgot Password Page");
		app_bar_title.setTextColor(AppConstants.COLOR_BLACK);
		
		AccessibilityUtils.setBackButtonContentDescription(this);
		app_bar.bringToFront();
	}


}
