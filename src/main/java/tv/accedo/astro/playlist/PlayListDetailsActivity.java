/*
 * Shows one playlist's programs in a list the user can reorder by long-press dragging, and lets
 * its owner edit, save, cancel, delete or share it. The static launch methods hand the playlist
 * and a list position to onCreate through static fields, and isLaunching blocks a second launch
 * until onResume or onDestroy clears it. Each onResume refetches the playlist and copies it into
 * the shared instance, then loadContents pulls a page of content entries, turns them into ids,
 * fetches the matching programs in entry order and passes them to the adapter. The adapter reports
 * removals, re-adds and metadata edits back through ProgramListener; each one sends a request,
 * updates the cover and reloads the contents. Before closing, updateMiniControllerHeight puts the
 * playlist and launch position into the result under code 111.
 */
package tv.accedo.astro.playlist;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.NinePatchDrawable;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.MediaRouteButton;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;

import com.h6ah4i.android.widget.advrecyclerview.animator.SwipeDismissItemAnimator;
import com.h6ah4i.android.widget.advrecyclerview.decoration.ItemShadowDecorator;
import com.h6ah4i.android.widget.advrecyclerview.draggable.RecyclerViewDragDropManager;
import com.h6ah4i.android.widget.advrecyclerview.swipeable.RecyclerViewSwipeManager;
import com.h6ah4i.android.widget.advrecyclerview.touchguard.RecyclerViewTouchActionGuardManager;
import com.google.android.gms.cast.framework.CastButtonFactory;
import com.google.android.gms.cast.framework.CastContext;
import com.google.android.gms.cast.framework.CastState;
import com.google.android.gms.cast.framework.CastStateListener;
import com.tribe.mytribe.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import rx.Observable;
import rx.Subscriber;
import rx.functions.Action1;
import rx.functions.Func1;
import rx.functions.Func2;
import rx.subjects.PublishSubject;
import rx.subscriptions.CompositeSubscription;

import tv.accedo.astro.analytics.gtm.GtmEvent;
import tv.accedo.astro.application.BaseActivity;
import tv.accedo.astro.application.BaseNavigationActivity;
import tv.accedo.astro.chromecast.CastDialogFactory;
import tv.accedo.astro.chromecast.CastManager;
import tv.accedo.astro.common.adapter.PlayListDetailsAdapter;
import tv.accedo.astro.common.decoration.SpacingItemDecoration;
import tv.accedo.astro.common.listeners.ProgramListener;
import tv.accedo.astro.common.model.playlist.PaginationResponse;
import tv.accedo.astro.common.model.playlist.PlayListContent;
import tv.accedo.astro.common.model.playlist.PlayListContentRelationship;
import tv.accedo.astro.common.model.playlist.PlayListItem;
import tv.accedo.astro.common.model.programs.BaseProgram;
import tv.accedo.astro.common.model.userlist.UserListItem;
import tv.accedo.astro.common.utils.AuthUtils;
import tv.accedo.astro.common.utils.DialogHelper;
import tv.accedo.astro.common.utils.ErrorHandler;
import tv.accedo.astro.common.utils.MessageUtils;
import tv.accedo.astro.common.utils.ReactiveUtils;
import tv.accedo.astro.common.utils.StringUtils;
import tv.accedo.astro.common.view.CustomTextView;
import tv.accedo.astro.network.NetworkComponent;
import tv.accedo.astro.repository.AppLinkRepository;
import tv.accedo.astro.repository.AuthRepository;
import tv.accedo.astro.repository.BookmarkRepository;
import tv.accedo.astro.repository.PlaylistRepositoryImpl;
import tv.accedo.astro.repository.ThePlatformRepository;
import tv.accedo.astro.service.config.AppConfig;
import tv.accedo.astro.share.ShareContent;
import tv.accedo.astro.share.ShareUtils;
import tv.accedo.astro.sso.SSOException;

/**
 * Passed to PlayListDetailsAdapter as its context and listener, so the adapter's edit actions come
 * back through the ProgramListener methods below.
 */
public class PlayListDetailsActivity extends BaseNavigationActivity implements ProgramListener {
    /**
     * Holds the share, recent-program and content-load subscriptions, which onDestroy unsubscribes
     * after super.onDestroy().
     */
    private CompositeSubscription subscriptions = new CompositeSubscription();
    /**
     * True from a launch call until onResume or onDestroy clears it; while true, further launch
     * calls return without starting anything.
     */
    public static boolean isLaunching;
    /**
     * Set true in onResume and false in onDestroy.
     */
    public static boolean isResumed;
    /**
     * Compared with a load error's message in showError; a match is replaced by
     * SSOException("D400") before the error is shown.
     */
    private final String notFoundCode = "404";


    public View backButton;
    public View cancelButton;
    public View deleteButton;
    public View editButton;
    public View shareButton;
    public CustomTextView saveButton;
    public CustomTextView titleView;

