package tv.accedo.astro.application;

/**
 * Keeps the attached view; the lifecycle hooks do nothing by default. The view stays attached
 * through onDestroy, since the fragments call it on every stop and attach only once per view.
 */
public abstract class BasePresenter<V> implements Presenter<V> {

    private V view;

    @Override
    public void attachView(V view) {
        this.view = view;
    }

    /**
     * Null until attachView is called.
     */
    public V getView() {
        return view;
    }

    @Override
    public void onStart() {
    }

    @Override
    public void onStop() {
    }

    @Override
    public void onDestroy() {
    }
}
