/*
 * Holds the app's remote configuration as two string maps, metadata and assets, read lazily from a
 * file cache, and turns single metadata entries into typed values: strings, ints, booleans and
 * model objects decoded from JSON with Gson or org.json. Callers use the one shared instance from
 * getInstance, pass a context and result listener through setup2, then call init, which loads both
 * maps and reports "SUCCESS" to the listener once both are present. Each typed getter re-reads and
 * re-parses its raw string on every call, so only the maps are kept, never the parsed objects.
 * Many getters fall back to a default when metadata is null, while others parse their entry
 * without a guard.
 */
package tv.accedo.astro.service.config;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.reflect.TypeToken;
import com.tribe.mytribe.R;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

import hu.accedo.commons.cache.FileCache;
import hu.accedo.commons.callback.ResponseHandler;
import tv.accedo.astro.application.BaseApplication;
import tv.accedo.astro.common.model.appgrid.AstroSSO;
import tv.accedo.astro.common.model.appgrid.Band;
import tv.accedo.astro.common.model.appgrid.CMS.CustomConfig;
import tv.accedo.astro.common.model.appgrid.CMS.LanguageOption;
import tv.accedo.astro.common.model.appgrid.Filter;
import tv.accedo.astro.common.model.appgrid.GenreSearch;
import tv.accedo.astro.common.model.appgrid.InAppPurchase;
import tv.accedo.astro.common.model.appgrid.Links;
import tv.accedo.astro.common.model.appgrid.MenuElement;
import tv.accedo.astro.common.model.appgrid.Page;
import tv.accedo.astro.common.model.appgrid.SideMenuElement;
import tv.accedo.astro.common.model.appgrid.ThePlatformConfig;
import tv.accedo.astro.common.model.appgrid.TopSearch;
import tv.accedo.astro.common.model.appgrid.TribeInfo;
import tv.accedo.astro.common.model.appgrid.Version;
import tv.accedo.astro.common.model.onboarding.Boarding;

public class AppConfig {

    /**
     * Shared instance, created on the first getInstance call and kept for the life of the process.
     */
    private static AppConfig instance = null;
    /**
     * Set only by setup2 and null before it; isUpdateAvailable and the fallback branch of
     * getPageSize read it.
     */
    private Context context;
    /**
     * Receives the result of init, so setup2 must run before init or notifySuccess has no listener
     * to call.
     */
    private ResponseHandler<String> listener;

    /**
     * Maps each config key to its raw text; many values, such as "links", "menu" or "pageSize",
     * are themselves JSON documents parsed on demand.
     */
    private Map<String, String> metadata;
    private Map<String, String> assets;


    /**
     * Shared by the parse methods below; getCustomConfig builds its own Gson instead.
     */
    private Gson gson = new Gson();

    /**
     * Private so every caller goes through getInstance and shares one set of maps.
     */
    private AppConfig() {
    }

    public static AppConfig getInstance() {
        if (instance == null) {
            instance = new AppConfig();
        }
        return instance;
    }

    /**
     * The getters load each map from the cache if it is still null; the listener is called only
     * when both maps exist, and if either is missing no callback happens at all.
     */
    public void init() {
        getAssets();
        getMetadata();
        if (assets != null && metadata != null)
            notifySuccess();
    }

    private void notifySuccess() {
        listener.execute("SUCCESS");
    }

    /**
     * Parses the "version" entry anew on each call, so a changed metadata map is seen at once.
     */
    public String getStoreUrl() {
        return getVersion().getstoreUrl();
    }

    public String getAboutTribeUrl() {
        return getLinks().getAboutTribe();
    }

    public String getBecomeXlUrl() {
        return getLinks().getBecomeXL();
    }

    /**
     * Returns an empty string when links cannot be parsed or have no outlet entry, instead of
     * passing null on.
     */
    public String getFindOutletUrl() {
        if (getLinks() != null && getLinks().getFindOutlet() != null) {
            return getLinks().getFindOutlet();
        } else {
            return "";
        }
    }

    public String getSubsUrl() {
        return getLinks().getSubs();
    }

