/*
 * Connects ProfileHeaderView's fields and click handlers to the views of an inflated layout. The
 * constructor looks up each view by id, assigns it to the target and installs debounced click
 * listeners that call the matching handler, and unbind reverses this. The four clickable views are
 * kept in fields of their own, so unbind can still detach their listeners after the target's
 * fields have been nulled.
 */
package tv.accedo.astro.common.view.header;

import android.view.View;
import android.widget.ImageView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.facebook.drawee.view.SimpleDraweeView;
import com.tribe.mytribe.R;

import tv.accedo.astro.common.view.CustomTextView;

public class ProfileHeaderView_ViewBinding implements Unbinder {
  /**
   * Cleared by unbind; a null value marks the binding as already released.
   */
  private ProfileHeaderView target;

  private View viewProfileAbout;

  private View viewFindFollowConnect;

  private View viewFollowerContainer;

  private View viewFolloweeContainer;

  /**
   * Every lookup is a required one, so a layout missing any of these ids makes the constructor
   * throw instead of leaving a field null.
   */
  public ProfileHeaderView_ViewBinding(final ProfileHeaderView target, View source) {
    this.target = target;

    View view;
    target.name = Utils.findRequiredViewAsType(source, R.id.profile_name, "field 'name'", CustomTextView.class);
    view = Utils.findRequiredView(source, R.id.profile_about, "field 'description' and method 'onDescptionClick'");
    target.description = Utils.castView(view, R.id.profile_about, "field 'description'", CustomTextView.class);
    viewProfileAbout = view;
    // The debouncing listener ignores rapid repeat clicks, so a double tap does not run a handler
    // such as onFollow twice.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onDescptionClick();
      }
    });
    target.followerCount = Utils.findRequiredViewAsType(source, R.id.follower_count, "field 'followerCount'", CustomTextView.class);
    target.followingCout = Utils.findRequiredViewAsType(source, R.id.following_count, "field 'followingCout'", CustomTextView.class);
    view = Utils.findRequiredView(source, R.id.find_follow_connect, "field 'findOrFollowBtn' and method 'onFollow'");
    target.findOrFollowBtn = Utils.castView(view, R.id.find_follow_connect, "field 'findOrFollowBtn'", CustomTextView.class);
    viewFindFollowConnect = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onFollow();
      }
    });
    view = Utils.findRequiredView(source, R.id.follower_container, "field 'followerView' and method 'onFollowerClick'");
    target.followerView = view;
    viewFollowerContainer = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onFollowerClick();
      }
    });
    target.outerImg = Utils.findRequiredViewAsType(source, R.id.img_outer_layer, "field 'outerImg'", ImageView.class);
    target.coverImg = Utils.findRequiredViewAsType(source, R.id.cover_img, "field 'coverImg'", SimpleDraweeView.class);
    target.profileImg = Utils.findRequiredViewAsType(source, R.id.profile_image, "field 'profileImg'", SimpleDraweeView.class);
    // followee_container has no field on the target; it is looked up only to attach
    // onFolloweeClick.
    view = Utils.findRequiredView(source, R.id.followee_container, "method 'onFolloweeClick'");
    viewFolloweeContainer = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onFolloweeClick();
      }
    });
  }

  @Override
  public void unbind() {
    ProfileHeaderView target = this.target;
    // A second unbind throws rather than repeating the cleanup.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.name = null;
    target.description = null;
    target.followerCount = null;
    target.followingCout = null;
    target.findOrFollowBtn = null;
    target.followerView = null;
    target.outerImg = null;
    target.coverImg = null;
    target.profileImg = null;

    // Removing the listeners drops the anonymous callbacks, which would otherwise keep a reference
    // to the target from these views.
    viewProfileAbout.setOnClickListener(null);
    viewProfileAbout = null;
    viewFindFollowConnect.setOnClickListener(null);
    viewFindFollowConnect = null;
    viewFollowerContainer.setOnClickListener(null);
    viewFollowerContainer = null;
    viewFolloweeContainer.setOnClickListener(null);
    viewFolloweeContainer = null;
  }
}
