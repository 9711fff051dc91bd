/*
 * Dagger factory for ThePlatformRepository2. It holds the RepositoryModule and four Providers.
 * Each get() resolves FeedService, ProductFeedService, AppConfig and LanguageProvider in that
 * argument order, passes them to thePlatformRepository2, and rejects a null result with a
 * NullPointerException. The module method calls new ThePlatformProgramRepository, so each get()
 * returns a different object.
 */
package tv.accedo.astro.application;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

import tv.accedo.astro.config.LanguageProvider;
import tv.accedo.astro.network.api.FeedService;
import tv.accedo.astro.network.api.ProductFeedService;
import tv.accedo.astro.repository.ThePlatformRepository2;
import tv.accedo.astro.service.config.AppConfig;

/**
 * Builds a ThePlatformRepository2 from four dependencies, all fetched anew on every get().
 */
public final class ThePlatformRepository2Provider implements Factory<ThePlatformRepository2> {
  private final RepositoryModule module;

  private final Provider<FeedService> feedServiceProvider;

  private final Provider<ProductFeedService> productFeedServiceProvider;

  private final Provider<AppConfig> appConfigProvider;

  /**
   * This field is a Provider of LanguageProvider, not a LanguageProvider itself.
   */
  private final Provider<LanguageProvider> languageProvider;

  /**
   * The constructor only stores references. No dependency is resolved until provide().
   */
  public ThePlatformRepository2Provider(
      RepositoryModule module,
      Provider<FeedService> feedServiceProvider,
      Provider<ProductFeedService> productFeedServiceProvider,
      Provider<AppConfig> appConfigProvider,
      Provider<LanguageProvider> languageProvider) {
    this.module = module;
    this.feedServiceProvider = feedServiceProvider;
    this.productFeedServiceProvider = productFeedServiceProvider;
    this.appConfigProvider = appConfigProvider;
    this.languageProvider = languageProvider;
  }

  @Override
  public ThePlatformRepository2 get() {
    return provide();
  }

  public ThePlatformRepository2 provide() {
    // The argument order must match the module signature: feed, product feed, config, then
    // language.
    return Preconditions.checkNotNull(
        module.thePlatformRepository2(
            feedServiceProvider.get(), productFeedServiceProvider.get(), appConfigProvider.get(), languageProvider.get()),
        "Cannot return null from a non-@Nullable @Provides method");
  }

  public static ThePlatformRepository2Provider create(
      RepositoryModule module,
      Provider<FeedService> feedServiceProvider,
      Provider<ProductFeedService> productFeedServiceProvider,
      Provider<AppConfig> appConfigProvider,
      Provider<LanguageProvider> languageProvider) {
    return new ThePlatformRepository2Provider(
        module, feedServiceProvider, productFeedServiceProvider, appConfigProvider, languageProvider);
  }
}
