package tv.accedo.astro.profile;

import android.content.Context;
import android.support.v4.content.AsyncTaskLoader;

import java.util.ArrayList;
import java.util.List;

/**
 * Keeps the last loaded list in items, so a restart hands it out again without querying the media
 * store.
 */
public class GalleryImageLoader  extends AsyncTaskLoader<List<ImageItem>> {
    private List<ImageItem> items;

    public GalleryImageLoader(Context context) {
        super(context);
    }

    // Loads the images in the background.
    @Override
    public List<ImageItem> loadInBackground() {
        ArrayList<ImageItem> images = CameraImages.queryImages(getContext());
        return images;
    }

    // Delivers a loaded result.
    @Override
    public void deliverResult(List<ImageItem> items) {

        // A list arriving after the loader is reset is released here. It is neither cached nor passed
        // on.
        if (isReset()) {

            if (items != null) {

                releaseItems(items);

            }

            return;

        }

        // The new list replaces the cache before delivery. The previous list is released only
        // after the new one has been handed out.
        List<ImageItem> oldApps = this.items;
        this.items = items;

        if (isStarted()) {

            super.deliverResult(items);

        }

        if (oldApps != null && oldApps != items) {

            releaseItems(oldApps);

        }

    }

    // Starts loading: delivers the cached result or forces a new load.
    @Override
    protected void onStartLoading() {

        if (items != null) {

            deliverResult(items);

        } else {

            forceLoad();

        }

    }

    // Stops loading.
    @Override
    protected void onStopLoading() {

        cancelLoad();

    }

    // Handles a cancelled load.
    @Override
    public void onCanceled(List<ImageItem> data) {
        super.onCanceled(data);
        releaseItems(data);
    }

    // Resets the loader and drops the cached result.
    @Override
    protected void onReset() {

        super.onReset();
        onStopLoading();

        if (items != null) {

            releaseItems(items);
            items = null;

        }

    }

    private void releaseItems(List<ImageItem> items) {


    }
}
