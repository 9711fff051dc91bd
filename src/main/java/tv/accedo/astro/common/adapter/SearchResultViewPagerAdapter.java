/*
 * Builds search result pages for a ViewPager by inflating a result layout for each page and
 * binding its views into a ResultPagerViewHolder. Each page fills a one-column RecyclerView with a
 * SearchResultsAdapter over the fragment's movie, series and program lists. Holders sit in a list
 * indexed by page position, set on creation and cleared on destruction, so refreshPages can redraw
 * every live page. Each page's empty state depends on its position, the static SearchQuery flags
 * and the login state from AuthRepository.
 */
package tv.accedo.astro.common.adapter;

import android.content.res.Resources;
import android.support.v4.view.PagerAdapter;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.facebook.drawee.view.SimpleDraweeView;
import com.facebook.imagepipeline.request.ImageRequestBuilder;
import com.tribe.mytribe.R;

import java.util.ArrayList;
import java.util.List;

import tv.accedo.astro.common.decoration.BottomSpacingItemDecoration;
import tv.accedo.astro.common.utils.ViewUtils;
import tv.accedo.astro.common.view.CustomTextView;
import tv.accedo.astro.repository.AuthRepository;
import tv.accedo.astro.search.SearchFragment;
import tv.accedo.astro.search.query.SearchQuery;

/**
 * ViewPager Adapter class for displaying search results
 */

public class SearchResultViewPagerAdapter extends PagerAdapter {
    /**
     * Decremented on every instantiateItem while peopleFirst is set and then used as the page
     * position, so starting from 2 the first such call builds position 1 and the next builds
     * position 0.
     */
    private int pageCount = 2;
    /**
     * Holds one slot per page from getCount at construction; a slot holds the page's holder while
     * the page is attached and null otherwise.
     */
    private List<ResultPagerViewHolder> holders;
    private int fallbackIndex = 1;
    private SearchFragment searchFragment;
    private boolean showDividers;
    private String query;
    private SearchResultsAdapter resultAdapter;
    /**
     * Last page view inflated; bindEmptyState reads the message text, image and interest views
     * through it rather than through the holder passed in.
     */
    private View currentView;
    private boolean peopleFirst;

    /**
     * Per-page view references filled by ButterKnife.bind, plus the pager position that
     * bindEmptyState uses to choose the empty-state rules.
     */
    class ResultPagerViewHolder {
        int position;

        @BindView(R.id.search_result_recyclerview)
        RecyclerView mSearchResultRecyclerView;

        @BindView(R.id.no_result_header)
        ViewGroup mNoResultView;

        @BindView(R.id.no_result_image)
        SimpleDraweeView noResultGif;
    }

    public boolean isPeopleFirst() {
        return peopleFirst;
    }

    public SearchResultViewPagerAdapter(SearchFragment searchFragment, boolean showDividers, String query) {
        this.searchFragment = searchFragment;
        this.showDividers = showDividers;
        this.query = query;
        initHolders();
        peopleFirst = false;
    }

    private void initHolders() {
        holders = new ArrayList<>();
        for (int i = 0; i < getCount(); i++) {
            holders.add(null);
        }
    }

    @Override
    public int getCount() {
        return 1;
    }

    @Override
    public boolean isViewFromObject(View view, Object o) {
        // instantiateItem returns the inflated page view itself as the key object, so equality
        // with the view is the match.
        return view.equals(o);
    }

    @Override
    public CharSequence getPageTitle(int position) {
        return titleForPage(position);
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        if (peopleFirst) {
            pageCount--;
            position = pageCount;
        }
        View pageView = createPageView(position);
        container.addView(pageView);
        return pageView;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        if (object instanceof View) {
            container.removeView((View) object);
            // Clearing the slot keeps refreshPages from touching views that have left the
            // container.
            holders.set(position, null);
        }
    }

    private View createPageView(int position) {
        currentView = searchFragment.getActivity().getLayoutInflater().inflate(R.layout.viewpager_search_result, null, false);

        ResultPagerViewHolder resultPager = new ResultPagerViewHolder();
        ButterKnife.bind(resultPager, currentView);
        resultPager.position = position;
        holders.set(position, resultPager);

        boolean latest = false;
        // When SearchQuery.ready is set, page 0 asks SearchResultsAdapter for position 2 with
        // latest on, while the holder keeps position 0 for the empty-state rules.
        if (SearchQuery.ready && position == 0) {
            latest = true;
            position = 2;
        }

        resultAdapter = new SearchResultsAdapter(searchFragment,
                position,
                searchFragment.getMovieList(),
                searchFragment.getSeriesList(),
                searchFragment.getProgramList(),
                new ArrayList<>(),
                latest, query, null,SearchQuery.ready);
        resultPager.mSearchResultRecyclerView.setAdapter(resultAdapter);
        resultPager.mSearchResultRecyclerView.addItemDecoration(
                new BottomSpacingItemDecoration((int) searchFragment.getResources().getDimension(R.dimen.search_result_cell_gap),
                        showDividers));

        GridLayoutManager glm = new GridLayoutManager(searchFragment.getActivity(), 1);
        resultPager.mSearchResultRecyclerView.setLayoutManager(glm);
        bindEmptyState(resultPager);

        return currentView;
    }

