/*
 * Static setters that write each dependency straight into a field of a ThePlatformRepository
 * instance: a LanguageProvider, three feed services and an AppConfig. Each call only overwrites
 * its own field, so the fields must be visible within this package, and the setters can be called
 * in any order.
 */
package tv.accedo.astro.repository;


import tv.accedo.astro.config.LanguageProvider;
import tv.accedo.astro.network.api.FeedQueryService;
import tv.accedo.astro.network.api.FeedService;
import tv.accedo.astro.network.api.ProductFeedService;
import tv.accedo.astro.service.config.AppConfig;

public final class ContentRepository_MembersInjector {
  public static void injectQueryProvider(
      ThePlatformRepository instance, LanguageProvider queryProvider) {
    instance.queryProvider = queryProvider;
  }

  public static void injectProgramService(
      ThePlatformRepository instance, FeedService programService) {
    instance.programService = programService;
  }

  public static void injectProductService(
      ThePlatformRepository instance, ProductFeedService productService) {
    instance.productService = productService;
  }

  public static void injectTrailerService(
      ThePlatformRepository instance, FeedQueryService trailerService) {
    instance.trailerService = trailerService;
  }

  public static void injectProfileManager(ThePlatformRepository instance, AppConfig profileManager) {
    instance.profileManager = profileManager;
  }
}
