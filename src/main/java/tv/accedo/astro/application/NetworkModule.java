/*
 * Each @Provides method builds a new Retrofit instance and a new service proxy every time it is
 * called, while all of them share the one OkHttpClient held in the client field. Base URLs come
 * from four places: the AppConfig singleton's metadata, the environment manager, a fixed address
 * written in the method, or defaultBaseUrl(). A null metadata section or domain throws only at the
 * moment that service is first requested, not at startup.
 */
package tv.accedo.astro.application;

import android.app.Application;
import android.content.Context;

import dagger.Module;
import dagger.Provides;

import okhttp3.OkHttpClient;

import retrofit2.Retrofit;
import retrofit2.adapter.rxjava.RxJavaCallAdapterFactory;
import retrofit2.converter.gson.GsonConverterFactory;

import tv.accedo.astro.common.constants.ServerConfig;
import tv.accedo.astro.common.scheduler.DefaultSchedulerProvider;
import tv.accedo.astro.common.scheduler.SchedulerProvider;
import tv.accedo.astro.common.utils.PlainTextConverterFactory;
import tv.accedo.astro.config.LanguageManager;
import tv.accedo.astro.config.LanguageProvider;
import tv.accedo.astro.iab.lib.IabHelper;
import tv.accedo.astro.network.GsonProvider;
import tv.accedo.astro.network.HttpClientFactory;
import tv.accedo.astro.network.api.AdminService;
import tv.accedo.astro.network.api.AppLinkConvertService;
import tv.accedo.astro.network.api.BundlePurchaseService;
import tv.accedo.astro.network.api.ContentService;
import tv.accedo.astro.network.api.CouponService;
import tv.accedo.astro.network.api.FeedQueryService;
import tv.accedo.astro.network.api.FeedService;
import tv.accedo.astro.network.api.LogService;
import tv.accedo.astro.network.api.ProductFeedService;
import tv.accedo.astro.network.api.PurchaseService;
import tv.accedo.astro.network.api.QueryService;
import tv.accedo.astro.network.api.SignInService;
import tv.accedo.astro.network.api.SsoService;
import tv.accedo.astro.network.api.TribeAuthService;
import tv.accedo.astro.network.api.TribeCmsService;
import tv.accedo.astro.network.api.UserListItemService;
import tv.accedo.astro.network.api.UserListService;
import tv.accedo.astro.network.api.YouTubeService;
import tv.accedo.astro.service.AppEnvManager;
import tv.accedo.astro.service.config.AppConfig;
import tv.accedo.astro.service.config.CmsService;
import tv.accedo.astro.service.implementation.LocalizedStringProvider;

/**
 * The application module: the Context, the AppConfig singleton, language and scheduler, and the
 * Retrofit services. A service's base URL is read from the AppGrid metadata held by AppConfig
 * when the service is first asked for, so the config must be loaded by then.
 */
@Module
public class NetworkModule {

    /**
     * Kept from BaseApplication.onCreate. It is the Context that every injection point receives,
     * so injected Contexts outlive any single screen.
     */
    private final Application application;

    /**
     * One OkHttp client for every Retrofit service, built on first use.
     */
    private OkHttpClient client;

    public NetworkModule(Application application) {
        this.application = application;
    }

    @Provides
    Context getContext() {
        return application;
    }

    /**
     * Returns the shared singleton, so every service built later reads whatever metadata that
     * singleton holds at that moment.
     */
    @Provides
    AppConfig appConfig() {
        return AppConfig.getInstance();
    }

    @Provides
    LanguageProvider languageProvider(Context context) {
        return new LanguageManager(context);
    }

    /**
     * A new provider each time, built with whatever getDefaultLanguageCode returns at injection
     * time.
     */
    @Provides
    LocalizedStringProvider localizedStringProvider(LanguageProvider languageProvider) {
        return new LocalizedStringProvider(languageProvider.getDefaultLanguageCode());
    }

    @Provides
    SchedulerProvider schedulerProvider() {
        return DefaultSchedulerProvider.getInstance();
    }

    @Provides
    CmsService cmsService() {
        return CmsService.getInstance();
    }

    /**
     * A new IabHelper per request, keyed with the partner key from the in-app purchase metadata.
     */
    @Provides
    IabHelper iabHelper(AppConfig appConfig) {
        return new IabHelper(application, appConfig.getInAppPurchase().getIABPartnerKey());
    }

    // Tribe API: metadata "tribe"
    @Provides
    TribeAuthService tribeAuthService(AppConfig appConfig) {
        return retrofit(appConfig.getTribeInfo().getDomain()).create(TribeAuthService.class);
    }

    // SSO and admin API: metadata "sso"
    @Provides
    SsoService ssoService(AppConfig appConfig) {
        // SsoService and AdminService below both use the same SSO domain as their base.
        return retrofit(appConfig.getSso().getDomain()).create(SsoService.class);
    }

