/*
 * Abstract base activity for a program details page: it loads one program by id, shows its details
 * and a list of related programs, and hosts an inline video player that can go full screen or be
 * cast. onCreate builds either the tablet split layout or the phone scroll layout, creates the
 * Data holder with createProgramData and calls loadProgram. loadProgram chains fetchProgram, the
 * subclass's buildProgramObservable and, when logged in, the watchlist lookup;
 * getRightListSubscriber then starts the related-program list and the subclass display hooks.
 * onPause cuts off an unfinished load and onResume resubscribes to the cached observable. The
 * shared playerInfo drives how the player fragment is recreated, paused and sized.
 */
package tv.accedo.astro.detailpage.program;

import android.app.ProgressDialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.facebook.drawee.view.SimpleDraweeView;
import com.google.android.gms.cast.MediaInfo;
import com.google.android.gms.cast.framework.CastContext;
import com.google.android.gms.cast.framework.CastState;
import com.google.android.gms.cast.framework.CastStateListener;
import com.tribe.mytribe.R;

import java.util.HashMap;
import java.util.List;

import hu.accedo.commons.callback.ResponseHandler;
import rx.Observable;
import rx.Subscriber;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.functions.Func0;
import rx.functions.Func1;
import rx.functions.Func2;
import rx.schedulers.Schedulers;
import rx.subscriptions.CompositeSubscription;

import tv.accedo.astro.analytics.clevertap.CleverTapEvents;
import tv.accedo.astro.analytics.gtm.GtmEvent;
import tv.accedo.astro.analytics.gtm.GtmUtils;
import tv.accedo.astro.application.BaseActivity;
import tv.accedo.astro.application.BaseNavigationActivity;
import tv.accedo.astro.chromecast.CastManager;
import tv.accedo.astro.chromecast.CastMediaItem;
import tv.accedo.astro.common.listeners.Refreshable;
import tv.accedo.astro.common.model.playlist.PlayListItem;
import tv.accedo.astro.common.model.programs.BaseProgram;
import tv.accedo.astro.common.model.programs.Trailer;
import tv.accedo.astro.common.model.userlist.UserListItem;
import tv.accedo.astro.common.utils.DialogHelper;
import tv.accedo.astro.common.utils.MessageUtils;
import tv.accedo.astro.common.utils.ReactiveUtils;
import tv.accedo.astro.common.utils.ViewUtils;
import tv.accedo.astro.common.view.CustomTextView;
import tv.accedo.astro.common.view.FeedbackLayout;
import tv.accedo.astro.common.view.LeftContentRightListLayout;
import tv.accedo.astro.common.view.header.AbstractHeaderView;
import tv.accedo.astro.config.LanguageManager;
import tv.accedo.astro.player.PlayerActionListener;
import tv.accedo.astro.player.PlayerInfo;
import tv.accedo.astro.player.PlayerSubscriptionManger;
import tv.accedo.astro.player.TribePlayerFragment;
import tv.accedo.astro.recentlywatch.WatchedEntry;
import tv.accedo.astro.repository.AppLinkRepository;
import tv.accedo.astro.repository.AppStateRepository;
import tv.accedo.astro.repository.AuthRepository;
import tv.accedo.astro.repository.BookmarkRepository;
import tv.accedo.astro.repository.ThePlatformRepository;
import tv.accedo.astro.repository.WatchListRepository;
import tv.accedo.astro.share.ShareContent;
import tv.accedo.astro.share.ShareUtils;

/**
 * Base class for the program details page
 */
public abstract class ProgramDetailsActivity<Data extends ShareData, ProgramType extends BaseProgram> extends BaseNavigationActivity implements Refreshable {
    private Subscription watchSubscription;
    private ScrollView scrollView;
    private FeedbackLayout feedbackLayout;

    /**
     * Bound by the first ButterKnife.bind in onCreate and may be null, so onCreate falls back to
     * the phone layout and the right-list helpers return null or do nothing.
     */
    @BindView(R.id.leftContentRightListLayout)
    LeftContentRightListLayout leftContentRightListLayout;
    /**
     * Recreated by createProgramData in onCreate and reloadProgram; fetchProgram's doOnNext stores
     * the loaded program into it before the subclass builds its view data.
     */
    private Data programData;
    private Subscription programListSubscription;
    private Subscription programSubscription;
    /**
     * Set by onPause when it cuts off an unfinished program load, so onResume subscribes again to
     * programObservable, which is cached, instead of starting a new fetch.
     */
    private boolean programLoadPending = false;
    private Observable<Data> programObservable;
    /**
     * Related programs kept after the first successful load; loadProgramList emits this list when
     * it is non-null and calls fetchRelatedPrograms only while it is null.
     */
    private List<ProgramType> programList;
    /**
     * State of the current or last playback (source, program, trailer flag, paused and full-screen
     * flags); null means there is no player session to restore, and several methods then skip or
     * stop the player.
     */
    private PlayerInfo playerInfo;
    private PlayerSubscriptionManger playerSubscriptionManager;
    /**
     * Inline player size taken from the detail header the first time measurePlayerSize runs; 0
     * means not yet measured, and exitFullScreen restores the container to these values.
     */
    private int playerHeight = 0;
    private int playerWidth = 0;

    protected Subscription dataSubscription;
    private CastContext castContext3;
    private CastStateListener castStateListener3;
    /**
     * Holds every subscription passed to addSubscription, and onDestroy cancels all of them
     * together.
     */
    private final CompositeSubscription subscriptions = new CompositeSubscription();
    protected boolean needsRefresh = false;
    private ProgressDialog progressDialog;

    /**
     * Set in onResume on tablets when a player fragment exists but there is no playerInfo, after
     * the fragment has been told it is closed.
     */
    public boolean playerStopped = false;

