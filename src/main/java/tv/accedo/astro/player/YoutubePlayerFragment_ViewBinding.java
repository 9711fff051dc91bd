/*
 * Binds the fragment's root field to the youtube_root FrameLayout when constructed, and nulls it
 * again on unbind.
 */
package tv.accedo.astro.player;

import android.view.View;
import android.widget.FrameLayout;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.tribe.mytribe.R;

public class YoutubePlayerFragment_ViewBinding implements Unbinder {
  private YoutubePlayerFragment target;

  public YoutubePlayerFragment_ViewBinding(YoutubePlayerFragment target, View source) {
    this.target = target;

    target.root = Utils.findRequiredViewAsType(source, R.id.youtube_root, "field 'root'", FrameLayout.class);
  }

  @Override
  public void unbind() {
    YoutubePlayerFragment target = this.target;
    // A second unbind throws, because the first call has already cleared target.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.root = null;
  }
}
