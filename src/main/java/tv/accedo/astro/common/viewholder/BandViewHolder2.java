/*
 * Holder for program bands that builds its own BandView from the given Context and is typed for a
 * ProgramAdapter over BaseProgram items.
 */
package tv.accedo.astro.common.viewholder;

import android.content.Context;

import tv.accedo.astro.common.adapter.ProgramAdapter;
import tv.accedo.astro.common.model.programs.BaseProgram;
import tv.accedo.astro.common.view.BandView;

public class BandViewHolder2 extends BandViewHolder<BandView, ProgramAdapter, BaseProgram> {

    public BandViewHolder2(Context context) {
        super(new BandView(context));
    }

}
