/*
 * Extends the base activity binding. After the base binds its own views, it binds skipBtn and
 * sends its clicks to onSkip through a debouncing listener.
 */
package tv.accedo.astro.onboarding;

import android.view.View;

import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.tribe.mytribe.R;

import tv.accedo.astro.application.BaseActivity_ViewBinding;
import tv.accedo.astro.common.view.CustomTextView;

public class OnBoardingActivity_ViewBinding extends BaseActivity_ViewBinding {
  private OnBoardingActivity target;

  private View skipBtnView;

  public OnBoardingActivity_ViewBinding(final OnBoardingActivity target, View source) {
    super(target, source);

    this.target = target;

    View view;
    view = Utils.findRequiredView(source, R.id.skip_btn, "field 'skipBtn' and method 'onSkip'");
    target.skipBtn = Utils.castView(view, R.id.skip_btn, "field 'skipBtn'", CustomTextView.class);
    skipBtnView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onSkip(v);
      }
    });
  }

  /**
   * Clears this class's field and listener before super.unbind. Like the base, it throws
   * IllegalStateException on a second call.
   */
  @Override
  public void unbind() {
    OnBoardingActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.skipBtn = null;

    skipBtnView.setOnClickListener(null);
    skipBtnView = null;

    super.unbind();
  }
}