    /**
     * Slots are null for pages never created or already destroyed, so those are skipped; live
     * pages reload their adapter data and redo the empty state.
     */
    public void refreshPages() {
        for (ResultPagerViewHolder resultPagerViewHolder : holders) {
            if (resultPagerViewHolder == null) continue;

            resultPagerViewHolder.mSearchResultRecyclerView.getAdapter().notifyDataSetChanged();
            bindEmptyState(resultPagerViewHolder);
        }
    }

    private void bindEmptyState(ResultPagerViewHolder resultPagerViewHolder) {
        boolean empty;
        // Page 0 shows its empty header when SearchQuery.ready is set, and page 1 shows it when
        // SearchQuery.enabled is set; any other position never shows it.
        switch (resultPagerViewHolder.position) {
            case 0:
                empty = SearchQuery.ready;
                ((CustomTextView) currentView.findViewById(R.id.no_result_message)).setText(
                        searchFragment.translate(
                                searchFragment.getResources().getString(R.string.txtNoResultMessage)));

                break;
            case 1:
                empty = SearchQuery.enabled;
                ((CustomTextView) currentView.findViewById(R.id.no_result_message)).setText(
                        searchFragment.translate(
                                searchFragment.getResources().getString(R.string.txtPeopleNoResultMessage)));

                break;
            default:
                empty = false;
                break;
        }

        // The image loads only when the header will show, but visibility is set either way so that
        // a refresh can hide a header shown earlier.
        if (empty) ViewUtils.loadMinionImage((SimpleDraweeView) resultPagerViewHolder.mNoResultView.findViewById(R.id.no_result_image));
        resultPagerViewHolder.mNoResultView.setVisibility(empty ? View.VISIBLE : View.GONE);
        // For page 1 with no logged-in user, this block overrides the empty check above: a fixed
        // drawable replaces the image, resized from dimensions with a 35 pixel top margin. The
        // message switches to the not-logged-in text, the interest view is hidden and the header
        // is forced visible.
        if (resultPagerViewHolder.position == 1 && !AuthRepository.getInstance().isLoggedIn()) {
            SimpleDraweeView view = (SimpleDraweeView) currentView.findViewById(R.id.no_result_image);
            view.setImageURI(ImageRequestBuilder.newBuilderWithResourceId(R.drawable.ic_search_empty).build().getSourceUri());
            RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) view.getLayoutParams();
            layoutParams.width = (int) (searchFragment.getResources().getDimension(R.dimen.search_icon_width));
            layoutParams.height = (int) (searchFragment.getResources().getDimension(R.dimen.search_icon_height));
            layoutParams.setMargins(0, 35, 0, 0);
            view.setLayoutParams(layoutParams);
            ((CustomTextView) currentView.findViewById(R.id.no_result_message)).setText(
                    searchFragment.translate(
                            searchFragment.getResources().getString(R.string.txtSearchNotLoggedInMessage)));

            currentView.findViewById(R.id.no_result_interested).setVisibility(View.GONE);
            resultPagerViewHolder.mNoResultView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Formats a tab label, so title T with count 12 gives "T (12)".
     */
    private String appendCount(String title, int count) {
        return title + " " + "(" + count + ")";
    }

    private String titleForPage(int position) {
        Resources res = searchFragment.getResources();
        String videoTitle = searchFragment.translate(res.getString(R.string.txtVideos));
        String peopleTitle = searchFragment.translate(res.getString(R.string.txtPeople));
        // Without peopleFirst, page 0 is the video tab counted by getResultCount and page 1 is the
        // people tab counted by getInitialTab; peopleFirst swaps them, and any other position gets
        // an empty title.
        switch (position) {
            case 0:
                if (!peopleFirst) {
                    return appendCount(videoTitle, searchFragment.getResultCount());
                } else {
                    return appendCount(peopleTitle, searchFragment.getInitialTab());
                }
            case 1:
                if (!peopleFirst) {
                    return appendCount(peopleTitle, searchFragment.getInitialTab());
                } else {
                    return appendCount(videoTitle, searchFragment.getResultCount());
                }
            default:
                return "";
        }
    }
}
