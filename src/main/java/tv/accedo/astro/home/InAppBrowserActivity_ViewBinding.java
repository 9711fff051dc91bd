/*
 * Binds the in-app browser activity's views with Butter Knife. The constructor finds the back
 * button and the web view in the source view, stores them in the activity's fields and routes
 * debounced back-button clicks to onBackBtnClick. Unbind clears these fields and the click
 * listener, then releases the parent bindings.
 */
package tv.accedo.astro.home;

import android.view.View;
import android.webkit.WebView;
import android.widget.ImageView;

import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.tribe.mytribe.R;

import tv.accedo.astro.application.BaseActivity_ViewBinding;

public class InAppBrowserActivity_ViewBinding extends BaseActivity_ViewBinding {
  private InAppBrowserActivity activity;

  private View backButton;

  public InAppBrowserActivity_ViewBinding(final InAppBrowserActivity activity, View source) {
    super(activity, source);

    this.activity = activity;

    View view;
    view = Utils.findRequiredView(source, R.id.back_btn, "field 'backBtnView' and method 'onBackBtnClick'");
    activity.backBtnView = Utils.castView(view, R.id.back_btn, "field 'backBtnView'", ImageView.class);
    // Keeps its own reference so unbind can detach the listener even after the activity field is
    // cleared.
    backButton = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        activity.onBackBtnClick();
      }
    });
    activity.mainWebView = Utils.findRequiredViewAsType(source, R.id.browser_webview, "field 'mainWebView'", WebView.class);
  }

  @Override
  public void unbind() {
    InAppBrowserActivity activity = this.activity;
    // The activity field is nulled on the first call, so a second unbind throws.
    if (activity == null) throw new IllegalStateException("Bindings already cleared.");
    this.activity = null;

    activity.backBtnView = null;
    activity.mainWebView = null;

    backButton.setOnClickListener(null);
    backButton = null;

    // Parent bindings are released only after this class's own references are cleared.
    super.unbind();
  }
}
