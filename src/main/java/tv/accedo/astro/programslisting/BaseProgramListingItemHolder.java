/*
 * Binds one program card in a listing. A tap on the card passes a guid check and then goes to the
 * listener. A tap on the anchor view that the subclass supplies opens an options menu built from
 * the holder's menu items. When that menu has the add-latest-episode entry and the item is a
 * series whose latest episode is not yet known, a progress popup is shown instead, the episode is
 * fetched through ThePlatformRepository, and EpisodeSubscriber reopens the menu when the episode
 * arrives. Menu item ids are list indexes, so menuItems must stay the same between building a menu
 * and handling its click.
 */
package tv.accedo.astro.programslisting;

import android.graphics.drawable.ColorDrawable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupMenu;
import android.widget.PopupWindow;

import butterknife.ButterKnife;

import com.tribe.mytribe.R;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import rx.Subscriber;
import rx.Subscription;
import rx.functions.Action1;

import tv.accedo.astro.common.decoration.ItemListener;
import tv.accedo.astro.common.decoration.ToggleViewHolder;
import tv.accedo.astro.common.constants.AppConstants;
import tv.accedo.astro.common.model.programs.BaseProgram;
import tv.accedo.astro.common.model.programs.Episode;
import tv.accedo.astro.common.model.programs.Series;
import tv.accedo.astro.common.utils.StringUtils;
import tv.accedo.astro.common.utils.MessageUtils;
import tv.accedo.astro.network.NetworkComponent;
import tv.accedo.astro.repository.ThePlatformRepository;
import tv.accedo.astro.repository.WatchListRepository;
import tv.accedo.astro.service.implementation.LocalizedStringProvider;

/**
 * Program card item for a program listing.
 */
public abstract class BaseProgramListingItemHolder extends ToggleViewHolder<BaseProgram> {

    /**
     * Ordered menu entries; each entry's index is used as its menu group id and item id, and the
     * click handler maps the id back to the entry.
     */
    private List<OptionMenuItem> menuItems;


    /**
     * Receives card clicks and menu selections.
     */
    private OnProgramItemListener listener;
    protected LocalizedStringProvider service;

    /**
     * Set once from the constructor; the adapters in this package pass their configLimit into this
     * slot.
     */
    protected int position;
    /**
     * The pending latest-episode request, or null. Each new request cancels the previous one, so a
     * holder has at most one in flight.
     */
    private Subscription episodeSubscription;

    /**
     * Progress popup shown while the latest episode loads; it is built once per holder and reused.
     */
    private PopupWindow popupWindow;
    private NetworkComponent requestHelper = new NetworkComponent();

    /**
     * Items whose guid has an empty last path segment show an "Invalid id" snackbar and never
     * reach the listener.
     */
    private ItemListener<BaseProgram> programClickListener = new ItemListener<BaseProgram>() {
        @Override
        public void onItemEvent(View view, BaseProgram item) {
            if (TextUtils.isEmpty(StringUtils.getLastPathSegment(item.getGuid()))) {
                MessageUtils.showSnackbar("Invalid id");
            } else {
                listener.onProgramClicked(view, item);
            }
        }
    };


    /**
     * Keeps the item view given to the constructor, exposed through getItemView2.
     */
    private View itemView2;

    /**
     * Creates a program item holder.
     *
     * @param itemView   the view to setup the holder for.
     * @param listener   the listener for menu items clicks
     * @param menuItems  the menu items for use by this holder
     * @param strings    the string service to decorate items accordingly
     */
    public BaseProgramListingItemHolder(View itemView, OnProgramItemListener listener, OptionMenuItem[] menuItems, LocalizedStringProvider strings, int position) {
        super(itemView);
        this.listener = listener;
        setMenuItems(menuItems);
        this.service = strings;
        this.position = position;
        this.itemView2 = itemView;

        // Binding must happen before anything touches bound views, including subclass constructors
        // that run after this one returns.
        ButterKnife.bind(this, this.itemView2);

        // Installs the guid-checking card handler and starts untoggled; subclasses may change the
        // toggle afterwards.
        setClickListener(programClickListener);
        setToggled(false);

        // The layout is inflated with no parent because PopupWindow supplies its own container.
        // The background drawable together with outside-touchable lets a touch outside the popup
        // dismiss it, which cancels the request (see showPopupWindow).
        View episodesView = LayoutInflater.from(itemView.getContext()).inflate(R.layout.popup_progress, null, false);
        popupWindow = new PopupWindow(episodesView);
        popupWindow.setWidth(getResources().getDimensionPixelOffset(R.dimen.popup_progress_width));
        popupWindow.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        popupWindow.setBackgroundDrawable(new ColorDrawable(getResources().getColor(R.color.progress_bg_color)));
        popupWindow.setOutsideTouchable(true);
    }

    public View getItemView2() {
        return itemView2;
    }

    /**
     * A null array leaves the current list unchanged. Otherwise a fresh mutable copy is taken, so
     * later writes to the caller's array do not reach the menu.
     */
    public void setMenuItems(OptionMenuItem[] menuItems) {
        if (menuItems != null) {
            this.menuItems = new ArrayList<>(Arrays.asList(menuItems));
        }
    }

