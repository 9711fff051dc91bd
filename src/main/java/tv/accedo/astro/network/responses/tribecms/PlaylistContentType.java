/*
 * String constants for the playlist type field in a source-retention annotation;
 * Playlist.isYouTubePlaylist matches only YOUTUBE, case-sensitively.
 */
package tv.accedo.astro.network.responses.tribecms;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

@Retention(RetentionPolicy.SOURCE)
public @interface PlaylistContentType {
    String CHANNEL = "CHANNEL";
    String AUTOCREATE = "AUTOCREATE";
    String MANUAL = "MANUAL";
    String BANNERS = "BANNERS";
    String MPX = "MPX";
    String YOUTUBE = "YOUTUBE";
}
