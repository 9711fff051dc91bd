/*
 * Builds OkHttp client builders for the app's services. createBuilder optionally installs
 * CustomDnsResolver, adds a logging interceptor, rewrites every request to the local server when
 * one is configured, and on KitKat installs a TLS 1.2 socket factory. The add methods then layer
 * caching or retries onto a builder, and buildClient and buildClientFrom turn a builder into a
 * client through com.mireto.a.a_2.a. Application interceptors run in the order added, so the
 * logger sees each request before the local-server rewrite.
 */
package tv.accedo.astro.network;

import android.os.Build;
import android.util.Log;

import com.crashlytics.android.Crashlytics;

import java.io.File;
import java.net.NetworkInterface;
import java.security.KeyStore;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509TrustManager;

import okhttp3.Cache;
import okhttp3.ConnectionSpec;
import okhttp3.HttpUrl;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.TlsVersion;
import okhttp3.logging.HttpLoggingInterceptor;

import tv.accedo.astro.application.BaseApplication;
import tv.accedo.astro.common.model.appgrid.CMS.CustomConfig;
import tv.accedo.astro.service.AppEnvManager;
import tv.accedo.astro.service.crash.CrashReporter;
import tv.accedo.astro.service.config.AppConfig;

/**
 * Creates and helps setup OkHttp clients
 */
public class HttpClientFactory {

    public static OkHttpClient.Builder createBuilder(HttpLoggingInterceptor.Level logLevel) {

        OkHttpClient.Builder builder = new OkHttpClient.Builder();

        CustomConfig customConfig = AppConfig.getInstance().getCustomConfig();
        if(customConfig != null){
            // Config and VPN state are read once, when the builder is made; a null config or an
            // active VPN keeps the system DNS, and a VPN that comes up later does not affect
            // clients already built.
            if (customConfig.isCustomDns() && !HttpClientFactory.isVpnActive()) {
                builder.dns(new CustomDnsResolver());
            }
        }

        // Each log line is handed to CrashReporter.logMessage instead of being printed directly.
        HttpLoggingInterceptor loggingInterceptor = new HttpLoggingInterceptor(CrashReporter::logMessage);
        loggingInterceptor.setLevel(logLevel);

        builder.addInterceptor(loggingInterceptor);

        // In the development environment every backend is the local server: only the scheme,
        // host and port of each request change.
        if (AppEnvManager.getLocalServer() != null) {
            // getLocalServer must hold a URL that HttpUrl.parse accepts; otherwise localServer is
            // null and the first request fails inside the interceptor.
            final HttpUrl localServer = HttpUrl.parse(AppEnvManager.getLocalServer());
            builder.addInterceptor(chain -> {
                Request request = chain.request();
                // Path, query and fragment are kept. Example: an https request on port 443 to a
                // backend host, with a local server on http port 8080, goes out as http to the
                // local host on port 8080 with the same path and query.
                HttpUrl url = request.url().newBuilder().scheme(localServer.scheme())
                        .host(localServer.host()).port(localServer.port()).build();
                // Feed queries sent through encoded query maps keep '|', '{' and '}' raw; the
                // local server's URI parser refuses them, so they go percent-encoded.
                String target = url.toString().replace("|", "%7C").replace("{", "%7B").replace("}", "%7D");
                // Request.Builder.url(String) parses the rewritten string again.
                return chain.proceed(request.newBuilder().url(target).build());
            });
        }

        return enableModernTls(builder);
    }

    public static OkHttpClient.Builder createDefaultBuilder() {
        // BASIC level logs only request lines and response status for every client built from
        // this method.
        return createBuilder(HttpLoggingInterceptor.Level.BASIC);
    }

    public static OkHttpClient buildClient() {
        return com.mireto.a.a_2.a(createDefaultBuilder());
    }

    public static OkHttpClient buildClientFrom(OkHttpClient.Builder builder) {
        return com.mireto.a.a_2.a(builder);
    }

