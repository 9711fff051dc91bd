/*
 * Keeps per-channel-type caches of stations, schedules and a sorted flat list of listings, and
 * turns them into a long-lived Rx stream of channel items. fetchChannels loads the stations that
 * match a type, then merges two repeating branches. One branch re-emits the cached schedule on a
 * short timer paced by the end time of the next listing. The other refetches a twelve-hour
 * schedule window, rebuilds both caches, then waits for a refresh time derived from the listings.
 * Both branches run their subscriptions and delays on one single-thread executor and deliver
 * results on the Android main thread.
 */
package tv.accedo.astro.repository;

import android.text.TextUtils;
import android.util.Log;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

import rx.Observable;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.functions.Func0;
import rx.functions.Func1;
import rx.schedulers.Schedulers;

import tv.accedo.astro.application.ApplicationBase;
import tv.accedo.astro.channel.ChannelItem;
import tv.accedo.astro.channel.ChannelType;
import tv.accedo.astro.common.model.ThePlatformList;
import tv.accedo.astro.common.model.programs.ChannelListing;
import tv.accedo.astro.common.model.programs.ChannelSchedule;
import tv.accedo.astro.common.model.programs.ChannelStation;
import tv.accedo.astro.common.model.programs.SuperProgram;

public class ChannelScheduleRepository extends ApplicationBase implements ChannelRepository {
    /**
     * The holder class is initialised only on the first getInstance call, so the single shared
     * instance is created lazily under the JVM's class-initialisation locking.
     */
    private static class InstanceHolder {
        private static final ChannelScheduleRepository INSTANCE = new ChannelScheduleRepository();
    }

    public static ChannelScheduleRepository getInstance() {
        return InstanceHolder.INSTANCE;
    }

    private static final String DEBUG_TAG = "DefaultChannelsScheduleRepository";
    /**
     * Upper bound for the wait between re-emissions of the cached schedule, and the default wait
     * when no listings are cached: 5 * 1000 = 5000 ms.
     */
    private long refreshIntervalMs = 5 * 1000;
    private ThePlatformList<ChannelStation> cachedStations;
    /**
     * Last schedule stored per type by the network branch, fallbacks from failed requests
     * included; the cached branch re-emits it each round.
     */
    private Map<ChannelType, SuperProgram<ChannelSchedule>> scheduleCache = new HashMap<>();
    /**
     * Flattened, sorted listings of the cached schedule per type; the cached branch removes the
     * head as listings pass, and each network result replaces the whole list with a fresh one.
     */
    private Map<ChannelType, List<ChannelListing>> listingCache = new HashMap<>();
    /**
     * One worker thread runs the subscriptions, delays and network results of the schedule stream.
     */
    private final ScheduledExecutorService executor = Executors.newScheduledThreadPool(1);

    /**
     * Deferred so each subscription, each repeat included, asks for a window starting at the
     * current time; 12 * 3600 * 1000 = 43,200,000 ms, twelve hours.
     */
    private Observable<SuperProgram<ChannelSchedule>> fetchSchedule(final ChannelType type) {
        return Observable.defer(new Func0<Observable<SuperProgram<ChannelSchedule>>>() {
            @Override
            public Observable<SuperProgram<ChannelSchedule>> call() {
                return ThePlatformRepository.getInstance().observeChannelSchedule(type.getFeed(), System.currentTimeMillis(), 12 * 3600 * 1000, true);
            }
        });
    }

    @Override
    public Observable<List<ChannelItem>> fetchChannels(final boolean useCache, final ChannelType type) {
        // Emits one list of the stations whose purpose matches the type; the flatMap below runs
        // once for that list.
        Observable<List<ChannelStation>> channels = loadStationsForType(type);
        return channels.flatMap(new Func1<List<ChannelStation>, Observable<List<ChannelItem>>>() {
            @Override
            public Observable<List<ChannelItem>> call(final List<ChannelStation> channels) {
                // With stations, the result keeps emitting as the schedule stream repeats; with
                // none, a single list built from an empty SuperProgram is emitted instead.
                if (channels != null && channels.size() > 0) {
                    return loadScheduleWithCache(useCache, type, channels).map(new Func1<SuperProgram<ChannelSchedule>, List<ChannelItem>>() {
                        @Override
                        public List<ChannelItem> call(SuperProgram<ChannelSchedule> schedules) {
                            return ChannelItem.buildChannelItems(schedules, type, channels);
                        }
                    });
                } else {
                    SuperProgram<ChannelSchedule> superProgram = new SuperProgram<>();
                    return Observable.just(ChannelItem.buildChannelItems(superProgram, type, channels));
                }
            }
        });
    }

