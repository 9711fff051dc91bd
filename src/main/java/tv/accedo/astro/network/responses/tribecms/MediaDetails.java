package tv.accedo.astro.network.responses.tribecms;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * Media metadata nested under "media" in a playlist entry. Every field stays null when its key is
 * missing from the JSON.
 */
public class MediaDetails {

    @Expose
    @SerializedName("media_id")
    private Integer mediaId;
    @Expose
    @SerializedName("media_name")
    private String mediaName;
    /**
     * Expected to hold a MediaContentType value.
     */
    @Expose
    @SerializedName("media_type")
    private String mediaType;
    @Expose
    @SerializedName("media_url")
    private String mediaUrl;
    @Expose
    @SerializedName("image_url")
    private String imageUrl;
    @Expose
    @SerializedName("media_display_name")
    private LocalizedString mediaDisplayName;
    @Expose
    @SerializedName("description")
    private ImageLocalizedString description;
    @Expose
    @SerializedName("details")
    private Details details;
    @Expose
    @SerializedName("deleted")
    private Boolean deleted;

    public String getMediaName() {
        return mediaName;
    }

    public String getMediaType() {
        return mediaType;
    }

    public String getMediaUrl() {
        return mediaUrl;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public LocalizedString getMediaDisplayName() {
        return mediaDisplayName;
    }

    public ImageLocalizedString getDescription() {
        return description;
    }

    public Details getDetails() {
        return details;
    }

    /**
     * A missing flag counts as not deleted.
     */
    public boolean isDeleted() {
        return deleted != null && deleted;
    }

    /**
     * Statistics of the video; the view count is kept as the string the API sends.
     */
    public static class Details {

        @Expose
        @SerializedName("viewCount")
        private String viewCount;

        public String getViewCount() {
            return viewCount;
        }
    }
}
