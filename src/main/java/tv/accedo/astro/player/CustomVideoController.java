/*
 * Playback control overlay laid over a video: play/pause, a 0–1000 seek bar with time labels, a
 * volume slider tied to the music stream, audio-language and caption cycling, a cast button and,
 * for live channels, program details refreshed from a channel stream. `setAnchorView` inflates one
 * of three layouts (live, portrait or landscape), binds its views and adds the controller to the
 * anchor in the hidden state; `show` and `hide` then toggle it. A `ControllerHandler` runs
 * auto-hide as message 1 and the once-a-second progress refresh as message 2. Each sub-panel
 * opened through `showView` keeps its own `FadeHandler` in its view tag, which hides that panel
 * after 10 seconds. `ActionListener` receives UI-change notices, and `PlayerListener` answers
 * lock, auto-hide and bottom-space questions.
 */
package tv.accedo.astro.player;

import android.app.Activity;
import android.content.Context;
import android.graphics.Point;
import android.media.AudioManager;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.v7.app.MediaRouteButton;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.accessibility.AccessibilityEvent;
import android.view.accessibility.AccessibilityNodeInfo;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.facebook.drawee.view.SimpleDraweeView;
import com.google.android.gms.cast.framework.CastButtonFactory;
import com.tribe.mytribe.R;

import java.lang.ref.WeakReference;
import java.util.Date;
import java.util.List;

import rx.Observable;
import rx.Subscription;
import rx.functions.Action1;
import tv.accedo.astro.share.ShareHelper;
import tv.accedo.astro.channel.Channel;
import tv.accedo.astro.chromecast.ChromecastDialogFactory;
import tv.accedo.astro.chromecast.ChromecastSupport;
import tv.accedo.astro.common.utils.IdUtils;
import tv.accedo.astro.common.utils.ScreenUtils;
import tv.accedo.astro.common.view.CustomTextView;
import tv.accedo.astro.common.view.SimpleProgressView;
import tv.accedo.astro.common.view.VerticalSeekBar;
import tv.accedo.astro.service.interfaces.StringLookup;

public class CustomVideoController extends FrameLayout {

    PlayerInfo playerInfo;
    @Nullable@Bind(R.id.pause)
    ImageButton mPauseButton;
    @Bind(R.id.audio_seekbar)
    VerticalSeekBar audioSeekBar;
    @Nullable@Bind(R.id.controller_close)
    TextView closeText;
    @Nullable@Bind(R.id.root)
    View root;
    @Bind(R.id.seekbar_layout)
    View seekbarLayout;
    @Nullable@Bind(R.id.language_settings)
    View languageSettings;
    @Nullable@Bind(R.id.caption_settings)
    View captionSettings;
    @Nullable@Bind(R.id.settings_view)
    View settingsView;
    @Nullable@Bind(R.id.minimize_btn)
    View minimizeBtn;
    @Nullable@Bind(R.id.enlarge_btn)
    View enlargeBtn;
    @Nullable@Bind(R.id.player_chromecast_btn)
    MediaRouteButton chromecastButton;
    @Nullable@Bind(R.id.portrait_enlarge_btn_img)
    ImageView enlargeBtnImgView;
    @Nullable@Bind(R.id.portrait_enlarge_btn_text)
    CustomTextView enlargeBtnTextView;
    @Nullable@Bind(R.id.settings)
    ImageButton settings;
    @Nullable@Bind(R.id.controller_current_program_title)
    TextView currentTitle;
    @Nullable@Bind(R.id.controller_nextat_time)
    TextView nextAtTime;
    @Nullable@Bind(R.id.controller_nextat_title)
    TextView nextAtTitle;
    @Nullable@Bind(R.id.settings_row_lang_value)
    TextView languageValue;
    @Nullable@Bind(R.id.settings_row_caption_value)
    TextView captionValue;
    @Nullable@Bind(R.id.controller_channel_icon)
    SimpleDraweeView channelIcon;
    @Nullable@Bind(R.id.liveProgress)
    SimpleProgressView liveProgressView;
    @Bind(R.id.bottom_space)
    View bottomSpace;
    @Bind(R.id.right_space)
    View rightSpace;

    private VideoPlayer player;
    /**
     * Chooses the portrait layout in `createControllerView` and changes how `finish`, `hide`,
     * `show` and `updateEnlargeButton` behave. `setPortraitMode` only affects layouts inflated
     * afterwards and later calls.
     */
    private boolean portraitMode;
    private Context context;
    /**
     * Holds the inflated layout; it is null until `setAnchorView` runs. `updatePlayPauseButton`
     * returns early while it is null.
     */
    private View controllerView;
    private ViewGroup anchorView;

    /**
     * These views are found with `findViewById` rather than bound, so each is null when the
     * current layout lacks it.
     */
    private SeekBar progressSeekBar;
    private CustomTextView timeText;
    private CustomTextView currentTimeText;
    private CustomTextView separatorText;
    private CustomTextView adTimeText;

    /**
     * `visible` records whether `show` revealed the controller. `userSeeking` freezes
     * `updateProgress` during a drag. `adPlaying` switches the time labels and disables seeking.
     */
    private boolean visible, userSeeking, adPlaying;
    /**
     * Created with the no-argument `Handler` constructor, so it runs on the looper of the thread
     * that constructs the controller.
     */
    private Handler handler = new ControllerHandler(this);
    private ActionListener actionListener;
    private StringLookup translationService;

    /**
     * Starts at -1, which never equals a stream volume, so the first `updateVolume` call always
     * resyncs the slider.
     */
    private int lastVolume = -1;
    private AudioManager audioManager;
    private Date createdDate = new Date();
    /**
     * `captionIndex` starts at -1 so that the first caption click's pre-increment yields 0.
     * `languageIndex` starts at the first language.
     */
    private int captionIndex = -1;
    private int languageIndex = 0;

