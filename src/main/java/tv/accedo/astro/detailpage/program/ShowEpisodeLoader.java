/*
 * Wraps callback-based ThePlatformRepository lookups for episodes, series and suggested shows in
 * RxJava observables. Each private loader uses Observable.create, so every subscription starts a
 * fresh repository request, and a null result or repository error becomes a
 * ProgramDetailsActivity.ProgramDetailException. Loaders record their results as a side effect
 * into a map owned by the public caller. The public methods zip the loaders together and emit that
 * map once every loader has produced a value. Nothing is requested until the returned observable
 * is subscribed.
 */
package tv.accedo.astro.detailpage.program;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import rx.Observable;
import rx.Subscriber;
import rx.functions.Action1;
import rx.functions.Func1;
import rx.functions.FuncN;

import hu.accedo.commons.callback.ResponseHandler;

import tv.accedo.astro.common.error.ThePlatformException;
import tv.accedo.astro.common.model.appgrid.SideMenuElement;
import tv.accedo.astro.common.model.programs.BaseProgram;
import tv.accedo.astro.common.model.programs.Episode;
import tv.accedo.astro.common.model.programs.Series;
import tv.accedo.astro.common.model.programs.SuperProgram;
import tv.accedo.astro.network.api.FeedService;
import tv.accedo.astro.repository.ThePlatformRepository;
import tv.accedo.astro.service.config.AppConfig;

/**
 * Util class for loading episodes, series and suggested shows as observables.
 */
public class ShowEpisodeLoader {

    /**
     * Emits one map from show id to episode list once every show's request has emitted; an error
     * from any single request fails the whole zip and no partial map is emitted. A show id listed
     * twice triggers two requests writing the same key, so the last put wins.
     */
    public static Observable<Map<String, List<Episode>>> loadEpisodesForShows(List<String> showIds) {
        // Created once per call and captured by every loader, so subscribing twice to the returned
        // observable refills this same map rather than a new one.
        final Map<String, List<Episode>> episodesByShow = new HashMap<>();
        final List<Observable<List<Episode>>> episodeObservables = new ArrayList<>();

        for (String showId : showIds) {
            episodeObservables.add(loadEpisodesForShow(showId, episodesByShow));
        }

        // zip acts only as a barrier: its combiner ignores the emitted lists and returns the map,
        // which is complete by then because each doOnNext put runs before its value reaches zip.
        return Observable.zip(episodeObservables, new FuncN<Map<String, List<Episode>>>() {
            @Override
            public Map<String, List<Episode>> call(Object... args) {
                // Do nothing - we stored episodes seperately
                return episodesByShow;
            }
        });
    }

    /**
     * Requests episodes through getEpisodesBySeason with only a success handler, so this
     * observable errors only when the delivered list is null.
     */
    private static Observable<List<Episode>> loadEpisodesForShow(final String showId, final Map<String, List<Episode>> targetMap) {
        final Observable<List<Episode>> episodesObservable = Observable.create(new Observable.OnSubscribe<List<Episode>>() {
            @Override
            public void call(final Subscriber<? super List<Episode>> subscriber) {
                ThePlatformRepository.getInstance().getEpisodesBySeason(showId, new ResponseHandler<List<Episode>>() {
                    @Override
                    public void execute(List<Episode> episodes) {
                        // TODO: check if this can be null
                        if (episodes != null) {
                            // zip needs one value from every source before it combines, so each
                            // loader emits exactly one list and completes.
                            subscriber.onNext(episodes);
                            subscriber.onCompleted();
                        } else {
                            subscriber.onError(new ProgramDetailsActivity.ProgramDetailException("null episodes"));
                        }
                    }
                });
            }
        });

        // this means that if the above observable was valid then putting it into the map will happen too
        return episodesObservable.doOnNext(new Action1<List<Episode>>() {
            @Override
            public void call(List<Episode> episode) {
                // Keyed by the requested show id, not by anything inside the episodes, so the
                // entry matches the request.
                targetMap.put(showId, episode);
            }
        });
    }

