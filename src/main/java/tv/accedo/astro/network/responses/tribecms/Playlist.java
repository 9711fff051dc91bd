/*
 * Wraps one playlist entry of a response and adapts it to the YouTube band interface. Its id comes
 * from the outer playlist_id, and its title comes from the nested playlist details. Each falls
 * back to "" when parts are missing. isYouTubePlaylist classifies the entry by the type string in
 * those details.
 */
package tv.accedo.astro.network.responses.tribecms;

import android.text.TextUtils;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import tv.accedo.astro.common.model.programs.youtube.YouTubeBand;

public class Playlist implements YouTubeBand {

    @Expose
    @SerializedName("id")
    private Integer id;
    @Expose
    @SerializedName("playlist_id")
    private Integer playlistId;
    @Expose
    @SerializedName("curation_id")
    private Integer curationId;
    @Expose
    @SerializedName("playlist_order")
    private Integer playlistOrder;
    @Expose
    @SerializedName("relationship_id")
    private String relationshipId;
    @Expose
    @SerializedName("createdAt")
    private String createdAt;
    @Expose
    @SerializedName("updatedAt")
    private String updatedAt;
    /**
     * Nested details carrying the names, type and images; null when the JSON omits the playlist
     * key, which each derived getter here checks.
     */
    @Expose
    @SerializedName("playlist")
    private PlaylistDetails playlist;

    @Override
    public String getId() {
        // Exposes playlist_id, not the id field, which has a setter but no getter here; a missing
        // playlist_id gives "", and playlist_id 42 gives "42".
        return getPlaylistId() != null ? getPlaylistId().toString() : "";
    }

    @Override
    public String getTitle() {
        // Same fallback chain as Media.getTitle: the English display name if non-empty, else
        // playlist_name, else "".
        if (null != getPlaylist() && null != getPlaylist().getPlaylistDisplayName()
                && !TextUtils.isEmpty(getPlaylist().getPlaylistDisplayName().getEn())) {
            return getPlaylist().getPlaylistDisplayName().getEn();
        } else if (null != getPlaylist() && !TextUtils.isEmpty(getPlaylist().getPlaylistName())) {
            return getPlaylist().getPlaylistName();
        } else {
            return "";
        }
    }

    /**
     * @param id The id
     */
    public void setId(Integer id) {
        this.id = id;
    }

    public Integer getPlaylistId() {
        return playlistId;
    }

    public void setPlaylistId(Integer playlistId) {
        this.playlistId = playlistId;
    }

    public Integer getCurationId() {
        return curationId;
    }

    public void setCurationId(Integer curationId) {
        this.curationId = curationId;
    }

    /**
     * A missing order becomes Integer.MAX_VALUE, so unordered playlists compare after ones with
     * smaller explicit orders.
     */
    public int getPlaylistOrder() {
        return playlistOrder != null ? playlistOrder : Integer.MAX_VALUE;
    }

    /**
     * @return The relationshipId
     */
    public String getRelationshipId() {
        return relationshipId;
    }

    /**
     * @param relationshipId The relationship_id
     */
    public void setRelationshipId(String relationshipId) {
        this.relationshipId = relationshipId;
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
     * @return The playlist
     */
    public PlaylistDetails getPlaylist() {
        return playlist;
    }

    /**
     * @param playlist The playlist
     */
    public void setPlaylist(PlaylistDetails playlist) {
        this.playlist = playlist;
    }

    public boolean isYouTubePlaylist() {
        // The constant-first comparison makes missing details or a null type give false; the match
        // against PlaylistContentType.YOUTUBE is case-sensitive.
        return PlaylistContentType.YOUTUBE.equals(getPlaylist() != null ? getPlaylist().getPlaylistType() : "");
    }
}