    /**
     * The fixed fallback is used only when links are null; a links object without this entry still
     * returns whatever its getter gives.
     */
    public String getCustomerSupportUrl() {
        if (getLinks() != null) {
            return getLinks().getCustomerSupportLink();
        } else {
            return "https://www.facebook.com/example.page/";
        }
    }

    /**
     * getLinks already returns null when metadata is null, so both checks together just yield ""
     * without metadata and otherwise defer to the key lookup in Links.
     */
    public String getLink(String key) {
        if (getMetadata() != null && getLinks() != null) {
            return getLinks().getLinkByKey(key);
        }
        return "";
    }

    /**
     * Rejects null arguments up front and returns this, so a call chain like
     * getInstance().setup2(ctx, listener).init() works.
     */
    public AppConfig setup2(Context context, ResponseHandler<String> listener) {
        if (null == context || null == listener) {
            throw new IllegalArgumentException("Cannot provide null arguments for 'setup()'");
        }
        this.context = context;
        this.listener = listener;
        return this;
    }

    /**
     * Compares the configured version code with the installed one: config 42 against installed 40
     * gives true, equal codes give false; it needs the context from setup2.
     */
    public boolean isUpdateAvailable() {
        PackageManager manager = context.getPackageManager();
        if (manager == null) {
            return false;
        }

        try {
            PackageInfo info = manager.getPackageInfo(context.getPackageName(), 0);
            int versionCode = info.versionCode;
            return getVersion().getCode() > versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            // The app's own package name is queried, so the checked exception is rethrown as an
            // unchecked one rather than declared.
            throw new RuntimeException("invalid package name");
        }
    }

    // Parsers

    private Version parseVersion(String xlAppGridMetadataVersion) {
        // Parses in two steps, first into a Gson tree and then from the tree into the model class;
        // the other single-object parsers follow the same pattern.
        JsonElement versionElement = gson.fromJson(xlAppGridMetadataVersion, JsonElement.class);
        return gson.fromJson(versionElement, Version.class);
    }

    private Links parseLinks(String xlAppGridMetadataLink) {
        JsonElement versionElement = gson.fromJson(xlAppGridMetadataLink, JsonElement.class);
        return gson.fromJson(versionElement, Links.class);
    }

    private ThePlatformConfig parseThePlatformConfig(String tP) {
        JsonElement versionElement = gson.fromJson(tP, JsonElement.class);
        return gson.fromJson(versionElement, ThePlatformConfig.class);
    }

    private AstroSSO parseSso(String ssoText) {
        JsonElement ssoElement = gson.fromJson(ssoText, JsonElement.class);
        return gson.fromJson(ssoElement, AstroSSO.class);
    }

    private InAppPurchase parseInAppPurchase(String iapabText) {
        JsonElement iabElement = gson.fromJson(iapabText, JsonElement.class);
        return gson.fromJson(iabElement, InAppPurchase.class);
    }

    /**
     * The anonymous TypeToken subclass keeps the generic element type, which erasure would
     * otherwise lose, so Gson builds GenreSearch objects rather than generic maps; the other list
     * parsers repeat this.
     */
    private List<GenreSearch> parseGenreSearches(String elements) {
        JsonArray jsonArray = gson.fromJson(elements, JsonArray.class);

        Type collectionType = new TypeToken<ArrayList<GenreSearch>>() {
        }.getType();
        return gson.fromJson(jsonArray, collectionType);
    }

    private List<TopSearch> parseTopSearches(String elements) {
        JsonArray jsonArray = gson.fromJson(elements, JsonArray.class);

        Type collectionType = new TypeToken<ArrayList<TopSearch>>() {
        }.getType();
        return gson.fromJson(jsonArray, collectionType);
    }

    private TribeInfo parseTribeInfo(String tribeElement) {
        JsonElement versionElement = gson.fromJson(tribeElement, JsonElement.class);
        return gson.fromJson(versionElement, TribeInfo.class);
    }

    private List<SideMenuElement> parseSideMenu(String menuElements) {
        JsonArray jsonArray = gson.fromJson(menuElements, JsonArray.class);

        Type collectionType = new TypeToken<ArrayList<SideMenuElement>>() {
        }.getType();
        return gson.fromJson(jsonArray, collectionType);
    }