    /**
     * Same pattern as the show loader, but fetched with getEpisodes on the series id and keyed by
     * the Series object, so map lookups depend on Series equality. Repository errors carry the
     * same "null episodes" message as a null list, so the two cases cannot be told apart by
     * message.
     */
    private static Observable<List<Episode>> loadEpisodesForSeries(final Series series, final Map<Series, List<Episode>> targetMap) {
        final Observable<List<Episode>> episodesObservable = Observable.create(new Observable.OnSubscribe<List<Episode>>() {
            @Override
            public void call(final Subscriber<? super List<Episode>> subscriber) {
                ThePlatformRepository.getInstance().getEpisodes(series.getId(),
                    new ResponseHandler<List<Episode>>() {
                        @Override
                        public void execute(List<Episode> episodes) {
                            if (episodes != null) {
                                subscriber.onNext(episodes);
                                subscriber.onCompleted();
                            } else {
                                subscriber.onError(new ProgramDetailsActivity.ProgramDetailException("null episodes"));
                            }
                        }
                    },
                    new ResponseHandler<ThePlatformException>() {
                        @Override
                        public void execute(ThePlatformException exception) {
                            // The ThePlatformException is dropped; only the fixed message reaches
                            // the subscriber.
                            subscriber.onError(new ProgramDetailsActivity.ProgramDetailException("null episodes"));
                        }
                    });
            }
        });

        // this means that if the above observable was valid then putting it into the map will happen too
        return episodesObservable.doOnNext(new Action1<List<Episode>>() {
            @Override
            public void call(List<Episode> episode) {
                targetMap.put(series, episode);
            }
        });
    }

    /**
     * Like loadEpisodesForSeries, but takes a raw show id and stores under that string key, with
     * no series lookup first.
     */
    private static Observable<List<Episode>> loadEpisodesForShowId(final String showId, final Map<String, List<Episode>> targetMap) {
        final Observable<List<Episode>> episodesObservable = Observable.create(new Observable.OnSubscribe<List<Episode>>() {
            @Override
            public void call(final Subscriber<? super List<Episode>> subscriber) {
                ThePlatformRepository.getInstance().getEpisodes(showId,
                        new ResponseHandler<List<Episode>>() {
                            @Override
                            public void execute(List<Episode> episodes) {
                                if (episodes != null) {
                                    subscriber.onNext(episodes);
                                    subscriber.onCompleted();
                                } else {
                                    subscriber.onError(new ProgramDetailsActivity.ProgramDetailException("null episodes"));
                                }
                            }
                        },
                        new ResponseHandler<ThePlatformException>() {
                            @Override
                            public void execute(ThePlatformException exception) {
                                subscriber.onError(new ProgramDetailsActivity.ProgramDetailException("null episodes"));
                            }
                        });
            }
        });

        // this means that if the above observable was valid then putting it into the map will happen too
        return episodesObservable.doOnNext(new Action1<List<Episode>>() {
            @Override
            public void call(List<Episode> episode) {
                targetMap.put(showId, episode);
            }
        });
    }

    /**
     * Two-step chain: resolves the show id to a Series, then flatMaps into the series episode
     * loader, which fills targetMap with that Series as key. A failure at either step, including a
     * null series, ends in an error and leaves the map empty.
     */
    private static Observable<List<Episode>> loadSeriesForShowId(final String showId, final Map<Series, List<Episode>> targetMap) {
        final Observable<Series> seriesObservable = Observable.create(new Observable.OnSubscribe<Series>() {
            @Override
            public void call(final Subscriber<? super Series> subscriber) {
                ThePlatformRepository.getInstance().getSeries(showId,
                        new ResponseHandler<Series>() {
                            @Override
                            public void execute(Series series) {
                                if(series != null) {
                                    subscriber.onNext(series);
                                    subscriber.onCompleted();
                                } else {
                                    subscriber.onError(new ProgramDetailsActivity.ProgramDetailException("null series"));
                                }
                            }
                        },
                        new ResponseHandler<ThePlatformException>() {
                            @Override
                            public void execute(ThePlatformException exception) {
                                subscriber.onError(new ProgramDetailsActivity.ProgramDetailException("null series"));
                            }
                        });
            }
        });
        // flatMap emits the episode list, not the Series; callers reach the Series only through
        // the map.
        return seriesObservable.flatMap(new Func1<Series, Observable<List<Episode>>>() {
            @Override
            public Observable<List<Episode>> call(Series series) {
                return loadEpisodesForSeries(series, targetMap);
            }
        });
    }