    private static OkHttpClient.Builder enableModernTls(OkHttpClient.Builder builder) {
        // Only API 19 exactly gets the custom TLS setup; on every other version the builder is
        // returned as given.
        if (android.os.Build.VERSION.SDK_INT == android.os.Build.VERSION_CODES.KITKAT) {
            try {
                SSLContext sc = SSLContext.getInstance("TLS");
                // Null arguments make the context use the platform's default key managers, trust
                // managers and random source.
                sc.init(null, null, null);

                TrustManagerFactory trustManagerFactory = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
                trustManagerFactory.init((KeyStore)null);
                TrustManager[] trustManagers = trustManagerFactory.getTrustManagers();
                // OkHttp's sslSocketFactory(factory, trustManager) needs the single
                // X509TrustManager; any other shape is thrown and ends in the catch below.
                if (trustManagers.length != 1 || !(trustManagers[0] instanceof X509TrustManager)) {
                    throw new IllegalStateException("Unexpected default trust managers:" + Arrays.toString(trustManagers));
                }
                X509TrustManager trustManager = (X509TrustManager) trustManagers[0];

                Tls12SocketFactory socketFactory = new Tls12SocketFactory(sc.getSocketFactory());
                builder.sslSocketFactory(socketFactory, trustManager);

                ConnectionSpec cs = new ConnectionSpec.Builder(ConnectionSpec.MODERN_TLS)
                        .tlsVersions(TlsVersion.TLS_1_2)
                        .build();
                List<ConnectionSpec> specs = new ArrayList<>();
                specs.add(cs);
                // OkHttp tries these specs in order: TLS 1.2 first, then COMPATIBLE_TLS for older
                // servers, and CLEARTEXT, without which plain http URLs would be refused.
                specs.add(ConnectionSpec.COMPATIBLE_TLS);
                specs.add(ConnectionSpec.CLEARTEXT);

                builder.connectionSpecs(specs);
            } catch (Exception e) {
                android.util.Log.v("\ud83d\udd34 TLS issue", e.getLocalizedMessage());
                Crashlytics.log(0, "\ud83d\udd34 TLS issue", e.getLocalizedMessage());
            }
        }

        return builder;
    }

    public static OkHttpClient.Builder addCacheInterceptor(OkHttpClient.Builder builder){
        // 10 * 1024 * 1024 is 10,485,760 bytes, kept in a "responses" folder under the app cache
        // dir; builder.cache replaces any cache set earlier, including one from
        // addOfflineCacheInterceptors.
        return builder.cache(new Cache(new File(BaseApplication.getInstance().getCacheDir(), "responses"), 10 * 1024 * 1024));
    }

    public static OkHttpClient.Builder addOfflineCacheInterceptors(OkHttpClient.Builder builder){
        // The network interceptor rewrites Cache-Control on responses fresh from the server so
        // they get stored, and the application interceptor switches requests to cache-only while
        // offline; a separate "responsesModifier" folder keeps this cache apart from the one
        // addCacheInterceptor uses.
        return builder
                .addNetworkInterceptor(new OnlineCacheInterceptor())
                .addInterceptor(new OfflineCacheInterceptor())
                .cache(new Cache(new File(BaseApplication.getInstance().getCacheDir(), "responsesModifier"), 10 * 1024 * 1024));
    }

    public static OkHttpClient.Builder addRetryInterceptor(OkHttpClient.Builder builder){
        // RetryInterceptor reads its retry count when constructed, so the value current when this
        // method runs is used.
        return builder.addInterceptor(new RetryInterceptor());
    }

    // Treats an active tun0 or ppp0 interface as a VPN connection
    public static boolean isVpnActive() {
        // Names of interfaces that are up are collected; any exception leaves the list empty, so
        // the result is then false.
        List<String> interfaceNames = new ArrayList<>();
        try {
            List<NetworkInterface> interfaces = Collections.list(NetworkInterface.getNetworkInterfaces());
            for (NetworkInterface networkInterface : interfaces) {
                if (networkInterface.isUp())
                    interfaceNames.add(networkInterface.getName());
            }
        } catch (Exception ex) {
        }

        return interfaceNames.contains("tun0") || interfaceNames.contains("ppp0");
    }
}
