/*
 * Wires PlaylistSearchViewHolder's four view fields to views found by resource ID in the source
 * view, and nulls them on unbind. Each lookup is required and type-checked, so a missing or
 * wrongly typed view throws with the field name in the message. The target is cleared first, so a
 * second unbind throws IllegalStateException.
 */
package tv.accedo.astro.common.viewholder;

import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.facebook.drawee.view.SimpleDraweeView;
import com.tribe.mytribe.R;

import tv.accedo.astro.common.view.CustomTextView;

public class PlaylistSearchViewHolder_ViewBinding implements Unbinder {
  private PlaylistSearchViewHolder target;

  public PlaylistSearchViewHolder_ViewBinding(PlaylistSearchViewHolder target, View source) {
    this.target = target;

    // Fields are written directly, so they must not be private.
    target.playlistThumbnail = Utils.findRequiredViewAsType(source, R.id.playlist_thumbnail, "field 'playlistThumbnail'", SimpleDraweeView.class);
    target.playlistTitle = Utils.findRequiredViewAsType(source, R.id.playlist_title, "field 'playlistTitle'", CustomTextView.class);
    target.ownerName = Utils.findRequiredViewAsType(source, R.id.owner_name, "field 'ownerName'", CustomTextView.class);
    target.videoCount = Utils.findRequiredViewAsType(source, R.id.video_count, "field 'videoCount'", CustomTextView.class);
  }

  @Override
  public void unbind() {
    PlaylistSearchViewHolder target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.playlistThumbnail = null;
    target.playlistTitle = null;
    target.ownerName = null;
    target.videoCount = null;
  }
}
