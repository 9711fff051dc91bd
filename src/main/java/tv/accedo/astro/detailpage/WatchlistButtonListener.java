package tv.accedo.astro.detailpage;

import android.content.Context;

import tv.accedo.astro.common.view.header.AbstractHeaderView;
import tv.accedo.astro.detailpage.program.ShareData;

/**
 * Keeps the header, a ProgramProvider and a Context. The program is read through the provider
 * instead of being stored here.
 */
public class WatchlistButtonListener implements AbstractHeaderView.WatchAddRemoveBtnListener {

    private AbstractHeaderView headerView;
    private ProgramProvider programProvider;
    private Context context;

    public interface ProgramProvider{
        ShareData getProgram();
    }

    public WatchlistButtonListener(AbstractHeaderView headerView, ProgramProvider programProvider, Context context){
        this.headerView = headerView;
        this.programProvider = programProvider;
        this.context = context;
    }
}
