/*
 * Holds a gallery image's URI, an optional thumbnail URI and a selection flag that starts false
 * and can be toggled.
 */
package tv.accedo.astro.profile;

import android.net.Uri;

public class ImageItem {
    private Uri uri;
    private Uri thumbUri;

    private boolean selected = false;
    public ImageItem(Uri uri, Uri thumbUri) {
        this.uri = uri;
        this.thumbUri = thumbUri;

    }

    public Uri getUri() {
        return uri;
    }

    public boolean isSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }
}
