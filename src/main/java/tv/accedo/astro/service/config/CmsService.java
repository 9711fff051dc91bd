/*
 * Loads content-management entries through a lazily injected ContentService and exposes them as
 * RxJava observables, wrapping each Retrofit callback in Observable.create. Product packages are
 * fetched page by page and merged into one list. The purchase table is built from a package object
 * and its tier tabs, and the products for purchase are then looked up by the entry ids found in
 * that table. Products, packages and the purchase table are cached in fields of the single shared
 * instance after the first successful load, while content tiers are cached both in a field and as
 * JSON in SecurePrefs. Most failures end as an Exception with an empty message, but the tier path
 * substitutes empty JsonObjects instead.
 */
package tv.accedo.astro.service.config;

import android.content.Context;
import android.content.res.Resources;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.reflect.TypeToken;

import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import dagger.Lazy;

import rx.Observable;
import rx.Subscriber;
import rx.functions.Action1;
import rx.functions.Func1;
import rx.functions.Func2;
import rx.schedulers.Schedulers;

import tv.accedo.astro.application.BaseApplication;
import tv.accedo.astro.common.constants.AppConstants;
import tv.accedo.astro.common.error.type.ErrorType;
import tv.accedo.astro.common.model.appgrid.CMS.CMSEntries;
import tv.accedo.astro.common.model.appgrid.CMS.CMSProductEntry;
import tv.accedo.astro.common.model.appgrid.CMS.CMSProductPackage;
import tv.accedo.astro.common.model.appgrid.CMS.CMSRawEntries;
import tv.accedo.astro.common.model.appgrid.CMS.CMSTieredSubscriptionTab;
import tv.accedo.astro.common.model.appgrid.CMS.ContentTierEntry;
import tv.accedo.astro.common.model.iab.PurchaseCardInfo;
import tv.accedo.astro.common.model.iab.PurchaseTab;
import tv.accedo.astro.common.model.iab.PurchaseTable;
import tv.accedo.astro.common.utils.SecurePrefs;
import tv.accedo.astro.config.LanguageManager;
import tv.accedo.astro.network.api.ContentService;
import tv.accedo.astro.service.AppGridService;
import tv.accedo.astro.service.implementation.AppGridClient;
import tv.accedo.astro.service.implementation.LocalizedStringProvider;

public class CmsService {
    /**
     * Serves as the page size for the paged package requests and as the size argument of the tier,
     * raw-entry and locale list requests, so it also caps how many entries one of those requests
     * can return.
     */
    private static int PAGE_SIZE = 50;
    /**
     * Created on the first getInstance call; reset() drops it, so the next call builds a new
     * instance with empty caches and a fresh injection.
     */
    private static CmsService instance;
    /**
     * Public so the members injector can assign them; the fetch methods check context and
     * apiService before making a request and fail when they are missing.
     */
    public Context context;
    public Lazy<ContentService> apiService;
    public Lazy<LocalizedStringProvider> stringResolver;
    /**
     * A null value means not loaded yet. Each cache is set only after a successful emission and is
     * cleared only by discarding the instance through reset().
     */
    private List<CMSProductEntry> cachedProducts = null;
    private List<CMSProductEntry> cachedPackages = null;
    private PurchaseTable cachedPurchaseTable = null;
    /**
     * Filled by fetchContentTiers, or lazily from SecurePrefs in getContentTiers.
     */
    private ArrayList<ContentTierEntry> cachedTiers;

    /**
     * Field values come from the application component's inject call, which runs before
     * getInstance hands out the instance.
     */
    private CmsService() {
        BaseApplication.getInstance().getAppComponent().inject(this);
    }

    /**
     * Builds the instance on first use and returns the same one until reset() is called.
     */
    public static CmsService getInstance() {
        if (instance == null) {
            instance = new CmsService();
        }
        return instance;
    }

    public static void reset() {

        instance = null;

    }

    //get the product entries listed in the purchase table, cached after the first load
    public Observable<List<CMSProductEntry>> getProducts2() {
        // Until a fetch succeeds, each call starts a new request chain; after that, the cached
        // list is returned with no network call.
        if (cachedProducts == null) {
            return fetchProducts();
        } else {
            return Observable.just(cachedProducts);
        }
    }

