/*
 * Drives a full-screen remote control screen for a Cast session: initialize binds the layout's
 * artwork, position text, seek bar and five button views to a UIMediaController, taking four of
 * the button types from the theme. Two listeners feed it: the session listener reacts to session
 * start, resume, suspension and end, and finishes the activity when the session ends; the remote
 * listener refreshes the title, device name and cached custom data when the receiver reports
 * changes. Audio-language and subtitle choices come from the receiver's media-status custom data,
 * are cached in fields, and are cycled by sending the next value as a message through CastManager.
 * Between onResume and onPause a one-second timer posts work to the main thread that reapplies the
 * linear-playback restrictions, rereads custom data and now and then asks for fresh status.
 */
package tv.accedo.astro.chromecast;

import android.annotation.TargetApi;
import android.content.Intent;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.app.ActionBar;
import android.support.v7.media.MediaRouter;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.google.android.gms.cast.CastDevice;
import com.google.android.gms.cast.MediaInfo;
import com.google.android.gms.cast.MediaMetadata;
import com.google.android.gms.cast.framework.CastContext;
import com.google.android.gms.cast.framework.CastSession;
import com.google.android.gms.cast.framework.Session;
import com.google.android.gms.cast.framework.SessionManager;
import com.google.android.gms.cast.framework.SessionManagerListener;
import com.google.android.gms.cast.framework.media.RemoteMediaClient;
import com.google.android.gms.cast.framework.media.uicontroller.UIMediaController;
import com.google.android.gms.cast.framework.media.widget.ControlButtonsContainer;
import com.google.gson.Gson;
import com.tribe.mytribe.R;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONException;
import org.json.JSONObject;

import tv.accedo.astro.AstroResources.CustomHeaderStyleable;
import tv.accedo.astro.application.BaseActivity;
import tv.accedo.astro.common.utils.AppUtils;
import tv.accedo.astro.common.view.VerticalSeekBar;
import tv.accedo.astro.splash.SplashActivity;

/**
 * An activity to represent the full screen media control UI for a {@link CastSession}.
 */
public class ExpandedControlsActivity extends BaseActivity implements ControlButtonsContainer {
    /**
     * Language codes the receiver offers, copied from the custom data key audioLanguages; null
     * until the first status that carries that key.
     */
    private String[] audioLanguages;
    /**
     * Subtitle codes from the custom data key subtitles, always with an extra "" entry at index 0
     * that stands for no subtitle; null until the key first arrives.
     */
    private String[] subtitles;

    /**
     * Registered with CastSession.class in onResume and removed in onPause, so the casts from
     * Session to CastSession in each callback rely on that registration and only fire while the
     * activity is in the foreground.
     */
    private class SessionListener implements SessionManagerListener {
        @Override
        public void onSessionEnded(Session session, int error) {
            handleSessionEnded((CastSession) session, error);
        }

        @Override
        public void onSessionResumed(Session session, boolean wasSuspended) {
            handleSessionResumed((CastSession) session, wasSuspended);
        }

        @Override
        public void onSessionResumeFailed(Session session, int error) {
            handleSessionResumeFailed((CastSession) session, error);
        }

        @Override
        public void onSessionStarted(Session session, String sessionId) {
            handleSessionStarted((CastSession) session, sessionId);
        }

        @Override
        public void onSessionStartFailed(Session session, int error) {
            handleSessionStartFailed((CastSession) session, error);
        }

        @Override
        public void onSessionStarting(Session session) {
            handleSessionStarting((CastSession) session);
        }

        @Override
        public void onSessionEnding(Session session) {
            handleSessionEnding((CastSession) session);
        }

        @Override
        public void onSessionResuming(Session session, String sessionId) {
            handleSessionResuming((CastSession) session, sessionId);
        }

        @Override
        public void onSessionSuspended(Session session, int reason) {
            handleSessionSuspended((CastSession) session, reason);
        }

        /**
         * Clears the state of the shared castManager held by BaseActivity, then the local cast
         * state; finish() closes this screen because there is no session left to control.
         */
        public void handleSessionEnded(CastSession castSession, int error) {
            if (BaseActivity.castManager != null) {
                BaseActivity.castManager.resetState();
            }
            resetCastState();
            finish();
        }

        /**
         * A failed resume is treated like a failed start: the overlay is hidden and CastManager
         * resumes local handling, but the activity stays open.
         */
        public void handleSessionResumeFailed(CastSession castSession, int error) {
            resetCastState();
        }

        public void handleSessionResumed(CastSession castSession, boolean wasSuspended) {
            // A resumed session and a newly started one both go through onSessionActive.
            onSessionActive(castSession);
        }

        public void handleSessionStarted(CastSession castSession, String sessionId) {
            onSessionActive(castSession);
        }

        public void handleSessionStartFailed(CastSession castSession, int error) {
            resetCastState();
        }

