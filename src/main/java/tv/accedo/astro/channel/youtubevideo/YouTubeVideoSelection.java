/*
 * Holds a list of YouTube items and the one currently selected; selectVideo picks an item by list
 * position, so the list must be set before selecting.
 */
package tv.accedo.astro.channel.youtubevideo;

import java.util.ArrayList;
import java.util.List;

import tv.accedo.astro.common.model.programs.youtube.YouTubeItem;

public class YouTubeVideoSelection {

    private List<YouTubeItem> videos = new ArrayList<>();
    private YouTubeItem selectedVideo;

    public List<YouTubeItem> getVideos() {
        return videos;
    }

    public void setVideos(List<YouTubeItem> videos) {
        this.videos = videos;
    }

    public YouTubeItem getSelectedVideo() {
        return selectedVideo;
    }

    /**
     * A negative position is ignored and keeps the previous selection, while a position past the
     * end makes List.get throw.
     */
    public void selectVideo(int id) {
        if (id > -1) {
            setSelectedVideo(videos.get(id));
        }
    }

    private void setSelectedVideo(YouTubeItem selectedVideo) {
        this.selectedVideo = selectedVideo;
    }
}
