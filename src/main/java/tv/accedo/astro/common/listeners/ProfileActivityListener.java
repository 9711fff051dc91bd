/*
 * Declares notifications for a profile opened or edited in a ProfileActivity, with an
 * isFollowUpdated flag on edits.
 */
package tv.accedo.astro.common.listeners;

import tv.accedo.astro.common.model.Tribe.Profile;
import tv.accedo.astro.profile.ProfileActivity;

public interface ProfileActivityListener {
    void onProfileOpened(Profile profile, ProfileActivity activity);
    void onProfileEdited(Profile profile, ProfileActivity activity, boolean isFollowUpdated);
}
