/*
 * Renders the home page as a list of bands and keeps it in step with the injected HomePresenter.
 * initNetworkHelper attaches the view and loads the carousel bands. Each onResume registers with
 * EventBus and rebuilds and reloads content; for logged-in users it also resets the carousel and
 * starts the presenter. onPause undoes the registration and releases pending subscriptions. The
 * presenter calls back to create the adapter, swap bands or tabs, toggle loading and report follow
 * changes, and turning loading on starts a staggered per-row refresh. Several callbacks that touch
 * the adapter do nothing until showBands has created it.
 */
package tv.accedo.astro.home;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.widget.ProgressBar;

import butterknife.BindView;

import com.tribe.mytribe.R;

import java.util.List;
import java.util.concurrent.TimeUnit;

import javax.inject.Inject;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import rx.Observable;
import rx.functions.Action1;
import rx.functions.Func1;
import rx.subscriptions.CompositeSubscription;

import tv.accedo.astro.analytics.gtm.GtmEvent;
import tv.accedo.astro.application.BaseApplication;
import tv.accedo.astro.application.BaseFragment;
import tv.accedo.astro.application.BaseNavigationActivity;
import tv.accedo.astro.common.adapter.BandListAdapter;
import tv.accedo.astro.common.listeners.PlayListListener;
import tv.accedo.astro.common.model.Tribe.Profile;
import tv.accedo.astro.common.model.appgrid.Band;
import tv.accedo.astro.common.model.appgrid.GenreSearch;
import tv.accedo.astro.common.model.playlist.PlayListItem;
import tv.accedo.astro.common.scheduler.SchedulerProvider;
import tv.accedo.astro.common.utils.MessageUtils;
import tv.accedo.astro.common.utils.ReactiveUtils;
import tv.accedo.astro.onboarding.AccountActivity;
import tv.accedo.astro.playlist.PlayListDetailsActivity;
import tv.accedo.astro.profile.UserProfileActivity;
import tv.accedo.astro.search.GenreSearchFragment;
import tv.accedo.astro.service.config.CmsService;
import tv.accedo.astro.service.crash.CrashReporter;

public class HomeFragment extends BaseFragment implements HomeView {

    @BindView(R.id.home_items)
    RecyclerView homeItems;

    @Inject
    Context appContext;

    @Inject
    SchedulerProvider appDataProvider;

    @Inject
    HomePresenter presenter;

    @BindView(R.id.loading_bar)
    ProgressBar loadingBar;

    private LinearLayoutManager layoutManager;

    private BandListAdapter adapter;

    /**
     * Recreated in every onResume and released in onPause; setLoading(true) does nothing while it
     * is still null.
     */
    private CompositeSubscription subscriptions;

    @Inject
    CmsService cmsService;
    /**
     * Set when the page is set up and cleared by hideContent, so the list jumps to the top at most
     * once per setup.
     */
    private boolean scrollToTopPending = false;


    private HomePresenter getPresenter() {
        return presenter;
    }

    @Override
    protected int getLayoutResId() {
        return R.layout.fragment_home;
    }

    @Override
    protected void injectDependencies() {
        BaseApplication.getInstance().getAppComponent().plus(new HomePresenterModule()).inject(this);
    }

    @Override
    protected void initNetworkHelper(final Bundle savedInstanceState) {
        super.initNetworkHelper(savedInstanceState);
        getPresenter().attachView(this);
        CrashReporter.updateCrashUser();
        getPresenter().loadCarouselBands();

        GtmEvent.builder().openScreen("Homepage").send();

        scrollToTopPending = true;
    }

    @Override
    public String getDomain() {
        return "";
    }

    /**
     * Any failure, such as no activity or no fragment with that tag, counts as not visible.
     */
    private boolean isSubscriptionFragmentVisible() {
        try {
            final Fragment subscriptionFragment = getActivity().getSupportFragmentManager().findFragmentByTag("noSubscriptionFragment");
            return subscriptionFragment.isVisible();
        } catch (Exception e) {
            return false;
        }
    }

