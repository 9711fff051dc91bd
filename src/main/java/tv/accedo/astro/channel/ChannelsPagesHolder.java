/*
 * Drives a channel page made of a channel list and one header slot, which holds a player, a login
 * overlay or a concurrency overlay. Each resume fetches live channels and then merges them after
 * the schedule repository's channels. The first list delivered chooses a starting channel from the
 * intent, the saved id or the first playable entry. Selecting a channel stores its id and rebuilds
 * the analytics builders. It then plays the channel, shows a login overlay or error screen, or
 * waits on an asynchronous authorization check. Flags such as loginRequired, userSubscribed,
 * playerEnlarged and firstLoad carry state between these paths, the orientation handling and the
 * player callbacks.
 */
package tv.accedo.astro.channel;

import android.app.Activity;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.google.android.gms.cast.MediaInfo;
import com.tribe.mytribe.R;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.concurrent.TimeUnit;

import rx.Observable;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;
import rx.subjects.PublishSubject;

import tv.accedo.astro.analytics.clevertap.CleverTapEvents;
import tv.accedo.astro.analytics.facebook.FacebookEvents;
import tv.accedo.astro.analytics.gtm.GtmEvent;
import tv.accedo.astro.analytics.gtm.GtmUtils;
import tv.accedo.astro.application.BaseActivity;
import tv.accedo.astro.application.BaseNavigationActivity;
import tv.accedo.astro.chromecast.CastManager;
import tv.accedo.astro.chromecast.CastMediaItem;
import tv.accedo.astro.common.decoration.OnItemSelectedListener;
import tv.accedo.astro.common.decoration.SelectionAdapter;
import tv.accedo.astro.common.decoration.SpacingItemDecoration;
import tv.accedo.astro.common.error.ErrorActivityXL;
import tv.accedo.astro.common.error.type.ErrorType;
import tv.accedo.astro.common.model.Tribe.AuthorizationToken;
import tv.accedo.astro.common.model.clevertap.MediaEvent;
import tv.accedo.astro.common.model.programs.CommonProgram;
import tv.accedo.astro.common.pageholder.FeedbackPageHolder;
import tv.accedo.astro.common.utils.AppUtils;
import tv.accedo.astro.common.utils.MessageUtils;
import tv.accedo.astro.common.utils.SecurePrefs;
import tv.accedo.astro.common.utils.ViewUtils;
import tv.accedo.astro.common.view.FeedbackLayout;
import tv.accedo.astro.concurrency.ConcurrencyFragment;
import tv.accedo.astro.concurrency.LoginOverlayFragment;
import tv.accedo.astro.player.IPlayerFragment;
import tv.accedo.astro.player.PlayerActionListener;
import tv.accedo.astro.player.PlayerErrorListener;
import tv.accedo.astro.player.PlayerInfo;
import tv.accedo.astro.player.TribePlayerFragment;
import tv.accedo.astro.player.YoutubePlayerFragment;
import tv.accedo.astro.repository.AuthRepository;
import tv.accedo.astro.repository.ChannelScheduleRepository;
import tv.accedo.astro.repository.YouTubeRepositoryApi;

/**
 * Registered with every player it creates as the action listener, so fullscreen, cast, retry,
 * ready and finish requests from the player come back to this holder.
 */
public class ChannelsPagesHolder extends FeedbackPageHolder<AppCompatActivity> implements PlayerActionListener {

    @BindView(R.id.channellist) RecyclerView mChannelListView;
    @BindView(R.id.player_wrapper_container) View mPlayerWrapperView;
    /**
     * Every showFragment call replaces into this container's id, so the player and both overlays
     * share one slot and displace one another.
     */
    @BindView(R.id.player_container) ViewGroup mHeaderView;
    @BindView(R.id.feedback_layout) FeedbackLayout mFeedbackView;

    /**
     * Created only on tablets; on phones it stays null, which is why selectChannel checks it
     * before updating details.
     */
    private ChannelDetailsHolder detailsHolder;
    private ChannelSelection channelList = new ChannelSelection();
    private ChannelListAdapter channelAdapter = new ChannelListAdapter();

    private ChannelActivity hostActivity;
    /**
     * Carries positions tapped while a player exists; the constructor debounces it so a burst of
     * taps selects only the last position.
     */
    private PublishSubject<Integer> channelSelectSubject = PublishSubject.create();
    /**
     * Built once in the constructor; each mergeChannelSources call subscribes to it again.
     */
    private Observable<List<ChannelItem>> channelsObservable;
    private Subscription channelsSubscription;
    private Subscription mergeSubscription;
    private Subscription authSubscription;

