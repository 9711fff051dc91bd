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

import rx.b.f;
import rx.b.g;
import rx.c_2;
import rx.i;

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

/**
 * Singleton that loads purchase tables, product entries, content tiers and localized strings from
 * the CMS and keeps them in memory caches until reset.
 */
public class CmsService {
    /**
     * Sent as the page or result size on every entries request.
     */
    private static int PAGE_SIZE = 50;
    private static CmsService instance;
    /**
     * Public because CmsServiceMembersInjector assigns these fields directly.
     */
    public Context context;
    public a.a_2<ContentService> apiService;
    public a.a_2<LocalizedStringProvider> stringResolver;
    /**
     * Null means not loaded yet. The get methods fetch while a cache is null and return the stored
     * value after that.
     */
    private List<CMSProductEntry> cachedProducts = null;
    private List<CMSProductEntry> cachedPackages = null;
    private PurchaseTable cachedPurchaseTable = null;
    /**
     * Filled by fetchContentTiers, or restored from SecurePrefs in getContentTiers.
     */
    private ArrayList<ContentTierEntry> cachedTiers;

    private CmsService() {
        BaseApplication.getInstance().getAppComponent().inject(this);
    }

    public static CmsService getInstance() {
        if (instance == null) {
            instance = new CmsService();
        }
        return instance;
    }

    public static void reset() {

        // The next getInstance builds a new service, so every in-memory cache starts empty again.
        // Tiers saved in SecurePrefs are kept.
        instance = null;

    }

    //get the product entries listed in the purchase table, cached after the first load
    public c_2<List<CMSProductEntry>> getProducts2() {
        // cachedProducts is assigned only in fetchProducts' callback, so until a list arrives
        // every call goes back to the network.
        if (cachedProducts == null) {
            return fetchProducts();
        } else {
            return c_2.a(cachedProducts);
        }
    }

    public c_2<List<CMSProductEntry>> getPackages() {
        if (cachedPackages == null) {
            return fetchPackages();
        } else {
            return c_2.a(cachedPackages);
        }
    }

    public c_2<PurchaseTable> getPurchaseTable() {
        if (cachedPurchaseTable == null) {
            return fetchPurchaseTable();
        } else {
            return c_2.a(cachedPurchaseTable);
        }
    }

    private c_2<List<CMSProductEntry>> fetchProducts() {
        // The callback stores the delivered list. An empty list is stored as well, and it counts
        // as loaded.
        return fetchProductsForPurchases().b(new rx.b.b<List<CMSProductEntry>>() {
            @Override
            public void call(List<CMSProductEntry> cmsProductEntries) {
                cachedProducts = cmsProductEntries;
            }
        });
    }

    private c_2<List<CMSProductEntry>> fetchPackages() {
        // Packages come from paging through all entries. getProducts2 loads only the ids named in
        // the purchase table.
        return fetchAllProductEntries().b(new rx.b.b<List<CMSProductEntry>>() {
            @Override
            public void call(List<CMSProductEntry> cmsProductEntries) {
                cachedPackages = cmsProductEntries;
            }
        });
    }

    //get package content detail
    public c_2<CMSProductEntry> getProduct(final String productId) {

        // Matches productId exactly against the package list. When nothing matches it emits null
        // rather than an error.
        return getPackages().c(new f<List<CMSProductEntry>, c_2<CMSProductEntry>>() {
            @Override
            public c_2<CMSProductEntry> call(List<CMSProductEntry> cmsProductEntries) {
                for (CMSProductEntry i : cmsProductEntries) {
                    if (i.getProductId().equals(productId)) {
                        return c_2.a(i);
                    }
                }
                return c_2.a((CMSProductEntry) null);
            }
        });

    }

