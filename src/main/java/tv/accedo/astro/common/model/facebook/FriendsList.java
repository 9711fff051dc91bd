package tv.accedo.astro.common.model.facebook;

import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * The Graph API's /me/friends answer: the friends who use the app, each with their Facebook id.
 */
public class FriendsList {

    @SerializedName("data")
    private List<Data> data;

    public List<Data> getData() {
        return data;
    }

    public static class Data {

        @SerializedName("id")
        private String id;

        @SerializedName("name")
        private String name;

        @SerializedName("picture")
        private String picture;

        public String getId() {
            return id;
        }

        public String getName() {
            return name;
        }

        public String getPicture() {
            return picture;
        }
    }
}
