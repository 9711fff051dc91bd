/*
 * Shows one playlist search result. bindItem fills the thumbnail, owner handle, title and video
 * count, then tags the row with the PlayListItem, so the click listener set in the constructor
 * receives a row that identifies the playlist.
 */
package tv.accedo.astro.common.viewholder;

import android.support.v7.widget.RecyclerView;
import android.view.View;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.facebook.drawee.view.SimpleDraweeView;
import com.tribe.mytribe.R;

import tv.accedo.astro.common.model.playlist.PlayListItem;
import tv.accedo.astro.common.utils.ViewUtils;
import tv.accedo.astro.common.view.CustomTextView;

public class PlaylistSearchViewHolder extends RecyclerView.ViewHolder {


    /**
     * Binds the views and sends row clicks to the listener, which reads the row's tag.
     */
    public PlaylistSearchViewHolder(View itemView, View.OnClickListener clickListener) {
        super(itemView);
        ButterKnife.bind(this, itemView);
        itemView.setOnClickListener(clickListener);
    }

    @BindView(R.id.playlist_thumbnail)
    SimpleDraweeView playlistThumbnail;

    @BindView(R.id.playlist_title)
    CustomTextView playlistTitle;

    @BindView(R.id.owner_name)
    CustomTextView ownerName;

    @BindView(R.id.video_count)
    CustomTextView videoCount;


    public void bindItem(PlayListItem playListItem, String videoLabel) {
        // A null or empty cover loads the bundled placeholder_playlist image rather than building
        // a URI.
        if (playListItem.getCover() != null && playListItem.getCover().length() > 0) {
            playlistThumbnail.setImageURI(ViewUtils.buildImageUri(playListItem.getCover()));
        } else {
            ViewUtils.loadRawImage(playlistThumbnail, "placeholder_playlist");
        }
        ViewUtils.setHandle(playListItem.getOwnerName(), ownerName);
        playlistTitle.setText(playListItem.getTitle());
        // Count and label are joined by one space, e.g. 12 and "videos" give "12 videos".
        videoCount.setText(playListItem.getContent_count() + " " + videoLabel);

        // Set on every bind, so a recycled row carries the playlist it now shows.
        itemView.setTag(playListItem);
    }

}
