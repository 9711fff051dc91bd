/*
 * Declares playlist operations. Callers can fetch a page by offset, title and count, read one item
 * by position, and add or remove an entry by index.
 */
package tv.accedo.astro.repository;

import java.util.List;

import rx.Observable;

import tv.accedo.astro.common.model.playlist.PlayListItem;

public interface PlayListRepository {

    Observable<List<PlayListItem>> fetchPlayList(int offset, String title, int count);

    Observable<PlayListItem> fetchPlayListItem(int position);

    Observable<Void> removeFromPlayList(int position);

    Observable<Void> addToPlayList(int index);
}
