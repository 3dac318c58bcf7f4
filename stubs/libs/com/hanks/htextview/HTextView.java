// Stand-in for the HTextView library's HTextView (old API), which is not served: a TextView that
// shows the animated text at once.
package com.hanks.htextview;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

public class HTextView extends TextView {
    public HTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /** Any type: the text is shown without animation. */
    public void setAnimateType(HTextViewType type) {
    }

    public void animateText(CharSequence text) {
        setText(text);
    }
}
