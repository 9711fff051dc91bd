package tv.accedo.astro.common.model.playlist;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * One entry of a playlist: the program's mpx uri and its position. Sent under "playlist_content"
 * to add, move and remove entries; unset fields are left out.
 */
public class PlayListContent implements Serializable {

    @SerializedName("playlist_id")
    private Integer playlist_id;

    @SerializedName("mpx_uri")
    private String mpx_uri;

    @SerializedName("position")
    private Integer position;

    public void setPlaylist_id(int playlist_id) {
        this.playlist_id = playlist_id;
    }

    public String getMpx_uri() {
        return mpx_uri;
    }

    public void setMpx_uri(String mpx_uri) {
        this.mpx_uri = mpx_uri;
    }

    public int getPosition() {
        return position != null ? position : 0;
    }

    public void setPosition(int position) {
        this.position = position;
    }
}
