/*
 * Requests program, product and search feeds through two Retrofit services and returns the parsed
 * results through ResponseHandler callbacks, or, for hero banners, through an Rx Observable. Each
 * request reads the pid and feed settings from the configuration at call time and adds the current
 * language query. The hero-banner path makes two calls in sequence: the feed itself, then one
 * lookup by linked guid that attaches listings to ad hoc banners and drops those without any.
 * Failures are reported through Crashlytics, an error dialog or both, only when the request is not
 * silent, and several paths then pass null to the handler.
 */
package tv.accedo.astro.repository;

import android.text.TextUtils;

import com.crashlytics.android.Crashlytics;
import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import rx.Observable;
import rx.Subscriber;

import hu.accedo.commons.callback.ResponseHandler;
import tv.accedo.astro.analytics.gtm.GtmManager;
import tv.accedo.astro.application.ApplicationBase;
import tv.accedo.astro.common.error.ThePlatformException;
import tv.accedo.astro.common.model.appgrid.ThePlatformConfig;
import tv.accedo.astro.common.model.programs.EntertainmentProgram;
import tv.accedo.astro.common.model.programs.HeroBannerProgram;
import tv.accedo.astro.common.model.programs.Product;
import tv.accedo.astro.common.model.programs.SuperProgram;
import tv.accedo.astro.common.utils.DialogHelper;
import tv.accedo.astro.common.utils.StringUtils;
import tv.accedo.astro.config.LanguageProvider;
import tv.accedo.astro.network.api.FeedService;
import tv.accedo.astro.network.api.ProductFeedService;
import tv.accedo.astro.service.config.AppConfig;

public class ThePlatformProgramRepository extends ApplicationBase implements ThePlatformRepository2 {
    /**
     * Injected services and providers; configuration and language are read through them on each
     * request rather than copied into fields.
     */
    private final FeedService programApi;
    private final ProductFeedService productApi;
    private final AppConfig configManager;
    private final LanguageProvider queryProvider;

    public ThePlatformProgramRepository(FeedService programService, ProductFeedService productService,
            AppConfig configManager, LanguageProvider queryProvider) {
        this.programApi = programService;
        this.productApi = productService;
        this.configManager = configManager;
        this.queryProvider = queryProvider;
    }

    /**
     * Read anew on each request, so a configuration change applies to the next call.
     */
    private ThePlatformConfig getConfig() {
        return configManager.getThePlatformConfig();
    }

    /**
     * Publisher id sent with the requests that go through the injected config; requestSearch reads
     * it through AppConfig.getInstance() instead.
     */
    private String getPid3() {
        return getConfig().getPid();
    }

    /**
     * Parses the whole response with a raw SuperProgram type; fetchProgram then swaps in typed
     * hero banner entries.
     */
    public SuperProgram parseSuperProgram(JsonObject data) {
        Gson gson = new Gson();
        Type type = new TypeToken<SuperProgram>() {}.getType();
        SuperProgram superProgram = gson.fromJson(data, type);
        return superProgram;
    }

    /**
     * Reads the array into a JsonArray again, then binds it to a list of HeroBannerProgram through
     * a TypeToken, because a generic list type cannot be passed as a plain class.
     */
    private List<HeroBannerProgram> parseHeroBanners(JsonArray array) {
        Gson gson = new Gson();
        JsonArray entries = gson.fromJson(array, JsonArray.class);
        List<HeroBannerProgram> listOfHeroBannerPrograms = gson.fromJson(entries,
                new TypeToken<ArrayList<HeroBannerProgram>>() {}.getType());
        return listOfHeroBannerPrograms;
    }

    public List<EntertainmentProgram> parseEntertainment(JsonArray array) {
        Gson gson = new Gson();
        JsonArray entries = gson.fromJson(array, JsonArray.class);
        List<EntertainmentProgram> listOfEntertainmentPrograms = gson.fromJson(entries,
                new TypeToken<ArrayList<EntertainmentProgram>>() {}.getType());
        return listOfEntertainmentPrograms;
    }

    /**
     * Same binding as the other parsers, but the array is first turned into JSON text and parsed
     * back.
     */
    private List<Product> parseProducts(JsonArray array) {
        Gson gson = new Gson();
        JsonArray entries = gson.fromJson(array.toString(), JsonArray.class);
        List<Product> products = gson.fromJson(entries,
                new TypeToken<ArrayList<Product>>() {}.getType());
        return products;
    }