    /**
     * The order of steps matters: the first bind must happen before leftContentRightListLayout is
     * checked, the content layout must be inflated before getHolder() is bound, and programData
     * must exist before the recently-watched subscription and loadProgram read it.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setBackNavigation();
        inflateContent(R.layout.activity_program_details);
        ButterKnife.bind(this);
        initCastContext();
        if (isTablet2 && leftContentRightListLayout != null) {
            leftContentRightListLayout.setContent(getContentLayoutResId());
            leftContentRightListLayout.setRightListHeader(getPageName());
        } else {
            scrollView = (ScrollView) findViewById(R.id.scrollview);
            LayoutInflater.from(this).inflate(getContentLayoutResId(), scrollView, true);
            feedbackLayout = (FeedbackLayout) findViewById(R.id.feedback_layout);
        }

        // The program id and show guid come from the launching intent; either extra may be absent,
        // and createProgramData receives null in that case.
        programData = createProgramData(getIntent().getStringExtra("extraProgramId"), getIntent().getStringExtra("SHOW_GUID"));

        ButterKnife.bind(getHolder(), this);

        setToolbarTitle(getPageName());

        // Every recently-watched entry is matched against this page: show pages compare the entry
        // title with the state's text, other pages compare it with the loaded program's guid, and
        // a match updates the resume position with the timestamp cast to int.
        addSubscription(BookmarkRepository.getInstance().getRecentlyWatched().subscribe(new Action1() {
            @Override
            public void call(Object o) {
                onWatchedEntry((WatchedEntry) o);
            }

            public void onWatchedEntry(WatchedEntry entry) {
                try {
                    if (ProgramDetailsActivity.this instanceof ShowDetailPageActivity) {
                        ShowDetailPageActivity.ShowDetailState state = (ShowDetailPageActivity.ShowDetailState) getProgramData();
                        if (state != null && entry.getTitle().equals(state.getText())) {
                            updateResumePosition((int) entry.getTimestamp());
                        }

                    } else if ((((Data) ProgramDetailsActivity.this.getProgramData()).getProgram() != null && entry.getTitle().equals(((Data) ProgramDetailsActivity.this.getProgramData()).getProgram().getGuid()))) {
                        updateResumePosition((int) entry.getTimestamp());
                    }
                } catch (NumberFormatException e) {
                    e.printStackTrace();
                }
            }
        }, Throwable::printStackTrace));

        loadProgram();

        // The share link is first converted through AppLinkRepository; on success the converted
        // text is shared, and on error the raw link is shared instead, with the progress dialog
        // dismissed first on both paths.
        shareButton.setOnClickListener(view -> {
            BaseProgram program = getCurrentProgram();
            ShareContent shareContent = ShareUtils.fromBaseProgram(program);

            if (shareContent != null) {
                showProgress(true);
                GtmUtils.programUserActionBuilder(program)
                        .eventAction("Share The Love")
                        .send();
                addSubscription(AppLinkRepository.getInstance()
                        .convertUrl(shareContent.getTitle(), shareContent.getLink(), shareContent.getDescription(), shareContent.getId(), shareContent.getImageUrl())
                        .subscribe(s -> {
                            showProgress(false);
                            ShareUtils.shareText(this, s);
                            return;
                        }, throwable -> {
                            showProgress(false);
                            ShareUtils.shareText(this, shareContent.getLink());
                            return;
                        }));
            } else {
                MessageUtils.showSnackbar("Sorry, this share is not available.");
            }
        });
    }

    /**
     * The route button is shown when devices are available, and the listener built here is only
     * registered in onResume and removed in onPause; an exception thrown before castContext3 is
     * assigned leaves it null, and both lifecycle methods then skip the listener.
     */
    private void initCastContext()
    {
        try {
            if (CastManager.isPlayServicesAvailable(this)) {

                if(CastManager.getInstance().getCastState2()!= CastState.NO_DEVICES_AVAILABLE) {
                    mediaRouteButton.setVisibility(View.VISIBLE);
                }
                castContext3 = CastContext.getSharedInstance(this);
                castStateListener3 = new CastStateListener() {
                    @Override
                    public void onCastStateChanged(int newState) {
                        CastManager.getInstance().onCastStateChanged(newState);
                        mediaRouteButton.setVisibility((newState != CastState.NO_DEVICES_AVAILABLE) ? View.VISIBLE : View.GONE);
                    }
                };

            }
        }catch(Exception e)
        {

        }
    }

    /**
     * Only a successful result for request code 1001 that carries both a program and a playlist
     * item sends the Add to Playlist event; every result is still passed on to super.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == 1001 && resultCode == RESULT_OK) {
            BaseProgram program = (BaseProgram) data.getSerializableExtra("program");
            PlayListItem playListItem = (PlayListItem) data.getSerializableExtra("item");
            if (program != null && playListItem != null) {
                GtmUtils.programUserActionBuilder(program).screenName(getAnalyticsScreenName())
                        .eventCategory(getAnalyticsCategory())
                        .eventAction("Add to Playlist")
                        .eventLabel("My Playlists | " + playListItem.getTitle())
                        .contentType("Playlist")
                        .send();
            }
        }

        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Back first leaves full screen, and only a second press with the player inline (or no player)
     * leaves the activity.
     */
    @Override public void onBackPressed() {
        if (getPlayerFragment() != null && getPlayerFragment().isFullScreen()) {
            setFullScreen(false);
        } else {
            super.onBackPressed();
        }
    }

    /**
     * Object that ButterKnife binds against this activity's views once the subclass content layout
     * has been inflated.
     */
    protected abstract Object getHolder();

    /**
     * Receives the recently-watched timestamp of a matching entry, already truncated to int.
     */
    protected abstract void updateResumePosition(int seekTime);

    /**
     * Raised by fetchProgram when isValidProgram rejects the loaded program, and delivered to
     * onProgramError through the right-list subscriber.
     */
    protected static class ProgramDetailException extends RuntimeException {
        public ProgramDetailException() {

        }

        public ProgramDetailException(String detailMessage) {
            super(detailMessage);
        }

        public ProgramDetailException(String detailMessage, Throwable throwable) {
            super(detailMessage, throwable);
        }

        public ProgramDetailException(Throwable throwable) {
            super(throwable);
        }
    }

    protected void addSubscription(Subscription sub) {
        if (sub == null) {
            return;
        }
        // an already finished subscription is replaced by an empty placeholder
        Subscription subscription = sub.isUnsubscribed() ? new CompositeSubscription() : sub;
        // After onDestroy has unsubscribed the composite, RxJava unsubscribes anything added later
        // straight away, so late subscriptions cannot outlive the activity.
        subscriptions.add(subscription);
    }

