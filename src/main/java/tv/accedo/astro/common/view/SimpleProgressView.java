package tv.accedo.astro.common.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

/**
 * Flat horizontal progress bar: a track across the whole view and a filled part from the left,
 * sized by a percentage from 0 to 100. Values outside that range are clamped; NaN draws no fill.
 */
public class SimpleProgressView extends View {

    private final Paint trackPaint = new Paint();
    private final Paint progressPaint = new Paint();
    private float progress;

    public SimpleProgressView(Context context) {
        super(context);
        init();
    }

    public SimpleProgressView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public SimpleProgressView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {
        trackPaint.setColor(0x66FFFFFF);
        trackPaint.setStyle(Paint.Style.FILL);
        progressPaint.setColor(Color.WHITE);
        progressPaint.setStyle(Paint.Style.FILL);
    }

    /**
     * @param percent progress from 0 to 100
     */
    public void setProgress(float percent) {
        this.progress = percent;
        invalidate();
    }

    public float getProgress() {
        return progress;
    }

    public void setProgressColor(int color) {
        progressPaint.setColor(color);
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        int width = getWidth();
        int height = getHeight();
        canvas.drawRect(0, 0, width, height, trackPaint);
        if (progress > 0) {
            float filled = width * Math.min(progress, 100f) / 100f;
            canvas.drawRect(0, 0, filled, height, progressPaint);
        }
    }
}
