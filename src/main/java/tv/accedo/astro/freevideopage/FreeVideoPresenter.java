/*
 * Loads video bands in two stages and pushes them to the view. loadBands fetches the band list,
 * turns each entry into an empty placeholder Band, shows the whole list, and then starts one item
 * request per band. Each item response fills the matching placeholder and asks the view to redraw
 * that position. The bands field is shared by both stages and is read when each response arrives,
 * so it must keep the order that was handed to showBands.
 */
package tv.accedo.astro.freevideopage;

import java.util.ArrayList;
import java.util.List;

import tv.accedo.astro.application.BasePresenter;
import tv.accedo.astro.common.model.appgrid.Band;
import tv.accedo.astro.common.model.programs.youtube.YouTubeBand;
import tv.accedo.astro.common.model.programs.youtube.YouTubeItem;
import tv.accedo.astro.common.scheduler.SchedulerProvider;
import tv.accedo.astro.repository.YouTubeRepositoryApi;

public class FreeVideoPresenter extends BasePresenter<FreeVideoView>
        implements FreeVideoPresenterContract<FreeVideoView> {
    private final SchedulerProvider schedulers;

    private final YouTubeRepositoryApi contentRepository;

    /**
     * Replaced by every loadBands call; item responses still in flight then search the new list by
     * title.
     */
    private List<Band> bands;

    public FreeVideoPresenter(YouTubeRepositoryApi contentRepository, SchedulerProvider schedulers) {
        this.contentRepository = contentRepository;
        this.schedulers = schedulers;
    }

    /**
     * The title key holds the uppercased source title, which loadBandItems matches
     * case-insensitively: a source title "Music" is stored as "MUSIC" and still matches.
     */
    private Band createBand(String titleKey, List<YouTubeItem> youTubeItems) {
        Band band = new Band();
        band.setYouTubeItemsList(youTubeItems);
        band.setTitleId(titleKey);
        band.setEnable(true);
        band.setBandType("freeVideoBand");
        return band;

    }

    @Override
    public void loadBands() {
        bands = new ArrayList<>();
        getView().showLoading();
        contentRepository.fetchYouTubeBands()
                .map(youTubeBands -> {
                    for (YouTubeBand youTubeBand : youTubeBands) {
                        bands.add(createBand(youTubeBand.getTitle().toUpperCase(), new ArrayList<>()));

                    }
                    return youTubeBands;
                })
                .subscribeOn(schedulers.computation())
                .observeOn(schedulers.mainThread())
                .subscribe(youTubeBands -> {
                    getView().hideLoading();
                    getView().showBands(bands);
                    for (YouTubeBand youTubeBand : youTubeBands) {
                        // One item request per band, started once the full band list is shown.
                        loadBandItems(youTubeBand);
                    }
                }, e -> {
                    // When the band list fails, the spinner is hidden and no bands are shown.
                    getView().hideLoading();
                    e.printStackTrace();
                });

    }

    private void loadBandItems(YouTubeBand youTubeBand) {
        contentRepository.fetchBandItems(youTubeBand)
                .subscribeOn(schedulers.computation())
                .observeOn(schedulers.mainThread())
                .subscribe(youTubeBandItems -> {
                    // Only the first band with a matching title is filled. If two bands share a
                    // title, each response lands on the first one. A failed item request is only
                    // printed, and its band keeps its empty list.
                    for (int i = 0; i < bands.size(); i++) {
                        if (bands.get(i).getTitleId().equalsIgnoreCase(youTubeBand.getTitle())) {
                            bands.get(i).setYouTubeItemsList(youTubeBandItems);
                            getView().notifyBandChanged(i);
                            break;
                        }
                    }
                }, Throwable::printStackTrace);
    }
}
