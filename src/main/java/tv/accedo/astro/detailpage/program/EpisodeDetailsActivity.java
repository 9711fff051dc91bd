/*
 * Episode detail screen built on ProgramDetailsActivity, using EpisodeData to carry series
 * context: show id, series title and episode list. onCreate reads the launch extras that start
 * writes. buildProgramObservable fills the episode list from the series only while that list is
 * empty, and the list then drives the previous and next episode lookups. bindHeader configures the
 * episode header and installs a WatchlistButtonListener. When isTablet2 is set, a
 * LockableScrollView is locked while the player is enlarged and unlocked on minimize unless the
 * player is fullscreen.
 */
package tv.accedo.astro.detailpage.program;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import butterknife.BindView;

import com.tribe.mytribe.R;

import java.util.Collections;
import java.util.List;
import java.util.Map;

import rx.Observable;
import rx.functions.Func1;

import tv.accedo.astro.catalogerror.CatalogErrorFragment;
import tv.accedo.astro.common.model.programs.BaseProgram;
import tv.accedo.astro.common.model.programs.Episode;
import tv.accedo.astro.common.model.programs.Series;
import tv.accedo.astro.common.view.AbstractBandView;
import tv.accedo.astro.common.view.SuggestedListBandView;
import tv.accedo.astro.common.view.header.EpisodeHeader;
import tv.accedo.astro.detailpage.WatchlistButtonListener;

public class EpisodeDetailsActivity extends ProgramDetailsActivity{

    private boolean firstLoad = true;
    /**
     * Assigned only when isTablet2 is set, so the scroll hooks below null-check it.
     */
    LockableScrollView scrollView = null;

    /**
     * Its view fields are null until EpisodeDetailsActivity$Holder_ViewBinding fills them.
     */
    private Holder holder = new Holder();

    @Override
    protected Object getHolder() {
        return holder;
    }

    /**
     * episodes starts as an empty list, so size checks and the neighbour lookups work before any
     * series is loaded.
     */
    static class EpisodeData extends ShareData {

        String showId;
        List<Episode> episodes = Collections.emptyList();
        String seriesTitle;

        public EpisodeData(String programId, String programGuid) {
            super(programId, programGuid);
        }
    }

    public static void start(Activity activity,
                             String mContent, String showId, String mGuId, String seriesTitle,
                             boolean needAutoPlay) {
        // A null or empty content id returns without launching anything.
        if (mContent == null || mContent.isEmpty()) {
            return;
        }

        Intent intent = new Intent(activity, EpisodeDetailsActivity.class);
        // FLAG_ACTIVITY_CLEAR_TOP reuses an existing instance in the task and closes the
        // activities above it, instead of stacking another copy.
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.putExtra("extraProgramId", mContent);
        intent.putExtra("SHOW_ID", showId);
        intent.putExtra("SHOW_GUID", mGuId);
        intent.putExtra("SERIES_TITLE", seriesTitle);
        intent.putExtra("needAutoPlay", needAutoPlay);
        activity.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The casts below rely on getProgramData returning the EpisodeData that createProgramData
        // supplies.
        super.onCreate(savedInstanceState);
        ((EpisodeData)this.getProgramData()).showId = getIntent().getStringExtra("SHOW_ID");
        ((EpisodeData)this.getProgramData()).seriesTitle = getIntent().getStringExtra("SERIES_TITLE");
        this.holder.suggestedList.setGtmEventAdapter(this.gtmEventAdapter);
        // An absent needAutoPlay extra defaults to false.
        this.playerStopped = getIntent().getBooleanExtra("needAutoPlay", false);

        if (isTablet2) {
            hideRightLayout();
            scrollView = (LockableScrollView)this.findViewById(R.id.main_scrollview);
        }
    }

    @Override
    protected void bindProgramHeader(ShareData program) {
        EpisodeData episodeData = (EpisodeData)program;
        bindHeader(episodeData);
    }

    @Override
    protected void showErrorMessage(String message) {
        CatalogErrorFragment catalogErrorFragment = CatalogErrorFragment.newInstance(2,((EpisodeData)this.getProgramData()).getUrl(),((EpisodeData)this.getProgramData()).getProgram(),message);
        showFragment(catalogErrorFragment);
    }

    @Override
    protected ShareData createProgramData(String programId, String programGuid) {
        return createData(programId, programGuid);
    }

    @Override
    protected void showProgramDetails(ShareData program) {
        onDataBound((EpisodeData)program);
    }

    protected EpisodeData createData(String programId, String programGuid){
        return new EpisodeData(programId, programGuid);
    }


    @Override
    protected void updateResumePosition(int resumePosition) {
        this.holder.mCustomHeaderView.setVideoProgress(resumePosition);
    }