    @Provides
    AdminService adminService(AppConfig appConfig) {
        return retrofit(appConfig.getSso().getDomain()).create(AdminService.class);
    }

    // Coupon API: metadata "cpn"
    @Provides
    CouponService couponService(AppConfig appConfig) {
        return retrofit(appConfig.getCpnSso().getDomain()).create(CouponService.class);
    }

    // IAB partner API: metadata "iapab"
    @Provides
    PurchaseService purchaseService(AppConfig appConfig) {
        // The base is the IAB domain field of the in-app purchase metadata, the same section that
        // supplies the partner key above.
        return retrofit(appConfig.getInAppPurchase().getIABDomain()).create(PurchaseService.class);
    }

    // thePlatform feeds: the feed type URLs of metadata "tP"
    @Provides
    FeedService feedService(AppConfig appConfig) {
        // The three feed services each take a different feed-type URL from the same metadata
        // section: entertainment here, then product and media below.
        return retrofit(appConfig.getThePlatformConfig().getTypes().getEntertainment()).create(FeedService.class);
    }

    @Provides
    ProductFeedService productFeedService(AppConfig appConfig) {
        return retrofit(appConfig.getThePlatformConfig().getTypes().getProduct()).create(ProductFeedService.class);
    }

    @Provides
    FeedQueryService feedQueryService(AppConfig appConfig) {
        return retrofit(appConfig.getThePlatformConfig().getTypes().getMedia()).create(FeedQueryService.class);
    }

    // Widevine licence server: metadata "drm"
    @Provides
    QueryService queryService(AppConfig appConfig) {
        // The licence server base is read under the key "url"; if getWidevineValue returns null,
        // retrofit fails on endsWith with a NullPointerException.
        return retrofit(appConfig.getWidevineValue("url")).create(QueryService.class);
    }

    // AppGrid CMS entries: the environment's AppGrid address
    @Provides
    ContentService contentService(AppConfig appConfig) {
        // Uses AppEnvManager's address rather than AppConfig, so this base depends on the chosen
        // environment.
        return retrofit(AppEnvManager.getAppGridUrl()).create(ContentService.class);
    }

    // The services below have no base URL in the AppGrid metadata; they use defaultBaseUrl().

    @Provides
    UserListService userListService(AppConfig appConfig) {
        // The base is a fixed address that already ends in '/', so retrofit keeps it unchanged.
        return retrofit("https://data.userprofile.theplatform.example/userprofile/data/UserList/").create(UserListService.class);
    }

    @Provides
    UserListItemService userListItemService(AppConfig appConfig) {
        return retrofit("https://data.userprofile.theplatform.example/userprofile/data/UserListItem/").create(UserListItemService.class);
    }

    @Provides
    BundlePurchaseService bundlePurchaseService(AppConfig appConfig) {
        // From here on, each service uses defaultBaseUrl(), so they all share one base host.
        return retrofit(defaultBaseUrl()).create(BundlePurchaseService.class);
    }


    @Provides
    LogService logService() {
        return retrofit(defaultBaseUrl()).create(LogService.class);
    }

    @Provides
    AppLinkConvertService appLinkConvertService() {
        return retrofit(defaultBaseUrl()).create(AppLinkConvertService.class);
    }

    @Provides
    TribeCmsService tribeCmsService() {
        return retrofit(defaultBaseUrl()).create(TribeCmsService.class);
    }

    @Provides
    YouTubeService youTubeService() {
        return retrofit(defaultBaseUrl()).create(YouTubeService.class);
    }

    @Provides
    SignInService signInService() {
        return retrofit(defaultBaseUrl()).create(SignInService.class);
    }

    /**
     * Every service here that has no metadata entry points at ServerConfig.stagingBaseUrl.
     */
    private static String defaultBaseUrl() {
        return ServerConfig.stagingBaseUrl;
    }

    /**
     * String bodies go out as plain text, everything else through the app's Gson. Retrofit wants
     * a base URL ending in '/', and the metadata domains come without one.
     */
    private Retrofit retrofit(String baseUrl) {
        // The first service requested creates the client and later ones reuse it, so whatever
        // HttpClientFactory configures applies to every service.
        if (client == null) {
            client = HttpClientFactory.buildClient();
        }
        // A base of .../v1 becomes .../v1/, and one already ending in '/' is kept; without the
        // slash, Retrofit's builder rejects a base that has a path. Converters are tried in the
        // order added, so PlainTextConverterFactory gets the first chance and Gson handles every
        // type it declines. The RxJava adapter lets service methods return RxJava types.
        return new Retrofit.Builder()
                .baseUrl(baseUrl.endsWith("/") ? baseUrl : baseUrl + "/")
                .client(client)
                .addCallAdapterFactory(RxJavaCallAdapterFactory.create())
                .addConverterFactory(new PlainTextConverterFactory())
                .addConverterFactory(GsonConverterFactory.create(GsonProvider.createGson()))
                .build();
    }
}
