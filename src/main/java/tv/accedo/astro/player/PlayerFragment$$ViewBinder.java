/*
 * Binds and releases the PlayerFragment's view fields. bind looks up each view by id in the source
 * with the finder and assigns it to the target. The last three views are optional and may be
 * absent. unbind clears the same fourteen fields, so it should run once the views are no longer in
 * use.
 */
package tv.accedo.astro.player;

import android.view.SurfaceView;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.google.android.exoplayer.text.SubtitleLayout;
import com.tribe.mytribe.R;

import tv.accedo.astro.common.view.CustomTextView;

public class PlayerFragment$$ViewBinder<T extends PlayerFragment> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    // findRequiredView fails if the id is absent, and the quoted field name is what the error
    // message names. Eleven views are required in this way.
    view = finder.findRequiredView(source, R.id.shutter, "field 'shutterView'");
    // Assigned without castView, so this field and the other overlay fields bound that way take
    // any view type.
    target.shutterView = view;
    view = finder.findRequiredView(source, R.id.controls_root, "field 'debugRootView'");
    target.debugRootView = view;
    view = finder.findRequiredView(source, R.id.video_frame, "field 'videoFrame'");
    // castView turns the found View into the field's declared type, such as FrameLayout or
    // SurfaceView.
    target.videoFrame = finder.castView(view, R.id.video_frame, "field 'videoFrame'");
    view = finder.findRequiredView(source, R.id.surface_view, "field 'surfaceView'");
    target.surfaceView = finder.castView(view, R.id.surface_view, "field 'surfaceView'");
    view = finder.findRequiredView(source, R.id.debug_text_view, "field 'debugTextView'");
    target.debugTextView = finder.castView(view, R.id.debug_text_view, "field 'debugTextView'");
    view = finder.findRequiredView(source, R.id.player_state_view, "field 'playerStateTextView'");
    target.playerStateTextView = finder.castView(view, R.id.player_state_view, "field 'playerStateTextView'");
    view = finder.findRequiredView(source, R.id.subtitles, "field 'subtitleLayout'");
    target.subtitleLayout = finder.castView(view, R.id.subtitles, "field 'subtitleLayout'");
    view = finder.findRequiredView(source, R.id.movie_loading_bar, "field 'progressBar'");
    target.progressBar = finder.castView(view, R.id.movie_loading_bar, "field 'progressBar'");
    view = finder.findRequiredView(source, R.id.fullscreen_concurrency_overlay, "field 'fullScrConcurrencyOverlay'");
    target.fullScrConcurrencyOverlay = view;
    view = finder.findRequiredView(source, R.id.fullscreen_login_alert, "field 'loginScreenOverlay'");
    target.loginScreenOverlay = view;
    view = finder.findRequiredView(source, R.id.root, "field 'root'");
    target.root = finder.castView(view, R.id.root, "field 'root'");
    // Optional lookups take a null description, since a missing view is not an error here.
    view = finder.findOptionalView(source, R.id.chromecast_blocker_overlay, null);
    target.chromeCastOverlay = finder.castView(view, R.id.chromecast_blocker_overlay, "field 'chromeCastOverlay'");
    // The click handler is attached only when the overlay exists. Taps on it run cancelChromeCast
    // through a debouncing listener.
    if (view != null) {
      view.setOnClickListener(
        new DebouncingOnClickListener() {
          @Override public void doClick(View view) {
            target.cancelChromeCast();
          }
        });
    }
    // These two optional views get no listeners, only field assignments.
    view = finder.findOptionalView(source, R.id.chromecast_device_name, null);
    target.chromeCastOverlayDeviceTxt = finder.castView(view, R.id.chromecast_device_name, "field 'chromeCastOverlayDeviceTxt'");
    view = finder.findOptionalView(source, R.id.chromecast_progress, null);
    target.chromecastProgress = finder.castView(view, R.id.chromecast_progress, "field 'chromecastProgress'");
  }

  /**
   * Nulls all fourteen fields set in bind, so the fragment keeps no references to views from a
   * layout it no longer uses.
   */
  @Override public void unbind(T target) {
    target.shutterView = null;
    target.debugRootView = null;
    target.videoFrame = null;
    target.surfaceView = null;
    target.debugTextView = null;
    target.playerStateTextView = null;
    target.subtitleLayout = null;
    target.progressBar = null;
    target.fullScrConcurrencyOverlay = null;
    target.loginScreenOverlay = null;
    target.root = null;
    target.chromeCastOverlay = null;
    target.chromeCastOverlayDeviceTxt = null;
    target.chromecastProgress = null;
  }
}
