/*
 * Holder for a playlist's program band, typed as a plain BandView over ProgramAdapter and
 * BaseProgram. It actually builds a PlayListBandView, a BandView subtype, from the Context, the
 * PlayListItem and the PlayListDetailsAdapter, so code working through this holder sees only the
 * BandView type.
 */
package tv.accedo.astro.common.viewholder;

import android.content.Context;

import tv.accedo.astro.common.adapter.PlayListDetailsAdapter;
import tv.accedo.astro.common.adapter.ProgramAdapter;
import tv.accedo.astro.common.model.playlist.PlayListItem;
import tv.accedo.astro.common.model.programs.BaseProgram;
import tv.accedo.astro.common.view.BandView;
import tv.accedo.astro.common.view.PlayListBandView;

public class PlayListBandViewHolder extends BandViewHolder<BandView, ProgramAdapter, BaseProgram> {

    public PlayListBandViewHolder(Context context, PlayListItem playListItem,
                                  PlayListDetailsAdapter playListDetailsAdapter) {
        super(new PlayListBandView(context, playListItem, playListDetailsAdapter));
    }

}
