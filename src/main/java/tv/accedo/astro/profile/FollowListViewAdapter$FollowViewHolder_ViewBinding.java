/*
 * Binds a FollowViewHolder's widget fields to child views of one list row, and sends clicks on the
 * invite-friends and link-with-Facebook views to the holder's handler methods. The constructor
 * does every lookup at once, so a row layout that lacks one of these ids fails with an exception
 * right there. unbind reverses the work and may run only once, because a second call finds the
 * target already cleared and throws.
 */
package tv.accedo.astro.profile;

import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.facebook.drawee.view.SimpleDraweeView;
import com.tribe.mytribe.R;

import tv.accedo.astro.common.view.CustomTextView;

public class FollowListViewAdapter$FollowViewHolder_ViewBinding implements Unbinder {
  /**
   * Holder being bound. unbind sets it to null, which is how a repeated unbind is detected.
   */
  private FollowListViewAdapter.FollowViewHolder target;

  /**
   * Kept only so unbind can remove the click listener it set on this view.
   */
  private View inviteFriendsView;

  /**
   * Kept only so unbind can remove the click listener it set on this view.
   */
  private View linkWithFbView;

  public FollowListViewAdapter$FollowViewHolder_ViewBinding(
      final FollowListViewAdapter.FollowViewHolder target, View source) {
    this.target = target;

    View view;
    target.mProfileImage = Utils.findRequiredViewAsType(source, R.id.profileImage, "field 'mProfileImage'", SimpleDraweeView.class);
    target.mUsernameText = Utils.findRequiredViewAsType(source, R.id.usernameText, "field 'mUsernameText'", CustomTextView.class);
    target.mDescriptionText = Utils.findRequiredViewAsType(source, R.id.descriptionText, "field 'mDescriptionText'", CustomTextView.class);
    target.mFollowButton = Utils.findRequiredViewAsType(source, R.id.followButton, "field 'mFollowButton'", ImageView.class);
    target.no_follower_view = Utils.findRequiredViewAsType(source, R.id.no_follower_view, "field 'no_follower_view'", RelativeLayout.class);
    // The view is looked up untyped once, so the same instance both fills the typed field and
    // receives the click listener.
    view = Utils.findRequiredView(source, R.id.invite_friends, "field 'inviteFriendsButton' and method 'onInviteFriendsClick'");
    target.inviteFriendsButton = Utils.castView(view, R.id.invite_friends, "field 'inviteFriendsButton'", CustomTextView.class);
    inviteFriendsView = view;
    // The debouncing listener ignores further taps until it re-arms, so a rapid double tap calls
    // onInviteFriendsClick only once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onInviteFriendsClick(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.link_fb, "field 'linkWithFbButton' and method 'onLinkWithFbClicked'");
    target.linkWithFbButton = Utils.castView(view, R.id.link_fb, "field 'linkWithFbButton'", CustomTextView.class);
    linkWithFbView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onLinkWithFbClicked(p0);
      }
    });
    target.item_view = Utils.findRequiredViewAsType(source, R.id.item_view, "field 'item_view'", RelativeLayout.class);
    target.mNoFollowMainText = Utils.findRequiredViewAsType(source, R.id.follow_no_follow_main_text, "field 'mNoFollowMainText'", CustomTextView.class);
    target.mNoFollowSubText = Utils.findRequiredViewAsType(source, R.id.follow_no_follow_sub_text, "field 'mNoFollowSubText'", CustomTextView.class);
  }

  @Override
  public void unbind() {
    // Copied to a local first so the field can be cleared before the holder's fields are nulled.
    FollowListViewAdapter.FollowViewHolder target = this.target;
    if (target == null) {
      throw new IllegalStateException("Bindings already cleared.");
    }
    this.target = null;

    target.mProfileImage = null;
    target.mUsernameText = null;
    target.mDescriptionText = null;
    target.mFollowButton = null;
    target.no_follower_view = null;
    target.inviteFriendsButton = null;
    target.linkWithFbButton = null;
    target.item_view = null;
    target.mNoFollowMainText = null;
    target.mNoFollowSubText = null;

    // Listeners are removed before the views are dropped, so the views stop pointing at the holder
    // through the anonymous listeners.
    inviteFriendsView.setOnClickListener(null);
    inviteFriendsView = null;
    linkWithFbView.setOnClickListener(null);
    linkWithFbView = null;
  }
}
