/*
 * Fetches programs, series, seasons, episodes, trailers, products, channel schedules, stations and
 * search results from remote feeds, using feed ids and request bodies read from the app
 * configuration on each call. Public methods either pass success and error handlers to a private
 * fetch method, or wrap such a method in an RxJava Observable that emits one value and completes,
 * or fails. Each fetch method enqueues a Retrofit call and, in its callback, usually reads the
 * JSON "entries" array and turns it into model objects with Gson. Every request carries the pid
 * from the configuration, and most also carry the current language query. One shared instance is
 * built lazily through a holder class, and its constructor fills the injected services.
 */
package tv.accedo.astro.repository;

import android.text.TextUtils;

import com.crashlytics.android.Crashlytics;
import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonSyntaxException;
import com.google.gson.reflect.TypeToken;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.lang.reflect.Type;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.inject.Inject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import rx.Observable;
import rx.Subscriber;
import rx.functions.Action1;
import rx.functions.Func2;

import hu.accedo.commons.callback.ResponseHandler;

import tv.accedo.astro.analytics.gtm.GtmManager;
import tv.accedo.astro.application.ApplicationBase;
import tv.accedo.astro.application.BaseApplication;
import tv.accedo.astro.common.error.ThePlatformException;
import tv.accedo.astro.common.model.ThePlatformList;
import tv.accedo.astro.common.model.appgrid.ThePlatformConfig;
import tv.accedo.astro.common.model.appgrid.ThePlatformConfig.Feed;
import tv.accedo.astro.common.model.programs.BaseProgram;
import tv.accedo.astro.common.model.programs.ChannelSchedule;
import tv.accedo.astro.common.model.programs.ChannelStation;
import tv.accedo.astro.common.model.programs.EntertainmentProgram;
import tv.accedo.astro.common.model.programs.Episode;
import tv.accedo.astro.common.model.programs.Product;
import tv.accedo.astro.common.model.programs.Series;
import tv.accedo.astro.common.model.programs.SuperProgram;
import tv.accedo.astro.common.model.programs.Trailer;
import tv.accedo.astro.common.model.programs.TvSeason;
import tv.accedo.astro.common.utils.DialogHelper;
import tv.accedo.astro.common.utils.StringUtils;
import tv.accedo.astro.config.LanguageProvider;
import tv.accedo.astro.network.GsonProvider;
import tv.accedo.astro.network.api.FeedQueryService;
import tv.accedo.astro.network.api.FeedService;
import tv.accedo.astro.network.api.ProductFeedService;
import tv.accedo.astro.network.responses.ThePlatformExceptionResponse;
import tv.accedo.astro.service.config.AppConfig;

/**
 * Holds no per-request state of its own; every fetch reads its feed settings from the injected
 * AppConfig and its language from the injected LanguageProvider when the request is built, so one
 * shared instance serves all callers.
 */
public class ThePlatformRepository extends ApplicationBase implements ProgramParser {

    /**
     * The nested holder class is initialized by the JVM only on the first call here, so the
     * repository and its injection are created once, lazily, and without explicit locking.
     */
    public static ThePlatformRepository getInstance() {
        return SingletonHolder.instance;
    }

    /**
     * Service used for most program, series, season, episode, schedule, station and search
     * requests; set by the inject call in the constructor.
     */
    @Inject
    FeedService programService;

    /**
     * Service used for single-product and product-feed requests.
     */
    @Inject
    ProductFeedService productService;

    /**
     * Service used only by getTrailers, which sends no language query.
     */
    @Inject
    FeedQueryService trailerService;

    /**
     * Supplies the language option whose query string is passed to most requests, so results
     * follow the currently selected language.
     */
    @Inject
    LanguageProvider queryProvider;

    /**
     * Source of the feed configuration, the pid and the country code used by isInAllowedList.
     */
    @Inject
    AppConfig profileManager;

    /**
     * Private so that only SingletonHolder creates an instance; the injected fields stay null
     * until the inject call here has run.
     */
    private ThePlatformRepository() {
        BaseApplication.getInstance().getAppComponent().inject(this);
    }

    /**
     * Read anew on every call rather than cached, so a configuration replaced in AppConfig is used
     * by the next request.
     */
    private ThePlatformConfig getConfig() {
        return profileManager.getThePlatformConfig();
    }

    /**
     * The pid returned here is the first argument of the service calls.
     */
    private String getPid2(){
        return getConfig().getPid();
    }

