/*
 * Reads a two-level reply: the outer items array holds landing bands, and each landing band has
 * its own items array of DefaultYouTubeBand. getYouTubeBands flattens them into one list in order
 * and skips landing bands with no inner list. For example, outer [[a,b], no items, [c]] gives
 * [a,b,c].
 */
package tv.accedo.astro.network.responses;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

import tv.accedo.astro.common.model.programs.youtube.DefaultYouTubeBand;
import tv.accedo.astro.common.model.programs.youtube.YouTubeBand;

public class YouTubeBandsResponse {

    @SerializedName("items")
    private List<YouTubeLandingBand> youTubeLandingBands;

    public List<YouTubeLandingBand> getYouTubeLandingBands() {
        return youTubeLandingBands;
    }


    public List<YouTubeBand> getYouTubeBands() {
        // A new list is built on each call, so callers can change it without touching the parsed
        // data. A null or empty outer list gives an empty list.
        List<YouTubeBand> youTubeBands = new ArrayList<>();
        if (youTubeLandingBands != null && !youTubeLandingBands.isEmpty()) {
            for (YouTubeLandingBand youTubeLandingBand : youTubeLandingBands) {
                if (youTubeLandingBand.getYouTubeBands() == null) {
                    continue;
                }
                for (YouTubeBand youTubeBand : youTubeLandingBand.getYouTubeBands()) {
                    youTubeBands.add(youTubeBand);
                }
            }
        }

        return youTubeBands;
    }

    public class YouTubeLandingBand {

        @SerializedName("items")
        private List<DefaultYouTubeBand> youTubeBands;

        /**
         * The wildcard return type lets the stored DefaultYouTubeBand list be exposed as
         * YouTubeBand without copying it.
         */
        public List<? extends YouTubeBand> getYouTubeBands() {
            return youTubeBands;
        }

    }
}
