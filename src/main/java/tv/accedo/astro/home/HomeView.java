/*
 * Callbacks a home presenter uses to drive its screen: loading state, band lists shown or updated,
 * profile and playlist items, tabs, and the empty, retry and hidden-content states. It extends
 * ApplicationScope, so a HomeView fits a presenter typed on that scope.
 */
package tv.accedo.astro.home;

import java.util.List;

import tv.accedo.astro.application.ApplicationScope;
import tv.accedo.astro.common.model.Tribe.Profile;
import tv.accedo.astro.common.model.appgrid.Band;
import tv.accedo.astro.common.model.playlist.PlayListItem;

public interface HomeView extends ApplicationScope {
    void setLoading(Boolean loading);
    void showBands(List<Band> bands);
    void showProfile(Profile profile);
    void showPlayListItem(PlayListItem item);
    void updateBands(List<Band> bands);
    void updatePlayListItem(PlayListItem item);
    void showTabs(List<Object> tabs);
    void showPlaylistDetail(PlayListItem item);
    void showEmpty();
    void showRetry();
    void hideContent();
}