    /**
     * Lets onChannelsLoaded pick a starting channel only for the first list delivered. onPause
     * clears it only for logged-in users, so their next resume picks a channel again.
     */
    private boolean initialLoadDone = false;
    private boolean playerEnlarged = false;
    private boolean loginRequired = false;
    private boolean showLoginPrompt = false;
    private boolean concurrencyRequested = false;
    /**
     * Raised by onPause and consumed by the next playChannel, which passes it into PlayerInfo and
     * then clears it.
     */
    private boolean autoStart = false;
    private boolean tribeAuthChecked = false;
    /**
     * Raised by selectChannel and cleared by playChannel after being passed to setFirstPrepare, so
     * only the first player built for a newly selected channel sees true.
     */
    private boolean firstLoad = true;

    private ChannelItem currentChannel;
    private CommonProgram pendingProgram;
    private MediaEvent mediaEvent;
    private GtmEvent.EventBuilder gtmEvent;
    private OrientationLocker playerController;
    private ChannelType channelType;
    private LoginOverlayFragment loginOverlay;
    private ConcurrencyFragment concurrencyFragment;

    /**
     * Live channels from the YouTube repository. loadChannels clears this list first, so repeated
     * resumes do not duplicate entries, and the merge appends it after the schedule channels.
     */
    private List<ChannelItem> channelItems = new ArrayList<>();

    final protected YouTubeRepositoryApi channelRepository;
    /**
     * Static, so the value outlives a single holder; playChannel returns at once while it is
     * false, so every path that plays sets it first.
     */
    static boolean userSubscribed = false;
    static boolean stopped = false;

    ChannelsPagesHolder(AppCompatActivity activity, ChannelType channelType, YouTubeRepositoryApi youTubeRepository) {
        super(activity);
        this.channelRepository = youTubeRepository;

        hostActivity = (ChannelActivity) activity;
        this.channelType = channelType;

        tribeAuthChecked = false;

        LinearLayoutManager layoutManager = new LinearLayoutManager(activity);
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        layoutManager.setReverseLayout(false);
        // Field initializers run after super() and before this body, so layoutChangeListener
        // already exists here and keeps the wrapper at 16:9 of its width.
        mPlayerWrapperView.addOnLayoutChangeListener(layoutChangeListener);

        mChannelListView.setLayoutManager(layoutManager);
        mChannelListView.addItemDecoration(SpacingItemDecoration.create(layoutManager,
            getResources2().getDimensionPixelOffset(R.dimen.my_list_divider), false));

        mChannelListView.setAdapter(channelAdapter);

        // Handles list taps. Any current player first gets a Video Stop event with its viewed
        // seconds, then the channel is selected.
        channelAdapter.setSelectListener(new OnItemSelectedListener<ChannelItem>() {
            @Override public void onItemSelected(SelectionAdapter<?, ChannelItem> adapter, int position, ChannelItem item) {
                FacebookEvents.pendingVideoPlayed = true;
                IPlayerFragment currentFragment = currentPlayerFragment();

                if (currentFragment != null) {
                    GtmEvent.builder()
                        .from(gtmEvent)
                        .eventCategory("Video Action")
                        .eventAction("Video Stop")
                        .send();

                    // Send playback event when switching channels.
                    long viewDuration = AppUtils.secondsSince(currentFragment.getPlayStartTime());
                    GtmUtils.trackVideoProgress(gtmEvent, viewDuration, "Video Stop");
                    currentFragment.logVideoEvent("Video Stop", viewDuration);
                }

                // With no player there is nothing to stop, so the channel is selected at once;
                // with a player, the position goes through the 200 ms debounce.
                if (currentFragment == null) {
                    selectChannel(position);
                } else {
                    channelSelectSubject.onNext(position);
                }
            }
        });

        // debounce delivers on a background scheduler, so observeOn moves selectChannel back to
        // the main thread before it touches views and fragments.
        addSubscription(channelSelectSubject.debounce(200, TimeUnit.MILLISECONDS)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(position -> selectChannel(position), e -> {})
        );

        // This only builds the fetch; nothing runs until mergeChannelSources subscribes after a
        // live-channel fetch finishes.
        channelsObservable = ChannelScheduleRepository.getInstance().fetchChannels(true, channelType);

        playerController = new OrientationLocker(getActivity(), isTablet());

        // Only tablet layouts get the details panel; its binding needs header_text and desc_text
        // in the activity layout.
        if (isTablet()) {
            detailsHolder = new ChannelDetailsHolder(activity);
        }
    }

