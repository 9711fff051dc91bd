/*
 * Concrete band for programs. It builds a ProgramAdapter, refreshes it with each new list and, on
 * a tap, sends an analytics event and opens the program. createAdapter and bindAdapter forward to
 * createProgramAdapter and bindPrograms, which subclasses can override.
 */
package tv.accedo.astro.common.view;

import android.content.Context;
import android.util.AttributeSet;

import com.tribe.mytribe.R;

import java.util.List;

import tv.accedo.astro.analytics.gtm.GtmUtils;
import tv.accedo.astro.common.adapter.ProgramAdapter;
import tv.accedo.astro.common.model.programs.BaseProgram;
import tv.accedo.astro.navigation.NavigationRouter;

public class BandView extends AbstractBandView<ProgramAdapter, BaseProgram> {

    public BandView(Context context) {
        super(context);
    }

    public BandView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public BandView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    protected void openProgram(BaseProgram program) {

        // The band's displayed title serves as the band name, and GtmUtils.programTypeName gives
        // the type that sendGtmEvent branches on. The event is sent before navigation starts.
        sendGtmEvent(titleView.getText().toString(), GtmUtils.programTypeName(program),program.getTitle(),program.getId(),program.getFirstGenreTag());
        NavigationRouter.openProgram(getContext(), program, false);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.vod_band;
    }

    @Override
    protected ProgramAdapter createAdapter(List<BaseProgram> data) {
        return createProgramAdapter(data);
    }

    /**
     * Runs from the base constructor, so an override cannot rely on its own subclass fields.
     */
    protected ProgramAdapter createProgramAdapter(List<BaseProgram> data) {
        return new ProgramAdapter(data);
    }

    @Override
    protected void bindAdapter(ProgramAdapter adapter, List<BaseProgram> data) {
        bindPrograms(adapter, data);
    }

    protected void bindPrograms(ProgramAdapter adapter, List<BaseProgram> data){
        adapter.setPrograms(data);
        // A full refresh that rebinds every visible item.
        adapter.notifyDataSetChanged();
    }


    @Override
    protected void onItemClick(BaseProgram item) {
        openProgram(item);
    }
}
