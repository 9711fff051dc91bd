/*
 * Connects the no-subscription screen's views and click handlers to the fragment's fields and
 * methods. bind looks up each required view by id, casts it to the field's type and stores it on
 * the target. Three of the views also get click listeners that call subscribeLater, openMyXl and
 * close. unbind clears the stored references again.
 */
package tv.accedo.astro.onboarding;

import android.view.View;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.tribe.mytribe.R;

public class NoSubscriptionFragment$$ViewBinder<T extends NoSubscriptionFragment> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    // findRequiredView throws when the id is absent, so the inflated layout must contain every id
    // used here; the quoted text names the field in that error.
    view = finder.findRequiredView(source, R.id.feedback_layout, "field 'progressView'");
    target.progressView = finder.castView(view, R.id.feedback_layout, "field 'progressView'");
    view = finder.findRequiredView(source, R.id.no_sub_title, "field 'title'");
    target.title = finder.castView(view, R.id.no_sub_title, "field 'title'");
    view = finder.findRequiredView(source, R.id.iab_viewpager, "field 'viewPager'");
    target.viewPager = finder.castView(view, R.id.iab_viewpager, "field 'viewPager'");
    view = finder.findRequiredView(source, R.id.iab_pager_indicator, "field 'pagerIndicator'");
    target.pagerIndicator = finder.castView(view, R.id.iab_pager_indicator, "field 'pagerIndicator'");
    view = finder.findRequiredView(source, R.id.no_sub_description, "field 'noSubDescription'");
    target.noSubDescription = finder.castView(view, R.id.no_sub_description, "field 'noSubDescription'");
    view = finder.findRequiredView(source, R.id.coupon_btn_text, "field 'couponBtnDescription'");
    target.couponBtnDescription = finder.castView(view, R.id.coupon_btn_text, "field 'couponBtnDescription'");
    view = finder.findRequiredView(source, R.id.coupon_btn, "field 'openCouponBtn' and method 'subscribeLater'");
    target.openCouponBtn = finder.castView(view, R.id.coupon_btn, "field 'openCouponBtn'");
    // DebouncingOnClickListener ignores repeat clicks that arrive before the first has been
    // handled, so a quick double tap calls subscribeLater once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(
        View v
      ) {
        target.subscribeLater();
      }
    });
    view = finder.findRequiredView(source, R.id.coupon_btn_cell, "field 'openCouponCell'");
    target.openCouponCell = finder.castView(view, R.id.coupon_btn_cell, "field 'openCouponCell'");
    view = finder.findRequiredView(source, R.id.open_myxl_text, "field 'openMyXLBtnDescription'");
    target.openMyXLBtnDescription = finder.castView(view, R.id.open_myxl_text, "field 'openMyXLBtnDescription'");
    view = finder.findRequiredView(source, R.id.open_myxl, "field 'openMyXLBtn' and method 'openMyXl'");
    target.openMyXLBtn = finder.castView(view, R.id.open_myxl, "field 'openMyXLBtn'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(
        View v
      ) {
        target.openMyXl();
      }
    });
    view = finder.findRequiredView(source, R.id.no_subs_loading, "field 'loadingBar'");
    target.loadingBar = finder.castView(view, R.id.no_subs_loading, "field 'loadingBar'");
    // The close button is looked up only to attach its listener, so no field holds it and unbind
    // has nothing to clear for it.
    view = finder.findRequiredView(source, R.id.closeButton, "method 'close'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(
        View v
      ) {
        target.close();
      }
    });
  }

  /**
   * Nulls every bound field so the fragment stops holding its old view hierarchy; the click
   * listeners stay on those views.
   */
  @Override public void unbind(T target) {
    target.progressView = null;
    target.title = null;
    target.viewPager = null;
    target.pagerIndicator = null;
    target.noSubDescription = null;
    target.couponBtnDescription = null;
    target.openCouponBtn = null;
    target.openCouponCell = null;
    target.openMyXLBtnDescription = null;
    target.openMyXLBtn = null;
    target.loadingBar = null;
  }
}
