// Stand-in for the blur routine of an obfuscated blur library the app shipped (com.c.a.a.a, not
// identifiable, not served): a plain box blur on the bitmap's pixels.
package com.c.a.a.a;

import android.content.Context;
import android.graphics.Bitmap;

public final class a_2 {
    private static final int RADIUS = 4;

    private a_2() {
    }

    /**
     * Returns a blurred copy of the bitmap; the source is left unchanged.
     */
    public static Bitmap a(Context context, Bitmap source) {
        int w = source.getWidth();
        int h = source.getHeight();
        int[] pixels = new int[w * h];
        source.getPixels(pixels, 0, w, 0, 0, w, h);
        int[] tmp = new int[w * h];
        blurPass(pixels, tmp, w, h, true);
        blurPass(tmp, pixels, w, h, false);
        Bitmap out = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        out.setPixels(pixels, 0, w, 0, 0, w, h);
        return out;
    }

    private static void blurPass(int[] in, int[] out, int w, int h, boolean horizontal) {
        int lines = horizontal ? h : w;
        int length = horizontal ? w : h;
        for (int line = 0; line < lines; line++) {
            for (int i = 0; i < length; i++) {
                int a = 0, r = 0, g = 0, bl = 0, n = 0;
                for (int k = Math.max(0, i - RADIUS); k <= Math.min(length - 1, i + RADIUS); k++) {
                    int p = horizontal ? in[line * w + k] : in[k * w + line];
                    a += (p >>> 24) & 0xff;
                    r += (p >> 16) & 0xff;
                    g += (p >> 8) & 0xff;
                    bl += p & 0xff;
                    n++;
                }
                int v = ((a / n) << 24) | ((r / n) << 16) | ((g / n) << 8) | (bl / n);
                if (horizontal) out[line * w + i] = v; else out[i * w + line] = v;
            }
        }
    }
}
