/*
 * Wraps one media entry of a playlist response and adapts it to the YouTube item interfaces.
 * Nearly every derived value reads through the nested media details, and the video id comes from
 * the v query parameter of the media URL. Title, description, image and view count are built from
 * that id and the localized fields, each falling back to "" when a link in the chain is null.
 * getBaseProgram and toChannelItem turn the entry into app models, while the is... checks classify
 * it by its MediaContentType string.
 */
package tv.accedo.astro.network.responses.tribecms;

import android.net.Uri;
import android.text.TextUtils;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.Locale;

import tv.accedo.astro.channel.ChannelItem;
import tv.accedo.astro.common.constants.AppConstants;
import tv.accedo.astro.common.model.programs.BaseProgram;
import tv.accedo.astro.common.model.programs.youtube.YouTubeChannelItem;
import tv.accedo.astro.common.model.programs.youtube.YouTubeItem;

public class Media implements YouTubeChannelItem, YouTubeItem {

    @Expose
    @SerializedName("id")
    private Integer id;
    @Expose
    @SerializedName("playlist_id")
    private Integer playlistId;
    @Expose
    @SerializedName("media_id")
    private Integer mediaId;
    @Expose
    @SerializedName("child_type")
    private String childType;
    @Expose
    @SerializedName("media_order")
    private Integer mediaOrder;
    @Expose
    @SerializedName("source")
    private String source;
    @Expose
    @SerializedName("parent_playlist_id")
    private Integer parentPlaylistId;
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
     * Declared as Object, so Gson fills it with whatever generic structure the JSON holds, such as
     * a map or a list, or leaves it null.
     */
    @Expose
    @SerializedName("playlist")
    private Object playlist;
    @Expose
    @SerializedName("media")
    private MediaDetails media;

    private String parentTitle = "";

    @Override
    public String getId() {
        // Parses the media URL and returns its v query parameter; for a URL ending in ?v=abc123
        // the result is abc123. A URL without v, or missing media, yields "", which hasValidId
        // treats as invalid.
        if (null != getMedia() && null != getMedia().getMediaUrl()) {
            Uri uri = Uri.parse(getMedia().getMediaUrl());
            String idParam = uri.getQueryParameter("v");
            return idParam != null ? idParam : "";
        }
        return "";
    }

    @Override
    public String getTitle() {
        // Prefers the English display name, then the plain media name, then ""; an empty English
        // value counts as absent because getEn already maps null to "".
        if (null != getMedia() && null != getMedia().getMediaDisplayName()
                && !TextUtils.isEmpty(getMedia().getMediaDisplayName().getEn())) {
            return getMedia().getMediaDisplayName().getEn();
        } else if (null != getMedia() && !TextUtils.isEmpty(getMedia().getMediaName())) {
            return getMedia().getMediaName();
        } else {
            return "";
        }
    }

    @Override
    public String getDesc() {
        // Returns only the English description, which getEn turns into "" when it is absent.
        if (null != getMedia() && null != getMedia().getDescription()) {
            return getMedia().getDescription().getEn();
        }
        return "";
    }

    @Override
    public String getImg() {
        // Uses the medium-size description image; getMediumUrl itself falls back to the best
        // available size.
        if (null != getMedia() && null != getMedia().getDescription() && null != getMedia().getDescription()
                .getImages()) {
            return getMedia().getDescription().getImages().getMediumUrl();
        } else {
            // If the parsed media doesn't have description images to default to;
            // we'll set the YouTube video thumbnail url as the img url
            if (null != getMedia() && !TextUtils.isEmpty(getMedia().getImageUrl())) {
                // imageUrl is only checked for emptiness; the returned address is built from
                // getId, not from imageUrl itself.
                return "https://i1.ytimg.com/vi/" + getId() + "/mqdefault.jpg";
            }
            return "";
        }
    }

