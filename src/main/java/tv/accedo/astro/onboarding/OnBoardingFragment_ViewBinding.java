/*
 * Connects OnBoardingFragment's annotated fields and its click handler to views in the inflated
 * layout, and undoes that in unbind.
 */
package tv.accedo.astro.onboarding;

import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.tribe.mytribe.R;

import tv.accedo.astro.common.view.CustomTextView;
import tv.accedo.astro.common.view.VerticalViewPager;

public class OnBoardingFragment_ViewBinding implements Unbinder {
  private OnBoardingFragment target;

  private View nextBtnView;

  /**
   * Finds the next button once, stores it in the fragment field and in nextBtnView for unbind, and
   * routes its clicks to onNextButton through a debouncing listener. A missing or wrongly typed
   * view fails at once with the quoted description.
   */
  public OnBoardingFragment_ViewBinding(final OnBoardingFragment target, View source) {
    this.target = target;

    View view;
    view = Utils.findRequiredView(source, R.id.next_btn, "field 'nextBtn' and method 'onNextButton'");
    target.nextBtn = Utils.castView(view, R.id.next_btn, "field 'nextBtn'", CustomTextView.class);
    nextBtnView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onNextButton(v);
      }
    });
    target.viewPager = Utils.findRequiredViewAsType(source, R.id.view_pager, "field 'viewPager'", VerticalViewPager.class);
  }

  @Override
  public void unbind() {
    OnBoardingFragment target = this.target;
    // unbind may run only once; a second call throws because target is already cleared.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.nextBtn = null;
    target.viewPager = null;

    // The listener is removed from the saved view so the button no longer calls into the fragment
    // after unbind.
    nextBtnView.setOnClickListener(null);
    nextBtnView = null;
  }
}