    @Override
    protected void loadHeaderProgress() {
        this.holder.mCustomHeaderView.loadVideoProgress(networkServiceLLazy.get(), ((EpisodeData)this.getProgramData()).getText());
    }

    @Override
    protected int getCastStartPosition() {
        if (this.holder != null && this.holder.mCustomHeaderView != null) {
            try {
                // The progress is converted to text and then parsed. Any failure, such as
                // non-integer text, yields 0, as does a missing holder or header.
                return Integer.parseInt(String.valueOf(this.holder.mCustomHeaderView.getVideoProgress()));
            } catch (Exception e) {
                return 0;
            }
        } else {
            return 0;
        }
    }

    @Override
    protected String getPageName() {
        return getString(R.string.page_episode);
    }

    /**
     * Empty hook that receives every bound EpisodeData from showProgramDetails; subclasses may
     * override it.
     */
    protected void onDataBound(EpisodeData episodeData){

    }

    @Override
    protected int getContentLayoutResId() {
        if (isTablet2) {
            return R.layout.activity_episode_details_tab;
        } else {
            return R.layout.activity_episode_details;
        }
    }

    @Override
    protected Observable<EpisodeData> buildProgramObservable(BaseProgram program) {
        // The series is loaded only when no episodes are held yet and a program exists. Otherwise
        // the current data is emitted at once.
        if(((EpisodeData)this.getProgramData()).episodes.size() == 0 && program != null){
            // getSeriesGuId must be non-null here. An empty guid skips the series load.
            if(!program.getSeriesGuId().isEmpty()){
                //Load the series to get episodes and showId
                return ShowEpisodeLoader.loadSeriesByShowId(program.getSeriesGuId()).map(new Func1<Map<Series, List<Episode>>, EpisodeData>() {
                    @Override
                    public EpisodeData call(Map<Series, List<Episode>> mapList) {
                        // The first key of the map's key set is taken as the series. If there are
                        // several keys, the map's iteration order decides which one is used. An
                        // empty map leaves the data unchanged but still emits it.
                        if(!mapList.isEmpty()){
                            ((EpisodeData)EpisodeDetailsActivity.this.getProgramData()).episodes = mapList.get(mapList.keySet().toArray()[0]);
                            ((EpisodeData)EpisodeDetailsActivity.this.getProgramData()).showId = ((Series)mapList.keySet().toArray()[0]).getId();
                            ((EpisodeData)EpisodeDetailsActivity.this.getProgramData()).seriesTitle = ((Series)mapList.keySet().toArray()[0]).getTitle();
                        }
                        return (EpisodeData) EpisodeDetailsActivity.this.getProgramData();
                    }
                });
            }else{
                return Observable.just((EpisodeData) this.getProgramData());
            }
        }
        return Observable.just((EpisodeData) this.getProgramData());
    }

    @Override
    protected Observable<List<BaseProgram>> fetchRelatedPrograms(BaseProgram program) {
        // showId comes either from the launch extra or from the series load above.
        return ShowEpisodeLoader.loadSuggestedShows(networkServiceHLazy.get(),program,((EpisodeData)this.getProgramData()).showId);
    }

    protected void bindHeader(final EpisodeData episodeData) {
        this.holder.mCustomHeaderView.configure(this, episodeData.getProgram(), translationService.get(), null, null, ((EpisodeData)this.getProgramData()).seriesTitle, userApi.get(),isTablet2);
        // firstLoad limits loadHeaderProgress to the first bind, so later rebinds skip it.
        if(firstLoad){
            loadHeaderProgress();
            firstLoad = false;
        }

        // The provider returns the episodeData captured by this bind, and each rebind installs a
        // fresh listener for the new data.
        WatchlistButtonListener.ProgramProvider programProvider = new WatchlistButtonListener.ProgramProvider() {
            @Override
            public ShareData getProgram() {
                return episodeData;
            }
        };

        this.holder.mCustomHeaderView.setOnWatchAddRemoveBtnClickedListener(new WatchlistButtonListener(this.holder.mCustomHeaderView, programProvider, this));
        // The initial button state is taken from the data's enabled flag, which the listener later
        // toggles.
        this.holder.mCustomHeaderView.setAddedToWatchlist(episodeData.isEnabled());
    }

    @Override
    protected void showProgramList(List programList) {
        // A null or empty list hides only the title and the recycler. onLoadError hides
        // the whole band.
        if(programList != null && programList.size() != 0){
            this.holder.suggestedList.setTitle(getTranslatedString(com.tribe.mytribe.R.string.txt_similar_tvshows));
            this.holder.suggestedList.setData(programList);
        }else{
            this.holder.suggestedList.getTitleView().setVisibility(View.GONE);
            this.holder.suggestedList.getRecyclerView().setVisibility(View.GONE);
        }

    }

    @Override
    protected void onLoadError(Throwable error) {
        // On error the whole band is hidden, not just its title and list.
        this.holder.suggestedList.setVisibility(View.GONE);
    }