    /**
     * Calls the handler once per request: with the parsed program when a body arrives, or with
     * null after a missing body or a transport failure, showing the error dialog first unless
     * silent.
     */
    private void fetchProgram(ThePlatformConfig.Feed feedList, final boolean silent, final ResponseHandler<SuperProgram> handler) {
        Call<JsonObject> call = this.programApi.getFeedByEncodedQuery(getPid3(), feedList.getPublicId(), feedList.getBody(), queryProvider.getLanguageOption().getQuery());
        call.enqueue(new Callback<JsonObject>() {
            @Override
            public void onResponse(Call<JsonObject> call, final Response<JsonObject> response) {
                if (response != null && response.body() != null) {
                    SuperProgram superProgram = parseSuperProgram(response.body());
                    // Only when the feed reports entries is the raw entries array parsed again as
                    // HeroBannerProgram objects.
                    if (superProgram.getEntryCount() > 0) {
                        JsonArray entries = response.body().getAsJsonArray("entries");
                        List<HeroBannerProgram> heroBannerList = parseHeroBanners(entries);
                        superProgram.setEntries(heroBannerList);
                    }
                    handler.execute(superProgram);
                } else {
                    if (!silent) {
                        DialogHelper.showError();
                    }
                    handler.execute(null);
                }
            }

            @Override
            public void onFailure(Call<JsonObject> call, Throwable t) {
                if (!silent) {
                    DialogHelper.showError();
                }
                handler.execute(null);
            }
        });
    }

    @Override
    public Observable<SuperProgram> fetchFeedPrograms(final ThePlatformConfig.Feed feed, final boolean silent) {
        return Observable.create(new Observable.OnSubscribe() {
            @Override
            public void call(final Object o) {
                emit((Subscriber<? super SuperProgram>) o);
            }

            public void emit(final Subscriber<? super SuperProgram> subscriber) {
                fetchProgram(feed, silent, new ResponseHandler() {
                    @Override
                    public void execute(Object object) {
                        handleProgram((SuperProgram) object);
                    }

                    public void handleProgram(final SuperProgram<HeroBannerProgram> program) {
                        // A failed or empty feed response becomes a SuperProgram with an empty
                        // entry list.
                        if (program == null) {
                            SuperProgram superProgram = new SuperProgram();
                            superProgram.setEntries(new ArrayList<HeroBannerProgram>());
                            subscriber.onNext(superProgram);
                        } else {
                            final List<HeroBannerProgram> filteredHeroBannerList = new ArrayList<>();
                            // Collects the linked guid of every banner, ad hoc or not, so this
                            // list is empty only when the feed has no programs.
                            List<String> adhocGuidList = new ArrayList<>();
                            if (!program.getPrograms().isEmpty()) {
                                for (HeroBannerProgram item : program.getPrograms()) {
                                    String guid = item.getAstro$linkedGuid();
                                    adhocGuidList.add(guid);
                                }
                            }

                            if (adhocGuidList.isEmpty()) {
                                SuperProgram superProgram = new SuperProgram();
                                superProgram.setEntries(filteredHeroBannerList);
                                subscriber.onNext(superProgram);
                                return;
                            }

                            // All guids go into one lookup against the PA-all feed, joined with
                            // the separator string shown.
                            String combinedAdhocString = TextUtils.join("%7C", adhocGuidList);
                            Call callApi = programApi.getFeedByGuid(getPid3(), getConfig().getPaAll().getPublicId(),
                                    combinedAdhocString, queryProvider.getLanguageOption().getQuery());
                            callApi.enqueue(new Callback<JsonObject>() {
                                @Override
                                public void onResponse(Call<JsonObject> call, final Response<JsonObject> response) {
                                    if (response != null && response.body() != null) {
                                        final int entryCount = response.body().get("entryCount").getAsInt();
                                        // Example with banners A (not ad hoc), B (ad hoc, its guid
                                        // matches a returned program with listings) and C (ad hoc,
                                        // no match): this branch emits A and B, a lookup with zero
                                        // entries or no body emits only A, and a transport failure
                                        // emits an empty list.
                                        if (entryCount > 0) {
                                            JsonArray entries = response.body().getAsJsonArray("entries");
                                            List<EntertainmentProgram> heroBannerPaList = parseEntertainment(entries);
                                            //Matching GUIDS and putting paList object to heroBannerPList
                                            if (heroBannerPaList != null) {
                                                for (HeroBannerProgram heroBannerListObject : program.getPrograms()) {
                                                    for (EntertainmentProgram heroBannerPaObject : heroBannerPaList) {
                                                        // Each ad hoc banner takes the listings of the first
                                                        // returned program whose guid equals its linked
                                                        // guid, ignoring case; banners that are not ad hoc
                                                        // are left unchanged.
                                                        if (heroBannerListObject.isAdhoc()) {
                                                            if (heroBannerListObject.getAstro$linkedGuid() != null && heroBannerListObject.getAstro$linkedGuid().equalsIgnoreCase(heroBannerPaObject.getGuid())) {
                                                                heroBannerListObject.setListings(heroBannerPaObject.getListings());
                                                                break;
                                                            }
                                                        }
                                                    }
                                                }
                                            }
                                            //Applying AdHoc checks for hero banner
                                            for (HeroBannerProgram heroBannerObject : program.getPrograms()) {
                                                // An ad hoc banner is kept only with a non-empty
                                                // linked guid and at least one listing, so one that
                                                // found no match in the lookup is dropped.
                                                if (heroBannerObject.isAdhoc()) {
                                                    if (!StringUtils.isEmpty(heroBannerObject.getAstro$linkedGuid())) {
                                                        if (heroBannerObject.getListings() != null && !heroBannerObject.getListings().isEmpty()) {
                                                            filteredHeroBannerList.add(heroBannerObject);
                                                        }
                                                    }
                                                } else {
                                                    filteredHeroBannerList.add(heroBannerObject);
                                                }
                                            }
                                            SuperProgram superProgram = new SuperProgram();
                                            superProgram.setEntries(filteredHeroBannerList);
                                            subscriber.onNext(superProgram);
                                        } else {
                                            // An empty lookup is sent to onFailure with a marker
                                            // message, so that path still keeps the banners that
                                            // are not ad hoc.
                                            onFailure(null, new Exception("HeroBandAllPaError"));
                                        }
                                    } else {
                                        onFailure(null, new Exception("HeroBandAllPaError"));
                                    }
                                }

                                @Override
                                public void onFailure(Call<JsonObject> call, Throwable t) {
                                    // Only the marker message selects the fallback that keeps
                                    // non-ad hoc banners; any other failure, such as a transport
                                    // error, emits an empty banner list.
                                    if (t != null && t.getMessage() != null && t.getMessage().equals("HeroBandAllPaError")) {
                                        final List<HeroBannerProgram> nonAdhocHeroBannerList = new ArrayList<>();
                                        try {
                                            for (HeroBannerProgram heroBannerObject : program.getPrograms()) {
                                                if (!heroBannerObject.isAdhoc()) {
                                                    nonAdhocHeroBannerList.add(heroBannerObject);
                                                }
                                            }
                                        } catch (Exception e) {

                                        }

                                        SuperProgram superProgram = new SuperProgram();
                                        superProgram.setEntries(nonAdhocHeroBannerList);
                                        subscriber.onNext(superProgram);
                                    } else {
                                        SuperProgram superProgram = new SuperProgram();
                                        superProgram.setEntries(new ArrayList<HeroBannerProgram>());
                                        subscriber.onNext(superProgram);
                                    }

                                }
                            });
                        }
                    }
                });
            }
        });
    }

