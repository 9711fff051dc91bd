package tv.accedo.astro.common.model.Tribe;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * A Tribe user profile. The follower and followee counts are kept as the strings the API sends;
 * callers parse them. "me" and "following" are worked out by the server for the profile whose
 * token made the request.
 */
public class Profile implements Serializable {

    @SerializedName("id")
    private int id;

    @SerializedName("name")
    private String name;

    @SerializedName("avatar")
    private String avatar;

    @SerializedName("description")
    private String description;

    @SerializedName("mobile_number")
    private String mobile_number;

    @SerializedName("follower_count")
    private String follower_count;

    @SerializedName("followee_count")
    private String followee_count;

    @SerializedName("following")
    private boolean following;

    @SerializedName("me")
    private boolean me;

    @SerializedName("external_services")
    private ArrayList<ExternalService> external_services;

    public int getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getAvatar() {
        return avatar;
    }

    public void setAvatar(String avatar) {
        this.avatar = avatar;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getMobileNumber() {
        return mobile_number;
    }

    public String getFollowerCount() {
        return follower_count;
    }

    public void setFollowerCount(String followerCount) {
        this.follower_count = followerCount;
    }

    public String getFolloweeCount() {
        return followee_count;
    }

    public void setFolloweeCount(String followeeCount) {
        this.followee_count = followeeCount;
    }

    public boolean isFollowing() {
        return following;
    }

    public void setFollowing(boolean following) {
        this.following = following;
    }

    /**
     * True for the signed-in user's own profile.
     */
    public boolean isMe() {
        return me;
    }

    public ArrayList<ExternalService> getExternal_services() {
        return external_services;
    }

    public void setExternal_services(ArrayList<ExternalService> external_services) {
        this.external_services = external_services;
    }

    /**
     * Takes over every field of the other profile, so holders of this instance see the fresh data.
     * A profile fetched without its external services keeps the ones already known.
     */
    public void copy(Profile other) {
        this.id = other.id;
        this.name = other.name;
        this.avatar = other.avatar;
        this.description = other.description;
        this.mobile_number = other.mobile_number;
        this.follower_count = other.follower_count;
        this.followee_count = other.followee_count;
        this.following = other.following;
        this.me = other.me;
        if (other.external_services != null) this.external_services = other.external_services;
    }
}