        public void handleSessionStarting(CastSession castSession) {
            // Do nothing
        }

        public void handleSessionEnding(CastSession castSession) {
            // Only the blocker screen is hidden here; the full reset waits for handleSessionEnded.
            CastManager.hideBlockerScreen(ExpandedControlsActivity.this);
        }

        public void handleSessionResuming(CastSession castSession, String s) {
            // Do nothing
        }

        /**
         * Pauses the receiver's playback while the session is suspended; any exception thrown
         * along the way is ignored, so a suspension never ends the activity.
         */
        public void handleSessionSuspended(CastSession castSession, int reason) {
            try {
                CastManager.getCastSession(ExpandedControlsActivity.this).getRemoteMediaClient().pause();
                CastManager.hideBlockerScreen(ExpandedControlsActivity.this);
            } catch (Exception e) {

            }
        }

        /**
         * Shows the cast overlay, sends the device id, then releases CastManager, in that order.
         */
        private void onSessionActive(CastSession castSession) {
            CastManager.showOverlay(ExpandedControlsActivity.this);
            CastManager.sendDeviceId(ExpandedControlsActivity.this);
            CastManager.release();
        }

        /**
         * Hides the overlay and lets CastManager take up local handling again through its
         * onResume.
         */
        private void resetCastState() {
            CastManager.hideOverlay(ExpandedControlsActivity.this);
            CastManager.getInstance().onResume();
        }
    }

    /**
     * Set as the post listener of the UIMediaController in initialize, so these callbacks run on
     * each remote media client update.
     */
    private class RemoteListener implements RemoteMediaClient.Listener {

        @Override
        public void onStatusUpdated() {
            // getRemoteMediaClient2 returns null unless the current session is connected, so a
            // dropped connection and a finished media session both close the screen.
            RemoteMediaClient remoteMediaClient = getRemoteMediaClient2();
            if ((remoteMediaClient == null) || !remoteMediaClient.hasMediaSession()) {
                finish();
            }
            // finish() does not stop this method, so the device name is still refreshed while the
            // activity is closing.
            updateDeviceName();
        }

        @Override
        public void onPreloadStatusUpdated() {
        }

        @Override
        public void onMetadataUpdated() {
            // Custom data is reread before the title so the cached audio and subtitle values match
            // the new item.
            refreshCustomData();
            updateTitle();
        }

        @Override
        public void onQueueStatusUpdated() {
            RemoteMediaClient remoteMediaClient = getRemoteMediaClient2();
            // Acts only when there is no media session but a media status still exists and its
            // queue holds zero items; CastManager is then paused.
            if (!(remoteMediaClient != null && remoteMediaClient.hasMediaSession())) {
                if (remoteMediaClient != null && remoteMediaClient.getMediaStatus() != null) {
                    if ((remoteMediaClient.getMediaStatus().getQueueItemCount() == 0)) {
                        CastManager.getInstance().onPause();
                    }
                }
            }
        }

        @Override
        public void onSendingRemoteMediaRequest() {
            // Shows a loading message while a request is pending; the next onStatusUpdated
            // replaces it with the device name.
            statusText.setText(getResources().getString(R.string.cast_expanded_controller_loading));
        }

        @Override
        public void onAdBreakStatusUpdated() {
        }
    }

    private final SessionManagerListener<CastSession> sessionListener = new SessionListener();
    private final RemoteMediaClient.Listener remoteListener = new RemoteListener();

    private UIMediaController mediaController;
    private SessionManager sessionManager;
    /**
     * Button type ids read from the theme by getButtonTypes; holds at least four entries, and
     * slots 0 to 3 map to button_0 to button_3.
     */
    private int[] buttonTypes;
    private TextView statusText;
    private SeekBar positionSeekBar;
    private VerticalSeekBar audioSeekBar;
    private SeekBar seekBar;
    private int buttonBackgroundRes;
    /**
     * One view for each of the four slots reported by getButtonSlotCount; the play/pause toggle is
     * bound separately and is not in this array.
     */
    private ImageView[] buttonViews = new ImageView[4];

    @Override
    protected void onResumeFragments() {
        super.onResumeFragments();
        // Checked each time fragments resume, so returning after a long pause restarts the app at
        // the splash screen.
        redirectToSplashIfNeeded();
    }

