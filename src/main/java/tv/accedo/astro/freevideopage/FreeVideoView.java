/*
 * Callbacks the band-page presenter drives; positions passed to notifyBandChanged index the list
 * last given to showBands.
 */
package tv.accedo.astro.freevideopage;

import java.util.List;

import tv.accedo.astro.application.ApplicationScope;
import tv.accedo.astro.common.model.appgrid.Band;

public interface FreeVideoView extends ApplicationScope {
    void showBands(List<Band> bands);

    void notifyBandChanged(int position);

    void showLoading();

    void hideLoading();
}
