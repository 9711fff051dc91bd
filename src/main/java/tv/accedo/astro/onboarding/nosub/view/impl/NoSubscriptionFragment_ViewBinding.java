/*
 * Connects the fragment's view fields and click handlers to the views of an inflated layout, and
 * undoes this on unbind. The constructor looks up each id, casts it to the expected type, and
 * installs debouncing listeners on the four clickable views, keeping those views so unbind can
 * detach them. unbind clears every field the constructor set and refuses a second call.
 */
package tv.accedo.astro.onboarding.nosub.view.impl;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.tribe.mytribe.R;

import tv.accedo.astro.common.view.CustomTextView;
import tv.accedo.astro.iab.IABTabViewsLayout;

public final class NoSubscriptionFragment_ViewBinding implements Unbinder {
  /**
   * Null once unbind has run, which marks the bindings as released.
   */
  private NoSubscriptionFragment target;

  /**
   * This and the three view fields below are kept only so unbind can remove their listeners.
   */
  private View couponBtnView;

  private View cancelSubsBtnView;

  private View webPageBtnView;

  private View closeBtnView;

  public NoSubscriptionFragment_ViewBinding(final NoSubscriptionFragment target, View source) {
    this.target = target;

    View view;
    // A missing id or a view of another type throws here; the quoted text names the field in that
    // error message.
    target.title = Utils.findRequiredViewAsType(source, R.id.no_sub_title, "field 'title'", CustomTextView.class);
    target.couponBtnDescription = Utils.findRequiredViewAsType(source, R.id.coupon_btn_text, "field 'couponBtnDescription'", CustomTextView.class);
    // Each clickable view is found once and serves two uses, the field cast and the click
    // listener; the description names both for errors.
    view = Utils.findRequiredView(source, R.id.coupon_btn, "field 'openCouponBtn' and method 'couponButtonOnClick'");
    target.openCouponBtn = Utils.castView(view, R.id.coupon_btn, "field 'openCouponBtn'", CustomTextView.class);
    couponBtnView = view;
    // DebouncingOnClickListener ignores further clicks until its re-enable is posted, so a quick
    // double tap calls couponButtonOnClick once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.couponButtonOnClick();
      }
    });
    target.openCouponCell = Utils.findRequiredViewAsType(source, R.id.coupon_btn_cell, "field 'openCouponCell'", LinearLayout.class);
    target.cancelSubsCell = Utils.findRequiredViewAsType(source, R.id.cancel_subscription_cell, "field 'cancelSubsCell'", LinearLayout.class);
    target.cancelSubsBtnDescription = Utils.findRequiredViewAsType(source, R.id.cancel_subscription_text, "field 'cancelSubsBtnDescription'", CustomTextView.class);
    view = Utils.findRequiredView(source, R.id.cancel_subscription_btn, "field 'cancelSubsBtn' and method 'cancelSubscriptionOnClick'");
    target.cancelSubsBtn = Utils.castView(view, R.id.cancel_subscription_btn, "field 'cancelSubsBtn'", CustomTextView.class);
    cancelSubsBtnView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.cancelSubscriptionOnClick();
      }
    });
    target.openMyXLBtnDescription = Utils.findRequiredViewAsType(source, R.id.open_webpage_text, "field 'openMyXLBtnDescription'", CustomTextView.class);
    view = Utils.findRequiredView(source, R.id.open_webpage, "field 'openMyXLBtn' and method 'webPageButtonOnClick'");
    target.openMyXLBtn = Utils.castView(view, R.id.open_webpage, "field 'openMyXLBtn'", CustomTextView.class);
    webPageBtnView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.webPageButtonOnClick();
      }
    });
    target.loadingBar = Utils.findRequiredViewAsType(source, R.id.no_subs_loading, "field 'loadingBar'", ProgressBar.class);
    target.iabTabLayout = Utils.findRequiredViewAsType(source, R.id.iab_page_tab_layout, "field 'iabTabLayout'", IABTabViewsLayout.class);
    // The close button is bound only for its click handler; the fragment has no field for it.
    view = Utils.findRequiredView(source, R.id.closeButton, "method 'closeButtonOnClick'");
    closeBtnView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.closeButtonOnClick();
      }
    });
  }

  @Override
  public void unbind() {
    NoSubscriptionFragment target = this.target;
    // A second call finds target null and throws instead of clearing again.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.title = null;
    target.couponBtnDescription = null;
    target.openCouponBtn = null;
    target.openCouponCell = null;
    target.cancelSubsCell = null;
    target.cancelSubsBtnDescription = null;
    target.cancelSubsBtn = null;
    target.openMyXLBtnDescription = null;
    target.openMyXLBtn = null;
    target.loadingBar = null;
    target.iabTabLayout = null;

    // Removing the listeners stops the views from holding the fragment through the anonymous
    // handlers.
    couponBtnView.setOnClickListener(null);
    couponBtnView = null;
    cancelSubsBtnView.setOnClickListener(null);
    cancelSubsBtnView = null;
    webPageBtnView.setOnClickListener(null);
    webPageBtnView = null;
    closeBtnView.setOnClickListener(null);
    closeBtnView = null;
  }
}