    private String[] languages;
    private String channelId;

    private String minimizeText, enlargeText;
    /**
     * Defaults to true only for non-live playback. In `hide` it decides between clearing
     * fullscreen and reporting `onControlsHidden`.
     */
    private boolean hideSystemUi;

    /**
     * Fixed at construction: live means a non-empty channel id was given.
     */
    private boolean isLive;

    /**
     * `translationService` must be non-null because it is used at once for the button texts. A
     * null `langs` becomes an empty array, so later `languages.length` checks see 0.
     */
    public CustomVideoController(Context context, String channelLookupId, String[] langs, StringLookup translationService, Boolean portraitMode, Boolean enlargeMode) {
        super(context);
        this.context = context;
        this.channelId = channelLookupId;
        isLive = channelLookupId != null && channelLookupId.length() > 0;
        this.languages = langs == null ? new String[]{} : langs;
        this.translationService = translationService;
        this.hideSystemUi = !isLive?true:false;
        this.portraitMode = portraitMode;
        enlargeText = this.translationService.translate(getResources().getString(R.string.txt_enlarge));
        minimizeText = this.translationService.translate(getResources().getString(R.string.txt_minimize));
        // No views are bound yet at this point, so every null check in `updateEnlargeButton` fails
        // and this call changes nothing. The method only has an effect on later calls.
        updateEnlargeButton(enlargeMode);
    }
    /**
     * Set to the last channel in each emission whose id matches `channelId`, and used by
     * `shareLiveStream`.
     */
    private Channel liveChannel;



    /**
     * Toggles the volume panel. Showing it goes through `showView`, so the panel fades out after
     * 10 seconds. `onVolumeChanged` fires on every toggle. `playerListener` and `audioManager` are
     * used without checks here, so both must already be set.
     */
    @OnClick(R.id.control_volume)
    public void showHideVolume() {
        playerListener.onVolumeShown();
        if (seekbarLayout.getVisibility() == View.VISIBLE) {
            hideSeekbarLayout();
        }else {
            showView(seekbarLayout);
            if (actionListener != null)
                actionListener.onControlsShown();
        }
        if (actionListener != null)
            actionListener.onVolumeChanged();
        // Resyncs the slider with the system volume in case it was changed elsewhere, for example
        // with the hardware keys.
        audioSeekBar.setProgress(audioManager.getStreamVolume(AudioManager.STREAM_MUSIC));
    }

    @Nullable@OnClick(R.id.share_image_btn)
    public void shareLiveStream() {
        // Does nothing until a channel emission has matched `channelId`.
        if (liveChannel != null) {
            ShareHelper shareHelper = new ShareHelper(context, liveChannel);
            shareHelper.show(shareHelper.create());
        }
    }

    @Nullable@OnClick(R.id.enlarge_btn)
    public void onLargeButtonClick() {
        if(actionListener != null) {
            actionListener.onEnlargeClicked();
        }
    }

    @Nullable@OnClick(R.id.controller_close)
    public void finish() {
        if (playerListener != null) playerListener.onFinishRequested();
        // In portrait the listener collapses the player instead of closing the screen. Otherwise
        // the hosting `Activity` is finished, when the context is one.
        if (portraitMode) {
            if(playerListener!=null){
                playerListener.onCollapse();
            }
        } else {
            if (context instanceof Activity) {
                ((Activity) context).finish();
            }
        }
    }


    @Nullable@OnClick(R.id.settings)
    public void showSettings(){
        playerListener.onSettingsOpened();

        if (languageValue != null && player != null && languages!=null) {
            try {
                // The label comes from the `languages` array at the player's selected audio index.
                // For example, index 1 with `languages` {"a","b"} gives `translate("lang_b")`. An
                // index past the array throws and lands in the catch below.
                languageIndex = player.getSelectedAudioIndex();
                String index = languages[languageIndex];
                if (languageValue != null && player != null && player.getAudioTrackCount() > 0 && player.getCurrentAudioTrack() != null
                        && player.getCurrentAudioTrack().getFormat() != null) {
                    languageValue.setText(translationService.translate("lang_" + index));
                } else {
                    languageValue.setText(translationService.translate("txtDefault"));
                }
            } catch (Exception e) {
                languageValue.setText(translationService.translate("txtDefault"));
            }
        }

        if (captionValue != null && player != null){
            try {
                captionIndex = player.getSelectedCaptionIndex();
                // Track type 2 is the same type that the caption click handler passes to `select`,
                // so this reads the selected caption track's language.
                String language = player.getTrackInfo(2, captionIndex).language;
                if (language != null && language.equals("Default")) {
                    captionValue.setText(translationService.translate("txtDefault"));
                } else {
                    captionValue.setText(translationService.translate("lang_" + language));
                }
            } catch (Exception e) {
                captionValue.setText(translationService.translate("txtDefault"));
            }

        }

        // For live playback the language label is rewritten from the current audio track's own
        // format, replacing the array-based text above.
        if (languageValue != null && isLive) {
            if( player != null && player.getAudioTrackCount() > 0 && player.getCurrentAudioTrack() != null
                    && player.getCurrentAudioTrack().getFormat() != null){
                languageValue.setText(translationService.translate("lang_" + player.getCurrentAudioTrack().getFormat().language));
            } else {
                languageValue.setText(translationService.translate("txtDefault"));
            }
        }

        // A second tap hides the panel with `INVISIBLE`, which keeps its layout space. A hidden
        // panel is reopened through `showView`, which restarts its 10-second fade.
        if(settingsView.getVisibility() == View.VISIBLE){
            settingsView.setVisibility(INVISIBLE);
        } else {
            showView(settingsView);
        }

        if (actionListener != null)
            actionListener.onSettingsToggled();
    }

