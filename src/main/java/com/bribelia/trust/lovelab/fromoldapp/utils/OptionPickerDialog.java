/*
 * Shows a modal single-choice picker for one profile field, chosen by an index from 1 to 9, and
 * reports the picked option back through an UpdateListener. The caller builds it, calls
 * setindexandvalue, then shows it. onCreate inflates the layout, sizes the scroll area to 70% of
 * the screen height and calls performsetup. performsetup labels the radio buttons for that index,
 * resizes the scroll area for some indexes and checks the button whose text matches the current
 * value. On OK the choice goes out twice, as text through updateDetails and as a 1-based position
 * through updateApi, and MyApplication.isdialogopen stays true from construction until dismissal.
 */
package com.bribelia.trust.lovelab.fromoldapp.utils;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.Display;
import android.view.View;
import android.view.Window;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.bribelia.trust.lovelab.R;
import com.bribelia.trust.lovelab.chatcallbacks.UpdateListener;
import com.bribelia.trust.lovelab.fromoldapp.MyApplication;
import com.bribelia.trust.lovelab.newuistuff.MainActivity;

public class OptionPickerDialog extends Dialog implements DialogInterface.OnDismissListener,
        View.OnClickListener {

    /**
     * Labels for the current index, filled only by performsetup; the OK handler searches it by
     * text to turn the checked button back into a position.
     */
    String[] items = null;
    private UpdateListener listener;
    Context mContext;
    Activity activity;
    Display display;
    /**
     * Field selector from 1 to 9, passed unchanged as the first argument of both listener calls.
     */
    int index;
    int screenHeight;
    double screenHeightd;
    RadioGroup group;
    TextView title, cancel, ok;
    ScrollView scroll;
    /**
     * Compared by exact text against each button label to preselect it; if nothing matches, no
     * button starts checked.
     */
    String currentvalue;

    /**
     * The Activity owns the dialog window, while the Context is later cast to MainActivity in
     * onCreate, so it has to be one. Registering the dialog as its own dismiss listener pairs the
     * flag set here with the reset in onDismiss.
     */
    public OptionPickerDialog(Activity a, Context c, UpdateListener listener) {
        super(a);
        mContext = c;
        activity = a;
        MyApplication.isdialogopen = true;
        this.setOnDismissListener(this);
        this.listener = listener;
    }

    /**
     * Relies on display and scroll, which onCreate sets before calling this.
     */
    private void performsetup() {

        group = (RadioGroup) findViewById(R.id.radiogroup);

        title = (TextView) findViewById(R.id.title);
        cancel = (TextView) findViewById(R.id.cncl);
        ok = (TextView) findViewById(R.id.ok);

        cancel.setOnClickListener(this);
        ok.setOnClickListener(this);


        AppUtils.setFont(activity, title, null, null, false);

        AppUtils.setFont(activity, cancel, null, null, false);

        AppUtils.setFont(activity, ok, null, null, false);


        // Cases 1, 3, 4 and 5 shrink the scroll area to 60%, 50%, 30% and 55% of the display
        // height to suit their shorter lists; the other cases keep the 70% set in onCreate.
        switch (index) {
            case 1:
                items = new String[]{"Athletic", "Curvy", "Fit", "Large",
                        "Petite", "Slim"};
                title.setText("Body Type");
                screenHeightd = (0.60) * (display.getHeight());
                screenHeight = (int) screenHeightd;
                RelativeLayout.LayoutParams params1 = new RelativeLayout.LayoutParams(
                        RelativeLayout.LayoutParams.MATCH_PARENT, screenHeight);
                scroll.setLayoutParams(params1);
                break;
            case 2:
                items = new String[]{"African American", "Asian", "Caucasian",
                        "EastIndian", "Hispanic/Latino", "Middle Eastern",
                        "Native American", "Pacific Islander", "Interracial",
                        "Other"};
                title.setText("Ethnicity");
                break;
            case 3:
                items = new String[]{"Single", "Widowed", "Separated",
                        "Divorced"};
                title.setText("Marital Status");
                screenHeightd = (0.50) * (display.getHeight());
                screenHeight = (int) screenHeightd;
                RelativeLayout.LayoutParams params2 = new RelativeLayout.LayoutParams(
                        RelativeLayout.LayoutParams.MATCH_PARENT, screenHeight);
                scroll.setLayoutParams(params2);
                break;
            case 4:
                items = new String[]{"No", "Yes"};
                title.setText("Have Children?");
                screenHeightd = (0.30) * (display.getHeight());
                screenHeight = (int) screenHeightd;
                RelativeLayout.LayoutParams params4 = new RelativeLayout.LayoutParams(
                        RelativeLayout.LayoutParams.MATCH_PARENT, screenHeight);
                scroll.setLayoutParams(params4);
                break;
            case 5:
                items = new String[]{"1", "2", "3", "4", "5 or more"};
                title.setText("Number of Children");
                screenHeightd = (0.55) * (display.getHeight());
                screenHeight = (int) screenHeightd;
                RelativeLayout.LayoutParams params5 = new RelativeLayout.LayoutParams(
                        RelativeLayout.LayoutParams.MATCH_PARENT, screenHeight);
                scroll.setLayoutParams(params5);
                break;
            case 6:
                items = new String[]{"Graduated High School", "Some College",
                        "College Degree", "Masters Degree", "Doctorate"};
                title.setText("Education");

                break;
            case 7:
                items = new String[]{"> 25,000", "> 50,000", "> 75,000",
                        "> 100,000", "> 150,000", "> 200,000", "> 250,000",
                        "> 300,000", "> 400,000", "> 500,000", "> 750,000",
                        "> 1,000,000", "n/a"};
                title.setText("Annual Income");
                break;
            case 8:
                items = new String[]{"Alone", "With Children", "With Parents",
                        "With Siblings", "With Pet(s)", "With Roommate(s)"};
                title.setText("Living Status");
                break;
            case 9:
                items = new String[]{"Agnostic", "Atheist", "Baptist",
                        "Catholic", "Christian", "Episcopalian", "Hindu",
                        "Jewish", "Jewish Non-Practicing", "Lutheran",
                        "Methodist", "Muslim", "Catholic Non-Practicing",
                        "Presbyterian", "Protestant", "Spiritual",
                        "Spiritual Non-Religious", "Other"};
                title.setText("Religion");
                break;

            default:
                break;
        }
        // Every other child of the group is a RadioButton; hide the ones not needed
        int size1 = items.length;
        int size2 = group.getChildCount();
        // For the six body types startNext is 11: buttons sit at children 0, 2, … 10, and children
        // 11 onward, including the one right after the last used button, are hidden.
        int startNext = size1 * 2 - 1;
        for (int x = startNext; x < size2; x++) {
            group.getChildAt(x).setVisibility(View.GONE);
        }

        // x / 2 maps a child position to an item, e.g. child 4 gets items[2].
        for (int x = 0; x < startNext; x = x + 2) {
            RadioButton rdbtn = (RadioButton) group.getChildAt(x);
            rdbtn.setText(items[x / 2]);
            AppUtils.setFont(activity, rdbtn, false);
            if (rdbtn.getText().toString().equals(currentvalue))
                rdbtn.setChecked(true);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.cncl:
                OptionPickerDialog.this.dismiss();
                break;
            case R.id.ok:

                // With nothing checked the id is -1, findViewById returns null and OK only
                // dismisses.
                int radioButtonID = group.getCheckedRadioButtonId();
                RadioButton rd = (RadioButton) findViewById(radioButtonID);
                if (rd != null) {
                    // Each listener call has its own try, so an exception from updateDetails
                    // doesn't stop updateApi.
                    try {
                        listener.updateDetails(index, rd.getText().toString());
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                    // The position is found by label, e.g. picking "Curvy" under index 1 matches
                    // items[1] and sends 2.
                    for (int i = 0; i < items.length; i++) {
                        if (rd.getText().toString().equals(items[i])) {
                            try {
                                // the API expects a 1-based option number
                                listener.updateApi(index, null, i + 1, null);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                            break;
                        }
                    }

                }
                // Dismisses whether or not a button was checked, which also runs onDismiss.
                OptionPickerDialog.this.dismiss();
                break;
            default:
                break;
        }

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.userdetails);
        // A tap outside doesn't close the dialog, so the user has to choose Cancel or OK from the
        // buttons.
        this.setCanceledOnTouchOutside(false);

        // Kept in a field because performsetup reads its height again; getHeight is in pixels.
        display = ((MainActivity) mContext).getWindowManager()
                .getDefaultDisplay();

        // Default height, e.g. a 1920 px display gives 1344 px; performsetup overwrites it for
        // some indexes.
        screenHeightd = (0.70) * (display.getHeight());
        screenHeight = (int) screenHeightd;

        scroll = (ScrollView) findViewById(R.id.scroll);
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,
                screenHeight);
        scroll.setLayoutParams(params);

        performsetup();
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        // Runs on every dismissal, from Cancel, OK or any other route, clearing the flag set in
        // the constructor.
        MyApplication.isdialogopen = false;
    }

    /**
     * Needs to be called before the first show, because onCreate reads index and currentvalue only
     * once when it builds the list.
     */
    public void setindexandvalue(int i, String val) {
        currentvalue = val;
        index = i;
    }
}
