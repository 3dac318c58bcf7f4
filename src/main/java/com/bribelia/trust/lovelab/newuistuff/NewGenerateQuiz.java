/*
 * Runs an identity-proof quiz. onCreate sets up the toolbar, then initView shows a progress dialog
 * and starts GenerateQuizTask, whose result arrives in the generateQuiz listener. That listener
 * handles error results: a 666 status clears prefs and restarts at LandingPage, and a provider
 * error string closes the screen. It shows a no-quiz dialog for null, empty or unexpected results,
 * and otherwise fills the list through QuizAdapter. The shared quizAnswer request collects the
 * quiz identifiers and the adapter's answer list. The toolbar checkmark hands it to QuizVerifier
 * once at least four answers are present.
 */
package com.bribelia.trust.lovelab.newuistuff;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.bribelia.trust.lovelab.R;
import com.bribelia.trust.lovelab.chatcallbacks.ApiErrorException;
import com.bribelia.trust.lovelab.chatcallbacks.AppConstants;
import com.bribelia.trust.lovelab.datapersist.PersistenceHelper;
import com.bribelia.trust.lovelab.entity.QuizQuestion;
import com.bribelia.trust.lovelab.entity.Quiz;
import com.bribelia.trust.lovelab.entity.VerifyRequest;
import com.bribelia.trust.lovelab.fromoldapp.LandingPage;
import com.bribelia.trust.lovelab.fromoldapp.MyApplication;
import com.bribelia.trust.lovelab.fromoldapp.adapters.QuizAdapter;
import com.bribelia.trust.lovelab.fromoldapp.backend.GenerateQuizTask;
import com.bribelia.trust.lovelab.fromoldapp.backend.QuizVerifier;
import com.bribelia.trust.lovelab.fromoldapp.utils.AppUtils;
import com.bribelia.trust.lovelab.fromoldapp.utils.Logger;
import com.bribelia.trust.lovelab.fromoldapp.utils.TaskCompleteListener;
import com.bribelia.trust.lovelab.fromoldapp.utils.ProgressDialogs;
import com.bribelia.trust.lovelab.fromoldapp.utils.TrustLevelDialog;
import com.bribelia.trust.lovelab.fromoldapp.utils.UserProfilePrefs;
import com.bribelia.trust.lovelab.misc.AppLog;
import com.bribelia.trust.lovelab.utilities.AccessibilityUtils;
import com.bribelia.trust.lovelab.utilities.ListUtils;
import com.bribelia.trust.lovelab.utilities.StringUtils;
import com.bribelia.trust.lovelab.utilities.ToolbarUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * Shows the identity proof quiz and submits the selected answers.
 */
public class NewGenerateQuiz extends AppCompatActivity {

    private Toolbar app_bar;
    private TextView app_bar_title;
    private ImageView app_bar_top_right_button;

    private UserProfilePrefs mShared;
    private ListView mQuizList;
    private QuizAdapter adpt;
    /**
     * Request built up across the flow. Identifiers are set when the quiz loads, the answer list
     * is whatever adpt.getAnswer() returns, and the checkmark handler reads it on each click.
     */
    private VerifyRequest quizAnswer = new VerifyRequest();
    private void backHit() {
        // Same close sequence as the back key and menu items: finish, then the close animation,
        // with any failure of the override ignored.
        finish();
        try {
            overridePendingTransition(0, R.anim.activity_close_exit);
        } catch (Exception ignored) {}
    }

    private void initView() {
        mQuizList = findViewById(R.id.quiz_list);
        mShared = new UserProfilePrefs(this, this);

        // The dialog stays up until onTaskComplete dismisses it, which is the first thing done on
        // every result path.
        ProgressDialogs.showProgressDialog(this, -1L);
        // The task reports back through the generateQuiz field. That field is initialized when the
        // instance is constructed, before onCreate runs, so it is never null here.
        new GenerateQuizTask(this, generateQuiz).execute();
    }

    public void onClickRadioButton(View v) {
        // Only logs the click; no answer state is changed here.
        Logger.error("click handle");
    }

