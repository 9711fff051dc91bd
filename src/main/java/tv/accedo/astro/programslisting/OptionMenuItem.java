/*
 * Enumerates the actions a program's option menu can offer. Each constant holds a title string
 * resource id, exposed by getTitleIdRes. All but REMOVE_FROM_RECENTLY_WATCHED also hold an event
 * action that sendGtmEvent reports. A constant acts only through the hook it overrides:
 * onOptionMenuItemClicked with a program, the playlist-item variant of onOptionMenuItemClicked, or
 * getUserListItemActionSubscription. The base versions return false or null. The constants that
 * add a program to a playlist share one gate: a logged-out user is sent to the login flow and
 * AccountActivity and the hook returns false. Otherwise the option menu state in AuthRepository is
 * cleared before acting.
 */
package tv.accedo.astro.programslisting;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.view.View;

import com.crashlytics.android.Crashlytics;
import com.tribe.mytribe.R;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import rx.Subscriber;
import rx.Subscription;
import rx.functions.Action1;
import rx.subjects.PublishSubject;

import tv.accedo.astro.analytics.gtm.GtmManager;
import tv.accedo.astro.analytics.gtm.GtmUtils;
import tv.accedo.astro.common.constants.AppConstants;
import tv.accedo.astro.common.error.type.ErrorType;
import tv.accedo.astro.common.model.playlist.PlayListContent;
import tv.accedo.astro.common.model.playlist.PlayListContentRelationship;
import tv.accedo.astro.common.model.playlist.PlayListItem;
import tv.accedo.astro.common.model.programs.BaseProgram;
import tv.accedo.astro.common.model.userlist.UserListItem;
import tv.accedo.astro.common.model.programs.Series;
import tv.accedo.astro.common.utils.AuthUtils;
import tv.accedo.astro.common.utils.DialogHelper;
import tv.accedo.astro.common.utils.MessageUtils;
import tv.accedo.astro.common.utils.ViewUtils;
import tv.accedo.astro.detailpage.program.MovieDetailsActivity;
import tv.accedo.astro.navigation.NavigationRouter;
import tv.accedo.astro.network.api.FeedService;
import tv.accedo.astro.network.api.UserListItemService;
import tv.accedo.astro.onboarding.AccountActivity;
import tv.accedo.astro.playlist.PlayListActivity;
import tv.accedo.astro.playlist.PlayListDetailsActivity;
import tv.accedo.astro.repository.AppLinkRepository;
import tv.accedo.astro.repository.AuthRepository;
import tv.accedo.astro.repository.PlaylistRepositoryImpl;
import tv.accedo.astro.repository.WatchListRepository;
import tv.accedo.astro.service.config.AppConfig;
import tv.accedo.astro.service.config.CmsService;
import tv.accedo.astro.share.ShareContent;
import tv.accedo.astro.share.ShareUtils;

/**
 * Options shown in a program's option menu
 */
public enum OptionMenuItem {

    /**
     * Clears the option menu state, then hands the program's id, guid and the program itself to
     * ProgramActions.playOrOpenEpisode, and reports success whatever that call does.
     */
    WATCH_LATEST(R.string.btn_watch_latest_episode, "Watch latest episode") {
        @Override
        public boolean onOptionMenuItemClicked(Activity activity, BaseProgram item) {
            AuthRepository.getInstance().clearOptionMenu();
            ProgramActions.playOrOpenEpisode(activity, item.getId(), item.getGuid(), item);
            return true;
        }
    },
    /**
     * Sends its own analytics event labelled with the program title, then builds share content
     * from the program. When that content is null, a snackbar says the share is unavailable and
     * nothing else happens.
     */
    SHARE(R.string.btnSocialShare, "Share The Love") {
        @Override
        public boolean onOptionMenuItemClicked(final Activity activity, BaseProgram item) {
            AuthRepository.getInstance().clearOptionMenu();

            GtmUtils.programUserActionBuilder(item).eventAction("Share The Love").eventLabel(item.getTitle()).send();
            try {
                final ShareContent shareContent = ShareUtils.fromBaseProgram(item);
                if (shareContent != null) {
                    // setCancelable(false) means the back key cannot close this dialog. Both
                    // convertUrl callbacks below dismiss it, so every outcome of convertUrl must
                    // reach one of them or the dialog stays on screen.
                    final ProgressDialog dialog = new ProgressDialog(activity, AlertDialog.THEME_DEVICE_DEFAULT_LIGHT);
                    dialog.setMessage("Loading...");
                    dialog.setCancelable(false);
                    dialog.show();

                    // convertUrl turns the share content into the string that is shared. The
                    // dialog stays up until it emits or fails.
                    AppLinkRepository.getInstance().convertUrl(shareContent.getTitle(),
                            shareContent.getLink(),
                            shareContent.getDescription(),
                            shareContent.getId(),
                            shareContent.getImageUrl()).subscribe(
                            new Action1<String>() {
                                @Override
                                public void call(String s) {
                                    dialog.dismiss();
                                    ShareUtils.shareText(activity, s);
                                }
                            }, new Action1<Throwable>() {
                                @Override
                                public void call(Throwable throwable) {
                                    dialog.dismiss();
                                    ShareUtils.shareText(activity, shareContent.getDescription());
                                }
                            }
                    );
                } else {
                    //shareContent = null
                    MessageUtils.showSnackbar("Sorry, this share is not available.");
                }
            } catch (Exception ignored) {
            }
            // Returns true in every branch, including when the snackbar was shown instead of a
            // share.
            return true;
        }
    },

