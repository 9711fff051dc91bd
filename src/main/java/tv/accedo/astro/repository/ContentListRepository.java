/*
 * Declares content list sources that emit a list of names and a featured program.
 */
package tv.accedo.astro.repository;

import java.util.List;

import rx.Observable;

import tv.accedo.astro.common.model.programs.BaseProgram;

public interface ContentListRepository {

    Observable<List<String>> getNames();
    Observable<BaseProgram> getFeaturedProgram();
}