    @Override
    public String getViewCount() {
        // Integer.parseInt throws NumberFormatException on null, non-numeric or out-of-int-range
        // text, and each of those returns ""; "1234567" becomes "1,234,567" under an English
        // default locale.
        if (null != getMedia() && null != getMedia().getDetails()) {
            String viewCount = getMedia().getDetails().getViewCount();
            try {
                int viewCountInt = Integer.parseInt(viewCount);
                return NumberFormat.getNumberInstance(Locale.getDefault()).format(viewCountInt);
            } catch (NumberFormatException e) {
                return "";
            }
        }
        return "";
    }

    @Override
    public BaseProgram getBaseProgram() {
        // Builds a fresh program on each call with id and guid both set to the parsed video id,
        // marked as a trailer of clip type with empty thumbnail and media lists; the image and
        // view count are not copied.
        BaseProgram baseProgram = new BaseProgram();
        baseProgram.setId(getId());
        baseProgram.setGuid(getId());
        baseProgram.setTitle(getTitle());
        baseProgram.setDescription(getDesc());
        baseProgram.setTrailer(true);
        baseProgram.setThumbnails(new ArrayList<>());
        baseProgram.setMedias(new ArrayList<>());
        baseProgram.setProgramType(AppConstants.ProgramType.CLIP.getTypeName());
        return baseProgram;
    }

    @Override
    public ChannelItem toChannelItem() {
        // Creates a new ChannelItem from this entry on every call.
        return new ChannelItem(this);
    }

    @Override
    public String getParentTitle() {
        return parentTitle;
    }

    @Override
    public void setParentTitle(String parentTitle) {
        if (null != parentTitle) {
            this.parentTitle = parentTitle;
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

    /**
     * @return The mediaId
     */
    @Override
    public Integer getMediaId() {
        return mediaId;
    }

    /**
     * @param mediaId The mediaId
     */
    public void setMediaId(Integer mediaId) {
        this.mediaId = mediaId;
    }

    /**
     * @return The childType
     */
    public String getChildType() {
        return childType;
    }

    /**
     * @param childType The child_type
     */
    public void setChildType(String childType) {
        this.childType = childType;
    }

    /**
     * @return The mediaOrder
     */

    public int getMediaOrder() {
        // A missing order becomes Integer.MAX_VALUE, so in an ascending comparison an unordered
        // entry comes after every entry whose explicit order is below that value.
        return mediaOrder != null ? mediaOrder : Integer.MAX_VALUE;
    }

    /**
     * @return The source
     */
    public String getSource() {
        return source;
    }

    /**
     * @param source The source
     */

    public void setSource(String source) {
        this.source = source;
    }

    public Integer getParentPlaylistId() {
        return parentPlaylistId;
    }

    public void setParentPlaylistId(Integer parentPlaylistId) {
        this.parentPlaylistId = parentPlaylistId;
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
    public Object getPlaylist() {
        return playlist;
    }

    /**
     * @param playlist The playlist
     */
    public void setPlaylist(Object playlist) {
        this.playlist = playlist;
    }

    /**
     * @return The media
     */
    public MediaDetails getMedia() {
        return media;
    }

    /**
     * @param media The media
     */
    public void setMedia(MediaDetails media) {
        this.media = media;
    }

    public boolean isYouTubeMedia() {
        // Comparing from the constant side makes a null media type or missing media give false
        // instead of throwing.
        return MediaContentType.YOUTUBE.equals(getMedia() != null ? getMedia().getMediaType() : "");
    }

    public boolean isSoftDeleted() {
        // Missing media counts as not deleted.
        return getMedia() != null ? getMedia().isDeleted() : false;
    }

    public boolean isYouTubeLiveMedia() {
        return MediaContentType.YT_LIVE.equals(getMedia() != null ? getMedia().getMediaType() : "");
    }

    /**
     * True only when getId found a non-empty v parameter.
     */
    public boolean hasValidId() {
        return !TextUtils.isEmpty(getId());
    }
}
