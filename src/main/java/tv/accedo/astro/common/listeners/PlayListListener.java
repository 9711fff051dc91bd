/*
 * Declares the events a playlist view reports: closing, playing, adding or removing a
 * PlayListItem, and choosing a genre search.
 */
package tv.accedo.astro.common.listeners;

import tv.accedo.astro.common.model.appgrid.GenreSearch;
import tv.accedo.astro.common.model.playlist.PlayListItem;

public interface PlayListListener {
    void onClose();
    void onItemPlayed(PlayListItem item);
    void onGenreSelected(GenreSearch searchValue);
    void onItemAdded(PlayListItem item);
    void onItemRemoved(PlayListItem item);
}
