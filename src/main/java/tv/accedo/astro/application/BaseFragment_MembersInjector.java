/*
 * Sets BaseFragment's two injected fields: the Context directly from its provider, and the log
 * repository as a lazy wrapper that is built on the first get() and then reused by that Lazy.
 */
package tv.accedo.astro.application;

import android.content.Context;

import dagger.Lazy;
import dagger.MembersInjector;
import dagger.internal.DoubleCheck;
import javax.inject.Provider;

import tv.accedo.astro.repository.LogRepository2;

public final class BaseFragment_MembersInjector implements MembersInjector<BaseFragment> {
  private final Provider<Context> contextProvider;
  private final Provider<LogRepository2> logRepositoryProvider;

  public BaseFragment_MembersInjector(Provider<Context> contextProvider, Provider<LogRepository2> logRepositoryProvider) {
    this.contextProvider = contextProvider;
    this.logRepositoryProvider = logRepositoryProvider;
  }

  @Override
  public void injectMembers(BaseFragment instance) {
    injectContext(instance, contextProvider.get());
    injectLogRepository(instance, DoubleCheck.lazy(logRepositoryProvider));
  }

  /**
   * Static, so a subclass injector can fill the same field; the log repository setter works the
   * same way.
   */
  public static void injectContext(BaseFragment instance, Context context) {
    instance.context = context;
  }

  public static void injectLogRepository(BaseFragment instance, Lazy<LogRepository2> logRepository) {
    instance.logRepository = logRepository;
  }
}
