/*
 * Produces a blurred snapshot of a view, for example to show as a frosted background.
 * captureBlurredView draws the view into a new bitmap sized for the status and navigation bars,
 * then blurBitmap shrinks that bitmap and runs a RenderScript Gaussian blur on it. The result is
 * smaller than the view, so the caller scales it when it is displayed.
 */
package tv.accedo.astro.common.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.support.v8.renderscript.Allocation;
import android.support.v8.renderscript.Element;
import android.support.v8.renderscript.RenderScript;
import android.support.v8.renderscript.ScriptIntrinsicBlur;
import android.view.View;
import android.view.Window;

public class ScreenshotBlur {
    public static Bitmap captureBlurredView(View view, Window window) {
        Bitmap bitmap = captureWindowBitmap(view, window);
        return blurBitmap(view.getContext(), bitmap);
    }

    public static Bitmap blurBitmap(Context context, Bitmap bitmap) {
        // Shrinking before blurring makes the blur cheaper and softer. For example, a 1080x1920
        // capture becomes 432x768.
        float BITMAP_SCALE = 0.4f;
        float BLUR_RADIUS = 7.5f;

        Bitmap smallBitmap = Bitmap.createScaledBitmap(bitmap, Math.round(bitmap.getWidth() * BITMAP_SCALE),
                Math.round(bitmap.getHeight() * BITMAP_SCALE), false);

        // A same-sized copy acts as the blur's output buffer. U8_4 means four bytes per pixel,
        // which matches ARGB_8888.
        Bitmap blurredBitmap = Bitmap.createBitmap(smallBitmap);
        RenderScript rs = RenderScript.create(context);
        ScriptIntrinsicBlur theIntrinsic = ScriptIntrinsicBlur.create(rs, Element.U8_4(rs));
        Allocation tmpIn = Allocation.createFromBitmap(rs, smallBitmap);
        Allocation tmpOut = Allocation.createFromBitmap(rs, blurredBitmap);
        // ScriptIntrinsicBlur accepts radii above 0 and up to 25.
        theIntrinsic.setRadius(BLUR_RADIUS);
        theIntrinsic.setInput(tmpIn);
        theIntrinsic.forEach(tmpOut);

        // The blur writes into the output allocation, so its pixels must be copied back into the
        // bitmap before it is returned.
        tmpOut.copyTo(blurredBitmap);
        // Each call creates its own RenderScript context and frees all native resources here
        // before returning.
        tmpIn.destroy();
        tmpOut.destroy();
        theIntrinsic.destroy();
        rs.destroy();

        return blurredBitmap;
    }

    private static Bitmap captureWindowBitmap(View view, Window window) {
        int statusBarHeight = 0;
        int resourceId = view.getContext().getResources().getIdentifier("status_bar_height", "dimen", "android");
        if (resourceId > 0) {
            // Stays 0 when the platform has no such dimension.
            statusBarHeight = view.getContext().getResources().getDimensionPixelSize(resourceId);
        }

        view.setDrawingCacheEnabled(true);
        Bitmap bitmap;
        if(ViewUtils.hasNavigationBar(view.getContext())){
            // Example: a 1920-pixel-tall view with a 63-pixel status bar gives 1857 rows here or
            // 1983 below. view.draw fills from the top, so a shorter bitmap cuts off the bottom,
            // while a taller one leaves the extra rows transparent.
            bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight() - statusBarHeight, Bitmap.Config.ARGB_8888);
        }
        else {
            bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight() + statusBarHeight, Bitmap.Config.ARGB_8888);
        }

        Canvas canvas = new Canvas(bitmap);
        view.draw(canvas);

        return bitmap;
    }
}