    /**
     * Phone layout only; posting the scroll lets the pending layout pass run first, so the jump to
     * the top happens after newly bound details have been measured.
     */
    protected void scrollToTop() {
        if (!isTablet2) {
            scrollView.post(new Runnable() {
                @Override
                public void run() {
                    scrollView.scrollTo(0, 0);
                }
            });
        }
    }

    /**
     * dataSubscription belongs to subclasses and is dropped here before the new id replaces
     * programData; loadProgram itself cancels the previous program subscription.
     */
    protected void reloadProgram(String programId, String showGuid) {
        ReactiveUtils.unsubscribeQuietly(dataSubscription);
        programData = createProgramData(programId, showGuid);
        loadProgram();
    }

    /**
     * These right-list helpers return null or do nothing on the phone layout, where
     * leftContentRightListLayout is not bound.
     */
    protected RecyclerView getRightList() {
        if (null != leftContentRightListLayout) {
            return leftContentRightListLayout.getRightList();
        }
        return null;
    }

    protected CustomTextView getRightHeader() {
        if (null != leftContentRightListLayout) {
            return leftContentRightListLayout.getRightHeader();
        }
        return null;
    }

    protected void hideRightLayout() {
        if (null != leftContentRightListLayout) {
            leftContentRightListLayout.getRightLayout().setVisibility(View.GONE);
        }
    }

    private void showRightLayout() {
        if (null != leftContentRightListLayout) {
            leftContentRightListLayout.getRightLayout().setVisibility(View.VISIBLE);
        }
    }

    /**
     * The phone layout shows progress through the feedback layout inside the scroll view, and the
     * tablet layout shows it in the split layout.
     */
    protected void showLoading() {
        if (!isTablet2) {
            feedbackLayout.showProgress();
        } else {
            leftContentRightListLayout.showLoading();
        }
    }

    protected void hideLoading() {
        if (!isTablet2) {
            feedbackLayout.showContent();
        } else {
            leftContentRightListLayout.hideLoading();
        }
    }

    /**
     * Fetch runs on the io scheduler and results arrive on the main thread; cache() lets onResume
     * resubscribe and replay the result instead of repeating the network calls.
     */
    protected void loadProgram() {
        showLoading();
        hideOverlays();

        programObservable = fetchProgram().flatMap(new Func1() {
            @Override
            public Object call(Object o) {
                return withUserListItem((BaseProgram) o);
            }

            // When logged in, zip waits for both the watchlist lookup and the subclass data and
            // copies the found item's id onto the program; a missing item (null) leaves the
            // program unchanged, and logged-out users skip the lookup.
            public Observable<Data> withUserListItem(final BaseProgram program) {
                if (AuthRepository.getInstance().isLoggedIn()) {
                    return Observable.zip(loadUserListItem(),
                            buildProgramObservable(program), new Func2<UserListItem, Data, Data>() {
                                @Override
                                public Data call(UserListItem item, Data data) {
                                    if (item != null) {
                                        data.getProgram().setUserListItemId(item.getId());
                                    }
                                    return data;
                                }
                            });
                } else {
                    return buildProgramObservable(program);
                }
            }
        }).cache().subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread());

        // The previous subscriber is dropped so a slower earlier load cannot overwrite the page
        // after a reload.
        if (programSubscription != null) {
            programSubscription.unsubscribe();
        }

