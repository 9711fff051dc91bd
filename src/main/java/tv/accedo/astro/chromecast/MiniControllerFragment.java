/*
 * Custom Cast mini controller whose root stays hidden until a media session exists and which shows
 * title, subtitle, progress, optional album art and three button slots, all bound through one
 * UIMediaController. Button types come from XML attributes read in onInflate, and setupButton
 * depends on them, so the fragment relies on being inflated from XML. While resumed, a one-second
 * Timer posts work to the main thread that reports the controller's visibility to CastManager,
 * rewrites the subtitle with the device name, resizes the third slot by media type and sometimes
 * requests remote status.
 */
package tv.accedo.astro.chromecast;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.android.gms.cast.MediaMetadata;
import com.google.android.gms.cast.framework.CastSession;
import com.google.android.gms.cast.framework.media.uicontroller.UIMediaController;
import com.google.android.gms.cast.framework.media.widget.ControlButtonsContainer;
import com.tribe.mytribe.R;

import java.util.Timer;
import java.util.TimerTask;

import tv.accedo.astro.application.BaseNavigationActivity;
import tv.accedo.astro.service.config.CmsService;

public class MiniControllerFragment extends Fragment implements ControlButtonsContainer {

    /**
     * When true, the first button slot is forced empty and the icon view shows the current item's
     * image.
     */
    private boolean showAlbumArt;

    /**
     * Text appearance resource ids for the title and subtitle; 0 means the attribute was absent
     * and the layout's own style stays.
     */
    private int titleAppearance;
    private int subtitleAppearance;

    /**
     * Owns every binding made in onCreateView and is exposed through getUIMediaController; null
     * after onDestroy.
     */
    private UIMediaController mediaController;
    /**
     * One button type resource id per slot, from the XML array (at least three entries) or three
     * empty slots when no array is given; null until readAttributes runs, which also uses it as a
     * run-once guard.
     */
    private int[] buttonTypes;
    /**
     * Number of non-empty slots after the album-art override; when it is exactly 1 the play/pause
     * toggle uses larger drawables.
     */
    private int visibleButtonCount;
    /**
     * Created in startPolling and cancelled in stopPolling; a cancelled Timer cannot be scheduled
     * again, so each resume builds a new one.
     */
    private Timer refreshTimer;
    private TimerTask refreshTask;
    /**
     * The three slot views, stored in onCreateView for getButtonImageViewAt.
     */
    private ImageView[] buttonViews = new ImageView[3];

    /* Runs the timer callbacks on the main thread */
    private final Handler uiHandler = new Handler();
    /**
     * Bound to playback progress by the media controller and read by isProgressComplete.
     */
    ProgressBar progressBar;
    /**
     * Ticks left before pollRemoteStatus checks progress; at one tick per second, a reset to 10
     * means a check about every ten seconds.
     */
    private int pollCountdown = 10;

