/*
 * Supplies presenters by calling FreeVideoModule.providePresenter. get reads both providers on
 * every call, so each request yields a newly built presenter. The static create does the same with
 * ready instances. Both reject a null result from the module with a NullPointerException that
 * carries the given message.
 */
package tv.accedo.astro.freevideopage;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

import tv.accedo.astro.common.scheduler.SchedulerProvider;
import tv.accedo.astro.repository.YouTubeRepositoryApi;

public final class FreeVideoPresenter_Factory implements Factory<FreeVideoPresenterContract> {
  private FreeVideoModule module;

  private Provider<YouTubeRepositoryApi> repositoryProvider;

  private Provider<SchedulerProvider> schedulersProvider;

  public FreeVideoPresenter_Factory(
      FreeVideoModule module,
      Provider<YouTubeRepositoryApi> repositoryProvider,
      Provider<SchedulerProvider> schedulersProvider) {
    this.module = module;
    this.repositoryProvider = repositoryProvider;
    this.schedulersProvider = schedulersProvider;
  }

  @Override
  public FreeVideoPresenterContract get() {
    return createPresenter();
  }

  public FreeVideoPresenterContract createPresenter() {
    // Providers are resolved here, at call time, and not when the factory is constructed.
    return Preconditions.checkNotNull(
        module.providePresenter(repositoryProvider.get(), schedulersProvider.get()), "Cannot return null from a non-@Nullable @Provides method");
  }

  public static FreeVideoPresenterContract create(FreeVideoModule module, YouTubeRepositoryApi repository, SchedulerProvider schedulers) { 
    return Preconditions.checkNotNull(
        module.providePresenter(repository, schedulers), "Cannot return null from a non-@Nullable @Provides method");
  }
}
