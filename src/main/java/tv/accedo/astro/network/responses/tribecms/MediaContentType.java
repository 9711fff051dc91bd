/*
 * String constants for the media type field, grouped in a source-retention annotation; Media
 * matches YOUTUBE and YT_LIVE exactly, so case must agree.
 */
package tv.accedo.astro.network.responses.tribecms;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

@Retention(RetentionPolicy.SOURCE)
public @interface MediaContentType {
    String VIDEO = "VIDEO";
    String AUDIO = "AUDIO";
    String IMAGE = "IMAGE";
    String MISC = "MISC";
    String MPX = "MPX";
    String BLOG = "BLOG";
    String YOUTUBE = "YOUTUBE";
    String MPX_BANNER = "MPX_BANNER";
    String YT_LIVE = "YT_LIVE";
}
