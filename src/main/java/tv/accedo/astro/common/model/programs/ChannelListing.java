/*
 * Describes one scheduled airing: its time window, the program shown, content ratings and station
 * id, all held as Gson-mapped fields. Listings sort by start time through compareTo. isPlayingNow
 * and isCompleted compare the window with System.currentTimeMillis(), so startTime and endTime
 * must be epoch milliseconds for those checks to hold.
 */
package tv.accedo.astro.common.model.programs;

import java.util.HashMap;
import java.util.List;

public class ChannelListing implements Comparable<ChannelListing> {
    private String id;
    private String guid;
    private String added;
    private String updated;
    private String displayGenre;
    private long startTime;
    private long endTime;
    private String programId;
    private Program program;
    private List<ContentRating> contentRatings;
    boolean isSubjectToBlackout;

    private String stationId;

    public String getId() {
        return id;
    }

    public String getGuid() {
        return guid;
    }

    public String getAdded() {
        return added;
    }

    public String getUpdated() {
        return updated;
    }

    public String getDisplayGenre() {
        return displayGenre;
    }

    public long getStartTime() {
        return startTime;
    }

    public long getEndTime() {
        return endTime;
    }

    public String getProgramId() {
        return programId;
    }

    public Program getProgram() {
        return program;
    }

    public List<ContentRating> getContentRatings() {
        return contentRatings;
    }

    public boolean isSubjectToBlackout() {
        return isSubjectToBlackout;
    }

    public String getStationId() {
        return stationId;
    }

    @Override
    public int compareTo(ChannelListing source) {

        if(getStartTime() < source.getStartTime()) {
            return -1;
        }
        else if(getStartTime() > source.getStartTime()) {
            return 1;
        }

        return 0;
    }

    /**
     * Both bounds are strict, so at exactly startTime or endTime the listing is not playing. The
     * clock is read twice, so the two checks can see slightly different instants.
     */
    public boolean isPlayingNow(){
        return (System.currentTimeMillis() > getStartTime() && System.currentTimeMillis() < getEndTime());
    }

    /**
     * Strictly after endTime, so at endTime itself a listing is neither playing nor completed.
     */
    public boolean isCompleted(){
        return (System.currentTimeMillis() > getEndTime());
    }

    /**
     * Gives "" when no program came with the listing.
     */
    public String getTitle(){
        return (program != null ? program.getTitle() : "") ;
    }


    public class ContentRating {
        private String rating;
        private String scheme;
        private List<String> subRatings;
        public String getScheme() {
            return scheme;
        }
        public String getRating() {
            return rating;
        }
        public List<String> getSubRatings() {
            return subRatings;
        }
    }

    public class Program {
        private String title;
        private String guid;
        private String description;
        private HashMap<String, String> descriptionLocalized;
        private HashMap<String, String> titleLocalized;

        public String getTitle() {
            return title;
        }
        public String getGuid() {
            return guid;
        }
        public String getDescription() {
            return description;
        }
        public HashMap<String, String> getDescriptionLocalized() {
            return descriptionLocalized;
        }
        public HashMap<String, String> getTitleLocalized() {
            return titleLocalized;
        }

    }

}