    /**
     * Any BooleanHolder event reloads the bands; the holder's content is not read.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void forceUpdateBanner(BooleanHolder holder) {
        // Delivered on the main thread, and only while the fragment is registered between onResume
        // and onPause.
        getPresenter().loadContent();
    }

    @Override
    public void showBands(List<Band> bands) {
        adapter = new BandListAdapter(getActivity(), appContext, bands, new PlayListListener() {

            @Override
            public void onGenreSelected(GenreSearch genreSearch) {
                if (HomeFragment.this != null) {
                    // The genre title is looked up in CMS text by its title id before the search
                    // dialog is shown.
                    String title = cmsService.getString(genreSearch.getTitleId());
                    GenreSearchFragment.newInstance(genreSearch.getQuery(), title).show(HomeFragment.this.getFragmentManager(), null);
                }
            }

            @Override
            public void onItemPlayed(PlayListItem item) {
                getPresenter().playItem(item);
            }

            @Override
            public void onItemAdded(PlayListItem item) {
                getPresenter().removePlaylistItem(item);
            }

            @Override
            public void onItemRemoved(PlayListItem item) {
                getPresenter().addToPlaylist(item);
            }

            @Override
            public void onClose() {
                getPresenter().refresh();
            }
        });
        layoutManager = new LinearLayoutManager(appContext);

        homeItems.setLayoutManager(layoutManager);
        homeItems.setAdapter(adapter);
        homeItems.setHasFixedSize(true);
        homeItems.setItemViewCacheSize(20);
        homeItems.setDrawingCacheEnabled(true);
    }

    @Override
    public void showPlayListItem(PlayListItem item) {

        // Assumes adapter row i corresponds to bands.get(i), because the view type is read with
        // the same index.
        final List<Band> bands = adapter.getBands();
        // The confirmation text is resolved from CMS using the resource string as its key, and
        // then the item title is appended.
        final String message = cmsService.getString(appContext.getString(R.string.txtFollowConfirmationFollowed)) + " " + item.getTitle();
        MessageUtils.showSnackbar(message);

        // Only rows of view type 5 are searched. The labelled continue moves to the next band
        // after the first match, so each band updates at most one entry. The same playlist in
        // several bands is updated in each: id 7 in bands 2 and 4 raises the follower count by one
        // in both.
        forLoop:
        for (int i = 0; i < bands.size(); i++) {
            if (adapter.getItemViewType(i) == 5 && this != null) {
                for (final PlayListItem playListItem : bands.get(i).getPlayLists()) {
                    if (playListItem.getId() == item.getId()) {
                        playListItem.setFollowed(true);
                        playListItem.setFollowers(playListItem.getFollowers() + 1);
                        // A full data-set refresh is posted to the UI thread for each entry
                        // updated.
                        getActivity().runOnUiThread(() -> adapter.notifyDataSetChanged());
                        continue forLoop;
                    }
                }
            }
        }
    }

    @Override
    public void updatePlayListItem(PlayListItem item) {

        final List<Band> bands = adapter.getBands();
        final String message = cmsService.getString(appContext.getString(R.string.txtFollowConfirmationUnfollowed)) + " " + item.getTitle();
        MessageUtils.showSnackbar(message);

        // Same scan as showPlayListItem, but it marks the entry unfollowed and lowers its follower
        // count by one.
        forLoop:
        for (int i = 0; i < bands.size(); i++) {
            if (adapter.getItemViewType(i) == 5 && this != null) {
                for (final PlayListItem playListItem : bands.get(i).getPlayLists()) {
                    if (playListItem.getId() == item.getId()) {
                        playListItem.setFollowed(false);
                        playListItem.setFollowers(playListItem.getFollowers() - 1);
                        getActivity().runOnUiThread(() -> adapter.notifyDataSetChanged());
                        continue forLoop;
                    }
                }
            }
        }
    }

    @Override
    public void showEmpty() {
        MessageUtils.showPlaylistEmpty(appContext);
    }

    @Override
    public void showRetry() {
        // Navigation is skipped when the fragment is detached from its activity.
        if (this.getActivity() != null) {
            AccountActivity.start(getActivity());
        }
    }

    @Override
    public void showProfile(Profile profile) {
        if (this.getActivity() != null) {
            UserProfileActivity.start(this.getActivity(), profile);
        }
    }

    @Override
    public void showPlaylistDetail(PlayListItem playListItem) {
        if (this.getActivity() != null) {
            PlayListDetailsActivity.launch(this.getActivity(), playListItem, true);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // The check avoids EventBus rejecting a second registration of the same subscriber.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
        // The bands are rebuilt first, then loaded only when the no-subscription fragment is not
        // on screen.
        getPresenter().initBands();
        if (!isSubscriptionFragmentVisible()) {
            getPresenter().loadContent();
        }
        ((BaseNavigationActivity) getActivity()).showHomeLogo();
        // A fresh container is created on each resume because the previous pause released the old
        // one.
        subscriptions = new CompositeSubscription();
        GtmEvent.sendEvent("Homepage", "Home");

        // Logged-out users return here, so the carousel reset and presenter onStart are skipped.
        if (!getPresenter().isLoggedIn()) {
            return;
        }
        if (adapter != null) {
            adapter.resetCarouselIndex();
        }
        getPresenter().onStart();
    }

    @Override
    public void onPause() {
        // Unregistering first stops bus events from reaching the fragment while it pauses.
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
        super.onPause();
        ReactiveUtils.unsubscribeQuietly(subscriptions);
        getPresenter().onStop();

    }

    @Override
    public void onStop() {
        getPresenter().onDestroy();
        super.onStop();
    }

    /**
     * Builds a sequence over the row positions present at build time, 0 to itemCount-1. concatMap
     * delays each position by 300 ms and emits them one after another, and each row is then
     * notified on the main thread. With 4 rows the updates land about 300, 600, 900 and 1200 ms
     * after subscribing. With no adapter the range is empty and nothing happens. A notify that
     * throws is ignored, so later rows still update.
     */
    private Observable createScrollObservable() {
        return Observable.range(0, adapter != null ? adapter.getItemCount() : 0)
                .subscribeOn(appDataProvider.computation()) // The following formulate the delayed operation.
                .concatMap(new Func1<Integer, Observable<Integer>>() {
                    @Override
                    public Observable<Integer> call(Integer integer) {
                        return delayedItem(integer);
                    }

                    public Observable<Integer> delayedItem(Integer item) {
                        return Observable.just(item).delay(300, TimeUnit.MILLISECONDS);
                    }
                })
                .observeOn(appDataProvider.mainThread()) // This will do the same operation below in UI thread.
                .doOnNext(new Action1<Integer>() {
                    @Override
                    public void call(Integer integer) {
                        try {
                            adapter.notifyItemChanged(integer);
                        } catch (Exception exception) {
                        }
                    }
                });
    }

    @Override
    public void setLoading(Boolean isLoading) {
        // Loading has finished, so everything is redrawn at once if the adapter exists.
        if (!isLoading) {
            if (adapter != null) {
                adapter.notifyDataSetChanged();
            }
        } else {
            if (subscriptions != null) {
                // A CompositeSubscription cannot take new work once unsubscribed. After a running
                // refresh is cancelled, the container is therefore replaced before the new refresh
                // is added.
                if (subscriptions.hasSubscriptions()) {
                    subscriptions.unsubscribe();
                    subscriptions = new CompositeSubscription();
                }
                subscriptions.add(createScrollObservable().subscribe());
            }
        }
    }

    @Override
    public void updateBands(List<Band> bands) {
        // Band and tab updates that arrive before showBands are dropped.
        if (adapter != null) {
            adapter.setBands(bands);
        }
    }

    @Override
    public void showTabs(List<Object> tabs) {
        if (adapter != null) {
            adapter.setCarouselItems(tabs);
        }
    }

    @Override
    public void hideContent() {
        // Only the first hideContent after setup scrolls to the top; later calls leave the
        // position alone.
        if (homeItems != null && scrollToTopPending) {
            scrollToTopPending = false;
            homeItems.scrollToPosition(0);
        }
    }

}
