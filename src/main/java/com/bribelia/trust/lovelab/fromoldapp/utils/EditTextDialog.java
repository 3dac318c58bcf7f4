/*
 * A reusable one-field text dialog whose title, hint, input type and save behaviour depend on
 * which profile field it edits. setWhich sets the public flags, and onCreate reads them for title
 * and hint, so setWhich must run before the dialog is shown. setBody, setinitial, setTitle and
 * setInputType use views created in onCreate, so they must run after it. On OK the flags are
 * checked in the order dating, firstName, zipcode, lovelabid, and a matching branch normally ends
 * the click. Otherwise the text is saved as field 11, or 12 for occupation.
 */
package com.bribelia.trust.lovelab.fromoldapp.utils;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.text.InputType;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TextView;

import com.bribelia.trust.lovelab.R;
import com.bribelia.trust.lovelab.chatcallbacks.AppConstants;
import com.bribelia.trust.lovelab.chatcallbacks.UpdateListener;
import com.bribelia.trust.lovelab.fromoldapp.MyApplication;
import com.bribelia.trust.lovelab.misc.AppLog;
import com.bribelia.trust.lovelab.utilities.StringUtils;

public class EditTextDialog extends Dialog implements
        android.content.DialogInterface.OnDismissListener, View.OnClickListener {

    /**
     * Field selectors; setWhich only ever sets them to true, so several can be on at once and the
     * earliest in onClick's order handles the click.
     */
    public boolean occupation;
    public boolean firstName;
    public boolean dating;
    public boolean zipcode;
    public boolean lovelabid;
    /**
     * Assigned in onCreate; setters that use it must not run before then.
     */
    EditText aboutme;
    TextView title, cancel, ok;
    Activity activity;
    Context mContext;
    private UpdateListener listener;

    public EditTextDialog(Activity activityContext, Context context, UpdateListener listener) {
        super(activityContext);
        mContext = context;
        activity = activityContext;
        MyApplication.isdialogopen = true;
        setOnDismissListener(this);
        this.listener = listener;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ok:
                // Default code 11 for a generic field, changed to 12 for occupation; used only if
                // no branch below breaks out first.
                int field = 11;
                if (occupation) {
                    field = 12;
                }

                // Dating and first-name values are reported as fields 13 and 14 through
                // updateDetails only, with no updateApi call.
                if (dating) {
                    listener.updateDetails(13, aboutme.getText().toString());
                    EditTextDialog.this.dismiss();
                    break;
                }

                if (firstName) {
                    listener.updateDetails(14, aboutme.getText().toString());
                    EditTextDialog.this.dismiss();
                    break;
                }


                if (zipcode) {
                    try {
                        int length;
                        String temp = aboutme.getText().toString();
                        if (temp == null) {
                            length = 0;
                        } else {
                            length = temp.length();
                        }
                        // Counts characters only: "1234" or "123456" keep the dialog open with a
                        // toast, while any five characters are saved as field 14. A break inside
                        // the try leaves the switch, skipping the generic save below.
                        if (length != 5) {
                            AppLog.toast(mContext, "Your Zip / Postal code must be 5 digits. Please check your information and try again");
                            break;
                        } else {
                            listener.updateDetails(14, aboutme.getText().toString());
                            EditTextDialog.this.dismiss();
                            break;
                        }
                    } catch (Exception ignored) {
                    }
                }

                if (lovelabid) {
                    try {
                        String id = aboutme.getText().toString();
                        int length;
                        if (StringUtils.isNullOrEmpty(id)) {
                            length = 0;
                        } else {
                            length = id.length();
                        }
                        // A six-character ID starts CurseWordCheckTask and ends the click. The
                        // dialog stays open until the callback reports status 1053, which saves
                        // the ID as field 14 and dismisses; 1054 leaves it open.
                        if (length != 6) {
                            AppLog.toast(mContext, "Your new Love Lab ID must be 6 digits in length.");
                            break;
                        } else {
                            new CurseWordCheckTask(mContext, id, new TaskCompleteListenerV2() {
                                @Override
                                public void onTaskCompleteV2(Object result) {
                                    // Always a no-op
                                }

                                @Override
                                public void onTaskCompleteV2(Object result, int statusCode) {

                                    switch (statusCode) {
                                        case 1054:
                                            break;

                                        case 1053:
                                            listener.updateDetails(14, aboutme.getText().toString());
                                            EditTextDialog.this.dismiss();
                                            break;
                                    }


                                }
                            }).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                            break;
                        }
                    } catch (Exception ignored) {
                    }
                }

                // Generic path: the value goes to both updateDetails and updateApi with the same
                // field code and 100 as the third argument, then the dialog closes.
                listener.updateDetails(field, aboutme.getText().toString());
                listener.updateApi(field, aboutme.getText().toString(), 100, null);
                EditTextDialog.this.dismiss();

                break;
            case R.id.cncl:

                EditTextDialog.this.dismiss();
                break;
            default:
                break;
        }

    }

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        this.setCanceledOnTouchOutside(false);
        this.setContentView(R.layout.freetextdialog);
        aboutme = (EditText) findViewById(R.id.aboutmetxt);
        title = (TextView) findViewById(R.id.title);
        // A later flag block overwrites an earlier one's title and hint, so with several flags set
        // the text shown comes from the last block that matches.
        if (occupation) {
            title.setText("Occupation");
        }

        if (dating) {
            title.setText("Dating Site ID / Code");
            aboutme.setHint("ID, Handle, or Screen Name for the dating site.");
            aboutme.setHintTextColor(AppConstants.COLOR_LIGHT_GREY);
        }


        if (firstName) {
            title.setText("Enter Your First Name");
            aboutme.setHint("Bob");
            aboutme.setHintTextColor(AppConstants.COLOR_LIGHT_GREY);
        }


        if (zipcode) {
            title.setText("Enter Your Zip / Postal Code");
            aboutme.setHint("12345");
            aboutme.setHintTextColor(AppConstants.COLOR_LIGHT_GREY);
        }


        if (lovelabid) {
            title.setText("Choose a new Love Lab ID (Must be 6 digits long)");
            aboutme.setHint("123456");
            aboutme.setHintTextColor(AppConstants.COLOR_LIGHT_GREY);
        }

        cancel = (TextView) findViewById(R.id.cncl);
        ok = (TextView) findViewById(R.id.ok);

        // Fonts are applied with the activity rather than mContext.
        AppUtils.setFont(activity, title, null, null, false);
        AppUtils.setFont(activity, cancel, null, null, false);
        AppUtils.setFont(activity, ok, null, null, false);
        AppUtils.setFont(activity, null, aboutme, null, false);

        cancel.setOnClickListener(this);
        ok.setOnClickListener(this);
        aboutme.setFocusableInTouchMode(true);
        aboutme.requestFocus();

        // Forces the soft keyboard open for the focused field; any failure is printed and ignored.
        try {
            ((InputMethodManager) mContext.getSystemService(Context.INPUT_METHOD_SERVICE)).toggleSoftInputFromWindow(aboutme.getApplicationWindowToken(), InputMethodManager.SHOW_FORCED, 0);
        } catch (Exception e) {
            e.printStackTrace();
        }

        // Add OnGlobalLayoutListener
        ViewTreeObserver observer = aboutme.getViewTreeObserver();
        if (observer.isAlive()) {
            // Focus is requested again on every global layout pass, not only once.
            observer.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                @Override
                public void onGlobalLayout() {

                    aboutme.setFocusableInTouchMode(true);
                    aboutme.requestFocus();

                }

            });
        }

    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        MyApplication.isdialogopen = false;
    }

    public void setBody(String body) {
        aboutme.setText(body);
    }

    /**
     * An explicit type wins. Otherwise zipcode gives numeric input, firstName a person-name
     * keyboard, and anything else plain text. It reads the flags and the field, so call it after
     * setWhich and onCreate.
     */
    public void setInputType(Integer t) {
        int inputT = InputType.TYPE_CLASS_TEXT;
        if (t != null) {
            inputT = t;
        } else if (zipcode) {
            inputT = InputType.TYPE_CLASS_NUMBER;
        } else if (firstName) {
            inputT = InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PERSON_NAME;
        }
        aboutme.setInputType(inputT);
    }

    public void setTitle(String title) {
        this.title.setText(title);
    }

    /**
     * Matching ignores case, so "ZipCode" sets zipcode. Null, empty or unknown values set nothing,
     * and the dialog then saves as generic field 11.
     */
    public void setWhich(String which) {
        if (!StringUtils.isNullOrEmpty(which)) {
            if (which.equalsIgnoreCase("occupation")) {
                occupation = true;
            }
            if (which.equalsIgnoreCase("dating")) {
                dating = true;
            }
            if (which.equalsIgnoreCase("firstName")) {
                firstName = true;
            }
            if (which.equalsIgnoreCase("zipcode")) {
                zipcode = true;
            }

            if (which.equalsIgnoreCase("lovelabid")) {
                lovelabid = true;
            }
        }
    }


    /**
     * Shows a progress dialog while StringUtils.isCurseWord runs in the background, then reports
     * status 1054 for a null or empty result and 1053 for anything else.
     */
    class CurseWordCheckTask extends AsyncTask<Void, Void, String> {

        private String idToCheck;
        private TaskCompleteListenerV2 localListener;
        private Context context;

        CurseWordCheckTask(Context context, @NonNull String idToCheck, @NonNull TaskCompleteListenerV2 localListener) {
            this.idToCheck = idToCheck;
            this.context = context;
            this.localListener = localListener;
        }

        @Override
        protected String doInBackground(Void... voids) {

            if (StringUtils.isCurseWord(context, idToCheck)) {
                return null;
            } else {
                return null;
            }
        }

        @Override
        protected void onPostExecute(String result) {
            // Hides the progress dialog shown in onPreExecute before the listener is called.
            ProgressDialogs.dismissProgressDialog();
            super.onPostExecute(result);
            if (StringUtils.isNullOrEmpty(result)) {
                localListener.onTaskCompleteV2(result, 1054);
            } else {
                localListener.onTaskCompleteV2(result, 1053);
            }
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            if (context != null) {
                ProgressDialogs.showProgressDialog(context);
            }
        }
    }

    /**
     * Unlike setBody, a null value is ignored and the current text is kept.
     */
    public void setinitial(String initial) {
        if (initial != null) {
            aboutme.setText(initial);
        }
    }

    /**
     * A null hint is ignored, keeping the hint set in onCreate.
     */
    public void setinitialHint(String initial) {
        if (initial != null) {
            aboutme.setHint(initial);
        }
    }
}
