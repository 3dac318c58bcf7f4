/*
 * Hosts an IndividualChatFragment under a pink toolbar whose text the fragment sets through the
 * ChatLinkListener callback. A tap on the title goes back to the fragment with tag 1066. A long
 * press starts FloatingChatService, first opening the overlay-permission screen on API 23 and up
 * when that permission is missing. Activity results go to the fragment, and back presses and any
 * options item close the activity.
 */
package com.bribelia.trust.lovelab.chatstuff;

import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.support.annotation.Nullable;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;

import com.bribelia.trust.lovelab.R;
import com.bribelia.trust.lovelab.chatcallbacks.AppConstants;
import com.bribelia.trust.lovelab.chatcallbacks.ChatLinkListener;
import com.bribelia.trust.lovelab.fromoldapp.utils.AppUtils;
import com.bribelia.trust.lovelab.services.FloatingChatService;
import com.bribelia.trust.lovelab.utilities.AccessibilityUtils;
import com.bribelia.trust.lovelab.utilities.ToolbarUtils;

public class IndividualChatActivityV2 extends AppCompatActivity implements View.OnClickListener, ChatLinkListener {

    private IndividualChatFragment chatFragment;
    private ChatLinkListener chatListener;

    private Toolbar toolbar;
    private TextView titleView;

    /**
     * Must run after setContentView and after chatListener is set, because the title's click
     * handler calls chatListener.
     */
    private void setupToolbar() {
        toolbar = (Toolbar) findViewById(R.id.app_bar);
        titleView = (TextView) toolbar.findViewById(R.id.app_bar_title);
        titleView.setOnClickListener(this);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeButtonEnabled(true);
        // The built-in title is hidden; titleView carries the text instead.
        getSupportActionBar().setDisplayShowTitleEnabled(false);
        getSupportActionBar().setHomeAsUpIndicator(ToolbarUtils.getToolbarBackArrow(this, AppConstants.COLOR_WHITE));

        titleView.setText("");
        titleView.setContentDescription("Chat Activity");
        titleView.setTextColor(AppConstants.COLOR_WHITE);
        toolbar.setBackgroundColor(AppConstants.COLOR_LOVE_LAB_PINK);

        AccessibilityUtils.setBackButtonContentDescription(this);

        toolbar.bringToFront();
        // Long-pressing the title opens the floating chat, asking for the overlay permission first where needed
        titleView.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                // Settings.canDrawOverlays exists only from API 23, so the version check comes
                // first. Below 23 the service starts directly.
                if(Build.VERSION.SDK_INT >= 23 && !Settings.canDrawOverlays(IndividualChatActivityV2.this)) {
                    Intent intent = new Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, Uri.parse("package:" + getPackageName()));
                    // The permission screen's result returns with request code 555, and
                    // onActivityResult only forwards it to the fragment.
                    startActivityForResult(intent, 555);
                }
                else
                    startFloatingChat();

                // The long press is consumed, so lifting the finger does not also deliver the
                // regular title click.
                return true;
            }
        });
        AppUtils.setFont(this, new TextView[]{titleView}, false);
    }

    private void startFloatingChat() {
        Intent intent = new Intent(this, FloatingChatService.class);
        startService(intent);
    }

    private void closeActivity() {
        // finish comes first; the override then replaces the animation for that pending close.
        finish();
        try {
            overridePendingTransition(0, R.anim.activity_close_exit);
        } catch (Exception e){}
    }


    public void setTitle(String s) {
        // A null title is ignored, so the current one stays.
        if(s != null) {
            titleView.setText(s);
            titleView.bringToFront();
        }
    }


    @Override
    public void chatFragmentLinkSelected(Object object, int tag) {
        // Only String payloads change the title; the tag is not read.
        if(object != null && object instanceof String)
            setTitle((String)object);
    }



    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Every result is forwarded, including the overlay-permission one.
        chatFragment.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onBackPressed() {
        closeActivity();
    }

    @Override
    public void onClick(View v) {
        switch(v.getId()) {
            case R.id.app_bar_title:
                chatListener.chatFragmentLinkSelected(null, 1066);
                break;
        }
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.individual_chat_activity_v2);
        // After recreation the fragment manager has already restored the fragment into the
        // container. It is looked up instead of adding a second copy.
        if(savedInstanceState != null)
            chatFragment = (IndividualChatFragment) getSupportFragmentManager().findFragmentById(R.id.individual_chat_activity_v2_layout);
        if(chatFragment == null)
            chatFragment = IndividualChatFragment.newInstance(90, "");
        chatListener = chatFragment;
        setupToolbar();

        // Adds the fragment only when it is not attached yet, which covers a freshly created
        // instance.
        if(!chatFragment.isAdded()) {
            FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
            ft.add(R.id.individual_chat_activity_v2_layout, chatFragment);
            ft.show(chatFragment);
            ft.commit();
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Any menu item, including home-up, closes the activity.
        closeActivity();
        return true;
    }
}
