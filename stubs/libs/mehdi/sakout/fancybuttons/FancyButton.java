// Stand-in for the FancyButtons library's FancyButton, which is not served: a clickable LinearLayout
// holding one centred TextView, which shows android:text from XML.
package mehdi.sakout.fancybuttons;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.TextView;

public class FancyButton extends LinearLayout {
    private final TextView textView;

    public FancyButton(Context context) {
        this(context, null);
    }

    public FancyButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        setGravity(Gravity.CENTER);
        setClickable(true);
        textView = new TextView(context);
        addView(textView, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
        if (attrs != null) {
            TypedArray a = context.obtainStyledAttributes(attrs, new int[]{android.R.attr.text});
            setText(a.getText(0));
            a.recycle();
        }
    }

    public void setText(CharSequence text) {
        textView.setText(text);
    }

    /** Takes a font file path inside the app's assets, e.g. "fonts/x.ttf". */
    public void setCustomTextFont(String assetPath) {
        textView.setTypeface(Typeface.createFromAsset(getContext().getAssets(), assetPath));
    }
}
