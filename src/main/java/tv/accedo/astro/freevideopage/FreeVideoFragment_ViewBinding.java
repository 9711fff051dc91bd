/*
 * Binds the fragment's RecyclerView and ProgressBar by id when constructed and clears them on
 * unbind. The lookup fails if either view is missing or has the wrong type, and a second unbind
 * throws because the first one nulls the target reference.
 */
package tv.accedo.astro.freevideopage;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ProgressBar;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.tribe.mytribe.R;

public class FreeVideoFragment_ViewBinding implements Unbinder {
  private FreeVideoFragment target;

  public FreeVideoFragment_ViewBinding(FreeVideoFragment target, View source) {
    this.target = target;

    target.rvFreeVideo = Utils.findRequiredViewAsType(source, R.id.rv_free_video, "field 'rvFreeVideo'", RecyclerView.class);
    target.loadingBar = Utils.findRequiredViewAsType(source, R.id.loading_bar, "field 'loadingBar'", ProgressBar.class);
  }

  @Override
  public void unbind() {
    FreeVideoFragment target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.rvFreeVideo = null;
    target.loadingBar = null;
  }
}