    @Override
    protected void initialize(Bundle savedInstanceState) {
        super.initialize(savedInstanceState);
        CastContext castContext = CastContext.getSharedInstance(this);
        sessionManager = castContext.getSessionManager();
        CastSession castSession = sessionManager.getCurrentCastSession();

        // With no current cast session the screen has nothing to control and is closed.
        if (castSession == null) {
            finish();
        }

        mediaController = new UIMediaController(this);
        // The listener must be set before the views are bound so that status updates from the
        // bindings reach RemoteListener.
        mediaController.setPostRemoteMediaClientListener(remoteListener);
        setContentView(R.layout.cast_expanded_controller_activity);

        // Must run before bindMediaViews, because every bind method applies this background to its
        // button.
        buttonBackgroundRes = getSelectableBackgroundResId();

        // Must also precede bindMediaViews, which indexes buttonTypes[0] to buttonTypes[3].
        buttonTypes = getButtonTypes();

        bindMediaViews((RelativeLayout) findViewById(R.id.main_container), mediaController);
        setupToolbar((Toolbar) findViewById(R.id.toolbar));

        updateDeviceName();
        updateTitle();

        audioSeekBar = (VerticalSeekBar) findViewById(R.id.audio_seekbar);

        settingsView = findViewById(R.id.settings_view);
        languageValue = (TextView) findViewById(R.id.settings_row_lang_value);
        captionValue = (TextView) findViewById(R.id.settings_row_caption_value);
        seekbarLayout = findViewById(R.id.seekbar_layout);

        // positionSeekBar from bindMediaViews already holds the same view; this field is what
        // isSeekBarAtEnd reads.
        if (seekBar == null) {
            seekBar = (SeekBar) findViewById(R.id.seek_bar);
        }

        // Called only after settingsView, languageValue and captionValue are set, because the
        // click listeners installed here and in bindButton read them.
        setupVolumeSeekBar();
        setupSettingsViews();
        updateLinearPlaybackControls();
    }

    /**
     * Called from initialize, bindButton, onResume and every timer tick, so the restrictions
     * follow changes to the linear-playback flag; an exception from either update is swallowed and
     * leaves the controls as they were.
     */
    private void updateLinearPlaybackControls() {
        try {

            updatePlayPauseToggle();
            updateSeekBarTouch();

        } catch (Exception e) {
        }
    }

    private void updatePlayPauseToggle() {
        ImageButton mPlayPauseToggle = (ImageButton) findViewById(R.id.button_play_pause_toggle);
        // When the flag is set the toggle is hidden and shrunk to zero size so it takes no space;
        // otherwise it gets a 65 dp square, for example 130 by 130 pixels at a density of 2.0.
        if (CastManager.isLinearPlaybackSafe(this)) {
            mPlayPauseToggle.setVisibility(View.INVISIBLE);
            mPlayPauseToggle.getLayoutParams().height = 0;
            mPlayPauseToggle.getLayoutParams().width = 0;
        } else {
            mPlayPauseToggle.setVisibility(View.VISIBLE);
            DisplayMetrics metrics = getResources().getDisplayMetrics();
            mPlayPauseToggle.getLayoutParams().height = (int) (65 * metrics.density);
            mPlayPauseToggle.getLayoutParams().width = (int) (65 * metrics.density);
        }
    }

    private void updateSeekBarTouch() {
        SeekBar seekBar = (SeekBar) findViewById(R.id.seek_bar);
        if (CastManager.isLinearPlaybackSafe(this)) {
            if (seekBar != null) {
                // A touch listener that returns true consumes every touch event, so the seek bar
                // can no longer be dragged while the flag is set.
                seekBar.setOnTouchListener(new View.OnTouchListener() {
                    @Override
                    public boolean onTouch(View v, MotionEvent event) {
                        return true;
                    }
                });
            }
        } else {
            if (seekBar != null) {
                // Removing the listener hands touches back to the seek bar's own handling, which
                // enables seeking again.
                seekBar.setOnTouchListener(null);
            }
        }
    }

    @Override
    protected void onResume() {
        CastContext mCastContext = CastContext.getSharedInstance(this);
        SessionManager mSessionManager = mCastContext.getSessionManager();
        // The listener is added before the session check, and onPause removes it, which keeps add
        // and remove paired.
        mSessionManager.addSessionManagerListener(sessionListener, CastSession.class);
        CastSession mCastSession = mCastContext.getSessionManager().getCurrentCastSession();
        // A session that is neither connected nor connecting counts the same as no session at all.
        if (mCastSession == null || (mCastSession.isConnected() == false && mCastSession.isConnecting() == false)) {
            finish();
        }
        super.onResume();
        updateLinearPlaybackControls();
        // Custom data is refreshed before the timer starts, so the settings labels have values
        // before the first tick.
        refreshCustomData();
        startStatusTimer();
    }

    @Override
    protected void onPause() {
        CastContext mCastContext = CastContext.getSharedInstance(this);
        SessionManager mSessionManager = mCastContext.getSessionManager();
        // Removing the listener and stopping the timer here balances the work done in onResume, so
        // no session callbacks or ticks reach a paused activity.
        mSessionManager.removeSessionManagerListener(sessionListener, CastSession.class);
        stopStatusTimer();
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        if (mediaController != null) {
            // dispose releases the bindings made in bindMediaViews; it is skipped when initialize
            // never created the controller.
            mediaController.dispose();
        }
        super.onDestroy();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Only the home (up) item tracks an event and closes the screen; every item is reported as
        // handled because the method returns true.
        if (item.getItemId() == android.R.id.home) {
            CastManager.trackCastEvent(this, "Navi Away", "Navi Away");
            finish();
        }
        return true;
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        if (hasFocus) {
            hideSystemUi();
        }
    }

