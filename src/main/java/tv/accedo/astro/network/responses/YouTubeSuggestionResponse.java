/*
 * Holds a pack id and its suggested videos. getVideos stamps each video with a parent title built
 * from the pack id and returns the videos through one reused list of YouTubeItem.
 */
package tv.accedo.astro.network.responses;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import tv.accedo.astro.common.model.programs.youtube.DefaultYouTubeItem;
import tv.accedo.astro.common.model.programs.youtube.YouTubeItem;

public class YouTubeSuggestionResponse implements Serializable {
    private String packid;
    /**
     * The constructor does not set this, so it is 0 for instances built there.
     */
    private int rows;
    /**
     * Created on first use and then reused: each getVideos call clears and refills it, so a list
     * returned earlier changes on the next call.
     */
    private List<YouTubeItem> videosInterface;

    private List<DefaultYouTubeItem> videos;

    YouTubeSuggestionResponse(String packid, List<DefaultYouTubeItem> videos) {
        this.packid = packid;
        this.videos = videos;
    }

    public String getPackId(){
        return packid;
    }

    public int getRows() {
        return rows;
    }

    public List<YouTubeItem> getVideos() {
        // Missing videos give null, not an empty list.
        if (videos==null){
            return null;
        }
        if (videosInterface==null){
            videosInterface = new ArrayList<>();
        }
        videosInterface.clear();
        // For example, pack id "abc" gives "YTS - abc", and a null pack id gives "YTS - null". The
        // title is written onto the stored items themselves, so it stays on them after the call.
        String parentTitle = "YTS - " + getPackId();
        for (DefaultYouTubeItem item : videos) {
            item.setParentTitle(parentTitle);
            videosInterface.add(item);
        }
        return videosInterface;
    }
}
