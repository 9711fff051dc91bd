package tv.accedo.astro.common.utils;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.FragmentManager;
import android.text.TextUtils;

import com.tribe.mytribe.R;

import java.net.URI;
import java.util.List;

import javax.inject.Inject;

import org.apache.http.NameValuePair;
import org.apache.http.client.utils.URLEncodedUtils;

import tv.accedo.astro.application.BaseActivity;
import tv.accedo.astro.application.BaseApplication;
import tv.accedo.astro.application.BaseNavigationActivity;
import tv.accedo.astro.channel.ChannelItem;
import tv.accedo.astro.channel.ChannelType;
import tv.accedo.astro.common.scheduler.SchedulerProvider;
import tv.accedo.astro.common.model.Tribe.AuthorizationToken;
import tv.accedo.astro.common.model.Tribe.Subscription;
import tv.accedo.astro.common.model.appgrid.SideMenuElement;
import tv.accedo.astro.common.model.programs.BaseProgram;
import tv.accedo.astro.common.model.programs.Product;
import tv.accedo.astro.common.model.programs.youtube.YouTubeBand;
import tv.accedo.astro.common.model.programs.youtube.YouTubeItem;
import tv.accedo.astro.home.HomeActivity;
import tv.accedo.astro.navigation.NavigationRouter;
import tv.accedo.astro.onboarding.CouponFragment;
import tv.accedo.astro.profile.ProfileActivity;
import tv.accedo.astro.repository.AppStateRepository;
import tv.accedo.astro.repository.AuthRepository;
import tv.accedo.astro.repository.ChannelRepository;
import tv.accedo.astro.repository.PlayListRepository;
import tv.accedo.astro.repository.ProfileRepository;
import tv.accedo.astro.repository.ProgramParser;
import tv.accedo.astro.repository.YouTubeRepositoryApi;

public class DeepLinkHandler {

    private static final String TAG = "t";

    /**
     * Holds the program, collection and channel requests so setCancelled and finalize can drop
     * them together; once it is unsubscribed, RxJava unsubscribes anything added to it later right
     * away.
     */
    private rx.subscriptions.CompositeSubscription subscriptions;
    /**
     * Parsed from the autoplay query value; Boolean.parseBoolean gives true only for "true" in any
     * letter case, so "1" or "yes" leave it false.
     */
    private Boolean autoplay;
    /**
     * Value of the id query parameter; stays null when absent, and isIdEmpty treats null and empty
     * alike.
     */
    private String id;
    private String host;
    /**
     * Full original link, handed to openPageInNavigation by the home and recently-watched routes.
     */
    private String link;
    /**
     * Shared guard meaning the link has been handled or has failed; callbacks test it so a late
     * result cannot navigate a second time.
     */
    private boolean cancelled;
    /**
     * Chooses a snackbar over a dialog for alerts, and an alert over a blank screen in the program
     * and collection fallbacks.
     */
    private boolean useToast;

    private Activity activity;
    /**
     * Kept apart from subscriptions so a new YouTube search can drop the previous one without
     * touching other requests; null until resetYoutubeSubscription creates it.
     */
    private rx.subscriptions.CompositeSubscription youtubeSubscription;
    /**
     * These are filled by injectDependencies in the constructor.
     */
    @Inject
    protected ProgramParser programRepository;
    @Inject
    protected PlayListRepository userRepository;
    @Inject
    protected ChannelRepository channelRepository;
    @Inject
    protected SchedulerProvider schedulers;
    @Inject
    protected YouTubeRepositoryApi youtubeRepository;

