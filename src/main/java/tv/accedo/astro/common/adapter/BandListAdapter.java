/*
 * Feeds a vertical RecyclerView of home-page rows, one row per Band. getItemViewType turns each
 * band's type string and removed flag into a numeric view type, onCreateViewHolder builds the
 * matching holder, and onBindViewHolder wraps the band's content list in a BandData for the band
 * holders. Each band row's horizontal scroll place is saved in onViewRecycled and restored in
 * prepareHolder, keyed by the adapter position that prepareHolder stores on the holder. The bands,
 * carousel items and nav-button menu elements live in adapter fields that the inner holders read
 * directly, so replacing them changes what the next bind or refresh shows.
 */
package tv.accedo.astro.common.adapter;

import android.app.Activity;
import android.content.Context;
import android.graphics.Point;
import android.os.Bundle;
import android.os.Parcelable;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Space;

import com.facebook.drawee.view.SimpleDraweeView;
import com.tribe.mytribe.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import tv.accedo.astro.analytics.gtm.GtmEvent;
import tv.accedo.astro.application.BaseNavigationActivity;
import tv.accedo.astro.common.decoration.NoClickViewHolder;
import tv.accedo.astro.common.listeners.PlayListListener;
import tv.accedo.astro.common.model.appgrid.Band;
import tv.accedo.astro.common.model.appgrid.MenuElement;
import tv.accedo.astro.common.model.programs.youtube.YouTubeItem;
import tv.accedo.astro.common.utils.ViewUtils;
import tv.accedo.astro.common.view.AbstractBandView;
import tv.accedo.astro.common.view.AstroPager;
import tv.accedo.astro.common.view.CustomTextView;
import tv.accedo.astro.common.view.PagerIndicator;
import tv.accedo.astro.common.viewholder.BandViewHolder;
import tv.accedo.astro.common.viewholder.BandViewHolder2;
import tv.accedo.astro.common.viewholder.ChannelBandViewHolder;
import tv.accedo.astro.common.viewholder.GenreSearchViewHolder;
import tv.accedo.astro.common.viewholder.PlayListViewHolder;
import tv.accedo.astro.common.viewholder.ProductViewHolder;
import tv.accedo.astro.common.viewholder.YouTubeViewHolder;
import tv.accedo.astro.navigation.NavigationRouter;
import tv.accedo.astro.service.config.AppConfig;
import tv.accedo.astro.service.config.CmsService;

