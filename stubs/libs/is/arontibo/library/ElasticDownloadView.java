// Stand-in for the ElasticDownload library's ElasticDownloadView, which is not served: a plain bar
// filled to the progress, full green on success and red on failure.
package is.arontibo.library;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

public class ElasticDownloadView extends View {
    private final Paint paint = new Paint();
    private float progress;

    public ElasticDownloadView(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setColor(Color.WHITE);
    }

    public void startIntro() {
        paint.setColor(Color.WHITE);
        setProgress(0);
    }

    /** Percent, 0 to 100. */
    public void setProgress(float percent) {
        progress = Math.max(0, Math.min(100, percent));
        invalidate();
    }

    public void success() {
        paint.setColor(Color.GREEN);
        setProgress(100);
    }

    public void fail() {
        paint.setColor(Color.RED);
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float h = getHeight();
        canvas.drawRect(0, h * 0.4f, getWidth() * progress / 100, h * 0.6f, paint);
    }
}
