/*
 * Marks where a channel comes from. ChannelItem defaults to TRIBE, and its YouTube constructor
 * sets YOUTUBE.
 */
package tv.accedo.astro.channel;

public enum  ChannelSourceType {
    TRIBE,
    YOUTUBE,
    VIMEO
}