    /**
     * The same object as launchPlayList, so copy, setCover, setDeleted and the count updates
     * change the instance the launcher passed in, which is also the one put into the result
     * intent.
     */
    private PlayListItem playList;
    /**
     * The last page of content entries stored by toIds; null until a page loads. onDestroy derives
     * the count and empty flag from it, and it is passed to the adapter with each update.
     */
    private List<PlayListContent> contents;
    private ProgressBar loadingIndicator;
    /**
     * Despite its name this holds the drag-and-drop manager; it wraps the base adapter first.
     */
    private RecyclerViewDragDropManager shadowWrapper;
    /**
     * Holds the swipe manager, which wraps the drag-and-drop adapter; the result is the adapter
     * the RecyclerView receives.
     */
    private RecyclerViewSwipeManager draggableManager;
    private RecyclerView.Adapter wrappedAdapter;
    private PlayListDetailsAdapter adapter;
    private NetworkComponent networkHelper = new NetworkComponent();
    private ProgressDialog progressDialog;
    /**
     * Only read in this class, so it stays 1; showProgress(true) therefore always takes the
     * full-screen loading branch.
     */
    private int pageNumber = 1;
    /**
     * Read once in onCreate; fetchPrograms uses it as the limit when fetching programs by id.
     */
    private int pageSize;
    /**
     * Holds the touch-action guard, which stops vertical scrolling while an item animation runs.
     */
    private RecyclerViewTouchActionGuardManager swipeManager;
    /**
     * Lets only the first full-screen loading on a phone pass true to showFullScreenLoadingOption;
     * later calls pass false.
     */
    private boolean isFirstLoad = true;

    /**
     * Static handoff from launch to onCreate, because the Intent carries no extras.
     */
    private static PlayListItem launchPlayList;
    /**
     * Returned unchanged in the result as "item_positoin"; -1 when the three-argument launch was
     * used.
     */
    private static int launchPosition;

    /**
     * Same as the four-argument launch, with position -1.
     */
    public static void launch(Context context, PlayListItem playList, boolean newTask) {
        launch(context, playList, newTask, -1);
    }