    /**
     * Returns every product entry of the configured type, merged across all pages, and serves it
     * from the cache after the first success.
     */
    public Observable<List<CMSProductEntry>> getPackages() {
        if (cachedPackages == null) {
            return fetchPackages();
        } else {
            return Observable.just(cachedPackages);
        }
    }

    /**
     * Uses the same cache pattern, but fetchPurchaseTable writes cachedPurchaseTable itself, so no
     * doOnNext is needed here.
     */
    public Observable<PurchaseTable> getPurchaseTable() {
        if (cachedPurchaseTable == null) {
            return fetchPurchaseTable();
        } else {
            return Observable.just(cachedPurchaseTable);
        }
    }

    /**
     * The side effect runs only when an item is emitted, so a failed load leaves the cache null
     * and the next getProducts2 call tries again.
     */
    private Observable<List<CMSProductEntry>> fetchProducts() {
        return fetchProductsForPurchases().doOnNext(new Action1<List<CMSProductEntry>>() {
            @Override
            public void call(List<CMSProductEntry> cmsProductEntries) {
                cachedProducts = cmsProductEntries;
            }
        });
    }

    /**
     * As with products, the merged list is cached only if the paged load emits it.
     */
    private Observable<List<CMSProductEntry>> fetchPackages() {
        return fetchAllProductEntries().doOnNext(new Action1<List<CMSProductEntry>>() {
            @Override
            public void call(List<CMSProductEntry> cmsProductEntries) {
                cachedPackages = cmsProductEntries;
            }
        });
    }

    //get package content detail
    public Observable<CMSProductEntry> getProduct(final String productId) {

        // Finds the package by product id with a linear scan of the cached or freshly fetched
        // list. When nothing matches it emits null rather than an error, so subscribers must
        // handle a null item.
        return getPackages().flatMap(new Func1<List<CMSProductEntry>, Observable<CMSProductEntry>>() {
            @Override
            public Observable<CMSProductEntry> call(List<CMSProductEntry> cmsProductEntries) {
                for (CMSProductEntry i : cmsProductEntries) {
                    if (i.getProductId().equals(productId)) {
                        return Observable.just(i);
                    }
                }
                return Observable.just((CMSProductEntry) null);
            }
        });

    }

    /**
     * Wraps one Retrofit call for a single page of entries of the type given by
     * AppConfig.getAllProducts(). A missing body becomes an error; otherwise the page is emitted
     * and the observable completes.
     */
    private Observable<CMSEntries> requestPage(final RequestParams params, final int page, final int pageSize) {

        return Observable.create(new Observable.OnSubscribe<CMSEntries>() {
            @Override
            public void call(final Subscriber<? super CMSEntries> subscriber) {

                apiService.get().getEntriesByType(
                        params.getApiKey(),
                        AppConfig.getInstance().getAllProducts(),
                        params.getLanguage(),
                        page,
                        pageSize
                ).enqueue(new Callback<CMSEntries>() {
                    @Override
                    public void onResponse(Call<CMSEntries> call, Response<CMSEntries> response) {
                        if (response == null || response.body() == null) {
                            subscriber.onError(new Exception(""));
                        } else {
                            subscriber.onNext(response.body());
                            subscriber.onCompleted();
                        }
                    }

                    @Override
                    public void onFailure(Call<CMSEntries> call, Throwable t) {
                        subscriber.onError(t);
                    }
                });
            }
        });

    }

    /**
     * Chains page requests recursively, concatenating each next page after the current one so
     * pages arrive in order. Example with size 50 and total 120: offset 0 gives 50 < 120, so page
     * 1 is fetched; offset 1 gives 100 < 120, so page 2 is fetched; offset 2 gives 150, which
     * stops the chain after three pages.
     */
    private Observable<CMSEntries> requestAllPages(final RequestParams params, final int page, final int pageSize) {


        return requestPage(params, page, pageSize)
                .concatMap(new Func1<CMSEntries, Observable<CMSEntries>>() {
                    @Override
                    public Observable<CMSEntries> call(CMSEntries cmsEntries) {
                        if (cmsEntries != null) {
                            if (((cmsEntries.getEntryOffset() + 1) * cmsEntries.getEntrySize()) < cmsEntries.getEntryTotal()) {
                                // The next page number comes from the offset the server reports,
                                // not from the page argument, so that offset acts as a page index.
                                int nextPage = (cmsEntries.getEntryOffset() + 1);
                                return Observable.just(cmsEntries).concatWith(requestAllPages(params, nextPage, pageSize));
                            } else {
                                return Observable.just(cmsEntries);
                            }
                        } else {
                            return Observable.just(cmsEntries);
                        }
                    }
                });

    }

