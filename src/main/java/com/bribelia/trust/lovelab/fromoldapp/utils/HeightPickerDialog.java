/*
 * Lets the user pick a height in feet and inches with two NumberPickers and reports it on OK in
 * two forms. setinitial only stores the starting values and onCreate applies them, so it must be
 * called before the dialog is shown. OK sends a display string through updateDetails and a dotted
 * value through updateApi, both as field 10, then dismisses; cancel only dismisses.
 */
package com.bribelia.trust.lovelab.fromoldapp.utils;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.NumberPicker;
import android.widget.TextView;

import com.bribelia.trust.lovelab.R;
import com.bribelia.trust.lovelab.chatcallbacks.UpdateListener;
import com.bribelia.trust.lovelab.fromoldapp.MyApplication;

public class HeightPickerDialog extends Dialog implements
        android.content.DialogInterface.OnDismissListener, View.OnClickListener {

    TextView title, cancel, ok;
    NumberPicker feet, inches;
    int initialfeet, initialinches;
    Activity activity;
    Context mContext;
    private TaskCompleteListener listner;

    public HeightPickerDialog(Activity activityContext, Context context,
            UpdateListener listener) {
        super(activityContext);
        mContext = context;
        activity = activityContext;
        this.listener = listener;
        MyApplication.isdialogopen = true;
        setOnDismissListener(this);
    }

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        this.setCanceledOnTouchOutside(false);
        this.setContentView(R.layout.heightpickerdialog);

        feet = (NumberPicker) findViewById(R.id.Feet);
        inches = (NumberPicker) findViewById(R.id.inches);

        // Feet run 0 to 9 and inches 0 to 11, with one label per value: 10 and 12 labels.
        feet.setMinValue(0);
        feet.setMaxValue(9);
        feet.setDisplayedValues(new String[] { "0", "1", "2", "3", "4", "5",
                "6", "7", "8", "9" });

        inches.setMinValue(0);
        inches.setMaxValue(11);
        inches.setDisplayedValues(new String[] { "0", "1", "2", "3", "4", "5",
                "6", "7", "8", "9", "10", "11" });

        // Applied once here; calling setinitial after the dialog is shown does not move the
        // pickers.
        feet.setValue(initialfeet);
        inches.setValue(initialinches);

        cancel = (TextView) findViewById(R.id.cncl);
        ok = (TextView) findViewById(R.id.ok);

        cancel.setOnClickListener(this);
        ok.setOnClickListener(this);

    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        MyApplication.isdialogopen = false;
    }

    public void setinitial(int f, int i) {
        initialfeet = f;
        initialinches = i;
    }

    @Override
    public void onClick(View v) {

        switch (v.getId()) {



            case R.id.ok:

                // For 5 feet 11 inches this sends 5' 11" for display and 5.11 for the API; 5 feet
                // 1 inch gives 5.1.
                listener.updateDetails(10, feet.getValue() + "' " + inches.getValue() + "\"");
                listener.updateApi(10, feet.getValue() + "." + inches.getValue(), 33, null);
                HeightPickerDialog.this.dismiss();


                break;



            case R.id.cncl:
                HeightPickerDialog.this.dismiss();
                break;

            default :
                break;
        }

    }

    /**
     * Declared here but assigned in the constructor and read in onClick.
     */
    private UpdateListener listener;



}
