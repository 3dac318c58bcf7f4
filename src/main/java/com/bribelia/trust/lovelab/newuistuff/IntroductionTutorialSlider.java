/*
 * Runs a seven-page swipeable tutorial in a ViewPager, with a row of dot indicators and Skip and
 * Next buttons. The layouts array drives the adapter's page count, the number of dots and the
 * last-page test, and the colour arrays are indexed by page position, so a new page needs an entry
 * in each. Next moves one page forward until it is on the last page, then finishes the activity,
 * as Skip and back always do. initVariables must run before initUI, which draws the first dots
 * from these arrays.
 */
package com.bribelia.trust.lovelab.newuistuff;

import android.content.Context;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bribelia.trust.lovelab.R;
import com.bribelia.trust.lovelab.chatcallbacks.AppConstants;
import com.bribelia.trust.lovelab.misc.AppLog;

public class IntroductionTutorialSlider extends AppCompatActivity{

    /**
     * Page layouts in display order; their count is the page count everywhere in this class.
     */
    private int[] layouts;
    private Button btnSkip;
    private Button btnNext;
    private ViewPager viewPager;

    private LinearLayout dotsLayout;

    private TextView[] dots;
    /**
     * Indexed by the current page number, so each colour array must be at least as long as layouts
     * or addBottomDots fails on the later pages.
     */
    private int[] array_dot_active;
    private int[] array_dot_inactive;
    private TutorialPagerAdapter myViewPagerAdapter;


    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.introduction_slider_layout);
        // Fills the arrays that initUI reads through addBottomDots(0).
        initVariables();
        initUI();
        setupEverythingElse();
    }

    private void initVariables(){
        layouts = new int[]{
                R.layout.new_introduction_slider_page_1,
                R.layout.new_introduction_slider_page_2,
                R.layout.new_introduction_slider_page_3,
                R.layout.new_introduction_slider_page_4,
                R.layout.new_introduction_slider_page_5,
                R.layout.new_introduction_slider_page_6,
                R.layout.new_introduction_slider_page_7
        };
        array_dot_active = new int[]{
                R.color.LoveLabBlue,
                R.color.LoveLabBlue,
                R.color.LoveLabBlue,
                R.color.LoveLabBlue,
                R.color.LoveLabBlue,
                R.color.LoveLabBlue,
                R.color.LoveLabBlue
        };
        array_dot_inactive = new int[]{
                R.color.LoveLabSlightlyDifferentPink,
                R.color.LoveLabSlightlyDifferentPink,
                R.color.LoveLabSlightlyDifferentPink,
                R.color.LoveLabSlightlyDifferentPink,
                R.color.LoveLabSlightlyDifferentPink,
                R.color.LoveLabSlightlyDifferentPink,
                R.color.LoveLabSlightlyDifferentPink
        };

        layouts_OLD = new int[]{
                R.layout.introduction_slider_page_1,
                R.layout.introduction_slider_page_2,
                R.layout.introduction_slider_page_3,
                R.layout.introduction_slider_page_4
        };
        array_dot_active_OLD = new int[]{
                R.color.white,
                R.color.white,
                R.color.white,
                R.color.white
        };
        array_dot_inactive_OLD = new int[]{
                R.color.LoveLabPinkEvenDarker,
                R.color.LoveLabPinkEvenDarker,
                R.color.LoveLabPinkEvenDarker,
                R.color.LoveLabPinkEvenDarker
        };
    }

    private int[] layouts_OLD;
    private int[] array_dot_active_OLD;
    private int[] array_dot_inactive_OLD;
    private void initUI(){
        if(Build.VERSION.SDK_INT >= 21){
            // Lets the content draw behind the status bar, which changeStatusBarColor makes
            // transparent.
            getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
        }
        viewPager = (ViewPager) findViewById(R.id.view_pager);
        dotsLayout = (LinearLayout) findViewById(R.id.layoutDots);
        btnSkip = (Button) findViewById(R.id.btn_skip);
        btnNext = (Button) findViewById(R.id.btn_next);
        // Drops the button's default text transformation so the labels show exactly as written,
        // not in all caps.
        btnSkip.setTransformationMethod(null);
        btnNext.setTransformationMethod(null);

        // The page-change listener is added later and is not called for the starting page, so page
        // 0's dots are drawn here.
        addBottomDots(0);

        changeStatusBarColor();

        myViewPagerAdapter = new TutorialPagerAdapter();
        viewPager.setAdapter(myViewPagerAdapter);
        viewPager.addOnPageChangeListener(viewPagerPageChangeListener);

        btnSkip.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                exitOutOfTutorial();
            }
        });

        btnNext.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //checking for last page
                //if last page slider exited, proceed
                int current = getItem(1);
                if(current < layouts.length){
                    //move to next screen
                    viewPager.setCurrentItem(current);
                }else{
                    exitOutOfTutorial();
                }
            }
        });
    }

    private void setupEverythingElse(){

    }

    private void exitOutOfTutorial(){
        finish();
    }

    private int getItem(int i){
        // Current page index plus the given offset.
        return viewPager.getCurrentItem() + i;
    }
    /*
        Logic for bottom dots
     */

    private void addBottomDots(int currentPage){
        // Rebuilds one dot per layout on every call.
        dots = new TextView[layouts.length];

        //to prevent the dots from darkening over each other if it is called more than once
        dotsLayout.removeAllViews();

        for(int i = 0; i < dots.length; i++){
            dots[i] = new TextView(this);
            if(android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.N) {
                dots[i].setText(Html.fromHtml("&#8226;", Html.FROM_HTML_MODE_LEGACY)); //circle "&#8226;" or button "&#9632;"
            }else {
                dots[i].setText(Html.fromHtml("&#8226;")); //circle "&#8226;" or button "&#9632;"
            }
            dots[i].setTextSize(35);

            // Every dot gets the inactive colour for the current page, not for its own index.
            int inactiveDot = ContextCompat.getColor(this, array_dot_inactive[currentPage]);
            AppLog.log("setting inactive color - " + inactiveDot);

            dots[i].setTextColor(inactiveDot);
            dotsLayout.addView(dots[i]);
        }

        // Guards the indexing below when there are no pages.
        if(dots.length > 0) {
            int activeDot = array_dot_active[currentPage];
            // The per-page active colour just read is replaced, so the current dot is always
            // AppConstants.COLOR_WHITE.
            activeDot = AppConstants.COLOR_WHITE;
            dots[currentPage].setTextColor(activeDot);
            AppLog.log("setting active color - " + activeDot);
        }
    }

    /*
        View pager adapter
     */
    class TutorialPagerAdapter extends PagerAdapter{
        private LayoutInflater layoutInflater;

        public TutorialPagerAdapter(){}
        @Override
        public Object instantiateItem(ViewGroup container, int position){
            // Inflates the page for this position, adds it to the container and returns the view
            // itself as the page key, which isViewFromObject matches by identity and destroyItem
            // removes.
            layoutInflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            View view = layoutInflater.inflate(layouts[position], container, false);
            container.addView(view);

            return view;
        }

        @Override
        public int getCount() {
            return layouts.length;
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object){
            View view = (View)object;
            container.removeView(view);
        }

    }


    ViewPager.OnPageChangeListener viewPagerPageChangeListener = new ViewPager.OnPageChangeListener() {
        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

        }

        @Override
        public void onPageSelected(int i) {
            // Redraws the dots for the new page; on index 6 Next reads got_it and Skip is hidden,
            // and going back restores both.
            addBottomDots(i);
            //changing the next button text
            if(i == layouts.length -1){
                //last page, this is to change 'Next to 'got it'
                btnNext.setText(R.string.got_it);
                btnSkip.setVisibility(View.GONE);
            }else{
                //not last page
                btnNext.setText(getString(R.string.next));
                btnSkip.setVisibility(View.VISIBLE);
            }
        }

        @Override
        public void onPageScrollStateChanged(int state) {

        }
    };

    /*
        making status bar translucent
     */

    private void changeStatusBarColor(){
        // On API 21 and above the status bar is painted transparent over the full-screen layout.
        if(Build.VERSION.SDK_INT >= 21){
            Window window = getWindow();
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(Color.TRANSPARENT);
        }
    }


    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    public void onBackPressed(){
        // Back ends the tutorial at once instead of returning to the previous page.
        exitOutOfTutorial();
    }

}
