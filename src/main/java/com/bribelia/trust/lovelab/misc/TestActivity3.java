package com.bribelia.trust.lovelab.misc;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;

import com.jaredrummler.android.widget.AnimatedSvgView;
import com.bribelia.trust.lovelab.R;

import java.util.Timer;
import java.util.TimerTask;

/**
 * Plays the SVG animation from R.layout.test3 on a loop as soon as the screen is created.
 */
public class TestActivity3 extends AppCompatActivity
{
    private AnimatedSvgView animated_svg_view;
    private Timer timer;
    private boolean stopSVG = true;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView (R.layout.test3);
        init();
    }

    private void init()
    {
        animated_svg_view = (AnimatedSvgView) findViewById(R.id.animated_svg_view);
        // The flag is cleared before the first start so that the replay chain gets scheduled.
        // It is set back in onDestroy, so the animation repeats every 2.1 seconds until the
        // screen is destroyed.
        stopSVG = false;
        startSVGAnimation ();
    }

    private synchronized void startSVGAnimation()
    {
        animated_svg_view.start();
        if (timer == null)
            timer = new Timer();


        if (!stopSVG)
            timer.schedule(new TimerTask()
            {
                @Override
                public void run()
                {
                    animated_svg_view.reset();
                    startSVGAnimation();
                }
            }, 2100);
    }

    @Override
    protected synchronized void onDestroy()
    {
        stopSVG = true;
        timer.cancel();
        super.onDestroy();
    }
}
