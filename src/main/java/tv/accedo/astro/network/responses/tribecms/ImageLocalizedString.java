/*
 * Adds an optional images object to the per-language text fields; getImages is null without an
 * images key.
 */
package tv.accedo.astro.network.responses.tribecms;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class ImageLocalizedString extends LocalizedString {

    @Expose
    @SerializedName("images")
    private Image images;

    public Image getImages() {
        return images;
    }
}
