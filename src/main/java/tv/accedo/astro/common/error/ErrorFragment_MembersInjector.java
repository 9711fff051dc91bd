package tv.accedo.astro.common.error;

import dagger.Lazy;

import tv.accedo.astro.repository.LogRepository2;

public final class ErrorFragment_MembersInjector {

  /**
   * Sets instance.logRepository to the given repository argument.
   */
  public static void injectRepository(ErrorFragment instance, Lazy<LogRepository2> repository) {
    instance.logRepository = repository;
  }
}
