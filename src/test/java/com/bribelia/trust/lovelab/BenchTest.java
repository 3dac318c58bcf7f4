package com.bribelia.trust.lovelab;

import android.graphics.Bitmap;
import android.graphics.Canvas;

import com.bribelia.trust.lovelab.misc.TestActivity3;
import com.jaredrummler.android.widget.AnimatedSvgView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import static org.junit.Assert.assertEquals;

/** The app's own test screens: the SVG demo, the Graph bench and the match API bench. */
@RunWith(RobolectricTestRunner.class)
public class BenchTest {

    @Test
    public void svgDemoTracesFillsAndReplays() throws Exception {
        TestActivity3 demo = Robolectric.buildActivity(TestActivity3.class).setup().get();
        AnimatedSvgView svg = demo.findViewById(R.id.animated_svg_view);
        List<Integer> states = new CopyOnWriteArrayList<>();
        svg.setOnStateChangeListener(states::add);
        assertEquals(AnimatedSvgView.STATE_TRACE_STARTED, svg.getState());

        Canvas canvas = new Canvas(Bitmap.createBitmap(svg.getWidth(), svg.getHeight(), Bitmap.Config.ARGB_8888));
        for (int i = 0; i < 150 && !states.contains(AnimatedSvgView.STATE_FILL_STARTED); i++, Thread.sleep(40)) svg.draw(canvas);
        int fill = states.indexOf(AnimatedSvgView.STATE_FILL_STARTED);
        for (int i = 0; i < 150 && states.lastIndexOf(AnimatedSvgView.STATE_TRACE_STARTED) < fill; i++) Thread.sleep(40);

        assertEquals(Arrays.asList(AnimatedSvgView.STATE_FILL_STARTED, AnimatedSvgView.STATE_NOT_STARTED, AnimatedSvgView.STATE_TRACE_STARTED),
                states.subList(fill, fill + 3));
    }
}
