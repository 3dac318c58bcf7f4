/*
 * Lets the user pick a new ID and checks it while they type. Each edit of six or more characters
 * restarts a 350 ms Timer. When the timer fires, the text goes through mHandler, which starts an
 * IdValidationTask on the thread pool. The task's result becomes the OK button's enabled state and
 * an animated available/unavailable label via manageOkButton. blockConfirm is raised while a check
 * is pending and cleared by manageOkButton, so OK is ignored in between. OK hands the trimmed text
 * to the listener as field 0.
 */
package com.bribelia.trust.lovelab.fromoldapp.utils;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.Window;
import android.widget.EditText;
import android.widget.TextView;

import com.hanks.htextview.HTextView;
import com.hanks.htextview.HTextViewType;
import com.bribelia.trust.lovelab.R;
import com.bribelia.trust.lovelab.api.ApiCalls;
import com.bribelia.trust.lovelab.chatcallbacks.ApiErrorException;
import com.bribelia.trust.lovelab.chatcallbacks.AppConstants;
import com.bribelia.trust.lovelab.chatcallbacks.UpdateListener;
import com.bribelia.trust.lovelab.fromoldapp.MyApplication;
import com.bribelia.trust.lovelab.misc.AppLog;
import com.bribelia.trust.lovelab.utilities.AccessibilityUtils;
import com.bribelia.trust.lovelab.utilities.AnimationUtils;
import com.bribelia.trust.lovelab.utilities.EditTextUtils;
import com.bribelia.trust.lovelab.utilities.StringUtils;

import java.util.Timer;
import java.util.TimerTask;

public class ChangeLoveLabIdDialog extends Dialog implements DialogInterface.OnDismissListener, TextWatcher, View.OnClickListener {

    private TextView change_llid_title;
    /**
     * Animated verdict label; it shows a verdict only when the length passed to manageOkButton is
     * at least 6, and is blanked otherwise.
     */
    private HTextView change_llid_result;

    private EditText change_llid_et;
    private TextView change_llid_cancel, change_llid_ok;

    private UpdateListener listener;
    private Context context;
    private Activity activity;

    /**
     * Debounce timer, replaced on every qualifying edit; cancelling it on dismiss stops a
     * scheduled check from firing after the dialog closes.
     */
    private Timer timer;
    private AccessibilityUtils.DelayedTask pauseAsync;
    private Handler mHandler;
    /**
     * True from the moment a six-plus character edit is seen until manageOkButton runs, so OK
     * cannot confirm text whose check has not come back.
     */
    private boolean blockConfirm;

    /**
     * The activity owns the dialog window; the separate context is used for fonts, strings and the
     * curse-word lookup.
     */
    public ChangeLoveLabIdDialog(Activity activityContext, Context context, UpdateListener listener) {
        super(activityContext);
        this.context = context;
        activity = activityContext;
        this.listener = listener;
        MyApplication.isdialogopen = true;
        setOnDismissListener(this);
    }

