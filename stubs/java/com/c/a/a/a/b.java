// Stand-in for the view helpers of an obfuscated blur library the app shipped (com.c.a.a.a, not
// identifiable, not served): version check, alpha, window capture and fades, on plain Android calls.
package com.c.a.a.a;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Build;
import android.view.View;

public final class b {

    private b() {
    }

    /**
     * True where views take layout margins inside the decor view (API 11 and up).
     */
    public static boolean a() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB;
    }

    /**
     * Sets the view's alpha.
     */
    public static void a(View view, float alpha) {
        view.setAlpha(alpha);
    }

    /**
     * Draws the area left..right x top..bottom of the view into a bitmap shrunk by the given factor.
     */
    public static Bitmap a(View view, int right, int bottom, int left, int top, int downScale) {
        int width = Math.max(1, (right - left) / downScale);
        int height = Math.max(1, (bottom - top) / downScale);
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        canvas.scale(1f / downScale, 1f / downScale);
        canvas.translate(-left, -top);
        view.draw(canvas);
        return bitmap;
    }

    /**
     * Fades the view's alpha from one value to another over the given milliseconds, then runs
     * onEnd when given.
     */
    public static void a(View view, float from, float to, int duration, Runnable onEnd) {
        view.setAlpha(from);
        android.view.ViewPropertyAnimator animator = view.animate().alpha(to).setDuration(duration);
        if (onEnd != null) {
            animator.withEndAction(onEnd);
        }
    }
}
