/*
 * Fills DeepLinkHandler's dependency fields by direct assignment, one field per static method,
 * with no null checks. The assigned field follows the parameter type, not the method name:
 * injectChannelRepositoryField sets youtubeRepository, injectEpgRepositoryField sets
 * userRepository and injectUserRepositoryField sets channelRepository.
 */
package tv.accedo.astro.common.utils;

import tv.accedo.astro.common.scheduler.SchedulerProvider;
import tv.accedo.astro.repository.ChannelRepository;
import tv.accedo.astro.repository.PlayListRepository;
import tv.accedo.astro.repository.ProgramParser;
import tv.accedo.astro.repository.YouTubeRepositoryApi;

public final class FieldInjector {

  public static void injectChannelRepositoryField(DeepLinkHandler instance, YouTubeRepositoryApi youtubeRepository) {
    instance.youtubeRepository = youtubeRepository;
  }

  public static void injectProgramRepositoryField(DeepLinkHandler instance, ProgramParser programRepository) {
    instance.programRepository = programRepository;
  }

  public static void injectEpgRepositoryField(DeepLinkHandler instance, PlayListRepository userRepository) {
    instance.userRepository = userRepository;
  }

  public static void injectUserRepositoryField(DeepLinkHandler instance, ChannelRepository channelRepository) {
    instance.channelRepository = channelRepository;
  }

  /**
   * Sets the scheduler provider, whatever the method name says.
   */
  public static void injectConfigCacheField(DeepLinkHandler instance, SchedulerProvider schedulers) {
    instance.schedulers = schedulers;
  }
}