    /**
     * Shows the popup below the anchor. Any dismissal, by an outside touch or by
     * EpisodeSubscriber, cancels the pending episode request.
     */
    private void showPopupWindow() {
        popupWindow.showAsDropDown(getAnchorView());

        popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                if (episodeSubscription != null) {
                    episodeSubscription.unsubscribe();
                }
            }
        });
    }

    /**
     * Builds a fresh menu on every open. forceDisable is true when a load came back without an
     * episode; it skips a second load and greys out the latest-episode entry.
     */
    private void showOptionsMenu(final View anchor, final BaseProgram program, final boolean forceDisable) {
        PopupMenu popupMenu = new PopupMenu(anchor.getContext(), anchor);
        // Index of ADD_LATEST_EPISODE_TO_PLAYLIST, or -1 when it is absent; if it appears more
        // than once, the last index wins.
        int latestEpisodeIndex = -1;
        for (int i = 0; i < menuItems.size(); i++) {
            if (menuItems.get(i).equals(OptionMenuItem.ADD_LATEST_EPISODE_TO_PLAYLIST)) {
                latestEpisodeIndex = i;
            }
            // Group id and item id both equal i, so the latest-episode entry can be disabled on
            // its own. With getLatestEpisodeMenu the entries are 0 watch, 1 add latest, 2 create
            // playlist, so group 1 is disabled.
            popupMenu.getMenu().add(i, i, Menu.NONE, service.translateResource(anchor.getContext(), menuItems.get(i).getTitleIdRes()));
        }

        if (latestEpisodeIndex != -1) {
            boolean enable = true;
            // A series without a loaded latest episode shows the loading popup instead of the
            // menu, unless a load already finished without one. Any earlier request is cancelled
            // first, so only one request is in flight per holder.
            if (program instanceof Series && program.getProgramType() == AppConstants.ProgramType.SERIES) {
                final Series series = (Series) program;

                if (series.getLatestEpisode() == null && !forceDisable) {
                    // Load the latest episode first, then show the menu again
                    showPopupWindow();
                    if (episodeSubscription != null) {
                        episodeSubscription.unsubscribe();
                    }
                    // doOnNext stores the episode on the series before the subscriber sees it, so
                    // the next open finds getLatestEpisode non-null and skips the load.
                    episodeSubscription = ThePlatformRepository.getInstance().getLatestEpisode(series.getId())
                            .doOnNext(new Action1() {
                                @Override
                                public void call(Object o) {
                                    setLatestEpisode((Episode) o);
                                }

                                public void setLatestEpisode(Episode latestEpisode) {
                                    series.setLatestEpisode(latestEpisode);
                                }
                            })
                            .subscribe(new EpisodeSubscriber(this, series));
                    // The menu is not shown now; EpisodeSubscriber calls this method again after
                    // the load.
                    return;
                }
            } else {
                // Non-series items disable the entry when their guid is already in the watch list.
                // A series with a loaded episode keeps it enabled unless forceDisable is set.
                enable = !WatchListRepository.getInstance().containsItem(program.getGuid());
            }
            if (!enable || forceDisable) {
                popupMenu.getMenu().setGroupEnabled(latestEpisodeIndex, false);
            }
        }

        popupMenu.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {
                // The item id is the list index assigned when the menu was built.
                final OptionMenuItem action = menuItems.get(item.getItemId());
                // Entries whose enum name contains "PLAYLIST" send no GTM event here; all others
                // report before the listener is told.
                if (!action.name().contains("PLAYLIST")) {
                    action.sendGtmEvent(program);
                }
                listener.onMenuItemSelected(program, action);
                return true;
            }
        });
        popupMenu.show();
    }

    @Override
    public void setItem(final BaseProgram program) {
        // Rebinding cancels any load for the previous item, so its result cannot reopen a menu for
        // the wrong program.
        super.setItem(program);
        if (episodeSubscription != null) {
            episodeSubscription.unsubscribe();
        }
        final View anchor = getAnchorView();
        if (anchor != null) {
            // The listener captures this program, so a rebound holder gets a new listener for its
            // new item.
            anchor.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    showOptionsMenu(anchor, program, false);
                }
            });
        }
    }

    /**
     * Returns the view that opens the options menu; when it is null, no menu is wired and
     * setOptionsEnabled does nothing.
     */
    protected abstract View getAnchorView();

    /**
     * Enables or disables the options button; a disabled button opens no menu.
     */
    public void setOptionsEnabled(boolean enabled) {
        View anchor = getAnchorView();
        if (anchor != null) {
            anchor.setEnabled(enabled);
        }
    }

    /**
     * Holds the holder, popup and anchor weakly, so a slow request does not keep a recycled view
     * alive. The series is held strongly and passed back into showOptionsMenu.
     */
    protected static class EpisodeSubscriber extends Subscriber {

        private WeakReference<BaseProgramListingItemHolder> holderRef;
        private WeakReference<PopupWindow> popupRef;
        private Series series;
        private WeakReference<View> anchorRef;

        @Override
        public void onCompleted() {
        }

        @Override
        public void onNext(Object episode) {
            onEpisodeLoaded((Episode) episode);
        }

        public EpisodeSubscriber(BaseProgramListingItemHolder holder, Series series) {
            this.holderRef = new WeakReference<>(holder);
            this.popupRef = new WeakReference<>(holder.popupWindow);
            this.series = series;
            this.anchorRef = new WeakReference<>(holder.getAnchorView());
        }

        @Override
        public void onError(Throwable e) {
            // Dismissing the popup also fires its dismiss listener, which cancels the
            // subscription; the menu is not reopened after a failure.
            popupRef.get().dismiss();
        }

        /**
         * A result is dropped if the holder has been collected or the popup is no longer showing,
         * so a dismissed popup acts as a cancel. A null episode reopens the menu with forceDisable
         * true, which disables the entry and starts no new load.
         */
        public void onEpisodeLoaded(Episode episode) {
            if (holderRef.get() == null) {
                return;
            }
            if (!popupRef.get().isShowing()) {
                return;
            }

            popupRef.get().dismiss();
            holderRef.get().showOptionsMenu(anchorRef.get(), series, episode == null);
        }
    }
}