        programSubscription = programObservable.subscribe(getRightListSubscriber());
    }

    /**
     * defer reads programList at subscribe time rather than when the chain is built, so a list
     * cached by an earlier load is reused without calling fetchRelatedPrograms again.
     */
    private void loadProgramList() {
        programListSubscription = Observable.defer(new Func0() {
            @Override
            public Object call() {
                return cachedProgramList();
            }

            public Observable<List<ProgramType>> cachedProgramList() {
                return Observable.just(programList);
            }
        }).flatMap(new Func1() {
            @Override
            public Object call(Object o) {
                return listOrFetch((List) o);
            }

            public Observable<List<ProgramType>> listOrFetch(List<ProgramType> programTypes) {
                return programTypes != null ? Observable.just(programTypes) : fetchRelatedPrograms(programData.getProgram());
            }
        }).subscribe(new Subscriber() {
            @Override
            public void onNext(Object o) {
                onProgramListLoaded((List) o);
            }

            public void onProgramListLoaded(List<ProgramType> programList1) {
                programList = programList1;
                ProgramDetailsActivity.this.showProgramList(programList1);
            }

            @Override
            public void onError(Throwable throwable) {
                // Related-list failures go to onLoadError, which is separate from onProgramError
                // used for the main program load.
                ProgramDetailsActivity.this.onLoadError(throwable);
            }

            @Override
            public void onCompleted() {

            }
        });
    }

    /**
     * Looks up the program's guid in the watchlist and marks programData enabled when an item
     * exists; any error becomes a single null item so the zip in loadProgram still emits the
     * program data.
     */
    protected Observable<UserListItem> loadUserListItem() {
        return WatchListRepository.getInstance().findItemAsync(getProgramData().getProgram().getGuid()).doOnNext(new Action1() {
            @Override
            public void call(Object o) {
                onUserListItemLoaded((UserListItem) o);
            }

            public void onUserListItemLoaded(UserListItem item) {
                programData.setEnabled(item != null);
            }
        }).onErrorResumeNext(Observable.just((UserListItem) null));
    }

    protected Data getProgramData() {
        return programData;
    }

    /**
     * Default handling shows the exception message; subclasses may override to react differently
     * to invalid or failed loads.
     */
    protected void onProgramError(Throwable e) {
        showErrorMessage(e.getMessage());
    }

    /**
     * Wraps the callback-based repository call in an observable: a program that passes
     * isValidProgram is tracked, emitted and completed, a rejected one fails with
     * ProgramDetailException, and a repository failure goes straight to onError.
     */
    protected Observable<BaseProgram> fetchProgram() {
        return Observable.create(new Observable.OnSubscribe() {
            @Override
            public void call(Object o) {
                loadProgramInto((Subscriber) o);
            }

            public void loadProgramInto(final Subscriber<? super BaseProgram> subscriber) {
                ThePlatformRepository.getInstance().getProgram(programData.getRequestedId(), new ResponseHandler() {
                    @Override
                    public void execute(Object o) {
                        onProgramLoaded((BaseProgram) o);
                    }

                    public void onProgramLoaded(BaseProgram program) {
                        // The screen analytics event is sent for every response before validation,
                        // so it also fires for programs that are then rejected.
                        GtmUtils.applyProgramToEventBuilder(GtmEvent.builder(), program)
                                .screenName(getAnalyticsScreenName())
                                .contentType("")
                                .send();
                        if (isValidProgram(program)) {
                            CleverTapEvents.trackProgramViewed(program);
                            subscriber.onNext(program);
                            subscriber.onCompleted();
                        } else {
                            subscriber.onError(new ProgramDetailException("invalid program data"));
                        }
                    }
                }, subscriber::onError);
            }
        }).doOnNext((Action1<BaseProgram>) program -> programData.setProgram(program));
    }

    /**
     * Default rule accepts any non-null program; subclasses can make it stricter, and a false
     * result ends the load with an error.
     */
    protected boolean isValidProgram(BaseProgram program) {
        return program != null;
    }

    /**
     * Turns the fetched program into the Data that the right-list subscriber displays; when logged
     * in, the emitted Data must return a non-null program because the zip sets its user-list id.
     */
    abstract protected Observable<Data> buildProgramObservable(BaseProgram baseProgram);

    /**
     * Receives the related list on each loadProgramList result, including the cached list on later
     * loads.
     */
    abstract protected void showProgramList(List<ProgramType> mostWatchedPrograms);

    /**
     * Called on the main thread for each non-null Data, just before bindProgramHeader.
     */
    abstract protected void showProgramDetails(Data dataa);

    /**
     * Only called while programList is null; its errors reach onLoadError.
     */
    abstract protected Observable<List<ProgramType>> fetchRelatedPrograms(BaseProgram baseProgram);

    /**
     * Called with intent extras in onCreate and with explicit values in reloadProgram;
     * fetchProgram reads getRequestedId from the result.
     */
    abstract protected Data createProgramData(String id, String showGuid);

    abstract protected void bindProgramHeader(Data data);

    abstract protected void showErrorMessage(String message);

    abstract protected void onLoadError(Throwable e);

    abstract protected String getPageName();

    /**
     * Start position used by castMedia for non-trailer content when the local player is not
     * playing.
     */
    abstract protected int getCastStartPosition();

    abstract protected void loadHeaderProgress();

    /**
     * Steps run in this order: a requested refresh relaunches the matching detail page for the
     * current program, the cast listener is registered, tablet player state is restored, then
     * after super the analytics screen event, any pending program load and any stored option-menu
     * action are handled.
     */
    @Override protected void onResume() {
        if (getCurrentProgram() != null && needsRefresh) {
            needsRefresh = false;
            if (this instanceof ShowDetailPageActivity) {
                ShowDetailPageActivity.launch(this, getCurrentProgram(), true);
            } else if (this instanceof MovieDetailsActivity) {
                MovieDetailsActivity.start(this, getCurrentProgram(), true);
            } else if (this instanceof EpisodeDetailsActivity) {
                EpisodeDetailsActivity.start(this, getCurrentProgram().getId(), null, getCurrentProgram().getGuid(), getCurrentProgram().getTitle(), true);
            }
        }

        if (CastManager.isPlayServicesAvailable(this)&& castContext3!= null) {
            castContext3.addCastStateListener(castStateListener3);
        }

        // On tablets an existing player fragment is asked to restart; with no playerInfo to
        // restore it is told it is closed, and a fragment without an action listener makes the
        // subclass show playback as unavailable.
        if (isTablet2 && getPlayerFragment() != null) {
            getPlayerFragment().requestRestart();
            if (playerInfo == null) {
            	getPlayerFragment().notifyClosed();
                playerStopped = true;
            }

            if (getPlayerFragment().hasNoActionListener()) {
                onPlaybackUnavailable();
            }
        }

        super.onResume();

        GtmEvent.sendEvent(getAnalyticsScreenName(), getAnalyticsCategory());

        // Replays the load that onPause cut off; programObservable is cached, so no second fetch
        // starts.
        if (programLoadPending && programObservable != null) {
            programLoadPending = false;
            programSubscription = programObservable.subscribe(getRightListSubscriber());
        }

        // A stored option-menu action is replayed for the current program only when
        // isSubscribed2() is false, then cleared so it runs once.
        AppStateRepository appState = AuthRepository.getInstance();
        if (appState.getOptionMenuItem() != null && !appState.isSubscribed2()) {
            appState.getOptionMenuItem().onOptionMenuItemClicked(this, appState.getCurrentProgram());
            appState.clearOptionMenu();
        }
    }

    /**
     * On tablets the live player state is copied into playerInfo so onResume and later fragment
     * commits restore position, pause and full-screen state; an unfinished program load is cut off
     * and marked pending for onResume.
     */
    @Override protected void onPause() {
        if (CastManager.isPlayServicesAvailable(this)&& castContext3!= null) {
            castContext3.removeCastStateListener(castStateListener3);
        }
        if (ViewUtils.isTablet(getResources()) && playerInfo != null && getPlayerFragment() != null) {
            setPlayerInfo(getPlayerFragment().copyPlayerInfo());
        }
        super.onPause();

        if (programSubscription != null && !programSubscription.isUnsubscribed()) {
            programSubscription.unsubscribe();
            programLoadPending = true;
        }
    }

    public Uri getThumbnailUri() {
        if (programData != null && programData.getProgram() != null) {
            return programData.getProgram().getDefaultThumnailUri();
        } else {
            return null;
        }
    }

    /**
     * Returns programData.getUrl() once a program has been loaded, and null before that.
     */
    public String getProgramId() {
        if (programData != null && programData.getProgram() != null) {
            return programData.getUrl();
        } else {
            return null;
        }
    }

    /**
     * Null until fetchProgram has stored a program, so callers such as onResume and onDestroy
     * check it first.
     */
    public BaseProgram getCurrentProgram() {
        if (programData != null && programData.getProgram() != null) {
            return programData.getProgram();
        } else {
            return null;
        }
    }

    /**
     * Releases the player entitlement checker, cancels every tracked subscription, dismisses any
     * progress dialog and clears the stored option-menu action; on tablets a Navi Away event is
     * sent when a program was loaded.
     */
    @Override protected void onDestroy() {
        if (playerSubscriptionManager != null) {
            playerSubscriptionManager.release();
        }
        subscriptions.unsubscribe();
        showProgress(false);
        ReactiveUtils.unsubscribeQuietly(programListSubscription);
        ReactiveUtils.unsubscribeQuietly(watchSubscription);

        AuthRepository.getInstance().clearOptionMenu();
        if (getCurrentProgram() != null && isTablet2) {
            GtmUtils.programEventBuilder(getCurrentProgram())
                    .userAction()
                    .eventCategory("Video Action")
                    .eventAction("Navi Away")
                    .eventLabel("Navi Away")
                    .send();
        }
        super.onDestroy();
    }

    /**
     * Each emitted Data shows the share button, starts the related list and hides loading; a
     * pending needAutoPlay extra is removed before onNewIntent so the same intent cannot trigger
     * autoplay again on a later load, and details and header are bound only for non-null data.
     */
    protected Subscriber<Data> getRightListSubscriber() {
        return new Subscriber<Data>() {
            @Override
            public void onNext(Data shareData) {
                onDataLoaded(shareData);
            }

            public void onDataLoaded(Data shareData) {
                shareButton.setVisibility(View.VISIBLE);
                loadProgramList();
                hideLoading();
                boolean needAutoPlay = getIntent().getBooleanExtra("needAutoPlay", false);
                if (needAutoPlay) {
                    DialogHelper.releaseActivity(ProgramDetailsActivity.this);
                    Intent i = getIntent();
                    i.removeExtra("needAutoPlay");
                    onNewIntent(i);
                }
                if (shareData != null) {
                    showProgramDetails(shareData);
                    bindProgramHeader(shareData);
                }

                scrollToTop();
            }

            @Override
            public void onError(Throwable throwable) {
                ProgramDetailsActivity.this.onProgramError(throwable);
            }

            @Override
            public void onCompleted() {

            }
        };
    }

    /**
     * True only when the first media entry has a non-null URL; a null program, a null or empty
     * media list or any other exception gives false.
     */
    public boolean hasPlayableMedia(BaseProgram program) {
        try {
            if (program.getMedias().get(0).getUrl() != null) {
                return true;
            }
        } catch (Exception e) {
            return false;
        }

        return false;
    }

    /**
     * Found by the "VOD_PLAYER" tag that commitPlayerFragment uses, so it is null whenever no
     * player has been committed or it was removed.
     */
    protected TribePlayerFragment getPlayerFragment() {
        return (TribePlayerFragment) getSupportFragmentManager().findFragmentByTag("VOD_PLAYER");
    }

    /**
     * Runs on the UI thread: the player is minimized without analytics, playerInfo is cleared, and
     * only when a fragment exists is it removed, with the description and header shown again and
     * the player container hidden.
     */
    public void showDescriptionAndRemovePlayer() {
        try {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    minimizePlayer(false);
                    onMinimized();
                    setPlayerInfo((PlayerInfo) null);

                    if (getPlayerFragment() != null) {
                        getSupportFragmentManager().beginTransaction().remove(getPlayerFragment()).commitAllowingStateLoss();

                        if (findViewById(R.id.description_frame) != null) {
                            findViewById(R.id.description_frame).setVisibility(View.VISIBLE);
                        }
                        if (findViewById(R.id.player_container) != null) {
                            findViewById(R.id.player_container).setVisibility(View.GONE);
                        }
                        if (findViewById(R.id.detail_header) != null) {
                            findViewById(R.id.detail_header).setVisibility(View.VISIBLE);
                            findViewById(R.id.detail_header).bringToFront();
                        }
                    }
                }
            });
        } catch (Exception e) {

        }
    }

    /**
     * Restores the inline layout: the episode page collapses hidden_layout to 0 instead of showing
     * the right list, the container returns to the measured size, the header height is restored
     * only if it was measured, and the full-screen window flags are reversed.
     */
    public void exitFullScreen() {
        measurePlayerSize();

        if (feedbackLayout != null) {
            feedbackLayout.setPadding(0, 0, 0, 0);
        }

        if (!(this instanceof EpisodeDetailsActivity)) {
            showRightLayout();
        } else {
            if (findViewById(R.id.hidden_layout) != null) {
                findViewById(R.id.hidden_layout).getLayoutParams().height = 0;
            }
        }

        FrameLayout playerContainer = (FrameLayout) findViewById(R.id.player_container);

        if (playerContainer != null) {
            playerContainer.getLayoutParams().height = playerHeight;
            playerContainer.getLayoutParams().width = playerWidth;
            playerContainer.setVisibility(View.VISIBLE);
        }

        if (findViewById(R.id.detail_header) != null && playerHeight != 0) {
            findViewById(R.id.detail_header).getLayoutParams().height = playerHeight;
        }

        findViewById(R.id.toolbar).setVisibility(View.VISIBLE);

        onMinimized();

        Window window = getWindow();
        window.addFlags(WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN);
        window.clearFlags(WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS);
        window.clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        ViewUtils.setStableLayout(window, false);
    }

    /**
     * setFullScreen passes true while commitPlayerFragment and showDescriptionAndRemovePlayer pass
     * false, so only setFullScreen sends the Video Minimize event; the drawer is unlocked again
     * after leaving full screen.
     */
    private void minimizePlayer(boolean trackEvent) {
        if (playerInfo != null && playerInfo.getProgram() != null && trackEvent) {

            GtmUtils.applyProgramToEventBuilder(GtmEvent.builder(), playerInfo.getProgram())
                    .userAction()
                    .screenName(getAnalyticsScreenName())
                    .eventCategory("Video Action")
                    .eventAction("Video Minimize")
                    .eventLabel(playerInfo.getProgram().getTitle())
                    .send();

        }

        exitFullScreen();

        if (getNavigationActivity() != null) {
            getNavigationActivity().setDrawerLocked(false);
        }

        if (getPlayerFragment() != null) {
            getPlayerFragment().setFullscreen(false);
        }
    }

    /**
     * The first non-zero reading is kept; both enter and exit call this before resizing, so the
     * inline size is captured before enterFullScreen stretches the header to the screen height.
     */
    private void measurePlayerSize() {
        if (playerHeight == 0) {
            playerHeight = getDetailHeaderHeight();
            playerWidth = getDetailHeaderWidth();
        }
    }

    /**
     * The episode page keeps a 15 dp hidden_layout, e.g. density 2.0 gives 30 px; the right list
     * and toolbar are hidden, and the wrapper, container and header are set to the real display
     * size before the window switches to full screen and hides the system UI.
     */
    public void enterFullScreen() {
        measurePlayerSize();

        if (getPlayerFragment() != null) {
            getPlayerFragment().setFullscreen(true);
        }

        if (this instanceof EpisodeDetailsActivity) {
            if (findViewById(R.id.hidden_layout) != null) {
                findViewById(R.id.hidden_layout).getLayoutParams().height = (int) (getResources().getDisplayMetrics().density * 15f);
            }
        }

        if (feedbackLayout != null) {
            feedbackLayout.setPadding(0, 0, 0, 0);
        }

        hideRightLayout();

        View toolbar = findViewById(R.id.toolbar);
        Window window = getWindow();

        beforeEnterFullScreen();
        onEnlarged();
        toolbar.setVisibility(View.GONE);

        int screenHeight = ViewUtils.getRealDisplaySize(getApplicationContext()).y;
        int screenWidth = ViewUtils.getRealDisplaySize(getApplicationContext()).x;

        if (findViewById(R.id.player_wrapper) != null) {
            findViewById(R.id.player_wrapper).getLayoutParams().height = screenHeight;
        }

        FrameLayout playerContainer = (FrameLayout) findViewById(R.id.player_container);

        if (playerContainer != null) {
            playerContainer.getLayoutParams().height = screenHeight;
            playerContainer.getLayoutParams().width = screenWidth;
            playerContainer.setVisibility(View.VISIBLE);
        }

        if (findViewById(R.id.detail_header) != null) {
            findViewById(R.id.detail_header).getLayoutParams().height = screenHeight;
        }

        window.addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        window.addFlags(WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS);
        window.clearFlags(WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN);
        ViewUtils.hideSystemUi(window);
    }

    /**
     * Sends Video Enlarge only when trackEvent is true, then locks the drawer so a swipe cannot
     * open it over the full-screen player.
     */
    private void enlargePlayer(boolean trackEvent) {
        if (playerInfo != null && playerInfo.getProgram() != null && trackEvent) {

            GtmUtils.applyProgramToEventBuilder(GtmEvent.builder(), playerInfo.getProgram())
                    .userAction()
                    .screenName(getAnalyticsScreenName())
                    .eventCategory("Video Action")
                    .eventAction("Video Enlarge")
                    .eventLabel(playerInfo.getProgram().getTitle())
                    .send();
        }

        enterFullScreen();

        if (getNavigationActivity() != null) {
            getNavigationActivity().setDrawerLocked(true);
        }
    }

    protected abstract void onEnlarged();

    protected abstract void onMinimized();

    protected abstract void onPlaybackUnavailable();

    protected abstract int getContentLayoutResId();

    protected abstract void hideOverlays();

    /**
     * Hook called in enterFullScreen just before onEnlarged; the default does nothing.
     */
    protected void beforeEnterFullScreen() {
    }

    protected abstract String getAnalyticsCategory();

    protected abstract String getAnalyticsScreenName();

    /**
     * Uses the measured height once the header has been laid out, else its layout-param height,
     * and 0 when there is no header view.
     */
    private int getDetailHeaderHeight() {
        SimpleDraweeView detailHeader = (SimpleDraweeView) findViewById(R.id.detail_header);

        if (detailHeader == null) {
            return 0;
        }

        if (detailHeader.getMeasuredHeight() == 0) {
            return detailHeader.getLayoutParams().height;
        } else {
            return detailHeader.getMeasuredHeight();
        }
    }

    private int getDetailHeaderWidth() {
        SimpleDraweeView detailHeader = (SimpleDraweeView) findViewById(R.id.detail_header);

        if (detailHeader == null) {
            return 0;
        }

        if (detailHeader.getMeasuredWidth() == 0) {
            return detailHeader.getLayoutParams().width;
        } else {
            return detailHeader.getMeasuredWidth();
        }
    }

    /**
     * Resuming a trailer restarts the fragment directly without an entitlement check; otherwise a
     * new entitlement checker replaces the old one, progress shows on top, and its callback either
     * restarts the saved playback (resume) or starts playMedia.
     */
    public void playProgram(final PlayerActionListener listener, BaseProgram program, final String channelType, final boolean resume) {
        if (playerInfo != null && resume && playerInfo.isTrailer()) {
            startPlayerFragment(listener);
            return;
        }
        if (playerSubscriptionManager != null) {
            playerSubscriptionManager.release();
        }

        playerSubscriptionManager = new PlayerSubscriptionManger(this);
        // program1 keeps the argument, so onSubscribed plays it even when the entitlement check
        // below uses the program saved in playerInfo.
        final BaseProgram program1 = program;
        playerSubscriptionManager.setSubscriptionAction(new PlayerSubscriptionManger.playerSubscriptionAction() {
            @Override
            public void onSubscribed() {
                if (feedbackLayout != null) {
                    feedbackLayout.showContent();
                }

                if (resume) {
                    startPlayerFragment(listener);
                } else {
                    playMedia(listener, program1, channelType);
                }
            }

            @Override
            public void onNotSubscribed() {
                if (feedbackLayout != null) {
                    feedbackLayout.showContent();
                }
            }

            @Override
            public void onSubscriptionError() {
                if (feedbackLayout != null) {
                    feedbackLayout.showContent();
                }
            }
        });

        if (feedbackLayout != null) {
            feedbackLayout.showProgressOnTop();
        }

        if (playerInfo != null && resume) {
            program = playerInfo.getProgram();
        }

        // A null program, whether from the argument or from playerInfo, skips the entitlement
        // check and makes the subclass show playback as unavailable.
        if (program != null) {
            playerSubscriptionManager.checkEntitlement(program);
        } else {
            onPlaybackUnavailable();
        }
    }

    /**
     * Builds a fresh fragment from the saved playerInfo with resumePending true; if the current
     * fragment is full screen, playerInfo is marked full screen so the new one opens the same way.
     */
    private void startPlayerFragment(final PlayerActionListener listener) {
        if (playerInfo == null) {
            return;
        }

        TribePlayerFragment fragment = TribePlayerFragment.newInstance(getIntent().getExtras(), playerInfo);

        if (getPlayerFragment() != null && getPlayerFragment().isFullScreen()) {
            playerInfo.setFullScreen(true);
        }

        commitPlayerFragment(fragment, listener, true);
    }

    /**
     * Works only after a program has loaded. A trailer is sent as a live stream starting at 0,
     * while other content is sent as buffered and starts at the local player's position when it is
     * playing, otherwise at getCastStartPosition(); the local player is then told it is closed.
     */
    public void castMedia(String sid, BaseProgram program, long currentPosition, boolean isTrailer) {
        if (programData != null && programData.getProgram() != null) {
            String language = new LanguageManager(this).getLanguageOption().getCode();
            String title = program.getTitle();
            String applicationId = CastManager.getDeviceId2(this);
            String imagePath = "";
            if (programData.getProgram().getDefaultThumnailUri() != null) {
                imagePath = programData.getProgram().getDefaultThumnailUri().toString();
            }

            if (isTrailer) {
                MediaInfo mMediaInfo = CastManager.buildMediaInfo(imagePath, title, program.getGuid(), CastManager.getMpxToken(), sid,
                        String.valueOf(currentPosition), MediaInfo.STREAM_TYPE_LIVE, "", language, program.getFirstGenreTag(), GtmUtils.programTypeName(program), program.getId(), applicationId);
                if (BaseActivity.castManager != null) {
                    BaseActivity.castManager.setCastItem(new CastMediaItem(mMediaInfo, 0L, true, isTrailer, program.getGuid(), "TV Shows"));
                }
                CastManager.getInstance().castVideo(this, 0, mMediaInfo, true, null);
                try {
                    if (getPlayerFragment() != null) {
                        getPlayerFragment().notifyClosed();
                    }
                } catch (Exception e) {

                }
            } else {
                int position = 0;
                if (getPlayerFragment() != null && getPlayerFragment().isPlaying()) {
                    position = Integer.parseInt(String.valueOf(getPlayerFragment().getCurrentPosition()));
                } else {
                    position = getCastStartPosition();
                }

                MediaInfo mMediaInfo = CastManager.buildMediaInfo(imagePath, title, program.getGuid(), CastManager.getMpxToken(), sid,
                        String.valueOf(currentPosition), MediaInfo.STREAM_TYPE_BUFFERED, "", language, program.getFirstGenreTag(), GtmUtils.programTypeName(program), program.getId(), applicationId);
                if (BaseActivity.castManager != null) {
                    BaseActivity.castManager.setCastItem(new CastMediaItem(mMediaInfo, 0L, true, isTrailer, program.getGuid(), "TV Shows"));
                }
                CastManager.getInstance().castVideo(this, position, mMediaInfo, true, null);
                try {
                    if (getPlayerFragment() != null) {
                        getPlayerFragment().notifyClosed();
                    }
                } catch (Exception e) {

                }
            }
        }
    }

    /**
     * The trailer source is the "url" of the first release of its first content entry; a null
     * trailer gives an empty sid, which shows an error when casting and is still used to build the
     * local PlayerInfo otherwise.
     */
    public void playTrailer(final PlayerActionListener actionListener, Trailer trailer, BaseProgram program, final String channelType, final String channelId) {
        if (actionListener == null) {
            return;
        }

        String tempSid = "";
        if (trailer != null) {
            HashMap<String, String> activeRelease = trailer.getContent().get(0).getReleases().get(0);
            tempSid = activeRelease.get("url");
        }
        final String sid = tempSid;

        if (CastManager.isConnected(this)) {
            if (!sid.equals("")) {
                castMedia(sid, program, trailer.getContent().get(0).getDuration(), true);
            } else {
                DialogHelper.showError();
            }

        } else {
            showPlayerLayout(true);
            String imagePath = "";
            if (program.getDefaultThumnailUri() != null) {
                imagePath = program.getDefaultThumnailUri().toString();
            }
            // Builds a fresh PlayerInfo flagged as a trailer and not full screen, then commits the
            // player with resumePending false.
            setPlayerInfo(new PlayerInfo(sid, channelType, "", null, channelId, program.getTitle(), program.getGuid(), program.getFirstGenreTag(), "vod",
                    true, program.getAstro$featureAudioLanguages(), imagePath, false, true, false, program.getId(),
                    program.getDescription(), (long) program.getDuration(), program.getGenreTagsWithPipeSign(), program));
            Bundle extras = getIntent().getExtras();
            TribePlayerFragment fragment = TribePlayerFragment.newInstance(extras, playerInfo);

            commitPlayerFragment(fragment, actionListener, false);
        }
    }

    /**
     * Needs a listener and a playable first media URL; when a cast session is connected that URL
     * and the program duration go to castMedia, otherwise the inline player is started.
     */
    public void playMedia(final PlayerActionListener actionListener, BaseProgram program, final String channelId) {
        if ((actionListener == null) || !hasPlayableMedia(program)) {
            return;
        }

        if (CastManager.isConnected(this)) {
            castMedia(program.getMedias().get(0).getUrl(), program, (long) program.getDuration(), false);
        } else {
            showPlayerLayout(false);
            String imagePath = "";
            if (program.getDefaultThumnailUri() != null) {
                imagePath = program.getDefaultThumnailUri().toString();
            }
            // The previous playerInfo's full-screen flag is carried over, so switching media while
            // full screen keeps the new player full screen.
            boolean fullScreen = false;
            if (playerInfo != null) {
                fullScreen = playerInfo.isFullScreen();
            }
            setPlayerInfo(new PlayerInfo(program.getMedias().get(0).getUrl(), ".mpd", "", null,
                    channelId, program.getTitle(), program.getGuid(), program.getFirstGenreTag(), "vod", false,
                    program.getAstro$featureAudioLanguages(), imagePath, false, true, fullScreen,
                    program.getId(), program.getDescription(), (long) program.getDuration(), program.getGenreTagsWithPipeSign(), program));
            Bundle extras = getIntent().getExtras();
            TribePlayerFragment fragment = TribePlayerFragment.newInstance(extras, playerInfo);
            commitPlayerFragment(fragment, actionListener, false);
        }
    }

    /**
     * Hides the description, sizes the player wrapper to the detail header height and brings it
     * forward, then updates which play controls are shown.
     */
    private void showPlayerLayout(boolean forTrailer) {

        FrameLayout descriptionFrame = (FrameLayout) findViewById(R.id.description_frame);
        if (descriptionFrame != null) {
            descriptionFrame.setVisibility(View.GONE);
        }

        LinearLayout playerWrapper = (LinearLayout) findViewById(R.id.player_wrapper);
        if (playerWrapper != null) {
            playerWrapper.getLayoutParams().height = getDetailHeaderHeight();
            playerWrapper.setVisibility(View.VISIBLE);
            playerWrapper.bringToFront();
        }

        updatePlaybackControls(forTrailer);

    }

    /**
     * Returns the trailer flag of the current playback, read from playerInfo, or else from the
     * fragment; with neither, the exception from the missing fragment is caught and false is
     * returned.
     */
    protected boolean isPlaybackActive() {
        if (playerInfo != null) {
            return playerInfo.isTrailer();
        } else {
            try {
                return getPlayerFragment().isTrailer();
            } catch (Exception e) {
                return false;
            }
        }
    }

    public void updatePlaybackControls(boolean forTrailer) {

        updatePlaybackViews(forTrailer);
    }

    public void refreshPlaybackControls() {
        updatePlaybackViews(isPlaybackActive());
    }

    /**
     * On tablets the play button and the watch-trailer control swap (trailer playing shows play,
     * otherwise shows trailer); phones always show both.
     */
    public void updatePlaybackViews(boolean forTrailer) {
        if (ViewUtils.isTablet(getResources())) {
            if (forTrailer) {
                setPlayButtonVisible(true);
                setWatchTrailerVisible(false);
            } else {
                setPlayButtonVisible(false);
                setWatchTrailerVisible(true);
            }
        } else {
            setPlayButtonVisible(true);
            setWatchTrailerVisible(true);
        }
    }

    /**
     * INVISIBLE rather than GONE keeps the button's space in the layout.
     */
    private void setPlayButtonVisible(boolean visible) {
        if (findViewById(R.id.play_media) != null) {
            findViewById(R.id.play_media).setVisibility(visible ? View.VISIBLE : View.INVISIBLE);
        }
    }

    /**
     * While a cast session is connected, requests to hide the trailer control are ignored.
     */
    private void setWatchTrailerVisible(boolean visible) {
        if (this != null && CastManager.isConnected(this) && !visible) {
            return;
        }
        if (programData != null && programData.getProgram() != null && findViewById(R.id.detail_watch_trailer) != null) {
            AbstractHeaderView.setTrailerVisibility(visible, programData.getProgram(), (TextView) findViewById(R.id.detail_watch_trailer));
        }
    }

    /**
     * Listener, pause and full-screen state are applied from playerInfo before the commit;
     * commitAllowingStateLoss lets the replace go through even after state has been saved, and the
     * surrounding layout is then switched to match without sending analytics.
     */
    private void commitPlayerFragment(TribePlayerFragment fragment, PlayerActionListener listener, boolean resumePending) {
        android.support.v4.app.FragmentManager fragmentManager = getSupportFragmentManager();

        try {
            fragment.setActionListener(listener);
            if (playerInfo != null && playerInfo.isPaused()) {
                fragment.pause();
            }
            if (playerInfo != null && playerInfo.isFullScreen()) {
                fragment.setFullscreen(true);
            } else {
                fragment.setFullscreen(false);
            }

            fragmentManager.beginTransaction().replace(R.id.player_container, fragment, "VOD_PLAYER").commitAllowingStateLoss();
            findViewById(R.id.player_container).bringToFront();
            fragment.setResumePending(resumePending);

            if (playerInfo != null && playerInfo.isFullScreen()) {
                enlargePlayer(false);
            } else {
                minimizePlayer(false);
            }
        } catch (Exception e) {

        }
    }

    /**
     * Removes the tagged player if present and always clears playerInfo, so later resumes find
     * nothing to restore.
     */
    public void removePlayerFragment() {
        android.support.v4.app.FragmentManager fragmentManager = getSupportFragmentManager();
        if (getPlayerFragment() != null) {
            fragmentManager.beginTransaction().remove(getPlayerFragment()).commitAllowingStateLoss();
        }
        setPlayerInfo((PlayerInfo) null);
    }

    public void showConcurrencyDialog() {
        DialogHelper.showMessageDialogForContext(
                ProgramDetailsActivity.this, translate(getResources().getString(R.string.txtConcurrencyPopupTitle)),
                translate(getResources().getString(R.string.txtConcurrencyPopupDescription)),
                translate(getResources().getString(R.string.txtOk)),
                new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                    }
                });
    }

    public boolean isPlayerFullScreen() {
        return getPlayerFragment() != null && getPlayerFragment().isFullScreen();
    }

    /**
     * Only replaces the stored state; the running fragment is not changed until the next commit or
     * restart.
     */
    public void setPlayerInfo(PlayerInfo playerInfo2) {
        this.playerInfo = playerInfo2;
    }

    /**
     * User-driven toggle used by onBackPressed and external callers; it sends the enlarge or
     * minimize analytics event, unlike the internal layout switches.
     */
    public void setFullScreen(boolean fullscreen) {
        if (fullscreen) {
            enlargePlayer(true);
            onEnlarged();
        } else {
            minimizePlayer(true);
            onMinimized();
        }
    }

    /**
     * Each true call creates and shows a new non-cancelable dialog; false dismisses only the most
     * recently created one.
     */
    private void showProgress(Boolean show) {
        if (show) {
            progressDialog = new ProgressDialog(this, ProgressDialog.THEME_DEVICE_DEFAULT_LIGHT);
            progressDialog.setMessage("Loading...");
            progressDialog.setCancelable(false);
            progressDialog.show();
        } else {
            if (progressDialog != null) {
                progressDialog.dismiss();
            }
        }
    }

    /**
     * The activity is itself the navigation activity, so this never returns null.
     */
    private BaseNavigationActivity getNavigationActivity() {
        return this;
    }
}
