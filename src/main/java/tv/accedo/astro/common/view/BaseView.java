package tv.accedo.astro.common.view;

/**
 * Screen contract shared by the detail pages' views: loading state and error display.
 */
public interface BaseView {

    void showLoading();

    void hideLoading();

    void showError(Throwable error);
}
