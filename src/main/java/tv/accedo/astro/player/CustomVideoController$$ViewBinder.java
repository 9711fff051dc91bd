/*
 * Connects the controller's fields and click handlers to the views in its inflated controller
 * layout, and clears those fields again on unbind. `bind` looks up each id in `source` through
 * ButterKnife's `Finder`, casts each view to its field's type, and wires click handlers to
 * controller methods. `unbind` nulls the same fields in the same order. Optional ids may be
 * missing from a layout, while the required ones must exist.
 */
package tv.accedo.astro.player;

import android.view.View;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.tribe.mytribe.R;

public class CustomVideoController$$ViewBinder<T extends tv.accedo.astro.player.CustomVideoController> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    // Optional lookups return null when the layout lacks the id, so every field filled this way
    // can be null. Controller code must check these fields before use.
    view = finder.findOptionalView(source, R.id.pause, null);
    target.mPauseButton = finder.castView(view, R.id.pause, "field 'mPauseButton'");
    // A required lookup fails with an error naming the field if the id is absent. Every layout the
    // controller inflates therefore has to contain `audio_seekbar`, `seekbar_layout`,
    // `bottom_space`, `right_space` and `control_volume`.
    view = finder.findRequiredView(source, R.id.audio_seekbar, "field 'audioSeekBar'");
    target.audioSeekBar = finder.castView(view, R.id.audio_seekbar, "field 'audioSeekBar'");
    view = finder.findOptionalView(source, R.id.controller_close, null);
    target.closeText = finder.castView(view, R.id.controller_close, "field 'closeText'");
    // The click handler is attached only when the optional view exists.
    // `DebouncingOnClickListener` drops repeat clicks that arrive in quick succession, so a double
    // tap runs `finish` once.
    if (view != null) {
      view.setOnClickListener(new DebouncingOnClickListener() {
        @Override public void doClick(View p0) {
          target.finish();
        }
      });
    }
    // Views used only for visibility or layout changes are stored as plain `View`, so no cast is
    // needed.
    view = finder.findOptionalView(source, R.id.root, null);
    target.root = view;
    view = finder.findRequiredView(source, R.id.seekbar_layout, "field 'seekbarLayout'");
    target.seekbarLayout = view;
    view = finder.findOptionalView(source, R.id.language_settings, null);
    target.languageSettings = view;
    view = finder.findOptionalView(source, R.id.caption_settings, null);
    target.captionSettings = view;
    view = finder.findOptionalView(source, R.id.settings_view, null);
    target.settingsView = view;
    view = finder.findOptionalView(source, R.id.minimize_btn, null);
    target.minimizeBtn = view;
    view = finder.findOptionalView(source, R.id.enlarge_btn, null);
    target.enlargeBtn = view;
    if (view != null) {
      view.setOnClickListener(new DebouncingOnClickListener() {
        @Override public void doClick(View p0) {
          target.onLargeButtonClick();
        }
      });
    }
    view = finder.findOptionalView(source, R.id.player_chromecast_btn, null);
    target.chromecastButton = finder.castView(view, R.id.player_chromecast_btn, "field 'chromecastButton'");
    view = finder.findOptionalView(source, R.id.portrait_enlarge_btn_img, null);
    target.enlargeBtnImgView = finder.castView(view, R.id.portrait_enlarge_btn_img, "field 'enlargeBtnImgView'");
    view = finder.findOptionalView(source, R.id.portrait_enlarge_btn_text, null);
    target.enlargeBtnTextView = finder.castView(view, R.id.portrait_enlarge_btn_text, "field 'enlargeBtnTextView'");
    view = finder.findOptionalView(source, R.id.settings, null);
    target.settings = finder.castView(view, R.id.settings, "field 'settings'");
    if (view != null) {
      view.setOnClickListener(new DebouncingOnClickListener() {
        @Override public void doClick(View p0) {
          target.showSettings();
        }
      });
    }
    view = finder.findOptionalView(source, R.id.controller_current_program_title, null);
    target.currentTitle = finder.castView(view, R.id.controller_current_program_title, "field 'currentTitle'");
    view = finder.findOptionalView(source, R.id.controller_nextat_time, null);
    target.nextAtTime = finder.castView(view, R.id.controller_nextat_time, "field 'nextAtTime'");
    view = finder.findOptionalView(source, R.id.controller_nextat_title, null);
    target.nextAtTitle = finder.castView(view, R.id.controller_nextat_title, "field 'nextAtTitle'");
    view = finder.findOptionalView(source, R.id.settings_row_lang_value, null);
    target.languageValue = finder.castView(view, R.id.settings_row_lang_value, "field 'languageValue'");
    view = finder.findOptionalView(source, R.id.settings_row_caption_value, null);
    target.captionValue = finder.castView(view, R.id.settings_row_caption_value, "field 'captionValue'");
    view = finder.findOptionalView(source, R.id.controller_channel_icon, null);
    target.channelIcon = finder.castView(view, R.id.controller_channel_icon, "field 'channelIcon'");
    view = finder.findOptionalView(source, R.id.liveProgress, null);
    target.liveProgressView = finder.castView(view, R.id.liveProgress, "field 'liveProgressView'");
    view = finder.findRequiredView(source, R.id.bottom_space, "field 'bottomSpace'");
    target.bottomSpace = view;
    view = finder.findRequiredView(source, R.id.right_space, "field 'rightSpace'");
    target.rightSpace = view;
    // This view is never stored in a field, yet it must exist because its click is always wired to
    // `showHideVolume`.
    view = finder.findRequiredView(source, R.id.control_volume, "method 'showHideVolume'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.showHideVolume();
      }
    });
    // The share button is also kept in no field; only its click handler is attached, and only when
    // the layout has it.
    view = finder.findOptionalView(source, R.id.share_image_btn, null);
    if (view != null) {
      view.setOnClickListener(new DebouncingOnClickListener() {
        @Override public void doClick(View p0) {
          target.shareLiveStream();
        }
      });
    }
  }

  /**
   * `unbind` nulls every field that `bind` set. It does not remove the click listeners, and those
   * still reference the target.
   */
  @Override public void unbind(T target) {
    target.mPauseButton = null;
    target.audioSeekBar = null;
    target.closeText = null;
    target.root = null;
    target.seekbarLayout = null;
    target.languageSettings = null;
    target.captionSettings = null;
    target.settingsView = null;
    target.minimizeBtn = null;
    target.enlargeBtn = null;
    target.chromecastButton = null;
    target.enlargeBtnImgView = null;
    target.enlargeBtnTextView = null;
    target.settings = null;
    target.currentTitle = null;
    target.nextAtTime = null;
    target.nextAtTitle = null;
    target.languageValue = null;
    target.captionValue = null;
    target.channelIcon = null;
    target.liveProgressView = null;
    target.bottomSpace = null;
    target.rightSpace = null;
  }
}
