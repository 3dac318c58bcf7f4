/*
 * Dialog that asks for a whole number from 10 to 999 and reports it to a TaskCompleteListener as
 * an Integer, or null on cancel. Each text change revalidates the input and enables or greys out
 * the confirm text, with canProceed tracking the same state. onCreate must inflate the layout
 * before initUI looks up views, and initVariables must come after initUI. show and onDismiss keep
 * MyApplication.isdialogopen in step with visibility.
 */
package com.bribelia.trust.lovelab.fromoldapp.utils;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.Window;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bribelia.trust.lovelab.R;
import com.bribelia.trust.lovelab.chatcallbacks.AppConstants;
import com.bribelia.trust.lovelab.fromoldapp.MyApplication;
import com.bribelia.trust.lovelab.utilities.StringUtils;

public class NumbersDialog extends Dialog implements DialogInterface.OnDismissListener, TextWatcher, View.OnClickListener {
	private Context context;
	private Activity activity;
	private TaskCompleteListener listener;
	private EditText numbers_dialog_edittext;
	private RelativeLayout numbers_dialog_main_layout;
	private TextView numbers_dialog_confirm_text, numbers_dialog_cancel_text, numbers_dialog_title;

	/**
	 * Mirrors whether the confirm view is enabled; only validateWeightButton sets it.
	 */
	private boolean canProceed;

	/**
	 * Registers itself as dismiss listener so the open flag is cleared however the dialog closes.
	 */
	public NumbersDialog(Activity activity, Context context, TaskCompleteListener listener) {
		super(context);
		this.context = context;
		this.activity = activity;
		this.listener = listener;

		this.setOnDismissListener(this);
	}

	/**
	 * findViewById resolves against the layout set in onCreate, so this must run after
	 * setContentView.
	 */
	private void initUI() {
		numbers_dialog_edittext = (EditText) findViewById(R.id.numbers_dialog_edittext);
		numbers_dialog_main_layout = (RelativeLayout) findViewById(R.id.numbers_dialog_main_layout);

		numbers_dialog_confirm_text = (TextView) findViewById(R.id.numbers_dialog_confirm_text);
		numbers_dialog_cancel_text = (TextView) findViewById(R.id.numbers_dialog_cancel_text);
		numbers_dialog_title = (TextView) findViewById(R.id.numbers_dialog_title);

		numbers_dialog_cancel_text.setOnClickListener(this);
		numbers_dialog_confirm_text.setOnClickListener(this);
		
		numbers_dialog_edittext.addTextChangedListener(this);
	}

	/**
	 * Passing null starts the dialog with confirm disabled; this needs the confirm view that
	 * initUI assigns.
	 */
	private void initVariables() {
		this.canProceed = false;
		this.validateWeightButton(null);
	}
	
	/**
	 * "9" and "1000" fail, "150" passes, and non-numeric text fails when the parse error is
	 * swallowed.
	 */
	private boolean validateWeight(String weight){
		if(StringUtils.isNullOrEmpty(weight)){
			return false;
		}
		try{
			int _weight=Integer.parseInt(weight);
			if(_weight>=10 && _weight<=999){
				return true;
			}
		}catch(Exception e){}
		
		return false;
	}
	
	/**
	 * Keeps the enabled state, text colour and canProceed in step.
	 */
	private void validateWeightButton(String weight){
		if(this.validateWeight(weight)){
			this.numbers_dialog_confirm_text.setEnabled(true);
			this.numbers_dialog_confirm_text.setTextColor(AppConstants.COLOR_BLACK);
			this.canProceed=true;
		}else{
			this.numbers_dialog_confirm_text.setEnabled(false);
			this.numbers_dialog_confirm_text.setTextColor(AppConstants.COLOR_LIGHT_GREY);
			this.canProceed=false;
		}
	}

	@Override
	public void afterTextChanged(Editable editableText) {}

	@Override
	public void beforeTextChanged(CharSequence arg0, int arg1, int arg2, int arg3) {}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {

		case R.id.numbers_dialog_cancel_text:
			// Cancel reports null to the listener before closing.
			listener.onTaskComplete(null);
			dismiss();
			break;
			
		case R.id.numbers_dialog_confirm_text:
			// Clicks are ignored while the input is invalid; otherwise the text is parsed again
			// and sent as an Integer.
			if(this.canProceed){
				try{
					Integer weight=Integer.parseInt(this.numbers_dialog_edittext.getText().toString());
					listener.onTaskComplete(weight);
					dismiss();
				}catch(Exception e){
					e.printStackTrace();
					// A parse failure reports null, just as cancel does.
					listener.onTaskComplete(null);
					dismiss();
				}
			}
			break;
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		// Touches outside the dialog do not dismiss it.
		this.setCanceledOnTouchOutside(false);
		this.setContentView(R.layout.numbers_dialog);

		initUI();
		initVariables();
	}

	@Override
	public void onDismiss(DialogInterface dialog) {
		MyApplication.isdialogopen = false;
	}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {
		try {
			validateWeightButton(this.numbers_dialog_edittext.getText().toString());
		} catch (NullPointerException e) {
			e.printStackTrace();
		}
	}

	@Override
	public void show() {
		super.show();
		// The flag is set after super.show() and cleared again in onDismiss.
		MyApplication.isdialogopen = true;
	}
}