    /**
     * Runs on the computation scheduler, builds params from the current session and emits one list
     * holding the entries of every page. The outer subscriber receives that list only through
     * onNext.
     */
    private Observable<List<CMSProductEntry>> fetchAllProductEntries() {

        return Observable.create(new Observable.OnSubscribe<List<CMSProductEntry>>() {
            @Override
            public void call(final Subscriber<? super List<CMSProductEntry>> subscriber) {
                if (apiService != null && apiService.get() != null && context != null) {

                    RequestParams params = buildRequestParams(context);
                    // Params are null when AppConfig has no product ids or when building them
                    // threw.
                    if (params == null) {
                        subscriber.onError(new Exception(""));
                    } else {
                        int pageNo = 0;

                        requestAllPages(params, pageNo, PAGE_SIZE)
                                .concatMap(new Func1<CMSEntries, Observable<CMSEntries>>() {
                                    @Override
                                    public Observable<CMSEntries> call(CMSEntries cmsEntries) {
                                        return Observable.just(cmsEntries);
                                    }
                                })
                                .reduce(new Func2<CMSEntries, CMSEntries, CMSEntries>() {
                                    @Override
                                    public CMSEntries call(CMSEntries finalItems, CMSEntries nextItems) {
                                        // The first page object is reused as the accumulator, and
                                        // its entry list grows with each later page. That list
                                        // must therefore accept addAll.
                                        finalItems.getEntries().addAll(nextItems.getEntries());
                                        // The merged result ends up with the pagination of the
                                        // last page received.
                                        finalItems.setPagination(nextItems.getPagination());
                                        return finalItems;
                                    }
                                })
                                .subscribe(new Subscriber<CMSEntries>() {
                                    @Override
                                    public void onNext(CMSEntries cmsEntries) {
                                        // reduce emits once, after every page has completed, so a
                                        // single combined list reaches the caller. An error on any
                                        // page skips this and goes to onError instead.
                                        subscriber.onNext(cmsEntries.getEntries());
                                    }

                                    @Override
                                    public void onError(Throwable throwable) {
                                        subscriber.onError(throwable);
                                    }

                                    @Override
                                    public void onCompleted() {

                                    }
                                });
                    }

                } else {
                    subscriber.onError(new Exception("Client not ready/ productEntry is null"));
                }
            }
        }).subscribeOn(Schedulers.computation());

    }


    /**
     * Downloads a raw key/value entry for the value from AppConfig.getMessage(). Its primitive
     * values are saved to the local cache under the current language code, and the string
     * resolver's cache is cleared before the raw JSON is emitted. A missing body, a network
     * failure and missing dependencies all report the AUTH_TOKEN_FAILED-based message.
     */
    public Observable<JsonObject> fetchAuthSettings() {
        return Observable.create(new Observable.OnSubscribe<JsonObject>() {
            @Override
            public void call(final Subscriber<? super JsonObject> subscriber) {
                if (apiService != null && apiService.get() != null && context != null) {

                    RequestParams params = buildUnauthParams(context);
                    if (params == null) {
                        subscriber.onError(new Exception(""));
                    } else {
                        try {
                            // The language code is read before the request, so the saved strings
                            // are filed under the language that was active when the call started.
                            String code = new LanguageManager(context).getLanguageOption().getCode();

                            apiService.get().getRawEntry(
                                    params.getCountryId(),
                                    params.getApiKey(),
                                    params.getLanguage()
                            ).enqueue(new Callback<JsonObject>() {
                                @Override
                                public void onResponse(Call<JsonObject> call, Response<JsonObject> response) {
                                    if (response == null || response.body() == null) {
                                        subscriber.onError(new Exception(ErrorType.AUTH_TOKEN_FAILED.getErrorImageId()));
                                    } else {

                                        // Only top-level primitive values are kept. A body with a
                                        // string field and a nested object therefore saves only
                                        // the string field.
                                        Map<String, String> stringMap = toStringMap(response.body());
                                        // The saved structure maps a language code to its
                                        // key/value map and is written under the cache name
                                        // filename_lang.
                                        Map<String, Map<String, String>> cacheKey = new HashMap<>();
                                        cacheKey.put(code, stringMap);

                                        hu.accedo.commons.cache.CacheManager.save(context, cacheKey, "filename_lang");
                                        // The translator reloads the saved strings on its next use.
                                        stringResolver.get().clearCache();
                                        subscriber.onNext(response.body());
                                    }
                                }

                                @Override
                                public void onFailure(Call<JsonObject> call, Throwable t) {
                                    subscriber.onError(new Exception(ErrorType.AUTH_TOKEN_FAILED.getErrorImageId()));
                                }
                            });
                        } catch (Exception ignored) {

                        }
                    }

                } else {
                    subscriber.onError(new Exception(ErrorType.AUTH_TOKEN_FAILED.getErrorImageId()));
                }
            }
        }).subscribeOn(Schedulers.computation());
    }

