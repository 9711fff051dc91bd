/*
 * Marker contract for the program detail screen, declaring nothing beyond BaseView.
 */
package tv.accedo.astro.detailpage.program;

import tv.accedo.astro.common.view.BaseView;

public interface ProgramDetailView extends BaseView {
}
