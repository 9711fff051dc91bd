/*
 * Fetches YouTube content for the app: the configured landing bands, the videos of one band or
 * playlist, related-video search results, and live channels taken from the custom config. The
 * three network calls share one pattern. Each subscription enqueues a fresh Retrofit call, and the
 * callback either emits the body's list and completes or signals an error. Only fetchYouTubeBands
 * reads config before calling the service. The live-channel methods make no request.
 */
package tv.accedo.astro.repository;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.HttpException;
import retrofit2.Response;

import rx.Observable;
import rx.Subscriber;

import tv.accedo.astro.application.ApplicationBase;
import tv.accedo.astro.channel.ChannelItem;
import tv.accedo.astro.common.model.programs.youtube.DefaultYouTubeBand;
import tv.accedo.astro.common.model.programs.youtube.YouTubeBand;
import tv.accedo.astro.common.model.programs.youtube.YouTubeChannelItem;
import tv.accedo.astro.common.model.programs.youtube.YouTubeItem;
import tv.accedo.astro.network.api.YouTubeService;
import tv.accedo.astro.network.responses.YouTubeBandItemsResponse;
import tv.accedo.astro.network.responses.YouTubeBandsResponse;
import tv.accedo.astro.network.responses.YouTubeSuggestionResponse;
import tv.accedo.astro.service.config.AppConfig;

/**
 * Wraps YouTube service calls in Observables and turns each Retrofit callback into onNext and
 * onCompleted, or onError.
 */
public class YouTubeRepository2 extends ApplicationBase implements YouTubeRepositoryApi {

    private final YouTubeService youTubeApi;
    private final AppConfig settings;

    public YouTubeRepository2(YouTubeService youTubeService, AppConfig settings) {
        this.youTubeApi = youTubeService;
        this.settings = settings;
    }

    @Override
    public Observable<List<YouTubeBand>> fetchYouTubeBands() {
        return Observable.create(new Observable.OnSubscribe<List<YouTubeBand>>() {
            @Override
            public void call(Subscriber<? super List<YouTubeBand>> subscriber) {
                String playlistTitle = settings.getCustomConfig().getString("xlr8_title");
                String playlistLanguage = settings.getCustomConfig().getString("xlr8_lang");
                String playlistExternalKey = settings.getCustomConfig().getString("xlr8_catalog");

                // If any of the three config values is missing, the stream emits an empty list and
                // completes without calling the service.
                if(playlistTitle==null || playlistLanguage==null || playlistExternalKey==null) {
                    subscriber.onNext(new ArrayList<YouTubeBand>());
                    subscriber.onCompleted();
                    return;
                }

                youTubeApi.getLanding(playlistTitle, playlistLanguage, playlistExternalKey).enqueue(new Callback<YouTubeBandsResponse>() {
                    @Override
                    public void onResponse(Call<YouTubeBandsResponse> call, Response<YouTubeBandsResponse> response) {
                        if (response != null && response.body() != null) {
                            // Retrofit gives a body only for 2xx responses, so this catches other
                            // 2xx codes. For example, a 204 that still has a body fails with an
                            // HttpException.
                            if (response.code() != 200) {
                                subscriber.onError(new HttpException(response));
                            } else {
                                subscriber.onNext(response.body().getYouTubeBands());
                                subscriber.onCompleted();
                            }
                        } else {
                            // Both a missing body, which includes every non-2xx status, and a null
                            // response end with an error whose message is empty.
                            subscriber.onError(new Exception(""));
                        }
                    }

                    @Override
                    public void onFailure(Call<YouTubeBandsResponse> call, Throwable t) {
                        subscriber.onError(t);
                    }
                });
            }
        });
    }

    @Override
    public Observable<List<YouTubeItem>> fetchBandItemsByTitle(String title) {
        // Wraps the title in a DefaultYouTubeBand, with "TribeAppLink" as its second argument, so
        // fetchBandItems can use its id and title.
        DefaultYouTubeBand bands = new DefaultYouTubeBand(title, "TribeAppLink");
        return fetchBandItems(bands);
    }

    @Override
    public Observable<List<YouTubeItem>> fetchBandItems(final YouTubeBand bands) {
        return Observable.create(new Observable.OnSubscribe<List<YouTubeItem>>() {
            @Override
            public void call(Subscriber<? super List<YouTubeItem>> subscriber) {

                youTubeApi.getPlaylistDetails(bands.getId()).enqueue(new Callback<YouTubeBandItemsResponse>() {
                    @Override
                    public void onResponse(Call<YouTubeBandItemsResponse> call, Response<YouTubeBandItemsResponse> response) {
                        if (response != null && response.body() != null) {
                            if (response.code() != 200) {
                                subscriber.onError(new HttpException(response));
                            } else {
                                List<YouTubeItem> youTubeItems = response.body().getYouTubeItems();
                                // Each item is stamped with the band's title before the list is
                                // emitted, so subscribers can tell which band it came from.
                                for (YouTubeItem item : youTubeItems) {
                                    item.setParentTitle(bands.getTitle());
                                }
                                subscriber.onNext(youTubeItems);
                                subscriber.onCompleted();
                            }
                        } else {
                            subscriber.onError(new Exception(""));
                        }
                    }

                    @Override
                    public void onFailure(Call<YouTubeBandItemsResponse> call, Throwable t) {
                        subscriber.onError(t);
                    }
                });
            }
        });
    }

    public Observable<List<YouTubeChannelItem>> getYouTubeLiveChannels2() {
        // Observable.just captures the config value when this method is called, so a later config
        // change is seen only by a new call.
        if (!settings.getCustomConfig().isYouTubeLiveEnabled()) {
            return Observable.just(Collections.<YouTubeChannelItem>emptyList());
        } else {
            return Observable.just((List<YouTubeChannelItem>) settings.getCustomConfig().getYouTubeLiveChannels());
        }
    }

    @Override
    public Observable<List<ChannelItem>> fetchLiveChannels() {
        // Flattens the live channel list, converts each entry, and collects the results. When live
        // channels are disabled, toList emits an empty list.
        return getYouTubeLiveChannels2().flatMapIterable(result -> result)
                .map(youTubeChannelItem -> youTubeChannelItem.toChannelItem())
                .toList();
    }

    @Override
    public Observable<List<YouTubeItem>> searchYouTubeVideos(String query) {
        // Follows the same callback pattern as fetchYouTubeBands, with the query sent to the
        // related-video endpoint.
        return Observable.create(subscriber -> {
            youTubeApi.getRelated(query).enqueue(new Callback<YouTubeSuggestionResponse>() {
                @Override
                public void onResponse(Call<YouTubeSuggestionResponse> call, Response<YouTubeSuggestionResponse> response) {
                    if (response != null && response.body() != null) {
                        if (response.code() != 200) {
                            subscriber.onError(new HttpException(response));
                        } else {
                            subscriber.onNext(response.body().getVideos());
                            subscriber.onCompleted();
                        }
                    } else {
                        subscriber.onError(new Exception(""));
                    }
                }

                @Override
                public void onFailure(Call<YouTubeSuggestionResponse> call, Throwable t) {
                    subscriber.onError(t);
                }
            });
        });
    }
}
