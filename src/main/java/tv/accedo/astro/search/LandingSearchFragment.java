/*
 * Shows the search landing page as one grid holding headings, a tile for each enabled genre from
 * the app config, and a single block of top-search chips. initViews builds a mixed object list in
 * buildItems and hands it to the adapter, and a span lookup decides how wide each kind of row is.
 * The adapter picks a holder for each item by its Java type, and each holder binds its own data.
 * Tapping a genre opens a genre search dialog, while tapping a chip passes its text to the hosting
 * SearchActivity.
 */
package tv.accedo.astro.search;

import android.content.Context;
import android.graphics.Color;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.facebook.drawee.view.SimpleDraweeView;
import com.google.android.flexbox.FlexboxLayout;
import com.tribe.mytribe.R;

import java.util.ArrayList;
import java.util.List;

import javax.inject.Provider;
import tv.accedo.astro.analytics.gtm.GtmEvent;
import tv.accedo.astro.application.BaseApplication;
import tv.accedo.astro.application.BaseFragment;
import tv.accedo.astro.common.model.appgrid.GenreSearch;
import tv.accedo.astro.common.model.appgrid.TopSearch;
import tv.accedo.astro.common.utils.ViewUtils;
import tv.accedo.astro.common.view.CustomTextView;
import tv.accedo.astro.service.config.AppConfig;
import tv.accedo.astro.service.implementation.LocalizedStringProvider;

public class LandingSearchFragment extends BaseFragment {

    @BindView(R.id.genre_list) RecyclerView genreRecyclerView;
    /**
     * Set by buildItems and read later by the chip holder when it binds, so it must be non-null by
     * then and reflects the config as it was when the list was built.
     */
    private List<TopSearch> topSearches;

    /**
     * Read on every genre bind to translate the title, so it must be assigned before the first
     * genre row binds.
     */
    public Provider<LocalizedStringProvider> textProvider;

    public static LandingSearchFragment newInstance() {
        LandingSearchFragment contentFragment = new LandingSearchFragment();
        return contentFragment;
    }

    @Override protected void injectDependencies() {
        BaseApplication.getInstance().getAppComponent().inject(this);
    }

