/*
 * Fills a ProgramViewBase's feedback layout and grid from a root view, throwing if either is
 * missing or of the wrong type. Unbind clears both fields again.
 */
package tv.accedo.astro.detailpage.program;

import android.support.v7.widget.RecyclerView;
import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.tribe.mytribe.R;

import tv.accedo.astro.common.view.FeedbackLayout;

@SuppressWarnings("UnusedParameters")
public class ProgramViewBase_ViewBinding implements Unbinder {
  private ProgramViewBase target;

  public ProgramViewBase_ViewBinding(ProgramViewBase target, View source) {
    this.target = target;

    target.feedbackLayout = Utils.findRequiredViewAsType(source, R.id.feedback_layout, "field 'feedbackLayout'", FeedbackLayout.class);
    target.grid = Utils.findRequiredViewAsType(source, R.id.grid, "field 'grid'", RecyclerView.class);
  }

  @Override
  public void unbind() {
    ProgramViewBase target = this.target;
    // Because target is nulled below, each binding can be released only once; a second call
    // throws.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.feedbackLayout = null;
    target.grid = null;

    this.target = null;
  }
}
