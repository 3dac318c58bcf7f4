/*
 * Shows how many phone numbers and emails are selected and how many the group holds, under two
 * buttons that report a choice to a DialogFinishedListener and then close the dialog. The four
 * counts are set through the setters and read only once, in onCreate, so they must be set before
 * the dialog is first shown; later changes are not displayed. The listener always receives null as
 * its first argument, with the chosen result code as the second.
 */
package com.bribelia.trust.lovelab.utilities;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bribelia.trust.lovelab.R;
import com.bribelia.trust.lovelab.chatcallbacks.DialogFinishedListener;
import com.bribelia.trust.lovelab.misc.AppLog;

public class SendInvitesDialog extends Dialog implements View.OnClickListener {

    private static final String TOTAL_PHONE_SELECTED = "Total Number of Phone Numbers Selected: ";
    private static final String TOTAL_EMAIL_SELECTED = "Total Number of Emails Selected: ";
    private static final String TOTAL_PHONE_AVAIL = "Total Number of Phone Numbers In This Group: ";
    private static final String TOTAL_EMAIL_AVAIL = "Total Number of Emails In This Group: ";
    /**
     * Result codes passed to the listener: button 2 sends SELECT_ALL and button 1 sends
     * DESELECT_ALL.
     */
    public static final int SELECT_ALL = 944;
    public static final int DESELECT_ALL = 945;
    private RelativeLayout send_invites_dialog_main_layout;
    private RelativeLayout send_invites_dialog_button_2_layout;
    private RelativeLayout send_invites_dialog_button_1_layout;
    private TextView send_invites_dialog_title_tv;
    private TextView send_invites_dialog_button_2_layout_tv2;
    private TextView send_invites_dialog_button_2_layout_tv1;
    private TextView send_invites_dialog_button_1_layout_tv2;
    private TextView send_invites_dialog_button_1_layout_tv1;
    private Button send_invites_dialog_button_1_button;
    private Button send_invites_dialog_button_2_button;
    private DialogFinishedListener listener;
    /**
     * The counts start at 0, so any count never set leaves its line blank.
     */
    private int totalPhoneSelected;
    private int totalEmailSelected;
    private int totalPhoneAvail;
    private int totalEmailAvail;

    public SendInvitesDialog(Context context, DialogFinishedListener l) {
        super(context);
        listener = l;
    }

    /**
     * Needs initUI to have run first, or the text views are still null. The button 1 layout shows
     * the selected counts and the button 2 layout shows the available counts. For example,
     * totalPhoneSelected = 3 gives "Total Number of Phone Numbers Selected: 3", while 0 or a
     * negative value gives an empty line.
     */
    private void initTVs() {
        if (totalPhoneSelected > 0) {
            send_invites_dialog_button_1_layout_tv1.setText(TOTAL_PHONE_SELECTED + totalPhoneSelected);
        } else {
            send_invites_dialog_button_1_layout_tv1.setText("");
        }
        if (totalEmailSelected > 0) {
            send_invites_dialog_button_1_layout_tv2.setText(TOTAL_EMAIL_SELECTED + totalEmailSelected);
        } else {
            send_invites_dialog_button_1_layout_tv2.setText("");
        }
        if (totalPhoneAvail > 0) {
            send_invites_dialog_button_2_layout_tv1.setText(TOTAL_PHONE_AVAIL + totalPhoneAvail);
        } else {
            send_invites_dialog_button_2_layout_tv1.setText("");
        }
        if (totalEmailAvail > 0) {
            send_invites_dialog_button_2_layout_tv2.setText(TOTAL_EMAIL_AVAIL + totalEmailAvail);
        } else {
            send_invites_dialog_button_2_layout_tv2.setText("");
        }
    }

    /**
     * findViewById searches the dialog's content view, so this must come after setContentView in
     * onCreate; otherwise every lookup returns null.
     */
    private void initUI() {
        send_invites_dialog_main_layout = (RelativeLayout) findViewById(R.id.send_invites_dialog_main_layout);
        send_invites_dialog_button_1_layout = (RelativeLayout) findViewById(R.id.send_invites_dialog_button_1_layout);
        send_invites_dialog_button_2_layout = (RelativeLayout) findViewById(R.id.send_invites_dialog_button_2_layout);
        send_invites_dialog_title_tv = (TextView) findViewById(R.id.send_invites_dialog_title_tv);
        send_invites_dialog_button_2_layout_tv2 = (TextView) findViewById(R.id.send_invites_dialog_button_2_layout_tv2);
        send_invites_dialog_button_2_layout_tv1 = (TextView) findViewById(R.id.send_invites_dialog_button_2_layout_tv1);
        send_invites_dialog_button_1_layout_tv2 = (TextView) findViewById(R.id.send_invites_dialog_button_1_layout_tv2);
        send_invites_dialog_button_1_layout_tv1 = (TextView) findViewById(R.id.send_invites_dialog_button_1_layout_tv1);
        send_invites_dialog_button_1_button = (Button) findViewById(R.id.send_invites_dialog_button_1_button);
        send_invites_dialog_button_2_button = (Button) findViewById(R.id.send_invites_dialog_button_2_button);

        // Clearing the transformation method drops any text transformation, such as all-caps, that
        // the button style might apply, so each label shows the layout text unchanged.
        send_invites_dialog_button_1_button.setTransformationMethod(null);
        send_invites_dialog_button_2_button.setTransformationMethod(null);

        // Both buttons share this listener, and onClick tells them apart by view id.
        send_invites_dialog_button_1_button.setOnClickListener(this);
        send_invites_dialog_button_2_button.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.send_invites_dialog_button_1_button:
                listener.onDialogFinished(null, DESELECT_ALL);
                break;
            case R.id.send_invites_dialog_button_2_button:
                listener.onDialogFinished(null, SELECT_ALL);
                break;
            default:
                // An unknown id only logs: the listener is not called, but the dialog is still
                // dismissed below.
                AppLog.log("DEFAULT HIT ON SEND INVITES DIALOG");
                break;
        }
        // Runs after every click, so the dialog closes whichever branch was taken.
        dismiss();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must be set before initUI looks up its views, and initTVs needs those views.
        setContentView(R.layout.send_invites_dialog);
        initUI();
        initTVs();
    }

    /**
     * These setters only store the value; the text views are filled from it in onCreate.
     */
    public void setTotalEmailSelected(int num) {
        totalEmailSelected = num;
    }

    public void setTotalPhoneSelected(int num) {
        totalPhoneSelected = num;
    }

    public void setTotalEmailAvail(int num) {
        totalEmailAvail = num;
    }

    public void setTotalPhoneAvail(int num) {
        totalPhoneAvail = num;
    }
}
