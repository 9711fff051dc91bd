/*
 * Declares what a profile follow list reports: a profile clicked at a position, follow or unfollow
 * requests carrying a FollowListViewAdapter.FollowCallback, and changes to the list.
 */
package tv.accedo.astro.common.listeners;

import tv.accedo.astro.common.model.Tribe.Profile;
import tv.accedo.astro.profile.FollowListViewAdapter;

public interface ProfileFollowListener {
    void onProfileClicked(Profile profile, int position);
    void onFollowClicked(Profile profile, int position,FollowListViewAdapter.FollowCallback callback);
    void onUnfollowClicked(Profile profile, int position, FollowListViewAdapter.FollowCallback callback);
    void onListChanged();
}
