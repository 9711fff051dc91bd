/*
 * A tablet variant that keeps the parent's search chain but replaces the tabbed pager with a
 * single RecyclerView listing movies, series and programs together. Its inflateResultView sends
 * both tab analytics events at once, inflates a tablet layout into the result holder and builds a
 * SearchResultsAdapter whose mode follows SearchQuery.ready. When top results are shown instead of
 * matches, it reveals one of two no-result headers depending on SearchQuery.enabled.
 */
package tv.accedo.astro.search;

import android.os.Bundle;
import android.support.percent.PercentRelativeLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.facebook.drawee.view.SimpleDraweeView;
import com.tribe.mytribe.R;

import tv.accedo.astro.analytics.gtm.GtmEvent;
import tv.accedo.astro.common.adapter.SearchResultsAdapter;
import tv.accedo.astro.common.decoration.BottomSpacingItemDecoration;
import tv.accedo.astro.common.utils.ViewUtils;
import tv.accedo.astro.search.query.SearchQuery;

public class TabletSearchFragment extends SearchFragment {
    private int layoutMode = 1;

    /**
     * Uses the same SEARCHWORD argument key as the parent, which the inherited initNetworkHelper
     * reads.
     */
    static public TabletSearchFragment newInstance(String string) {
        TabletSearchFragment fragment = new TabletSearchFragment();
        Bundle bundle = new Bundle();
        bundle.putString("SEARCHWORD", string);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public String getDomain() {
        return "";
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return super.onCreateView(inflater, container, savedInstanceState);
    }

    /**
     * construct the view for the results
     */
    @Override
    protected void inflateResultView() {
        // When detached, nothing is inflated, so the holder stays empty and a later updateUi would
        // try to inflate again.
        if (getActivity() != null) {
            GtmEvent.EventBuilder eventBuilder = GtmEvent.builder()
                    .userAction();

            // There are no tabs on tablet, so both the Video and the People tab events are sent
            // once here, reusing one builder with its action and label changed in between.
            eventBuilder.eventAction("Video Tab");
            eventBuilder.eventLabel("Video Tab");
            eventBuilder.send();

            eventBuilder.eventAction("People Tab");
            eventBuilder.eventLabel("People Tab");
            eventBuilder.send();

            getActivity().getLayoutInflater().inflate(R.layout.search_fragment_tablet, mSearchResultHolder, true);

            SimpleDraweeView draweeView = (SimpleDraweeView) mSearchResultHolder.findViewById(R.id.no_result_image);
            ViewUtils.loadMinionImage(draweeView);

            RecyclerView programRecycler = (RecyclerView)
                    mSearchResultHolder.findViewById(R.id.program_list);

            // The state is 2 while top results are shown and 0 for matches; the same ready flag
            // also fills two boolean arguments, and the movie list passed in holds the top results
            // in the fallback case.
            int state = SearchQuery.ready ? 2 : 0;
            SearchResultsAdapter adapter = new SearchResultsAdapter(this, state, movieList,
                    seriesList,
                    programList,
                    null, SearchQuery.ready, searchWord, null, SearchQuery.ready);
            programRecycler.setAdapter(adapter);

            RecyclerView.LayoutManager layoutManager = new LinearLayoutManager(getActivity());
            // Spacing between cells comes from the search_result_cell_gap dimension.
            programRecycler.addItemDecoration(new BottomSpacingItemDecoration((int) getResources().getDimension(R.dimen.search_result_cell_gap), isTablet));
            programRecycler.setLayoutManager(layoutManager);
            programRecycler.setHasFixedSize(true);
            // Fallback with the flag enabled: the no-result header and custom message are shown,
            // while the normal header is made INVISIBLE so it keeps its space. The cast requires
            // the recycler to sit in a PercentRelativeLayout, and the 50 top margin is in pixels.
            if (SearchQuery.enabled && SearchQuery.ready) {
                mSearchResultHolder.findViewById(R.id.no_result_header).setVisibility(View.VISIBLE);
                mSearchResultHolder.findViewById(R.id.header).setVisibility(View.INVISIBLE);
                mSearchResultHolder.findViewById(R.id.no_result_interested).setVisibility(View.GONE);
                mSearchResultHolder.findViewById(R.id.program_custom_msg).setVisibility(View.VISIBLE);
                PercentRelativeLayout.LayoutParams params = (PercentRelativeLayout.LayoutParams)
                        programRecycler.getLayoutParams();
                params.setMargins(0, 50, 0, 0);

            } else if (SearchQuery.ready) {
                mSearchResultHolder.findViewById(R.id.no_result_header_programs).setVisibility(View.VISIBLE);
                SimpleDraweeView imgProgram = (SimpleDraweeView) mSearchResultHolder.findViewById(R.id.no_result_image_prog);
                ViewUtils.loadMinionImage(imgProgram);
                RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams)
                        programRecycler.getLayoutParams();
                params.setMargins(0, 20, 0, 0);
            }
        }
    }
}
