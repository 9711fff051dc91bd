package tv.accedo.astro.common.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * Play button with a ring around it showing how much of the programme was watched. The progress
 * is a percentage from 0 to 100; the arc starts at the top and runs clockwise. NaN or 0 draws no
 * arc.
 */
public class ProgressCircleView extends ImageView {

    private final Paint ringPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF bounds = new RectF();
    private float progress;

    public ProgressCircleView(Context context) {
        super(context);
        init();
    }

    public ProgressCircleView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public ProgressCircleView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {
        ringPaint.setStyle(Paint.Style.STROKE);
        ringPaint.setColor(Color.WHITE);
        ringPaint.setStrokeWidth(3 * getResources().getDisplayMetrics().density);
    }

    /**
     * @param percent watched part from 0 to 100
     */
    public void setProgress(float percent) {
        this.progress = percent;
        invalidate();
    }

    public float getProgress() {
        return progress;
    }

    /**
     * Redraws the ring with the current progress.
     */
    public void refresh() {
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (progress > 0) {
            float inset = ringPaint.getStrokeWidth() / 2f;
            bounds.set(inset, inset, getWidth() - inset, getHeight() - inset);
            canvas.drawArc(bounds, -90f, 360f * Math.min(progress, 100f) / 100f, false, ringPaint);
        }
    }
}