    private List<LanguageOption> parseLanguageOptions(String menuElements) {
        JsonArray jsonArray = gson.fromJson(menuElements, JsonArray.class);

        Type collectionType = new TypeToken<ArrayList<LanguageOption>>() {
        }.getType();
        return gson.fromJson(jsonArray, collectionType);
    }


    /**
     * Uses org.json to copy each top-level key into a string map, e.g. {"contentBandPhone":"12"}
     * gives one entry "contentBandPhone" to "12"; malformed text raises JSONException, which
     * callers either rethrow or turn into defaults.
     */
    private HashMap<String, String> parseStringMap(String mapElement) throws JSONException {
        HashMap<String, String> map = new HashMap<>();
        JSONObject jObject = new JSONObject(mapElement);
        Iterator<?> keys = jObject.keys();
        while (keys.hasNext()) {
            String key = (String) keys.next();
            map.put(key, jObject.getString(key));
        }
        return map;
    }

    private List<MenuElement> parseMenuElements(String menuElements) {
        JsonArray jsonArray = gson.fromJson(menuElements, JsonArray.class);

        Type collectionType = new TypeToken<ArrayList<MenuElement>>() {
        }.getType();
        return gson.fromJson(jsonArray, collectionType);
    }


    private ArrayList<Band> parseBands(String bandElements) {
        JsonArray jsonArray = gson.fromJson(bandElements, JsonArray.class);

        Type collectionType = new TypeToken<ArrayList<Band>>() {
        }.getType();
        return gson.fromJson(jsonArray, collectionType);
    }


    private ArrayList<Boarding> parseBoardings(String boardingsElement) {
        JsonArray jsonArray = gson.fromJson(boardingsElement, JsonArray.class);

        Type collectionType = new TypeToken<ArrayList<Boarding>>() {
        }.getType();
        return gson.fromJson(jsonArray, collectionType);
    }


    private List<Page> parsePages(String pagesElements) {
        JsonArray jsonArray = gson.fromJson(pagesElements, JsonArray.class);

        Type collectionType = new TypeToken<ArrayList<Page>>() {
        }.getType();
        return gson.fromJson(jsonArray, collectionType);
    }


    // Actual metadata


    public ArrayList<Band> getBands() {
        return parseBands(getMetadata().get("bands"));
    }

    public List<Page> getPages() {
        return parsePages(getMetadata().get("pages"));
    }

    /**
     * Only the TVSHOW page reads "tvShowGenreFilter"; every other page, including a null one,
     * falls through to "genreFilter", since TVSHOW.equals(null) is false.
     */
    public Filter getGenreFilter(SideMenuElement.MenuPage page) {

        if (SideMenuElement.MenuPage.TVSHOW.equals(page)) {
            return parseGenreFilter(getMetadata().get("tvShowGenreFilter"));
        }

        return parseGenreFilter(getMetadata().get("genreFilter"));
    }

    private Filter parseGenreFilter(String genreFilter) {
        JsonObject filterElement = gson.fromJson(genreFilter, JsonObject.class);

        // A TypeToken for the non-generic Filter type resolves to the same type as Filter.class.
        Type collectionType = new TypeToken<Filter>() {
        }.getType();
        return gson.fromJson(filterElement, collectionType);
    }

    public Filter getLanguageFilter() {
        return parseLanguageFilter(getMetadata().get("languageFilter"));
    }

    private Filter parseLanguageFilter(String languageFilter) {
        JsonObject filterElement = gson.fromJson(languageFilter, JsonObject.class);

        Type collectionType = new TypeToken<Filter>() {
        }.getType();
        return gson.fromJson(filterElement, collectionType);
    }

    /**
     * Reads the object stored under a fixed cache name and casts it without checking, so a stored
     * value of another type surfaces only when entries are read.
     */
    @SuppressWarnings("unchecked")
    private synchronized Map<String, String> loadMetadata() {
        return (Map<String, String>) FileCache.read(BaseApplication.getInstance(), "filename_metadata");
    }

    @SuppressWarnings("unchecked")
    private synchronized Map<String, String> loadAssets() {
        return (Map<String, String>) FileCache.read(BaseApplication.getInstance(), "filename_assets");
    }