public class BandListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * View type for removed bands and unknown band types, rendered as an empty Space. It is set
     * apart from the numbered types 0–8.
     */
    public static final int BAND_TYPE_NONE = 100;
    private Activity activity;
    private List<Band> bands;
    private LayoutInflater inflater;
    private Context context;
    private int carouselIndex = 0;

    /**
     * Loaded once in the constructor from AppConfig. NavigationBarViewHolder builds its buttons
     * from it, so later changes to the config do not reach an existing bar.
     */
    List<MenuElement> menuElements;

    /**
     * Maps an adapter position to its band's saved layout state (the horizontal scroll place).
     * Entries are written in onViewRecycled and read back in prepareHolder when a band is bound.
     */
    private HashMap<Integer, Parcelable> itemScrollPositions = new HashMap<>();

    public void resetCarouselIndex() {
        carouselIndex = 0;
    }

    /**
     * The carousel holder reads this field itself rather than a copy. Whatever list is set here is
     * what the next refresh pushes to the pager adapter.
     */
    private List<Object> carouselItems = new ArrayList<>();

    /**
     * Does not notify the RecyclerView. Callers must trigger a refresh before the new list is
     * shown.
     */
    public void setBands(List<Band> bands) {
        this.bands = bands;
    }

    public List<Band> getBands() {
        return bands;
    }

    public void setCarouselItems(List<Object> carouselItems) {
        this.carouselItems = carouselItems;
    }


    /**
     * One shared instance, set on every band view. The event label is the item title and the
     * event action the band name, both passed through unchanged.
     */
    private AbstractBandView.GtmEventProvider gtmEventAdapter = new AbstractBandView.GtmEventProvider() {
        @Override
        public String getEventLabel(String bandName, String metaName, String title, String id) {
            return title;
        }

        @Override
        public String getEventAction(String bandName, String metaName, String title, String id) {
            return bandName;
        }
    };
    private PlayListListener actionListener;


    /**
     * The activity is used for screen size, the tablet check and navigation. The context supplies
     * the inflater and colours. actionListener goes to the playlist and genre holders and to the
     * login prompt's close button.
     */
    public BandListAdapter(Activity activity, Context context, List<Band> bands, PlayListListener actionListener) {
        this.activity = activity;
        this.bands = bands;
        this.context = context;
        inflater = (LayoutInflater) context.getSystemService(
          Context.LAYOUT_INFLATER_SERVICE);
        menuElements = AppConfig.getInstance().getHomeNavButtons();
        this.actionListener = actionListener;
    }


    /**
     * The viewType values come from getItemViewType. Types 0, 1 and 8 inflate layouts and get
     * inner holders, types 2–7 are band holders that build their own views, and BAND_TYPE_NONE
     * gets a zero-content Space.
     */
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder holder = null;
        switch (viewType) {
            case 0:
                View carouselView = inflater.inflate(R.layout.carousel, parent, false);
                holder = new CarouselViewHolder(carouselView);
                break;
            case 1:
                View navbarView = inflater.inflate(R.layout.navigation_bar, parent, false);
                holder = new NavigationBarViewHolder(navbarView);
                break;
            case 2:
                holder = new BandViewHolder2(parent.getContext());
                break;
            case 3:
                holder = new ProductViewHolder(parent.getContext());
                break;
            case 4:
                holder = new ChannelBandViewHolder(parent.getContext());
                break;
            case 5:
                holder = new PlayListViewHolder(parent.getContext(), actionListener);
                break;
            case 6:
                holder = new GenreSearchViewHolder(parent.getContext(), actionListener);
                break;
            case 7:
                holder = new YouTubeViewHolder(parent.getContext());
                break;
            case 8:
                View promptView = inflater.inflate(R.layout.login_prompt_bar, parent, false);
                holder = new LoginPromptViewHolder(promptView);
                break;
            case BAND_TYPE_NONE:
                holder = new NoClickViewHolder(new Space(parent.getContext()));
                break;
        }


        return holder;
    }

    /**
     * For types 2–7, the band's list that matches the holder (programs, products, channels,
     * playlists, genres or YouTube items) is bound, and then prepareHolder sets up position
     * tracking and scroll state. The nav bar and login prompt holders do all their work in their
     * constructors, so nothing is bound per position.
     */
    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {

        int itemViewType = getItemViewType(position);
        Band band = bands.get(position);
        BandViewHolder.BandData bandData = null;
        switch (itemViewType) {
            case BAND_TYPE_NONE:
                break;
            case 0:
                // The carousel holder only re-reads carouselItems; the band itself carries nothing
                // it needs.
                if (holder instanceof CarouselViewHolder && carouselItems != null) {
                    ((CarouselViewHolder) holder).refresh();
                }
                break;
            case 1:
                break;
            case 2:
                bandData = new BandViewHolder.BandData(band.isRemoved(), band.getTitleId(), band.getProgramList());
                ((BandViewHolder2) holder).bind(bandData);
                prepareHolder(holder, position);
                break;
            case 3:
                bandData = new BandViewHolder.BandData(band.isRemoved(), band.getTitleId(), band.getProductsList());
                ((ProductViewHolder) holder).bind(bandData);
                prepareHolder(holder, position);
                break;
            case 4:
                bandData = new BandViewHolder.BandData(band.isRemoved(), band.getTitleId(), band.getChannelsList());
                ((ChannelBandViewHolder) holder).bind(bandData);
                prepareHolder(holder, position);
                break;
            case 5:
                bandData = new BandViewHolder.BandData(band.isRemoved(), band.getTitleId(), band.getPlayLists());
                ((PlayListViewHolder) holder).bind(bandData);
                prepareHolder(holder, position);
                break;
            case 6:
                bandData = new BandViewHolder.BandData(band.isRemoved(), band.getTitleId(), band.getGenreList());
                ((GenreSearchViewHolder) holder).bind(bandData);
                prepareHolder(holder, position);
                break;

            case 7:
                bandData = new BandViewHolder.BandData<YouTubeItem>(band.isRemoved(), band.getTitleId(), band.getYouTubeItemsList());
                ((YouTubeViewHolder) holder).bind(bandData);
                prepareHolder(holder, position);
                break;

            case 8:
                break;

            // Every value getItemViewType returns has its own case above, so this branch is
            // reached only if that mapping gains a new type.
            default:
                prepareHolder(holder, position);
        }
    }


    /**
     * The stored position is what onViewRecycled later uses as the key for the saved layout
     * state.
     */
    private void prepareHolder(RecyclerView.ViewHolder holder, int position) {
        // The cast requires a BandViewHolder. It is only called from the branches for types 2–7.
        BandViewHolder bandViewHolder = (BandViewHolder) holder;
        bandViewHolder.setPosition(position);
        bandViewHolder.getBandView().setGtmEventAdapter(gtmEventAdapter);
        // RecyclerView ignores scrollTo; its layout manager restores a saved place at the next layout.
        if (itemScrollPositions.containsKey(position)) {
            bandViewHolder.getRecyclerView().getLayoutManager().onRestoreInstanceState(itemScrollPositions.get(position));
        } else {
            // With no saved state, the row returns to its first item, so a reused holder does not
            // keep the scroll of the band it showed before.
            bandViewHolder.getRecyclerView().getLayoutManager().scrollToPosition(0);
        }
    }

    @Override
    public int getItemCount() {
        // A null band list shows zero rows instead of failing.
        return bands != null ? bands.size() : 0;
    }

    @Override
    public void onViewRecycled(RecyclerView.ViewHolder holder) {
        if (holder instanceof BandViewHolder) {
            BandViewHolder bandHolder = (BandViewHolder) holder;
            int position = bandHolder.getBandPosition();
            itemScrollPositions.put(position, bandHolder.getRecyclerView().getLayoutManager().onSaveInstanceState());
        }
        super.onViewRecycled(holder);
    }


    /**
     * Built once per carousel row. The constructor sizes the views and wires the pager, indicator
     * and adapter, and refresh re-syncs them with the adapter's current carouselItems.
     */
    public class CarouselViewHolder extends RecyclerView.ViewHolder {
        AstroPager pager;
        PagerIndicator indicator;
        CarouselPagerAdapter carouselAdapter;
        View carouselContainer;

        public CarouselViewHolder(View itemView) {
            super(itemView);
            carouselContainer = (View) itemView.findViewById(R.id.home_carousel);
            pager = (AstroPager) itemView.findViewById(R.id.carousel_view);
            indicator = (PagerIndicator) itemView.findViewById(R.id.pager_indicator);

            if (activity != null) {
                // Any exception while sizing is swallowed, leaving the heights from the layout
                // file.
                try {
                    Point point = ViewUtils.getDisplaySize(activity);
                    if (ViewUtils.isTablet(activity.getResources())) {
                        // On tablets the height is a third of the screen width, so a 1200 px wide
                        // screen gives 400 px. On phones the height equals the width, making the
                        // carousel square.
                        int newViewHeight = point.x / 3;
                        carouselContainer.getLayoutParams().height = newViewHeight;
                        pager.getLayoutParams().height = newViewHeight;
                    } else {
                        carouselContainer.getLayoutParams().height = point.x;
                        pager.getLayoutParams().height = point.x;
                    }
                } catch (Exception e) {
                }
            }

            // hero gradient is only shown on tablets
            View heroGradientLayout = carouselContainer.findViewById(R.id.hero_gradient_layout);
            if (heroGradientLayout != null) {
                heroGradientLayout.setVisibility(ViewUtils.isTablet(activity.getResources()) ? View.VISIBLE : View.GONE);
            }

            carouselAdapter = new CarouselPagerAdapter(activity, carouselItems, carouselContainer);
            pager.setAdapter(carouselAdapter);
            pager.startAutoScroll();
            if (carouselAdapter.getRealCount() > 0) {
                // Starts at the largest multiple of getRealCount not above half of getCount. For
                // example, getCount 1000 and getRealCount 3 give 500 − 500 % 3 = 498, and 498 % 3
                // = 0 maps to the first indicator dot. The > 0 guard avoids a modulo by zero.
                pager.setCurrentItem(carouselAdapter.getCount() / 2 - carouselAdapter.getCount() / 2 % carouselAdapter.getRealCount(), false);
            }
            indicator.setIndicatorDrawables(R.drawable.pager_indicator, R.drawable.pager_indicator_selected);


            pager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
                @Override
                public void onPageScrolled(int i, float v, int i1) {

                }

                @Override
                public void onPageSelected(int i) {
                    // Maps the pager page back to a real item. Page 7 with 3 items selects dot 1.
                    // The size check avoids a modulo by zero on an empty list.
                    if (carouselItems.size() > 0) {
                        indicator.setCurrentItem(i % carouselItems.size());
                    } else {
                        // No item in carouselItems
                        return;
                    }


                }

                @Override
                public void onPageScrollStateChanged(int i) {

                }
            });


            if (ViewUtils.isTablet(activity.getResources())) {
                pager.setPageMargin(2);
            }


        }

        /**
         * Pushes the current carouselItems to the pager adapter and resizes the indicator. On
         * phones it resets to page 0 and, after notifying, jumps to the middle start page. On
         * tablets it keeps the current page. The container is hidden when there are no real items,
         * and auto-scroll is restarted at the end.
         */
        public void refresh() {
            carouselAdapter.setItems(carouselItems);
            indicator.setPageSize(carouselItems.size());
            if (ViewUtils.isTablet(activity.getResources())) {
                pager.setPageMargin(2);
            } else {
                indicator.setCurrentItem(0);
                pager.setCurrentItem(0);
            }
            carouselAdapter.notifyDataSetChanged();
            // Only phones enter here. After the reset above, getCurrentItem is 0, so the pager
            // moves to the same middle page the constructor picks.
            if (pager.getCurrentItem() == 0 && !ViewUtils.isTablet(activity.getResources())) {
                if (carouselAdapter.getRealCount() > 0) {
                    pager.setCurrentItem(carouselAdapter.getCount() / 2 - carouselAdapter.getCount() / 2 % carouselAdapter.getRealCount(), false);
                }
            }
            if (carouselAdapter.getRealCount() > 0) {
                carouselContainer.setVisibility(View.VISIBLE);
            } else {
                carouselContainer.setVisibility(View.GONE);
            }
            pager.startAutoScroll();

        }
    }

    /**
     * The removed flag is checked first, so a removed band of any type becomes an empty row.
     * "userRecordBand" shares type 2 with "contentBand" and binds its program list the same way. A
     * null or unknown type falls through to BAND_TYPE_NONE, because equals is called on the
     * literal.
     */
    @Override
    public int getItemViewType(int position) {
        Band band = bands.get(position);
        String bandType = band.getBandType();
        if (band.isRemoved()) {
            return BAND_TYPE_NONE;
        }
        if ("carousel".equals(bandType)) {
            return 0;
        } else if ("navButtons".equals(bandType)) {
            return 1;
        } else if ("contentBand".equals(bandType)) {
            return 2;
        } else if ("contentBandProduct".equals(bandType)) {
            return 3;
        } else if ("contentBandChannel".equals(bandType)) {
            return 4;
        } else if ("userRecordBand".equals(bandType)) {
            return 2;
        } else if ("popularPlaylistBand".equals(bandType)) {
            return 5;
        } else if ("popularSearchBand".equals(bandType)) {
            return 6;
        } else if ("freeVideoBand".equals(bandType)) {
            return 7;
        } else if ("loginAdvBand".equals(bandType)) {
            return 8;

        }
        return BAND_TYPE_NONE;
    }


    /**
     * Has no per-position data. Tapping the close area forwards to actionListener.onClose.
     */
    public class LoginPromptViewHolder extends RecyclerView.ViewHolder {

        LoginPromptViewHolder(final View itemView) {
            super(itemView);
            RelativeLayout closeBar = (RelativeLayout) itemView.findViewById(R.id.login_prompt_button);
            closeBar.setOnClickListener(view -> {
                actionListener.onClose();
            });
        }

    }


    /**
     * Adds one inflated button per enabled menu element, once, when the holder is created. Each
     * button's tag carries its MenuElement, so the click handler reads the element from the
     * clicked view.
     */
    public class NavigationBarViewHolder extends RecyclerView.ViewHolder {
        NavigationBarViewHolder(final View itemView) {
            super(itemView);
            LinearLayout mediaNavBar = (LinearLayout) itemView.findViewById(R.id.media_navigation_bar);
            int navBtnCount = menuElements.size();

            for (int i = 0; i < navBtnCount; i++) {
                final MenuElement navElement = menuElements.get(i);
                //Add nav buttons only if it is enabled
                if (navElement.isEnabled()) {
                    final View buttonLayout = inflater.inflate(R.layout.home_navigation_item, mediaNavBar, false);
                    SimpleDraweeView icon = (SimpleDraweeView) buttonLayout.findViewById(R.id.nav_bar_icon);
                    final CustomTextView title = (CustomTextView) buttonLayout.findViewById(R.id.nav_bar_title);
                    ViewUtils.loadRawImage(icon, navElement.getImageId());
                    title.setText(CmsService.getInstance().getString(navElement.getTitleId()));
                    mediaNavBar.addView(buttonLayout);
                    buttonLayout.setTag(navElement);
                    //Set different style & listener for button, depending on related feature is enabled or disabled
                    if (navElement.isEnabled()) {
                        // The displayed, CMS-translated title goes along as the analytics label.
                        buttonLayout.setOnClickListener(view -> openMenuElement((MenuElement) view.getTag(), title.getText().toString()));
                    } else {
                        buttonLayout.setBackgroundColor(ContextCompat.getColor(context, R.color.navigation_item_disabled_color));
                    }
                }
            }
        }

        /**
         * Sends a Home/Menu analytics event labelled with the button title, then opens the
         * element's path. The path is also passed in the bundle under "selected_submenu". The
         * activity must be a BaseNavigationActivity for the cast to succeed.
         */
        private void openMenuElement(MenuElement menuElement, String menuTitle) {
            Bundle bundle = new Bundle();
            GtmEvent.builder()
                    .userAction()
                    .eventCategory("Home")
                    .eventAction("Menu")
                    .eventLabel(menuTitle)
                    .send();
            String path = menuElement.getPath();
            bundle.putString("selected_submenu", path);
            NavigationRouter.openPageWithBundle((BaseNavigationActivity) activity, path, bundle);
        }
    }
}