    /**
     * Merges a cached branch and a network branch that both resubscribe through repeatWhen, so the
     * returned stream emits a schedule each round and does not complete on its own. The start time
     * is captured once, so the logged durations grow across rounds.
     */
    private Observable<SuperProgram<ChannelSchedule>> loadScheduleWithCache(final boolean useCache, final ChannelType type, final List<ChannelStation> channels) {
        final long fetchStartTime = System.currentTimeMillis();
        Observable<SuperProgram<ChannelSchedule>> cachedSchedule = Observable.defer(new Func0<Observable<SuperProgram<ChannelSchedule>>>() {
            @Override
            public Observable<SuperProgram<ChannelSchedule>> call() {
                // Read at each subscription, so each repeat sees what the network branch last
                // stored; the filter skips the round while nothing is cached yet.
                return Observable.just(scheduleCache.get(type));
            }
        }).filter(new Func1<SuperProgram<ChannelSchedule>, Boolean>() {
            @Override
            public Boolean call(SuperProgram<ChannelSchedule> cache) {
                return cache != null;
            }
        }).doOnNext(new Action1<SuperProgram<ChannelSchedule>>() {
            @Override
            public void call(SuperProgram<ChannelSchedule> responseObjectSuperProgram) {
                Log.d(DEBUG_TAG, "emitted cached schedule item " + " time:" + (System.currentTimeMillis() - fetchStartTime));
            }
        });

        // After each cached round completes, waits before resubscribing to read the cache again.
        Observable<SuperProgram<ChannelSchedule>> resolved = cachedSchedule.repeatWhen(new Func1<Observable<? extends Void>, Observable<?>>() {
            @Override
            public Observable<?> call(Observable<? extends Void> trigger) {
                return trigger.flatMap(new Func1<Void, Observable<?>>() {
                    @Override
                    public Observable<?> call(Void nothing) {
                        List<ChannelListing> listings = listingCache.get(type);
                        long delayTime = refreshIntervalMs;
                        // Example with useCache: if the head listing ends in 3000 ms, that is not
                        // above 5000, so the head is removed and the next round runs in 3000 ms;
                        // if it ends in 20000 ms the wait is capped at 5000 ms and the head is
                        // kept. Without useCache the head is removed every round and the wait is
                        // its full remaining time.
                        if (listings != null && listings.size() > 0) {
                            delayTime = listings.get(0).getEndTime() - System.currentTimeMillis();

                            if (useCache) {
                                if (delayTime > refreshIntervalMs) {
                                    delayTime = refreshIntervalMs;
                                } else {
                                    listings.remove(0);
                                }
                            } else {
                                listings.remove(0);
                            }

                            Log.d(DEBUG_TAG, "next update delay prev:" + delayTime);
                            // A head listing that already ended gives a negative delay; clamping
                            // to zero runs the next round at once, and that round moves on to the
                            // following listing.
                            if (delayTime < 0) {
                                delayTime = 0;
                            }
                            Log.d(DEBUG_TAG, "next update delay:" + delayTime);
                        } else {
                            Log.d(DEBUG_TAG, "next update delay: empty");
                        }
                        // delaySubscription on the executor holds back the resubscription trigger
                        // for the chosen time; a missing or empty listing list uses the 5000 ms
                        // default.
                        return Observable.just(1).delaySubscription(delayTime, TimeUnit.MILLISECONDS, Schedulers.from(executor));
                    }
                });
            }
        });

        // A failed request never ends the stream with an error. It yields the cached schedule, or
        // an empty SuperProgram when nothing is cached yet, and that value is stored back below,
        // on the executor that runs the cached rounds.
        return Observable.merge(resolved, fetchSchedule(type).observeOn(Schedulers.from(executor)).onErrorResumeNext(new Func1<Throwable, Observable<? extends SuperProgram<ChannelSchedule>>>() {
            @Override
            public Observable<? extends SuperProgram<ChannelSchedule>> call(Throwable throwable) {
                SuperProgram<ChannelSchedule> cache = scheduleCache.get(type);
                if (cache == null) {
                    cache = new SuperProgram<>();
                }
                return Observable.just(cache);
            }
        }).doOnNext(new Action1<SuperProgram<ChannelSchedule>>() {
            @Override
            public void call(SuperProgram<ChannelSchedule> result) {
                Log.d(DEBUG_TAG, "emit network item");
                // Every network round, fallback results included, overwrites the schedule and
                // discards the old listing list, so removals made by the cached branch start again
                // from the full sorted list.
                scheduleCache.put(type, result);
                //generate cache lookup
                SuperProgram<ChannelSchedule> cache = scheduleCache.get(type);
                listingCache.put(type, new ArrayList<ChannelListing>());
                List<ChannelListing> targetListing = listingCache.get(type);

                if (cache != null) {
                    for (ChannelSchedule schedule : cache.getPrograms()) {
                        targetListing.addAll(schedule.getListings());
                    }
                    // Orders by ChannelListing's own compareTo; the cached branch treats index 0
                    // as the next listing to end.
                    Collections.sort(targetListing);
                }
            }
        }).repeatWhen(new Func1<Observable<? extends Void>, Observable<?>>() {
            @Override
            public Observable<?> call(Observable<? extends Void> trigger) {
                return trigger.flatMap(new Func1<Void, Observable<?>>() {
                    @Override
                    public Observable<?> call(Void nothing) {
                        // Reads the schedule that doOnNext just stored, which may be a fallback
                        // from a failed request.
                        SuperProgram<ChannelSchedule> cache = scheduleCache.get(type);
                        long nextRefreshTime = 0;
                        if (cache != null) {
                            //determine next refresh time
                            Map<String, List<ChannelListing>> stationListings = ChannelScheduleRepository.getInstance().groupListingsByStation(cache, type, channels);
                            for (String key : stationListings.keySet()) {
                                List<ChannelListing> listings = stationListings.get(key);
                                // Per station this takes the second-to-last listing when there are
                                // three or more, otherwise the last, keeping the earliest end time
                                // over all stations. Example: station A ending at +1h, +2h and +3h
                                // gives +2h, and station B ending at +30m and +90m gives +90m, so
                                // the refresh is due at +90m. Stations without listings are
                                // skipped.
                                if (listings.size() > 2) {
                                    int index = listings.size() - 2;
                                    nextRefreshTime = pickEarlier(nextRefreshTime, listings, index);
                                } else if (listings.size() > 1) {
                                    int index = listings.size() - 1;
                                    nextRefreshTime = pickEarlier(nextRefreshTime, listings, index);
                                } else if (listings.size() == 1) {
                                    int index = 0;
                                    nextRefreshTime = pickEarlier(nextRefreshTime, listings, index);
                                }
                            }
                        }

                        //if the refresh time has already passed, retry after 5 minutes
                        if (nextRefreshTime - System.currentTimeMillis() <= 0) {
                            nextRefreshTime = 5 * 60 * 1000 + System.currentTimeMillis();
                            Log.d(DEBUG_TAG, "invalid refresh time" + nextRefreshTime + ", let's fetch new data after 5 minutes");
                        }

                        Log.d(DEBUG_TAG, "repeat check" + nextRefreshTime + " " + (nextRefreshTime - System.currentTimeMillis()));
                        // delay shifts the trigger by the remaining time, after which repeatWhen
                        // resubscribes to the deferred fetch and requests a new window from that
                        // moment.
                        return Observable.just(1).delay(nextRefreshTime - System.currentTimeMillis(), TimeUnit.MILLISECONDS, Schedulers.from(executor));
                    }
                });
            }

            // Takes the listing's end time when no time is chosen yet, or when the current choice
            // is later than that listing's end time. Otherwise it keeps the current choice.
            private long pickEarlier(long nextRefreshTime, List<ChannelListing> listings, int index) {
                if (nextRefreshTime == 0 || nextRefreshTime > listings.get(index).getEndTime()) {
                    nextRefreshTime = listings.get(index).getEndTime();
                }
                Log.d(DEBUG_TAG, "next network time:" + nextRefreshTime + "  " + index + "  " + listings.size());
                return nextRefreshTime;
            }
        })).filter(new Func1<SuperProgram<ChannelSchedule>, Boolean>() {
            @Override
            public Boolean call(SuperProgram<ChannelSchedule> cache) {
                return cache != null;
            }
        }).subscribeOn(Schedulers.from(executor)).observeOn(AndroidSchedulers.mainThread());
    }