    /**
     * Called when this fragment is being created from an XML layout. Attributes from that XML file
     * are extracted to set up this UI accordingly.
     */
    @Override
    public void onInflate(Context context, AttributeSet attributeSet, Bundle savedInstanceState) {
        super.onInflate(context, attributeSet, savedInstanceState);

        // Must run here, before onCreateView, because setupButton reads buttonTypes.
        readAttributes(context, attributeSet);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // Disposed in onDestroy, or here when the view is created again.
        if (mediaController != null) {
            mediaController.dispose();
        }
        // Bound to the hosting activity; every bind call below registers a view with it.
        mediaController = new UIMediaController(getActivity());

        View rootView = inflater.inflate(R.layout.cast_mini_controller, container, false);
        // Starts hidden; the binding on the next line shows it while a media session exists and
        // sets it back to GONE otherwise.
        rootView.setVisibility(View.GONE);
        mediaController.bindViewVisibilityToMediaSession(rootView, View.GONE);


        RelativeLayout rlCurrent = (RelativeLayout) rootView.findViewById(R.id.container_current);
        ImageView iconView = (ImageView) rootView.findViewById(R.id.icon_view);
        TextView titleView = (TextView) rootView.findViewById(R.id.title_view);

        if (titleAppearance != 0) {
            titleView.setTextAppearance(getActivity(), titleAppearance);
        }

        TextView subTitleView = (TextView) rootView.findViewById(R.id.subtitle_view);

        if (subtitleAppearance != 0) {
            subTitleView.setTextAppearance(getActivity(), subtitleAppearance);
        }

        // Kept in the field so isProgressComplete reads the same bar the controller updates.
        progressBar = (ProgressBar) rootView.findViewById(R.id.custom_progress_bar);

        // Hide the entire media session box if there's none.
        mediaController.bindViewVisibilityToMediaSession(rlCurrent, View.GONE);

        // Title and subtitle in the text box.
        mediaController.bindTextViewToMetadataOfCurrentItem(titleView,
                MediaMetadata.KEY_TITLE);
        mediaController.bindTextViewToMetadataOfCurrentItem(subTitleView,
                MediaMetadata.KEY_SUBTITLE);

        // bind progress bar
        mediaController.bindProgressBar(progressBar);

        // Clicking anywhere within the main container launches the expanded controller.
        mediaController.bindViewToLaunchExpandedController(rlCurrent);

        // Set up the album art.
        if (showAlbumArt) {
                mediaController.bindImageViewToImageOfCurrentItem(iconView,
                        -1, R.drawable.cast_album_art_placeholder);
        } else {
            iconView.setVisibility(View.GONE);
        }

        // Stored before setupButton so getButtonImageViewAt returns views for all three slots,
        // including custom ones left for outside setup.
        buttonViews[0] = (ImageView) rlCurrent.findViewById(R.id.button_0);
        buttonViews[1] = (ImageView) rlCurrent.findViewById(R.id.button_1);
        buttonViews[2] = (ImageView) rlCurrent.findViewById(R.id.button_2);

        // Create the 3 slots (buttons) for the widget
        setupButton(rlCurrent, R.id.button_0, 0);
        setupButton(rlCurrent, R.id.button_1, 1);
        setupButton(rlCurrent, R.id.button_2, 2);

        // custom live/vod layout
        updateSubtitle(rootView);

        return rootView;
    }

    @Override
    public void onResume() {

        // When a session already has media, the main container is made visible at once instead of
        // waiting for the session binding.
        if (mediaController != null && mediaController.getRemoteMediaClient() != null && mediaController.getRemoteMediaClient().hasMediaSession()) {
            getView().findViewById(R.id.container_current).setVisibility(View.VISIBLE);

            updateButtonLayout();
        }

        // Any exception here is ignored, and the fragment then resumes without polling.
        try {
            updateButtonLayout();
            startPolling();
        } catch (Exception e) {
        }

        // Null makes updateSubtitle read the view through getView.
        updateSubtitle(null);

        super.onResume();
    }

    @Override
    public void onPause() {
        super.onPause();
        try {
            updateButtonLayout();
            // Cancelling the timer stops further ticks while the fragment is paused.
            stopPolling();
        } catch (Exception e) {
        }
    }

    @Override
    public void onDestroy() {
        if (mediaController != null) {
            // Nulling the field makes updateSubtitle and pollRemoteStatus skip their media work
            // after destruction.
            mediaController.dispose();
            mediaController = null;
        }
        super.onDestroy();
    }

    private void readAttributes(Context context, AttributeSet attributeSet) {
        // A non-null buttonTypes means attributes were already read, so a later inflation changes
        // nothing.
        if (buttonTypes == null) {
            // Resolves the Cast mini controller styleable, falling back to the theme's
            // castMiniControllerStyle attribute and then to the CastMiniController style.
            TypedArray attrs = context.obtainStyledAttributes(attributeSet,
                    com.google.android.gms.cast.framework.R.styleable.CastMiniController, R.attr.castMiniControllerStyle,
                    R.style.CastMiniController);

            // Values are read by position in that styleable array; album art defaults to on, while
            // appearances and the button array default to 0.
            showAlbumArt = attrs.getBoolean(13, true);

            titleAppearance = attrs.getResourceId(18, 0);
            subtitleAppearance = attrs.getResourceId(17, 0);

            // 0 means no button array was given, which leads to three empty slots.
            int buttonsArrayResId = attrs.getResourceId(3, 0);
            if (buttonsArrayResId != 0) {
                TypedArray buttonsArray = context.getResources().obtainTypedArray(buttonsArrayResId);
                // Fewer than three entries throws IllegalArgumentException because setupButton
                // reads slots 0 to 2; extra entries are stored and counted but get no view.
                if (buttonsArray.length() >= 3) {

                    buttonTypes = new int[buttonsArray.length()];
                    for (int i = 0; i < buttonsArray.length(); i++) {
                        buttonTypes[i] = buttonsArray.getResourceId(i, 0);
                    }
                    buttonsArray.recycle();

                    // If we show album art, the first button is always empty.
                    if (showAlbumArt) {
                        buttonTypes[0] = R.id.cast_button_type_empty;
                    }
                    // Counts after the override, e.g. types {play/pause, skip next, mute} with
                    // album art on become {empty, skip next, mute}, giving 2.
                    visibleButtonCount = 0;
                    for (int buttonType : buttonTypes) {
                        if (buttonType != R.id.cast_button_type_empty) {
                            visibleButtonCount++;
                        }
                    }
                } else {
                    throw new IllegalArgumentException();
                }
            } else {
                buttonTypes = new int[] {
                        R.id.cast_button_type_empty,
                        R.id.cast_button_type_empty,
                        R.id.cast_button_type_empty};
            }

            attrs.recycle();
        }
    }

