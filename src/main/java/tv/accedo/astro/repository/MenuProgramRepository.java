/*
 * Declares a source of programs for a side-menu page, plus a flag telling whether that source can
 * currently be used.
 */
package tv.accedo.astro.repository;

import java.util.List;

import rx.Observable;

import tv.accedo.astro.common.model.appgrid.SideMenuElement;
import tv.accedo.astro.common.model.programs.BaseProgram;

public interface MenuProgramRepository {

    Observable<List<BaseProgram>> fetchPrograms(SideMenuElement.MenuPage page);

    boolean isAvailable();
}
