/*
 * Gets its presenter from a loader instead of creating it, so the instance outlives fragment
 * recreation. onCreate injects dependencies, onActivityCreated starts loader 0, and onLoadFinished
 * stores whatever presenter the loader delivers. onStart attaches this fragment as the view right
 * away if a presenter is present; otherwise it sets pendingAttach so onLoadFinished attaches it on
 * arrival. onStop detaches the view and onLoaderReset clears the field, so presenter can be null
 * at several points and each hook checks it first.
 */
package tv.accedo.astro.application.fragment;

import android.os.Bundle;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;

import java.util.concurrent.atomic.AtomicBoolean;

import tv.accedo.astro.application.ApplicationComponent;
import tv.accedo.astro.application.BaseApplication;
import tv.accedo.astro.application.presenter.Presenter;
import tv.accedo.astro.application.presenter.loader.PresenterFactory;
import tv.accedo.astro.application.presenter.loader.PresenterLoader;
import tv.accedo.astro.onboarding.RegisterDialogFragment;

public abstract class BasePresenterFragment<P extends Presenter<V>, V>
        extends RegisterDialogFragment implements LoaderManager.LoaderCallbacks<P> {
    protected P presenter;

    /**
     * True from onCreate until the first attach, so setActive receives true only on the first
     * attach after this fragment instance is created, and false on later onStart calls.
     */
    private boolean presenterPending;
    private final AtomicBoolean pendingAttach = new AtomicBoolean(false);

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        presenterPending = true;
        initializePresenter();
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Reusing id 0 lets the loader manager hand back an existing PresenterLoader and its
        // cached presenter after recreation, rather than building a new loader.
        getLoaderManager().initLoader(0, null, this).startLoading();
    }

    private void initializePresenter() {
        BaseApplication app = (BaseApplication) getActivity().getApplication();
        injectDependencies(app.getComponent());
    }

    @Override
    public void onStart() {
        super.onStart();

        if (presenter == null) {
            // Presenter is not loaded yet.
            // Signal the callback to attach it once loading finishes.
            pendingAttach.set(true);
        } else {
            attachPresenter();
        }
    }

    private void attachPresenter() {
        assert presenter != null;
        presenter.attachView((V) this);
        presenter.setActive(presenterPending);
        presenterPending = false;
    }

    @Override
    public void onStop() {
        if (presenter != null) {
            presenter.start();
            presenter.detachView();
        }
        super.onStop();
    }

    @Override
    public void onResume() {
        if (presenter != null) {
            presenter.resume();
        }
        super.onResume();
    }

    @Override
    public final Loader<P> onCreateLoader(int id, Bundle args) {
        return new PresenterLoader<>(getActivity(), createPresenterFactory());
    }

    @Override
    public final void onLoadFinished(Loader<P> loader, P data) {
        presenter = data;
        // compareAndSet reads and clears the flag in one step, so a later redelivery attaches
        // again only if onStart asked for it.
        if (pendingAttach.compareAndSet(true, false)) {
            attachPresenter();
        }
    }

    @Override
    public final void onLoaderReset(Loader<P> loader) {
        // Cleared so the lifecycle hooks skip the presenter once the loader has released it.
        presenter = null;
    }

    protected abstract void injectDependencies(ApplicationComponent component);

    protected abstract PresenterFactory<P> createPresenterFactory();
}
