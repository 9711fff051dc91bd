/*
 * Shows BaseProgram entries in rows inflated from band_item_general, with
 * ProgramItemViewHolder.bind drawing each one. A null list becomes an empty list in both the
 * constructor and setPrograms. showMeta is read only when a holder is created, so it must be set
 * before the list is first laid out. Changing it later affects only holders made afterwards.
 */
package tv.accedo.astro.common.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.tribe.mytribe.R;

import java.util.Collections;
import java.util.List;

import tv.accedo.astro.common.model.programs.BaseProgram;
import tv.accedo.astro.common.viewholder.ProgramItemViewHolder;

public class ProgramAdapter extends RecyclerView.Adapter {
    protected boolean showMeta;
    List<? extends BaseProgram> programs = Collections.EMPTY_LIST;

    public ProgramAdapter(List<? extends BaseProgram> programs) {
        this.programs = programs == null ? Collections.EMPTY_LIST : programs;
    }

    public void setShowMeta(boolean showMeta){
        this.showMeta = showMeta;
    }

    public void setPrograms(List<? extends BaseProgram> programs) {
        this.programs = programs == null ? Collections.EMPTY_LIST : programs;
        notifyDataSetChanged();
    }

    /**
     * Removes only the first program whose guid matches, then notifies. The list must accept
     * removal, but the empty default is never touched because the loop has nothing to match.
     */
    public void removeProgram(BaseProgram program){
        for(int i=0; i<programs.size(); i++){
            if(programs.get(i).getGuid() == program.getGuid()){
                programs.remove(i);
                notifyDataSetChanged();
                // Stopping after the removal avoids reading indexes that shifted down by one.
                break;
            }
        }
    }

    public ProgramItemViewHolder createItemViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.band_item_general, parent, false);

        ProgramItemViewHolder itemViewHolder = new ProgramItemViewHolder(itemView);
        // The watch-list setting is fixed per holder at creation and is not reapplied in
        // bindViewHolder.
        itemViewHolder.setWatchListEnabled(showMeta);

        return itemViewHolder;
    }
    public void bindViewHolder(ProgramItemViewHolder holder, int position) {
        holder.bind(programs.get(position));

    }
    @Override
    public int getItemCount() {
        return programs != null ? programs.size() : 0;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindViewHolder((ProgramItemViewHolder) holder, position);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createItemViewHolder(parent, viewType);
    }
}