    TaskCompleteListener generateQuiz = new TaskCompleteListener() {

        @Override
        public void onTaskComplete(Object result) {
            // Dismissed before any branching so the spinner is gone on every path, including the
            // early returns below.
            ProgressDialogs.dismissProgressDialog();
            if(result != null && result instanceof ApiErrorException) {
                ApiErrorException ex = (ApiErrorException) result;
                // A 666 status clears all persisted prefs and starts LandingPage with NEW_TASK,
                // CLEAR_TOP and CLEAR_TASK. The existing task stack is discarded, so the user
                // cannot navigate back to this quiz.
                if(ex.getStatusCode() == 666) {

                    // logged out
                    PersistenceHelper.deleteAllPrefsData(true);
                    Intent intent = new Intent(NewGenerateQuiz.this, LandingPage.class);
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                    AppLog.toast(NewGenerateQuiz.this, MyApplication.getAppContext().getString(R.string.login_expired));
                    startActivity(intent);
                    return;
                } else {

                    // if the error is LN, we want to display a toast about the service provider issue, and then close the activity

                    String err = ex.getErr();
                    // Only an error string equal to the provider-error resource, ignoring case,
                    // closes the screen. Any other ApiErrorException falls through to the final
                    // else and shows the no-quiz dialog.
                    if (!StringUtils.isNullOrEmpty(err) && (err.equalsIgnoreCase(getString(R.string.lexis_nexis_error_1)))) {
                        AppLog.toast(NewGenerateQuiz.this, "It looks like we are having communication issues with our service provider. Please wait a bit and try again later.");
                        finish();
                        return;
                    }

                }
            }
            if(result == null) {
                setNoQuizPopup();
            } else if (result instanceof Quiz) {
                try {
                    List<QuizQuestion> questions = new ArrayList<>();
                    Quiz quiz = (Quiz) result;
                    // Identifiers are copied into quizAnswer before the questions are checked, so
                    // they are set even when the empty-question dialog is shown.
                    quizAnswer.setTransactionID(quiz.getTransactionID());
                    quizAnswer.setLexisNexisID(quiz.getLexisNexisID());
                    quizAnswer.setQuizId(quiz.getQuizId());
                    quizAnswer.setResponseUniqueId(quiz.getResponseUniqueId());
                    if(null != quiz) {
                        QuizQuestion[] questionArray = quiz.getQuestion();
                        // A null or zero-length question array shows the no-quiz dialog instead of
                        // an empty list.
                        if(ListUtils.isArrayNullOrEmpty(questionArray)) {
                            setNoQuizPopup();
                        } else {
                            for(QuizQuestion q : questionArray) {
                                questions.add(q);
                            }
                            adpt = new QuizAdapter(NewGenerateQuiz.this, questions);
                            mQuizList.setAdapter(adpt);
                            // The answer list is taken from the adapter right after it is
                            // attached. The checkmark handler checks its size on each click.
                            quizAnswer.setAnswers(adpt.getAnswer());
                        }
                    }
                } catch (NullPointerException e) {
                    // A NullPointerException anywhere in the block above ends in the no-quiz
                    // dialog rather than an uncaught crash.
                    setNoQuizPopup();
                }

            } else {
                setNoQuizPopup();
            }

        }

    };

    private void setNoQuizPopup() {
        AppLog.log("no quiz");
        TrustLevelDialog cd = new TrustLevelDialog(this, this);
        Window window = cd.getWindow();
        WindowManager.LayoutParams wlp = window.getAttributes();
        // Level 408 is passed to the dialog before it is shown.
        cd.setlvl(408);
        // Clearing FLAG_DIM_BEHIND from the window attributes keeps the screen behind the dialog
        // undarkened.
        wlp.flags &= ~WindowManager.LayoutParams.FLAG_DIM_BEHIND;
        window.setAttributes(wlp);
        cd.show();
    }


    private void setupToolbar() {
        app_bar = findViewById(R.id.app_bar);
        setSupportActionBar(app_bar);
        app_bar_title = app_bar.findViewById(R.id.app_bar_title);
        app_bar_top_right_button = app_bar.findViewById(R.id.app_bar_top_right_button);
        // The top-right button is the submit control and shows a checkmark.
        app_bar_top_right_button.setImageResource(R.drawable.ic_checkmark_selected);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeButtonEnabled(true);
        getSupportActionBar().setDisplayShowTitleEnabled(false);
        getSupportActionBar().setHomeAsUpIndicator(ToolbarUtils.getToolbarBackArrow(this, AppConstants.COLOR_WHITE));
        app_bar_title.setText("Identity Proof");
        app_bar_title.setContentDescription("Identity Proof");
        app_bar_title.setTextColor(AppConstants.COLOR_WHITE);
        app_bar.setBackgroundColor(AppConstants.COLOR_LOVE_LAB_PINK);
        AppUtils.setFont(this, app_bar_title, null, null, false);
        AccessibilityUtils.setBackButtonContentDescription(this);
        app_bar_top_right_button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(quizAnswer == null) {
                    AppLog.toast(NewGenerateQuiz.this, "An error occurred. Please check your network connection");
                } else if(!quizAnswer.getAnswers().isEmpty() && quizAnswer.getAnswers().size() >= 4) {
                    new QuizVerifier(NewGenerateQuiz.this, quizAnswer).execute();
                    mQuizList.setVisibility(View.INVISIBLE);
                } else {
                    Toast.makeText(NewGenerateQuiz.this, "Please select an answer to every question", Toast.LENGTH_SHORT).show();
                }
            }
        });
        // Stays enabled after a submit, so the answer-count check above runs on every tap.
        app_bar_top_right_button.setEnabled(true);
        app_bar.bringToFront();

    }

    //region PUBLIC METHODS
    @Override
    public void onBackPressed() {
        backHit();
    }
    //endregion

    //region LIFECYCLE METHODS
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.quiz_list);
        // The quiz request starts only after the layout and toolbar exist. There is no saved-state
        // check, so a recreated activity requests a new quiz.
        setupToolbar();
        initView();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The switch has only a default branch, so every item, including home/up, goes through
        // backHit and is reported as handled.
        switch(item.getItemId()) {
            default:
                backHit();
                return true;
        }
    }
    //endregion
}
