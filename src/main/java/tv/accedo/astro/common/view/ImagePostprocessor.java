/*
 * Reads every pixel into one array, replaces each with a weighted grey and writes the array back.
 * The bitmap is changed in place.
 */
package tv.accedo.astro.common.view;

import android.graphics.Bitmap;
import android.graphics.Color;

import com.facebook.imagepipeline.request.BasePostprocessor;

/**
 * Fresco postprocessor that turns the cover of a removed (undo-pending) playlist grey, keeping
 * each pixel's alpha.
 */
public class ImagePostprocessor extends BasePostprocessor {

    @Override
    public String getName() {
        return "ImagePostprocessor";
    }

    @Override
    public void process(Bitmap bitmap) {
        int width = bitmap.getWidth();
        int height = bitmap.getHeight();
        int[] pixels = new int[width * height];
        bitmap.getPixels(pixels, 0, width, 0, 0, width, height);
        for (int i = 0; i < pixels.length; i++) {
            int pixel = pixels[i];
            // The weights 0.299/0.587/0.114 are the usual luma weights, and the cast truncates.
            // For example, pure red (255,0,0) gives 255*0.299 = 76.2, so the grey is 76.
            int grey = (int) (Color.red(pixel) * 0.299f + Color.green(pixel) * 0.587f + Color.blue(pixel) * 0.114f);
            pixels[i] = Color.argb(Color.alpha(pixel), grey, grey, grey);
        }
        bitmap.setPixels(pixels, 0, width, 0, 0, width, height);
    }
}
