/*
 * Exposes the Context returned by NetworkModule.getContext as a binding; Context is the input
 * AppConfigProvider passes to the module. Each get() asks the module again.
 */
package tv.accedo.astro.application;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import android.content.Context;

public final class ContextProvider implements Factory<Context> {
  private final NetworkModule module;

  public ContextProvider(NetworkModule module) {
    this.module = module;
  }

  @Override
  public Context get() {
    return provide();
  }

  public Context provide() {
    // A null Context throws a NullPointerException here.
    return Preconditions.checkNotNull(
        module.getContext(), "Cannot return null from a non-@Nullable @Provides method");
  }

  public static ContextProvider create(NetworkModule module) {
    return new ContextProvider(module);
  }
}