    /**
     * Returns button type at the given index. Please see the {@code cast_button_type_*} symbols in
     * R.id for the available types. Together with {@link #getButtonImageViewAt(int)}
     * method, its your responsibility to set up the button, its drawable and the bindings for the
     * ImageView you get.
     *
     * @throws IndexOutOfBoundsException if the index is outside of the range
     * {@link #getButtonSlotCount()}.
     */
    @Override
    public final int getButtonTypeAt(int index) throws IndexOutOfBoundsException {
        return buttonTypes[index];
    }

    /**
     * Returns the image button widget at the given index. You are required to set up the
     * corresponding button image and binding to its callback listener.
     *
     * @throws IndexOutOfBoundsException if the index is outside of the range
     * {@link #getButtonSlotCount()}.
     */
    @Override
    public final ImageView getButtonImageViewAt(int index) throws IndexOutOfBoundsException {
        return buttonViews[index];
    }

    /**
     * Returns a reference to the {@link UIMediaController} object.
     */
    @Override
    public UIMediaController getUIMediaController() {
        return mediaController;
    }

    /**
     * Returns the number of buttons this widget supports.
     */
    @Override
    public final int getButtonSlotCount() {
        // Fixed at 3 to match the buttonViews array and the three setupButton calls.
        return 3;
    }

