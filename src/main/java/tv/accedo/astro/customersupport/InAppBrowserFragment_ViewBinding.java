/*
 * ButterKnife binding that finds the WebView by id and stores it as the fragment's mainWebView.
 * Unbind clears that field and throws if called a second time.
 */
package tv.accedo.astro.customersupport;

import android.view.View;
import android.webkit.WebView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.tribe.mytribe.R;

public class InAppBrowserFragment_ViewBinding implements Unbinder {
  private InAppBrowserFragment target;

  public InAppBrowserFragment_ViewBinding(InAppBrowserFragment target, View source) {
    this.target = target;

    target.mainWebView = Utils.findRequiredViewAsType(source, R.id.inapp_browser_view, "field 'mainWebView'", WebView.class);
  }

  @Override
  public void unbind() {
    InAppBrowserFragment target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mainWebView = null;
  }
}
