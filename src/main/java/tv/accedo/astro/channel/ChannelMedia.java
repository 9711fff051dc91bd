/*
 * Holds a channel's stream URL together with its format string, such as the "application/dash+xml"
 * used for YouTube channels. Only the URL can be read back.
 */
package tv.accedo.astro.channel;

import java.io.Serializable;

/**
 * Represents a channel media.
 */
public class ChannelMedia implements Serializable {
    private static final long serialVersionUID = 6169258254686908500L;
    private String url, format;

    public ChannelMedia(String format, String url) {
        this.format = format;
        this.url = url;
    }

    public String getUrl() {
        return url;
    }

}