    /**
     * Loads tiers in two steps. The first request lists entries for the tag pack; the first tier's
     * tier tags are then fetched as entries in the current CMS language. The parsed result
     * replaces cachedTiers and is saved to SecurePrefs as JSON. Request failures substitute an
     * empty JsonObject, so the stream emits an empty object rather than an error.
     */
    public Observable<JsonObject> fetchContentTiers() {

        return Observable.create(new Observable.OnSubscribe<JsonObject>() {
            @Override
            public void call(final Subscriber<? super JsonObject> subscriber) {
                if (apiService != null && apiService.get() != null && context != null) {

                    // buildDefaultParams does not reject an empty tag pack; it returns null only
                    // when building throws.
                    RequestParams params = buildDefaultParams(context);
                    if (params == null) {
                        subscriber.onNext(new JsonObject());
                    } else {
                        try {
                            apiService.get().getEntries(
                                    params.getApiKey(),
                                    params.getCountryId(),
                                    PAGE_SIZE
                            ).enqueue(new Callback<JsonObject>() {
                                @Override
                                public void onResponse(Call<JsonObject> call, Response<JsonObject> response) {
                                    subscriber.onNext((response != null && response.body() != null) ? response.body() : new JsonObject());
                                }

                                @Override
                                public void onFailure(Call<JsonObject> call, Throwable t) {
                                    subscriber.onNext(new JsonObject());
                                }
                            });
                        } catch (Exception ignored) {
                            subscriber.onNext(new JsonObject());
                        }

                    }

                } else {
                    subscriber.onNext(new JsonObject());
                }
            }
        }).flatMap(new Func1<JsonObject, Observable<JsonObject>>() {
            @Override
            public Observable<JsonObject> call(JsonObject jsonObject) {
                // A body without an entries array gives a null JsonArray. Gson turns a null
                // element into null, so parseTiers returns null and the null branch below is
                // taken.
                ArrayList<ContentTierEntry> tiers = parseTiers(jsonObject.getAsJsonArray("entries"));
                if (tiers != null && !tiers.isEmpty()) {
                    // Only the tags of the first tier are requested.
                    return fetchJsonByIds(tiers.get(0).getTierTags());
                } else {
                    return Observable.just((JsonObject) null);
                }
            }
        }).flatMap(new Func1<JsonObject, Observable<JsonObject>>() {
            @Override
            public Observable<JsonObject> call(JsonObject jsonObject) {
                if (jsonObject == null) {
                    return Observable.just(new JsonObject());
                } else if (jsonObject.get("entries") != null) {

                    // The tier list is replaced only when the second response has an entries
                    // field. Otherwise cachedTiers and the saved prefs keep their previous values.
                    cachedTiers = parseTiers(jsonObject.getAsJsonArray("entries"));

                    String stringJson = new Gson().toJson(cachedTiers);
                    // The saved copy lets getContentTiers answer before any fetch has run in the
                    // current process.
                    SecurePrefs.getInstance(context).putString(AppConstants.JSON_LANGUAGE_IDS, stringJson);

                }
                return Observable.just(jsonObject);
            }
        }).subscribeOn(Schedulers.computation());

    }