    /**
     * Loads from the cache only while the map is null; if the cache gives null, the next call
     * tries again. Being synchronized with getAssets, concurrent first calls do not load twice.
     */
    public synchronized Map<String, String> getMetadata() {
        if (metadata == null) {
            metadata = loadMetadata();
        }
        return metadata;
    }

    public synchronized Map<String, String> getAssets() {
        if (assets == null) {
            assets = loadAssets();
        }
        return assets;
    }


    public Version getVersion() {
        return parseVersion(getMetadata().get("version"));
    }

    public List<SideMenuElement> getSideMenu() {
        return parseSideMenu(getMetadata().get("menu"));
    }

    public List<LanguageOption> getLanguageOptions() {
        return parseLanguageOptions(getMetadata().get("los"));
    }

    /**
     * Linear scan over a freshly parsed list; returns null when no option has the code, and a null
     * code matches nothing.
     */
    public LanguageOption getLanguageOption(String code) {
        for (LanguageOption lo : getLanguageOptions()) {
            if (lo.getCode().equals(code)) {
                return lo;
            }
        }
        return null;
    }

    public TribeInfo getTribeInfo() {
        if (getMetadata() != null) {
            return parseTribeInfo(getMetadata().get("tribe"));

        }
        return null;
    }

    /**
     * Reads "drm" as a JSON object, then its nested "wv" object, then the given key as a string:
     * for {"wv":{"k":"v"}} and key "k" it returns "v". No fallback exists, so a missing part
     * throws.
     */
    public String getWidevineValue(String key) {
        JsonObject drm = gson.fromJson(getMetadata().get("drm"), JsonObject.class);
        return drm.get("wv").getAsJsonObject().get(key).getAsString();

    }

    public List<MenuElement> getHomeNavButtons() {
        if (getMetadata() != null) {
            return parseMenuElements(getMetadata().get("homeNavButtons"));
        }
        return null;
    }

    public ThePlatformConfig getThePlatformConfig() {
        if (getMetadata() != null) {
            return parseThePlatformConfig(getMetadata().get("tP"));
        }

        return null;
    }

    private Links getLinks() {
        if (getMetadata() != null)
            return parseLinks(getMetadata().get("links"));

        return null;
    }

    public String getIdleTime() {
        if (getMetadata() != null) {
            return getMetadata().get("idleTime");
        }
        return "";
    }

    public int getNewTagExpire() {
        if (getMetadata() != null) {

            // Integer.valueOf throws NumberFormatException for a missing or non-numeric entry; the
            // result is unboxed to int.
            return Integer.valueOf(getMetadata().get("newTagExpire"));
        }
        return 0;
    }

    public String getSearchResultAllSections() {
        return getMetadata().get("searchResultAllSections");
    }

    public int getSsCountDown() {
        // A missing entry gives 5; a present one must be numeric or parsing throws.
        if (getMetadata().get("ssCountDown") == null) {
            return 5;
        }
        return Integer.valueOf(getMetadata().get("ssCountDown"));
    }

    /**
     * Looks the page up in the "pageSize" JSON map, e.g. {"detail":"20"} with page "detail" gives
     * 20. Only JSONException is caught; a page with no entry makes parseInt throw
     * NumberFormatException to the caller.
     */
    public int getPageSize(String page) {
        try {
            return Integer.parseInt(parseStringMap(getMetadata().get("pageSize")).get(page));
        } catch (JSONException e) {
            e.printStackTrace();
            if (context != null) {
                // On malformed JSON the recently-watched page defaults to 0 and every other page
                // to 10; without a context, all pages get 10.
                if (page.equals(context.getResources().getString(R.string.play_list_recently_watch_page))) {
                    return 0;
                }
            }
            return 10;
        }
    }

    /**
     * Caps the detail page size at 100, so 250 becomes 100 and 40 stays 40; a null context or any
     * exception, including a missing entry, gives 10. It uses the given context for the page name,
     * while getPageSize may use the field.
     */
    public int getPlayDetailPageSize(Context context) {
        try {
            if (context != null && context.getResources() != null) {
                String playDetailPage = context.getResources().getString(R.string.play_list_detail_page);
                int pageSize = AppConfig.getInstance().getPageSize(playDetailPage);
                if (pageSize > 100) {
                    return 100;
                } else {
                    return pageSize;
                }
            } else {
                return 10;
            }
        } catch (Exception ex) {
            return 10;
        }
    }