    /**
     * Loads up to 500 episodes of one season and passes them to onSuccess; there is no error
     * handler, so on a null body or a failed call the caller is never called back.
     */
    private void loadEpisodesBySeason(String seriesUrl, final ResponseHandler<List<Episode>> onSuccess) {
        // Only the last path segment of the given URL is sent as the season id, so a full URL and
        // a bare id give the same request.
        String seasonId = StringUtils.getLastPathSegment(seriesUrl);
        // Requests items 1 to 500 of the feed; the URL-encoded form is what is sent as the range.
        String range = "1-500";
        try {
            // UTF-8 must be supported by every Java platform, so the catch below is not expected
            // to run; if it did, the range would be sent unencoded.
            range = URLEncoder.encode(range, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        programService.getFeedByTvSeason(getPid2(),
                getConfig().getEpisodeBySeason().getPublicId(),
                getConfig().getEpisodeBySeason().getBody(),
                seasonId,
                queryProvider.getLanguageOption().getQuery(),
                range).enqueue(new Callback<JsonObject>() {
            @Override
            public void onResponse(Call<JsonObject> call, Response<JsonObject> response) {
                // When the body is null nothing is called, so callers relying on onSuccess to end
                // a loading state wait without result.
                if (response != null && response.body() != null) {
                    // If the body has no "entries" array this is null, and parseEpisodes then
                    // returns null through Gson.
                    JsonArray entries = response.body().getAsJsonArray("entries");
                    onSuccess.execute(parseEpisodes(entries));
                }
            }
            @Override
            public void onFailure(Call<JsonObject> call, Throwable t) {
                // Crashlytics keys are set before logException so they are attached to the report
                // that follows.
                Crashlytics.setString("call", call.toString());
                Crashlytics.setString("Screen name", GtmManager.getInstance().getScreenName());
                Crashlytics.logException(t);
            }
        });
    }

    /**
     * Loads the seasons of a series and passes them to onResponse; a null body or a failed call
     * produces no callback at all.
     */
    private void loadSeasons(String seriesUrl, final ResponseHandler<List<TvSeason>> onResponse) {
        // The sort entry is put into the map returned by the season feed configuration, and that
        // map is the body sent with this request.
        Map<String, String> body = getConfig().getTvSeasonKey().getBody();
        try {
            // Asks the feed to sort seasons by season number, descending, so the highest-numbered
            // season comes first.
            body.put("sort", URLEncoder.encode("tvSeasonNumber|desc", "UTF-8"));
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }

        programService.getFeedBySeasons(getPid2(),
                getConfig().getTvSeasonKey().getPublicId(),
                seriesUrl,
                body,
                queryProvider.getLanguageOption().getQuery()).enqueue(new Callback<JsonObject>() {
            @Override
            public void onResponse(Call<JsonObject> call, Response<JsonObject> response) {

                // Starts empty so that both branches below can fill it before one onResponse call.
                List<TvSeason> seasons = new ArrayList<TvSeason>();
                if(response == null || response.body() == null) {
                    return;
                }
                // The check looks at the whole body text; only if the word "entries" appears
                // nowhere is the body read as one season object and wrapped in a one-element list.
                if(!response.body().toString().contains("entries")) {
                    seasons.add(new Gson().fromJson(response.body().toString(), TvSeason.class));
                } else {
                    JsonArray entries = response.body().getAsJsonArray("entries");
                    seasons = parseSeasons(entries);
                }

                onResponse.execute(seasons);

            }
            // Failures are ignored here, so no handler is called when the request fails.
            @Override
            public void onFailure(Call<JsonObject> call, Throwable t) {

            }
        });
    }

    /**
     * Public entry point; returns every episode of the series named by the last path segment of
     * programID, or reports an error.
     */
    public void getEpisodes(final String programID, final ResponseHandler<List<Episode>> onResponse,
                            final ResponseHandler<ThePlatformException> onError) {

       fetchAllEpisodes(programID, onResponse, onError);

    }

    /**
     * Public entry point; url is reduced to its last path segment and looked up by guid.
     */
    public void getSeries(String url, ResponseHandler<Series> onSuccess, ResponseHandler<ThePlatformException> onError) {
        fetchSeries(url, onSuccess, onError);
    }

    /**
     * Unlike loadEpisodesBySeason, this reports a null body and a failed call to onError, so
     * callers always receive exactly one callback.
     */
    private void fetchAllEpisodes(final String programID, final ResponseHandler<List<Episode>> onResponse,
                                  final ResponseHandler<ThePlatformException> onError) {
        // The series id is the last path segment, so callers can pass either a URL or a bare id.
        String seriesID = StringUtils.getLastPathSegment(programID);
        // Fixed window of items 1 to 500; a series with more episodes is cut off at 500.
        String range = "1-500";
        try {
            range = URLEncoder.encode(range, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        programService.getFeedBySeries(getPid2(),
                getConfig().getAllEpisodes().getPublicId(),
                getConfig().getAllEpisodes().getBody(),
                seriesID,
                queryProvider.getLanguageOption().getQuery(),
                range).enqueue(new Callback<JsonObject>() {
            @Override
            public void onResponse(Call<JsonObject> call, Response<JsonObject> response) {
                if (response != null && response.body() != null) {
                    JsonArray entries = response.body().getAsJsonArray("entries");
                    List<Episode> episodes = parseEpisodes(entries);
                    onResponse.execute(episodes);
                } else {
                    // A null body, including one from a non-success HTTP status for which Retrofit
                    // leaves the body null, becomes an error rather than an empty list.
                    onError.execute(new ThePlatformException("no episodes!!!"));
                }

            }

            @Override
            public void onFailure(Call<JsonObject> call, Throwable t) {
                // The original throwable is wrapped so onError always receives a
                // ThePlatformException.
                onError.execute(new ThePlatformException(t));
            }
        });
    }

    /**
     * Looks up a single series by guid in the PaAll feed and passes the first entry to onResponse.
     */
    private void fetchSeries(String seriesID, final ResponseHandler<Series> onResponse,
                             final ResponseHandler<ThePlatformException> onError) {
        Map<String, String> map = new HashMap<>();
        // The guid sent is the last path segment of seriesID; no other query entries are added to
        // this map.
        map.put("byGuid", StringUtils.getLastPathSegment(seriesID));
        programService.getFeedWithQuery(getPid2(),
                getConfig().getPaAll().getPublicId(),
                map,
                queryProvider.getLanguageOption().getQuery()).enqueue(new Callback<JsonObject>() {
            @Override
            public void onResponse(Call<JsonObject> call, Response
                    <JsonObject> response) {
                if (response != null && response.body() != null) {
                    JsonArray entries = response.body().getAsJsonArray("entries");
                    // parseSeries returns null when the entries array is empty, so onResponse can
                    // receive null even though the call succeeded.
                    onResponse.execute(parseSeries(entries));
                } else {
                    onError.execute(new ThePlatformException("no series!!!"));
                }
            }

            @Override
            public void onFailure(Call<JsonObject> call, Throwable t) {
                Crashlytics.setString("call", call.toString());
                Crashlytics.setString("Screen name", GtmManager.getInstance().getScreenName());
                Crashlytics.logException(t);

                // Reported after the Crashlytics logging, so both happen for every failed call.
                onError.execute(new ThePlatformException(t));
            }
        });
    }

    /**
     * Looks up one program by guid in the PaAll feed, using that feed's configured body, and
     * passes the first parsed entry on.
     */
    private void fetchProgram(String programID, final ResponseHandler<BaseProgram> onResponse,
                              final ResponseHandler<Exception> onError) {
        String seriesID = StringUtils.getLastPathSegment(programID);
        programService.getFeedWithQueryByGuid(getPid2(),
                getConfig().getPaAll().getPublicId(),
                getConfig().getPaAll().getBody(),
                seriesID,
                queryProvider.getLanguageOption().getQuery()).enqueue(new Callback<JsonObject>() {
            @Override
            public void onResponse(Call<JsonObject> call, Response
                    <JsonObject> response) {

                // entryCount must be present and above zero; a count of zero is sent to onError
                // instead of passing an empty list on.
                if (response != null && response.body() != null && response.body().get("entryCount").getAsInt() > 0) {
                    JsonArray entries = response.body().getAsJsonArray("entries");
                    List<EntertainmentProgram> programs = parsePrograms(entries);
                    // Only the first entry is used; an EntertainmentProgram is handed on as a
                    // BaseProgram.
                    onResponse.execute(programs.get(0));
                } else {
                    // The message includes the HTTP status code so that empty results and failed
                    // statuses can be told apart in the error.
                    onError.execute(new ThePlatformException("invalid program data, response code: "
                            + String.valueOf(response.code())));
                }
            }

            @Override
            public void onFailure(Call<JsonObject> call, Throwable t) {
                Crashlytics.setString("call", call.toString());
                Crashlytics.setString("Screen name", GtmManager.getInstance().getScreenName());
                Crashlytics.logException(t);
                onError.execute((Exception) t);
            }
        });

    }

    /**
     * Builds a cold Observable that, on each subscription, requests the given programs from one
     * feed in one call, within a one-based item range, and emits them as one list.
     */
    private Observable<List<BaseProgram>> queryPrograms(final String[] programIds, int offset, int end, String filters, final ThePlatformConfig.Feed feed) {

        // Each id is normalized by toProgramId before joining, so the ids sent match the guid form
        // that observeMergedPrograms compares against.
        String[] ids = new String[programIds.length];
        for (int i = 0; i < programIds.length; i++) {
            ids[i] = StringUtils.toProgramId(programIds[i]);
        }

        // The ids are joined with a separator that is already percent-encoded, so the joined
        // string is not passed through URLEncoder later.
        final String idsString = TextUtils.join("%7C", ids);

        // offset is zero-based but the feed range is one-based, and end is used as the item count:
        // offset 0 and end 20 give "1-20", offset 40 and end 20 give "41-60".
        offset = offset + 1;
        String range = "" + offset + "-" + (offset + end - 1);
        try {
            range = URLEncoder.encode(range, "UTF-8");
            // A null filter is sent as an empty string; the filter text itself is URL-encoded.
            filters = filters != null ? URLEncoder.encode(filters, "UTF-8") : "";
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        // Final copies are needed because the anonymous subscribe function below captures these
        // values.
        final String finalRange = range;
        final String finalFilter = filters;
        return Observable.create(new Observable.OnSubscribe<List<BaseProgram>>() {
            @Override
            public void call(final Subscriber<? super List<BaseProgram>> subscriber) {
                // The request is made inside call, so nothing is sent until subscription and a
                // second subscription sends a second request.
                programService.getFeedByGuidAndProgramType(getPid2(),
                        feed.getPublicId(),
                        idsString,
                        feed.getBody(),
                        finalFilter,
                        finalRange,
                        queryProvider.getLanguageOption().getQuery()).enqueue(new Callback<JsonObject>() {
                    @Override
                    public void onResponse(Call<JsonObject> call, Response<JsonObject> response) {
                        // Uses the Gson from GsonProvider, and its list type below, rather than a
                        // plain new Gson().
                        Gson gson = GsonProvider.createGson();
                        if (response != null && response.body() != null) {
                            try {
                                // A successful status can still carry an error object, so the body
                                // is first read as ThePlatformExceptionResponse and checked with
                                // isException.
                                ThePlatformExceptionResponse error = gson.fromJson(response.body(), ThePlatformExceptionResponse.class);
                                if (error != null && error.isException()) {
                                    subscriber.onError(new ThePlatformException(error));
                                    return;
                                }

                                ThePlatformList<BaseProgram> list = null;
                                // A body without the word "entries" is treated as one program and
                                // wrapped in a one-element list, so subscribers always receive a
                                // list.
                                if (!response.body().toString().contains("entries")) {
                                    BaseProgram baseProgram = gson.fromJson(response.body(), BaseProgram.class);
                                    List<BaseProgram> programs = new ArrayList<BaseProgram>();
                                    programs.add(baseProgram);
                                    list = new ThePlatformList();
                                    list.setEntries(programs);
                                } else {
                                    list = gson.fromJson(response.body(), GsonProvider.baseProgramListType());
                                }

                                // A JsonSyntaxException anywhere in this block is caught below and
                                // falls through to the error-body handling, as does a null list.
                                if (list != null) {
                                    subscriber.onNext(list.getEntries());
                                    subscriber.onCompleted();
                                    return;
                                }
                            } catch (JsonSyntaxException ignored) {
                            }
                        }
                        // Reached for a null body, a body that failed to parse, or a null list;
                        // with no error body the error carries an empty message.
                        if (response.errorBody() == null) {
                            subscriber.onError(new ThePlatformException(""));
                            return;
                        }
                        try {
                            // The error body is read once as a string and parsed into the same
                            // error type used for success bodies.
                            ThePlatformExceptionResponse error = gson.fromJson(response.errorBody().string(), ThePlatformExceptionResponse.class);
                            subscriber.onError(new ThePlatformException(error));
                        } catch (JsonSyntaxException | IOException e) {
                            // An unreadable or unparsable error body still ends the stream with an
                            // error, so subscribers are never left waiting.
                            subscriber.onError(new ThePlatformException(""));
                        }
                    }

                    @Override
                    public void onFailure(Call<JsonObject> call, Throwable t) {
                        Crashlytics.setString("call", call.toString());
                        Crashlytics.setString("Screen name", GtmManager.getInstance().getScreenName());
                        Crashlytics.logException(t);
                        subscriber.onError(new ThePlatformException(t));
                    }
                });
            }
        });
    }

    /**
     * Emits the first episode in the order the all-episodes feed returns them and completes; an
     * empty list becomes an error.
     */
    public Observable<Episode> getLatestEpisode(final String programID) {
        return Observable.create(new Observable.OnSubscribe<Episode>() {
            @Override
            public void call(final Subscriber<? super Episode> subscriber) {
                getEpisodes(programID, new ResponseHandler<List<Episode>>() {
                    @Override
                    public void execute(List<Episode> episodes) {
                        // Only the first element is taken, so "latest" depends entirely on the
                        // feed's configured ordering.
                        if (!episodes.isEmpty()) {
                            subscriber.onNext(episodes.get(0));
                            subscriber.onCompleted();
                        } else {
                            subscriber.onError(new ThePlatformException("cannot get latest episode"));
                        }
                    }
                }, new ResponseHandler<ThePlatformException>() {
                    @Override
                    public void execute(ThePlatformException error) {
                        // The received exception is wrapped in a new ThePlatformException before
                        // it reaches the subscriber.
                        subscriber.onError(new ThePlatformException(error));
                    }
                });
            }
        });
    }


    /**
     * Converts the entries array into Series objects and returns the first one, or null for a null
     * or empty list.
     */
    private Series parseSeries(JsonArray jsonElements) {
        Gson gson = new Gson();
        // Passes the array through Gson once as a JsonArray before mapping it to the typed list;
        // the parse helpers below all follow this same two-step pattern.
        JsonArray jsonObject = gson.fromJson(jsonElements, JsonArray.class);
        Type listType = new TypeToken<ArrayList<Series>>() {
        }.getType();
        List<Series> series = gson.fromJson(jsonObject, listType);
        if (series != null && series.size() > 0)
            return series.get(0);

        return null;
    }

    /**
     * Returns every entry as an Episode, in feed order; a null array gives null, since Gson
     * returns null for a null element.
     */
    private List<Episode> parseEpisodes(JsonArray jsonElements) {
        Gson gson = new Gson();
        JsonArray jsonObject = gson.fromJson(jsonElements, JsonArray.class);
        Type listType = new TypeToken<ArrayList<Episode>>() {
        }.getType();
        return gson.fromJson(jsonObject, listType);
    }

    /**
     * Used for SuperProgram pages, whose entries are series.
     */
    private List<Series> parseSeriesList(JsonArray jsonElements) {
        Gson gson = new Gson();
        JsonArray jsonObject = gson.fromJson(jsonElements, JsonArray.class);
        Type listType = new TypeToken<ArrayList<Series>>() {
        }.getType();
        return gson.fromJson(jsonObject, listType);
    }
    /**
     * Used only by getTrailers.
     */
    private List<Trailer> parseTrailers(JsonArray jsonElements) {
        Gson gson = new Gson();
        JsonArray jsonObject = gson.fromJson(jsonElements, JsonArray.class);
        Type listType = new TypeToken<ArrayList<Trailer>>() {
        }.getType();
        return gson.fromJson(jsonObject, listType);
    }

    /**
     * Used by fetchChannelSchedule; each ChannelSchedule holds listings that
     * observeChannelSchedule sorts afterwards.
     */
    private List<ChannelSchedule> parseChannelSchedules(JsonArray jsonElements) {
        Gson gson = new Gson();
        JsonArray jsonObject = gson.fromJson(jsonElements, JsonArray.class);
        Type listType = new TypeToken<ArrayList<ChannelSchedule>>() {
        }.getType();
        return gson.fromJson(jsonObject, listType);
    }

    /**
     * Reads the top-level fields of a feed response such as entryCount; the raw type leaves
     * entries without a concrete element type, so callers replace them with a typed list through
     * setEntries.
     */
    @Override
    public SuperProgram parseSuperProgram(JsonObject jsonObject) {
        Gson gson = new Gson();
        Type type = new TypeToken<SuperProgram>() {
        }.getType();
        return gson.fromJson(jsonObject, type);
    }

    /**
     * Public entry point for a whole SuperProgram feed; requestBody is sent in addition to the
     * feed's configured body.
     */
    public void getSuperProgram(ThePlatformConfig.Feed feed, HashMap<String,String> requestBody, final ResponseHandler<SuperProgram> onResponse,
                                final ResponseHandler<ThePlatformException> onError){

        fetchSuperProgram(feed, requestBody, onResponse, onError);
    }

    /**
     * Public entry point for one range of a SuperProgram feed; see fetchSuperProgramPage for how
     * pageIndex and pageSize become the range.
     */
    public void getSuperProgramPage(ThePlatformConfig.Feed feed, HashMap<String,String> requestBody, int pageIndex, int pageSize, final ResponseHandler<SuperProgram> onResponse,
                                final ResponseHandler<ThePlatformException> onError){

        fetchSuperProgramPage(feed, requestBody, pageIndex, pageSize, onResponse, onError);
    }

    /**
     * Looks up the feed by id in the current configuration and wraps the paged fetch so it emits
     * one SuperProgram and completes.
     */
    public Observable<SuperProgram> observeSuperProgram(String feedId, HashMap<String,String> requestBody, int pageIndex, int pageSize) {
        return Observable.create(subscriber -> getSuperProgramPage(profileManager.getThePlatformConfig().getFeedByID(feedId), requestBody, pageIndex, pageSize,
                program -> {
                    subscriber.onNext(program);
                    subscriber.onCompleted();
                },
                e -> {
                    // Any throwable raised while delivering the error to the subscriber is dropped
                    // here, so it does not propagate back into the network callback.
                    try {
                        subscriber.onError(e);
                    } catch (Throwable throwable) { }
                }));
    }

    /**
     * Fetches trailers for a program from the media preview feed; programId is sent as given,
     * without taking its last path segment.
     */
    public void getTrailers(String programId, final ResponseHandler<List<Trailer>> onResponse) {
        Feed feed = profileManager.getThePlatformConfig().getMediaPreview();
        HashMap<String, String> map = new HashMap<>();
        map.put("byGuid", programId);
        // This request carries no language query, unlike the program service calls.
        trailerService.getFeedQuery(getPid2(), feed.getPublicId(), map).enqueue(new Callback<JsonObject>() {
            @Override
            public void onResponse(Call<JsonObject> call, Response<JsonObject> response) {
                if (response != null && response.body() != null) {
                    JsonArray entries = response.body().getAsJsonArray("entries");
                    onResponse.execute(parseTrailers(entries));
                } else {
                    // A null body shows the error dialog and onResponse is not called; a failed
                    // call below is only logged.
                    DialogHelper.showError();
                }
            }

            @Override
            public void onFailure(Call<JsonObject> call, Throwable t) {
                Crashlytics.setString("call", call.toString());
                Crashlytics.setString("Screen name", GtmManager.getInstance().getScreenName());
                Crashlytics.logException(t);
            }
        });
    }

    /**
     * Sends the feed's configured body together with requestBody and parses the entries as series.
     */
    private void fetchSuperProgram(ThePlatformConfig.Feed feed, HashMap<String,String> requestBody, final ResponseHandler<SuperProgram> onResponse,
                                   final ResponseHandler<ThePlatformException> onError) {
        programService.getFeedWithQueryMaps(getPid2(),
                feed.getPublicId(),
                feed.getBody(),
                requestBody,
                queryProvider.getLanguageOption().getQuery()).enqueue(new Callback<JsonObject>() {
            @Override
            public void onResponse(Call<JsonObject> call, Response
                    <JsonObject> response) {
                if (response != null && response.body() != null) {
                    SuperProgram program = parseSuperProgram(response.body());
                    JsonArray entries = response.body().getAsJsonArray("entries");
                    // The entries parsed by parseSuperProgram are replaced with a typed Series
                    // list before the program is handed on.
                    program.setEntries(parseSeriesList(entries));
                    onResponse.execute(program);
                } else {
                    onError.execute(new ThePlatformException("null response"));
                }

            }

            @Override
            public void onFailure(Call<JsonObject> call, Throwable t) {
                Crashlytics.setString("call", call.toString());
                Crashlytics.setString("Screen name", GtmManager.getInstance().getScreenName());
                Crashlytics.logException(t);
                onError.execute(new ThePlatformException(t));
            }
        });
    }

    /**
     * Same as fetchSuperProgram, but limited to one one-based item range of the feed.
     */
    private void fetchSuperProgramPage(ThePlatformConfig.Feed feed, HashMap<String, String> requestBody, int pageIndex, int pageSize,
                                       final ResponseHandler<SuperProgram> onResponse,
                                       final ResponseHandler<ThePlatformException> onError) {

        // pageIndex acts as a zero-based item offset and pageSize as the count: pageIndex 0 and
        // pageSize 10 give "1-10", pageIndex 10 and pageSize 10 give "11-20".
        String range = "" + (pageIndex + 1) + "-" + (pageIndex + pageSize); // the range starts at 1

        try {
            range = URLEncoder.encode(range, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        programService.getFeedWithQueryMapsRange(getPid2(),
                feed.getPublicId(),
                feed.getBody(),
                requestBody,
                queryProvider.getLanguageOption().getQuery(),
                range).enqueue(new Callback<JsonObject>() {
            @Override
            public void onResponse(Call<JsonObject> call, Response<JsonObject> response) {
                if (response != null && response.body() != null) {
                    SuperProgram program = parseSuperProgram(response.body());
                    JsonArray entries = response.body().getAsJsonArray("entries");
                    program.setEntries(parseSeriesList(entries));
                    onResponse.execute(program);
                } else {
                    onError.execute(new ThePlatformException("null response"));
                }

            }

            @Override
            public void onFailure(Call<JsonObject> call, Throwable t) {
                Crashlytics.setString("call", call.toString());
                Crashlytics.setString("Screen name", GtmManager.getInstance().getScreenName());
                Crashlytics.logException(t);
                onError.execute(new ThePlatformException(t));
            }
        });
    }

    /**
     * Fetches a feed with only its configured body and parses its entries as entertainment
     * programs; a null body or a failed call produces no callback.
     */
    private void fetchFeedProgram(Feed feed, final boolean silent, final ResponseHandler<SuperProgram> onResponse) {
        programService.getFeedByEncodedQuery(getPid2(),
                feed.getPublicId(),
                feed.getBody(),
                queryProvider.getLanguageOption().getQuery()).enqueue(new Callback<JsonObject>() {
            @Override
            public void onResponse(Call<JsonObject> call, Response
                    <JsonObject> response) {
                if (response != null && response.body() != null) {
                    // entryCount comes from the top-level fields, so it is known before the
                    // entries array is touched.
                    SuperProgram program = parseSuperProgram(response.body());
                    //only parse when have entries
                    if (program.getEntryCount() > 0) {
                        JsonArray entries = response.body().getAsJsonArray("entries");
                        program.setEntries(parsePrograms(entries));
                    }
                    // When entryCount is zero, the entries are left as parseSuperProgram produced
                    // them.
                    onResponse.execute(program);
                }

            }

            @Override
            public void onFailure(Call<JsonObject> call, Throwable t) {
                // With silent set, a failure is neither logged nor reported, so the caller gets no
                // signal at all.
                if (!silent) {
                    Crashlytics.setString("call", call.toString());
                    Crashlytics.setString("Screen name", GtmManager.getInstance().getScreenName());
                    Crashlytics.logException(t);
                }
            }
        });
    }


    /**
     * Fetches the channel schedules whose listings fall in a time window, using customFeed or,
     * when that is null, the configured schedule feed.
     */
    private void fetchChannelSchedule(ThePlatformConfig.Feed customFeed, long startTime, long endTime, final boolean silent, final ResponseHandler<SuperProgram<ChannelSchedule>> onResponse, final ResponseHandler<ThePlatformException> onError) {
        Feed feed = customFeed;
        if (feed == null) feed = profileManager.getThePlatformConfig().getChannelsSchedule();
        // endTime is added to startTime, so it acts as a length: startTime 1000 and endTime 3600
        // send "1000~4600"; this replaces any earlier byListingTime entry in the feed's body map.
        feed.getBody().put("byListingTime", "" + startTime + "~" + (startTime + endTime));

        programService.getFeedByEncodedQueryAlt(getPid2(),
                feed.getPublicId(),
                feed.getBody(),
                queryProvider.getLanguageOption().getQuery()).enqueue(new Callback<JsonObject>() {
            @Override
            public void onResponse(Call<JsonObject> call, Response
                    <JsonObject> response) {
                if (response != null && response.body() != null) {
                    // The raw SuperProgram returned by parseSuperProgram is typed by assignment
                    // here, and its entries are replaced with ChannelSchedule objects below.
                    SuperProgram<ChannelSchedule> program = parseSuperProgram(response.body());
                    JsonArray entries = response.body().getAsJsonArray("entries");
                    program.setEntries(parseChannelSchedules(entries));
                    onResponse.execute(program);
                } else {
                    onError.execute(new ThePlatformException("missing programs schedule data"));
                }
            }

            @Override
            public void onFailure(Call<JsonObject> call, Throwable t) {
                // The error is delivered before the optional logging, so a silent request still
                // reports failure to its caller.
                onError.execute(new ThePlatformException(t));
                if (!silent) {
                    Crashlytics.setString("call", call.toString());
                    Crashlytics.setString("Screen name", GtmManager.getInstance().getScreenName());
                    Crashlytics.logException(t);
                }
            }
        });
    }

    /**
     * Fetches every station from the all-stations feed without any body parameters.
     */
    private void fetchAllStations(final ResponseHandler<ThePlatformList<ChannelStation>> onResponse, final ResponseHandler<ThePlatformException> onError) {
        Feed feed = profileManager.getThePlatformConfig().getAllStations();


        programService.getFeed(getPid2(),
                feed.getPublicId(),
                queryProvider.getLanguageOption().getQuery()).enqueue(new Callback<JsonObject>() {
            @Override
            public void onResponse(Call<JsonObject> call, Response<JsonObject> response) {
                Gson gson = new Gson();
                Type type = new TypeToken<ThePlatformList<ChannelStation>>() {
                }.getType();
                // The whole body is read first for its top-level fields; the entries are then
                // parsed again with a concrete ChannelStation list type so they are not left
                // untyped.
                ThePlatformList<ChannelStation> stations = gson.fromJson(response.body(), type);
                if (response.body() != null && response.body().has("entries")) {
                    Type listType = new TypeToken<List<ChannelStation>>() {
                    }.getType();
                    stations.setEntries(gson.fromJson(response.body().getAsJsonArray("entries"), listType));
                }

                // A null body goes to onError; otherwise onResponse receives the stations even if
                // the body had no "entries".
                if (response.body() != null) {
                    onResponse.execute(stations);
                } else {
                    onError.execute(new ThePlatformException("null stations data"));
                }
            }

            @Override
            public void onFailure(Call<JsonObject> call, Throwable t) {
                Crashlytics.setString("call", call.toString());
                Crashlytics.setString("Screen name", GtmManager.getInstance().getScreenName());
                Crashlytics.logException(t);
                onError.execute(new ThePlatformException(t));
            }
        });
    }

    /**
     * Wraps fetchAllStations so each subscription sends one request and emits the station list
     * once.
     */
    public Observable<ThePlatformList<ChannelStation>> getAllStations2() {
        return Observable.create(new Observable.OnSubscribe<ThePlatformList<ChannelStation>>() {
            @Override
            public void call(final Subscriber<? super ThePlatformList<ChannelStation>> subscriber) {
                fetchAllStations(new ResponseHandler<ThePlatformList<ChannelStation>>() {
                    @Override
                    public void execute(ThePlatformList<ChannelStation> result) {
                        subscriber.onNext(result);
                        subscriber.onCompleted();
                    }
                }, new ResponseHandler<ThePlatformException>() {
                    @Override
                    public void execute(ThePlatformException error) {
                        subscriber.onError(error);
                    }
                });
            }
        });
    }

    /**
     * Returns every entry as an EntertainmentProgram, in feed order; used by fetchProgram and
     * fetchFeedProgram.
     */
    @Override
    public List<EntertainmentProgram> parsePrograms(JsonArray jsonElements) {
        Gson gson = new Gson();
        JsonArray jsonObject = gson.fromJson(jsonElements, JsonArray.class);
        Type listType = new TypeToken<ArrayList<EntertainmentProgram>>() {
        }.getType();
        return gson.fromJson(jsonObject, listType);
    }

    /**
     * Public entry point; the error handler may receive a ThePlatformException or the throwable of
     * a failed call.
     */
    public void getProgram(String programID, final ResponseHandler<BaseProgram> onResponse,
                           final ResponseHandler<Exception> onError) {
        fetchProgram(programID, onResponse, onError);
    }

    /**
     * Wraps getProgram and adds a check that the program is not null before emitting it.
     */
    public Observable<BaseProgram> observeProgram(final String programID) {
        return Observable.create(new Observable.OnSubscribe<BaseProgram>() {
            @Override
            public void call(final Subscriber<? super BaseProgram> subscriber) {
                getProgram(programID, new ResponseHandler<BaseProgram>() {
                    @Override
                    public void execute(BaseProgram program) {
                        if (isValidProgram(program)) {
                            subscriber.onNext(program);
                            subscriber.onCompleted();
                        } else {
                            subscriber.onError(new ThePlatformException("invalid program data"));
                        }
                    }
                }, new ResponseHandler<Exception>() {
                    @Override
                    public void execute(Exception error) {
                        subscriber.onError(error);
                    }
                });
            }
        });
    }

    /**
     * Public entry point; onSuccess is the only callback, and it is not called on failure.
     */
    public void getSeasons(String url, ResponseHandler<List<TvSeason>> onSuccess) {
        loadSeasons(url, onSuccess);
    }

    /**
     * Public entry point with the same single-callback behaviour as getSeasons.
     */
    public void getEpisodesBySeason(String url, ResponseHandler<List<Episode>> onSuccess) {
        loadEpisodesBySeason(url, onSuccess);
    }

    /**
     * Unlike the other parse helpers, this re-parses the array from its JSON text before mapping
     * it to TvSeason objects.
     */
    private List<TvSeason> parseSeasons(JsonArray jsonElements) {
        Gson gson = new Gson();
        JsonArray jsonObject = gson.fromJson(jsonElements.toString(), JsonArray.class);
        Type listType = new TypeToken<ArrayList<TvSeason>>() {
        }.getType();
        return gson.fromJson(jsonObject, listType);
    }

    /**
     * Any non-null program counts as valid; no field is checked.
     */
    private boolean isValidProgram(BaseProgram program) {
        if (program != null)
            return true;
        else
            return false;
    }

    /**
     * Public entry point; with silent set, failures are not logged.
     */
    public void getFeedProgram(Feed feed, boolean silent, final ResponseHandler<SuperProgram> onResponse) {
        fetchFeedProgram(feed, silent, onResponse);
    }

    /**
     * Wraps fetchChannelSchedule and sorts every channel's listings before a subscriber receives
     * the result.
     */
    public Observable<SuperProgram<ChannelSchedule>> observeChannelSchedule(final ThePlatformConfig.Feed feed, final long startTime, final long endTime, final boolean silent) {
        return Observable.create(new Observable.OnSubscribe<SuperProgram<ChannelSchedule>>() {
            @Override
            public void call(final Subscriber<? super SuperProgram<ChannelSchedule>> subscriber) {
                fetchChannelSchedule(feed, startTime, endTime, silent, new ResponseHandler<SuperProgram<ChannelSchedule>>() {
                    @Override
                    public void execute(SuperProgram<ChannelSchedule> result) {
                        subscriber.onNext(result);
                        subscriber.onCompleted();
                    }
                }, new ResponseHandler<ThePlatformException>() {
                    @Override
                    public void execute(ThePlatformException error) {
                        subscriber.onError(error);
                    }
                });
            }
        })
                .doOnNext(new Action1<SuperProgram<ChannelSchedule>>() {
                    @Override
                    public void call(SuperProgram<ChannelSchedule> channelScheduleThePlatformSuperProgram) {
                        // sort each channel's listings
                        for (ChannelSchedule schedule : channelScheduleThePlatformSuperProgram.getPrograms()) {
                            // Uses the listings' natural ordering, so the listing class must be
                            // Comparable; the list is sorted in place inside the emitted object.
                            Collections.sort(schedule.getListings());
                        }
                    }
                });
    }

    /**
     * Fetches one product by id from the all-products feed; Retrofit converts the body straight
     * into a Product.
     */
    @Override
    public Observable<Product> fetchProduct(final String id) {
        return Observable.create(new Observable.OnSubscribe<Product>() {
            @Override
            public void call(final Subscriber<? super Product> subscriber) {
                productService.getProduct(getPid2(),
                        getConfig().getAllProducts().getPublicId(),
                        id,
                        queryProvider.getLanguageOption().getQuery()).enqueue(new Callback<Product>() {
                    @Override
                    public void onResponse(Call<Product> call, Response<Product> response) {
                        // A null body becomes an error, so subscribers get either one product or
                        // an error.
                        if (response != null && response.body() != null) {
                            subscriber.onNext(response.body());
                            subscriber.onCompleted();
                        } else {
                            subscriber.onError(new ThePlatformException("null product"));
                        }
                    }

                    @Override
                    public void onFailure(Call<Product> call, Throwable t) {
                        // The error reaches the subscriber before the Crashlytics logging runs.
                        subscriber.onError(new ThePlatformException(t));
                        Crashlytics.setString("call", call.toString());
                        Crashlytics.setString("Screen name", GtmManager.getInstance().getScreenName());
                        Crashlytics.logException(t);
                    }
                });


            }
        });
    }

    /**
     * Requests the same ids from two feeds at once and merges them into one list ordered by the
     * distinct input ids, taking each match from the first feed before the second.
     */
    public Observable<List<BaseProgram>> observeMergedPrograms(final String[] ids, final int pageIndex, final int pageSize, final String url) {
        return Observable.create(new Observable.OnSubscribe<List<BaseProgram>>() {
            @Override
            public void call(final Subscriber<? super List<BaseProgram>> subscriber) {
                // The local observable comes from the global-availability feed and the global one
                // from the PaAll feed; both receive the same page arguments and url as the filter.
                Observable<List<BaseProgram>> local = observeGlobalPrograms(ids, pageIndex, pageSize, url);
                Observable<List<BaseProgram>> global = fetchProgramsByIds(ids, pageIndex, pageSize, url);
                // zip waits for both lists; if either request fails, zip fails and the error
                // reaches the subscriber through the error action below.
                Observable.zip(local, global, new Func2<List<BaseProgram>, List<BaseProgram>, List<BaseProgram>>() {
                    @Override
                    public List<BaseProgram> call(List<BaseProgram> local, List<BaseProgram> global) {

                        // Duplicate ids are merged first, so a program is added at most once per
                        // distinct id.
                        String[] distinctIds = StringUtils.distinctStrings(ids);
                        List<BaseProgram> finalResult = new ArrayList<BaseProgram>();
                        // Example: ids a, b and c, where the first list holds b and the second
                        // holds a and b; the result is a from the second list and b from the
                        // first, and c is left out.
                        for (String _id : distinctIds) {
                            // Each id is normalized the same way queryPrograms normalized it
                            // before sending, so it can be compared with the returned guids.
                            String distinctId = StringUtils.toProgramId(_id);
                            boolean found = false;
                            for (BaseProgram program : local) {
                                if (program != null && program.getGuid() != null) {
                                    if (program.getGuid().equals(distinctId)) {
                                        finalResult.add(program);
                                        found = true;
                                        break;
                                    }
                                }
                            }

                            // The second list is searched only when the first has no program with
                            // this guid.
                            if (found)
                                continue;

                            for (BaseProgram program : global) {
                                if (program != null && program.getGuid() != null) {
                                    if (program.getGuid().equals(distinctId)) {
                                        finalResult.add(program);
                                        break;
                                    }
                                }
                            }

                        }

                        return finalResult;
                    }
                })
                        .subscribe(new Action1<List<BaseProgram>>() {
                            @Override
                            public void call(List<BaseProgram> results) {
                                handleResult(results);
                            }

                            public void handleResult(List<BaseProgram> results) {
                                // A null merged list is reported as an error with an empty message
                                // rather than emitted.
                                if (results == null) {
                                    subscriber.onError(new ThePlatformException(""));
                                    return;
                                }

                                subscriber.onNext(results);
                                subscriber.onCompleted();
                            }
                        }, new Action1<Throwable>() {
                            @Override
                            public void call(Throwable error) {
                                handleError(error);
                            }

                            public void handleError(Throwable error) {
                                subscriber.onError(error);
                            }
                        });
            }
        });
    }

    /**
     * Queries the global-availability feed; null or empty ids return an Observable of an empty
     * list without any request.
     */
    public Observable<List<BaseProgram>> observeGlobalPrograms(final String[] ids, final int pageIndex, final int pageSize, final String url) {
        if (ids != null && ids.length > 0) {
            // pageIndex becomes the zero-based offset and pageSize the count in queryPrograms, and
            // url is sent as the filter.
            return queryPrograms(ids, pageIndex, pageSize, url, getConfig().getGlobalAllPaAvailability());
        }
        return Observable.just(Collections.EMPTY_LIST);
    }

    /**
     * Same as observeGlobalPrograms but against the PaAll feed.
     */
    @Override
    public Observable<List<BaseProgram>> fetchProgramsByIds(String[] ids, int pageIndex, int pageSize, String url) {
        if (ids != null && ids.length > 0) {
            return queryPrograms(ids, pageIndex, pageSize, url, getConfig().getPaAll());
        }
        return Observable.just(Collections.EMPTY_LIST);
    }


    /**
     * Wraps fetchProducts so each subscription emits one product list or an error.
     */
    public Observable<List<Product>> observeProducts(final boolean silent, final ThePlatformConfig.Feed feed) {
        return Observable.create(new Observable.OnSubscribe<List<Product>>() {
            @Override
            public void call(final Subscriber<? super List<Product>> subscriber) {
                fetchProducts(feed, silent, new ResponseHandler<List<Product>>() {
                    @Override
                    public void execute(List<Product> result) {
                        subscriber.onNext(result);
                        subscriber.onCompleted();
                    }
                }, new ResponseHandler<Throwable>() {
                    @Override
                    public void execute(Throwable error) {
                        subscriber.onError(error);
                    }
                });
            }
        });
    }

    /**
     * Fetches a product feed with its configured body; a null body and a failed call both reach
     * onError.
     */
    private void fetchProducts(ThePlatformConfig.Feed feed, final boolean silent, final ResponseHandler<List<Product>> onResponse, final ResponseHandler<Throwable> onError) {
        productService.getProductFeed(getPid2(),
                feed.getPublicId(),
                feed.getBody(),
                queryProvider.getLanguageOption().getQuery()).enqueue(new Callback<JsonObject>() {
            @Override
            public void onResponse(Call<JsonObject> call, Response<JsonObject> response) {
                if (response != null && response.body() != null) {
                    JsonArray entries = response.body().getAsJsonArray("entries");
                    List<Product> products = parseProducts(entries);
                    onResponse.execute(products);
                } else {
                    onError.execute(new ThePlatformException("null error"));
                }
            }

            @Override
            public void onFailure(Call<JsonObject> call, Throwable t) {
                // onError runs first; only when silent is false are the failure logged and the
                // error dialog shown.
                onError.execute(t);
                if (!silent) {
                    Crashlytics.setString("call", call.toString());
                    Crashlytics.setString("Screen name", GtmManager.getInstance().getScreenName());
                    Crashlytics.logException(t);
                    DialogHelper.showError();
                }


            }
        });
    }

    /**
     * Re-parses the array from its JSON text, as parseSeasons does, before mapping it to Product
     * objects.
     */
    private List<Product> parseProducts(JsonArray jsonElements) {
        Gson gson = new Gson();
        JsonArray jsonObject = gson.fromJson(jsonElements.toString(), JsonArray.class);
        Type listType = new TypeToken<ArrayList<Product>>() {
        }.getType();
        return gson.fromJson(jsonObject, listType);
    }

    /**
     * All three search entry points run silently, so a feed with no configured body returns null
     * without showing the error dialog.
     */
    public void searchTvShows(String query, Map<String, String> params, final ResponseHandler<JsonObject> onComplete) {
        searchFeed(query, getConfig().getAllTVShows(), params, true, onComplete);
    }

    public void searchMovies(String query, Map<String, String> params, final ResponseHandler<JsonObject> onComplete) {
        searchFeed(query, getConfig().getAllMovies(), params, true, onComplete);
    }

    public void searchLinears(String query, Map<String, String> params, final ResponseHandler<JsonObject> onComplete) {
        searchFeed(query, getConfig().getAllLinears(), params, true, onComplete);
    }

    /**
     * Takes the first entry of the feed body as the fixed search key and value, then runs the
     * search with the query and extra params.
     */
    public void searchFeed(String query, Feed feed, Map<String, String> params, boolean silent, final ResponseHandler<JsonObject> onComplete) {
        String url = feed.getPublicId();
        String key = "";
        String value = "";

        // only the first body entry is used as the search key
        Map<String, String> map = feed.getBody();
        // Only the first entry yielded by the map's iteration is used; any further body entries
        // are not sent.
        for (Map.Entry<String, String> entry : map.entrySet()) {
            key = entry.getKey();
            value = entry.getValue();
            break;
        }

        // An empty body means there is no search key, so the handler gets null and no request is
        // made.
        if (map.isEmpty()) {
            if (!silent) {
                DialogHelper.showError();
            }

            onComplete.execute(null);
            return;
        }

        executeSearch(url, key, value, query, params, silent, onComplete);
    }


    /**
     * Sends the search key and value, the query under "q" when it is not empty, and the extra
     * params, all in one new map.
     */
    private void executeSearch(String url, String key, String value, String query, Map<String, String> params, boolean silent, final ResponseHandler<JsonObject> onComplete) {
        // Reads the pid from the configuration directly; it is the same value getPid2 returns.
        String mPid2 = profileManager.getThePlatformConfig().getPid();

        Map<String, String> bodies = new HashMap<String, String>();
        bodies.put(key, value);

        if(query!=null && !query.isEmpty())
            bodies.put("q", query);

        if (params != null && !params.isEmpty()) {
            // putAll runs last, so a params entry with the same key, including "q", replaces the
            // value set above.
            bodies.putAll(params);
        }
        programService.getFeedByEncodedQueryOther(mPid2, url, bodies,
                queryProvider.getLanguageOption().getQuery()).enqueue(new Callback<JsonObject>() {
            @Override
            public void onResponse(Call<JsonObject> call, Response<JsonObject> response) {
                // The body is passed as is; for a non-success status Retrofit leaves it null, so
                // onComplete gets null just as on a failed call.
                onComplete.execute(response.body());
            }

            @Override
            public void onFailure(Call<JsonObject> call, Throwable t) {
                // onComplete receives null before the optional logging, so callers cannot tell a
                // failure from an empty body.
                onComplete.execute(null);
                if (!silent) {
                    Crashlytics.setString("call", call.toString());
                    Crashlytics.setString("Screen name", GtmManager.getInstance().getScreenName());
                    Crashlytics.logException(t);
                }
            }
        });
    }

    /**
     * Loads the configured empty-search feed; onComplete gets the body, or null when the body is
     * null or the call fails.
     */
    public void loadEmptySearch(final ResponseHandler<JsonObject> onComplete) {
        programService.getFeedByEncodedQuery(getPid2(),
                getConfig().getEmptySearch().getPublicId(),
                getConfig().getEmptySearch().getBody(),
                queryProvider.getLanguageOption().getQuery()).enqueue(new Callback<JsonObject>() {
            @Override
            public void onResponse(Call<JsonObject> call, Response
                    <JsonObject> response) {
                onComplete.execute(response.body());
            }

            @Override
            public void onFailure(Call<JsonObject> call, Throwable t) {
                onComplete.execute(null);
                // Only the screen name is attached here, not the call, before the exception is
                // logged.
                Crashlytics.setString("Screen name", GtmManager.getInstance().getScreenName());
                Crashlytics.logException(t);
            }
        });
    }

    /**
     * Emits whether the country code from AppConfig is one of the given ids, then completes,
     * synchronously on subscription and without any network call.
     */
    public Observable<Boolean> isInAllowedList(final String[] ids) {
        return Observable.create(new Observable.OnSubscribe<Boolean>() {
            @Override
            public void call(final Subscriber<? super Boolean> subscriber) {
                if (ids != null && ids.length > 0) {
                    String mCountry = profileManager.getCountryCode();
                    List<String> list = Arrays.asList(ids);
                    // The comparison uses equals, so the country code must match an id exactly,
                    // including case.
                    boolean isAllowed = list.contains(mCountry);
                    subscriber.onNext(isAllowed);
                    subscriber.onCompleted();
                    return;
                }
                // A null or empty array of ids is treated as not allowed.
                subscriber.onNext(false);
                subscriber.onCompleted();
            }
        });
    }

    /**
     * Its single field is initialized when this class is first used, which happens only inside
     * getInstance.
     */
    private static class SingletonHolder {
        private static final ThePlatformRepository instance = new ThePlatformRepository();
    }
}