    /**
     * Empty slots become INVISIBLE, so they still take layout space; custom and unrecognised types
     * are left as laid out; each other known type gets its drawable, a content description for
     * some types, and a media controller binding.
     */
    private void setupButton(RelativeLayout rlCurrent, int buttonId, int buttonSlotIndex) {
        ImageView button = (ImageView) rlCurrent.findViewById(buttonId);
        int buttonType = buttonTypes[buttonSlotIndex];
        if (buttonType == R.id.cast_button_type_empty) {
            button.setVisibility(View.INVISIBLE);
        } else if (buttonType == R.id.cast_button_type_custom) {
        } else if (buttonType == R.id.cast_button_type_play_pause_toggle) {
            int mediaPlayStyle = R.drawable.cast_ic_mini_controller_play;
            int mediaPauseStyle = R.drawable.cast_ic_mini_controller_pause;
            int mediaStopStyle = R.drawable.cast_ic_mini_controller_stop;
            // With one visible button larger drawables are used, e.g. types {empty, empty,
            // play/pause} give a count of 1.
            if (visibleButtonCount == 1) {
                mediaPlayStyle = R.drawable.ic_play_dark;
                mediaPauseStyle = R.drawable.ic_pause_dark;
                mediaStopStyle = R.drawable.cast_ic_mini_controller_stop_large;
            }
            Drawable playButton =
                    getResources().getDrawable(mediaPlayStyle);
            Drawable pauseButton =
                    getResources().getDrawable(mediaPauseStyle);
            Drawable stopButton =
                    getResources().getDrawable(mediaStopStyle);

            // Pause is shown first; the toggle binding swaps drawables to match playback state
            // afterwards.
            button.setImageDrawable(pauseButton);

            // A spinner sized to this button is added to the same container and handed to the
            // toggle binding.
            ProgressBar progressBar = createProgressBar(buttonId);
            rlCurrent.addView(progressBar);

            // Setting up the play-pause-stop button.
            mediaController.bindImageViewToPlayPauseToggle(
                    button, playButton, pauseButton, stopButton, progressBar, true);
        } else if (buttonType == R.id.cast_button_type_skip_previous) {
            button.setImageDrawable(
                    getResources().getDrawable(R.drawable.cast_ic_mini_controller_skip_prev));
            button.setContentDescription(getResources().getString(R.string.cast_skip_prev));
            // Setting up the skip-previous button.
            mediaController.bindViewToSkipPrev(button, 0);
        } else if (buttonType == R.id.cast_button_type_skip_next) {
            button.setImageDrawable(
                    getResources().getDrawable(R.drawable.cast_ic_mini_controller_skip_next));
            button.setContentDescription(getResources().getString(R.string.cast_skip_next));
            // Setting up the skip-next button.
            mediaController.bindViewToSkipNext(button, 0);
        } else if (buttonType == R.id.cast_button_type_rewind_30_seconds) {
            button.setImageDrawable(
                    getResources().getDrawable(R.drawable.cast_ic_mini_controller_rewind30));
            button.setContentDescription(getResources().getString(R.string.cast_rewind_30));
            // Setting up the rewind 30 seconds button.
            mediaController.bindViewToRewind(button, 30 * 1000);
        } else if (buttonType == R.id.cast_button_type_forward_30_seconds) {
            button.setImageDrawable(
                    getResources().getDrawable(R.drawable.cast_ic_mini_controller_forward30));
            button.setContentDescription(getResources().getString(R.string.cast_forward_30));
            // Setting up the forward 30 seconds button.
            mediaController.bindViewToForward(button, 30 * 1000);
        } else if (buttonType == R.id.cast_button_type_mute_toggle) {
            button.setImageDrawable(
                    getResources().getDrawable(R.drawable.cast_ic_mini_controller_mute));
            // Setting up the mute toggle button.
            mediaController.bindImageViewToMuteToggle(button);
        } else if (buttonType == R.id.cast_button_type_closed_caption) {
            button.setImageDrawable(
                    getResources().getDrawable(R.drawable.cast_ic_mini_controller_closed_caption));
            // Setting up the closed caption button.
            mediaController.bindViewToClosedCaption(button);
        }
    }

    /**
     * Builds a spinner aligned to all four edges of the given button so it covers the button
     * exactly; it starts GONE.
     */
    private ProgressBar createProgressBar(int buttonId) {
        ProgressBar progressBar = new ProgressBar(getContext());

        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        layoutParams.addRule(RelativeLayout.ALIGN_BOTTOM, buttonId);
        layoutParams.addRule(RelativeLayout.ALIGN_TOP, buttonId);
        layoutParams.addRule(RelativeLayout.ALIGN_LEFT, buttonId);
        layoutParams.addRule(RelativeLayout.ALIGN_RIGHT, buttonId);
        layoutParams.addRule(RelativeLayout.CENTER_VERTICAL);
        progressBar.setLayoutParams(layoutParams);
        progressBar.setVisibility(View.GONE);

        return progressBar;
    }


    /**
     * Writes the label and device name, joined by one space, into the subtitle. The view comes
     * from rootView when given and from getView otherwise, so this works during onCreateView and
     * later. Nothing is written without a media client. The name comes first from
     * BaseNavigationActivity.connectedCastDevice, then from the session's device, with "
     * Chromecast" used when that device has no friendly name; if neither has a device, the text
     * stays unchanged.
     */
    private void updateSubtitle(View rootView) {
        TextView subTitleView = null;
        if (rootView != null) {
            subTitleView = (TextView) rootView.findViewById(R.id.subtitle_view);
        } else if (null != getView()) {
            subTitleView = (TextView) getView().findViewById(R.id.subtitle_view);
        }

        if (subTitleView != null) {
            // The label is looked up in CmsService using the string resource's value as the key.
            String castTo = CmsService.getInstance().getString(getResources().getString(R.string.txtChromeCastOverlayTitle));
            if (mediaController != null && mediaController.getRemoteMediaClient() != null) {
                CastSession castSession = CastManager.getCastSession(getActivity());
                if (BaseNavigationActivity.connectedCastDevice != null && BaseNavigationActivity.connectedCastDevice.getFriendlyName() != null) {
                    subTitleView.setText(castTo + " " + BaseNavigationActivity.connectedCastDevice.getFriendlyName());
                } else if (castSession != null && castSession.getCastDevice() != null) {
                    subTitleView.setText(castTo + (castSession.getCastDevice().getFriendlyName() == null
                            ? " Chromecast" : " " + castSession.getCastDevice().getFriendlyName()));
                }
            }
        }
    }

