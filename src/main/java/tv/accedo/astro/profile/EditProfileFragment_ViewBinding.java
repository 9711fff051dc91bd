/*
 * Connects EditProfileFragment to its inflated layout. The constructor looks up each view by id,
 * stores it in the fragment's fields, and routes save, back and camera clicks to the matching
 * handler methods. unbind reverses all of this.
 */
package tv.accedo.astro.profile;

import android.view.View;
import android.widget.ImageView;
import android.widget.ScrollView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.facebook.drawee.view.SimpleDraweeView;
import com.tribe.mytribe.R;

import tv.accedo.astro.common.view.CustomEditText;
import tv.accedo.astro.common.view.CustomTextView;

public class EditProfileFragment_ViewBinding implements Unbinder {
  private EditProfileFragment target;

  /**
   * The three clickable views are kept only so unbind can remove their listeners.
   */
  private View saveBtnView;

  private View backBtnView;

  private View cameraBtnView;

  /**
   * Each lookup throws if the id is missing from the layout or the view has the wrong type, and
   * the quoted text names the field or method in the error.
   */
  public EditProfileFragment_ViewBinding(final EditProfileFragment target, View source) {
    this.target = target;

    View view;
    view = Utils.findRequiredView(source, R.id.save_btn, "field 'saveBtn' and method 'onSaveButton'");
    target.saveBtn = Utils.castView(view, R.id.save_btn, "field 'saveBtn'", CustomTextView.class);
    saveBtnView = view;
    // Debouncing listeners ignore further clicks until the main thread has handled the current
    // one.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onSaveButton();
      }
    });
    target.counter = Utils.findRequiredViewAsType(source, R.id.desc_counter, "field 'counter'", CustomTextView.class);
    target.userNameField = Utils.findRequiredViewAsType(source, R.id.username, "field 'userNameField'", CustomEditText.class);
    target.descField = Utils.findRequiredViewAsType(source, R.id.profile_about, "field 'descField'", CustomEditText.class);
    target.userNameLine = Utils.findRequiredView(source, R.id.username_line, "field 'userNameLine'");
    target.profileImg = Utils.findRequiredViewAsType(source, R.id.profile_image, "field 'profileImg'", SimpleDraweeView.class);
    target.validIcon = Utils.findRequiredViewAsType(source, R.id.valid_icon, "field 'validIcon'", ImageView.class);
    target.scrollView = Utils.findRequiredViewAsType(source, R.id.scrollView, "field 'scrollView'", ScrollView.class);
    view = Utils.findRequiredView(source, R.id.back_btn, "method 'onBack'");
    backBtnView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onBack();
      }
    });
    view = Utils.findRequiredView(source, R.id.camera_btn, "method 'onCameraButton'");
    cameraBtnView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onCameraButton(p0);
      }
    });
  }

  @Override
  public void unbind() {
    EditProfileFragment target = this.target;
    // Works only once per binding: the target is cleared on the first call, so a second call
    // throws.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.saveBtn = null;
    target.counter = null;
    target.userNameField = null;
    target.descField = null;
    target.userNameLine = null;
    target.profileImg = null;
    target.validIcon = null;
    target.scrollView = null;

    // Removing the click listeners stops the released views from calling back into the fragment.
    saveBtnView.setOnClickListener(null);
    saveBtnView = null;
    backBtnView.setOnClickListener(null);
    backBtnView = null;
    cameraBtnView.setOnClickListener(null);
    cameraBtnView = null;
  }
}