    /**
     * Searches the PA-all feed with keyMap as the q parameter, plus any extra params.
     */
    @Override
    public void fetchJson(String keyMap, Map<String, String> params, boolean silent, ResponseHandler<JsonObject> handler) {
        fetchFeedQuery(keyMap, getConfig().getPaAll(), params, silent, handler);
    }

    @Override
    public void fetchFeedProducts(ThePlatformConfig.Feed feed, boolean silent, ResponseHandler<List<Product>> handler) {
        fetchProductsLogged(feed, silent, handler);
    }

    @Override
    public void fetchFeedJson(ThePlatformConfig.Feed feed, boolean silent, ResponseHandler<JsonObject> handler) {
        fetchRawFeed(feed, silent, handler);
    }

    /**
     * Passes the raw body, or null when there is none or the call fails. Unless silent, failures
     * go to Crashlytics with the call and the screen name, and no dialog is shown.
     */
    private void fetchRawFeed(final ThePlatformConfig.Feed feed, final boolean silent, final ResponseHandler<JsonObject> handler) {
        Call<JsonObject> call = programApi.getFeedByEncodedQuery(getPid3(), feed.getPublicId(), feed.getBody(), queryProvider.getLanguageOption().getQuery());
        call.enqueue(new Callback<JsonObject>() {
            @Override
            public void onResponse(Call<JsonObject> call, final Response<JsonObject> response) {
                if (response != null && response.body() != null) {
                    handler.execute(response.body());
                } else {
                    handler.execute(null);
                }
            }

            @Override
            public void onFailure(Call<JsonObject> call, Throwable t) {
                if (!silent) {
                    Crashlytics.setString("call", call.toString());
                    Crashlytics.setString("Screen name", GtmManager.getInstance().getScreenName());
                    Crashlytics.logException(t);
                }
                handler.execute(null);
            }
        });
    }

