/*
 * Renders playlist rows with a cover, a title, a follower count, the creator's profile and a
 * follow icon, and routes taps on the profile area and the icon to a PlayListListener. The
 * signed-in profile's id is read once at construction and compared with each playlist's creator,
 * which hides the follow icon on the user's own playlists. Each bound item is stored as the tag of
 * the clickable views, so the click handlers read the item from the tapped view instead of
 * capturing a position. setItems replaces the list without notifying the view.
 */
package tv.accedo.astro.common.adapter;

import android.net.Uri;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.tribe.mytribe.R;

import java.util.Collections;
import java.util.List;

import tv.accedo.astro.common.listeners.PlayListListener;
import tv.accedo.astro.common.model.Tribe.Profile;
import tv.accedo.astro.common.model.playlist.PlayListItem;
import tv.accedo.astro.common.utils.ViewUtils;
import tv.accedo.astro.common.view.CustomTextView;
import tv.accedo.astro.repository.AuthRepository;

public class PlaylistAdapter extends RecyclerView.Adapter {
    private List<PlayListItem> items = Collections.emptyList();
    private PlayListListener listener;
    private String pluralLabel;
    private String singularLabel;
    private int imageSize;
    /**
     * Stays 0 when no profile is signed in at construction, and it is not refreshed if the profile
     * changes later.
     */
    private int currentProfileId = 0;

    public PlaylistAdapter(List<PlayListItem> items, PlayListListener listener, String pluralLabel, String singularLabel, int imageSize) {
        this.items = items;
        this.listener = listener;
        this.pluralLabel = pluralLabel;
        this.singularLabel = singularLabel;
        this.imageSize = imageSize;

        Profile currentProfile = AuthRepository.getInstance().getCurrentProfile();
        if (currentProfile != null) {
            currentProfileId = currentProfile.getId();
        }
    }

    /**
     * Only the first non-null listener sticks, including one passed to the constructor. Later
     * calls are ignored while one is set.
     */
    public void setListener(PlayListListener listener) {
        if (this.listener == null)
            this.listener = listener;
    }

    public PlaylistViewHolder createPlaylistViewHolder(ViewGroup parent, int viewType) {
        final View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.band_item_playlist, parent, false);
        return new PlaylistViewHolder(view);
    }

    public void bindItem(final PlaylistViewHolder holder, int position) {
        final PlayListItem item = items.get(position);
        // A null entry clears the row's content, tags and clicks, so a recycled holder shows
        // nothing of its previous row.
        if (item == null) {
            holder.titleView.setText("");
            ViewUtils.loadRawImage(holder.thumbnailView, "placeholder_playlist");
            holder.followersView.setText("");
            holder.profileView.setTag(null);
            holder.followIcon.setTag(null);
            holder.profileView.setOnClickListener(null);
            holder.followIcon.setOnClickListener(null);
            holder.profileView.setVisibility(View.GONE);
            holder.followIcon.setVisibility(View.INVISIBLE);
            return;
        }

        holder.titleView.setText(item.getTitle() == null ? "" : item.getTitle());

        // A null or empty cover falls back to the bundled placeholder image.
        if (item.getCover() != null && !item.getCover().equals("")) {
            holder.thumbnailView.setImageURI(ViewUtils.buildImageUri(item.getCover(), imageSize, 0));
        } else {
            ViewUtils.loadRawImage(holder.thumbnailView, "placeholder_playlist");
        }

        holder.followersView.setText(formatFollowers(item.getFollowers()));

        // Both clickable views carry the item as their tag, so the click handlers below can fetch
        // it at tap time.
        holder.profileView.setTag(item);
        holder.followIcon.setTag(item);

        if (item.getProfile() != null) {
            ViewUtils.setHandle(item.getProfile().getName(), holder.usernameView);
            if (item.getProfile().getAvatar() != null) {
                holder.profileImageView.setImageURI(Uri.parse(item.getProfile().getAvatar()));
            } else {
                // An empty string clears the avatar, so a recycled holder does not keep the
                // previous creator's picture.
                holder.profileImageView.setImageURI("");
            }
            holder.profileView.setVisibility(View.VISIBLE);
        } else {
            holder.usernameView.setText("");
            holder.profileImageView.setImageURI("");
            holder.profileView.setVisibility(View.GONE);
        }

        if (item.isFollowed()) {
            holder.followIcon.setImageResource(R.drawable.ic_playlist_followed);
        } else {
            holder.followIcon.setImageResource(R.drawable.ic_playlist_follow);
        }

        // INVISIBLE rather than GONE keeps the icon's space in the layout, so rows keep the same
        // shape whether or not the playlist is the user's own.
        if (item.getCreator_id() == currentProfileId) {
            holder.followIcon.setVisibility(View.INVISIBLE);
        } else {
            holder.followIcon.setVisibility(View.VISIBLE);
        }

        // Click handlers are set only when a listener exists. The profile area becomes clickable
        // only when it was made visible above, which happens only for items with a profile.
        if (listener != null) {
            if (holder.profileView.getVisibility() == View.VISIBLE) {
                holder.profileView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        PlayListItem item = (PlayListItem) v.getTag();
                        listener.onItemAdded(item);
                    }
                });
            } else {
                holder.profileView.setOnClickListener(null);
            }
            // Taps on the follow icon go to onItemRemoved with the tagged item, whatever its
            // followed state.
            holder.followIcon.setOnClickListener(v -> {
                PlayListItem item1 = (PlayListItem) v.getTag();
                listener.onItemRemoved(item1);
            });
        }
    }

    /**
     * Counts of 1000 and up use ViewUtils.formatCount with the plural label appended directly.
     * Below that, 1 takes the singular label and 0 or more than 1 take the plural, so 1 gives 1
     * plus singular and 5 gives 5 plus plural.
     */
    private String formatFollowers(int n) {
        return n >= 1000 ?
                ViewUtils.formatCount(n) + pluralLabel :
                String.valueOf(n) + " " + ((n == 0 || n > 1) ? pluralLabel : singularLabel);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createPlaylistViewHolder(parent, viewType);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindItem((PlaylistViewHolder) holder, position);
    }

    @Override
    public int getItemCount() {
        return items != null ? items.size() : 0;
    }

    public void setItems(List<PlayListItem> items) {
        this.items = items;
    }

    public class PlaylistViewHolder extends RecyclerView.ViewHolder {
        SimpleDraweeView thumbnailView;
        TextView titleView;
        TextView followersView;

        ImageView followIcon;

        View profileView;
        SimpleDraweeView profileImageView;
        CustomTextView usernameView;


        public PlaylistViewHolder(View itemView) {
            super(itemView);
            titleView = (TextView) itemView.findViewById(R.id.item_title);
            followIcon = (ImageView) itemView.findViewById(R.id.follow_icon);
            profileView = itemView.findViewById(R.id.profile_view);
            usernameView = (CustomTextView) itemView.findViewById(R.id.playlist_item_username);
            followersView = (CustomTextView) itemView.findViewById(R.id.item_holder);
            profileImageView = (SimpleDraweeView) itemView.findViewById(R.id.profileImage);
            thumbnailView = (SimpleDraweeView) itemView.findViewById(R.id.item_thumbnail);

            // The username view may be absent from the layout, so the light font is applied only
            // when it was found.
            if (usernameView != null)
                usernameView.applyLightFont();
        }
    }

}
