package tv.accedo.astro.common.model.playlist;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.List;

import tv.accedo.astro.common.model.Tribe.Profile;
import tv.accedo.astro.common.model.programs.BaseProgram;

/**
 * A Tribe playlist. Every field is an object that stays null until set, so a new instance with a
 * few setters called serializes to just those keys (the update and create bodies rely on this).
 * list, watchList, empty and undo are kept on the client only.
 */
public class PlayListItem implements Serializable {

    public static final int PRIVACY_TYPE_PUBLIC = 1;
    public static final int PRIVACY_TYPE_PRIVATE = 2;

    @SerializedName("id")
    private Integer id;

    @SerializedName("title")
    private String title;

    @SerializedName("description")
    private String description;

    @SerializedName("cover")
    private String cover;

    @SerializedName("content_count")
    private Integer content_count;

    @SerializedName("creator_id")
    private Integer creator_id;

    @SerializedName("created_at")
    private String created_at;

    @SerializedName("privacy_type_id")
    private Integer privacy_type_id;

    @SerializedName("privacy_type")
    private String privacy_type;

    @SerializedName("follower_count")
    private Integer followers;

    @SerializedName("following")
    private Boolean followed;

    @SerializedName("deleted")
    private Boolean deleted;

    /**
     * The creator, present when the request asked for include=creator.
     */
    @SerializedName("creator")
    private Profile profile;

    private List<BaseProgram> list;
    private Boolean watchList;
    private Boolean empty;
    private Boolean undo;

    public int getId() {
        return id != null ? id : 0;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getCover() {
        return cover;
    }

    public void setCover(String cover) {
        this.cover = cover;
    }

    public int getContent_count() {
        return content_count != null ? content_count : 0;
    }

    public void setContent_count(int content_count) {
        this.content_count = content_count;
    }

    public int getCreator_id() {
        return creator_id != null ? creator_id : 0;
    }

    public String getCreated_at() {
        return created_at;
    }

    public Integer getPrivacy_type_id() {
        return privacy_type_id;
    }

    public void setPrivacy_type_id(Integer privacy_type_id) {
        this.privacy_type_id = privacy_type_id;
    }

    public String getPrivacy_type() {
        return privacy_type;
    }

    public boolean isPrivated() {
        return "private".equals(privacy_type);
    }

    /**
     * Sets both the privacy type id (sent in updates) and its name.
     */
    public void setPrivated(boolean privated) {
        this.privacy_type_id = privated ? PRIVACY_TYPE_PRIVATE : PRIVACY_TYPE_PUBLIC;
        this.privacy_type = privated ? "private" : "public";
    }

    public int getFollowers() {
        return followers != null ? followers : 0;
    }

    public void setFollowers(int followers) {
        this.followers = followers;
    }

    public boolean isFollowed() {
        return followed != null && followed;
    }

    public void setFollowed(boolean followed) {
        this.followed = followed;
    }

    public boolean isDeleted() {
        return deleted != null && deleted;
    }

    public void setDeleted() {
        this.deleted = true;
    }

    public Profile getProfile() {
        return profile;
    }

    /**
     * The creator's name, or "" when the creator is unknown.
     */
    public String getOwnerName() {
        return profile != null && profile.getName() != null ? profile.getName() : "";
    }

    /**
     * True when the signed-in user created this playlist.
     */
    public boolean isMine() {
        return profile != null && profile.isMe();
    }

    public List<BaseProgram> getList() {
        return list;
    }

    public void setList(List<BaseProgram> list) {
        this.list = list;
    }

    public boolean isWatchList() {
        return watchList != null && watchList;
    }

    public void setWatchList(boolean watchList) {
        this.watchList = watchList;
    }

    public boolean isEmpty() {
        return empty != null && empty;
    }

    public void setEmpty(Boolean empty) {
        this.empty = empty;
    }

    public boolean isUndo() {
        return undo != null && undo;
    }

    public void setUndo(boolean undo) {
        this.undo = undo;
    }

    /**
     * Takes over the server fields of the other playlist. The client-only state (program list,
     * watch list, empty and undo flags) stays as it is.
     */
    public void copy(PlayListItem other) {
        this.id = other.id;
        this.title = other.title;
        this.description = other.description;
        this.cover = other.cover;
        this.content_count = other.content_count;
        this.creator_id = other.creator_id;
        this.created_at = other.created_at;
        this.privacy_type_id = other.privacy_type_id;
        this.privacy_type = other.privacy_type;
        this.followers = other.followers;
        this.followed = other.followed;
        this.deleted = other.deleted;
        this.profile = other.profile;
    }
}