    private void initUI() {
        // Created inside initUI, which onCreate calls, so messages are handled on that thread and
        // the task callback can touch views. Each message carries the text under the key "str".
        mHandler = new Handler() {
            @Override
            public void handleMessage(android.os.Message msg) {
                super.handleMessage(msg);
                try {
                    Bundle b = msg.getData();
                    final String idText = b.getString("str");
                    new IdValidationTask(idText, new TaskCompleteListener() {
                        @Override
                        public void onTaskComplete(Object result) {
                            // Drops stale results: if the user kept typing after this check was
                            // scheduled, the field no longer equals idText, so only the newest
                            // check updates the UI. A check for "abcdef" that returns after the
                            // field became "abcdefg" is ignored.
                            if (!idText.equals(EditTextUtils.getFromEditText(change_llid_et))) {
                                return;
                            }
                            if (result != null) {

                                // An API error is only logged. The button keeps its previous state
                                // and blockConfirm stays true, so OK stays ignored until
                                // manageOkButton runs again.
                                if (result instanceof ApiErrorException) {
                                    AppLog.m("LLE MESSAGE = " + ((ApiErrorException)result).getMessage());
                                } else if (result instanceof Boolean) {

                                    boolean bool = true;
                                    if ((Boolean)result == null) {
                                        bool = false;
                                    } else if ((Boolean)result == false) {
                                        AppLog.m("checking curse word");
                                        if ( StringUtils.isCurseWord(context, idText)) {
                                            AppLog.m("bool2 == true");
                                            bool = false;
                                        } else {
                                            AppLog.m("bool2 == false");
                                            bool = true;
                                        }

                                    } else {
                                        bool = false;
                                    }

                                    manageOkButton(bool, idText.length());

                                } else {
                                    AppLog.m("no clue how this happened...");
                                }
                            }
                        }
                    }).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            };
        };

        change_llid_result = (HTextView) findViewById(R.id.change_llid_result);
        change_llid_title = (TextView) findViewById(R.id.change_llid_title);
        change_llid_cancel = (TextView) findViewById(R.id.change_llid_cancel);
        change_llid_ok = (TextView) findViewById(R.id.change_llid_ok);
        change_llid_et = (EditText) findViewById(R.id.change_llid_et);

        change_llid_result.setAnimateType(HTextViewType.SCALE);

        try {
            AppUtils.setFont(context, new TextView[]{change_llid_cancel, change_llid_ok}, false);
            AppUtils.setFont(context, new TextView[]{change_llid_title}, true);;
        } catch (Exception ignored) {

        }

        change_llid_cancel.setOnClickListener(this);
        change_llid_ok.setOnClickListener(this);
        change_llid_et.addTextChangedListener(this);
    }

    /**
     * Single place that sets the OK button and verdict label. bool chooses enabled black or
     * disabled light grey. length decides whether the verdict is shown, so 0 from onCreate or 4
     * while typing only blanks the label. It always clears blockConfirm because each caller brings
     * a finished decision.
     */
    private void manageOkButton(boolean bool, int length) {
        blockConfirm = false;
        if (bool) {

            change_llid_ok.setTextColor(AppConstants.COLOR_BLACK);
            change_llid_ok.setEnabled(true);

            if (length >= 6) {
                AnimationUtils.animateMyView(change_llid_result, 300, AppConstants.IN_PULSE);
                 change_llid_result.animateText(context.getString(R.string.available));
                 change_llid_result.setTextColor(AppConstants.COLOR_GREEN);
            } else {
                change_llid_result.setText("");
            }

        } else {

            change_llid_ok.setTextColor(AppConstants.COLOR_LIGHT_GREY);
            change_llid_ok.setEnabled(false);

            if (length >= 6) {
                AnimationUtils.animateMyView(change_llid_result, 300, AppConstants.IN_PULSE);
                change_llid_result.animateText(context.getString(R.string.unavailable));
                change_llid_result.setTextColor(AppConstants.COLOR_LIGHT_GREY);
            } else {
                change_llid_result.setText("");
            }

        }
    }

    @Override
    public void onClick(View v) {

        switch (v.getId()) {

            case R.id.change_llid_cancel: {
                this.dismiss();
                break;
            }

            case R.id.change_llid_ok: {

                // Ignored while a check is pending. Empty text is never reported; other text is
                // trimmed, sent to the listener as field 0, and only then is the dialog closed.
                if (!blockConfirm) {
                    String id = EditTextUtils.getFromEditText(change_llid_et);
                    if (!StringUtils.isNullOrEmpty(id)) {
                        id = id.trim();
                        listener.updateDetails(0, id);
                        this.dismiss();
                    }
                }
                break;
            }
        }
    }

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // requestWindowFeature has to come before setContentView, and initUI has to come after it
        // because it looks up views in that layout.
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        this.setCanceledOnTouchOutside(false);
        this.setContentView(R.layout.change_love_lab_id_dialog);
        initUI();
        timer = null;
        blockConfirm = false;
        // Starts with OK disabled and the verdict blank until the first check finishes.
        manageOkButton(false, 0);
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        MyApplication.isdialogopen = false;
        // timer stays null until the first six-character edit, hence the check.
        if (timer != null) {
            timer.cancel();
        }
        this.dismiss();
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(final CharSequence s, int start, int before, int count) {
        String currentValue = "";
        // Text shorter than six characters is rejected at once without an API call; empty text
        // changes nothing.
        if (EditTextUtils.isFieldValid(change_llid_et)) {
            currentValue = EditTextUtils.getFromEditText(change_llid_et);

            if (!StringUtils.isNullOrEmpty(currentValue)) {
                if (currentValue.length() < 6) {
                    manageOkButton(false, currentValue.length());
                } else {
                    blockConfirm = true;


                    // A cancelled Timer cannot schedule again, so it is replaced; this debounces
                    // typing so only the last edit within 350 ms sends a message. The text is
                    // captured now so the later check and the stale-result test use the same
                    // value.
                    if (timer == null) {
                        timer = new Timer();
                    }

                    timer.cancel();
                    timer = new Timer();
                    final String idText = currentValue;
                    timer.schedule(new TimerTask() {
                        @Override
                        public void run() {
                            // TimerTask runs on the Timer's own thread, so the text is posted to
                            // mHandler instead of touching views or starting the task here.
                            android.os.Message msg = new android.os.Message();
                            Bundle b = new Bundle();
                            b.putString("str", idText);
                            msg.setData(b);
                            mHandler.sendMessage(msg);
                        }

                    }, 350);
                }
            }
        }



    }

    @Override
    public void afterTextChanged(Editable s) {
    }


    /**
     * Calls ApiCalls.validateLoveLabId off the main thread and reports through a
     * TaskCompleteListener either the Boolean or the caught ApiErrorException.
     */
    class IdValidationTask extends AsyncTask<Void, Void, Boolean> {

        private String idToCheck;
        private TaskCompleteListener localListener;

        private ApiErrorException lastException = null;

        public IdValidationTask(String idToCheck, TaskCompleteListener localListener) {
            this.idToCheck = idToCheck;
            this.localListener = localListener;
        }

        @Override
        protected Boolean doInBackground(Void... voids) {

            Boolean bool = false;

            try {
                bool = ApiCalls.validateLoveLabId(idToCheck);
                // A null API answer becomes true, which the dialog callback treats as unavailable.
                if (bool == null) {
                    bool = true;
                }
            } catch (ApiErrorException apiErrorException) {
                // Keeps the exception for onPostExecute and returns null to mark the failure.
                lastException = apiErrorException;
                if ( apiErrorException.getStatusCode() == 666 ) {
                    bool = null;
                } else {
                    bool = null;
                }
            }

            return bool;
        }

        @Override
        protected void onPostExecute(Boolean result) {
            super.onPostExecute(result);
            // Runs on the main thread; a null result with a stored exception is replaced by the
            // exception, so the callback can tell a failure from a verdict.
            if (result == null && lastException != null ) {
                localListener.onTaskComplete(lastException);
            } else {
                localListener.onTaskComplete(result);
            }
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();

        }
    }

}