    /**
     * Single-source form of loadEpisodesForShows: the zip has one input, so the emitted map holds
     * at most one entry, keyed by showId.
     */
    public static Observable<Map<String, List<Episode>>> loadEpisodesByShowId(String showId) {
        final Map<String, List<Episode>> episodesByShow = new HashMap<>();
        final List<Observable<List<Episode>>> episodeObservables = new ArrayList<>();

        episodeObservables.add(loadEpisodesForShowId(showId, episodesByShow));

        return Observable.zip(episodeObservables, new FuncN<Map<String, List<Episode>>>() {
            @Override
            public Map<String, List<Episode>> call(Object... args) {
                // Do nothing - we stored episodes seperately
                return episodesByShow;
            }
        });
    }

    /**
     * Emits a map with one Series key and its episodes after both the series and episode requests
     * succeed.
     */
    public static Observable<Map<Series, List<Episode>>> loadSeriesByShowId(String showId) {
        final Map<Series, List<Episode>> seriesByShow = new HashMap<>();
        final List<Observable<List<Episode>>> seriesObservables = new ArrayList<>();

        seriesObservables.add(loadSeriesForShowId(showId, seriesByShow));

        return Observable.zip(seriesObservables, new FuncN<Map<Series, List<Episode>>>() {
            @Override
            public Map<Series, List<Episode>> call(Object... args) {
                // Do nothing - we stored series seperately
                return seriesByShow;
            }
        });
    }


    /**
     * Fetches shows from the all-TV-shows feed that share the program's first genre tag, excluding
     * excludeId. The query map is built when this method is called, not on subscribe, so every
     * subscription reuses the same parameters.
     */
    public static Observable<List<BaseProgram>> loadSuggestedShows(final FeedService service, final BaseProgram baseProgram, String excludeId) {
        String genreFilter = AppConfig.getInstance().getGenreFilter(SideMenuElement.MenuPage.TVSHOW).getParamKey();
        String genreId = baseProgram.getFirstGenreTag();

        HashMap<String, String> params = new HashMap<>();

        // Every '&' and '=' is stripped from the configured param key, so a key written as "&x="
        // becomes "x"; a null key stays null, which HashMap accepts.
        params.put(genreFilter != null ? genreFilter.replace("&", "").replace("=", "") : genreFilter, genreId);
        params.put("byExcludeId", excludeId);
        return Observable.create(new Observable.OnSubscribe<List<BaseProgram>>() {
            @Override
            public void call(final Subscriber<? super List<BaseProgram>> subscriber) {
                ThePlatformRepository.getInstance().getSuperProgram(AppConfig.getInstance().getThePlatformConfig().getAllTVShows(), params,
                        new ResponseHandler<SuperProgram>() {
                            @Override
                            public void execute(SuperProgram result) {
                                // A null or empty program list is treated as a failure, so
                                // subscribers see onError instead of an empty list.
                                if (result.getPrograms() != null && result.getPrograms().size() > 0) {
                                    subscriber.onNext((List<BaseProgram>) result.getPrograms());
                                    subscriber.onCompleted();
                                } else {
                                    subscriber.onError(new ProgramDetailsActivity.ProgramDetailException("no suggested shows"));
                                }
                            }
                        }, new ResponseHandler<ThePlatformException>() {
                            @Override
                            public void execute(ThePlatformException exception) {
                                // Unlike the other loaders, this wraps the ThePlatformException
                                // itself rather than a fixed message.
                                subscriber.onError(new ProgramDetailsActivity.ProgramDetailException(exception));
                            }
                        });


            }
        });
    }
}