    /**
     * Parses the link once; parse failures only set cancelled, so the object is still built and
     * navigate() can still be called.
     */
    public DeepLinkHandler(String path, boolean useToast) {

        this.host = "";
        this.autoplay = false;
        this.cancelled = false;
        this.subscriptions = new rx.subscriptions.CompositeSubscription();
        // Injection runs before the link checks, so the repositories are set even when the
        // constructor returns early.
        BaseApplication.getInstance().getComponent().injectDependencies(this);

        // A null or empty path, or one without the scheme, returns here, leaving link and id null
        // and useToast false.
        if (path != null) {
            if (path.equals("") || path.indexOf("tribe://") < 0) {
                return;
            }

        } else {
            return;
        }

        this.link = path;
        this.useToast = useToast;
        try {
            String working = path.replace("tribe://", "");

            if (working.indexOf("/") == -1) {
                this.host = working;
            } else {
                this.host = working.substring(0, working.indexOf("/"));
            }

        } catch (Exception ex) {
            this.cancelled = true;
        }

        try {
            // The URI constructor throws on characters it rejects, such as unescaped spaces, which
            // marks the link cancelled; a repeated id or autoplay parameter keeps its last value.
            URI uri = new URI(path);
            List<NameValuePair> params = URLEncodedUtils.parse(uri, "UTF-8");
            for (NameValuePair param : params) {
                if (param.getName().equals("id")) {
                    this.id = param.getValue();
                } else if (param.getName().equals("autoplay")) {
                    this.autoplay = Boolean.parseBoolean(param.getValue());
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            this.cancelled = true;
        }
    }

    public boolean isCancelled() {
        return cancelled;
    }

    /**
     * Besides setting the flag, this unsubscribes every request held in subscriptions whatever
     * value is passed; youtubeSubscription is left alone.
     */
    public void setCancelled(boolean cancelled) {
        this.cancelled = cancelled;
        try {
            if (subscriptions != null) {
                subscriptions.unsubscribe();
            }
        } catch (Exception ex) {
        }
    }

    /**
     * Must be called before navigate(); a null argument is ignored, so an earlier activity is
     * kept.
     */
    public void setActivity(Activity activity) {
        if (activity != null) {
            try {
                this.activity = activity;
            } catch (Exception ex) {

            }
        }
    }

    /**
     * Fetches programs for the single id and opens the first one, honouring autoplay; an empty
     * result or an error goes to openFallbackProgram.
     */
    private void openProgramDetail() {
        if (isIdEmpty()) {
            return;
        }

        String[] ids = new String[]{id};
        rx.Subscription subscription = programRepository.fetchProgramsByIds(ids, 0, 20, null).subscribe(
                programs -> {
                    // Cancelling first unsubscribes the request, but the rest of this callback
                    // still runs.
                    setCancelled(true);

                    if (programs != null && programs.size() >= 1) {
                        BaseProgram program = programs.get(0);
                        NavigationRouter.openProgram(activity, program, autoplay);

                        return;
                    }

                    openFallbackProgram();
                }, throwable -> {
                    openFallbackProgram();
                    setCancelled(true);
                }
        );
        subscriptions.add(subscription);

    }

    /**
     * With useToast an error alert is shown; otherwise a blank BaseProgram whose guid and id are
     * "0" is opened.
     */
    private void openFallbackProgram() {
        if (useToast) {
            showAppError();
        } else {
            BaseProgram emptyProgram = new BaseProgram();
            emptyProgram.setGuid("0");
            emptyProgram.setId("0");
            NavigationRouter.openProgram(activity, emptyProgram, autoplay);
        }
    }

    private void openCollection() {
        if (isIdEmpty()) {
            return;
        }

        // retry(3L) resubscribes up to three times after errors, so the error branch runs only
        // after four failed attempts.
        rx.Subscription subscription = programRepository.fetchProduct(id)
                                                     .retry(3L)
                                                     .subscribe(
                                                             product -> {
                                                                 setCancelled(true);

                                                                 if (product != null && activity != null) {
                                                                     NavigationRouter.openProduct(activity, product);

                                                                     return;
                                                                 }

                                                                 openFallbackProduct();
                                                             }, throwable -> {
                                                                 setCancelled(true);

                                                                 openFallbackProduct();
                                                             }
                                                     );
        subscriptions.add(subscription);

    }

    /**
     * Same choice as openFallbackProgram, opening an empty Product instead.
     */
    private void openFallbackProduct() {
        if (useToast) {
            showAppError();
        } else {
            Product product = new Product();
            NavigationRouter.openProduct(activity, product);
        }
    }

    /**
     * Resolves the id in two steps: sports channels first, opening the sports page with the id
     * preselected; otherwise all channels, opening that channel. If neither list has it, or the
     * second request fails, the channel screen opens with an empty id.
     */
    private void openChannel() {
        if (isIdEmpty()) {
            return;
        }

        rx.Subscription subscription = channelRepository.fetchChannels(false, ChannelType.SPORTS).subscribe(
                channelItems -> {
                    // A handled or cancelled link must not navigate again.
                    if (cancelled) {
                        return;
                    }

                    if (channelItems != null && !channelItems.isEmpty()) {
                        for (ChannelItem c : channelItems) {
                            // For a sports match with no activity the method returns without any
                            // fallback.
                            if (id.equals(c.getChannelId())) {
                                Bundle bundle = new Bundle();
                                bundle.putString("selected_channel_id", id);

                                if (activity != null && !cancelled) {
                                    NavigationRouter.openPageWithBundle((BaseNavigationActivity) activity, SideMenuElement.MenuPage.SPORTS.getPath(), bundle);

                                    setCancelled(true);
                                }
                                return;
                            }
                        }
                    }

                    // Not a sports channel: look it up among all channels
                    rx.Subscription subscription1 = channelRepository.fetchChannels(false, ChannelType.ALL).subscribe(
                            channelItems1 -> {
                                if (cancelled) {
                                    return;
                                }

                                if (channelItems1 != null && !channelItems1.isEmpty()) {
                                    for (ChannelItem c : channelItems1) {
                                        if (id.equals(c.getChannelId())) {
                                            if (activity != null && !cancelled) {
                                                NavigationRouter.openChannel(activity, id);

                                                setCancelled(true);
                                            }

                                            return;
                                        }
                                    }
                                }

                                // Reached when no channel matches; the empty id still opens the
                                // channel screen.
                                if (activity != null && !cancelled) {
                                    NavigationRouter.openChannel(activity, "");
                                }

                                setCancelled(true);
                            }, throwable -> {
                                if (activity != null && !cancelled) {
                                    NavigationRouter.openChannel(activity, "");
                                }

                                setCancelled(true);
                            }
                    );
                    subscriptions.add(subscription1);
                }, throwable -> {
                    // Unlike the inner handlers, this one cancels only when it actually navigates.
                    if (activity != null && !cancelled) {
                        NavigationRouter.openChannel(activity, "");

                        setCancelled(true);
                    }
                }
        );
        subscriptions.add(subscription);
    }

    /**
     * Opens the channel screen directly with the id, with no lookup.
     */
    private void openYoutubeLive() {
        if (isIdEmpty()) {
            return;
        }

        if (cancelled) {
            return;
        }

        if (activity != null) {
            NavigationRouter.openChannel(activity, id);
            setCancelled(true);
        }
    }

    /**
     * First treats the id as a band title; if that band has items, or holds a video with that
     * media id, the videos open, otherwise findYoutubeItem searches every band. The cancelled
     * checks let only the first success navigate, since the searches can report more than once.
     */
    private void openYoutube() {
        if (isIdEmpty()) {
            return;
        }

        // Creates the composite the searches below add to; without it they would find
        // youtubeSubscription null.
        resetYoutubeSubscription();
        searchYoutubeItems(id, id, (success, item, items) -> {
            if (activity != null && !cancelled) {
                if (success) {
                    NavigationRouter.openYouTubeVideos(activity, item, items);
                    setCancelled(true);
                } else {
                    findYoutubeItem(id, (success2, item2, items2) -> {
                        if (activity != null && !cancelled) {
                            if (success2) {
                                NavigationRouter.openYouTubeVideos(activity, item2, items2);
                            }
                            // Cancels even when nothing was found, so the link counts as handled.
                            setCancelled(true);
                        }
                    });
                }
            }
        });
    }

    /**
     * Drops any earlier YouTube search and starts a fresh composite, since an unsubscribed one
     * would cancel each new request as it is added.
     */
    private void resetYoutubeSubscription() {
        if (youtubeSubscription != null && youtubeSubscription.hasSubscriptions()) {
            youtubeSubscription.unsubscribe();
        }
        youtubeSubscription = new rx.subscriptions.CompositeSubscription();
    }

    /**
     * Fetches all bands and searches each one by its id, reporting each hit as it arrives; failure
     * is reported once after every band has missed, or at once when there are no bands or the band
     * fetch fails.
     */
    private void findYoutubeItem(String id, ResultCallback callback) {
        youtubeSubscription.add(youtubeRepository.fetchYouTubeBands()
                                               .subscribeOn(schedulers.computation())
                                               .observeOn(schedulers.mainThread())
                                               .subscribe(new rx.functions.Action1() {
                                                   // The counters live on this subscriber and are
                                                   // shared by the band searches it starts: with 3
                                                   // bands, failure fires when the third miss brings
                                                   // processed to 3.
                                                   private int total = 0;
                                                   private int processed = 0;

                                                   @Override
                                                   public void call(Object bands) {
                                                       loadBands((List<YouTubeBand>) bands);
                                                   }

                                                   public void loadBands(List<YouTubeBand> bands) {
                                                       // With no bands, total stays 0 and the loop is
                                                       // skipped, so this is the only report.
                                                       if (bands.isEmpty() && callback != null) {
                                                           callback.onResult(false, null, null);
                                                       }

                                                       total = bands.size();

                                                       // Failure is reported only once every band has been searched
                                                       for (YouTubeBand b : bands) {
                                                           searchYoutubeItems(id, b.getId(), (success, item, items) -> {
                                                               if (success) {
                                                                   if (callback != null) {
                                                                       callback.onResult(success, item, items);
                                                                   }
                                                               } else {
                                                                   processed++;

                                                                   if (processed == total) {
                                                                       if (callback != null) {
                                                                           callback.onResult(success, null, null);
                                                                       }
                                                                   }
                                                               }
                                                           });
                                                       }
                                                   }
                                               }, error -> {
                                                   if (callback != null) {
                                                       callback.onResult(false, null, null);
                                                   }
                                               })
        );
    }

    /**
     * Fetches one band's items and reports success with no item when id equals the band title,
     * success with the matching item when an item's media id equals id, and failure otherwise;
     * both successes can fire for one call.
     */
    private void searchYoutubeItems(String id, String bandTitle, ResultCallback callback) {
        youtubeSubscription.add(
                youtubeRepository.fetchBandItemsByTitle(bandTitle)
                                 .subscribeOn(schedulers.computation())
                                 .observeOn(schedulers.mainThread())
                                 .subscribe(youtubeItems -> {
                                     if (youtubeItems.size() > 0) {
                                         if (id.compareTo(bandTitle) == 0) {
                                             if (callback != null) {
                                                 callback.onResult(true, null, youtubeItems);
                                             }
                                         }

                                         for (YouTubeItem y : youtubeItems) {
                                             if (id.compareTo(y.getMediaId().toString()) == 0) {
                                                 if (callback != null) {
                                                     callback.onResult(true, y, youtubeItems);
                                                 }

                                                 // Stops at the first matching item; the failure
                                                 // below is reported only when no item matched, even
                                                 // after a band-title success.
                                                 return;
                                             }
                                         }

                                         if (callback != null) {
                                             callback.onResult(false, null, null);
                                         }
                                     } else {
                                         if (callback != null) {
                                             // An empty band reports failure but still passes the
                                             // empty list along.
                                             callback.onResult(false, null, youtubeItems);
                                         }
                                     }
                                 }, error -> {
                                     if (callback != null) {
                                         callback.onResult(false, null, null);
                                     }
                                 }));
    }

    /**
     * The id must parse as an int; a NumberFormatException lands in the catch and shows the
     * playlist-not-found alert.
     */
    private void openPlaylistDetail() {
        if (isIdEmpty()) {
            return;
        }

        try {
            int playlistId = Integer.valueOf(id);

            // This request is not added to subscriptions, so setCancelled does not stop it.
            userRepository.fetchPlayListItem(playlistId).subscribe(
                    playListItem -> {
                        // A missing playlist or owner profile counts as not found, and this branch
                        // does not cancel.
                        if (playListItem == null || playListItem.getProfile() == null) {
                            showPlaylistNotFound();

                            return;
                        }

                        if (activity != null) {
                            NavigationRouter.openPlayList(activity, playListItem);
                        }

                        setCancelled(true);
                    }, throwable -> {
                        setCancelled(true);

                        showPlaylistNotFound();
                    }
            );
        } catch (Exception ex) {
            showPlaylistNotFound();
        }
    }

    /**
     * Cancels before anything else, so no other request can navigate; then requires login, a
     * non-empty id and an int id before fetching the profile.
     */
    private void openProfile() {
        setCancelled(true);

        if (!isLoggedIn()) {
            showLoginRequired();
            return;
        }

        if (isIdEmpty()) {
            return;
        }

        try {
            int playlistId = Integer.parseInt(id);
            // Not added to subscriptions, so it runs to completion regardless of cancellation.
            ProfileRepository.getInstance().fetchProfile(playlistId).subscribe(
                    profile -> {
                        if (profile != null) {
                            ProfileActivity.openProfile(activity, profile);
                        } else {
                            showUserProfileNotFound();
                        }
                    }, throwable -> {
                        showUserProfileNotFound();
                    }
            );
        } catch (Exception ex) {
            showUserProfileNotFound();
        }
    }



    /**
     * True only with an activity, an authorization token and a tablet, when the user is either not
     * subscribed or holds any regional subscription of type "free_trial"; a tablet user whose
     * subscriptions are all of other types gets false. Any exception yields false.
     */
    private boolean canShowCoupon() {
        if (activity == null) {
            return false;
        }

        boolean canShow = false;

        try {
            AppStateRepository appstate = AuthRepository.getInstance();
            AuthorizationToken authToken = appstate.getAuthorizationToken();
            boolean isTablet = appstate.isTablet();

            if (authToken != null) {
                boolean isPayingUser = authToken.isTribeUserSubscribed();
                boolean isFreeTrial = false;

                if (isPayingUser) {
                    Subscription[] subs = authToken.getSubscriptionByRegion();

                    if (subs != null) {
                        for (int i = 0; i < subs.length; i++) {
                            if ("free_trial".equals(subs[i].getType())) {
                                isFreeTrial = true;
                                break;
                            }
                        }
                    }
                }

                if (isTablet && (!isPayingUser || isFreeTrial)) {
                    canShow = true;
                }
            }
        } catch (Exception ex) {

        }

        return canShow;
    }

    /**
     * Coupon failures reuse the login-required alert; the fragment is shown through the activity's
     * support FragmentManager, which assumes a BaseActivity.
     */
    private void openCoupon() {
        setCancelled(true);

        if (activity == null || !canShowCoupon()) {
            showLoginRequired();
            return;
        }

        FragmentManager manager = ((BaseActivity) activity).getSupportFragmentManager();

        if (manager != null) {
            CouponFragment fragment = CouponFragment.newInstance(false, null);
            fragment.show(manager, null);
        }
    }

    /**
     * Routes after a 1000 ms delay on the UI thread: a host contained in the recently-watched page
     * path goes to openRecentlyWatched, any other host goes to openPageInNavigation with the full
     * link.
     */
    public void openHome() {
        setCancelled(true);

        try {
            // new Handler() binds to the calling thread's Looper and throws on a thread without
            // one, which leads to the app error alert.
            new Handler().postDelayed(() -> {
                if (activity == null) {
                    return;
                }
                activity.runOnUiThread(() -> {
                    try {
                        if (SideMenuElement.MenuPage.RECENTLY_WATCHED.getPath().toLowerCase().contains(host.toLowerCase())) {
                            openRecentlyWatched();
                        } else {
                            // The cast assumes a HomeActivity; a failed cast or routing error is
                            // swallowed without a message.
                            NavigationRouter.openPageInNavigation((HomeActivity) activity, link);
                        }
                    } catch (Exception ex) {
                    }
                });
            }, 1000L);
        } catch (Exception ex) {
            showAppError();
        }
    }

    /**
     * Requires an authorization token, but not the tablet check that isLoggedIn adds.
     */
    private void openRecentlyWatched() {
        if (AuthRepository.getInstance().getAuthorizationToken() == null) {
            showLoginRequired();
        } else {
            if (activity != null) {
                NavigationRouter.openPageInNavigation((HomeActivity) activity, link);
            }
        }
    }

    /**
     * Exact host names are matched first; coupon and profile are then matched by case-insensitive
     * containment in their page paths, coupon before profile, and anything else goes home.
     * "channels" without an id falls through to these later checks.
     */
    public void navigate() {
        if (host.equals("channels") && id != null) {
            openChannel();
        } else if (host.equals("programDetail")) {
            openProgramDetail();
        } else if (host.equals("playlistDetail")) {
            openPlaylistDetail();
        } else if (host.equals("collection")) {
            openCollection();
        } else if (host.equals("youtube")) {
            openYoutube();
        } else if (host.equals("youtubeLive")) {
            openYoutubeLive();
        } else if (SideMenuElement.MenuPage.COUPON.getPath().toLowerCase().contains(host.toLowerCase())) {
            openCoupon();
        } else if (SideMenuElement.MenuPage.PROFILE.getPath().toLowerCase().contains(host.toLowerCase())) {
            openProfile();
        } else {
            openHome();
        }
    }

    /**
     * Drops pending requests if the handler is garbage-collected without being cancelled.
     */
    @Override
    protected void finalize() throws Throwable {
        super.finalize();

        try {
            if (subscriptions != null) {
                subscriptions.unsubscribe();
            }
        } catch (Exception ex) {
        }
    }

    /**
     * True only with a token and either no activity or a tablet: a token with an activity on a
     * phone makes invalidUser true and returns false.
     */
    private boolean isLoggedIn() {
        AppStateRepository appstate = AuthRepository.getInstance();

        boolean invalidUser = appstate.getAuthorizationToken() != null && activity != null && !appstate.isTablet();

        return (appstate.getAuthorizationToken() != null && !invalidUser);
    }

    private void showAppError() {
        showAlert(R.string.app_name, R.string.txtCTDeepLinkError);
    }

    private void showUserProfileNotFound() {
        showAlert(R.string.errUserProfileNotFoundAlertTitle, R.string.errUserProfileNotFoundAlertMessage);
    }

    private void showPlaylistNotFound() {
        showAlert(R.string.errPlaylistNotFoundAlertTitle, R.string.errPlaylistNotFoundAlertMessage);
    }

    private void showLoginRequired() {
        showAlert(R.string.errDeepLinkUserNotLoginAlertTitle, R.string.errDeepLinkUserNotLoginAlertMessage);
    }

    /**
     * useToast picks a snackbar showing only the message; otherwise a dialog with title, message
     * and an OK button.
     */
    private void showAlert(int title, int message) {
        if (useToast) {
            showToast(message);
        } else {
            showDialog(title, message);
        }
    }

    private void showToast(int message) {
        if (activity == null) {
            return;
        }

        // Activities that do not extend BaseActivity get no message.
        if (activity instanceof BaseActivity) {
            MessageUtils.showSnackbar(((BaseActivity) activity).getTranslatedString(message));
        }
    }

    /**
     * Any failure, such as a null activity or one that is not a BaseActivity, is swallowed, so no
     * dialog appears.
     */
    private void showDialog(int title, int message) {
        try {
            String titleString = ((BaseActivity) activity).getTranslatedString(title);
            String messageString = ((BaseActivity) activity).getTranslatedString(message);
            String buttonString = ((BaseActivity) activity).getTranslatedString(R.string.txt_Ok);

            DialogHelper.showMessageDialogForActivity(activity, titleString, messageString, buttonString);
        } catch (Exception ex) {
        }
    }

    /**
     * TextUtils.isEmpty is true for both null and a zero-length id.
     */
    private boolean isIdEmpty() {
        if (TextUtils.isEmpty(id)) {
            return true;
        }

        return false;
    }

    /**
     * Reports a YouTube search result: whether it succeeded, the matched video or null, and the
     * band's items or null.
     */
    public interface ResultCallback {
        void onResult(boolean success, YouTubeItem item, List<YouTubeItem> items);
    }
}
