package tv.accedo.astro.application.presenter;

/**
 * Presenter bound to a view of type {@code V}.
 */
public interface Presenter<V> {

    void start();

    /**
     * Attaches a UI view.
     *
     * @param view View instance
     */
    void attachView(V view);

    /**
     * BasePresenterFragment passes true only on the first attach after its onCreate.
     */
    void setActive(boolean showToast);

    /**
     * Detaches the attached view.
     */
    void detachView();

    void pause();

    void resume();
}
