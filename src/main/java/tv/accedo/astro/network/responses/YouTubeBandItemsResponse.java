/*
 * Reads the items array as DefaultYouTubeItem objects and exposes them as a list of YouTubeItem.
 */
package tv.accedo.astro.network.responses;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

import tv.accedo.astro.common.model.programs.youtube.DefaultYouTubeItem;
import tv.accedo.astro.common.model.programs.youtube.YouTubeItem;

public class YouTubeBandItemsResponse {

    @SerializedName("items")
    private List<DefaultYouTubeItem> youTubeItems;

    /**
     * One list is reused: each getYouTubeItems call clears and refills it, so a list returned
     * earlier changes on the next call. A null items array gives an empty list.
     */
    private List<YouTubeItem> outputYouTubeItems = new ArrayList<>();

    public List<YouTubeItem> getYouTubeItems() {
        outputYouTubeItems.clear();
        if (youTubeItems != null) {
            outputYouTubeItems.addAll(youTubeItems);
        }
        return outputYouTubeItems;
    }

}
