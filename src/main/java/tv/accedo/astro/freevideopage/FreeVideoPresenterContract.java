/*
 * Presenter lifecycle for a view type, plus the request that starts loading the page's bands.
 */
package tv.accedo.astro.freevideopage;

import tv.accedo.astro.application.ApplicationScope;
import tv.accedo.astro.application.Presenter;

public interface FreeVideoPresenterContract<V extends ApplicationScope> extends Presenter<V> {
    void loadBands();
}
