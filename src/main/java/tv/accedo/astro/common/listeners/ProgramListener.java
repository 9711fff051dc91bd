/*
 * Declares program events, most of which carry an RxJava PublishSubject named complete:
 * subscribing an item, selecting a program with its playlist content and origin, toggling a
 * program with an isAdded flag, and loading-state changes.
 */
package tv.accedo.astro.common.listeners;

import rx.subjects.PublishSubject;

import tv.accedo.astro.common.model.playlist.PlayListContent;
import tv.accedo.astro.common.model.playlist.PlayListItem;
import tv.accedo.astro.common.model.programs.BaseProgram;

public interface ProgramListener {
    void onItemSubscribed(PublishSubject complete, PlayListItem item);
    void onProgramSelected(PublishSubject complete, BaseProgram program, PlayListContent playListContent, String origin);
    void onProgramToggled(BaseProgram program, PublishSubject complete, boolean isAdded);
    void onLoadingChanged(boolean isLoading);
}
