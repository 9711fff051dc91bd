package tv.accedo.astro.application.presenter.loader;

import android.content.Context;
import android.support.v4.content.Loader;

import tv.accedo.astro.application.presenter.Presenter;

/**
 * Loader that creates a {@link Presenter} once and keeps delivering the same instance.
 */
public final class PresenterLoader<T extends Presenter> extends Loader<T> {

    private final PresenterFactory<T> factory;
    /**
     * Cached between deliveries; null before creation and after onReset().
     */
    private T presenter;

    public PresenterLoader(final Context context, final PresenterFactory<T> factory) {
        super(context);
        this.factory = factory;
    }

    // Delivers the cached presenter, or starts creating one.
    @Override
    protected void onStartLoading() {
        if (presenter != null) {
            // Already created and being managed by the loader.
            deliverResult(presenter);
        } else {
            forceLoad();
        }
    }

    // Creates the presenter and delivers it.
    @Override
    protected void onForceLoad() {
        // Each call builds a new presenter and replaces the cached one.
        presenter = factory.create();
        deliverResult(presenter);
    }

    // Releases the presenter.
    @Override
    protected void onReset() {
        if (presenter != null) {
            // Paused before the reference is dropped, so the next onStartLoading() call does not reuse it.
            presenter.pause();
            presenter = null;
        }
    }
}
