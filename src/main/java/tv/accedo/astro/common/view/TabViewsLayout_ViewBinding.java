package tv.accedo.astro.common.view;

import android.support.annotation.UiThread;
import android.view.View;

import butterknife.Unbinder;

/**
 * TabViewsLayout builds its tab strip and pager itself, so there is nothing to bind here; the
 * class is the base of the subclasses' bindings.
 */
public class TabViewsLayout_ViewBinding implements Unbinder {
  private TabViewsLayout target;

  @UiThread
  public TabViewsLayout_ViewBinding(TabViewsLayout target, View source) {
    this.target = target;
  }

  @Override
  public void unbind() {
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    target = null;
  }
}
