/*
 * Shows the guest-mode terms screen. It inflates the layout, renders an HTML sentence linking the
 * privacy policy and the terms of service, and records an analytics hit. Tapping the agree text
 * stores the guest-mode flag in SharedPrefs, opens MainActivity and closes this screen.
 */
package com.bribelia.trust.lovelab.newuistuff;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;
import android.text.method.LinkMovementMethod;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bribelia.trust.lovelab.R;
import com.bribelia.trust.lovelab.fromoldapp.MyApplication;
import com.bribelia.trust.lovelab.utilities.SharedPrefs;
import com.bribelia.trust.lovelab.utilities.StringUtils;

public class ActivityTermsOfService extends AppCompatActivity implements
        View.OnClickListener {

    private RelativeLayout terms_of_service_layout_top_layout;
    private RelativeLayout terms_of_service_layout_bottom_layout;
    private ImageView terms_of_service_layout_image;
    private TextView terms_of_service_layout_tos_tv;
    private TextView terms_of_service_layout_agree_tv;

    /**
     * These two constants are opening anchor tags only. PRIVACY_POLICY_TOS_TEXT pairs each one
     * with URL_TAG_END around its label, so any edit must keep each tag closed.
     */
    public static final String URL_PRIVACY_POLICY = "<a href=http://www.matchapp.example/privacypolicy>";
    public static final String URL_TERMS_OF_SERVICE = "<a href=http://www.matchapp.example/termsofuse>";
    public static final String URL_TAG_END = "</a>";
    public static final String PRIVACY_POLICY_TOS_TEXT = "By continuing, you agree to the " + ActivityTermsOfService.URL_PRIVACY_POLICY + "Privacy Policy" + ActivityTermsOfService.URL_TAG_END +
            " & " + ActivityTermsOfService.URL_TERMS_OF_SERVICE + "Terms of Service" + ActivityTermsOfService.URL_TAG_END;


    @Override
    protected void onCreate(
            @Nullable Bundle savedInstanceState) {
        super.onCreate(
                savedInstanceState);
        setContentView(
                R.layout.terms_of_service_layout_page);
        // init must run first. setupText and setupListeners dereference the view fields it fills
        // and would throw NullPointerException otherwise.
        init();
        setupText();
        setupListeners();
        makeAnalyticsHit();
    }

    private void init() {
        terms_of_service_layout_top_layout = (RelativeLayout) findViewById(
                R.id.terms_of_service_layout_top_layout);
        terms_of_service_layout_bottom_layout = (RelativeLayout) findViewById(
                R.id.terms_of_service_layout_bottom_layout);
        terms_of_service_layout_image = (ImageView) findViewById(
                R.id.terms_of_service_layout_image);
        terms_of_service_layout_tos_tv = (TextView) findViewById(
                R.id.terms_of_service_layout_tos_tv);
        terms_of_service_layout_agree_tv = (TextView) findViewById(
                R.id.terms_of_service_layout_agree_tv);
    }

    private void setupListeners() {
        terms_of_service_layout_agree_tv.setOnClickListener(
                this);
    }

    private void setupText() {
        StringUtils.setTextWithHtml(terms_of_service_layout_tos_tv,
                PRIVACY_POLICY_TOS_TEXT,
                true);
        // Without LinkMovementMethod the anchors still render as links, but tapping them does
        // nothing.
        terms_of_service_layout_tos_tv.setMovementMethod(
                LinkMovementMethod.getInstance());
    }

    private void makeAnalyticsHit() {
        // onCreate calls this, so a hit is sent each time the activity is created, including
        // re-creation after a configuration change.
        MyApplication.getInstance().makeAnalyticsHit(
                "TERMS OF SERVICE GUEST MODE");
    }

    @Override
    public void onClick(
            View view) {
        switch(view.getId()) {
            // exit to MainActivity
            case R.id.terms_of_service_layout_agree_tv: {
                Intent intent = new Intent(this, MainActivity.class);
                // The flag is written before MainActivity starts, so it is already stored when
                // that activity launches.
                SharedPrefs.save("is_guest_mode", true);
                startActivity(intent);
                // Finishing removes this screen from the back stack, so Back from MainActivity
                // does not return here.
                finish();
            }
        }
    }

    @Override
    public void onBackPressed() {
        // Back only closes the screen and skips saving the guest-mode flag that the agree path
        // stores.
        finish();
    }
}
