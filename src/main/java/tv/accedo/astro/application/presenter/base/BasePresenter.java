/*
 * Holds the attached view in a field that subclasses read; it is null before attachView and after
 * detachView, and the other hooks do nothing unless overridden.
 */
package tv.accedo.astro.application.presenter.base;

import tv.accedo.astro.application.presenter.Presenter;

public abstract class BasePresenter<V> implements Presenter<V> {
    protected V view;

    @Override
    public void attachView(V view) {
        this.view = view;
    }

    @Override
    public void detachView() {
        view = null;
    }

    @Override
    public void start() {
    }

    @Override
    public void setActive(boolean showToast) {
    }

    @Override
    public void pause() {
    }

    @Override
    public void resume() {
    }
}
