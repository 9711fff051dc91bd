package tv.accedo.astro.programslisting;

import android.view.View;

import tv.accedo.astro.common.model.programs.BaseProgram;

/**
 * A listener for item related events.
 */
public interface OnProgramItemListener {

    /**
     * Notifies the given program was clicked on.
     *
     * @param program the program which was clicked on.
     */
    void onProgramClicked(View itemView, BaseProgram program);

    /**
     * Notifies a given program menu item was clicked on for the given program.
     *
     * @param selectedItem the selected program
     * @param menuItem the menu item clicked on
     */
    void onMenuItemSelected(BaseProgram selectedItem, OptionMenuItem menuItem);
}
