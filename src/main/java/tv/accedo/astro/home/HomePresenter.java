/*
 * Defines the home screen presenter for any ApplicationScope view: playlist edits and playback,
 * content and band loading, refresh, and a login query. Callback2 is a bare no-argument action.
 */
package tv.accedo.astro.home;

import tv.accedo.astro.application.ApplicationScope;
import tv.accedo.astro.application.Presenter;
import tv.accedo.astro.common.model.playlist.PlayListItem;

public interface HomePresenter<V extends ApplicationScope> extends Presenter<V> {
    void addToPlaylist(PlayListItem item);
    void removePlaylistItem(PlayListItem item);
    void playItem(PlayListItem item);
    void loadContent();
    void initBands();
    void loadCarouselBands();
    void refresh();
    boolean isLoggedIn();

    interface Callback2{
        void onAction();
    }
}