    /**
     * Requests the entries whose ids are the given tags joined by commas, in the current CMS
     * language. A network failure emits an empty object; a response without a body emits null,
     * which the caller turns into an empty object.
     */
    private Observable<JsonObject> fetchJsonByIds(final String[] Ids) {
        return Observable.create(new Observable.OnSubscribe<JsonObject>() {
            @Override
            public void call(final Subscriber<? super JsonObject> subscriber) {
                RequestParams params = buildDefaultParams(context);
                if (params == null) {
                    subscriber.onNext(new JsonObject());
                } else {

                    apiService.get().getEntriesByLocale(
                            params.getApiKey(),
                            TextUtils.join(",", Ids),
                            params.getLanguage(),
                            PAGE_SIZE
                    ).enqueue(new Callback<JsonObject>() {
                        @Override
                        public void onResponse(Call<JsonObject> call, Response<JsonObject> response) {
                            subscriber.onNext(response.body());
                        }

                        @Override
                        public void onFailure(Call<JsonObject> call, Throwable t) {
                            subscriber.onNext(new JsonObject());
                        }
                    });


                }
            }
        });
    }

    /**
     * Puts the configured product ids in the first slot, together with the AppGrid session key and
     * the CMS language. It returns null for an empty id string or for any exception, including a
     * ClassCastException when the client is not an AppGridClient.
     */
    private RequestParams buildRequestParams(Context context) {

        try {
            hu.accedo.commons.appgrid.AppGridApi client = AppGridService.getInstance(context).getClient();
            String productIds = AppConfig.getInstance().getProducts();
            String key = ((AppGridClient) client).getSessionKey();

            return (productIds.equals("")) ? null : new RequestParams(productIds, key, getCmsLang2());

        } catch (Exception e) {
            return null;
        }

    }

    /**
     * Same shape, with AppConfig.getMessage() in the first slot; an empty value yields null.
     */
    private RequestParams buildUnauthParams(Context context) {
        try {
            hu.accedo.commons.appgrid.AppGridApi client = AppGridService.getInstance(context).getClient();
            String country = AppConfig.getInstance().getMessage();
            String key = ((AppGridClient) client).getSessionKey();

            return (country.equals("")) ? null : new RequestParams(country, key, getCmsLang2());

        } catch (Exception e) {
            return null;
        }
    }

    /**
     * Puts the tag pack in the first slot; unlike the other builders, it accepts an empty value.
     */
    private RequestParams buildDefaultParams(Context context) {

        try {
            String key = ((AppGridClient) AppGridService.getInstance(context).getClient()).getSessionKey();

            return new RequestParams(AppConfig.getInstance().getTagPack(), key, getCmsLang2());

        } catch (Exception e) {
            return null;
        }

    }

    /**
     * Keeps only top-level primitive members, as strings. Nested objects, arrays and JSON nulls
     * are skipped, so {a:1, b:[2]} becomes {a="1"}.
     */
    private Map<String, String> toStringMap(JsonObject jsonObject) {
        Gson gson = new Gson();
        Map<String, String> _convertedMap = new HashMap<String, String>();
        JsonElement jsonElement = gson.fromJson(jsonObject, JsonElement.class);

        if (jsonElement.isJsonObject()) {
            Set<Map.Entry<String, JsonElement>> entries = jsonElement.getAsJsonObject().entrySet();

            for (Map.Entry<String, JsonElement> entry : entries) {
                if (entry.getValue().isJsonPrimitive()) {
                    _convertedMap.put(entry.getKey(), entry.getValue().getAsString());
                }
            }
        }
        return _convertedMap;
    }

    /**
     * Converts an entries array into ContentTierEntry objects through Gson. A null array yields
     * null rather than an empty list, which callers check for.
     */
    private ArrayList<ContentTierEntry> parseTiers(JsonArray entries) {

        Gson gson = new Gson();
        JsonArray entriesArr = gson.fromJson(entries, JsonArray.class);

        return gson.fromJson(entriesArr, new TypeToken<ArrayList<ContentTierEntry>>() {
        }.getType());
    }

    /**
     * Returns the in-memory tiers, or else rebuilds them from the JSON saved by fetchContentTiers.
     * If nothing was saved, Gson returns null and an empty list is handed back, while cachedTiers
     * stays null so a later call reads prefs again.
     */
    public ArrayList<ContentTierEntry> getContentTiers() {

        if (cachedTiers != null)
            return cachedTiers;

        //pref
        String json = SecurePrefs.getInstance(context).getString(AppConstants.JSON_LANGUAGE_IDS);
        cachedTiers = new Gson().fromJson(json, new TypeToken<ArrayList<ContentTierEntry>>() {
        }.getType());

        return (cachedTiers != null) ? cachedTiers : new ArrayList<ContentTierEntry>();
    }

