/*
 * One row of a TV screen list: an int row type set in the constructor, and two adapters, a band
 * ProgramAdapter and an ExpandableListAdapter. Both adapters stay null until their setters are
 * called, so callers must handle null.
 */
package tv.accedo.astro.common.model.programs;

import android.widget.ExpandableListAdapter;

import tv.accedo.astro.common.adapter.ProgramAdapter;

public class TvRowObject {
    private ProgramAdapter bandAdapter;
    private ExpandableListAdapter expandableAdapter;
    private int type;

    public TvRowObject(int type) {
        this.type = type;
    }

    public ProgramAdapter getBandAdapter() {
        return bandAdapter;
    }

    public void setBandAdapter(ProgramAdapter bandAdapter) {
        this.bandAdapter = bandAdapter;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public ExpandableListAdapter getExpandableAdapter() {
        return expandableAdapter;
    }

    public void setExpandableAdapter(ExpandableListAdapter expandableAdapter) {
        this.expandableAdapter = expandableAdapter;
    }
}
