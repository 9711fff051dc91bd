package tv.accedo.astro.channel;

import tv.accedo.astro.common.model.appgrid.ThePlatformConfig;
import tv.accedo.astro.service.config.AppConfig;

/**
 * The category of channels for specific purpose, e.g. Livestreaming channels versus Sports.
 */
public enum ChannelType {
    /**
     * Feeds are read from AppConfig once, when this enum is first used. Config must be loaded by
     * then, and later config changes are not seen.
     */
    ALL(AppConfig.getInstance().getThePlatformConfig().getChannelsSchedule(), null),
    SPORTS(AppConfig.getInstance().getThePlatformConfig().getSportsChannelsSchedule(), "sports");

    private final String purpose;
    private final ThePlatformConfig.Feed feed;

    ChannelType(ThePlatformConfig.Feed feed, final String purpose) {
        this.feed = feed;

        this.purpose = purpose;
    }

    public ThePlatformConfig.Feed getFeed() {
        return feed;
    }

    /**
     * Check if the given purpose match the intended purpose. For other types rather than
     * {@link #ALL}, the purpose has to exactly match.
     * @param purpose Purpose to check with.
     * @return true if the given purpose match.
     */
    public boolean matchPurpose(final String purpose) {
        // ALL has a null purpose and matches anything, null included.
        if (this.purpose == null)
            return true;

        // Other types need an exact, case-sensitive match, so a null argument never matches.
        return this.purpose.equals(purpose);
    }
}