    /**
     * Opens PlayListActivity for the current profile with the program passed unchanged. It runs
     * the same steps as ADD_TO_PLAYLIST and differs only in its title resource.
     */
    MY_PLAYLIST(R.string.txtMyPlaylists, "Add to Playlist") {
        @Override
        public boolean onOptionMenuItemClicked(final Activity activity, final BaseProgram item) {
            // go to account page if the user is not authenticated
            if (!AuthRepository.getInstance().isLoggedIn()) {
                // The login flow is started before AccountActivity opens. Returning false marks
                // the tap as not performed, per the base method's contract.
                AuthRepository.getInstance().startLoginFlow();
                AccountActivity.start(activity);
                return false;
            }

            // Cleared only after the login check passes, so a logged-out tap leaves the option
            // menu state as it was.
            AuthRepository.getInstance().clearOptionMenu();
            PlayListActivity.start(activity, false, false, true, AuthRepository.getInstance().getCurrentProfile(), item);
            return true;
        }
    },
    /**
     * Same steps as MY_PLAYLIST. Unlike ADD_LATEST_EPISODE_TO_PLAYLIST, the program is not swapped
     * for a series' latest episode.
     */
    ADD_TO_PLAYLIST(R.string.btnAddToPlaylist, "Add to Playlist") {
        @Override
        public boolean onOptionMenuItemClicked(final Activity activity, final BaseProgram item) {
            // go to account page if the user is not authenticated
            if (!AuthRepository.getInstance().isLoggedIn()) {
                AuthRepository.getInstance().startLoginFlow();
                AccountActivity.start(activity);
                return false;
            }
            AuthRepository.getInstance().clearOptionMenu();
            PlayListActivity.start(activity, false, false, true, AuthRepository.getInstance().getCurrentProfile(), item);
            return true;
        }
    },

