/*
 * Shows the outcome of a photo verification attempt. onCreate reads the boolean "result" extra and
 * inflates either the pass or the failed layout, then wires one button. On failure, both image
 * URLs from the intent are shown, and the button or back just finishes to return to the previous
 * screen. On success, the button or back refetches the user with FetchUserTask and then opens
 * MainActivity after saving 6 under "entering_from_activity". Every creation records
 * "user_tried_photo_proof" in SharedPrefs.
 */
package com.bribelia.trust.lovelab.newuistuff;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.bribelia.trust.lovelab.R;
import com.bribelia.trust.lovelab.entity.UserProfile;
import com.bribelia.trust.lovelab.fromoldapp.backend.FetchUserTask;
import com.bribelia.trust.lovelab.fromoldapp.utils.AppUtils;
import com.bribelia.trust.lovelab.fromoldapp.utils.ProgressDialogs;
import com.bribelia.trust.lovelab.fromoldapp.utils.TaskCompleteListenerV2;
import com.bribelia.trust.lovelab.utilities.ImageUtilities;
import com.bribelia.trust.lovelab.utilities.SharedPrefs;
import com.squareup.picasso.Picasso;

public class NewVerifyPhotoResultActivity extends AppCompatActivity {

    /**
     * BL vars
     */
    private boolean successOrNot;
    /**
     * Holds the starting Intent itself; both init methods read its extras, so they must run after
     * onCreate assigns it.
     */
    private Intent extras;

    /**
     * UI vars
     */
    private TextView title;
    private TextView text_head1;
    private TextView text_head2;
    private TextView text_head3;
    private TextView text1;
    private TextView text2;
    private TextView mTryAgn;
    private ImageView mSlctImg;
    private ImageView mCamImg;
    private ImageView badge_imageView1;

    /**
     * UI set layout functions
     */
    private void initFailure() {
        String successImageUrl = extras.getStringExtra("successImageUrl");
        String failImageUrl = extras.getStringExtra("failImageUrl");

        //layout stuff
        mSlctImg = (ImageView) findViewById(R.id.select_img);
        mCamImg = (ImageView) findViewById(R.id.cam_pic);
        mTryAgn = (TextView) findViewById(R.id.try_again);
        text_head1 = (TextView) findViewById(R.id.text_head1);
        text_head2 = (TextView) findViewById(R.id.text_head2);
        text_head3 = (TextView) findViewById(R.id.text_head3);
        text1 = (TextView) findViewById(R.id.text1);
        text2 = (TextView) findViewById(R.id.text2);

        mTryAgn.setText("Let's Try Again");

        AppUtils.setFont(this, mTryAgn, null, null, false);
        AppUtils.setFont(this, text1, null, null, false);
        AppUtils.setFont(this, text2, null, null, false);

        AppUtils.setFont(this, text_head1, null, null, true);
        AppUtils.setFont(this, text_head2, null, null, true);
        AppUtils.setFont(this, text_head3, null, null, true);

        // The failed capture goes in the camera slot and the successful reference image in the
        // select slot, both with rounded corners.
        Picasso.with(this).load(failImageUrl).transform(new ImageUtilities.RoundedTransformation()).into(mCamImg);
        Picasso.with(this).load(successImageUrl).transform(new ImageUtilities.RoundedTransformation()).into(mSlctImg);

        //BL setting
        mTryAgn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                tryPhotoAgain();
            }
        });
    }

    private void initSuccess() {
        String successImageUrl = extras.getStringExtra("successImageUrl");
        mCamImg = (ImageView) findViewById(R.id.cam_pic);
        badge_imageView1 = (ImageView) findViewById(R.id.imageView1);
        mTryAgn = (TextView) findViewById(R.id.try_again);
        text_head1 = (TextView) findViewById(R.id.text_head1);
        text_head2 = (TextView) findViewById(R.id.text_head2);
        mTryAgn.setText("Done");
        DisplayMetrics displayMetrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
        int width = displayMetrics.widthPixels;
        int height = displayMetrics.heightPixels;
        int realWidth = (int) (0.4166 * width);
        int realHeight = (int) (0.2346 * height);

        text1 = (TextView) findViewById(R.id.text1);
        text2 = (TextView) findViewById(R.id.text2);

        //BL setting
        if (successImageUrl != null) {
            Picasso.with(this).load(successImageUrl).transform(new ImageUtilities.RoundedTransformation()).into(mCamImg);
            badge_imageView1.setVisibility(View.VISIBLE);
            // Keeps the badge drawn over the photo loaded just above.
            badge_imageView1.bringToFront();
        } else {
            mCamImg.setVisibility(View.INVISIBLE);
            badge_imageView1.setVisibility(View.INVISIBLE);
        }

        AppUtils.setFont(this, mTryAgn, null, null, false);
        AppUtils.setFont(this, text1, null, null, false);
        AppUtils.setFont(this, text2, null, null, false);
        AppUtils.setFont(this, text_head1, null, null, true);
        AppUtils.setFont(this, text_head2, null, null, true);

        mTryAgn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                successHit();
            }
        });
    }

    /**
     * Dismisses the dialog opened by successHit before leaving; the value 6 is saved before
     * startActivity so MainActivity can read it on start.
     */
    private void moveOnward() {
        ProgressDialogs.dismissProgressDialog();

        Intent intent = new Intent(NewVerifyPhotoResultActivity.this, MainActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
        SharedPrefs.save("entering_from_activity", 6);
        startActivity(intent);

        try {
            NewVerifyPhotoResultActivity.this.overridePendingTransition(R.anim.fragment_open_enter, 0);
        } catch (Exception e) {
        }
    }

    private void successHit() {
        // The dialog stays up until moveOnward dismisses it after the fetch returns.
        ProgressDialogs.showProgressDialog(NewVerifyPhotoResultActivity.this, "Loading", "Please Wait...");

        new FetchUserTask(this, new TaskCompleteListenerV2() {
            @Override
            public void onTaskCompleteV2(Object result) {
                //do nothing here
            }

            @Override
            public void onTaskCompleteV2(Object result, int type) {
                // Only type 1021 is acted on; if its result is not a UserProfile the cast throws,
                // "need_to_reload" is saved, and the user still reaches MainActivity.
                if (type == 1021) {
                    try {
                        UserProfile userProfile = (UserProfile) result;
                        moveOnward();
                    } catch (Exception e) {
                        SharedPrefs.save("need_to_reload", true);
                        moveOnward();
                    }
                }
            }
        }).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    private void tryPhotoAgain() {
        finish();
    }

    /**
     * Lifecycle methods
     */

    @Override
    public void onBackPressed() {
        // Back does the same as the screen's button: refetch and continue on success, or close on
        // failure.
        if (successOrNot) {
            successHit();
        } else {
            tryPhotoAgain();
        }
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Saved on every creation, whatever the result.
        SharedPrefs.save("user_tried_photo_proof", true);

        extras = getIntent();
        // A missing extra defaults to false, which shows the failure layout.
        successOrNot = extras.getBooleanExtra("result", false);
        if (successOrNot) {
            setContentView(R.layout.photo_pass);
            // The camera error flag is cleared only after a successful attempt.
            SharedPrefs.clearPref("error_in_custom_camera");
            initSuccess();
        } else {
            setContentView(R.layout.photo_failed);
            initFailure();
        }
    }
}