    @Override
    protected void hideOverlays() {
        if (scrollView != null) scrollView.scrollTo(0, 0);
    }

    @Override
    protected void onEnlarged() {
        if (scrollView != null) {
            scrollView.setScrollingEnabled(false);
            scrollView.setVerticalScrollBarEnabled(false);
        }
    }

    @Override
    protected void onMinimized() {
        if (scrollView != null) {
            // Scrolling stays locked while the player is fullscreen.
            if (  this.getPlayerFragment() == null || !this.getPlayerFragment().isFullScreen() ) {
                scrollView.setScrollingEnabled(true);
                scrollView.setVerticalScrollBarEnabled(true);
            }
        }
    }

    @Override
    protected void onPlaybackUnavailable() {
        if(holder != null && holder.mCustomHeaderView != null){
            holder.mCustomHeaderView.resumeCastOverlay();
        }
    }

    /**
     * Analytics events for suggested tiles use the tile title as the label and a fixed action
     * text.
     */
    private AbstractBandView.GtmEventProvider gtmEventAdapter = new AbstractBandView.GtmEventProvider() {
        @Override public String getEventLabel(String tileType, String columnName, String tileTitle,
                                  String tileOrder) {
            return tileTitle;
        }

        @Override public String getEventAction(String tileType, String columnName, String tileTitle,
                                  String tileOrder) {
            return "Similar TV Shows";
        }
    };

    /**
     * The series context is saved before reloadProgram and copied back afterwards onto whatever
     * getProgramData then returns, so episodes, showId and seriesTitle carry over.
     */
    public void refreshEpisode(String id) {
        List<Episode> episodes = ((EpisodeData)this.getProgramData()).episodes;
        String showId = ((EpisodeData)this.getProgramData()).showId;
        String seriesTitle = ((EpisodeData)this.getProgramData()).seriesTitle;

        this.reloadProgram(id,id);

        ((EpisodeData)this.getProgramData()).episodes = episodes;
        ((EpisodeData)this.getProgramData()).showId = showId;
        ((EpisodeData)this.getProgramData()).seriesTitle = seriesTitle;
    }

    /**
     * The search starts at index 1 for the first episode whose guid contains getText() and returns
     * the guid one position before it. With [A,B,C] and a match on B, the result is A. A match on
     * the first episode, no match, or a null getUrl() gives null.
     */
    public String getPreviousEpisodeGuid() {
        String previousGuid = null;
        if (((EpisodeData)this.getProgramData()).getUrl() != null) {
            for (int i = 1; i < ((EpisodeData)this.getProgramData()).episodes.size(); i++) {
                Episode episode = ((EpisodeData)this.getProgramData()).episodes.get(i);
                if (episode.getGuid() != null && episode.getGuid().contains(((EpisodeData)this.getProgramData()).getText())) {
                    previousGuid = ((EpisodeData)this.getProgramData()).episodes.get(i - 1).getGuid();
                    break;
                }
            }
        }

        return previousGuid;
    }


    /**
     * The search stops before the last index and returns the guid one position after the match.
     * With [A,B,C] and a match on B, the result is C. A match on C gives null. With an empty list
     * the bound is -1, so the loop never runs.
     */
    public String getNextEpisodeGuid() {
        String nextGuid = null;
        if (((EpisodeData)this.getProgramData()).getUrl() != null) {
            for (int i = 0; i < ((EpisodeData)this.getProgramData()).episodes.size() - 1; i++) {
                Episode episode = ((EpisodeData)this.getProgramData()).episodes.get(i);
                if (episode.getGuid() != null && episode.getGuid().contains(((EpisodeData)this.getProgramData()).getText())) {
                    nextGuid = ((EpisodeData)this.getProgramData()).episodes.get(i + 1).getGuid();
                    break;
                }
            }
        }

        return nextGuid;
    }

    @Override
    public void onRefresh() {
        if(holder.mCustomHeaderView != null && getCurrentProgram() != null){
            playProgram(holder.mCustomHeaderView,getCurrentProgram(),"TV Shows",false);
        }else{
            // If the header or the current program is not ready yet, needsRefresh is set rather
            // than playing.
            needsRefresh = true;
        }
    }

    @Override
    protected void onDestroy() {
        // Re-enables scrolling, unless the player is fullscreen, before the base teardown runs.
        onMinimized();
        super.onDestroy();
    }

    @Override
    protected String  getAnalyticsScreenName(){
        return "TV Shows | Episode";
    }

    @Override
    protected String  getAnalyticsCategory(){
        return "TV Shows Episode";
    }

    static class Holder {
        @BindView(R.id.custom_header_view) EpisodeHeader mCustomHeaderView;
        @BindView(R.id.suggested) SuggestedListBandView suggestedList;
    }

}
