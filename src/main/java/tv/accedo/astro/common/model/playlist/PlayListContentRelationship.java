package tv.accedo.astro.common.model.playlist;

import com.google.gson.annotations.SerializedName;

/**
 * Answer of POST api/v3/playlists_contents: the playlist entry that was created.
 */
public class PlayListContentRelationship {

    @SerializedName("id")
    private Integer id;

    @SerializedName("playlist_id")
    private Integer playlist_id;

    @SerializedName("mpx_uri")
    private String mpx_uri;

    @SerializedName("position")
    private Integer position;
}
