package tv.accedo.astro.common.model.programs.youtube;

import tv.accedo.astro.channel.ChannelItem;

/**
 * A YouTube live channel as configured in the custom config: the video id, a title and an image.
 */
public class DefaultYouTubeChannelItem implements YouTubeChannelItem {

    private String id;
    private String title;
    private String img;

    @Override
    public String getId() {
        return id;
    }

    @Override
    public String getTitle() {
        return title;
    }

    @Override
    public String getImg() {
        return img;
    }

    @Override
    public ChannelItem toChannelItem() {
        return new ChannelItem(this);
    }
}
