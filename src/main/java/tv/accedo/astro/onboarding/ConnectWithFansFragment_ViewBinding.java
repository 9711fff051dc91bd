/*
 * A ButterKnife view binder for ConnectWithFansFragment. The constructor looks up each required
 * view by id in the inflated layout and stores it in the fragment's package-visible fields. It
 * also gives the skip/done, link-with-Facebook and invite-friends views debouncing click listeners
 * that call the matching fragment handlers. unbind() nulls the same fields and removes those
 * listeners, and it may run only once per binder.
 */
package tv.accedo.astro.onboarding;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ProgressBar;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.tribe.mytribe.R;

import tv.accedo.astro.common.view.CustomTextView;

public class ConnectWithFansFragment_ViewBinding implements Unbinder {
  /**
   * The fragment being bound. It is set to null in unbind(), and that null is how a second
   * unbind() call is detected.
   */
  private ConnectWithFansFragment target;

  /**
   * Each clickable view is also kept here, so unbind() can remove its listener after the
   * fragment's own field has been cleared.
   */
  private View viewSkipDone;

  private View viewLinkFb;

  private View viewInviteFriends;

  /**
   * The views are looked up in this order, and a missing id or wrong view type makes ButterKnife's
   * Utils throw before the later fields are set. The description strings only feed those error
   * messages.
   */
  public ConnectWithFansFragment_ViewBinding(final ConnectWithFansFragment target, View source) {
    this.target = target;

    View view;
    // The skip/done view is both a field and a click target, so it is looked up once as a plain
    // View and then cast. The raw View is still what gets the listener.
    view = Utils.findRequiredView(source, R.id.skipDone, "field 'skipDoneButton' and method 'setSkipDoneClick'");
    target.skipDoneButton = Utils.castView(view, R.id.skipDone, "field 'skipDoneButton'", CustomTextView.class);
    viewSkipDone = view;
    // DebouncingOnClickListener holds back further clicks until the main thread re-enables them,
    // so a fast double tap calls setSkipDoneClick only once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.setSkipDoneClick();
      }
    });
    target.headerText = Utils.findRequiredViewAsType(source, R.id.header_textView, "field 'headerText'", CustomTextView.class);
    target.followersListView = Utils.findRequiredViewAsType(source, R.id.followersListView, "field 'followersListView'", RecyclerView.class);
    target.gradientBottom = Utils.findRequiredView(source, R.id.gradient_bottom, "field 'gradientBottom'");
    target.gradientTop = Utils.findRequiredView(source, R.id.gradient_top, "field 'gradientTop'");
    target.progress = Utils.findRequiredViewAsType(source, R.id.progress, "field 'progress'", ProgressBar.class);
    // This view is passed to the handler as v, so onLinkWithFbClicked receives the clicked view
    // itself.
    view = Utils.findRequiredView(source, R.id.link_fb, "field 'linkWithFbButton' and method 'onLinkWithFbClicked'");
    target.linkWithFbButton = Utils.castView(view, R.id.link_fb, "field 'linkWithFbButton'", CustomTextView.class);
    viewLinkFb = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onLinkWithFbClicked(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.invite_friends, "field 'inviteFriendsButton' and method 'onInviteFriendsClicked'");
    target.inviteFriendsButton = Utils.castView(view, R.id.invite_friends, "field 'inviteFriendsButton'", CustomTextView.class);
    viewInviteFriends = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onInviteFriendsClicked(v);
      }
    });
  }

  @Override
  public void unbind() {
    ConnectWithFansFragment target = this.target;
    // Reading the target into a local and clearing the field first makes a repeated unbind() fail
    // fast instead of nulling fields twice.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.skipDoneButton = null;
    target.headerText = null;
    target.followersListView = null;
    target.gradientBottom = null;
    target.gradientTop = null;
    target.progress = null;
    target.linkWithFbButton = null;
    target.inviteFriendsButton = null;

    // Listeners are removed through the stored views, because the fragment fields nulled above can
    // no longer reach them.
    viewSkipDone.setOnClickListener(null);
    viewSkipDone = null;
    viewLinkFb.setOnClickListener(null);
    viewLinkFb = null;
    viewInviteFriends.setOnClickListener(null);
    viewInviteFriends = null;
  }
}
