/*
 * Declares one operation: fetching channels of a given ChannelType, with a flag asking for
 * detailed results.
 */
package tv.accedo.astro.repository;

import java.util.List;

import rx.Observable;

import tv.accedo.astro.channel.ChannelItem;
import tv.accedo.astro.channel.ChannelType;

public interface ChannelRepository {

    Observable<List<ChannelItem>> fetchChannels(boolean detailed_result, ChannelType type);
}
