/*
 * Provides the page's presenter, building a new FreeVideoPresenter from the repository and
 * scheduler provider supplied by the enclosing graph.
 */
package tv.accedo.astro.freevideopage;

import dagger.Module;
import dagger.Provides;

import tv.accedo.astro.common.scheduler.SchedulerProvider;
import tv.accedo.astro.repository.YouTubeRepositoryApi;

@Module
public class FreeVideoModule {

    @Provides
    FreeVideoPresenterContract providePresenter(YouTubeRepositoryApi repository, SchedulerProvider dataProvider) {
        return new FreeVideoPresenter(repository, dataProvider);
    }
}
