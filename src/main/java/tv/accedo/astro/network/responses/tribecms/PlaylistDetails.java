/*
 * Holds the details of one playlist as parsed by Gson: identifiers, names, type, timestamps, an
 * image URL, a localized display name and description, and extended data carrying an image set.
 * Unlike LocalizedString, its getters return fields as parsed, so any key absent from the JSON
 * reads as null. Playlist builds titles from the display name and plain name and compares the type
 * against a PlaylistContentType constant.
 */
package tv.accedo.astro.network.responses.tribecms;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class PlaylistDetails {

    @Expose
    @SerializedName("playlist_id")
    private Integer playlistId;
    @Expose
    @SerializedName("playlist_name")
    private String playlistName;
    /**
     * Kept as the raw string from the JSON; nothing here parses it into a number or duration.
     */
    @Expose
    @SerializedName("refreshRate")
    private String refreshRate;
    /**
     * Read by Playlist.isYouTubePlaylist and compared exactly with PlaylistContentType.YOUTUBE, so
     * different casing does not match.
     */
    @Expose
    @SerializedName("playlist_type")
    private String playlistType;
    @Expose
    @SerializedName("playlist_ext_id")
    private String playlistExtId;
    @Expose
    @SerializedName("createdAt")
    private String createdAt;
    @Expose
    @SerializedName("updatedAt")
    private String updatedAt;
    /**
     * A plain string URL, separate from the sized images in playlistExtData; nothing here relates
     * the two.
     */
    @Expose
    @SerializedName("image_url")
    private String imageUrl;
    /**
     * Playlist.getTitle uses its English value when it is non-empty, before falling back to
     * playlistName.
     */
    @Expose
    @SerializedName("playlist_display_name")
    private LocalizedString playlistDisplayName;
    /**
     * The field itself may be null, but once present its getters map missing languages to "".
     */
    @Expose
    @SerializedName("description")
    private LocalizedString description;
    /**
     * Nested object under playlist_ext_data; its image uses the Image size ranking, so getBestUrl
     * or getMediumUrl can pick a URL from it.
     */
    @Expose
    @SerializedName("playlist_ext_data")
    private PlaylistExtData playlistExtData;

    public PlaylistExtData getPlaylistExtData() {
        return playlistExtData;
    }

    public void setPlaylistExtData(PlaylistExtData playlistExtData) {
        this.playlistExtData = playlistExtData;
    }

    /**
     * @return The playlist display name.
     */
    public LocalizedString getPlaylistDisplayName() {
        return playlistDisplayName;
    }

    /**
     * @param playlistDisplayName The playlist display name.
     */
    public void setPlaylistDisplayName(LocalizedString playlistDisplayName) {
        this.playlistDisplayName = playlistDisplayName;
    }

    /**
     * @return The description.
     */
    public LocalizedString getDescription() {
        return description;
    }

    /**
     * @param description The description.
     */
    public void setDescription(LocalizedString description) {
        this.description = description;
    }

    /**
     * @return The playlistId
     */
    public Integer getPlaylistId() {
        return playlistId;
    }

    /**
     * @param playlistId The playlist_id
     */
    public void setPlaylistId(Integer playlistId) {
        this.playlistId = playlistId;
    }

    /**
     * @return The playlistName
     */
    public String getPlaylistName() {
        return playlistName;
    }

    /**
     * @param playlistName The playlist_name
     */
    public void setPlaylistName(String playlistName) {
        this.playlistName = playlistName;
    }

    /**
     * @return The refreshRate
     */
    public String getRefreshRate() {
        return refreshRate;
    }

    /**
     * @param refreshRate The refreshRate
     */
    public void setRefreshRate(String refreshRate) {
        this.refreshRate = refreshRate;
    }

    /**
     * @return The imageUrl
     */
    public String getImageUrl() {
        return imageUrl;
    }

    /**
     * @param imageUrl The image_url
     */
    public void setImageUrl(String imageUrl) {
        this.imageUrl = imageUrl;
    }

    /**
     * @return The playlistType
     */
    public String getPlaylistType() {
        return playlistType;
    }

    /**
     * @param playlistType The playlist_type
     */
    public void setPlaylistType(String playlistType) {
        this.playlistType = playlistType;
    }

    /**
     * @return The playlistExtId
     */
    public String getPlaylistExtId() {
        return playlistExtId;
    }

    /**
     * @param playlistExtId The playlist_ext_id
     */
    public void setPlaylistExtId(String playlistExtId) {
        this.playlistExtId = playlistExtId;
    }

    /**
     * @return The createdAt
     */
    public String getCreatedAt() {
        return createdAt;
    }

    /**
     * @param createdAt The createdAt
     */
    public void setCreatedAt(String createdAt) {
        this.createdAt = createdAt;
    }

    /**
     * @return The updatedAt
     */
    public String getUpdatedAt() {
        return updatedAt;
    }

    /**
     * @param updatedAt The updatedAt
     */
    public void setUpdatedAt(String updatedAt) {
        this.updatedAt = updatedAt;
    }

    /**
     * Wrapper for the extended data object; only the image key is mapped, and Gson skips the other
     * keys of that JSON object.
     */
    public static class PlaylistExtData {

        @Expose
        @SerializedName("image")
        private Image image;

        public Image getImage() {
            return image;
        }

        public void setImage(Image image) {
            this.image = image;
        }
    }
}
