package tv.accedo.astro.common.error;

import a.b;

import tv.accedo.astro.repository.LogRepository2;

public final class ErrorFragment_MembersInjector
    implements b<ErrorFragment> {

  /**
   * Sets instance.presenter to the given repository argument.
   */
  public static void injectRepository(ErrorFragment instance, a.a_2<LogRepository2> repository) {
    instance.presenter = repository;
  }
}