    @Override protected void initViews(View rootView) {
        super.initViews(rootView);

        // Total spans per grid row; the span lookup below divides this number among the items.
        int columns = getResources().getInteger(R.integer.genres_column);

        GridLayoutManager linearLayout = new GridLayoutManager(getContext(), columns);
        genreRecyclerView.setLayoutManager(linearLayout);
        List<Object> results = buildItems();
        final SearchResultsAdapter adapter = new SearchResultsAdapter(results);

        genreRecyclerView.setAdapter(adapter);

        // Headings and the chip block fill a whole row, while genres share one. With 6 columns, a
        // phone genre gets 6 / 3 = 2 spans, so three tiles fit per row, and a tablet genre gets 6
        // / 6 = 1, so six fit. Because of integer division, columns must be at least 3 on phones
        // and 6 on tablets to give a genre a nonzero span.
        linearLayout.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override public int getSpanSize(int position) {
                switch (adapter.getItemViewType(position)) {
                    case SearchResultsAdapter.TYPE_GENRE:
                        {
                            if (isTablet) {
                                return columns / 6;
                            }
                            else {
                                return columns / 3;
                            }
                        }

                    case SearchResultsAdapter.TYPE_SEARCH_SUBHEADING:
                        return columns;
                    default:
                        return columns;
                }
            }
        });
    }

    /**
     * Runs on every resume, so each return to this screen sends both analytics events again.
     */
    @Override public void onResume() {
        super.onResume();
        GtmEvent.sendEvent("Search | Results", "Search");
        GtmEvent.builder().openScreen("Search | Results").send();
    }

    /**
     * Builds the adapter's list in display order, and each item's type decides its row. With three
     * configured genres of which two are enabled, it yields [genres heading, genre1, genre2, top
     * searches heading, TopSearch]. With none enabled, or a null list, only the last two remain.
     * The TopSearch is an empty marker for the chip block.
     */
    private List<Object> buildItems() {
        List<Object> objects = new ArrayList<>();
        List<GenreSearch> genreSearchList = AppConfig.getInstance().getGenreSearches();

        topSearches = AppConfig.getInstance().getTopSearches();

        ArrayList<GenreSearch> genreSearchList1 = new ArrayList<>();
        if (genreSearchList != null) {
            for (GenreSearch search : genreSearchList) {
                if (search.isEnable()) {
                    genreSearchList1.add(search);
                }
            }
        }
        // The genres heading appears only when at least one genre passed the enabled filter.
        if (!genreSearchList1.isEmpty()) {
            objects.add(getResources().getString(R.string.txtPopularGenres));
            objects.addAll(genreSearchList1);
        }

        // The top-search heading and chip block are always added; if topSearches is empty, the
        // block simply has no chips.
        objects.add(getResources().getString(R.string.txtTopSearchResults));
        objects.add(new TopSearch());
        return objects;
    }

    @Override protected int getLayoutResId() {
        return R.layout.landing_search_fragment;
    }

    @Override public String getDomain() {
        return "";
    }

    public class PopularContainerHolder extends RecyclerView.ViewHolder {
        @BindView(R.id.flexbox_layout) FlexboxLayout flexboxLayout;

        PopularContainerHolder(View itemView) {
            super(itemView);
            ButterKnife.bind(this, itemView);
        }

        /**
         * Rebuilds the chips from the fragment's topSearches and does not read the argument. Each
         * chip's tag carries its type text, which the click listener submits.
         */
        public void bindTopSearch(TopSearch type) {
            // Cleared first because a recycled holder still has the chips from its previous bind,
            // which would otherwise be duplicated.
            flexboxLayout.removeAllViews();
            for (int i = 0; i < topSearches.size(); i++) {
                TextView textView = new TextView(getActivity());
                textView.setTextColor(Color.WHITE);
                textView.setText(topSearches.get(i).getType());
                textView.setTag(topSearches.get(i).getType());
                textView.setBackground(
                        ContextCompat.getDrawable(getActivity(), R.drawable.rounded_button_selector));

                // One dimension drives both spacing and padding. With 20px, each chip gets 10px
                // right and bottom margins, 20px left and right padding, and 10px top and bottom
                // padding.
                int padding = (int) getResources().getDimension(R.dimen.vertical_padding_detail_page_button);
                FlexboxLayout.LayoutParams layoutParams = new FlexboxLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                layoutParams.setMargins(0, 0, padding / 2, padding / 2);
                textView.setLayoutParams(layoutParams);
                textView.setPadding(padding, padding / 2, padding, padding / 2);
                flexboxLayout.addView(textView);
                textView.setOnClickListener(new View.OnClickListener() {
                    @Override public void onClick(View view) {
                        // The cast assumes the host is SearchActivity, whose submitQuery replaces
                        // this landing page with results.
                        SearchActivity activity = (SearchActivity) getActivity();
                        activity.submitQuery((String) view.getTag());
                    }
                });
            }
        }
    }

    public class SearchTypeViewHolder extends RecyclerView.ViewHolder {
        @BindView(R.id.search_type) CustomTextView searchType;

        SearchTypeViewHolder(View itemView) {
            super(itemView);
            ButterKnife.bind(this, itemView);
        }

        /**
         * The item list holds resource strings, and they are translated here at bind time.
         */
        public void bindSearchType(String type) {
            searchType.setText(translate(type));
        }
    }

    public class PopularSearchViewHolder extends RecyclerView.ViewHolder {
        @BindView(R.id.popular_search) CustomTextView popularSearch;

        protected PopularSearchViewHolder() {
            super(null);
        }
    }

    /**
     * Tile for one enabled genre. It stores the query and the translated title on its root view as
     * tags, so the click handler reads whatever the latest bind set.
     */
    public class GenreViewHolder extends RecyclerView.ViewHolder {

        @BindView(R.id.genre_image) SimpleDraweeView genreIcon;
        @BindView(R.id.genre_type) CustomTextView genreType;
        private View rootView;

        GenreViewHolder(final View itemView) {
            super(itemView);
            rootView = itemView;
            ButterKnife.bind(this, itemView);
        }

        /**
         * Re-binding a recycled holder overwrites both tags and the listener, so a click always
         * uses the current genre. The query goes under the default tag and the translated title
         * under genre_key.
         */
        public void bindGenre(GenreSearch genreSearch) {

            genreType.setText(textProvider.get().translate(genreSearch.getTitleId()));

            ViewUtils.loadRawImage(genreIcon, genreSearch.getImageId());

            rootView.setTag(genreSearch.getQuery());
            rootView.setTag(R.id.genre_key, textProvider.get().translate(genreSearch.getTitleId()));

            rootView.setOnClickListener(new View.OnClickListener() {
                @Override public void onClick(View view) {

                    // Hides the keyboard, which SearchActivity opens on start, before the dialog
                    // appears.
                    InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(view.getWindowToken(), 0);

                    // Opens the genre search dialog with the query and title, then logs the title
                    // as the Popular Genre event label.
                    GenreSearchFragment genreSearchFragment = GenreSearchFragment.newInstance((String) rootView.getTag(), (String) rootView.getTag(R.id.genre_key));
                    genreSearchFragment.show(getFragmentManager(), null);
                    GtmEvent.builder().userAction().eventCategory("Popular Genre").eventLabel((String) rootView.getTag(R.id.genre_key)).send();
                }
            });
        }
    }

    /**
     * Maps each list object to a row by its runtime type; the three constants are the only view
     * types it returns.
     */
    private class SearchResultsAdapter extends RecyclerView.Adapter {

        private static final int TYPE_GENRE = 1;
        private static final int TYPE_SEARCH_SUBHEADING = 2;
        private static final int TYPE_TOP_SEARCH_CHIPS = 3;
        private List<Object> items;

        SearchResultsAdapter(List<Object> items) {
            this.items = items;
        }

        @Override public int getItemViewType(int position) {

            // Any String is a heading and any GenreSearch is a tile; everything else, here only
            // the TopSearch marker, is the chip block.
            if (items.get(position) instanceof String) {
                return TYPE_SEARCH_SUBHEADING;
            }
            else if (items.get(position) instanceof GenreSearch) {
                return TYPE_GENRE;
            }
            else {
                return TYPE_TOP_SEARCH_CHIPS;
            }
        }

        /**
         * Inflates the layout for the given type. The null default is not reached, because
         * getItemViewType returns only the three handled types.
         */
        @Override public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

            RecyclerView.ViewHolder viewHolder = null;
            switch (viewType) {

                case TYPE_GENRE:
                    View view2 = LayoutInflater.from(parent.getContext()).inflate(R.layout.genre_item, parent, false);
                    viewHolder = new GenreViewHolder(view2);
                    break;
                case TYPE_SEARCH_SUBHEADING:
                    View view1 = LayoutInflater.from(parent.getContext()).inflate(R.layout.search_type_layout, parent, false);
                    viewHolder = new SearchTypeViewHolder(view1);
                    break;

                case TYPE_TOP_SEARCH_CHIPS:
                    View view6 = LayoutInflater.from(parent.getContext()).inflate(R.layout.top_search_flexbox_container, parent, false);
                    viewHolder = new PopularContainerHolder(view6);
                    break;

                default:
                    break;
            }
            return viewHolder;
        }

        /**
         * The default branch takes the chip block, matching the else case in getItemViewType.
         */
        @Override public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {

            switch (holder.getItemViewType()) {

                case TYPE_GENRE:
                    ((GenreViewHolder) holder).bindGenre((GenreSearch) items.get(position));
                    break;

                case TYPE_SEARCH_SUBHEADING:
                    ((SearchTypeViewHolder) holder).bindSearchType((String) items.get(position));
                    break;

                default:
                    ((PopularContainerHolder) holder).bindTopSearch((TopSearch) items.get(position));
                    break;
            }
        }

        @Override public int getItemCount() {
            // A null list shows as an empty grid.
            return items != null ? items.size() : 0;
        }
    }
}
