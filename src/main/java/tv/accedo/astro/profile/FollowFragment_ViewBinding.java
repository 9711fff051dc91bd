/*
 * Connects FollowFragment to its inflated layout. The constructor finds thirteen views by id and
 * assigns them to the fragment's fields. It also attaches click listeners to six of them, which
 * forward to the fragment's handler methods along with the tapped view. The clickable views are
 * kept in private fields so unbind can detach their listeners, and unbind then clears every field
 * and the target. A binding serves one fragment and one layout and cannot be reused after unbind.
 */
package tv.accedo.astro.profile;

import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.tribe.mytribe.R;

import tv.accedo.astro.common.view.CustomTextView;

public class FollowFragment_ViewBinding implements Unbinder {
  private FollowFragment target;

  /**
   * References to the six clickable views, kept only so unbind can remove their listeners.
   */
  private View backButtonView;

  private View normalSearchButtonView;

  private View cancelButtonView;

  private View searchBackButtonView;

  private View backButtonFrameView;

  private View searchBackButtonFrameView;

  /**
   * Lookups run in a fixed order. Each throws if its id is absent from the layout or the view has
   * another type, and the quoted text names the field or method in the message.
   */
  public FollowFragment_ViewBinding(final FollowFragment target, View source) {
    this.target = target;

    View view;
    // The back button and back_button_framelayout each get their own handler method.
    view = Utils.findRequiredView(source, R.id.back_button, "field 'normalBackButton' and method 'onNormalBackButtonClick'");
    target.normalBackButton = Utils.castView(view, R.id.back_button, "field 'normalBackButton'", ImageButton.class);
    backButtonView = view;
    // Each handler receives the tapped view. Debouncing ignores further clicks until the main
    // thread has handled the current one.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onNormalBackButtonClick(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.normal_search_button, "field 'normalsearchButton' and method 'onNormalSearchButtonClick'");
    target.normalsearchButton = Utils.castView(view, R.id.normal_search_button, "field 'normalsearchButton'", ImageButton.class);
    normalSearchButtonView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onNormalSearchButtonClick(p0);
      }
    });
    target.titleTxt = Utils.findRequiredViewAsType(source, R.id.follow_header_text, "field 'titleTxt'", CustomTextView.class);
    // The cancel and search back buttons are bound as fields and also forward clicks, like the
    // other buttons.
    view = Utils.findRequiredView(source, R.id.cancel_button, "field 'searchCancelButton' and method 'onCancelBtnOnClick'");
    target.searchCancelButton = Utils.castView(view, R.id.cancel_button, "field 'searchCancelButton'", ImageButton.class);
    cancelButtonView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onCancelBtnOnClick(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.search_back_button, "field 'searchBackButton' and method 'onSearchBackBtnOnClick'");
    target.searchBackButton = Utils.castView(view, R.id.search_back_button, "field 'searchBackButton'", ImageButton.class);
    searchBackButtonView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onSearchBackBtnOnClick(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.back_button_frame, "field 'back_button_framelayout' and method 'onNormalBackButtonFrameClick'");
    target.back_button_framelayout = Utils.castView(view, R.id.back_button_frame, "field 'back_button_framelayout'", FrameLayout.class);
    backButtonFrameView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onNormalBackButtonFrameClick(p0);
      }
    });
    // The search back button's frame also has its own handler, matching the pair on the normal
    // back button.
    view = Utils.findRequiredView(source, R.id.search_back_button_frame, "field 'search_back_button_framelayout' and method 'onSearchBackBtnFrameOnClick'");
    target.search_back_button_framelayout = Utils.castView(view, R.id.search_back_button_frame, "field 'search_back_button_framelayout'", FrameLayout.class);
    searchBackButtonFrameView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onSearchBackBtnFrameOnClick(p0);
      }
    });
    // The remaining views are bound as fields only, with no listeners.
    target.keywordEdit = Utils.findRequiredViewAsType(source, R.id.search_keyword_edit, "field 'keywordEdit'", EditText.class);
    target.progressBar = Utils.findRequiredViewAsType(source, R.id.progress, "field 'progressBar'", ProgressBar.class);
    target.recyclerView = Utils.findRequiredViewAsType(source, R.id.follow_listview, "field 'recyclerView'", RecyclerView.class);
    target.generalToolbarView = Utils.findRequiredViewAsType(source, R.id.general_toolbar_rel, "field 'generalToolbarView'", RelativeLayout.class);
    target.searchToolbarView = Utils.findRequiredViewAsType(source, R.id.search_toolbar_rel, "field 'searchToolbarView'", RelativeLayout.class);
    target.mainToolbar = Utils.findRequiredViewAsType(source, R.id.toolbar, "field 'mainToolbar'", Toolbar.class);
  }

  @Override
  public void unbind() {
    FollowFragment target = this.target;
    // A second call throws because the first one clears the target.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // Nulling the fields drops the fragment's references to views of a layout that is going away.
    target.normalBackButton = null;
    target.normalsearchButton = null;
    target.titleTxt = null;
    target.searchCancelButton = null;
    target.searchBackButton = null;
    target.back_button_framelayout = null;
    target.search_back_button_framelayout = null;
    target.keywordEdit = null;
    target.progressBar = null;
    target.recyclerView = null;
    target.generalToolbarView = null;
    target.searchToolbarView = null;
    target.mainToolbar = null;

    // Detaching listeners stops the released views from calling back into the fragment.
    backButtonView.setOnClickListener(null);
    backButtonView = null;
    normalSearchButtonView.setOnClickListener(null);
    normalSearchButtonView = null;
    cancelButtonView.setOnClickListener(null);
    cancelButtonView = null;
    searchBackButtonView.setOnClickListener(null);
    searchBackButtonView = null;
    backButtonFrameView.setOnClickListener(null);
    backButtonFrameView = null;
    searchBackButtonFrameView.setOnClickListener(null);
    searchBackButtonFrameView = null;
  }
}
