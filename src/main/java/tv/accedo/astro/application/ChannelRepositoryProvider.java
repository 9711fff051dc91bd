/*
 * Adapts RepositoryModule's channelRepository method to Dagger's Factory, so the component can
 * request a ChannelRepository through it whenever one is needed.
 */
package tv.accedo.astro.application;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import tv.accedo.astro.repository.ChannelRepository;

/**
 * Calls RepositoryModule.channelRepository() on every get(); no instance is kept here.
 */
public final class ChannelRepositoryProvider implements Factory<ChannelRepository> {
  private final RepositoryModule module;

  public ChannelRepositoryProvider(RepositoryModule module) {
    this.module = module;
  }

  @Override
  public ChannelRepository get() {
    return provide();
  }

  public ChannelRepository provide() {
    // A null from the module is turned into a NullPointerException carrying this message.
    return Preconditions.checkNotNull(
        module.channelRepository(), "Cannot return null from a non-@Nullable @Provides method");
  }

  public static ChannelRepositoryProvider create(RepositoryModule module) {
    return new ChannelRepositoryProvider(module);
  }
}
