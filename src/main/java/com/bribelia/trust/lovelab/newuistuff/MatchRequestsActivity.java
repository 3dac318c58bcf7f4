/*
 * Hosts a single MatchRequestsFragment under a pink toolbar titled "Inbox". onCreate inflates the
 * layout, sets up the toolbar and adds the fragment only on a fresh start. The back key and every
 * toolbar menu item both go through backHit, which finishes the activity with a custom close
 * animation.
 */
package com.bribelia.trust.lovelab.newuistuff;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bribelia.trust.lovelab.R;
import com.bribelia.trust.lovelab.chatcallbacks.AppConstants;
import com.bribelia.trust.lovelab.utilities.AccessibilityUtils;
import com.bribelia.trust.lovelab.utilities.ToolbarUtils;

public class MatchRequestsActivity extends AppCompatActivity {

    //region PRIVATE VARIABLES
    private TextView app_bar_title;
    private Toolbar empty_activity_app_bar;
    private RelativeLayout empty_activity_layout;
    //endregion

    //region PRIVATE METHODS
    private void backHit() {
        // finish() runs first so the transition override applies to this closing activity. An
        // enter animation of 0 means none, and any exception from the override is swallowed after
        // the finish has already taken effect.
        finish();
        try {
            overridePendingTransition(0, R.anim.activity_close_exit);
        } catch (Exception ignored) {}
    }

    private void init() {
        empty_activity_layout = findViewById(R.id.empty_activity_layout);
    }

    private void initFragment() {
        FragmentManager fragmentManager = getSupportFragmentManager();
        MatchRequestsFragment fragment = new MatchRequestsFragment();

        FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();

        // The fragment is added rather than replaced. initFragment runs only when there is no
        // saved state, so a fragment the FragmentManager restores after recreation is not added a
        // second time.
        fragmentTransaction.add(R.id.empty_activity_layout, fragment);
        fragmentTransaction.commit();
    }

    private void setupToolbar() {
        empty_activity_app_bar = findViewById(R.id.empty_activity_app_bar);
        // The title TextView is inside the toolbar's own layout, so it is looked up from the
        // toolbar and not from the activity.
        app_bar_title = empty_activity_app_bar.findViewById(R.id.app_bar_title);

        // getSupportActionBar() below returns this toolbar only after this call, so this line must
        // stay ahead of them.
        setSupportActionBar(empty_activity_app_bar);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        // The built-in title is hidden so the custom app_bar_title text is the only title shown.
        getSupportActionBar().setDisplayShowTitleEnabled(false);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayUseLogoEnabled(false);
        getSupportActionBar().setHomeButtonEnabled(true);
        AccessibilityUtils.setBackButtonContentDescription(this);
        getSupportActionBar().setHomeAsUpIndicator(ToolbarUtils.getToolbarBackArrow(this, AppConstants.COLOR_WHITE));
        empty_activity_app_bar.setBackgroundColor(AppConstants.COLOR_LOVE_LAB_PINK);
        app_bar_title.setText("Inbox");
        app_bar_title.setTextColor(AppConstants.COLOR_WHITE);

        getSupportActionBar().show();
        // Keeps the toolbar drawn above the fragment container where the two overlap in the
        // layout.
        empty_activity_app_bar.bringToFront();
    }
    //endregion

    //region PUBLIC METHODS
    @Override
    public void onBackPressed() {
        backHit();
    }
    //endregion

    //region LIFECYCLE METHODS
    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.empty_activity_with_app_bar);
        init();
        setupToolbar();
        if (savedInstanceState == null) {
            initFragment();
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Every menu item, including the home/up arrow enabled in setupToolbar, is treated as
        // back. Returning true marks the event as consumed.
        backHit();
        return true;
    }
    //endregion
}