    /**
     * Returns a new list of the loaded stations without the ad hoc ones, or an empty immutable
     * list before any station list has been loaded.
     */
    public List<ChannelStation> getStations() {
        if (cachedStations != null) {
            List<ChannelStation> filtered = new ArrayList<>();
            for (ChannelStation station : cachedStations.getEntries()) {
                if (!station.isAdHoc()) {
                    filtered.add(station);
                }
            }
            return filtered;
        }
        return Collections.emptyList();
    }

    /**
     * Returns one entry per channel id, left empty when the station has no listings, with each
     * listing appended in schedule order. Listings with an empty station id, or for a station not
     * among channels, are dropped. It also gives a station with no title the title of its
     * schedule, which changes the passed ChannelStation objects.
     */
    public Map<String, List<ChannelListing>> groupListingsByStation(SuperProgram<ChannelSchedule> schedules, ChannelType type, List<ChannelStation> channels) {
        Map<String, List<ChannelListing>> groupedSchedules = new HashMap<>();
        Map<String, ChannelStation> lookupStations = new HashMap<>();
        for (ChannelStation station : channels) {
            groupedSchedules.put(station.getId(), new ArrayList<ChannelListing>());
            lookupStations.put(station.getId(), station);
        }

        // A null schedule falls back to the one cached for this type.
        if (schedules == null) {
            schedules = scheduleCache.get(type);
        }

        List<ChannelSchedule> schedulePrograms = schedules.getEntries();
        for (ChannelSchedule program : schedulePrograms) {
            List<ChannelListing> stationListings = program.getListings();
            for (ChannelListing listing : stationListings) {
                String stationId = listing.getStationId();
                if (!TextUtils.isEmpty(stationId) && groupedSchedules.containsKey(stationId)) {
                    List<ChannelListing> tempListingList = groupedSchedules.get(stationId);
                    tempListingList.add(listing);

                    ChannelStation targetStation = lookupStations.get(listing.getStationId());
                    String title = program.getTitle();
                    if (TextUtils.isEmpty(targetStation.getTitle())) {
                        targetStation.setTitle(title);
                    }
                }
            }
        }
        return groupedSchedules;
    }

