/*
 * Shows a list of Band entries in a RecyclerView, with every row built as a YouTubeViewHolder.
 * Binding wraps the band's removed flag, title id and YouTube items in a BandData and hands it to
 * the holder. It then gives the same holder, cast to BandViewHolder, its position and one shared
 * GTM event provider.
 */
package tv.accedo.astro.common.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.ViewGroup;

import java.util.List;

import tv.accedo.astro.common.model.appgrid.Band;
import tv.accedo.astro.common.model.programs.youtube.YouTubeItem;
import tv.accedo.astro.common.view.AbstractBandView;
import tv.accedo.astro.common.viewholder.BandViewHolder;
import tv.accedo.astro.common.viewholder.YouTubeViewHolder;

public class BandRecyclerAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private List<Band> bands;


    /**
     * The event label is the item title and the event action the band name. The meta name and id
     * are ignored.
     */
    private AbstractBandView.GtmEventProvider gtmAdapter = new AbstractBandView.GtmEventProvider() {
        @Override
        public String getEventLabel(String bandName, String metaName, String title, String id) {
            return title;

        }

        @Override
        public String getEventAction(String bandName, String metaName, String title, String id) {
            return bandName;
        }
    };

    public BandRecyclerAdapter(List<Band> bands) {
        this.bands = bands;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        // viewType is ignored, so every row gets the same holder class whatever the band contains.
        return new YouTubeViewHolder(parent.getContext());

    }

    private void bindCustomViewHolder(RecyclerView.ViewHolder holder, int position) {


        // This cast and the YouTubeViewHolder cast in onBindViewHolder both apply to the holder
        // made in onCreateViewHolder, so that holder must satisfy both types.
        BandViewHolder bandViewHolder = (BandViewHolder) holder;

        // The position is set on every bind because a recycled holder may have been showing a
        // different band.
        bandViewHolder.setPosition(position);

        AbstractBandView bandView = bandViewHolder.getBandView();
        bandView.setGtmEventAdapter(gtmAdapter);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {

        final Band band = bands.get(position);

        YouTubeViewHolder youTubeViewHolder = (YouTubeViewHolder) holder;

        BandViewHolder.BandData<YouTubeItem> bandData = new BandViewHolder.BandData<YouTubeItem>(
                band.isRemoved(),
                band.getTitleId(),
                band.getYouTubeItemsList()
        );

        youTubeViewHolder.bind(bandData);

        // Runs after the band data is bound, so the position and GTM provider are refreshed on
        // each bind.
        bindCustomViewHolder(holder, position);
    }

    @Override
    public int getItemCount() {
        // A null band list counts as zero rows, so the adapter can be built before data arrives
        // without throwing.
        return bands != null ? bands.size() : 0;
    }
}