    /**
     * Create New Playlist and add program to it.
     */
    CREATE_PLAYLIST(R.string.playlistCreateAndAddMedia, "Add to Playlist") {
        // After the login gate, the flow picks the latest episode for a series and shows the name
        // dialog. The rest runs in order: createPlaylist, then addContentToPlaylist, then a
        // confirmation dialog. Each step starts from the success callback of the one before it, so
        // a failure stops the chain at that point.
        @Override
        public boolean onOptionMenuItemClicked(final Activity activity, BaseProgram item) {
            // go to account page if the user is not authenticated
            if (!AuthRepository.getInstance().isLoggedIn()) {
                AuthRepository.getInstance().startLoginFlow();
                AccountActivity.start(activity);
                return false;
            }

            AuthRepository.getInstance().clearOptionMenu();

            //Access latest Episode
            BaseProgram program = item;
            // An item is swapped only when it is both a Series instance and typed SERIES. A series
            // without a latest episode is added as itself. Example: a series whose latest episode
            // is E10 adds E10 to the new playlist.
            if (item instanceof Series && item.getProgramType() == AppConstants.ProgramType.SERIES) {
                Series series = (Series) item;
                if (series.getLatestEpisode() != null)
                    program = series.getLatestEpisode();
            }

            // Final copy so the anonymous listeners below can capture whichever program was
            // chosen.
            final BaseProgram selectedProgram = program;

            DialogHelper.showAddPlaylistDialog(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    try {
                        // The playlist title is read from the clicked view's tag. An empty tag
                        // string skips creation entirely, and no request is made.
                        if (view.getTag().toString().length() > 0) {
                            // The cover stays an empty string when there is no program or it has
                            // no thumbnail URI.
                            String contentImage = "";
                            if (selectedProgram != null) {
                                if (selectedProgram.getDefaultThumnailUri() != null) {
                                    contentImage = selectedProgram.getDefaultThumnailUri().toString();
                                }
                            }
                            PlayListItem p = new PlayListItem();
                            p.setTitle(view.getTag().toString());
                            // Unlike NEW_PLAYLIST, which stores the raw thumbnail string, this
                            // passes it through ViewUtils.extractSrcParam first.
                            p.setCover(ViewUtils.extractSrcParam(contentImage));
                            // The playlist is wrapped under the key "playlist" and serialized with
                            // AuthUtils.toJson2 to form the argument of createPlaylist.
                            Map<String, PlayListItem> user = new HashMap<>();
                            user.put("playlist", p);

                            PlaylistRepositoryImpl.getInstance().createPlaylist(AuthUtils.toJson2(user)).subscribe(
                                    new Action1<PlayListItem>() {
                                        @Override
                                        public void call(PlayListItem playListItem) {
                                            onPlaylistCreated(playListItem);
                                        }

                                        // Runs with the playlist emitted by createPlaylist.
                                        // Content can only be attached after this point because
                                        // the content record needs that playlist's id.
                                        private void onPlaylistCreated(final PlayListItem playListItem) {
                                            List<BaseProgram> list = new ArrayList<BaseProgram>();
                                            list.add(selectedProgram);
                                            // The local playlist object is given a one-element
                                            // list holding the program. The same object is then
                                            // passed to addContentToPlaylist and later to
                                            // PlayListDetailsActivity.
                                            playListItem.setList(list);

                                            String title = CmsService.getInstance().
                                                    getString("playlistCreatedAlertTitle");
                                            // Both placeholders are filled in. Example: a template
                                            // "{ProgramName} added to {PlaylistName}" with program
                                            // "Ep 3" and playlist "Faves" gives "Ep 3 added to
                                            // Faves".
                                            String message = CmsService.getInstance().
                                                    getString("programAddedToPlaylistAlertMessage").
                                                    replace("{ProgramName}", selectedProgram.getTitle()).
                                                    replace("{PlaylistName}", playListItem.getTitle());
                                            String confirm = CmsService.getInstance().
                                                    getString("btnGotoPlaylist");
                                            String cancel = CmsService.getInstance().
                                                    getString("btnClose");

                                            // The content record links the new playlist's id to
                                            // the program guid. It is wrapped under
                                            // "playlist_content", just as the playlist was wrapped
                                            // under "playlist".
                                            PlayListContent listContent = new PlayListContent();
                                            listContent.setPlaylist_id(playListItem.getId());
                                            listContent.setMpx_uri(selectedProgram.getGuid());

                                            Map<String, PlayListContent> content = new HashMap<>();
                                            content.put("playlist_content", listContent);

                                            // True while the playlist holds fewer items than one
                                            // detail page. Example: with a page size of 20, a
                                            // content_count of 5 gives true and a content_count of
                                            // 20 gives false.
                                            boolean fetchAfterSaved = playListItem.getContent_count()
                                                    < AppConfig.getInstance().getPlayDetailPageSize(activity);

                                            // The same AppConfig page size as in the comparison
                                            // above, passed on to the repository together with the
                                            // flag.
                                            int pageSize = AppConfig.getInstance().getPlayDetailPageSize(activity);
                                            PlaylistRepositoryImpl.getInstance().addContentToPlaylist(
                                                    AuthUtils.toJson2(content),
                                                    playListItem, fetchAfterSaved, pageSize).subscribe(
                                                    new Subscriber<PlayListContentRelationship>() {
                                                        @Override
                                                        public void onNext(PlayListContentRelationship s) {
                                                            onContentAdded(s);
                                                        }

                                                        @Override
                                                        public void onCompleted() {

                                                        }

                                                        @Override
                                                        public void onError(Throwable e) {
                                                            // Only a failure whose message equals the
                                                            // PLAYLIST_FULL enum name shows the full-playlist
                                                            // dialog; every other error shows the generic error.
                                                            if (e != null && ErrorType.PLAYLIST_FULL.name().equals(e.getMessage())) {
                                                                DialogHelper.showMessageDialogWithAction(
                                                                        CmsService.getInstance().getString("titleError"),
                                                                        CmsService.getInstance().getString("txtPlaylistFullErrorMessage"),
                                                                        CmsService.getInstance().getString("txtOk"), null);
                                                            } else {
                                                                DialogHelper.showError();
                                                            }
                                                        }

                                                        // The analytics event and the confirmation dialog
                                                        // appear only after content was added, so a failed
                                                        // add produces neither.
                                                        private void onContentAdded(PlayListContentRelationship playListContentRelationship) {
                                                            // The label joins a fixed "New Playlists" prefix
                                                            // with the playlist title, for example "New
                                                            // Playlists | Faves". The category "Playlist"
                                                            // replaces the one the builder would otherwise
                                                            // carry.
                                                            GtmUtils.programUserActionBuilder(selectedProgram).eventAction("Add to Playlist")
                                                                    .eventLabel("New Playlists" + " | " + playListItem.getTitle())
                                                                    .eventCategory("Playlist")
                                                                    .send();
                                                            DialogHelper.showConfirmDialogStyled(title, message,
                                                                    confirm, cancel,
                                                                    new View.OnClickListener() {
                                                                        @Override
                                                                        public void onClick(View view) {
                                                                            PlayListDetailsActivity.isLaunching = false;
                                                                            PlayListDetailsActivity.launch(activity, playListItem, false);
                                                                        }
                                                                    },
                                                                    new View.OnClickListener() {
                                                                        @Override
                                                                        public void onClick(View view) {
                                                                        }
                                                                    }, true);
                                                        }
                                                    }
                                            );
                                        }
                                    }, new Action1<Throwable>() {

                                        @Override
                                        public void call(Throwable throwable) {
                                            onPlaylistError(throwable);
                                        }

                                        // On a creation failure, the current screen name is
                                        // attached to Crashlytics before the exception is logged,
                                        // then the generic error dialog is shown. NEW_PLAYLIST
                                        // runs the same steps but shows the dialog first.
                                        private void onPlaylistError(Throwable throwable) {
                                            Crashlytics.setString("Screen name", GtmManager.getInstance().getScreenName());
                                            Crashlytics.logException(throwable);
                                            DialogHelper.showError();
                                        }
                                    });
                        }
                    } catch (Exception e) {

                    }
                }
            }, new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                }
            });
            // Returns before the user has even named the playlist, so true means the name dialog
            // opened, not that a playlist was made.
            return true;
        }
    },
    /**
     * Create New Playlist and add program to it.
     */
    NEW_PLAYLIST(R.string.txtNewPlaylist, "Add to Playlist") {
        // Same flow as CREATE_PLAYLIST, with two differences. The cover is the raw thumbnail
        // string rather than the output of ViewUtils.extractSrcParam. On a creation failure, the
        // error dialog appears before the Crashlytics logging.
        @Override
        public boolean onOptionMenuItemClicked(final Activity activity, BaseProgram item) {
            // go to account page if the user is not authenticated
            if (!AuthRepository.getInstance().isLoggedIn()) {
                AuthRepository.getInstance().startLoginFlow();
                AccountActivity.start(activity);
                return false;
            }

            AuthRepository.getInstance().clearOptionMenu();

            //Access latest Episode
            BaseProgram program = item;
            if (item instanceof Series && item.getProgramType() == AppConstants.ProgramType.SERIES) {
                Series series = (Series) item;
                if (series.getLatestEpisode() != null)
                    program = series.getLatestEpisode();
            }

            final BaseProgram selectedProgram = program;

            DialogHelper.showAddPlaylistDialog(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    try {
                        if (view.getTag().toString().length() > 0) {
                            String contentImage = "";
                            if (selectedProgram != null) {
                                if (selectedProgram.getDefaultThumnailUri() != null) {
                                    contentImage = selectedProgram.getDefaultThumnailUri().toString();
                                }
                            }
                            PlayListItem p = new PlayListItem();
                            p.setTitle(view.getTag().toString());
                            // Raw thumbnail URI string, or an empty string when the program has no
                            // thumbnail.
                            p.setCover(contentImage);
                            Map<String, PlayListItem> user = new HashMap<>();
                            user.put("playlist", p);

                            PlaylistRepositoryImpl.getInstance().createPlaylist(AuthUtils.toJson2(user)).subscribe(
                                    new Action1<PlayListItem>() {
                                        @Override
                                        public void call(PlayListItem playListItem) {
                                            onPlaylistCreated(playListItem);
                                        }

                                        private void onPlaylistCreated(final PlayListItem playListItem) {
                                            List<BaseProgram> list = new ArrayList<BaseProgram>();
                                            list.add(selectedProgram);
                                            playListItem.setList(list);

                                            String title = CmsService.getInstance().
                                                    getString("playlistCreatedAlertTitle");
                                            String message = CmsService.getInstance().
                                                    getString("programAddedToPlaylistAlertMessage").
                                                    replace("{ProgramName}", selectedProgram.getTitle()).
                                                    replace("{PlaylistName}", playListItem.getTitle());
                                            String confirm = CmsService.getInstance().
                                                    getString("btnGotoPlaylist");
                                            String cancel = CmsService.getInstance().
                                                    getString("btnClose");

                                            PlayListContent listContent = new PlayListContent();
                                            listContent.setPlaylist_id(playListItem.getId());
                                            listContent.setMpx_uri(selectedProgram.getGuid());

                                            Map<String, PlayListContent> content = new HashMap<>();
                                            content.put("playlist_content", listContent);

                                            // As in CREATE_PLAYLIST, true only while content_count
                                            // is below one detail page.
                                            boolean fetchAfterSaved = playListItem.getContent_count()
                                                    < AppConfig.getInstance().getPlayDetailPageSize(activity);

                                            int pageSize = AppConfig.getInstance().getPlayDetailPageSize(activity);
                                            PlaylistRepositoryImpl.getInstance().addContentToPlaylist(
                                                    AuthUtils.toJson2(content),
                                                    playListItem, fetchAfterSaved, pageSize).subscribe(
                                                    new Subscriber<PlayListContentRelationship>() {
                                                        @Override
                                                        public void onNext(PlayListContentRelationship s) {
                                                            onContentAdded(s);
                                                        }

                                                        @Override
                                                        public void onCompleted() {

                                                        }

                                                        @Override
                                                        public void onError(Throwable e) {
                                                            // Same matching as in CREATE_PLAYLIST: only an
                                                            // exception whose message equals "PLAYLIST_FULL"
                                                            // gets the full-playlist dialog. A null error, or
                                                            // any other message, gets the generic error.
                                                            if (e != null && ErrorType.PLAYLIST_FULL.name().equals(e.getMessage())) {
                                                                DialogHelper.showMessageDialogWithAction(
                                                                        CmsService.getInstance().getString("titleError"),
                                                                        CmsService.getInstance().getString("txtPlaylistFullErrorMessage"),
                                                                        CmsService.getInstance().getString("txtOk"), null);
                                                            } else {
                                                                DialogHelper.showError();
                                                            }
                                                        }

                                                        private void onContentAdded(PlayListContentRelationship playListContentRelationship) {
                                                            GtmUtils.programUserActionBuilder(selectedProgram).eventAction("Add to Playlist")
                                                                    .eventLabel("New Playlists" + " | " + playListItem.getTitle())
                                                                    .eventCategory("Playlist")
                                                                    .send();
                                                            DialogHelper.showConfirmDialogStyled(title, message,
                                                                    confirm, cancel,
                                                                    new View.OnClickListener() {
                                                                        @Override
                                                                        public void onClick(View view) {
                                                                            PlayListDetailsActivity.isLaunching = false;
                                                                            PlayListDetailsActivity.launch(activity, playListItem, false);
                                                                        }
                                                                    },
                                                                    new View.OnClickListener() {
                                                                        @Override
                                                                        public void onClick(View view) {
                                                                        }
                                                                    }, true);
                                                        }
                                                    }
                                            );
                                        }
                                    }, new Action1<Throwable>() {

                                        @Override
                                        public void call(Throwable throwable) {
                                            onPlaylistError(throwable);
                                        }

                                        private void onPlaylistError(Throwable throwable) {
                                            DialogHelper.showError();
                                            Crashlytics.setString("Screen name", GtmManager.getInstance().getScreenName());
                                            Crashlytics.logException(throwable);
                                        }
                                    });
                        }
                    } catch (Exception e) {

                    }
                }
            }, new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                }
            });
            // True as soon as the name dialog is up, whatever the later network calls return.
            return true;
        }
    },
    /**
     * WATCH_MEDIA, WATCH_MOVIE and PLAY_EPISODE all open the program through
     * ProgramActions.openProgram with a null second program, and differ only in title and event
     * action. Unlike WATCH_LATEST, none of them clears the option menu state.
     */
    WATCH_MEDIA(R.string.option_watch, "Watch") {
        @Override
        public boolean onOptionMenuItemClicked(final Activity activity, BaseProgram item) {
            ProgramActions.openProgram(activity, item, null);
            return true;
        }
    },
    WATCH_MOVIE(R.string.option_watch, "Watch") {
        @Override
        public boolean onOptionMenuItemClicked(final Activity activity, BaseProgram item) {
            ProgramActions.openProgram(activity, item, null);
            return true;
        }
    },
    PLAY_EPISODE(R.string.txtPlayEpisode, "Play Episode") {
        @Override
        public boolean onOptionMenuItemClicked(final Activity activity, BaseProgram item) {
            ProgramActions.openProgram(activity, item, null);
            return true;
        }
    },
    /**
     * Acts through getUserListItemActionSubscription; its onOptionMenuItemClicked keeps the base
     * false. The program's user-list item id is removed as a one-element list, and the returned
     * Subscription is the handle for that request.
     */
    REMOVE_FROM_WATCHLIST(R.string.btnRemovefromWatchlist, "Remove from Watch List") {
        @Override
        public Subscription getUserListItemActionSubscription(View inputView,
                                                             UserListItemService userListItemService,
                                                             FeedService feedService,
                                                             BaseProgram program) {
            final WatchListRepository repository = WatchListRepository.getInstance();
            // Removal is keyed by getUserListItemId, while ADD_TO_WATCHLIST is keyed by the
            // program guid.
            return repository.removeFromList(userListItemService, Arrays.asList(program.getUserListItemId()))
                    .subscribe(new Action1<List<String>>() {
                        @Override
                        public void call(List<String> strings) {
                            onItemsRemoved(strings);
                        }

                        private void onItemsRemoved(List<String> strings) {
                        }
                    }, new Action1<Throwable>() {
                        @Override
                        public void call(Throwable throwable) {
                            onRemoveError(throwable);
                        }

                        private void onRemoveError(Throwable throwable) {
                        }
                    });
        }
    },
    /**
     * Built with the one-argument constructor, so eventAction is null and sendGtmEvent sends
     * nothing. It overrides no hook, so both onOptionMenuItemClicked variants return false and
     * getUserListItemActionSubscription returns null.
     */
    REMOVE_FROM_RECENTLY_WATCHED(R.string.btnRemovefromRecentlyWatched) {

    },
    /**
     * Like REMOVE_FROM_WATCHLIST, the action runs as the user-list subscription: the program is
     * added to the watch list (a program already in it, or a full list, is refused by the
     * repository).
     */
    ADD_TO_WATCHLIST(R.string.btn_add_to_watchlist, "Add to Watch List") {
        @Override
        public Subscription getUserListItemActionSubscription(View inputView,
                                                             UserListItemService userListItemService,
                                                             FeedService feedService,
                                                             BaseProgram program) {
            // The watch list entry is requested by program guid. The Subscription returned here is
            // what the caller holds for this request.
            return WatchListRepository.getInstance().addToList(userListItemService, program.getGuid())
                    .subscribe(new Action1<UserListItem>() {
                        @Override
                        public void call(UserListItem item) {
                        }
                    }, new Action1<Throwable>() {
                        @Override
                        public void call(Throwable throwable) {
                        }
                    });
        }
    },

    /**
     * The only constant that overrides the variant taking a PublishSubject, a playlist id and a
     * PlayListItem.
     */
    REMOVE_FROM_PLAYLIST(R.string.playlistRemoveVideoRemove, "Remove from playlist") {
        @Override
        public boolean onOptionMenuItemClicked(Activity activity, PublishSubject pubSub, String playlistId, PlayListItem selectedProgram) {

            return true;
        }
    },
    /**
     * Opens the item through NavigationRouter. GO_TO_MOVIE_DETAIL instead starts
     * MovieDetailsActivity directly; both pass false and return true.
     */
    GO_TO_EPISODE_DETAIL(R.string.txtPlaylistMenuEpisodeDetail, "Go to Episode detail") {
        @Override
        public boolean onOptionMenuItemClicked(Activity activity, BaseProgram item) {
            NavigationRouter.openProgram(activity, item, false);
            return true;
        }
    },
    GO_TO_MOVIE_DETAIL(R.string.txtPlaylistMenuMovieDetail, "Go to Movie detail") {
        @Override
        public boolean onOptionMenuItemClicked(Activity activity, BaseProgram item) {
            MovieDetailsActivity.start(activity, item, false);
            return true;
        }
    },

    /**
     * Same login gate as the other playlist options. A SERIES-typed Series with a latest episode
     * is replaced by that episode before PlayListActivity opens. Example: tapping a series whose
     * latest episode is E7 offers E7, while a movie is passed unchanged.
     */
    ADD_LATEST_EPISODE_TO_PLAYLIST(R.string.btnAddLatestEpisodeToPlaylist, "Add to Playlist") {
        @Override
        public boolean onOptionMenuItemClicked(final Activity activity, BaseProgram item) {
            // go to account page if the user is not authenticated

            if (!AuthRepository.getInstance().isLoggedIn()) {
                AuthRepository.getInstance().startLoginFlow();
                AccountActivity.start(activity);
                return false;
            }

            AuthRepository.getInstance().clearOptionMenu();

            //Access latest Episode
            if (item instanceof Series && item.getProgramType() == AppConstants.ProgramType.SERIES) {
                Series series = (Series) item;
                if (series.getLatestEpisode() != null)
                    item = series.getLatestEpisode();
            }

            PlayListActivity.start(activity, false, false, true, AuthRepository.getInstance().getCurrentProfile(), item);
            return true;
        }
    },
    /**
     * Three outcomes. A SERIES-typed Series with a latest episode opens that episode, with the
     * series passed as the second program. A series without one opens itself with null. Any other
     * item also opens itself with null. Login and option menu state are left untouched.
     */
    WATCH_LATEST_EPISODE(R.string.btn_watch_latest_episode, "Watch latest episode") {
        @Override
        public boolean onOptionMenuItemClicked(final Activity activity, BaseProgram item) {
            if (item instanceof Series && item.getProgramType() == AppConstants.ProgramType.SERIES) {
                Series series = (Series) item;
                if (series.getLatestEpisode() != null) {
                    ProgramActions.openProgram(activity, series.getLatestEpisode(), item);
                } else {
                    ProgramActions.openProgram(activity, item, null);
                }
            } else {
                ProgramActions.openProgram(activity, item, null);
            }
            return true;
        }
    };

    public int getTitleIdRes() {
        return titleIdRes;
    }

    /**
     * String resource id of the option's label; both constructors set it.
     */
    private int titleIdRes;
    /**
     * Analytics event action; it stays null for constants built with the one-argument constructor.
     */
    private String eventAction;

    OptionMenuItem(int titleIdRes) {
        this.titleIdRes = titleIdRes;
    }

    OptionMenuItem(int titleIdRes, String eventAction) {
        this.titleIdRes = titleIdRes;
        this.eventAction = eventAction;
    }

    /**
     * Send GA Tracking
     *
     * @param item
     */
    public void sendGtmEvent(BaseProgram item) {
        // The event category is fixed to "Video", unlike the "Playlist" category used when content
        // is added to a new playlist.
        if (eventAction != null) {
            GtmUtils.programUserActionBuilder(item).eventAction(eventAction).eventCategory("Video").send();
        }
    }

    /**
     * Returns the subscription of this option's user list action, or null if it has none.
     */
    public Subscription getUserListItemActionSubscription(View inputView,
                                                          UserListItemService userListItemService,
                                                          FeedService feedService,
                                                          BaseProgram program) {
        // Default for constants without a user-list action; only REMOVE_FROM_WATCHLIST and
        // ADD_TO_WATCHLIST override it.
        return null;
    }

    /**
     * Performs action and return status
     */
    public boolean onOptionMenuItemClicked(Activity context, PublishSubject pubSub, String playlistId, PlayListItem selectedProgram) {
        // Default for every constant except REMOVE_FROM_PLAYLIST.
        return false;
    }

    /**
     * Performs action and return status
     *
     * @return True: Successful | False: Failed
     */
    public boolean onOptionMenuItemClicked(final Activity context, final BaseProgram item) {
        // Default for constants that act through another hook, or through none.
        return false;
    }
}
