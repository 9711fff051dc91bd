/*
 * Binds BaseNavigationActivity's nine views from the given root and clears them again on unbind.
 * Creation runs the base binding first, which records the target, and then sets the subclass
 * fields. Unbind clears the subclass fields first and then hands over to the base, which drops its
 * own reference.
 */
package tv.accedo.astro.application;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.MediaRouteButton;
import android.support.v7.widget.SearchView;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.ProgressBar;

import butterknife.internal.Utils;
import com.facebook.drawee.view.SimpleDraweeView;
import com.tribe.mytribe.R;

import tv.accedo.astro.common.view.FullScreenProgressView;

public class BaseNavigationActivity_ViewBinding extends BaseActivity_ViewBinding {
  private BaseNavigationActivity target;

  @UiThread
  public BaseNavigationActivity_ViewBinding(BaseNavigationActivity target, View source) {
    super(target, source);

    this.target = target;

    // Each lookup is required: if the layout lacks the id or the view has another type,
    // ButterKnife throws an IllegalStateException naming the field. Every layout given to this
    // activity must therefore hold all nine ids.
    target.mDrawer = Utils.findRequiredViewAsType(source, R.id.drawer_layout, "field 'mDrawer'", DrawerLayout.class);
    target.mListView = Utils.findRequiredViewAsType(source, R.id.nav_view, "field 'mListView'", ExpandableListView.class);
    target.mToolbar = Utils.findRequiredViewAsType(source, R.id.toolbar, "field 'mToolbar'", Toolbar.class);
    target.mPageLogo = Utils.findRequiredViewAsType(source, R.id.tribe_logo, "field 'mPageLogo'", SimpleDraweeView.class);
    target.mSearchView = Utils.findRequiredViewAsType(source, R.id.searchView, "field 'mSearchView'", SearchView.class);
    target.mediaRouteButton = Utils.findRequiredViewAsType(source, R.id.button_chromecast, "field 'mediaRouteButton'", MediaRouteButton.class);
    target.navChromecastProgress = Utils.findRequiredViewAsType(source, R.id.nav_chromecast_progress, "field 'navChromecastProgress'", ProgressBar.class);
    target.progressView = Utils.findRequiredViewAsType(source, R.id.parent_layout, "field 'progressView'", FullScreenProgressView.class);
    target.shareButton = Utils.findRequiredViewAsType(source, R.id.share_btn_program, "field 'shareButton'", ImageView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    // The target is cleared before the fields are, so a second unbind throws here instead of
    // running again.
    BaseNavigationActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mDrawer = null;
    target.mListView = null;
    target.mToolbar = null;
    target.mPageLogo = null;
    target.mSearchView = null;
    target.mediaRouteButton = null;
    target.navChromecastProgress = null;
    target.progressView = null;
    target.shareButton = null;

    // Must come last, so that the base binding's own target check still passes on this first
    // unbind.
    super.unbind();
  }
}