    /**
     * Reports `onSeekbarHidden` even when the panel was already hidden. It runs on every
     * `updatePlayPauseButton` call.
     */
    private void hideSeekbarLayout() {
        if (seekbarLayout != null)
            seekbarLayout.setVisibility(INVISIBLE);
        if (actionListener != null)
            actionListener.onSeekbarHidden();
    }

    /**
     * Takes effect on the next `hide`, `showChromecast` or `updateEnlargeButton` call.
     */
    public void setHideSystemUiInShowingOverlay(boolean hideSystemUi){
        this.hideSystemUi = hideSystemUi;
    }
    public void setPortraitMode(boolean portraitMode) {
        this.portraitMode = portraitMode;
    }

    @Override
    public void onFinishInflate() {
        super.onFinishInflate();
        if (controllerView != null) {
            setupViews(controllerView);
        }
    }

    public void setPlayer(VideoPlayer player, PlayerInfo playerInfo) {
        // The button refresh needs `controllerView` and `mPauseButton`, so before `setAnchorView`
        // it returns early and only the player is stored.
        this.player = player;
        updatePlayPauseButton();
        this.playerInfo = playerInfo;
    }

    public void setMediaControllerActionListener(ActionListener listener) {
        this.actionListener = listener;
    }

    /**
     * The slider range is 0 to the music stream's maximum volume. Any exception is printed and
     * swallowed, so a failure leaves the slider only partly configured rather than crashing setup.
     */
    private void initAudioControls() {
        try {
            audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
            audioSeekBar.setMax(audioManager
                    .getStreamMaxVolume(AudioManager.STREAM_MUSIC));
            audioSeekBar.setProgress(audioManager
                    .getStreamVolume(AudioManager.STREAM_MUSIC));
            audioSeekBar.setWillNotCacheDrawing(true);
            audioSeekBar
                    .setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

                        public void onStopTrackingTouch(SeekBar seekbar) {
                        }

                        public void onStartTrackingTouch(SeekBar seekbar) {
                        }

                        public void onProgressChanged(SeekBar seekbar,
                                                      int progress, boolean fromUser) {
                            // Only changes with `fromUser` false are applied, and only when a
                            // player is set; otherwise even `lastVolume` stays unchanged. Each
                            // applied change pushes the panel's pending fade back to a full 10
                            // seconds.
                            if (!fromUser) {
                                if (player != null) {
                                    player.sendRendererMessage(1, Float.valueOf(progress));
                                    audioManager.setStreamVolume(
                                            AudioManager.STREAM_MUSIC, progress, 0);
                                    if (actionListener != null) {
                                        actionListener.onVolumeAdjusted();
                                    }

                                    FadeHandler fadeHandler = getFadeHandler(seekbarLayout);
                                    if(fadeHandler!=null) {
                                        fadeHandler.removeMessages(1);
                                        fadeHandler.sendMessageDelayed(fadeHandler.obtainMessage(1), 10000L);
                                    }

                                    lastVolume = progress;
                                }
                            }
                        }
                    });

        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    public void setAnchorView(ViewGroup view) {
        // Rebuilds the content on every call, inflating and binding a fresh layout.
        this.anchorView = view;

        FrameLayout.LayoutParams frameParams = new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT);

        removeAllViews();
        View v = createControllerView();
        addView(v, frameParams);

        // The controller adds itself only when it has no parent, so a later call with a different
        // anchor keeps the old parent. Live controllers fill the anchor; the others form a bottom
        // strip sized to their content.
        if (this.getParent() == null) {
            if (isLive) {
                view.addView(this);
            } else {
                FrameLayout.LayoutParams lParams = new FrameLayout.LayoutParams(
                        ViewGroup.LayoutParams.MATCH_PARENT,
                        LinearLayout.LayoutParams.WRAP_CONTENT,
                        Gravity.BOTTOM);
                view.addView(this, lParams);
            }
        }

