/*
 * Declares events for paged profile selection: a profile chosen, a page loaded or changed, an
 * empty result, and a retry.
 */
package tv.accedo.astro.common.listeners;

import rx.subjects.PublishSubject;

import tv.accedo.astro.common.model.Tribe.Profile;

public interface ProfileSelectionListener {
    void onProfileChosen(Profile profile);
    void onPageLoaded(int page, PublishSubject nextPage, boolean reset);
    void onPageChanged(int page);
    void onEmpty();
    void onRetry();
}
