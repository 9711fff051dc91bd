package tv.accedo.astro.common.view;

import android.content.Context;

import rx.subjects.PublishSubject;

import tv.accedo.astro.common.adapter.PlayListDetailsAdapter;
import tv.accedo.astro.common.listeners.ProgramListener;
import tv.accedo.astro.common.model.playlist.PlayListItem;
import tv.accedo.astro.common.model.programs.BaseProgram;

/**
 * Recently watched band on the playlist details page. On the user's own playlist a tapped
 * programme is added to the playlist through the page (the view's context, a ProgramListener),
 * with the list showing its loading placeholder meanwhile; on any other playlist the programme
 * opens as in a plain band.
 */
public class PlayListBandView extends BandView {

    private final PlayListItem playListItem;
    private final PlayListDetailsAdapter detailsAdapter;

    public PlayListBandView(Context context, PlayListItem playListItem, PlayListDetailsAdapter detailsAdapter) {
        super(context);
        this.playListItem = playListItem;
        this.detailsAdapter = detailsAdapter;
    }

    @Override
    protected void onItemClick(BaseProgram item) {
        if (playListItem != null && playListItem.isMine() && getContext() instanceof ProgramListener) {
            if (detailsAdapter != null) {
                detailsAdapter.showLoadingPlaceholder();
            }
            ((ProgramListener) getContext()).onProgramToggled(item, PublishSubject.create(), false);
        } else {
            super.onItemClick(item);
        }
    }
}