    public String getSocialSuggestionLink() {
        return getLinks().getSocialSuggestion();
    }

    public ArrayList<Boarding> getOnboarding() {
        return parseBoardings(getMetadata().get("onboarding"));
    }

    public AstroSSO getSso() {
        if (getMetadata() != null) {
            return parseSso(getMetadata().get("sso"));
        }
        return null;
    }

    public List<GenreSearch> getGenreSearches() {
        if (getMetadata() != null) {
            return parseGenreSearches(getMetadata().get("genreSearch"));

        }

        return null;
    }


    public List<TopSearch> getTopSearches() {
        if (getMetadata() != null) {
            return parseTopSearches(getMetadata().get("topSearch"));
        }
        return null;
    }

    /**
     * Returns 0 when metadata is absent, the JSON is malformed, or the entry is missing or not
     * numeric, since parseInt(null) also throws NumberFormatException.
     */
    public int getContentBandPhoneSize() {
        if (getMetadata() != null) {
            try {
                return Integer.parseInt(parseStringMap(getMetadata().get("pageSize")).get("contentBandPhone"));
            } catch (JSONException e) {
                e.printStackTrace();
                return 0;
            } catch (NumberFormatException ne) {
                ne.printStackTrace();
                return 0;
            }
        }

        return 0;
    }

    public int getContentBandTabletSize() {
        if (getMetadata() != null) {
            try {
                return Integer.parseInt(parseStringMap(getMetadata().get("pageSize")).get("contentBandTablet"));
            } catch (JSONException e) {
                e.printStackTrace();
                return 0;
            } catch (NumberFormatException ne) {
                ne.printStackTrace();
                return 0;
            }
        }

        return 0;
    }

    /**
     * Gives an empty map when there is no "imageResizer" entry, but malformed JSON still throws
     * JSONException to the caller.
     */
    public HashMap<String, String> getImageResizer() throws JSONException {
        if (getMetadata() != null && getMetadata().get("imageResizer") != null) {
            return parseStringMap(getMetadata().get("imageResizer"));
        }
        return new HashMap<>();
    }

    public String getSkipPhone() {
        if (getMetadata() != null) {
            return getMetadata().get("skipPhone");
        }

        return "";
    }

    public String getPhoneCode() {
        if (getMetadata() != null) {
            return getMetadata().get("phoneCode");
        }
        return "";
    }

    public String getCountryCode() {
        if (getMetadata() != null) {
            // "ns" is returned both without metadata and when the key is missing.
            return getMetadata().get("countryCode") == null ? "ns" : getMetadata().get("countryCode");
        }
        return "ns";
    }

    public String getCnValue() {
        if (getMetadata() != null) {
            return getMetadata().get("cn") == null ? "Not Set" : getMetadata().get("cn");
        }
        return "Not Set";
    }

    /**
     * "ct" holds a JSON object of flags by content type; a missing type, a non-boolean value or
     * malformed text all give false.
     */
    public boolean isContentTypeEnabled(String type) {
        if (getMetadata() != null) {
            try {
                JSONObject cts = new JSONObject(getMetadata().get("ct"));
                return cts.getBoolean(type);
            } catch (JSONException e) {
                return false;
            }
        }

        return false;
    }

    /**
     * The "cpn" entry is decoded with the same SSO model as "sso".
     */
    public AstroSSO getCpnSso() {
        if (getMetadata() != null) {
            return parseSso(getMetadata().get("cpn"));
        }
        return null;
    }

    public int getIsp() {
        if (getMetadata() != null) {
            // The default of 1 applies only without metadata; a missing key makes parseInt throw
            // NumberFormatException.
            return Integer.parseInt(getMetadata().get("isp"));
        }

        return 1;
    }

    public int getPhoneMin() {
        if (getMetadata() != null) {
            return Integer.parseInt(getMetadata().get("phmin"));
        }
        return 0;
    }

    public int getPhoneMax() {
        if (getMetadata() != null) {
            return Integer.parseInt(getMetadata().get("phmax"));
        }
        return 0;
    }