    /**
     * Reads the CMS language on every call, so a language change takes effect on the next request.
     */
    private String getCmsLang2() {
        return new LanguageManager(context).getLanguageOption().getCmsLang();
    }

    /**
     * Removes null and empty ids from the caller's list in place, joins the rest with commas and
     * URL-encodes the result. For example, [a, null, "", b] becomes a%2Cb. An empty list or an
     * encoding failure gives an empty string.
     */
    private String encodeIds(List<String> strings) {

        if (strings.size() > 0) {
            strings.removeAll(Collections.singleton(null));
            strings.removeAll(Collections.singleton(""));
        }

        String ids = "";
        try {
            ids = URLEncoder.encode(TextUtils.join(",", strings), "UTF-8");
        } catch (Exception e) {
        }
        return ids;

    }

    /**
     * Looks up one tier from getContentTiers by entry id and emits the first match. It reports an
     * error when there are no tiers or when none matches, and it runs on the subscribing thread,
     * which may read SecurePrefs.
     */
    public Observable<ContentTierEntry> getTierById(final String entryId) {

        return Observable.create(new Observable.OnSubscribe<ContentTierEntry>() {
            @Override
            public void call(Subscriber<? super ContentTierEntry> subscriber) {

                List<ContentTierEntry> entries = getContentTiers();
                if (entries == null || entries.size() <= 0) {
                    subscriber.onError(new Exception(""));
                } else {

                    for (ContentTierEntry entry : entries) {
                        if (entry != null && entry.getEntryID().equals(entryId)) {
                            subscriber.onNext(entry);
                            return;
                        }
                    }
                    subscriber.onError(new Exception(""));
                }
            }
        });

    }

    /**
     * Chains the purchase table, its product entry ids and one bulk entry request. Any failure
     * along the chain is reported as a new Exception with an empty message, and the cause is
     * dropped.
     */
    public Observable<List<CMSProductEntry>> fetchProductsForPurchases() {


        //load the product entries for the ids listed in the purchase table
        return
                Observable.create(new Observable.OnSubscribe<List<CMSProductEntry>>() {
                    @Override
                    public void call(final Subscriber<? super List<CMSProductEntry>> subscriber) {


                        fetchPurchasedIds().subscribe(new Action1<List<String>>() {
                            @Override
                            public void call(List<String> items) {

                                if (context == null) {
                                    subscriber.onError(new Exception(""));
                                } else {
                                    // params may be null here; fetchEntries then reports an error.
                                    RequestParams params = buildRequestParams(context);
                                    // Strips null and empty ids from the list built by
                                    // fetchPurchasedIds before the ids are joined.
                                    String txIds = encodeIds(items);

                                    fetchEntries(params, txIds, CMSProductEntry.class).subscribe(new Action1<List<Object>>() {
                                        @Override
                                        public void call(List<Object> cmsProductEntries) {
                                            List<CMSProductEntry> entries = new ArrayList<>();
                                            if (cmsProductEntries != null && cmsProductEntries.size() > 0) {
                                                entries = new ArrayList<>(cmsProductEntries.size());
                                                // The raw-type cast is unchecked. It holds because
                                                // fetchEntries deserialized each element with
                                                // CMSProductEntry.class.
                                                for (CMSProductEntry entry : (List<CMSProductEntry>) (List) cmsProductEntries) {
                                                    entries.add(entry);
                                                }
                                            }
                                            // An empty response gives an empty list, not an error.
                                            subscriber.onNext(entries);
                                        }
                                    }, new Action1<Throwable>() {
                                        @Override
                                        public void call(Throwable throwable) {
                                            subscriber.onError(new Exception(""));
                                        }
                                    });
                                }

                            }
                        }, new Action1<Throwable>() {
                            @Override
                            public void call(Throwable throwable) {
                                subscriber.onError(new Exception(""));
                            }
                        });

                    }
                });

    }