        // Left `GONE` until `show` reveals it.
        setVisibility(GONE);
    }

    protected View createControllerView() {
        LayoutInflater inflate = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Live playback uses its own layout whatever `portraitMode` is. Otherwise `portraitMode`
        // picks between the portrait and landscape layouts.
        if(isLive){
            controllerView = inflate.inflate(R.layout.media_controller_live, null);
        } else {
            if(portraitMode){
                controllerView = inflate.inflate(R.layout.media_controller_portrait, null);
            } else {
                controllerView = inflate.inflate(R.layout.media_controller, null);
            }
        }
        setupViews(controllerView);
        return controllerView;
    }

    private Subscription refreshSubscription;
    private Observable<List<Channel>> channelsObservable;

    private void subscribeChannels() {
        if (channelsObservable != null) {
            // Subscribes only when no subscription is active. That makes repeated calls from
            // `setRefreshChannelsObservable` and from `setupViews` on each rebuild harmless, and
            // their order irrelevant.
            if (refreshSubscription == null || refreshSubscription.isUnsubscribed()) {
                refreshSubscription = channelsObservable.subscribe(new Action1<List<Channel>>() {

                    @Override
                    public void call(List<Channel> channels) {
                        Channel channel = null;
                        // Scans the whole list, so when several channels match, the last one wins.
                        // With a null `channelId` nothing matches, and
                        // `setupLiveControllerLayout(null)` leaves the labels as they are.
                        for (Channel c : channels) {
                            if (channelId != null && channelId.equalsIgnoreCase(c.getChannelId())) {
                                channel = c;

                                liveChannel = c;
                                liveProgressView.setProgress(channel.getProgress());
                            }
                        }

                        setupLiveControllerLayout(channel);
                    }
                }, new Action1<Throwable>() {
                    // Errors are ignored. Under RxJava an error ends the subscription, so no
                    // further updates arrive until `subscribeChannels` runs again.
                    @Override
                    public void call(Throwable throwable) {
                    }
                });
            }
        }
    }

    public void setRefreshChannelsObservable(Observable<List<Channel>> channelsObservable) {
        this.channelsObservable = channelsObservable;
        subscribeChannels();
    }

    public void stopRefreshing() {
        // After unsubscribing, `isUnsubscribed` is true, so the next `subscribeChannels` call
        // subscribes again.
        if (refreshSubscription != null) {
            refreshSubscription.unsubscribe();
        }
    }

    private void setupLiveControllerLayout(Channel channel) {
        // All four views exist together only in layouts that show program info, so any other
        // layout skips this block.
        if(channel != null && currentTitle != null && nextAtTime != null && nextAtTitle != null && channelIcon != null) {
            currentTitle.setText(channel.getCurrentProgramTitle());
            nextAtTime.setText(getResources().getString(R.string.live_nextat, channel.getNextProgramTime()));
            nextAtTitle.setText(channel.getNextProgramTitle());
            channelIcon.setImageURI(channel.getIconUri());
        }
    }

    private PlayerFragment.MinimizeListener minimizeListener;
    private void onMinimizeClicked() {
        if(minimizeListener!=null) {
            minimizeListener.onMinimize();
        }
    }

    public void setOnMinimizeListener(PlayerFragment.MinimizeListener minimizeListener){
        this.minimizeListener = minimizeListener;
    }

    private void setupViews(View v) {
        // Binding must come first, because the listener setup, audio setup and label code below
        // all read the bound fields. In live mode `minimizeBtn` is used unchecked, so the live
        // layout needs it.
        ButterKnife.bind(this, v);
        if(isLive){
            minimizeBtn.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    onMinimizeClicked();
                }
            });
            subscribeChannels();
        }
        setupSettingsListeners();
        initAudioControls();

        if (mPauseButton != null) {
            mPauseButton.requestFocus();
            mPauseButton.setOnClickListener(playPauseClickListener);
        }

        progressSeekBar = (SeekBar) v.findViewById(R.id.mediacontroller_progress);
        if (progressSeekBar != null) {
            progressSeekBar.setOnSeekBarChangeListener(seekBarListener);
            // With a maximum of 1000, the seek bar's progress is the per-mille of the duration
            // that has played.
            progressSeekBar.setMax(1000);
        }

        timeText = (CustomTextView) v.findViewById(R.id.time);
        currentTimeText = (CustomTextView) v.findViewById(R.id.time_current);
        separatorText = (CustomTextView) v.findViewById(R.id.time_separator);
        adTimeText = (CustomTextView) v.findViewById(R.id.ad_time_current);

        // The initial labels match the initial state: the first entry of `languages` (or the
        // default when there is none) and no captions, which fits `captionIndex` being -1.
        if(languageValue != null && captionValue != null) {
            languageValue.setText(translationService.translate(languages.length > 0 ? "lang_" + languages[0] : "txtDefault"));
            captionValue.setText(translationService.translate("txtNone"));
        }

        // The panel's layout params are cast to `LinearLayout.LayoutParams`, so in the live layout
        // the panel's parent must be a `LinearLayout`.
        if (ScreenUtils.hasSoftKeys(context)&&isLive) {
            LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams)seekbarLayout.getLayoutParams();
            layoutParams.rightMargin = getResources().getDimensionPixelOffset(R.dimen.live_volume_right_margin_for_softkey_devices);
            seekbarLayout.setLayoutParams(layoutParams);
        }

        // The cast button gets its dialog factory and route setup only when casting is available
        // on this device.
        if (ChromecastSupport.isCastAvailable(context)) {
            if(chromecastButton!=null) {
                chromecastButton.setDialogFactory(new ChromecastDialogFactory());
                CastButtonFactory.setUpMediaRouteButton(context.getApplicationContext(), chromecastButton);
            }
        }
    }

    private void setupSettingsListeners() {
        // Live playback cycles through the player's own audio tracks. Other playback cycles
        // through the `languages` array given at construction.
        if (isLive && languageSettings != null) {
            languageSettings.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    showView(settingsView);

                    // When `languageIndex` is not below the track count, for example because the
                    // number of tracks shrank, this selects -1 instead of advancing.
                    if(player.getAudioTrackCount()>0) {
                        if(languageIndex<player.getAudioTrackCount()) {
                            languageIndex = IdUtils.wrapIndex(++languageIndex, player.getAudioTrackCount());
                            player.select(1, languageIndex);
                        } else {
                            player.select(1, -1);
                        }
                        // read the selected track back after a short delay
                        Handler handler = new Handler(Looper.getMainLooper());
                        handler.postDelayed(new Runnable() {
                            public void run() {
                                // The label is taken from the track the player reports as current,
                                // not from the index just requested.
                                if(player.getCurrentAudioTrack().getFormat()!=null){
                                    final String language = player.getCurrentAudioTrack().getFormat().language;
                                    languageValue.setText(translationService.translate("lang_" + language));
                                }

                            }
                        }, 500);
                    } else {
                        languageValue.setText(translationService.translate("txtDefault"));
                    }


                }
            });
        } else if (languageSettings != null) {
            languageSettings.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    showView(settingsView);

                    if(languages!=null && languages.length>0){
                        // With 3 entries in `languages` but only 2 player tracks, index 2 selects
                        // -1, while the label still shows the third array entry.
                        languageIndex = IdUtils.wrapIndex(++languageIndex, languages.length);
                        if(languageIndex<player.getAudioTrackCount()) {
                            player.select(1, languageIndex);
                        } else {
                            player.select(1, -1);
                        }

                        String language = languages[languageIndex];
                        languageValue.setText(translationService.translate("lang_" + language));
                    } else {
                        languageValue.setText(translationService.translate("txtDefault"));
                    }

                }
            });
        }

        if(captionSettings != null) {
            captionSettings.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    showView(settingsView);

                    int trackCount  = player.getCaptionCount();
                    // Cycles through count+1 positions, and the last position means captions off.
                    // With 2 tracks, indices 0 and 1 select those tracks, and index 2 selects -1
                    // and shows "txtNone".
                    captionIndex = IdUtils.wrapIndex(++captionIndex, trackCount+1);
                    if(captionIndex<player.getCaptionCount()) {
                        player.select(2, captionIndex);
                    } else {
                        player.select(2, -1);
                    }

                    if (captionIndex<player.getCaptionCount() && player != null && player.getTrackInfo(2, captionIndex).language != null) {
                        String language = player.getTrackInfo(2, captionIndex).language;
                        if (language != null && language.equals("Default")) {
                            captionValue.setText(translationService.translate("txtDefault"));
                        } else {
                            captionValue.setText(translationService.translate("lang_" + language));
                        }
                    } else {
                        captionValue.setText(translationService.translate("txtNone"));
                    }
                }
            });

        }
    }

    /**
     * Returns the `FadeHandler` that `showView` stored in the view's tag, or null if the view was
     * never shown through it.
     */
    public FadeHandler getFadeHandler(View v){
        return v.getTag() instanceof FadeHandler ? ((FadeHandler)v.getTag()) : null;
    }

    public void updateVolume() {
        // Moves the slider only when the system volume differs from the last value the slider
        // applied.
        if (lastVolume != audioManager
                .getStreamVolume(AudioManager.STREAM_MUSIC)) {
            audioSeekBar.setProgress(audioManager
                    .getStreamVolume(AudioManager.STREAM_MUSIC));
        }
    }

    public void resetHideTimer() {
        // Shows the controller, or keeps it shown, and restarts the 3-second auto-hide.
        show(3000);
    }

    private void updatePauseEnabled() {
        // Only ever disables the pause button; it is re-enabled only through `setEnabled`.
        if (player != null) {
            try {
                if (mPauseButton != null && !player.canPause()) {
                    mPauseButton.setEnabled(false);
                }
            } catch (IncompatibleClassChangeError ex) {
            }
        }
    }

    public void show(int timeout) {
        // if controller is locked, do not show
        if(playerListener!=null) {
            if(playerListener.isLocked()){
                return;
            } else if(playerListener.isAutoHideDisabled()) {
                timeout = -1;
            }
        }

        // Progress, focus and visibility are refreshed only on the transition from hidden to
        // shown, and never before an anchor exists.
        if (!visible && anchorView != null) {
            updateProgress();
            if (mPauseButton != null) {
                mPauseButton.requestFocus();
            }
            updatePauseEnabled();
            setVisibility(VISIBLE);

            visible = true;
        }

        if(!isLive) {
            updatePlayPauseButton();
        }
        handler.sendEmptyMessage(2);
        Message msg = handler.obtainMessage(1);
        // A zero or negative timeout skips both the removal and the scheduling, so an auto-hide
        // that is already queued will still fire.
        if (timeout != 0 && timeout >= 0) {
            handler.removeMessages(1);
            handler.sendMessageDelayed(msg, timeout);
            Log.d("", "fade out 1");
        }
        ScreenUtils.setFullscreen(((Activity) getContext()).getWindow(), false);
        // The spacers are sized only when the layout has a root view. If the `ScreenUtils` width
        // is below the display width, `rightSpace` takes that width. Failing that, if its height
        // is below the display height, `bottomSpace` takes that height (in portrait only when the
        // listener allows, which is the default). Otherwise both spacers collapse to 0.
        // `requestLayout` runs only when a value actually changes.
        if(root!=null) {

            Point p = ScreenUtils.getScreenSize(getContext());
            if(p.x<getResources().getDisplayMetrics().widthPixels) {
                if(rightSpace.getLayoutParams().width!=p.x) {
                    rightSpace.getLayoutParams().width = p.x;
                    rightSpace.requestLayout();
                }
            } else if(p.y<getResources().getDisplayMetrics().heightPixels) {
                if(!portraitMode) {
                    if (bottomSpace.getLayoutParams().height != p.y) {
                        bottomSpace.getLayoutParams().height = p.y;
                        bottomSpace.requestLayout();
                    }
                } else {
                    boolean showOverlay = true;
                    if(playerListener!=null){
                        showOverlay = playerListener.shouldShowBottomSpace();
                    }

                    if(showOverlay) {
                        if (bottomSpace.getLayoutParams().height != p.y) {
                            bottomSpace.getLayoutParams().height = p.y;
                            bottomSpace.requestLayout();
                        }
                    } else {
                        if (bottomSpace.getLayoutParams().height != 0) {
                            bottomSpace.getLayoutParams().height = 0;
                            bottomSpace.requestLayout();
                        }
                    }
                }

            } else {
                if (bottomSpace.getLayoutParams().height != 0 || rightSpace.getLayoutParams().width != 0) {
                    rightSpace.getLayoutParams().width = 0;
                    bottomSpace.getLayoutParams().height = 0;
                    rightSpace.requestLayout();
                    bottomSpace.requestLayout();
                }

            }
        }

    }

    private void showView(View v){
        // Sends `onSettingsToggled` for any view shown this way, including the volume panel.
        v.setVisibility(View.VISIBLE);

        if (actionListener != null)
            actionListener.onSettingsToggled();

        // Cancels the view's earlier timer, so each view keeps only its latest 10-second deadline.
        Handler oldHandler = getFadeHandler(v);
        if(oldHandler!=null) {
            oldHandler.removeCallbacksAndMessages(null);
            oldHandler.removeMessages(1);
        }

        FadeHandler msgHandler = new FadeHandler(v, actionListener);
        msgHandler.sendMessageDelayed(msgHandler.obtainMessage(1), 10000L);

        Log.d("", "fade out 2 " + v.toString());
        v.setTag(msgHandler);

        // Cancels the controller's own pending auto-hide, so the controller stays up while the
        // panel is open. In non-live mode the panel's `FadeHandler` later hides the controller
        // itself.
        handler.removeMessages(1);
    }

    public boolean isShowing() {
        return visible;
    }

    public void hide() {
        // Does nothing before `setAnchorView`, because the controller is not attached until then.
        if (anchorView == null) {
            return;
        }

        if(playerListener!=null && playerListener.isAutoHideDisabled() && !isLive){ // a live controller hides even when auto-hide is disabled
            return;
        }

        // Hides both sub-panels and the controller, and stops the progress loop by removing
        // message 2.
        try {
            if (seekbarLayout != null) {
                seekbarLayout.setVisibility(INVISIBLE);
            }

            if (settingsView != null) {
                settingsView.setVisibility(View.GONE);
            }

            setVisibility(GONE);
            handler.removeMessages(2);
        } catch (IllegalArgumentException ex) {
            Log.w("MediaController",
                    "already removed");
        }

        visible = false;
        // With `hideSystemUi` on, `onControlsHidden` is not sent. Instead, in landscape,
        // fullscreen is cleared and the root's padding is reset.
        if (actionListener != null && !hideSystemUi)
            actionListener.onControlsHidden();

        if(hideSystemUi && !portraitMode) {
            ScreenUtils.clearFullscreen(((Activity) getContext()).getWindow());
            if(root!=null) {
                root.setPadding(0, 0, 0, 0);
            }
        }
    }

    private long updateProgress() {
        // Returns the playback position so the `ControllerHandler` can align its next tick. It
        // returns 0 and changes nothing while no player is set or the user is dragging.
        if (player == null || userSeeking)
            return 0;
        long position = player.getCurrentPosition();
        long duration = player.getDuration();
        if (progressSeekBar != null) {
            if (duration > 0) {
                // use long to avoid overflow
                long pos = 1000L * position / duration;
                progressSeekBar.setProgress((int) pos);
            }
            int percent = player.getBufferPercentage();
            // Buffer percent is scaled onto the 0–1000 range, so 40% becomes 400.
            progressSeekBar.setSecondaryProgress(percent * 10);
        }

        if (timeText != null)
            timeText
                    .setText(IdUtils.formatTime((int) duration / 1000));

        // During an ad the label shows the time remaining: duration 30000 with position 12000
        // gives `formatTime(18)` after "Ad - ".
        if (adPlaying) {
            if(adTimeText!=null) {
                adTimeText.setText("Ad - " + IdUtils.formatTime((int) (duration - position) / 1000));
            }
        } else {
            if(currentTimeText!=null) {
                currentTimeText
                        .setText(IdUtils.formatTime((int) position / 1000));
            }
        }
        return position;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Toggles the controller when the finger lifts. It always returns true, so touches never
        // reach views underneath.
        if (event.getAction() == MotionEvent.ACTION_UP) {
            if (isShowing()) {
                hide();
            } else {
                show(3000);
            }
        }
        super.onTouchEvent(event);
        return true;
    }

    @Override
    public boolean onTrackballEvent(MotionEvent ev) {
        // Shows the controller for 3 seconds but returns false, so the trackball event keeps
        // propagating.
        show(3000);
        return false;
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        // With no player, every key is consumed and nothing happens.
        if (player == null) {
            return true;
        }

        boolean propagate = true;
        int keyCode = event.getKeyCode();
        // Requiring a first press (repeat count 0, action down) ignores key-up events and
        // auto-repeat, so holding a key toggles only once.
        final boolean uniqueDown = event.getRepeatCount() == 0
                && event.getAction() == KeyEvent.ACTION_DOWN;

        switch (keyCode) {
            case KeyEvent.KEYCODE_HEADSETHOOK:
            case KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE:
            case KeyEvent.KEYCODE_SPACE:
                if (uniqueDown) {
                    togglePlayPause();
                    show(3000);
                    if (mPauseButton != null) {
                        mPauseButton.requestFocus();
                    }
                }
                break;

            case KeyEvent.KEYCODE_MEDIA_PLAY:
                if (uniqueDown) {
                    if (!player.isPlaying()) {
                        player.start();
                        updatePlayPauseButton();
                        show(3000);
                    }
                }
                break;
            case KeyEvent.KEYCODE_MEDIA_STOP:
            case KeyEvent.KEYCODE_MEDIA_PAUSE:
                if (uniqueDown && player.isPlaying()) {
                    player.pause();
                    updatePlayPauseButton();
                    show(3000);
                }
                break;
            case KeyEvent.KEYCODE_VOLUME_DOWN:
            case KeyEvent.KEYCODE_VOLUME_UP:
            case KeyEvent.KEYCODE_VOLUME_MUTE:
                // don't show the controls for volume adjustment
                propagate = super.dispatchKeyEvent(event);
                break;
            // Back and Menu hide the controller on the first press. `propagate` stays true, so the
            // key is reported as handled and is not passed on.
            case KeyEvent.KEYCODE_BACK:
            case KeyEvent.KEYCODE_MENU:
                if (uniqueDown) {
                    hide();
                }
                break;

            default:
                show(3000);
                propagate = super.dispatchKeyEvent(event);
                break;
        }
        return propagate;
    }

    public void updatePlayPauseButton() {
        // Runs before the early return, so every call, including those from `show` and
        // `setPlayer`, closes the volume panel.
        hideSeekbarLayout();
        if (controllerView == null || mPauseButton == null || player == null) {
            return;
        }
        if (player.isPlaying()) {
            mPauseButton.setImageResource(R.drawable.vod_pause);
        } else {
            mPauseButton.setImageResource(R.drawable.vod_play);
        }
    }

    private View.OnClickListener playPauseClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            togglePlayPause();
            show(3000);
        }
    };

    /**
     * Reports the player's new playing state to `playerListener`, which must be set, and then
     * redraws the button.
     */
    private void togglePlayPause() {
        if (player != null) {
            if (player.isPlaying()) {
                player.pause();
            } else {
                player.start();
            }
            playerListener.onPlayingChanged(player.isPlaying());
            updatePlayPauseButton();
        }
    }

    private SeekBar.OnSeekBarChangeListener seekBarListener = new SeekBar.OnSeekBarChangeListener() {
        @Override
        public void onStartTrackingTouch(SeekBar bar) {
            // An hour-long timeout keeps the controller up while dragging. `userSeeking` blocks
            // `updateProgress` from moving the thumb, and removing message 2 pauses the refresh
            // loop.
            show(3600000);

            userSeeking = true;
            handler.removeMessages(2);
        }

        @Override
        public void onProgressChanged(SeekBar bar, int progress,
                                      boolean fromUser) {
            // Ignores programmatic `setProgress` calls from `updateProgress` (`fromUser` false),
            // and any movement during an ad.
            if (player == null || !fromUser || adPlaying) {
                return;
            }

            // For example, duration 600000 ms at progress 250 seeks to 150000 ms and shows
            // `formatTime(150)`. A seek is issued on every change during the drag.
            long newPosition = ((long) player.getDuration() * progress) / 1000L;
            player.seekTo((int) newPosition);

            if (currentTimeText != null) {
                currentTimeText.setText(IdUtils.formatTime((int) newPosition / 1000));
            }
        }

        @Override
        public void onStopTrackingTouch(SeekBar bar) {
            userSeeking = false;
            updateProgress();
            updatePlayPauseButton();
            show(3000);

            // Ensure that progress is properly updated in the future,
            // the call to show() does not guarantee this because it is a
            // no-op if we are already showing.
            handler.sendEmptyMessage(2);
        }
    };

    @Override
    public void setEnabled(boolean enabled) {
        if (mPauseButton != null) {
            mPauseButton.setEnabled(enabled);
        }
        if (progressSeekBar != null) {
            progressSeekBar.setEnabled(enabled);
        }
        // Runs after the button's enabled state is set, so `setEnabled(true)` still leaves pause
        // disabled when the player cannot pause.
        updatePauseEnabled();
        super.setEnabled(enabled);
    }

    @Override
    public void onInitializeAccessibilityEvent(AccessibilityEvent event) {
        super.onInitializeAccessibilityEvent(event);
        event.setClassName(CustomVideoController.class.getName());
    }

    @Override
    public void onInitializeAccessibilityNodeInfo(
            AccessibilityNodeInfo info) {
        super.onInitializeAccessibilityNodeInfo(info);
        info.setClassName(CustomVideoController.class.getName());
    }

    private static class ControllerHandler extends Handler {

        private final WeakReference<CustomVideoController> controllerRef;

        ControllerHandler(CustomVideoController controller) {
            controllerRef = new WeakReference<>(controller);
        }

        @Override
        public void handleMessage(Message msg) {
            CustomVideoController controller = controllerRef.get();
            if (controller == null || controller.player == null) {
                return;
            }

            long pos;
            switch (msg.what) {
                case 1:
                    controller.hide();
                    break;
                case 2:
                    pos = controller.updateProgress();
                    if (!controller.userSeeking && controller.visible && controller.player.isPlaying()) {
                        msg = obtainMessage(2);
                        // Aligns the next tick with the next whole second of playback: at position
                        // 12345 it waits 655 ms. The loop stops once the player is paused, the
                        // controller is hidden or a drag is under way; `show` and
                        // `onStopTrackingTouch` restart it.
                        sendMessageDelayed(msg, 1000 - (pos % 1000));
                    }
                    break;
            }
        }
    }

    public interface PlayerListener {
        void onPlayingChanged(boolean isPlaying);

        boolean isLocked();

        void onCollapse();

        boolean isAutoHideDisabled();

        void onVolumeShown();

        void onSettingsOpened();

        void onFinishRequested();

        void onLayoutChanged();

        boolean shouldShowBottomSpace();
    }

    public interface ActionListener {
        public void onControlsHidden();

        public void onControlsShown();

        public void onVolumeChanged();

        public void onSettingsToggled();

        public void onVolumeAdjusted();

        public void onSeekbarHidden();

        public void onEnlargeClicked();
    }

    /**
     * `show`, `hide` and `finish` check for null here, but `showHideVolume`, `showSettings`,
     * `togglePlayPause`, `showChromecast` and `hideChromecast` call the listener directly, so it
     * must be set before those run.
     */
    private PlayerListener playerListener = null;
    public void setPlayerListener(PlayerListener playerListener) {
      this.playerListener = playerListener;
    }

    /**
     * Skipped in portrait mode unless system UI hiding is on. The button is sized from the
     * chromecast_btn_width dimension.
     */
    public void showChromecast() {
        if(ChromecastSupport.isCastAvailable(context) && chromecastButton != null) {
            if(portraitMode && !hideSystemUi){
                return;
            }

            int dimen = (int)getResources().getDimension(R.dimen.chromecast_btn_width);
            ViewGroup.LayoutParams params = chromecastButton.getLayoutParams();
            params.height = dimen;
            params.width = dimen;
            chromecastButton.setLayoutParams(params);
            chromecastButton.requestLayout();
            // Brings the button in front of overlapping siblings, then lets the listener react to
            // the layout change.
            chromecastButton.bringToFront();
            playerListener.onLayoutChanged();
        }
    }

    public void hideChromecast() {
        // Collapses the button to 0 by 0 instead of changing its visibility, so this and
        // `setChromecastVisible` act independently.
        if(ChromecastSupport.isCastAvailable(context) && chromecastButton != null) {
            ViewGroup.LayoutParams params = chromecastButton.getLayoutParams();
            params.height = 0;
            params.width = 0;
            chromecastButton.setLayoutParams(params);
            chromecastButton.requestLayout();
            playerListener.onLayoutChanged();
        }
    }

    public void setChromecastVisible(boolean visible) {
        // `INVISIBLE` keeps the button's layout space. `chromecastButton` is used unchecked, so
        // the layout must contain it.
        chromecastButton.setVisibility(visible ? VISIBLE : INVISIBLE);
    }

    public void setIsAdPlaying(boolean adPlayed) {
        // During an ad, the elapsed, total and separator labels give way to the ad countdown,
        // settings are hidden and seeking is disabled. Ending the ad reverses each change.
        adPlaying = adPlayed;
        if (adPlayed) {
            if(currentTimeText!=null) {
                currentTimeText.setVisibility(GONE);
            }
            if(timeText!=null) {
                timeText.setVisibility(GONE);
            }
            if(separatorText!=null) {
                separatorText.setVisibility(GONE);
            }
            if(adTimeText!=null) {
                adTimeText.setVisibility(VISIBLE);
            }
            if(settings!=null) {
                settings.setVisibility(GONE);
            }
            if(progressSeekBar!=null) {
                progressSeekBar.setEnabled(false);
            }
        } else {
            if(currentTimeText!=null) {
                currentTimeText.setVisibility(VISIBLE);
            }
            if(timeText!=null) {
                timeText.setVisibility(VISIBLE);
            }
            if(separatorText!=null) {
                separatorText.setVisibility(VISIBLE);
            }
            if(adTimeText!=null) {
                adTimeText.setVisibility(GONE);
            }
            if(settings!=null) {
                settings.setVisibility(VISIBLE);
            }
            if(progressSeekBar!=null) {
                progressSeekBar.setEnabled(true);
            }
        }
    }



    /**
     * An inner class, because it reads `isLive` and the controller's handler. The view and
     * listener are held weakly, so a pending fade does not keep them reachable.
     */
    private class FadeHandler extends Handler {
        private final WeakReference<View> viewRef;
        private WeakReference<ActionListener> listenerRef;

        FadeHandler(View view, ActionListener listener) {
            viewRef = new WeakReference<>(view);
            listenerRef = new WeakReference<ActionListener>(listener);
        }

        @Override
        public void handleMessage(Message msg) {
            View view = viewRef.get();
            if (view == null) {
                return;
            }
            switch (msg.what) {
                case 1:
                    view.setVisibility(View.INVISIBLE);
                    if(listenerRef.get() != null) {
                        listenerRef.get().onSeekbarHidden();
                    }
                    if (!isLive) {  // outside live mode the whole controller fades out as well
                        // Sends an immediate hide to the controller in place of any scheduled one.
                        Message m = handler.obtainMessage(1);
                        handler.removeMessages(1);
                        handler.sendMessage(m);
                    }
                    break;
            }
        }
    }


    public void updateEnlargeButton(boolean isEnabled){
        // Always closes the volume panel first. When enlarging is turned off, `onControlsHidden`
        // is sent as well.
        if (seekbarLayout != null && seekbarLayout.getVisibility() == View.VISIBLE) {
            seekbarLayout.setVisibility(View.INVISIBLE);
        }

        if (actionListener != null && !isEnabled && seekbarLayout != null && seekbarLayout.getVisibility() != View.VISIBLE)
            actionListener.onControlsHidden();

        // Only portrait layouts that have both enlarge views get the icon, text and spacer
        // changes.
        if(enlargeBtnImgView != null && enlargeBtnTextView != null && portraitMode) {
            enlargeBtnImgView.setImageDrawable(!isEnabled ? getResources().getDrawable(R.drawable.enlarge_btn_icon) : getResources().getDrawable(R.drawable.minimize));
            enlargeBtnTextView.setText(!isEnabled ? enlargeText : minimizeText);
            if(isEnabled) {
                if(root!=null) {

                    Point p = ScreenUtils.getScreenSize(getContext());
                    if(p.x<getResources().getDisplayMetrics().widthPixels) {
                        rightSpace.getLayoutParams().width = p.x;
                        rightSpace.requestLayout();
                    } else if(p.y<getResources().getDisplayMetrics().heightPixels) {
                        if(!portraitMode) {
                            bottomSpace.getLayoutParams().height = p.y;
                            bottomSpace.requestLayout();
                        } else {
                            if(hideSystemUi) {
                                bottomSpace.getLayoutParams().height = p.y;
                                bottomSpace.requestLayout();
                            }else {
                                bottomSpace.getLayoutParams().height = 0;
                                bottomSpace.requestLayout();
                            }
                        }

                    } else {
                        rightSpace.getLayoutParams().width = 0;
                        bottomSpace.getLayoutParams().height = 0;
                        bottomSpace.requestLayout();

                    }
                }
            } else {
                // In the minimized state the bottom spacer is always collapsed.
                bottomSpace.getLayoutParams().height = 0;
                bottomSpace.requestLayout();
            }
        }
    }

}
