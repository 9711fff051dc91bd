package tv.accedo.astro.player.utility;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;

import java.util.Locale;

/**
 * Small helpers for the player controls: time labels, navigation bar padding and themed drawables.
 */
public class Util {

    /**
     * Formats milliseconds as m:ss, or h:mm:ss from one hour on. A remaining time gets a leading
     * "-", so 75000 ms gives "1:15", or "-1:15" as remaining time. Negative values count as 0.
     */
    public static String formatTime(long timeMs, boolean remaining) {
        long totalSeconds = Math.max(0, timeMs) / 1000;
        long hours = totalSeconds / 3600;
        long minutes = (totalSeconds / 60) % 60;
        long seconds = totalSeconds % 60;
        String time = hours > 0
                ? String.format(Locale.US, "%d:%02d:%02d", hours, minutes, seconds)
                : String.format(Locale.US, "%d:%02d", minutes, seconds);
        return remaining ? "-" + time : time;
    }

    /**
     * The navigation bar size comes as (thickness, height) when the bar is at the side and as
     * (width, thickness) when it is at the bottom, so the thickness is the smaller value; 0 when
     * there is no bar.
     */
    public static int getNavigationBarThickness(int width, int height) {
        return Math.min(width, height);
    }

    /**
     * The drawable the context's theme gives for the attribute, or null.
     */
    public static Drawable getDrawableFromAttribute(Context context, int attribute) {
        TypedArray attributes = context.obtainStyledAttributes(new int[]{attribute});
        Drawable drawable = attributes.getDrawable(0);
        attributes.recycle();
        return drawable;
    }
}