    /**
     * Flattens the purchase table into product entry ids, in tab order and then card order. Cards
     * with a null entry or id are skipped, and duplicates are kept.
     */
    private Observable<List<String>> fetchPurchasedIds() {

        return
                Observable.create(new Observable.OnSubscribe<List<String>>() {
                    @Override
                    public void call(final Subscriber<? super List<String>> subscriber) {

                        // Served from the table cache when one is present.
                        getPurchaseTable().subscribe(new Action1<PurchaseTable>() {
                            @Override
                            public void call(PurchaseTable table) {

                                /**
                                 * Get the list of ids
                                 */
                                List<String> ids = new ArrayList<>();
                                for (PurchaseTab i : table.getTabs()) {
                                    for (PurchaseCardInfo j : i.getTabProducts()) {
                                        if (j != null && j.getProductEntry() != null && j.getProductEntry().getEntryID() != null) {
                                            ids.add(j.getProductEntry().getEntryID());
                                        }
                                    }
                                }

                                subscriber.onNext(ids);

                            }
                        }, new Action1<Throwable>() {
                            @Override
                            public void call(Throwable throwable) {
                                subscriber.onError(throwable);
                            }
                        });

                    }
                });

    }

    /**
     * Builds the purchase table. The package object loaded with the product ids lists tab entry
     * ids, and those tabs are fetched as CMSTieredSubscriptionTab. Each tab becomes a PurchaseTab
     * whose tier and product entries are filled only through setDummyMeta with the tab's tier and
     * product ids. A non-empty result is cached and emitted; an empty one is an error.
     */
    private Observable<PurchaseTable> fetchPurchaseTable() {
        return Observable.create(new Observable.OnSubscribe<PurchaseTable>() {
            @Override
            public void call(final Subscriber<? super PurchaseTable> subscriber) {

                if (context == null) {
                    subscriber.onError(new Exception(""));
                } else {
                    final RequestParams params = buildRequestParams(context);
                    // fetchObject uses the first params slot, here the product ids, as the entry
                    // to load.
                    fetchObject(params, CMSProductPackage.class).flatMap(new Func1<Object, Observable<List<Object>>>() {
                        @Override
                        public Observable<List<Object>> call(Object o) {
                            String ids = encodeIds(((CMSProductPackage) o).getProducts());

                            if (o != null && o instanceof CMSProductPackage && ids.equals("")) {
                                subscriber.onError(new Exception(""));
                            }

                            return fetchEntries(params, ids, CMSTieredSubscriptionTab.class);

                        }
                    }).flatMap(new Func1<List<Object>, Observable<List<PurchaseTab>>>() {
                        @Override
                        public Observable<List<PurchaseTab>> call(List<Object> cmsTieredSubscriptionTabs) {
                            List<PurchaseTab> list = new ArrayList<>();
                            if (cmsTieredSubscriptionTabs != null && cmsTieredSubscriptionTabs.size() > 0) {
                                list = new ArrayList<>(cmsTieredSubscriptionTabs.size());

                                for (CMSTieredSubscriptionTab i : (List<CMSTieredSubscriptionTab>) (List) cmsTieredSubscriptionTabs) {

                                    PurchaseTab purchaseTab = new PurchaseTab();

                                    ContentTierEntry tier = new ContentTierEntry();
                                    List<PurchaseCardInfo> productEntries = new ArrayList<>();

                                    tier.setDummyMeta(i.getContentTier());

                                    if (i.getProducts() != null && i.getProducts().size() > 0) {

                                        for (String productId : i.getProducts()) {
                                            CMSProductEntry entry = new CMSProductEntry();
                                            entry.setDummyMeta(productId);
                                            // The first PurchaseCardInfo argument is left null.
                                            // Only the product entry is set, and fetchPurchasedIds
                                            // later reads its entry id.
                                            productEntries.add(new PurchaseCardInfo(null, entry));
                                        }

                                    }

                                    purchaseTab.setTabProducts(productEntries);
                                    purchaseTab.setTabTier(tier);
                                    purchaseTab.setTabDescription(i.getDescription());

                                    list.add(purchaseTab);

                                }


                            }
                            return Observable.just(list);
                        }
                    }).subscribe(new Action1<List<PurchaseTab>>() {
                        @Override
                        public void call(List<PurchaseTab> purchaseTabs) {
                            if (purchaseTabs == null || purchaseTabs.size() == 0) {
                                subscriber.onError(new Exception(""));
                            } else {

                                PurchaseTable table = new PurchaseTable();
                                table.setTabs(purchaseTabs);

                                // Cached before emitting, so a subscriber that calls
                                // getPurchaseTable again already gets the cached table.
                                cachedPurchaseTable = table;

                                subscriber.onNext(table);
                            }

                        }
                    }, new Action1<Throwable>() {
                        @Override
                        public void call(Throwable throwable) {
                            // The cause is wrapped rather than replaced, unlike on the product
                            // path.
                            subscriber.onError(new Exception(throwable));
                        }
                    });
                }


            }
        }).subscribeOn(Schedulers.computation());
    }

