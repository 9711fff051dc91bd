package tv.accedo.astro.player.utility;

import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;

/**
 * Turns a drag on a view into swipe callbacks. Once the finger has moved past the touch slop the
 * swipe's direction is fixed (horizontal when it moved more sideways than up or down) and
 * onSwipeStart is called; each further move reports the distance from the touch-down point along
 * that axis, with the direction the finger is then on. Lifting the finger ends the swipe, a
 * cancelled gesture cancels it. Touches that never pass the slop give no swipe callbacks.
 */
public abstract class OnSwipeTouchListener implements View.OnTouchListener {

    public enum Direction {
        LEFT, RIGHT, UP, DOWN
    }

    private float downX;
    private float downY;
    private boolean swiping;
    private boolean horizontal;

    @Override
    public boolean onTouch(View v, MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downX = ev.getX();
                downY = ev.getY();
                swiping = false;
                return true;
            case MotionEvent.ACTION_MOVE: {
                float dx = ev.getX() - downX;
                float dy = ev.getY() - downY;
                if (!swiping) {
                    int slop = ViewConfiguration.get(v.getContext()).getScaledTouchSlop();
                    if (Math.abs(dx) <= slop && Math.abs(dy) <= slop) {
                        return true;
                    }
                    swiping = true;
                    horizontal = Math.abs(dx) > Math.abs(dy);
                    onSwipeStart(direction(dx, dy));
                }
                onSwipe(direction(dx, dy), horizontal ? Math.abs(dx) : Math.abs(dy));
                return true;
            }
            case MotionEvent.ACTION_UP:
                if (swiping) {
                    swiping = false;
                    onSwipeEnd();
                }
                return true;
            case MotionEvent.ACTION_CANCEL:
                if (swiping) {
                    swiping = false;
                    onSwipeCancel();
                }
                return true;
            default:
                return false;
        }
    }

    private Direction direction(float dx, float dy) {
        if (horizontal) {
            return dx < 0 ? Direction.LEFT : Direction.RIGHT;
        }
        return dy < 0 ? Direction.UP : Direction.DOWN;
    }

    public abstract void onSwipeStart(Direction direction);

    /**
     * @param offset distance in pixels from the touch-down point along the swipe's axis
     */
    public abstract void onSwipe(Direction direction, float offset);

    public abstract void onSwipeEnd();

    public abstract void onSwipeCancel();
}
