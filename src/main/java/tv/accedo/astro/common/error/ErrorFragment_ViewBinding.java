/*
 * Binds ErrorFragment's text views, banner image and three buttons from the source view. Clicks on
 * the action, support and reload-subscription buttons go to the matching target methods, each
 * receiving the clicked view. Each required view is looked up by id and cast to its declared type,
 * so a missing or mismatched view makes the constructor fail. The three clickable views are also
 * kept here, so unbind() can detach their listeners after it has nulled the target's fields.
 * Calling unbind() twice throws.
 */
package tv.accedo.astro.common.error;

import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.facebook.drawee.view.SimpleDraweeView;
import com.tribe.mytribe.R;

import tv.accedo.astro.common.view.CustomTextView;

public class ErrorFragment_ViewBinding implements Unbinder {
  private ErrorFragment target;

  /**
   * Kept separately from target.actionButton because unbind() clears the target field before it
   * removes the listener.
   */
  private View viewActionButton;

  private View viewSupportButton;

  private View viewReloadSubscriptionButton;

  public ErrorFragment_ViewBinding(final ErrorFragment target, View source) {
    this.target = target;

    View view;
    view = Utils.findRequiredView(source, R.id.action_button, "field 'actionButton' and method 'refreshButton'");
    target.actionButton = Utils.castView(view, R.id.action_button, "field 'actionButton'", CustomTextView.class);
    viewActionButton = view;
    // Each listener calls back into target, captured from the constructor parameter, so the
    // listener must be removed before the fragment can be released.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clickedView) {
        target.refreshButton(clickedView);
      }
    });
    view = Utils.findRequiredView(source, R.id.support_button, "field 'supportButton' and method 'supportButton'");
    target.supportButton = Utils.castView(view, R.id.support_button, "field 'supportButton'", CustomTextView.class);
    viewSupportButton = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clickedView) {
        target.supportButton(clickedView);
      }
    });
    // Views without click handlers are only assigned to the target and need no stored reference
    // for unbind().
    target.problemSigningText = Utils.findRequiredViewAsType(source, R.id.having_problem_text, "field 'problemSigningText'", CustomTextView.class);
    target.bannerImage = Utils.findRequiredViewAsType(source, R.id.error_img, "field 'bannerImage'", SimpleDraweeView.class);
    target.errorTitle = Utils.findRequiredViewAsType(source, R.id.error_title, "field 'errorTitle'", CustomTextView.class);
    target.errorDesc = Utils.findRequiredViewAsType(source, R.id.error_desc, "field 'errorDesc'", CustomTextView.class);
    view = Utils.findRequiredView(source, R.id.reload_subscription_button, "field 'relaodSubscription' and method 'relaodSubscription'");
    target.relaodSubscription = Utils.castView(view, R.id.reload_subscription_button, "field 'relaodSubscription'", CustomTextView.class);
    viewReloadSubscriptionButton = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clickedView) {
        target.relaodSubscription(clickedView);
      }
    });
    target.alreadySubscribedTxt = Utils.findRequiredViewAsType(source, R.id.already_subsribed_txt, "field 'alreadySubscribedTxt'", CustomTextView.class);
  }

  @Override
  public void unbind() {
    ErrorFragment target = this.target;
    // this.target is the only state marking the binding as live; once it is nulled, a repeat call
    // stops here.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.actionButton = null;
    target.supportButton = null;
    target.problemSigningText = null;
    target.bannerImage = null;
    target.errorTitle = null;
    target.errorDesc = null;
    target.relaodSubscription = null;
    target.alreadySubscribedTxt = null;

    // Listeners are detached through the stored views, since the target's fields were already set
    // to null above.
    viewActionButton.setOnClickListener(null);
    viewActionButton = null;
    viewSupportButton.setOnClickListener(null);
    viewSupportButton = null;
    viewReloadSubscriptionButton.setOnClickListener(null);
    viewReloadSubscriptionButton = null;
  }
}