    /**
     * Cancels both channel fetches so no list arrives while paused, stops orientation polling and
     * marks the next player to auto-start.
     */
    @Override public void onPause() {
        super.onPause();
        stopped = true;
        autoStart = true;
        if(AuthRepository.getInstance().isLoggedIn()){
            initialLoadDone = false;
        }

        if (channelsSubscription != null) channelsSubscription.unsubscribe();
        if (mergeSubscription != null) mergeSubscription.unsubscribe();
        if (playerController != null) playerController.stopPolling();
    }

    /**
     * Reloads the full channel list on every resume and reshows the login overlay if login is
     * still required from before.
     */
    @Override public void onResume() {
        super.onResume();
        loadChannels();
        showLoginFragment();

        if (playerController != null) playerController.startPolling();
    }

    /**
     * Sends a Navi Away event for the channel on screen, then stops polling and cancels a pending
     * authorization before the superclass teardown. The layout listener is removed last.
     */
    @Override public void onDestroy() {
        if (currentChannel != null) {
            GtmEvent.builder().screenName("Channels").userAction().eventAction("Navi Away").eventCategory("Video Action")
                .eventLabel("Navi Away").assetName(currentChannel.getCurrentProgramTitle()).assetType("Channels")
                .assetGenre(currentChannel.getGenre()).assetCategory("linear").contentType("Video")
                .assetId(currentChannel.getChannelId())
                .send();
        }

        if (playerController != null) {
            playerController.stopPolling();
            playerController = null;
        }

        if (authSubscription != null) authSubscription.unsubscribe();

        super.onDestroy();

        mPlayerWrapperView.removeOnLayoutChangeListener(layoutChangeListener);
    }

    @Override public boolean onBackPressed() {
        if (super.onBackPressed()) return true;

        // An enlarged player is minimized instead of leaving the page.
        if (playerEnlarged) {
            minimizePlayer();
            return true;
        }

        return false;
    }