    /**
     * Boolean.parseBoolean is true only for "true" in any case; null or any other text gives
     * false, so no exception can arise here.
     */
    public boolean isGeoBlocked() {
        if (getMetadata() != null) {
            return Boolean.parseBoolean(getMetadata().get("gb"));
        }
        return false;
    }

    public int getVodListingTabletSize() {
        if (getMetadata() != null) {
            try {
                // Every failure, from malformed JSON to a missing or non-numeric entry, maps to
                // 30.
                return Integer.parseInt(parseStringMap(getMetadata().get("pageSize")).get("vodListingTablet"));
            } catch (Exception e) {
                e.printStackTrace();
                return 30;
            }
        }
        return 30;
    }

    public int getVodListingPhoneSize() {
        if (getMetadata() != null) {
            try {
                return Integer.parseInt(parseStringMap(getMetadata().get("pageSize")).get("vodListingPhone"));
            } catch (Exception e) {
                e.printStackTrace();
                return 30;
            }
        }
        return 30;
    }

    public boolean isPhoneNumberRequired() {
        if (getMetadata() != null) {
            return Boolean.parseBoolean(getMetadata().get("mprf"));
        }
        return false;
    }

    public boolean isMpsoEnabled() {
        if (getMetadata() != null) {
            return Boolean.parseBoolean(getMetadata().get("mpso"));
        }
        return false;
    }

    /**
     * Package-private; gives "" both without metadata and when the key is missing.
     */
    String getProducts() {
        if (getMetadata() != null) {
            return getMetadata().get("products") == null ? "" : getMetadata().get("products");
        }
        return "";
    }

    String getMessage() {
        if (getMetadata() != null) {
            return getMetadata().get("msg") == null ? "" : getMetadata().get("msg");
        }
        return "";
    }

    public InAppPurchase getInAppPurchase() {
        // containsKey is tested instead of a null value, so a key stored with a null value is
        // still passed to the parser; an absent key gives an empty InAppPurchase.
        if (getMetadata() != null && getMetadata().containsKey("iapab")) {
            return parseInAppPurchase(getMetadata().get("iapab"));
        }
        return new InAppPurchase();
    }

    public boolean isEiapsdEnabled() {
        if (getMetadata() != null) {
            return Boolean.parseBoolean(getMetadata().get("eiapsd"));
        }
        return false;
    }

    /**
     * Replaces the map directly; setting null makes the next getMetadata call reload from the file
     * cache.
     */
    public void setMetadata(Map<String, String> metadata) {
        this.metadata = metadata;
    }

    public void setAssets(Map<String, String> assets) {
        this.assets = assets;
    }

    public String getFacebookLink() {
        if (getLinks() != null && getLinks().getFbLink() != null) {
            return getLinks().getFbLink();
        } else
            return "";
    }

    String getTagPack() {
        if (getMetadata() != null) {
            // Unlike getProducts, a missing key here returns null while missing metadata returns
            // "".
            return getMetadata().get("tagPack");
        }
        return "";
    }

    String getAllProducts() {
        if (getMetadata() != null) {
            return getMetadata().get("allProducts");
        }
        return "";
    }

    public boolean isGuestEnabled() {
        if (getMetadata() != null) {
            return Boolean.parseBoolean(getMetadata().get("guestEnabled"));
        }
        return false;
    }

    public String getTutek() {
        if (getMetadata() != null) {
            return getMetadata().get("tutek");
        }
        return "";
    }


    public String getDsl() {
        if (getMetadata() != null) {
            return getMetadata().get("dsl");
        }
        return "";
    }

    public boolean isEiapiabEnabled() {
        if (getMetadata() != null) {
            return Boolean.parseBoolean(getMetadata().get("eiapiab"));
        }
        return false;
    }

    public CustomConfig getCustomConfig(){
        try{
            // Gson returns null for a null string, so a missing key yields null; other failures,
            // such as null metadata or malformed JSON, return CustomConfig.getDummy().
            return new Gson().fromJson(getMetadata().get("customConfigs"), CustomConfig.class);
        }catch (Exception e){
            e.printStackTrace();
            return CustomConfig.getDummy();
        }
    }
}