    /**
     * With newTask false, context must be an Activity and the screen opens for result with request
     * code 111. With newTask true it opens in a new task through FLAG_ACTIVITY_NEW_TASK, and no
     * result comes back.
     */
    public static void launch(Context context, PlayListItem playList, boolean newTask, int position) {
        if (isLaunching) {
            return;
        }

        Intent intent = new Intent(context, PlayListDetailsActivity.class);

        try {
            // The flag and position are set before the blur call, so they hold even when the cast
            // to BaseActivity or the blur throws and the empty catch swallows it.
            isLaunching = true;
            launchPosition = position;
            ((BaseActivity) context).showBlurredBackground((ImageView) (((BaseActivity) context).findViewById(R.id.blur_view)));
        } catch (Exception e) {

        }
        // Assigned outside the try, so the playlist is handed over even if the blur step failed.
        launchPlayList = playList;
        if (!newTask) {
            ((Activity) context).startActivityForResult(intent, 111);
        } else {
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);
        }

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_playlist_details);
        setupCastButton();


        // Read once here for fetchPrograms; loadContents and the add paths read the same setting
        // again at each call.
        pageSize = AppConfig.getInstance().getPlayDetailPageSize(this);
        loadingIndicator = ((ProgressBar) findViewById(R.id.loading_indicator));
        RecyclerView mRecyclerView = (RecyclerView) findViewById(R.id.listview);

        // One span and orientation 1, which is RecyclerView's vertical constant, so the list is a
        // single vertical column.
        GridLayoutManager layoutManager = new GridLayoutManager(this, 1, 1, false);
        this.swipeManager = new RecyclerViewTouchActionGuardManager();
        swipeManager.setInterceptVerticalScrollingWhileAnimationRunning(true);
        swipeManager.setEnabled(true);

        shadowWrapper = new RecyclerViewDragDropManager();
        // Dragging starts only after a 750 ms long press, not on movement, and each drop target is
        // checked before an item is dropped there.
        shadowWrapper.setDraggingItemShadowDrawable((NinePatchDrawable) ContextCompat.getDrawable(this, R.drawable.material_shadow_z1));
        shadowWrapper.setInitiateOnLongPress(true);
        shadowWrapper.setInitiateOnMove(false);
        shadowWrapper.setLongPressTimeout(750);
        shadowWrapper.setCheckCanDropEnabled(true);


        draggableManager = new RecyclerViewSwipeManager();
        playList = launchPlayList;
        ArrayList<BaseProgram> dummyList = new ArrayList<BaseProgram>();

        // With no handed-over playlist the activity finishes at once. Finishing inside onCreate
        // skips onResume, so no fetch runs, and onDestroy skips the count update because playList
        // is null.
        if (playList != null) {

            // Replaces the list with an empty one so the adapter starts empty until loadContents
            // fills it; updateShareButton below sees this empty list and hides Share.
            playList.setList(dummyList);
            adapter = new PlayListDetailsAdapter(this, playList);
            adapter.setHasStableIds(true);
        } else {
            finish();
            return;
        }

        // Wrapping order: drag-and-drop around the base adapter, then swipe around that; only the
        // outermost adapter goes to the RecyclerView.
        final RecyclerView.Adapter wrappedAdapter = shadowWrapper.createWrappedAdapter(adapter);
        this.wrappedAdapter = draggableManager.createWrappedAdapter(wrappedAdapter);

        final SwipeDismissItemAnimator itemAnimator = new SwipeDismissItemAnimator();


        mRecyclerView.setLayoutManager(layoutManager);
        mRecyclerView.setAdapter(this.wrappedAdapter);  // requires *wrapped* adapter
        mRecyclerView.setItemAnimator(itemAnimator);

        // additional decorations
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            // Shadows are drawn by a decoration only on versions before Lollipop.
            mRecyclerView.addItemDecoration(new ItemShadowDecorator((NinePatchDrawable) ContextCompat.getDrawable(this, R.drawable.material_shadow_z1)));

        }

        // add divider
        mRecyclerView.addItemDecoration(
                SpacingItemDecoration.create(
                        layoutManager,
                        (int) context.getResources().getDimension(R.dimen.my_list_divider),
                        context.getResources().getDimensionPixelOffset(R.dimen.catalog_error_fragment_tile_space),
                        true));

        swipeManager.attachRecyclerView(mRecyclerView);
        draggableManager.attachRecyclerView(mRecyclerView);
        shadowWrapper.attachRecyclerView(mRecyclerView);

        // On tablets a tap outside the window does not close the screen.
        if (isTablet2) {
            setFinishOnTouchOutside(false);
        }

        backButton = findViewById(R.id.back_btn);
        cancelButton = findViewById(R.id.cancel_buton);
        deleteButton = findViewById(R.id.delete_btn);
        editButton = findViewById(R.id.edit_btn);
        shareButton = findViewById(R.id.share_btn);
        // Editing is offered only for the user's own playlist while logged in.
        if (!playList.isMine() || !AuthRepository.getInstance().isLoggedIn())
            editButton.setVisibility(View.GONE);
        saveButton = (CustomTextView) findViewById(R.id.save_btn);
        titleView = (CustomTextView) findViewById(R.id.title_layout);

        cancelButton.setVisibility(View.GONE);
        deleteButton.setVisibility(View.GONE);
        saveButton.setVisibility(View.GONE);
        // The save click reads this alpha: 1.0 means idle, and 0.3, set by
        // onLoadingChanged(false), makes the click do nothing.
        saveButton.setEnabled(true);
        saveButton.setAlpha(1.0f);
        titleView.setText(playList.getTitle());
        saveButton.setText(getTranslatedString(R.string.btnSave));
        updateShareButton();
        // Puts the playlist into the result before finishing; any exception is swallowed and the
        // screen then stays open.
        backButton.setOnClickListener((v) -> {
            try {
                updateMiniControllerHeight();
                finish();
            } catch (Exception e) {

            }
        });
        // Switches to edit mode: hides back, edit, title, share and the cast button, and shows
        // cancel and save. Delete appears only for an own playlist that is not the watch list.
        editButton.setOnClickListener((v) -> {
            mediaRouteButton.setVisibility(View.GONE);
            GtmEvent.builder().userAction().eventAction("Edit Playlist").eventLabel("Edit Playlist").eventCategory("Playlist")
                    .assetName(playList.getTitle()).assetId(String.valueOf(playList.getId())).send();
            cancelButton.setVisibility(View.VISIBLE);
            saveButton.setVisibility(View.VISIBLE);
            if (playList.isMine() && !playList.isWatchList()) {
                deleteButton.setVisibility(View.VISIBLE);
            }
            backButton.setVisibility(View.GONE);
            editButton.setVisibility(View.GONE);
            titleView.setVisibility(View.GONE);
            shareButton.setVisibility(View.GONE);

            // An empty playlist needs showAddPlaceholder before edit mode is switched on.
            if (playList.getList().size() == 0) {
                adapter.showAddPlaceholder();
            }
            adapter.setEditMode(true);
        });
        saveButton.setOnClickListener((v) -> {
            updateCastButton();
            //use alpha to check the loading status
            if (saveButton.getAlpha() != 0.3F) {
                // showViewModeButtons hides Share, and updateShareButton runs last so it sees
                // editMode already false and the saved list.
                showViewModeButtons();
                adapter.saveChanges();
                adapter.setEditMode(false);
                // An empty list is rebuilt so the placeholder added on entering edit mode goes
                // away.
                if (playList.getList().size() == 0) {
                    adapter.rebuildItems(playList, false);
                }
                updateShareButton();
            }
        });
        deleteButton.setOnClickListener((v) -> {
            // Only the confirm button deletes; deletePlaylist sends the delete request.
            DialogHelper.showConfirmDialogDefault(translate("playlistDeletePlayListTitle"),
                    translate("playlistDeletePlayListDescription"), translate("playlistDeletePlayListOk"), translate("txtCancel"), new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            deletePlaylist();
                        }
                    }, (w) -> {
                    }
            );
        });
        // Without unsaved changes the screen leaves edit mode at once. With changes a dialog
        // opens; its discarding listener leaves edit mode without calling saveChanges, and the
        // other listener does nothing, so editing continues.
        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String title = translate("playlistDontSaveTitle");
                String desc = translate("playlistDontSaveDescription");
                String okBtn = translate("playlistDontSaveContinue");
                String cancelBtn = translate("playlistDontSaveCancel");

                if (adapter.hasUnsavedChanges()) {
                    DialogHelper.showConfirmDialogDefault(title, desc, cancelBtn, okBtn, new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            showViewModeButtons();
                            adapter.setEditMode(false);
                            if (playList.getList().size() == 0) {
                                adapter.rebuildItems(playList, false);
                            }
                            updateShareButton();
                        }
                    }, new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                        }
                    });
                } else {
                    showViewModeButtons();
                    adapter.setEditMode(false);
                    if (playList.getList().size() == 0) {
                        adapter.rebuildItems(playList, false);
                    }
                    updateShareButton();
                }

            }
        });
        // Logs the share, shows a blocking dialog and converts the playlist link into a deep link.
        // The deep link is shared on success; on failure the plain link from ShareContent is
        // shared instead. A null ShareContent shows a snackbar, and other exceptions are
        // swallowed.
        shareButton.setOnClickListener((v) -> {
            PlayListItem playlist = playList;
            try {
                if (playlist != null) {
                    ShareContent shareContent = ShareUtils.fromPlayList(playList);
                    if (shareContent != null) {
                        GtmEvent.builder().userAction().eventAction("Share Playlist").eventLabel("Share Playlist").eventCategory("Playlist")
                                .assetName(playList.getTitle()).assetId(String.valueOf(playList.getId())).send();
                        showLoadingDialog(true);
                        subscriptions.add(AppLinkRepository.getInstance().convertUrl(shareContent.getTitle(), shareContent.getLink(), shareContent.getDescription(), shareContent.getId(), shareContent.getImageUrl()).subscribe(deepLinkUrl -> {
                            showLoadingDialog(false);
                            ShareUtils.shareText(this, deepLinkUrl);
                        }, throwable -> {
                            showLoadingDialog(false);
                            ShareUtils.shareText(this, shareContent.getLink());
                        }));
                    } else {

                        MessageUtils.showSnackbar("Sorry, this share is not available.");
                    }
                }
            } catch (Exception e) {

            }
        });
        // Recent programs load once here; the playlist's own contents load from onResume through
        // fetchPlayListItem.
        loadRecentPrograms();
    }

    /**
     * Sets up the cast button and builds the state listener only when Play services are available;
     * onResume registers the listener and onPause removes it. The button is shown unless no cast
     * device is available, and the listener keeps that rule as the state changes.
     */
    private void setupCastButton() {
        try {
            mediaRouteButton = (MediaRouteButton) findViewById(R.id.button_chromecast);
            if (CastManager.isPlayServicesAvailable(this)) {
                mediaRouteButton.setDialogFactory(new CastDialogFactory());
                CastButtonFactory.setUpMediaRouteButton(getApplicationContext(), mediaRouteButton);

                if (CastManager.getInstance().getCastState2() != CastState.NO_DEVICES_AVAILABLE) {
                    mediaRouteButton.setVisibility(View.VISIBLE);
                }

                castContext = CastContext.getSharedInstance(this);

                castStateListener = new CastStateListener() {
                    @Override
                    public void onCastStateChanged(int newState) {
                        CastManager.getInstance().onCastStateChanged(newState);
                        mediaRouteButton.setVisibility(newState == CastState.NO_DEVICES_AVAILABLE ? View.GONE : View.VISIBLE);
                    }
                };
            }
        } catch (Exception e) {

        }
    }

    /**
     * Only ever shows the button; hiding is left to the state listener.
     */
    private void updateCastButton() {
        if (CastManager.getInstance().getCastState2() != CastState.NO_DEVICES_AVAILABLE) {
            mediaRouteButton.setVisibility(View.VISIBLE);
        }
    }

    /**
     * For each bookmark list the repository emits, collects each item's about-id and fetches those
     * programs up to the page size configured for the recently-watched page. The result goes to
     * the adapter on the schedulers ReactiveUtils supplies; errors are ignored.
     */
    private void loadRecentPrograms() {
        if (subscriptions == null) {

            return;
        }
        subscriptions.add(BookmarkRepository.getInstance().asObservable().flatMap(new Func1<List<UserListItem>, Observable<List<BaseProgram>>>() {
            @Override
            public Observable<List<BaseProgram>> call(final List<UserListItem> userListItems) {
                List<String> programIds = new ArrayList<>();
                for (UserListItem userListItem : userListItems) {
                    programIds.add(userListItem.getAboutId());
                }
                String recentlyPageTag = getResources().getString(R.string.play_list_recently_watch_page);
                int pageLimit = AppConfig.getInstance().getPageSize(recentlyPageTag);
                // The zip passes on only the fetched programs; the bookmark list it carries is
                // ignored.
                return Observable.zip(Observable.just(userListItems), ThePlatformRepository.getInstance().fetchProgramsByIds(programIds.toArray(new String[programIds.size()]), 0, pageLimit, null), new Func2<List<UserListItem>, List<BaseProgram>, List<BaseProgram>>() {
                    @Override
                    public List<BaseProgram> call(List<UserListItem> saveProgram, List<BaseProgram> baseProgram) {
                        return baseProgram;
                    }
                });

            }
        }).compose(ReactiveUtils.<List<BaseProgram>>schedulersTransformer()).subscribe(new Action1<List<BaseProgram>>() {
            @Override
            public void call(List<BaseProgram> baseProgram2s) {
                adapter.setRecentPrograms(baseProgram2s);
            }
        }, new Action1<Throwable>() {
            @Override
            public void call(Throwable throwable) {

            }
        }));
    }

    /**
     * Runs on every onResume, so returning to this screen reloads the playlist. On success the
     * server copy is merged into the shared instance before the contents reload. On failure
     * showError runs with closeListener, which finishes the screen; this request is not added to
     * subscriptions.
     */
    private void fetchPlayListItem() {
        DialogHelper.setActivity(this);
        PlaylistRepositoryImpl.getInstance().fetchPlayListItem(playList.getId()).subscribe(new Action1<PlayListItem>() {
            @Override
            public void call(PlayListItem playListItem) {
                applyPlayList(playListItem);
            }


            public void applyPlayList(PlayListItem updateItem) {
                playList.copy(updateItem);
                refreshContents(playList.getId());
            }
        }, new Action1<Throwable>() {
            @Override
            public void call(Throwable throwable) {
                handleLoadError(throwable);
            }


            public void handleLoadError(Throwable throwable) {
                showError(throwable, notFoundCode);
            }
        });
    }

    /**
     * Always hides Share; callers that return to view mode call updateShareButton afterwards to
     * restore it.
     */
    private void showViewModeButtons() {
        cancelButton.setVisibility(View.GONE);
        saveButton.setVisibility(View.GONE);
        shareButton.setVisibility(View.GONE);
        deleteButton.setVisibility(View.GONE);
        backButton.setVisibility(View.VISIBLE);
        editButton.setVisibility(View.VISIBLE);
        titleView.setVisibility(View.VISIBLE);
        updateCastButton();

    }

    /**
     * Posts a new entry with the given position and this playlist's id and URI, wrapped under
     * "playlist_content". Success reloads the contents, which hides the progress; failure hides it
     * and shows the error.
     */
    public void addContent(PlayListContent playListContent) {
        showProgress(true);
        final Map<String, PlayListContent> body = new HashMap<String, PlayListContent>();
        PlayListContent newContent = new PlayListContent();
        newContent.setPosition(playListContent.getPosition());
        newContent.setPlaylist_id(playList.getId());
        newContent.setMpx_uri(playListContent.getMpx_uri());
        body.put("playlist_content", newContent);
        PlaylistRepositoryImpl.getInstance().createPlaylistContent(AuthUtils.toJson2(body)).subscribe(new Action1<Void>() {
            @Override
            public void call(Void aVoid) {
                applyAdd(aVoid);
            }


            public void applyAdd(Void response) {

                refreshContents(playList.getId());
            }
        }, new Action1<Throwable>() {
            @Override
            public void call(Throwable throwable) {
                handleAddError(throwable);
            }


            public void handleAddError(Throwable throwable) {
                showProgress(false);
                ErrorHandler.showError(throwable, PlayListDetailsActivity.this);
            }
        });

    }

    /**
     * Reloads contents without asking the adapter to show the player.
     */
    private void refreshContents(int id) {
        loadContents(id, false);
    }

    /**
     * Requests page pageNumber of entries sorted by "+position", maps them to ids, then to
     * programs in that same order. Errors go to the handleLoadError field, which shows nothing to
     * the user.
     */
    private void loadContents(final int playListId, final boolean shouldShowPlayer) {

        subscriptions.add(PlaylistRepositoryImpl.getInstance()
                .getPlaylistContents(playListId, "+position", pageNumber, AppConfig.getInstance().getPlayDetailPageSize(getBaseContext()))
                .map(toIds)
                .flatMap(fetchPrograms)
                .subscribe(new Action1<Object>() {
                    @Override
                    public void call(Object playListContResponse) {
                        applyContents((List<BaseProgram>) playListContResponse);
                    }


                    public void applyContents(List<BaseProgram> playListContResponse) {
                        // The count becomes the number of programs found, not entries: 5 entries
                        // of which 4 programs are returned gives 4.
                        int size = playListContResponse.size();
                        playList.setContent_count(size);
                        playList.setList(playListContResponse);
                        adapter.updateWithContents(playList, shouldShowPlayer, contents);

                        showProgress(false);
                    }
                }, handleLoadError));


    }


    /**
     * Stores the page's entries in contents as a side effect, then returns the last path segment
     * of each entry's URI in entry order; onDestroy and adapter updates depend on that stored
     * list.
     */
    private Func1<Object, String[]> toIds = new Func1<Object, String[]>() {
        @Override
        public String[] call(Object response) {
            return toIds((PaginationResponse<PlayListContent>) response);
        }


        public String[] toIds(PaginationResponse<PlayListContent> response) {
            List<String> ids = new ArrayList<>();
            contents = null;
            contents = response.getList();
            for (PlayListContent content : contents) {
                ids.add(StringUtils.getLastPathSegment(content.getMpx_uri()));
            }
            return ids.toArray(new String[ids.size()]);
        }
    };

    /**
     * Fetches up to pageSize programs for the ids and zips them with the id array so the result
     * can be reordered to match it.
     */
    private Func1<Object, Observable<List<BaseProgram>>> fetchPrograms = new Func1<Object, Observable<List<BaseProgram>>>() {
        @Override
        public Observable<List<BaseProgram>> call(Object ids) {
            return fetchPrograms((String[]) ids);
        }


        public Observable<List<BaseProgram>> fetchPrograms(String[] ids) {
            return Observable.zip(ThePlatformRepository.getInstance().fetchProgramsByIds(ids, 0, pageSize, null),
                    Observable.just(ids), new Func2<List<BaseProgram>, String[], List<BaseProgram>>() {
                        @Override
                        public List<BaseProgram> call(List<BaseProgram> baseProgram2s, String[] strings) {
                            List<BaseProgram> sortedList = new ArrayList<BaseProgram>();
                            // For each id in order, the first program whose guid equals it is
                            // kept. Unmatched ids and programs are dropped, and a repeated id
                            // gives a repeated entry. Example: ids [b, a, c] with programs [a, b]
                            // gives [b, a]. No programs or no ids gives an empty list.
                            if (baseProgram2s != null && baseProgram2s.size() > 0 && strings.length > 0) {
                                for (String key : strings) {
                                    for (BaseProgram current : baseProgram2s) {
                                        if (key != null && current != null) {
                                            if (current.getGuid().equals(key)) {
                                                sortedList.add(current);
                                                break;
                                            }
                                        }
                                    }
                                }
                            }
                            return sortedList;
                        }
                    }
            );


        }
    };


    /**
     * Treats a failed content load as an empty playlist: count 0, adapter refreshed with whatever
     * contents was last stored (possibly null), and the progress hidden.
     */
    private Action1<Throwable> handleLoadError = new Action1<Throwable>() {
        @Override
        public void call(Throwable throwable) {
            handleLoadError(throwable);
        }


        public void handleLoadError(Throwable throwable) {
            playList.setContent_count(0);
            adapter.updateWithContents(playList, false, contents);
            showProgress(false);
        }
    };

    /**
     * Writes the final state back to the shared playlist from the last loaded page: no entries
     * gives count 0 and empty true; otherwise the page size is the count and the empty flag is set
     * to null. Both launch flags are cleared so another launch can start.
     */
    @Override
    protected void onDestroy() {

        if (playList != null) {
            if (contents == null || contents.size() == 0) {
                playList.setContent_count(0);
                playList.setEmpty(true);
            } else {
                playList.setContent_count(contents.size());
                playList.setEmpty(null);
            }
        }
        isLaunching = false;
        isResumed = false;
        super.onDestroy();
        ReactiveUtils.unsubscribeQuietly(subscriptions);


    }


    /**
     * A null message never matches "404", so such errors pass through unchanged; the listener
     * closes the screen when the error dialog is dismissed.
     */
    private void showError(Throwable throwable, String notFoundCode) {
        showProgress(false);
        ErrorHandler.showErrorWithListener(notFoundCode.equals(throwable.getMessage()) ? new SSOException("D400") : throwable, PlayListDetailsActivity.this, closeListener);
    }

    /**
     * Sends screen analytics, registers the cast listener and clears isLaunching. Any
     * login-pending actions the adapter holds are resumed while the user is not subscribed, then
     * the playlist is refetched.
     */
    @Override
    protected void onResume() {
        super.onResume();
        GtmEvent.sendEvent("Playlist Listing | Details", "Playlist Listing Details");
        GtmEvent.builder().openScreen("Playlist Listing | Details").send();

        // Register our cast context state listener
        if (CastManager.isPlayServicesAvailable(this)) {
            if (castContext != null) {
                castContext.addCastStateListener(castStateListener);
            }
        }
        isResumed = true;
        isLaunching = false;

        // The three checks are separate, so more than one pending action can run in the same
        // resume.
        if (adapter != null && !AuthRepository.getInstance().isSubscribed2() && adapter.pendingLogin) {
            adapter.resumeAfterLogin();
        }
        if (adapter != null && !AuthRepository.getInstance().isSubscribed2() && adapter.pendingFollowLogin) {
            adapter.onFollowClicked(adapter.pendingView);
        }
        if (adapter != null && !AuthRepository.getInstance().isSubscribed2() && adapter.pendingProgram != null) {
            adapter.confirmRemoveProgram(adapter.pendingProgram, adapter.pendingView);
        }
        fetchPlayListItem();
    }


    @Override
    protected void onPause() {
        // Unregister our cast context state listener
        if (CastManager.isPlayServicesAvailable(this)) {
            if (castContext != null) {
                castContext.removeCastStateListener(castStateListener);
            }
        }
        super.onPause();
    }

    /**
     * Deletes the program's entry, identified by playlist id and the program guid as URI. On
     * completion it offers Undo, lowers the count by one, and updates the cover. A list of 3 gives
     * count 2 and newCover; a list of exactly 1 marks the playlist empty, clears the cover and,
     * for an own playlist, reloads recent programs. The cover result goes to baseSubject; a delete
     * failure shows the error and leaves baseSubject without a signal.
     */
    @Override

    public void onProgramSelected(final PublishSubject baseSubject, final BaseProgram program, final PlayListContent content, final String newCover) {
        DialogHelper.setActivity(PlayListDetailsActivity.this);
        final PlayListContent toRemove = new PlayListContent();
        toRemove.setPlaylist_id(playList.getId());
        toRemove.setMpx_uri(program.getGuid());
        final Map<String, PlayListContent> body = new HashMap<String, PlayListContent>();
        body.put("playlist_content", toRemove);
        PlaylistRepositoryImpl.getInstance().deletePlaylistContent(AuthUtils.toJson2(body)).subscribe(new Subscriber<Void>() {
            @Override
            public void onCompleted() {
                showRemovedToast(program, content);

                playList.setContent_count(playList.getList().size() - 1);
                if (playList.getList() == null || playList.getList().size() != 1) {
                    PlaylistRepositoryImpl.getInstance().updatePlaylistCover(playList.getId(), newCover).subscribe(new Subscriber<Void>() {
                        @Override
                        public void onCompleted() {
                            playList.setCover(newCover);
                            DialogHelper.hideFullScreenLoading();
                            baseSubject.onCompleted();
                        }

                        @Override
                        public void onError(Throwable e) {
                            DialogHelper.hideFullScreenLoading();
                            ErrorHandler.showError(e, PlayListDetailsActivity.this);
                            baseSubject.onError(e);
                        }

                        @Override
                        public void onNext(Void response) {
                            baseSubject.onNext(response);

                        }
                    });
                } else {
                    playList.setEmpty(true);

                    PlaylistRepositoryImpl.getInstance().updatePlaylistCover(playList.getId(), "").subscribe(new Subscriber<Void>() {
                        @Override
                        public void onCompleted() {
                            DialogHelper.hideFullScreenLoading();
                            baseSubject.onCompleted();
                        }

                        @Override
                        public void onError(Throwable e) {
                            DialogHelper.hideFullScreenLoading();
                            ErrorHandler.showError(e, PlayListDetailsActivity.this);
                            baseSubject.onError(e);
                        }

                        @Override
                        public void onNext(Void response) {
                            baseSubject.onNext(response);

                        }
                    });
                    if (playList.isMine()) loadRecentPrograms();
                }
            }

            @Override
            public void onError(Throwable e) {
                DialogHelper.hideFullScreenLoading();
                ErrorHandler.showError(e, PlayListDetailsActivity.this);
            }

            @Override
            public void onNext(Void aVoid) {

            }
        });
    }

    /**
     * The Undo action calls removeContent, which adds the program back at its old position when
     * the stored entry is known.
     */
    private void showRemovedToast(final BaseProgram program, final PlayListContent content) {
        MessageUtils.showSnackbarWithAction(getTranslatedString(R.string.toastVideoRemoved), new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                removeContent(program, content);
            }
        }, getTranslatedString(R.string.btnUndo));
    }

    /**
     * Used by showError so that dismissing a load error closes the screen.
     */
    View.OnClickListener closeListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            finish();
        }
    };


    /**
     * Sends only title, description and privacy type id under "playlist"; completion and errors
     * are passed to subscriptionSubject, and errors are also shown.
     */
    @Override

    public void onItemSubscribed(final PublishSubject subscriptionSubject, final PlayListItem playListItem) {
        DialogHelper.setActivity(PlayListDetailsActivity.this);
        final PlayListItem message = new PlayListItem();
        message.setDescription(playListItem.getDescription());
        message.setTitle(playListItem.getTitle());
        message.setPrivacy_type_id(playListItem.getPrivacy_type_id());
        final Map<String, PlayListItem> body = new HashMap<String, PlayListItem>();
        body.put("playlist", message);
        PlaylistRepositoryImpl.getInstance().updatePlaylist(playListItem.getId(), AuthUtils.toJson2(body)).subscribe(new Subscriber<Void>() {
            @Override
            public void onCompleted() {
                DialogHelper.hideFullScreenLoading();

                subscriptionSubject.onCompleted();
            }

            @Override
            public void onError(Throwable e) {
                DialogHelper.hideFullScreenLoading();
                ErrorHandler.showError(e, PlayListDetailsActivity.this);
                subscriptionSubject.onError(e);
            }

            @Override
            public void onNext(Void aVoid) {

            }
        });
    }

    /**
     * An argument of true gives alpha 1.0 and enables Save; false gives 0.3 and disables it, which
     * the save click reads as busy.
     */
    @Override

    public void onLoadingChanged(boolean toLoad) {
        saveButton.setAlpha(toLoad ? 1.0F : 0.3F);
        saveButton.setEnabled(toLoad);
        updateShareButton();
    }

    /**
     * Deletes the whole playlist. On success it marks the shared instance deleted, sets the
     * activity result and closes; on failure the progress indicator is hidden and the error shown.
     */
    private void deletePlaylist() {
        showProgress(true);
        PlaylistRepositoryImpl.getInstance().deletePlaylist(playList.getId()).subscribe(new Subscriber<Void>() {
            @Override
            public void onCompleted() {
                showProgress(false);
                // Marked deleted before the result is set, so the playlist placed in the result
                // already carries that state.
                playList.setDeleted();
                updateMiniControllerHeight();
                MessageUtils.showSnackbar(getTranslatedString(R.string.toastPlaylistDeleted));
                finish();
            }

            @Override
            public void onError(Throwable e) {
                showProgress(false);
                ErrorHandler.showError(e, PlayListDetailsActivity.this);
            }

            @Override
            public void onNext(Void aVoid) {

            }
        });
    }


    /**
     * On page 1 a tablet always passes false to the full-screen loading, and a phone passes true
     * only on its first call. Any other page would use the inline indicator. Hiding clears both
     * indicators; exceptions are swallowed.
     */
    private void showProgress(boolean boo) {
        try {
            if (boo) {
                if (pageNumber == 1) {
                    if (isTablet2) {
                        DialogHelper.showFullScreenLoadingOption(PlayListDetailsActivity.this, false);

                    } else {
                        if (isFirstLoad) {
                            isFirstLoad = false;
                            DialogHelper.showFullScreenLoadingOption(PlayListDetailsActivity.this, true);

                        } else {
                            DialogHelper.showFullScreenLoadingOption(PlayListDetailsActivity.this, false);
                        }
                    }
                } else {
                    loadingIndicator.setVisibility(View.VISIBLE);
                }
            } else {
                loadingIndicator.setVisibility(View.INVISIBLE);
                DialogHelper.hideFullScreenLoading();
            }
        } catch (Exception e) {
        }
    }

    /**
     * Share is hidden for the watch list, a private playlist, an empty or null list, or while
     * editing; otherwise it is shown.
     */
    private void updateShareButton() {
        if (shareButton == null)
            return;
        if (playList.isWatchList() || playList.getPrivacy_type().equals("private") || (playList.getList() == null || playList.getList().size() == 0) || adapter.editMode) {
            shareButton.setVisibility(View.GONE);
        } else {
            shareButton.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Someone else's playlist closes with default back handling and no result set here. In edit
     * mode the press acts as Cancel, which may prompt. In view mode the result is set first, and
     * if neither Save nor Edit is visible the press does nothing.
     */
    @Override
    public void onBackPressed() {
        if (launchPlayList != null && !launchPlayList.isMine()) {
            super.onBackPressed();
        } else if (saveButton.getVisibility() == View.VISIBLE)
            cancelButton.performClick();
        else if (editButton.getVisibility() == View.VISIBLE) {
            updateMiniControllerHeight();
            super.onBackPressed();
        }
    }


    /**
     * Result code 111 carries the playlist under "item" and the launch position under
     * "item_positoin"; it reaches the caller only when launch opened this screen for result.
     */
    private void updateMiniControllerHeight() {
        Intent intent = new Intent();
        intent.putExtra("item", playList);
        intent.putExtra("item_positoin", launchPosition);
        setResult(111, intent);
    }

    /**
     * Adds the program back. Without a matching stored entry no position is sent and the server
     * places it at the end. load_more is true only while the count is below the page size: with
     * size 20, a count of 19 gives true and 20 gives false. After the add, the program's thumbnail
     * (or "") becomes the cover, locally and on the server.
     */
    private void removeContent(final BaseProgram tempProgram, final PlayListContent oldContent) {
        PlayListContent newContent = new PlayListContent();
        newContent.setPlaylist_id(playList.getId());
        newContent.setMpx_uri(tempProgram.getGuid());
        // No stored content matched the program: the server puts it at the end.
        if (oldContent != null) {
            newContent.setPosition(oldContent.getPosition());
        }
        final Map<String, PlayListContent> body = new HashMap<String, PlayListContent>();
        body.put("playlist_content", newContent);

        showProgress(true);
        final int numberOfContents = AppConfig.getInstance().getPlayDetailPageSize(this);
        final boolean load_more = !(playList.getContent_count() >= AppConfig.getInstance().getPlayDetailPageSize(this));


        PlaylistRepositoryImpl.getInstance().addContentToPlaylist(AuthUtils.toJson2(body), playList, load_more, numberOfContents).subscribe(new Action1<PlayListContentRelationship>() {
            @Override
            public void call(PlayListContentRelationship response) {
                applyRelationship(response);
            }


            public void applyRelationship(PlayListContentRelationship response) {
                final String cover = tempProgram.getDefaultThumnailUri() != null ? tempProgram.getDefaultThumnailUri().toString() : "";
                playList.setCover(cover);
                PlaylistRepositoryImpl.getInstance().updatePlaylistCover(playList.getId(), cover).subscribe(new Subscriber<Void>() {
                    @Override
                    public void onCompleted() {

                    }

                    @Override
                    public void onError(Throwable e) {
                        showProgress(false);
                        ErrorHandler.showError(e, PlayListDetailsActivity.this);
                    }

                    @Override
                    public void onNext(Void aVoid) {
                        // The content is recreated only after the cover update emits; if the cover
                        // update fails, the loading is hidden and the error shown.
                        PlaylistRepositoryImpl.getInstance().createPlaylistContent(AuthUtils.toJson2(body)).subscribe(new Action1<Void>() {
                            @Override
                            public void call(Void aVoid) {
                                applyNext(aVoid);
                            }


                            public void applyNext(Void response) {
                                refreshContents(playList.getId());
                            }
                        }, new Action1<Throwable>() {
                            @Override
                            public void call(Throwable throwable) {
                                handleError(throwable);
                            }


                            public void handleError(Throwable throwable) {
                                showProgress(false);
                                ErrorHandler.showError(throwable, PlayListDetailsActivity.this);
                            }
                        });
                    }
                });
            }
        }, new Action1<Throwable>() {
            @Override
            public void call(Throwable throwable) {
                handleError(throwable);
            }


            // The same body is sent again only from the cover update's onNext; an empty completion
            // leaves the progress shown and does not reload.
            public void handleError(Throwable throwable) {
                // The error handler shows a PLAYLIST_FULL failure's own dialog, and any other
                // failure's. The progress indicator is hidden either way.
                showProgress(false);
                ErrorHandler.showError(throwable, PlayListDetailsActivity.this);
            }
        });


    }

    /**
     * Adds the program to the end of the playlist using the same load_more rule as removeContent,
     * then sets its thumbnail or "" as the cover. After the cover request the toggle completes and
     * the contents reload with shouldShowPlayer. If the add itself fails the error is shown and
     * toggleSubject gets no signal.
     */
    @Override

    public void onProgramToggled(final BaseProgram program, final PublishSubject toggleSubject, final boolean shouldShowPlayer) {
        PlayListContent content = new PlayListContent();
        content.setPlaylist_id(playList.getId());
        content.setMpx_uri(program.getGuid());
        final Map<String, PlayListContent> body = new HashMap<String, PlayListContent>();
        body.put("playlist_content", content);
        showProgress(true);
        final boolean load_more = !(playList.getContent_count() >= AppConfig.getInstance().getPlayDetailPageSize(this));
        final int numberOfContents = AppConfig.getInstance().getPlayDetailPageSize(this);

        PlaylistRepositoryImpl.getInstance().addContentToPlaylist(AuthUtils.toJson2(body), playList, load_more, numberOfContents).subscribe(new Action1<PlayListContentRelationship>() {
            @Override
            public void call(PlayListContentRelationship response) {
                applyRelationship(response);
            }


            public void applyRelationship(PlayListContentRelationship response) {
                final String cover = program.getDefaultThumnailUri() != null ? program.getDefaultThumnailUri().toString() : "";
                playList.setCover(cover);
                PlaylistRepositoryImpl.getInstance().updatePlaylistCover(playList.getId(), cover).subscribe(new Subscriber<Void>() {
                    @Override
                    public void onCompleted() {

                    }

                    // A cover failure is not shown; the toggle still completes and the contents
                    // still reload.
                    @Override
                    public void onError(Throwable e) {
                        showProgress(false);
                        toggleSubject.onCompleted();
                        loadContents(playList.getId(), shouldShowPlayer);
                    }

                    @Override
                    public void onNext(Void aVoid) {

                        // The toggle completes, and contents reload, once the cover update
                        // finishes; the player is shown depending on shouldShowPlayer.
                        toggleSubject.onCompleted();
                        loadContents(playList.getId(), shouldShowPlayer);
                    }
                });

            }
        }, new Action1<Throwable>() {
            @Override
            public void call(Throwable throwable) {
                handleError(throwable);
            }


            public void handleError(Throwable throwable) {
                ErrorHandler.showError(throwable, PlayListDetailsActivity.this);
                showProgress(false);
            }
        });
    }

    /**
     * Showing creates a new dialog each time, replacing the reference; hiding dismisses the latest
     * one and does nothing if none exists.
     */
    private void showLoadingDialog(Boolean bEnabled) {
        if (bEnabled) {
            this.progressDialog = new ProgressDialog(this, 5);
            this.progressDialog.setMessage("Loading...");
            this.progressDialog.setCancelable(false);
            this.progressDialog.show();
        } else if (this.progressDialog != null) {
            this.progressDialog.dismiss();
        }
    }
}
