/*
 * A tab item that pairs its title with a program type, and keeps a selection flag set through
 * setSelected.
 */
package tv.accedo.astro.tablisting;

import tv.accedo.astro.common.constants.AppConstants;

public class ProgramTypeTab extends TabItem {
    private boolean selected = false;
    private AppConstants.ProgramType programType;

    public ProgramTypeTab(String title, AppConstants.ProgramType programType) {
        super(title);
        this.programType = programType;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }

    public AppConstants.ProgramType getProgramType() {
        return programType;
    }
}
