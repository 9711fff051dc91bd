package tv.accedo.astro.common.model.programs.youtube;

public class DefaultYouTubeChannelItem implements YouTubeChannelItem {
}