    private c_2<CMSEntries> requestPage(final RequestParams params, final int page, final int pageSize) {

        // Emits the page body and completes. A missing response or body becomes an error with an
        // empty message.
        return c_2.a(new c_2.a_2<CMSEntries>() {
            @Override
            public void call(final i<? super CMSEntries> subscriber) {

                // The product filter comes from AppConfig.getAllProducts, not from params. Params
                // supply only the key and the language here.
                apiService.a().getEntriesPage(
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
     * Recursive: each page is followed by a request for the next one, and that result is appended
     * after the current page, so pages keep their order.
     */
    private c_2<CMSEntries> requestAllPages(final RequestParams params, final int page, final int pageSize) {


        return requestPage(params, page, pageSize)
                .a(new f<CMSEntries, c_2<CMSEntries>>() {
                    @Override
                    public c_2<CMSEntries> call(CMSEntries cmsEntries) {
                        if (cmsEntries != null) {
                            // Treats the entry offset as a zero-based page index. With size 50 and
                            // total 120, 1*50<120 asks for page 1, 2*50<120 asks for page 2, and
                            // 3*50>=120 stops, which gives pages 0 to 2.
                            if (((cmsEntries.getEntryOffset() + 1) * cmsEntries.getEntrySize()) < cmsEntries.getEntryTotal()) {
                                // The next request reuses the caller's pageSize, not the size
                                // reported by the response.
                                int nextPage = (cmsEntries.getEntryOffset() + 1);
                                return c_2.a(cmsEntries).c(requestAllPages(params, nextPage, pageSize));
                            } else {
                                return c_2.a(cmsEntries);
                            }
                        } else {
                            return c_2.a(cmsEntries);
                        }
                    }
                });

    }

    private c_2<List<CMSProductEntry>> fetchAllProductEntries() {

        return c_2.a(new c_2.a_2<List<CMSProductEntry>>() {
            @Override
            public void call(final i<? super List<CMSProductEntry>> subscriber) {
                if (apiService != null && apiService.a() != null && context != null) {

                    RequestParams params = buildRequestParams(context);
                    if (params == null) {
                        subscriber.onError(new Exception(""));
                    } else {
                        // Paging starts at page 0.
                        int pageNo = 0;

                        requestAllPages(params, pageNo, PAGE_SIZE)
                                .a(new f<CMSEntries, c_2<CMSEntries>>() {
                                    @Override
                                    public c_2<CMSEntries> call(CMSEntries cmsEntries) {
                                        return c_2.a(cmsEntries);
                                    }
                                })
                                .a(new g<CMSEntries, CMSEntries, CMSEntries>() {
                                    @Override
                                    public CMSEntries a(CMSEntries finalItems, CMSEntries nextItems) {
                                        // Each later page is merged into the first page object.
                                        // Its entries list grows in place, and it takes the
                                        // pagination of the latest page.
                                        finalItems.getEntries().addAll(nextItems.getEntries());
                                        finalItems.setPagination(nextItems.getPagination());
                                        return finalItems;
                                    }
                                })
                                .b(new i<CMSEntries>() {
                                    @Override
                                    public void onNext(CMSEntries cmsEntries) {
                                        // Only the merged entries list is passed on, and the
                                        // pagination data is dropped.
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
                    // Also reached when context or apiService has not been injected.
                    subscriber.onError(new Exception("Client not ready/ productEntry is null"));
                }
            }
        }).b(rx.f.a_2.b());

    }


    public c_2<JsonObject> fetchAuthSettings() {
        return c_2.a(new c_2.a_2<JsonObject>() {
            @Override
            public void call(final i<? super JsonObject> subscriber) {
                if (apiService != null && apiService.a() != null && context != null) {

                    // These params carry the AppConfig message value in the country slot, and they
                    // are null when that value is empty.
                    RequestParams params = buildUnauthParams(context);
                    if (params == null) {
                        subscriber.onError(new Exception(""));
                    } else {
                        try {
                            // The current language code becomes the key of the map saved below.
                            String code = new LanguageManager(context).getLanguageOption().getCode();

                            apiService.a().getLocalizedEntry(
                                    params.getCountryId(),
                                    params.getApiKey(),
                                    params.getLanguage()
                            ).enqueue(new Callback<JsonObject>() {
                                @Override
                                public void onResponse(Call<JsonObject> call, Response<JsonObject> response) {
                                    if (response == null || response.body() == null) {
                                        // Every failure path uses AUTH_TOKEN_FAILED's error image
                                        // id as the exception message.
                                        subscriber.onError(new Exception(ErrorType.AUTH_TOKEN_FAILED.getErrorImageId()));
                                    } else {

                                        // Only primitive values are kept. Nested objects and
                                        // arrays in the response are left out of the saved map.
                                        Map<String, String> stringMap = toStringMap(response.body());
                                        Map<String, Map<String, String>> cacheKey = new HashMap<>();
                                        cacheKey.put(code, stringMap);

                                        // Saved under "filename_lang" before the body is passed
                                        // on.
                                        hu.accedo.commons.cache.CacheManager.save(context, cacheKey, "filename_lang");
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
        }).b(rx.f.a_2.b());
    }

    /**
     * The fetch step itself never signals an error. Missing params, a failed call or a null body
     * all become an empty JsonObject.
     */
    public c_2<JsonObject> fetchContentTiers() {

        return c_2.a(new c_2.a_2<JsonObject>() {
            @Override
            public void call(final i<? super JsonObject> subscriber) {
                if (apiService != null && apiService.a() != null && context != null) {

                    RequestParams params = buildDefaultParams(context);
                    if (params == null) {
                        subscriber.onNext(new JsonObject());
                    } else {
                        try {
                            apiService.a().getEntriesByTag(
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
        }).c(new f<JsonObject, c_2<JsonObject>>() {
            @Override
            public c_2<JsonObject> call(JsonObject jsonObject) {
                // An empty object has no "entries", so parseTiers returns null. The next step then
                // emits an empty JsonObject and leaves the tier cache untouched.
                ArrayList<ContentTierEntry> tiers = parseTiers(jsonObject.getAsJsonArray("entries"));
                if (tiers != null) {
                    // Only the first tier's tags are looked up, and their entries replace the tier
                    // list below.
                    return fetchJsonByIds(tiers.get(0).getTierTags());
                } else {
                    return c_2.a((JsonObject) null);
                }
            }
        }).c(new f<JsonObject, c_2<JsonObject>>() {
            @Override
            public c_2<JsonObject> call(JsonObject jsonObject) {
                if (jsonObject == null) {
                    return c_2.a(new JsonObject());
                } else if (jsonObject.get("entries") != null) {

                    // Replaces the in-memory tiers and persists them as JSON, so getContentTiers
                    // can restore them after a reset.
                    cachedTiers = parseTiers(jsonObject.getAsJsonArray("entries"));

                    String stringJson = new Gson().toJson(cachedTiers);
                    SecurePrefs.getInstance(context).putString(AppConstants.contentTierTags, stringJson);

                }
                return c_2.a(jsonObject);
            }
        }).b(rx.f.a_2.b());

    }

    /**
     * Ids are joined with commas and not URL-encoded, so {"a","b"} becomes "a,b". Missing params
     * or a failed call emit an empty JsonObject.
     */
    private c_2<JsonObject> fetchJsonByIds(final String[] Ids) {
        return c_2.a(new c_2.a_2<JsonObject>() {
            @Override
            public void call(final i<? super JsonObject> subscriber) {
                RequestParams params = buildDefaultParams(context);
                if (params == null) {
                    subscriber.onNext(new JsonObject());
                } else {

                    apiService.a().getEntriesByIds(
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
     * Returns null when the product id string is empty or any step throws, for example when the
     * client is not an AppGridClient. Callers report null params as an error.
     */
    private RequestParams buildRequestParams(Context context) {

        try {
            hu.accedo.commons.appgrid.AppGridApi client = AppGridService.getInstance(context).getClient();
            String productIds = AppConfig.getInstance().getProducts();
            String key = ((AppGridClient) client).getSessionKey();

            // The product id string fills the countryId slot of RequestParams.
            return (productIds.equals("")) ? null : new RequestParams(productIds, key, getCmsLang2());

        } catch (Exception e) {
            return null;
        }

    }

    private RequestParams buildUnauthParams(Context context) {
        try {
            hu.accedo.commons.appgrid.AppGridApi client = AppGridService.getInstance(context).getClient();
            String country = AppConfig.getInstance().getMessage();
            String key = ((AppGridClient) client).getSessionKey();

            // Same layout as buildRequestParams, with the message value as the country.
            return (country.equals("")) ? null : new RequestParams(country, key, getCmsLang2());

        } catch (Exception e) {
            return null;
        }
    }

    /**
     * Unlike the other builders, this one does not reject an empty tag pack value.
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
     * Converts a flat JSON object into key/value strings. Input that is not an object gives an
     * empty map.
     */
    private Map<String, String> toStringMap(JsonObject jsonObject) {
        Gson gson = new Gson();
        Map<String, String> _convertedMap = new HashMap<String, String>();
        JsonElement jsonElement = gson.fromJson(jsonObject, JsonElement.class);

        if (jsonElement.isJsonObject()) {
            Set<Map.Entry<String, JsonElement>> entries = jsonElement.getAsJsonObject().entrySet();

            for (Map.Entry<String, JsonElement> entry : entries) {
                // JSON nulls, objects and arrays are skipped. Numbers and booleans are kept in
                // their string form.
                if (entry.getValue().isJsonPrimitive()) {
                    _convertedMap.put(entry.getKey(), entry.getValue().getAsString());
                }
            }
        }
        return _convertedMap;
    }

    /**
     * Returns null when entries is null, because Gson yields null for a null element.
     */
    private ArrayList<ContentTierEntry> parseTiers(JsonArray entries) {

        Gson gson = new Gson();
        JsonArray entriesArr = gson.fromJson(entries, JsonArray.class);

        return gson.fromJson(entriesArr, new TypeToken<ArrayList<ContentTierEntry>>() {
        }.getType());
    }

    /**
     * Lookup order is memory, then the SecurePrefs JSON written by fetchContentTiers, then an
     * empty list. The result is never null.
     */
    public ArrayList<ContentTierEntry> getContentTiers() {

        if (cachedTiers != null)
            return cachedTiers;

        //pref
        String json = SecurePrefs.getInstance(context).getString(AppConstants.contentTierTags);
        // If the stored JSON parses to null, cachedTiers stays null and the next call reads prefs
        // again.
        cachedTiers = new Gson().fromJson(json, new TypeToken<ArrayList<ContentTierEntry>>() {
        }.getType());

        return (cachedTiers != null) ? cachedTiers : new ArrayList<ContentTierEntry>();
    }

    private String getCmsLang2() {
        return new LanguageManager(context).getLanguageOption().getCmsLang();
    }

    /**
     * Removes null and empty ids from the caller's list in place, then joins with commas and
     * URL-encodes. For example {"a", null, "", "b"} gives "a%2Cb". An empty list or an encoding
     * failure yields "".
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
     * Searches the tiers that getContentTiers returns. Having no tiers and having no matching
     * entry id both end in an error with an empty message.
     */
    public c_2<ContentTierEntry> getTierById(final String entryId) {

        return c_2.a(new c_2.a_2<ContentTierEntry>() {
            @Override
            public void call(i<? super ContentTierEntry> subscriber) {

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
     * Loads the purchase table ids first, then fetches all those product entries in one
     * fetchEntries request.
     */
    public c_2<List<CMSProductEntry>> fetchProductsForPurchases() {


        //load the product entries for the ids listed in the purchase table
        return
                c_2.a(new c_2.a_2<List<CMSProductEntry>>() {
                    @Override
                    public void call(final i<? super List<CMSProductEntry>> subscriber) {


                        fetchPurchasedIds().a(new rx.b.b<List<String>>() {
                            @Override
                            public void call(List<String> items) {

                                // Only context is checked here. Null params from
                                // buildRequestParams reach fetchEntries, which reports them as an
                                // error.
                                if (context == null) {
                                    subscriber.onError(new Exception(""));
                                } else {
                                    RequestParams params = buildRequestParams(context);
                                    String txIds = encodeIds(items);

                                    fetchEntries(params, txIds, CMSProductEntry.class).a(new rx.b.b<List<Object>>() {
                                        @Override
                                        public void call(List<Object> cmsProductEntries) {
                                            List<CMSProductEntry> entries = new ArrayList<>();
                                            if (cmsProductEntries != null && cmsProductEntries.size() > 0) {
                                                entries = new ArrayList<>(cmsProductEntries.size());
                                                // The unchecked cast relies on fetchEntries having
                                                // converted every element to CMSProductEntry.
                                                for (CMSProductEntry entry : (List<CMSProductEntry>) (List) cmsProductEntries) {
                                                    entries.add(entry);
                                                }
                                            }
                                            subscriber.onNext(entries);
                                        }
                                    }, new rx.b.b<Throwable>() {
                                        @Override
                                        public void call(Throwable throwable) {
                                            // Both failure paths replace the original throwable
                                            // with an Exception that has an empty message.
                                            subscriber.onError(new Exception(""));
                                        }
                                    });
                                }

                            }
                        }, new rx.b.b<Throwable>() {
                            @Override
                            public void call(Throwable throwable) {
                                subscriber.onError(new Exception(""));
                            }
                        });

                    }
                });

    }


    /**
     * Flattens every tab's cards into entry ids in tab order. Cards without a product entry or
     * entry id are skipped, and duplicates are kept.
     */
    private c_2<List<String>> fetchPurchasedIds() {

        return
                c_2.a(new c_2.a_2<List<String>>() {
                    @Override
                    public void call(final i<? super List<String>> subscriber) {

                        getPurchaseTable().a(new rx.b.b<PurchaseTable>() {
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
                        }, new rx.b.b<Throwable>() {
                            @Override
                            public void call(Throwable throwable) {
                                subscriber.onError(throwable);
                            }
                        });

                    }
                });

    }

    /**
     * Runs in two steps: fetch the CMSProductPackage that lists the tab ids, then fetch those tabs
     * and build one PurchaseTab from each.
     */
    private c_2<PurchaseTable> fetchPurchaseTable() {
        return c_2.a(new c_2.a_2<PurchaseTable>() {
            @Override
            public void call(final i<? super PurchaseTable> subscriber) {

                if (context == null) {
                    subscriber.onError(new Exception(""));
                } else {
                    final RequestParams params = buildRequestParams(context);
                    fetchObject(params, CMSProductPackage.class).c(new f<Object, c_2<List<Object>>>() {
                        @Override
                        public c_2<List<Object>> call(Object o) {
                            String ids = encodeIds(((CMSProductPackage) o).getProducts());

                            if (o != null && o instanceof CMSProductPackage && ids.equals("")) {
                                subscriber.onError(new Exception(""));
                            }

                            return fetchEntries(params, ids, CMSTieredSubscriptionTab.class);

                        }
                    }).c(new f<List<Object>, c_2<List<PurchaseTab>>>() {
                        @Override
                        public c_2<List<PurchaseTab>> call(List<Object> cmsTieredSubscriptionTabs) {
                            List<PurchaseTab> list = new ArrayList<>();
                            if (cmsTieredSubscriptionTabs != null && cmsTieredSubscriptionTabs.size() > 0) {
                                list = new ArrayList<>(cmsTieredSubscriptionTabs.size());

                                for (CMSTieredSubscriptionTab i : (List<CMSTieredSubscriptionTab>) (List) cmsTieredSubscriptionTabs) {

                                    PurchaseTab purchaseTab = new PurchaseTab();

                                    // The tier and the products carry only ids in their dummy
                                    // meta. fetchProductsForPurchases later loads the full entries
                                    // by those ids.
                                    ContentTierEntry tier = new ContentTierEntry();
                                    List<PurchaseCardInfo> productEntries = new ArrayList<>();

                                    tier.setDummyMeta(i.getContentTier());

                                    if (i.getProducts() != null && i.getProducts().size() > 0) {

                                        for (String productId : i.getProducts()) {
                                            CMSProductEntry entry = new CMSProductEntry();
                                            entry.setDummyMeta(productId);
                                            // The card's first argument is always null at this
                                            // stage.
                                            productEntries.add(new PurchaseCardInfo(null, entry));
                                        }

                                    }

                                    purchaseTab.setTabProducts(productEntries);
                                    purchaseTab.setTabTier(tier);
                                    purchaseTab.setTabDescription(i.getDescription());

                                    list.add(purchaseTab);

                                }


                            }
                            return c_2.a(list);
                        }
                    }).a(new rx.b.b<List<PurchaseTab>>() {
                        @Override
                        public void call(List<PurchaseTab> purchaseTabs) {
                            // An empty tab list is reported as an error and is not cached, so the
                            // next getPurchaseTable fetches again.
                            if (purchaseTabs == null || purchaseTabs.size() == 0) {
                                subscriber.onError(new Exception(""));
                            } else {

                                PurchaseTable table = new PurchaseTable();
                                table.setTabs(purchaseTabs);

                                cachedPurchaseTable = table;

                                subscriber.onNext(table);
                            }

                        }
                    }, new rx.b.b<Throwable>() {
                        @Override
                        public void call(Throwable throwable) {
                            // Wrapping keeps the original failure as the cause.
                            subscriber.onError(new Exception(throwable));
                        }
                    });
                }


            }
        }).b(rx.f.a_2.b());
    }

    //get a list of CMS objects by id, then convert to POJOs
    public <T> c_2<List<Object>> fetchEntries(final RequestParams params, final String ids, final Class<T> zClass) {

        // Sends all ids in one request with PAGE_SIZE as the size, and converts each raw element
        // to zClass with Gson. A response with no entries gives an empty list, not an error.
        return c_2.a(new c_2.a_2<List<Object>>() {
            @Override
            public void call(final i<? super List<Object>> subscriber) {
                // Null params from the builders surface here as an error.
                if (apiService == null || params == null || ids == null) {

                    subscriber.onError(new Exception(""));

                } else {
                    apiService.a().getRawEntriesByIds(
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
        }).b(rx.f.a_2.b());

    }

    /**
     * Fetches one entry using the params' country slot and converts the whole body to zClass.
     */
    public <T> c_2<Object> fetchObject(final RequestParams params, final Class<T> zClass) {

        return c_2.a(new c_2.a_2<Object>() {
            @Override
            public void call(final i<? super Object> subscriber) {
                if (apiService == null || apiService.a() == null) {
                    subscriber.onError(new Exception(""));
                } else {

                    if (params == null) {
                        subscriber.onError(new Exception(""));
                    } else {

                        try {
                            apiService.a().getEntry(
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
        }).b(rx.f.a_2.b());

    }

    /**
     * Falls back to the key itself when the resolver throws Resources.NotFoundException.
     */
    public String getString(String key) {
        try {
            return stringResolver.a().translate(key);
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
         * Holds whatever identifier the builder supplies: product ids, the message value or the
         * tag pack.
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