    /**
     * On phones orientation alone decides fullscreen: landscape enters it, and portrait tells the
     * player it is no longer fullscreen and restores the normal layout. Tablets keep their layout
     * here and only refresh overlays.
     */
    @Override public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);

        if (!isTablet()) {
            if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
                enterFullscreen();
            } else {
                IPlayerFragment player = currentPlayerFragment();
                if (player != null) {
                    player.setFullscreen(false);
                    playerEnlarged = false;
                }

                exitFullscreen();
            }
        }

        updateOverlays();
    }

    /**
     * Looked up by tag instead of kept in a field, so it always reflects what showFragment last
     * installed under PLAYER_TAG, or null when no player is attached.
     */
    private IPlayerFragment currentPlayerFragment() {
        return (IPlayerFragment) getActivity().getSupportFragmentManager().findFragmentByTag("PLAYER_TAG");
    }

    private BaseNavigationActivity navigationActivity() {
        return (getActivity() instanceof BaseNavigationActivity) ? (BaseNavigationActivity) getActivity() : null;
    }

    /**
     * Creates a fresh player fragment for the channel and puts it in the header slot. A null
     * channel falls back to currentChannel. The method does nothing until userSubscribed is true
     * or while the activity is gone.
     */
    void playChannel(ChannelItem channel) {
        if(!userSubscribed) return;
        // Clearing the flag stops future overlay reshows; the overlay already showing is displaced
        // when the player replaces it below.
        setLoginRequired(false);
        showFeedback();
        if (channel == null && currentChannel != null) {
            channel = currentChannel;
        }
        if (channel == null || getActivity() == null)
            return;
        PlayerInfo playerInfo =new PlayerInfo(channel,channelType,autoStart);

        IPlayerFragment player;

        // YouTube channels get the YouTube player and every other source type gets the Tribe
        // player; both receive the activity's intent extras and the same PlayerInfo.
        if (channel.getChannelSourceType() == ChannelSourceType.YOUTUBE) {
            player = YoutubePlayerFragment.newInstance(
                    getActivity().getIntent().getExtras(),
                    playerInfo);
        } else {
            player = TribePlayerFragment.newInstance(getActivity().getIntent().getExtras(),playerInfo);
        }

        player.setActionListener(ChannelsPagesHolder.this);
        // The error event and snackbar go through runOnUiThread, which runs them at once on the
        // main thread and queues them from any other thread.
        player.setErrorListener(new PlayerErrorListener() {
            @Override public void onError(Throwable e) {
                String message;
                if (e != null && e.getMessage() != null && e.getMessage().contains("404")) {
                    message = getService().translate(getStringRes(R.string.err_video_error));
                } else {
                    message = getService().translate(getStringRes(R.string.err_video_error));
                }
                final String finalMessage = message;
                getActivity().runOnUiThread(new Runnable() {
                    public void run() {
                        new GtmEvent.EventBuilder()
                                .from(gtmEvent)
                                .screenName("Error Page | " + finalMessage)
                                .eventCategory("Video Error")
                                .eventAction("Video Error")
                                .send();
                        MessageUtils.showSnackbar(finalMessage);
                    }
                });
            }
        });

        // selectChannel sets firstLoad, so each newly selected channel is handed to a connected
        // cast device on its first prepare. Later replays of the same channel play here.
        player.setFirstPrepare(firstLoad);
        firstLoad = false;
        // autoStart applies to this one player; the next onPause raises it again.
        autoStart = false;

        // A new phone player starts with restore switched off; onPlayerReady switches it back on.
        if (!isTablet() && playerController != null) {
            playerController.setPendingRestore(false);
        }

        showFragment((Fragment) player, "PLAYER_TAG");
        // Phones start each new player in portrait; onPlayerReady may later hand rotation back to
        // the sensor.
        if (!isTablet()) {
            getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }
    }

    /**
     * Tablets resize the layout directly. Phones request sensor landscape and set the "enlarge"
     * mode, and the rotation then enters fullscreen through onConfigurationChanged. A player that
     * is not playing is also passed to togglePlayback.
     */
    void enlargePlayer() {
        if (isTablet()) {
            enterFullscreen();
        } else {
            getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
            OrientationLocker.mode = "enlarge";
        }
        IPlayerFragment player = currentPlayerFragment();

        if (player != null) {
            playerEnlarged = true;

            if (!player.isPlaying()) {
                togglePlayback();
            }
        }
    }

    /**
     * Picks the starting channel. The intent's selected_channel_id overrides the saved
     * USER_STATION_ID, and an id that is missing or not playable falls back to the first channel
     * with a media URL. Example: playable [a, b] with saved id c selects a. With no playable
     * channel the id is kept as is, and nothing is selected if no channel matches it.
     */
    private void onChannelsLoaded(List<ChannelItem> channels) {
        if (channels.isEmpty()) {
            mFeedbackView.showError(getService().translate(getStringRes(R.string.txtErrorNoChannelAvailable)));
        } else {
            List<String> playable = new ArrayList<>();
            for (ChannelItem channelItem : channels) {
                if (channelItem.hasMediaUrl()) {
                    playable.add(channelItem.getChannelId());
                }
            }
            String savedId = SecurePrefs.getInstance(getActivity()).getString("USER_STATION_ID");
            String selectedId = getActivity().getIntent().getStringExtra("selected_channel_id");

            if (selectedId != null) {
                savedId = selectedId;
            }

            if (playable.isEmpty() || (savedId != null && playable.contains(savedId))) {
                // do nothing
            } else {
                savedId = playable.get(0);
            }
            for (int i = 0; i < channels.size(); i++) {
                if (channels.get(i).getChannelId().equals(savedId)) {
                    channelAdapter.selectItem(i);
                    break;
                }
            }
        }

        // Set even for an empty list, so a later list delivered in the same session does not
        // trigger automatic selection.
        initialLoadDone = true;

        updateOverlays();
    }

    /**
     * A null argument reuses the previous currentChannel. At least one of the two must be
     * non-null, or the builder calls below throw.
     */
    private void setCurrentChannel(ChannelItem channel) {
        if (channel != null) {
            this.currentChannel = channel;
        } else {
            channel = this.currentChannel;
        }

        // Base analytics builder for the selected channel; later play, stop, resume and error
        // events copy it with from(gtmEvent) and add their own category and action.
        gtmEvent = new GtmEvent.EventBuilder()
            .userAction()
            .eventLabel(channel.getCurrentProgramTitle())
            .assetName(channel.getCurrentProgramTitle())
            .assetType("Channels")
            .assetCategory("linear")
            .assetGenre(channel.getGenre())
            .contentType("Video")
            .assetId(channel.getChannelId());

        mediaEvent = new MediaEvent();
        mediaEvent.setName(channel.getCurrentProgramTitle());
        mediaEvent.setProgramType("Channels");
        mediaEvent.setGuid(channel.getGuid());
        mediaEvent.setGenre(channel.getGenre());
        mediaEvent.setCategory("linear");

        hideFeedback();
        handleChannelSelection(channel);
    }

    /**
     * Persists the selected id so the next onChannelsLoaded can restore it. It then runs the
     * play-or-login decision through setCurrentChannel before sending View Channel.
     */
    private void selectChannel(int position) {
        firstLoad = true; // Force a mute
        channelList.selectChannel(position);
        SecurePrefs.getInstance(getActivity()).putString("USER_STATION_ID", channelList.getSelected().getChannelId());
        ChannelItem item = channelList.getSelected();
        setCurrentChannel(item);
        if (detailsHolder != null) detailsHolder.updateDetails(item);

        GtmEvent.builder()
            .userAction()
            .eventAction("View Channel")
            .eventLabel(item.getDisplayName() + " | " + item.getCurrentProgramTitle())
            .assetName(item.getCurrentProgramTitle())
            .assetType("Channels")
            .assetGenre(item.getGenre())
            .assetCategory("linear")
            .contentType("Video")
            .assetId(item.getChannelId())
            .send();
    }

    /**
     * Cancels any earlier authorization request, so only the answer for the latest channel acts.
     * An error or an unsubscribed token marks login as required; a subscribed token plays the
     * channel.
     */
    private void checkSubscription(final ChannelItem currentChannel) {
        if (authSubscription != null) authSubscription.unsubscribe();
        authSubscription = AuthRepository.getInstance().loginAndFetchAuthorization().subscribe(new rx.Subscriber<AuthorizationToken>() {
            @Override public void onCompleted() {
            }

            @Override public void onError(Throwable e) {
                // Resetting this keeps enterFullscreen refusing while login is required.
                tribeAuthChecked = false;
                userSubscribed = false;
                setLoginRequired(true);
            }

            @Override public void onNext(AuthorizationToken authToken) {
                handleAuthorization(authToken);
            }

            void handleAuthorization(AuthorizationToken authToken) { //verify user subscription
                if (authToken != null && authToken.isTribeUserSubscribed()) {
                    // Must be set before playChannel, which returns at once while it is false.
                    userSubscribed = true;
                    playChannel(currentChannel);
                    setLoginRequired(false); // Swap it to false as the user is subscribed
                } else {
                    userSubscribed = false;
                    setLoginRequired(true);
                }
                tribeAuthChecked = true;
            }
        });
    }

    /**
     * With isLoggedIn or a session, a channel with provider tiers plays at once. Without tiers the
     * player is removed, and then either the off-net error screen plus a login prompt opens (when
     * isLoggedIn) or login is simply required. With neither, an authorization request decides.
     */
    private void handleChannelSelection(final ChannelItem channel) {
        boolean isOffNetwork = AuthRepository.getInstance().isLoggedIn();
        if (isOffNetwork || AuthRepository.getInstance().hasSession()) {
            if (channel.hasProviderTiers()) {
                tribeAuthChecked = true;
                userSubscribed = true;
                setLoginRequired(false);
                playChannel(channel);
                if (playerController != null) playerController.startPolling();

                showLoginPrompt = false;
            } else {
                tribeAuthChecked = true;
                userSubscribed = false;
                // With no entitlement the player is removed and polling stops, so the phone stays
                // in the portrait set just below.
                removePlayerFragment();
                if (playerController != null) {
                    playerController.stopPolling();
                }
                if (!isTablet()) {
                    getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                }

                if(isOffNetwork){
                    ErrorActivityXL.start(hostActivity,ErrorType.ERROR_OFFNET_PLAYBACK,true,channel);
                    ErrorActivityXL.setListener(hostActivity);
                    // The channel becomes the pending program that the login overlay is built
                    // with.
                    requireLogin(channel);
                }else {
                    setLoginRequired(true);
                }
            }
            updateOverlays();
        } else {
            // The old feedback is hidden while authorization is in flight; playChannel shows it
            // again on success.
            hideFeedback();
            checkSubscription(channel);//check user subscription
        }
    }

    /**
     * Works on the tagged player and always refreshes overlays afterwards. While playing, it stops
     * only a casting player and logs a pause, or an ad pause if still loading. Otherwise it calls
     * stop, logs a resume, and unless loading resets the start time, so later Video Stop durations
     * count from this resume.
     */
    private void togglePlayback() {
        IPlayerFragment player = currentPlayerFragment();

        if (player == null) return;

        if (player.isPlaying()) {
            if (player.isCasting()) {
                player.stop();
                CleverTapEvents.trackMediaEvent("Media - Paused", mediaEvent);
                // Send playback event when pausing channel playback.
                if (player.isLoading()) {
                    player.trackAdResumeOrPause(player.isPlaying());
                } else {
                    new GtmEvent.EventBuilder()
                        .from(gtmEvent)
                        .eventCategory("Video Action")
                        .eventAction("Video Stop")
                        .send();
                    // Seconds since the player's recorded start time; also sent to the player's
                    // own video log.
                    long viewDuration = AppUtils.secondsSince(player.getPlayStartTime());
                    GtmUtils.trackVideoProgress(gtmEvent, viewDuration, "Video Stop");
                    player.logVideoEvent("Video Stop", viewDuration);
                }
            }
        } else {
            player.stop();
            CleverTapEvents.trackMediaEvent("Media - Resumed", mediaEvent);

            if (player.isLoading()) {
                player.trackAdResumeOrPause(player.isPlaying());
            } else {
                Calendar now = Calendar.getInstance();
                // Resetting the start time here makes the next Video Stop report only the time
                // since this resume.
                player.setPlayStartTime(now.getTimeInMillis());

                // Send re-play event when resuming video playback.
                new GtmEvent.EventBuilder()
                    .from(gtmEvent)
                    .eventCategory("Video Action")
                    .eventAction("Video Resume")
                    .send();
                GtmUtils.trackVideoResume(gtmEvent);
                player.logVideoEvent("Video Start", -1);
            }
        }

        updateOverlays();
    }

    private void removePlayerFragment() {
        IPlayerFragment player = currentPlayerFragment();

        if (player != null) {
            getActivity().getSupportFragmentManager().beginTransaction()
                .remove((Fragment) player)
                .commit();
        }
    }

    /**
     * Tablets restore the split layout directly. Phones only set the locker mode to "minimize",
     * leaving the actual rotation back to portrait to the orientation handling.
     */
    private void minimizePlayer() {
        IPlayerFragment player = currentPlayerFragment();

        if (player != null) {
            player.setFullscreen(false);
            playerEnlarged = false;
        }

        if (isTablet()) {
            exitFullscreen();
        } else {
            OrientationLocker.mode = "minimize";
        }
    }

    /**
     * Success and failure of the live fetch both continue to the merge, so schedule channels still
     * appear when the live fetch fails.
     */
    private void loadChannels() {
        hideFeedback();
        channelItems.clear();
        this.channelsSubscription = channelRepository.fetchLiveChannels()
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(channels -> {
                channelItems.addAll(channels);
                mergeChannelSources();
            }, throwable -> {
                mergeChannelSources();
            });
    }

    /**
     * Appends the live channels after the schedule channels. Example: schedule [s1, s2] with live
     * [y1] gives [s1, s2, y1]. The inner toList collects each emission into a new list, so addAll
     * does not change the list the repository emitted. If the schedule fetch fails, the live
     * channels alone are shown, or a no-channels message when there are none.
     */
    private void mergeChannelSources() {
        mergeSubscription = this.channelsObservable
            .flatMap(channels -> Observable.just(channels)
                .flatMapIterable(values -> values)
                .toList()
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread()))
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(channels -> {
                channels.addAll(channelItems);
                setChannelList(channels);
            }, throwable -> {
                if (channelItems.isEmpty()) {
                    showFeedbackMessage(getService().translate(getStringRes(R.string.txtErrorNoChannelAvailable)));
                } else {
                    setChannelList(channelItems);
                }
            });
    }

    /**
     * Shows the list content, hands the channels to the selection model and adapter, and runs
     * automatic selection only while initialLoadDone is false.
     */
    private void setChannelList(List<ChannelItem> channels) {
        showFeedback();
        this.channelList.setChannels(channels);
        this.channelAdapter.setChannels(channelList.getChannels());

        if (!initialLoadDone) {
            onChannelsLoaded(channels);
        }
    }

    /**
     * Skipped while the player is paused or a cast media session exists; an exception from the
     * cast check is ignored and the refresh continues. On phones, any orientation other than
     * portrait counts as enlarged, which shows the player controls; otherwise they are hidden. A
     * pending login or concurrency overlay is then shown again and takes the header slot from the
     * player.
     */
    private void updateOverlays() {
        if (currentPlayerFragment() != null && currentPlayerFragment().isPaused()) {
            return;
        }

        try {
            if(CastManager.hasMediaSession2(getActivity())){
                return;
            }
        } catch (Exception ignored) {
        }


        if (!isTablet() && playerController != null) {
            int orientation = OrientationLocker.computeOrientation(getActivity());
            playerEnlarged = (orientation != Configuration.ORIENTATION_PORTRAIT);
        }

        if (playerEnlarged) {
            if (currentPlayerFragment() != null)
                currentPlayerFragment().showControls();
        } else {
            if (currentPlayerFragment() != null)
                currentPlayerFragment().hideControls();
        }

        if (loginRequired) showLoginFragment();
        if (concurrencyRequested) showConcurrencyOverlay();
    }

    /**
     * Refused while login is required and authorization has not been checked. Otherwise it hides
     * the list and toolbar, stretches the wrapper, sets the window fullscreen flags, locks the
     * drawer and hides the system UI.
     */
    private void enterFullscreen() {
        if (loginRequired && !tribeAuthChecked) {
            return;
        }

        if (!isTablet()) {
            GtmUtils.trackChannelAction(currentChannel, "Video Toggle Landscape");
        }

        IPlayerFragment player = currentPlayerFragment();

        if (player != null) {
            player.setFullscreen(true);
        }

        // Removed before the wrapper is stretched, since the listener would otherwise reset the
        // height to 16:9 on the next layout pass.
        mPlayerWrapperView.removeOnLayoutChangeListener(layoutChangeListener);
        feedbackLayout.setPadding(0, 0, 0, 0);

        View toolbarView = getActivity().findViewById(R.id.toolbar);
        Window window = getActivity().getWindow();

        playerEnlarged = true;

        mChannelListView.setVisibility(View.GONE);
        toolbarView.setVisibility(View.GONE);

        mPlayerWrapperView.getLayoutParams().height = ViewGroup.LayoutParams.MATCH_PARENT;
        window.addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        window.addFlags(WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS);
        window.clearFlags(WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN);

        if (navigationActivity() != null) navigationActivity().setDrawerLocked(true);

        ViewUtils.hideSystemUi(window);

        updateOverlays();

    }

    /**
     * Undoes enterFullscreen in reverse: it re-adds the 16:9 listener, shows the list and toolbar,
     * swaps the window flags back, unlocks the drawer and restores a stable layout.
     */
    private void exitFullscreen() {
        if (!isTablet()) {
            GtmUtils.trackChannelAction(currentChannel, "Video Toggle Portrait");
        }

        feedbackLayout.setPadding(0, 0, 0, 0);
        mPlayerWrapperView.addOnLayoutChangeListener(layoutChangeListener);

        View toolbarView = getActivity().findViewById(R.id.toolbar);
        Window window = getActivity().getWindow();

        playerEnlarged = false;

        mChannelListView.setVisibility(View.VISIBLE);
        int left = mPlayerWrapperView.getLeft();
        int right = mPlayerWrapperView.getRight();

        // Height is 9/16 of the wrapper width less the channel list width. Example: wrapper 0 to
        // 1920 with a 640-wide list gives 9 × 1280 / 16 = 720.
        mPlayerWrapperView.getLayoutParams().height = 9 * (right - left - mChannelListView.getWidth()) / 16;
        toolbarView.setVisibility(View.VISIBLE);
        window.addFlags(WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN);
        window.clearFlags(WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS);
        window.clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);

        if (navigationActivity() != null) navigationActivity().setDrawerLocked(false);

        ViewUtils.setStableLayout(window, true);

        updateOverlays();
    }

    /**
     * Unlike setLoginRequired, this also turns on the prompt and stores the program the overlay is
     * built with.
     */
    private void requireLogin(CommonProgram pendingProgram) {
        loginRequired = true;
        showLoginPrompt = true;
        this.pendingProgram = pendingProgram;
        showLoginFragment();
    }

    /**
     * Setting false does not remove an overlay already shown; it only stops showLoginFragment and
     * updateOverlays from showing it again.
     */
    private void setLoginRequired(boolean loginRequired) {
        this.loginRequired = loginRequired;
        showLoginFragment();
    }

    /**
     * Builds a new overlay on each call, so repeated refreshes replace the overlay rather than
     * reuse it.
     */
    private void showLoginFragment() {
        if (!loginRequired) return;
        loginOverlay = LoginOverlayFragment.newInstance(showLoginPrompt, pendingProgram);
        showFragment(loginOverlay, "LOGIN_OVERLAY_TAG");
    }

    private void showConcurrencyOverlay() {
        concurrencyFragment = new ConcurrencyFragment();
        showFragment(concurrencyFragment, "CONCURRENCY_OVERLAY_TAG");
    }

    /**
     * Every fragment replaces into the same header container. For a non-player tag the player is
     * first removed in its own transaction. commitAllowingStateLoss lets this run after the
     * activity has saved its state, such as from async callbacks, though such a change is not kept
     * on restore.
     */
    private void showFragment(Fragment fragment, String tag) {
        if (!"PLAYER_TAG".equalsIgnoreCase(tag)) removePlayerFragment();
        FragmentTransaction transaction = hostActivity.getSupportFragmentManager().beginTransaction();
        transaction.replace(mHeaderView.getId(), fragment, tag);
        transaction.commitAllowingStateLoss();
    }

    // Callbacks from fragments

    @Override public void onRetry() {
        // Re-runs the whole selection decision for the current channel, including any
        // authorization request; nothing happens before a channel has been chosen.
        if (currentChannel != null) {
            handleChannelSelection(currentChannel);
        }
    }

    @Override public void onPlayerReady() {
        // On phones a ready player hands rotation to the sensor when the locker reports
        // auto-rotate enabled, so turning the device drives fullscreen. The locker is also allowed
        // to restore orientation again.
        if (!isTablet() && playerController != null) {
            if (playerController.isAutoRotateEnabled()) {
                hostActivity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR);
            }

            playerController.setPendingRestore(true);
        }
    }

    @Override public void onPlayerClosed() {
        if (!isTablet()) {
            hostActivity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }
    }

    /**
     * playerEnlarged follows the player's request first, and enlargePlayer or minimizePlayer then
     * adjust the layout and set it again.
     */
    @Override public void onFullscreenToggled(boolean isFullscreen) {
        playerEnlarged = isFullscreen;
        if (playerEnlarged) {
            enlargePlayer();
            GtmUtils.trackChannelAction(currentChannel, "Video Enlarge");
        } else {
            minimizePlayer();
            GtmUtils.trackChannelAction(currentChannel, "Video Minimize");
        }
    }

    @Override public void onCastStarted(MediaInfo castInfo, long resumePosition) {

        // Falls back to an empty id when no channel is current, so the cast item is still built.
        String channelId = currentChannel != null ? currentChannel.getChannelId() : "";

        showFeedback();

        BaseActivity.castManager.setCastItem(new CastMediaItem(
            castInfo, resumePosition, true, true, channelId, "Channels"));


        // The local player is shrunk before the cast manager starts casting the same media info.
        minimizePlayer();

        CastManager.getInstance()
                .castVideo(hostActivity, 0,
                        castInfo,
                        true,null);


    }

    @Override public void onFinishRequested(boolean isFinished) {
        // A true value records the request and shows the overlay at once, and updateOverlays keeps
        // reshowing it while the flag stays true. False only clears the flag.
        this.concurrencyRequested = isFinished;
        if (concurrencyRequested) {
            showConcurrencyOverlay();
        }
    }

    /**
     * Binds straight against the activity's views instead of the page's, and ButterKnife's
     * required bindings throw if those ids are absent.
     */
    static class ChannelDetailsHolder {

        @BindView(R.id.header_text) TextView headerText;
        @BindView(R.id.desc_text) TextView descText;

        public ChannelDetailsHolder(Activity activity) {
            ButterKnife.bind(this, activity);
        }

        public void updateDetails(ChannelItem channel) {
            headerText.setText(channel.getChannelName());
            descText.setText(channel.getCurrentProgramDescription());
        }
    }

    // Keeps the player at a 16:9 ratio of its width.
    private View.OnLayoutChangeListener layoutChangeListener = new View.OnLayoutChangeListener() {
        @Override
        public void onLayoutChange(View view, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
            ViewGroup.LayoutParams lp = mPlayerWrapperView.getLayoutParams();
            // Only the height is derived from the new bounds. Example: 1080 wide gives 9 × 1080 /
            // 16 = 607, since integer division drops the .5.
            lp.height = 9 * (right - left) / 16;
            mPlayerWrapperView.setLayoutParams(lp);
        }
    };
}
