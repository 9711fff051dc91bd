/*
 * Contract for a YouTube channel entry that has an id, a title and an image, and can turn itself
 * into a ChannelItem.
 */
package tv.accedo.astro.common.model.programs.youtube;

import tv.accedo.astro.channel.ChannelItem;

public interface YouTubeChannelItem {

    String getId();

    String getTitle();

    String getImg();

    ChannelItem toChannelItem();
}