    @TargetApi(19)
    private void hideSystemUi() {
    }

    @Override
    public final int getButtonSlotCount() {
        return 4;
    }

    @Override
    public final int getButtonTypeAt(int index) throws IndexOutOfBoundsException {
        // An index outside buttonTypes throws ArrayIndexOutOfBoundsException, a subclass of the
        // declared IndexOutOfBoundsException.
        return buttonTypes[index];
    }

    @Override
    public final ImageView getButtonImageViewAt(int index) throws IndexOutOfBoundsException {
        // Valid indexes are 0 to 3; slots hold null until bindMediaViews has run.
        return buttonViews[index];
    }

    @Override
    public UIMediaController getUIMediaController() {
        return mediaController;
    }

    private int getSelectableBackgroundResId() {
        // Resolves the theme's borderless selectable background; getResourceId falls back to 0
        // when the theme has no such attribute.
        TypedArray attributes =
                obtainStyledAttributes(new int[]{R.attr.selectableItemBackgroundBorderless});
        int resId = attributes.getResourceId(0, 0);
        // The TypedArray must be recycled once the value is read; each path in getButtonTypes
        // recycles its arrays as well.
        attributes.recycle();
        return resId;
    }

    private int[] getButtonTypes() {
        TypedArray attributes =
                obtainStyledAttributes(null, CustomHeaderStyleable.CastExpandedController,
                        R.attr.castExpandedControllerStyle, R.style.CastExpandedController);
        // A value of 0 means the theme has no button type array, which the next branch checks.
        int arrayId =
                attributes.getResourceId(2, 0);

        int[] buttonTypes;
        if (arrayId == 0) { // if no value for castButtonTypes is found in the theme
            attributes.recycle();
            // Without a themed array all four slots become empty, and bindButton hides each of
            // them.
            buttonTypes = new int[]{R.id.cast_button_type_empty, R.id.cast_button_type_empty,
                    R.id.cast_button_type_empty, R.id.cast_button_type_empty};
        } else {
            attributes.recycle();
            TypedArray buttonTypesArray = getResources().obtainTypedArray(arrayId);
            // An array shorter than four entries is rejected because bindMediaViews reads indexes
            // 0 to 3; longer arrays are copied whole, but only the first four entries are used.
            if (buttonTypesArray.length() >= 4) {
                buttonTypes = new int[buttonTypesArray.length()];
                for (int i = 0; i < buttonTypesArray.length(); i++) {
                    buttonTypes[i] = buttonTypesArray.getResourceId(i, 0);
                }
                buttonTypesArray.recycle();
            } else {
                // The array must contain at least 4 types.
                throw new IllegalArgumentException();
            }
        }
        return buttonTypes;
    }


    private void bindMediaViews(View parent, UIMediaController mediaController) {
        // Bind the views to the mediaController.
        mediaController.bindImageViewToImageOfCurrentItem(
                (SimpleDraweeView) parent.findViewById(R.id.background_image_view), -1,
                parent.findViewById(R.id.background_place_holder_image_view));
        statusText = (TextView) parent.findViewById(R.id.status_text);
        // Binds the progress bar so the controller shows it while media loads.
        mediaController.bindViewToLoadingIndicator(
                (ProgressBar) parent.findViewById(R.id.loading_indicator));
        TextView startText = (TextView) parent.findViewById(R.id.start_text);
        TextView endText = (TextView) parent.findViewById(R.id.end_text);
        positionSeekBar = (SeekBar) parent.findViewById(R.id.seek_bar);
        positionSeekBar.setContentDescription(
                getResources().getString(R.string.cast_seek_bar));
        // The start text shows the current stream position and the end text the duration; the
        // controller keeps both in step with the bound seek bar.
        mediaController.bindTextViewToStreamPosition(startText, true);
        mediaController.bindTextViewToStreamDuration(endText);
        mediaController.bindSeekBar(positionSeekBar);

        // The four slot views are stored before binding so getButtonImageViewAt can return them.
        buttonViews[0] = (ImageView) parent.findViewById(R.id.button_0);
        buttonViews[1] = (ImageView) parent.findViewById(R.id.button_1);
        buttonViews[2] = (ImageView) parent.findViewById(R.id.button_2);
        buttonViews[3] = (ImageView) parent.findViewById(R.id.button_3);
        bindButton(parent, R.id.button_0, buttonTypes[0], mediaController);
        bindButton(parent, R.id.button_1, buttonTypes[1], mediaController);
        // The middle button is always bound as a play/pause toggle, whatever types the theme gives
        // for the other four slots.
        bindButton(parent, R.id.button_play_pause_toggle,
                R.id.cast_button_type_play_pause_toggle, mediaController);
        bindButton(parent, R.id.button_2, buttonTypes[2], mediaController);
        bindButton(parent, R.id.button_3, buttonTypes[3], mediaController);
    }