    //get a list of CMS objects by id, then convert to POJOs
    public <T> Observable<List<Object>> fetchEntries(final RequestParams params, final String ids, final Class<T> zClass) {

        // Returns List<Object> so one method serves several types, and callers cast the elements
        // to zClass. It reports an error when params or ids are null; a response without entries
        // gives an empty list.
        return Observable.create(new Observable.OnSubscribe<List<Object>>() {
            @Override
            public void call(final Subscriber<? super List<Object>> subscriber) {
                if (apiService == null || params == null || ids == null) {

                    subscriber.onError(new Exception(""));

                } else {
                    apiService.get().getRawEntries(
                            params.getApiKey(),
                            ids,
                            params.getLanguage(),
                            PAGE_SIZE
                    ).enqueue(new Callback<CMSRawEntries>() {
                        @Override
                        public void onResponse(Call<CMSRawEntries> call, Response<CMSRawEntries> response) {
                            if (response == null || response.body() == null) {
                                subscriber.onError(new Exception(""));
                            } else {
                                List<Object> entries = new ArrayList<>();
                                if (response.body().getEntries() != null && response.body().getEntries().size() > 0) {

                                    Gson gson = new Gson();
                                    for (JsonElement element : response.body().getEntries()) {
                                        // Each raw element is deserialized on its own with Gson
                                        // into the requested class.
                                        entries.add(gson.fromJson(element, zClass));
                                    }
                                }
                                subscriber.onNext(entries);

                            }
                        }

                        @Override
                        public void onFailure(Call<CMSRawEntries> call, Throwable t) {
                            subscriber.onError(t);
                        }
                    });

                }
            }
        }).subscribeOn(Schedulers.computation());

    }

    /**
     * Fetches one entry, using the first params slot as its id, and deserializes the whole body
     * into zClass. It emits Object, so callers cast the result.
     */
    public <T> Observable<Object> fetchObject(final RequestParams params, final Class<T> zClass) {

        return Observable.create(new Observable.OnSubscribe<Object>() {
            @Override
            public void call(final Subscriber<? super Object> subscriber) {
                if (apiService == null || apiService.get() == null) {
                    subscriber.onError(new Exception(""));
                } else {

                    if (params == null) {
                        subscriber.onError(new Exception(""));
                    } else {

                        try {
                            apiService.get().getEntry(
                                    params.getCountryId(),
                                    params.getApiKey(),
                                    params.getLanguage()
                            ).enqueue(new Callback<JsonObject>() {
                                @Override
                                public void onResponse(Call<JsonObject> call, Response<JsonObject> response) {
                                    if (response == null || response.body() == null) {
                                        subscriber.onError(new Exception(""));
                                    } else {
                                        subscriber.onNext(new Gson().fromJson(response.body(), zClass));
                                    }
                                }

                                @Override
                                public void onFailure(Call<JsonObject> call, Throwable t) {
                                    subscriber.onError(t);
                                }
                            });
                        } catch (Exception t) {
                            subscriber.onError(t);
                        }
                    }

                }
            }
        }).subscribeOn(Schedulers.computation());

    }

    /**
     * Translates a key through the string resolver; when the resource is missing, the key itself
     * is returned as the text.
     */
    public String getString(String key) {
        try {
            return stringResolver.get().translate(key);
        } catch (Resources.NotFoundException e) {
            return key;
        }
    }

    //Inner classes

    /**
     * Used for passing parameters throughout the different transform steps
     */
    private class RequestParams {
        /**
         * Whatever the field name says, this slot carries the request's identifying value: the
         * product ids, the getMessage() value or the tag pack, depending on the builder.
         */
        String countryId;
        String apiKey;
        String language;

        RequestParams(String countryId, String apiKey, String language) {
            this.countryId = countryId;
            this.apiKey = apiKey;
            this.language = language;
        }

        public String getCountryId() {
            return countryId;
        }

        public String getApiKey() {
            return apiKey;
        }

        public String getLanguage() {
            return language;
        }
    }

}
