package tv.accedo.astro.application;

/**
 * Presenter of the home and free video pages: the fragment attaches itself as the view and
 * forwards its lifecycle (resume -> onStart, pause -> onStop, stop -> onDestroy).
 */
public interface Presenter<V> {

    void attachView(V view);

    void onStart();

    void onStop();

    void onDestroy();
}