    private void setupToolbar(Toolbar toolbar) {
        setSupportActionBar(toolbar);
        // setSupportActionBar can leave no action bar, so the up arrow is set only when one
        // exists.
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setHomeAsUpIndicator(
                    R.drawable.quantum_ic_keyboard_arrow_down_white_36);
        }
    }

    private void bindButton(View parent, int resId, int buttonType,
                            UIMediaController mediaController) {
        // Each call reapplies the linear-playback restrictions, so they run once per bound button.
        updateLinearPlaybackControls();
        ImageView view = (ImageView) parent.findViewById(resId);
        // Types that match no branch here leave the view visible but unbound, just as the custom
        // type does.
        if (buttonType == R.id.cast_button_type_empty) {
            view.setVisibility(View.GONE);
        } else if (buttonType == R.id.cast_button_type_custom) {
            // Custom buttons are left unbound.
        } else if (buttonType == R.id.cast_button_type_play_pause_toggle) {
            bindPlayPauseButton(view, mediaController);
        } else if (buttonType == R.id.cast_button_type_skip_previous) {
            bindSkipPreviousButton(view, mediaController);
        } else if (buttonType == R.id.cast_button_type_skip_next) {
            bindSkipNextButton(view, mediaController);
        } else if (buttonType == R.id.cast_button_type_rewind_30_seconds) {
            bindRewindButton(view, mediaController);
        } else if (buttonType == R.id.cast_button_type_forward_30_seconds) {
            bindForwardButton(view, mediaController);
        } else if (buttonType == R.id.cast_button_type_mute_toggle) {
            bindVolumeButton(view, mediaController);
        } else if (buttonType == R.id.cast_button_type_closed_caption) {
            bindSettingsButton(view, mediaController);
        }
    }

    private void bindPlayPauseButton(final ImageView view,
                                     UIMediaController mediaController) {
        view.setBackgroundResource(buttonBackgroundRes);
        final Drawable pauseDrawable =
                getResources().getDrawable(R.drawable.small_player_pause_btn);
        final Drawable playDrawable = getResources().getDrawable(R.drawable.small_player_play_btn);

        // Shows the play image until the controller reports the real playback state.
        view.setImageDrawable(playDrawable);
        mediaController.bindImageViewToPlayPauseToggle(view, playDrawable, pauseDrawable,
                null, null, false);

        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The click listener set here toggles playback directly through the remote media
                // client and picks the image itself.
                RemoteMediaClient mediaClient = getRemoteMediaClient2();
                if (mediaClient != null) {
                    mediaClient.togglePlayback();
                    // Both checks after togglePlayback read the last reported state, so a paused
                    // reading means this click resumes playback; the event is then tracked and the
                    // pause image is shown.
                    if (mediaClient.isPaused()) {
                        CastManager.trackCastEvent(ExpandedControlsActivity.this, "Video Resume", null);
                    }
                    view.setImageDrawable(
                            mediaClient.isPaused() ? pauseDrawable : playDrawable);
                }
            }
        });
    }

    private void bindSkipPreviousButton(ImageView view,
                                        UIMediaController mediaController) {
        view.setBackgroundResource(buttonBackgroundRes);
        view.setImageDrawable(
                getResources().getDrawable(R.drawable.cast_ic_expanded_controller_skip_previous));
        view.setContentDescription(getResources().getString(R.string.cast_skip_prev));
        // The 0 passed here is the visibility for when there is no previous item; it equals
        // View.VISIBLE, so the button stays shown.
        mediaController.bindViewToSkipPrev(view, 0);
    }

    private void bindSkipNextButton(ImageView view,
                                    UIMediaController mediaController) {
        view.setBackgroundResource(buttonBackgroundRes);
        view.setImageDrawable(
                getResources().getDrawable(R.drawable.cast_ic_expanded_controller_skip_next));
        view.setContentDescription(getResources().getString(R.string.cast_skip_next));
        // As with skip previous, a visibility of 0 (View.VISIBLE) keeps the button shown when
        // there is no next item.
        mediaController.bindViewToSkipNext(view, 0);
    }

    private void bindRewindButton(ImageView view,
                                  UIMediaController mediaController) {
        view.setBackgroundResource(buttonBackgroundRes);
        view.setImageDrawable(
                getResources().getDrawable(R.drawable.cast_ic_expanded_controller_rewind30));
        view.setContentDescription(getResources().getString(R.string.cast_rewind_30));
        // The value is in milliseconds, so each press rewinds 30 seconds.
        mediaController.bindViewToRewind(view, 30000);
    }

    private void bindForwardButton(ImageView view,
                                   UIMediaController mediaController) {
        view.setBackgroundResource(buttonBackgroundRes);
        view.setImageDrawable(
                getResources().getDrawable(R.drawable.cast_ic_expanded_controller_forward30));
        view.setContentDescription(getResources().getString(R.string.cast_forward_30));
        // 30000 milliseconds, so each press skips ahead 30 seconds.
        mediaController.bindViewToForward(view, 30000);
    }

    /**
     * Panels looked up in initialize and setupSettingsViews; the volume and settings buttons
     * toggle them between visible and invisible.
     */
    View seekbarLayout;
    View settingsView;
    View languageSettingsView;
    View captionSettingsView;

    private void bindVolumeButton(ImageView view, UIMediaController mediaController) {
        view.setBackgroundResource(buttonBackgroundRes);
        view.setImageDrawable(
                getResources().getDrawable(R.drawable.vod_volume));
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A second press hides the open slider; the other branch reloads the route's
                // current volume first, so changes made elsewhere show each time the slider opens.
                if (seekbarLayout.getVisibility() == View.VISIBLE) {
                    seekbarLayout.setVisibility(View.INVISIBLE);
                } else {
                    CastManager.trackCastEvent(ExpandedControlsActivity.this, "Volume", "Volume");
                    //get Audio volume
                    MediaRouter mediaRouter = MediaRouter.getInstance(ExpandedControlsActivity.this);
                    MediaRouter.RouteInfo route = mediaRouter.getSelectedRoute();
                    audioSeekBar.setSecondaryProgress(route.getVolumeMax());
                    audioSeekBar.setProgress(route.getVolume());
                    seekbarLayout.setVisibility(View.VISIBLE);
                    // bringToFront puts the panel above its sibling views so it is not hidden
                    // behind the media controls.
                    seekbarLayout.bringToFront();
                }
            }
        });
    }

    private void bindSettingsButton(ImageView view,
                                    UIMediaController mediaController) {
        view.setBackgroundResource(buttonBackgroundRes);
        view.setImageDrawable(
                getResources().getDrawable(R.drawable.vod_settings));
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (settingsView.getVisibility() == View.VISIBLE) {
                    settingsView.setVisibility(View.INVISIBLE);
                } else {
                    CastManager.trackCastEvent(ExpandedControlsActivity.this, "Settings", "Settings");
                    // Custom data is refreshed first so the labels show the receiver's current
                    // audio track and subtitle.
                    refreshCustomData();
                    settingsView.setVisibility(View.VISIBLE);
                    // Both labels start at the none text and are replaced only when a current
                    // value is known; the keys passed to translate are built by adding a lang_
                    // prefix to the track code.
                    languageValue.setText(translate("txtNone"));
                    captionValue.setText(translate("txtNone"));
                    if (!currentAudioTrack.equals("")) {
                        languageValue.setText(translate("lang_" + currentAudioTrack));
                    }

                    if (!currentSubtitle.equals("")) {
                        // A subtitle of "Default" is shown with the none text, just as an empty
                        // value is.
                        if (currentSubtitle != null && currentSubtitle.equals("Default")) {
                            captionValue.setText(translate("txtNone"));
                        } else {
                            captionValue.setText(translate("lang_" + currentSubtitle));
                        }
                    }
                    settingsView.bringToFront();
                }
            }
        });
    }

    /**
     * Returns the remote media client of the current session only while it is connected, and null
     * otherwise; callers must check for null.
     */
    private RemoteMediaClient getRemoteMediaClient2() {
        CastSession session = sessionManager.getCurrentCastSession();
        return (session != null && session.isConnected()) ? session.getRemoteMediaClient() : null;
    }

    private void updateTitle() {
        RemoteMediaClient remoteMediaClient = getRemoteMediaClient2();
        // Each lookup below returns early when a step is missing, so the title changes only when
        // the current item has metadata.
        if (remoteMediaClient == null || !remoteMediaClient.hasMediaSession()) {
            return;
        }
        MediaInfo mediaInfo = remoteMediaClient.getMediaInfo();
        if (mediaInfo == null) {
            return;
        }
        MediaMetadata metadata = mediaInfo.getMetadata();
        if (metadata == null) {
            return;
        }
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setTitle(metadata.getString(MediaMetadata.KEY_TITLE));
        }
    }

    private void updateDeviceName() {
        CastSession castSession = sessionManager.getCurrentCastSession();
        CastDevice castDevice = castSession != null ? castSession.getCastDevice() : null;
        // With no session or no device the name is empty, and the status text is cleared rather
        // than left stale.
        String deviceName = castDevice != null ? castDevice.getFriendlyName() : "";
        if (!TextUtils.isEmpty(deviceName)) {
            statusText.setText(getResources().getString(R.string.cast_casting_to_device, deviceName));
        } else {
            statusText.setText("");
        }
    }

    private void setupVolumeSeekBar() {
        try {
            MediaRouter mediaRouter = MediaRouter.getInstance(ExpandedControlsActivity.this);
            // The route is captured once at setup, so later changes to the volume slider go to the
            // route that was selected at that moment.
            final MediaRouter.RouteInfo route = mediaRouter.getSelectedRoute();
            // The slider's range matches the route's own volume scale, so a progress value can be
            // passed to requestSetVolume without conversion.
            audioSeekBar.setMax(route.getVolumeMax());
            audioSeekBar.setProgress(route.getVolume());
            audioSeekBar.setWillNotCacheDrawing(true);
            audioSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
                @Override
                public void onStopTrackingTouch(SeekBar bar) {
                }

                @Override
                public void onStartTrackingTouch(SeekBar seekBar) {
                }

                @Override
                public void onProgressChanged(SeekBar bar, int progress, boolean fromUser) {
                    if (!fromUser) {
                        route.requestSetVolume(progress);
                    }
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * The audio track and subtitle the receiver last reported; an empty string means none, and a
     * subtitle reported as "none" is stored as "".
     */
    String currentAudioTrack = "";
    String currentSubtitle = "";

    private TextView languageValue;
    private TextView captionValue;

    private void showView(final View v) {
        v.setVisibility(View.VISIBLE);
    }

    private void setupSettingsViews() {
        // Either panel may be missing from the layout; setupSettingsClickListeners skips a
        // listener for any view it cannot find.
        languageSettingsView = findViewById(R.id.language_settings);
        captionSettingsView = findViewById(R.id.caption_settings);
        setupSettingsClickListeners();
    }

    /**
     * Reads the receiver's media-status custom data into the cached fields; each key is applied
     * only when present and not null, so values missing from an update keep their last value, and
     * any error leaves the fields unchanged.
     */
    private void refreshCustomData() {
        try {
            if (getRemoteMediaClient2() == null || getRemoteMediaClient2().getMediaStatus() == null) {
                return;
            }

            JSONObject customData = getRemoteMediaClient2().getMediaStatus().getCustomData();

            if (customData != null) {
                Gson gson = new Gson();

                try {
                    if (customData.has("audioLanguages") && !customData.isNull("audioLanguages"))
                        audioLanguages = gson.fromJson(customData.getJSONArray("audioLanguages").toString(), String[].class);
                    if (customData.has("subtitles") && !customData.isNull("subtitles")) {
                        // The leading "" entry gives the cycle a no-subtitle step: for subtitles
                        // of en and ms the cached array becomes "", en, ms.
                        String[] first = {""};
                        List<String> temp = new ArrayList<String>(Arrays.asList(first));
                        String[] second = gson.fromJson(customData.getJSONArray("subtitles").toString(), String[].class);
                        temp.addAll(Arrays.asList(second));
                        subtitles = temp.toArray(new String[temp.size()]);
                    }

                    if (customData.has("currentAudioTrack") && !customData.isNull("currentAudioTrack")) {
                        currentAudioTrack = customData.getString("currentAudioTrack");

                    }

                    if (customData.has("currentSubtitle") && !customData.isNull("currentSubtitle")) {
                        currentSubtitle = customData.getString("currentSubtitle");
                        // Mapping "none" to "" makes the current value match the leading empty
                        // entry in subtitles, so the caption cycle can find its position.
                        if (currentSubtitle.equals("none")) {
                            currentSubtitle = "";
                        }
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        } catch (Exception e) {
        }
    }

    private void setupSettingsClickListeners() {
        if (languageSettingsView != null) {
            languageSettingsView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    try {
                        showView(settingsView);
                        refreshCustomData();
                        // Cycles to the language after the current one: with eng and msa cached
                        // and msa current, index 1 gives target 2, which wraps to 0 and sends eng;
                        // a current value not in the list gives index -1, so the first entry is
                        // sent.
                        if (audioLanguages == null || audioLanguages.length <= 0) {
                            languageValue.setText(translate("txtNone"));
                        } else {
                            List<String> list = Arrays.asList(audioLanguages);
                            int index = list.indexOf(currentAudioTrack);
                            int targetIndex = index + 1;

                            if (targetIndex >= audioLanguages.length)
                                targetIndex = 0;

                            String selectedValue = audioLanguages[targetIndex];
                            try {
                                JSONObject message = new JSONObject();
                                message.put("currentAudioTrack", selectedValue);
                                // currentAudioTrack is not changed here; it updates only when
                                // refreshCustomData reads the value the receiver reports back.
                                CastManager.sendMessage2(ExpandedControlsActivity.this, message);
                            } catch (Exception e) {
                            }

                            if (selectedValue == null || selectedValue.equals("")) {
                                languageValue.setText(translate("txtNone"));
                            } else {
                                languageValue.setText(translate("lang_" + selectedValue));
                            }

                        }
                    } catch (Exception e) {
                    }
                }

            });
        }

        if (captionSettingsView != null) {
            captionSettingsView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    try {
                        showView(settingsView);

                        refreshCustomData();
                        final String currentValue;
                        if (subtitles == null || subtitles.length <= 0) {
                            captionValue.setText(translate("txtNone"));
                        } else {
                            List<String> list = Arrays.asList(subtitles);
                            // Same cycle over subtitles: for "", en, ms with en current, index 1
                            // gives target 2 and ms is sent; from ms the target 3 wraps to 0, and
                            // the empty entry is sent as "none".
                            int index = list.indexOf(currentSubtitle);
                            int targetIndex = index + 1;

                            if (targetIndex >= subtitles.length)
                                targetIndex = 0;

                            try {
                                final JSONObject message = new JSONObject();
                                message.put("currentSubtitle", subtitles[targetIndex].equals("") ? "none" : subtitles[targetIndex]);
                                CastManager.sendMessage2(ExpandedControlsActivity.this, message);
                            } catch (Exception e) {
                            }

                            // The label shows the value just requested, before the receiver
                            // confirms it; empty and "Default" both show the none text.
                            currentValue = subtitles[targetIndex];

                            // try setting text
                            if (currentValue == null || currentValue.equals("") || currentValue.equals("Default")) {
                                captionValue.setText(translate("txtNone"));
                            } else {
                                captionValue.setText(translate("lang_" + currentValue));
                            }
                        }
                    } catch (Exception e) {
                    }
                }
            });
        }
    }

    /*------timer stuff ----------*/
    private Timer timer;
    /**
     * Built again on each start, so the task is never reused once its timer has been cancelled.
     */
    private TimerTask timerTask;
    /**
     * Created during construction on the main thread, so runnables posted to it run on the UI
     * thread where views can be changed.
     */
    private final Handler mainHandler = new Handler();

    private void startStatusTimer() {
        // TimerTask runs on the Timer's own thread, so each tick only posts the view work to
        // mainHandler.
        timerTask = new TimerTask() {
            @Override
            public void run() {
                mainHandler.post(new Runnable() {
                    public void run() {
                        try {
                            updateLinearPlaybackControls();
                            refreshCustomData();
                            requestStatusTick();
                        } catch (Exception e) {
                        }
                    }
                });
            }
        };

        timer = new Timer();
        // First tick runs at once, then one every 1000 ms until stopStatusTimer cancels the timer.
        timer.schedule(timerTask, 0, 1000);
    }

    private void stopStatusTimer() {
        if (timer != null) {
            // Cancelling stops future ticks, but a Runnable already posted to mainHandler can still
            // run once after onPause. onResume creates a new Timer, so each resume and pause pair
            // owns one timer.
            timer.cancel();
        }
    }

    /**
     * Ticks left before requestStatusTick next checks the seek bar; with one tick per second, a
     * check runs about every ten seconds.
     */
    private int refreshCountdown = 10;

    /**
     * Looks up the seek bar lazily if initialize did not find it, and reports false when it still
     * cannot be found.
     */
    private boolean isSeekBarAtEnd() {
        boolean shouldRefreshStatus = false;
        if (seekBar == null) {
            seekBar = (SeekBar) findViewById(R.id.seek_bar);
            if (seekBar == null) {
                return shouldRefreshStatus;
            }
        }
        // A progress of 99 or more counts as the end of the item.
        if (seekBar.getProgress() >= 99) {
            shouldRefreshStatus = true;
        }
        return shouldRefreshStatus;
    }

    /**
     * Every tenth tick, requests a fresh media status if the seek bar is at its end.
     */
    private void requestStatusTick() {
        // Starting from 10, ticks one to nine leave 9 down to 1 and return; the tenth tick reaches
        // 0 and does the check.
        refreshCountdown--;
        if (refreshCountdown != 0) {
            return;
        } else {
            if (!isSeekBarAtEnd()) {
                // When not at the end, the countdown restarts without sending a request.
                refreshCountdown = 10;
                return;
            }
            try {
                if (sessionManager != null && sessionManager.getCurrentCastSession() != null && sessionManager.getCurrentCastSession().getRemoteMediaClient() != null) {
                    // A fresh status request lets the receiver report whether the item has ended
                    // or moved on.
                    sessionManager.getCurrentCastSession().getRemoteMediaClient().requestStatus();
                }
                refreshCountdown = 10;
            } catch (Exception e) {
            }
        }
    }

    /* ------------ pause time validation ------------- */
    private void redirectToSplashIfNeeded() {
        try {
            // Any exception from the pause-time check is swallowed, and the activity then stays
            // open.
            if (AppUtils.isPauseTimeExpired(this)) {
                openSplashActivity();
            }
        } catch (Exception e) {
        }
    }

    private void openSplashActivity() {
        Intent intent = new Intent(this, SplashActivity.class);
        // NEW_TASK together with CLEAR_TASK starts the splash screen in a fresh task and removes
        // the existing activities of that task, this one included.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        startActivity(intent);
    }
}
