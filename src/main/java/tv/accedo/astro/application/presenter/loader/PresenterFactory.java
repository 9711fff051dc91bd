/*
 * Supplies the presenter a loader asks for, through create().
 */
package tv.accedo.astro.application.presenter.loader;

import tv.accedo.astro.application.presenter.Presenter;

public interface PresenterFactory<T extends Presenter> {

    T create();

}
