/*
 * Shows a dialog with two number pickers for a minimum and maximum age, from 18 up to "55+". On OK
 * it writes the chosen range into a BuildProfileStepTwo host's initialmin and initialmax and into
 * a caller-supplied label. Open it through showdialog, not show, so that the label is set before
 * OK can be pressed.
 */
package com.bribelia.trust.lovelab.fromoldapp.utils;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.NumberPicker;
import android.widget.TextView;
import android.widget.Toast;

import com.bribelia.trust.lovelab.R;
import com.bribelia.trust.lovelab.fromoldapp.BuildProfileStepTwo;

public class AgeRangeDialog extends Dialog implements android.view.View.OnClickListener {

	Context mContext;

	NumberPicker min,max;
	TextView txt;


	public AgeRangeDialog(Context context) {
		super(context);
		this.mContext = context;

	}

	@Override
	public void onClick(View v) {
		// An inverted range is refused with a toast and the dialog stays open. Equal minimum and
		// maximum values are accepted.
		if(max.getValue()<min.getValue()){
			Toast.makeText(mContext, "select valid range", Toast.LENGTH_LONG).show();
		}else{int mi = min.getValue()+18;
		int ma = max.getValue()+18;
		if(mContext instanceof BuildProfileStepTwo){
			((BuildProfileStepTwo)mContext).initialmin = mi;
			// Picker index 37 gives ma 55, the "55+" choice, and is stored as 73 (55 + 18). On
			// reopen, ageToIndex clamps 73 back to index 37.
			if(ma == 55){
				((BuildProfileStepTwo)mContext).initialmax = ma+18;
			}
			
			else{
				((BuildProfileStepTwo)mContext).initialmax = ma;
			}
			Logger.error(" "+((BuildProfileStepTwo)mContext).initialmin+"max age "+((BuildProfileStepTwo)mContext).initialmax+" "+mi+" "+ma);
		}

		if(ma==55)
			txt.setText(mi+" to 55+");
		else
			txt.setText(mi+" to "+ma);
		dismiss();
		}

	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setCanceledOnTouchOutside(false);

		setContentView(R.layout.agerangepopup);

		String[] items = new String[39];
		for(int i = 0;i<37+2;i++){
			// Index 37 is labelled "55+" in place of 55. The pickers' range of 0 to 37 reads only
			// the first 38 entries.
			if(i == 37)
				items[i] = "55+";
			else items[i] = String.valueOf(i+18);
		}

		Button okbutton = (Button)findViewById(R.id.button1);
		min = (NumberPicker)findViewById(R.id.min);
		max = (NumberPicker)findViewById(R.id.max);

		min.setMinValue(0);
		min.setMaxValue(37);
		max.setMinValue(0);
		max.setMaxValue(37);
		min.setDisplayedValues(items);
		max.setDisplayedValues(items);
		// Both pickers start at the host's stored range. Any other host leaves them at index 0,
		// age 18.
		if(mContext instanceof BuildProfileStepTwo){
			min.setValue(ageToIndex(((BuildProfileStepTwo)mContext).initialmin));
			max.setValue(ageToIndex(((BuildProfileStepTwo)mContext).initialmax));
		}

		okbutton.setOnClickListener(this);

	}

	private static int ageToIndex(int age) {
		// Stored ages start at 18; the open-ended top value (73) maps to the "55+" index 37.
		return Math.max(0, Math.min(37, age - 18));
	}

	public void showdialog(TextView t){
		this.txt = t;
		show();
	}
}