    /**
     * Supplies an error handler that, unless silent, logs the throwable with the screen name and
     * shows the error dialog.
     */
    private void fetchProductsLogged(final ThePlatformConfig.Feed feed, final boolean silent, final ResponseHandler<List<Product>> handler) {
        requestProducts(feed, silent, handler, new ResponseHandler() {
            @Override
            public void execute(Object object) {
                handleProductError((Throwable) object);
            }

            public void handleProductError(Throwable throwable) {
                if (!silent) {
                    Crashlytics.setString("Screen name", GtmManager.getInstance().getScreenName());
                    Crashlytics.logException(throwable);
                    DialogHelper.showError();
                }
            }
        });
    }

    /**
     * The products handler is called only with a parsed list; a missing body or a failure goes to
     * errorHandler alone, so the products handler gets no call in those cases.
     */
    private void requestProducts(final ThePlatformConfig.Feed feed, final boolean silent, final ResponseHandler<List<Product>> handler, final ResponseHandler<Throwable> errorHandler) {
        final Call<JsonObject> call = this.productApi.getProductFeed(getPid3(), feed.getPublicId(), feed.getBody(), queryProvider.getLanguageOption().getQuery());
        call.enqueue(new Callback<JsonObject>() {
            @Override
            public void onResponse(Call<JsonObject> call, final Response<JsonObject> response) {
                if (response != null && response.body() != null) {
                    JsonArray entries = response.body().getAsJsonArray("entries");
                    List<Product> products = parseProducts(entries);

                    handler.execute(products);
                } else {
                    // A missing body is wrapped in a ThePlatformException, so errorHandler
                    // receives a Throwable on this path too.
                    errorHandler.execute(new ThePlatformException("null error"));
                }
            }

            @Override
            public void onFailure(Call<JsonObject> call, Throwable t) {
                errorHandler.execute(t);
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
     * Uses only the first entry of the feed's body map, in that map's iteration order, as the
     * search filter. A feed with an empty body fails at once, showing the dialog unless silent,
     * and the handler gets null.
     */
    public void fetchFeedQuery(String keyMap, ThePlatformConfig.Feed feed, Map<String, String> queryParams, boolean silent, ResponseHandler<JsonObject> handler) {
        String channel = feed.getPublicId();
        String key = "";
        String value = "";
        Map<String, String> map = feed.getBody();
        if (map.entrySet().iterator().hasNext()) {
            Map.Entry<String, String> entry = map.entrySet().iterator().next();
            key = entry.getKey();
            value = entry.getValue();
        } else {
            if (!silent) {
                DialogHelper.showError();
            }
            handler.execute(null);
            return;
        }
        requestSearch(channel, key, value, keyMap, queryParams, silent, handler);
    }

    private void requestSearch(String channel, String key, String value, String keyMap, Map<String, String> queryParams, final boolean silent, final ResponseHandler<JsonObject> handler) {

        final String pid = AppConfig.getInstance().getThePlatformConfig().getPid();
        // queryParams go in last, so they replace the body filter or q on the same key. Example:
        // body entry k=v, keyMap news and queryParams q=sport send k=v and q=sport.
        Map<String, String> params = new HashMap<>();
        params.put(key, value);
        if (keyMap != null && !keyMap.isEmpty()) {
            params.put("q", keyMap);
        }
        if (queryParams != null && !queryParams.isEmpty()) {
            params.putAll(queryParams);
        }

        Call<JsonObject> call = this.programApi.getFeedByEncodedQueryOther(pid, channel, params, queryProvider.getLanguageOption().getQuery());
        call.enqueue(new Callback<JsonObject>() {
            @Override
            public void onResponse(Call<JsonObject> call, final Response<JsonObject> response) {
                // Retrofit returns a null body for a non-2xx response, so the handler gets null in
                // that case, with no dialog and no logging.
                handler.execute(response.body());
            }

            @Override
            public void onFailure(Call<JsonObject> call, Throwable t) {
                // The handler is called first; the Crashlytics report follows unless silent.
                handler.execute(null);
                if (!silent) {
                    Crashlytics.setString("call", call.toString());
                    Crashlytics.setString("Screen name", GtmManager.getInstance().getScreenName());
                    Crashlytics.logException(t);
                }
            }
        });
    }
}