    /**
     * The cache is read at subscription time, and on a miss the fetched list is stored through
     * doOnNext. An error becomes an empty list that is not stored, so the next call fetches again.
     */
    public Observable<ThePlatformList<ChannelStation>> loadStations() {
        return Observable.defer(new Func0<Observable<ThePlatformList<ChannelStation>>>() {
            @Override
            public Observable<ThePlatformList<ChannelStation>> call() {
                return Observable.just(cachedStations);
            }
        }).flatMap(new Func1<ThePlatformList<ChannelStation>, Observable<ThePlatformList<ChannelStation>>>() {
            @Override
            public Observable<ThePlatformList<ChannelStation>> call(ThePlatformList<ChannelStation> cache) {
                if (cache == null) {
                    return ThePlatformRepository.getInstance().getAllStations2().doOnNext(new Action1<ThePlatformList<ChannelStation>>() {
                        @Override
                        public void call(ThePlatformList<ChannelStation> result) {
                            cachedStations = result;
                        }
                    });
                }

                return Observable.just(cache);
            }
        }).onErrorResumeNext(new Func1<Throwable, Observable<? extends ThePlatformList<ChannelStation>>>() {
            @Override
            public Observable<? extends ThePlatformList<ChannelStation>> call(Throwable throwable) {
                return Observable.just(new ThePlatformList<ChannelStation>());
            }
        });
    }

    /**
     * A null station list turns into one null item that the filter drops, giving an empty list;
     * toList emits only once the station source completes.
     */
    private Observable<List<ChannelStation>> loadStationsForType(final ChannelType type) {
        return loadStations().flatMap(new Func1<ThePlatformList<ChannelStation>, Observable<ChannelStation>>() {
            @Override
            public Observable<ChannelStation> call(ThePlatformList<ChannelStation> list) {
                if (list != null) {
                    return Observable.from(list.getEntries());
                }
                return Observable.just((ChannelStation) null);
            }
        }).filter(new Func1<ChannelStation, Boolean>() {
            @Override
            public Boolean call(ChannelStation channel) {
                return channel != null && channel.matchPurpose(type);
            }
        }).toList();
    }
}