    /**
     * Maps CastManager's media type code to a boolean: codes 1 and 2 give false, while 0, 50, any
     * other code or an exception give true.
     */
    private boolean isCastingLive() {

        try {
            int mediaContentType = CastManager.getMediaType(getActivity());
            switch (mediaContentType) {
                case 0:
                case 50:
                    return true;
                case 1:
                case 2:
                    return false;
                default:
                    return true;
            }
        } catch(Exception e) {
        }
        return true;
    }

    /**
     * Collapses the third slot to 0 by 0 while isCastingLive is true and restores wrap-content
     * size otherwise; the params are changed in place, so the size applies at the next layout
     * pass.
     */
    private void updateButtonLayout() {
        View button2 = null;
        if (getView() != null) {
            button2 = getView().findViewById(R.id.button_2);
        }

        if (button2 != null) {
            if (isCastingLive()) {
                button2.getLayoutParams().height = 0;
                button2.getLayoutParams().width = 0;
            } else {
                button2.getLayoutParams().height = ViewGroup.LayoutParams.WRAP_CONTENT;
                button2.getLayoutParams().width = ViewGroup.LayoutParams.WRAP_CONTENT;
            }
        }
    }

    private void updateControllerState() {
        // Reports to the activity whether the mini controller is currently shown.
        if (getView() == null || getActivity() == null) return;

        // Shown means visible and measured taller than 50 pixels, which sends 2; anything else
        // sends 1. The second condition is the exact complement of the first, so one call always
        // runs.
        if (getView().getMeasuredHeight() > 50 && getView().getVisibility() == View.VISIBLE) {
            CastManager.adjustWindowLayout(getActivity(), 2);
        } else if (getView().getMeasuredHeight() <= 50 || getView().getVisibility() != View.VISIBLE) {
            CastManager.adjustWindowLayout(getActivity(), 1);

        }
    }

    /**
     * The Timer thread only posts to uiHandler, so all view and cast work runs on the main thread.
     * Each tick reports controller state even when disconnected, then returns early unless
     * CastManager reports a connection; exceptions in a tick are caught so they do not reach the
     * main thread's looper.
     */
    private void startPolling() {
        refreshTask = new TimerTask() {
            @Override
            public void run() {
                uiHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            updateControllerState();
                            if (!CastManager.isConnected(getActivity())) {
                                return;
                            }
                            updateSubtitle(null);
                            updateButtonLayout();
                            pollRemoteStatus();
                        } catch (Exception e) {
                        }
                    }
                });
            }
        };
        refreshTimer = new Timer();
        // Call poller every second.
        refreshTimer.schedule(refreshTask, 0, 1000);
    }

    /**
     * Timer.cancel also drops the scheduled task; the field stays set, and startPolling always
     * creates a new Timer.
     */
    private void stopPolling() {
        if (refreshTimer != null) {
            refreshTimer.cancel();
        }
    }

    /**
     * Finds the progress bar if the field is unset and returns false when the layout has none; a
     * progress value of 99 or more counts as complete.
     */
    private boolean isProgressComplete() {
        if (this.progressBar == null && getView() != null) {
            this.progressBar = (ProgressBar) getView().findViewById(R.id.custom_progress_bar);
            if (this.progressBar == null) {
                return false;
            }
        }
        return this.progressBar.getProgress() >= 99;
    }

    // Every tenth call, requests a status update once playback progress has reached the end.
    private void pollRemoteStatus() {
        --pollCountdown;
        // Counting down from 10, nine ticks return here and the tenth checks progress; the
        // countdown restarts whether or not a status request is sent.
        if (pollCountdown != 0) {
            return;
        }
        if (!isProgressComplete()) {
            pollCountdown = 10;
            return;
        }
        try {
            if (mediaController != null && mediaController.getRemoteMediaClient() != null) {
                mediaController.getRemoteMediaClient().requestStatus();
            }
            pollCountdown = 10;
        } catch(Exception e) {
        }
    }

}
