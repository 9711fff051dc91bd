/*
 * HTTP client for AppGrid built on OkHttp, in which each GET and event is tied to a session key
 * from fetchSessionKey. That key is cached in sessionCache with an expiry time, and sessionLock
 * lets only one thread refresh it at a time while others wait and then reuse the result.
 * getMetadata and getAssets hand this client to AppGridRequest, while getApplicationStatus builds
 * its call through sendGet and parses the reply itself. Events are posted asynchronously on a
 * separate client, and mock mode swaps the three GET URLs for fixed ones.
 */
package tv.accedo.astro.service.implementation;

import android.content.Context;
import android.os.ConditionVariable;
import android.text.TextUtils;
import android.util.Pair;

import hu.accedo.commons.appgrid.client.BaseAppGridClient;
import hu.accedo.commons.appgrid.model.AppGridException;
import hu.accedo.commons.appgrid.model.ApplicationStatus;
import hu.accedo.commons.appgrid.parser.ApplicationStatusParser;
import hu.accedo.commons.appgrid.parser.MapParser;
import hu.accedo.commons.appgrid.parser.SessionParser;
import hu.accedo.commons.net.restclient.RestClient;
import hu.accedo.commons.net.restclient.RestResponse;

import java.io.IOException;
import java.util.Map;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import tv.accedo.astro.application.BaseApplication;
import tv.accedo.astro.network.HttpClientFactory;
import tv.accedo.astro.network.responses.AppGridResponse;
import tv.accedo.astro.service.AppEnvManager;

/**
 * HTTP client for the AppGrid server.
 */
public class AppGridClient extends BaseAppGridClient {

    private OkHttpClient httpClient;
    private String baseUrl;
    private String appKey;
    private String userId;
    /**
     * Starts open (true) so the first caller does not block. It is closed while a refresh runs and
     * reopened in fetchSessionKey's finally block.
     */
    private ConditionVariable sessionLock = new ConditionVariable(true);
    /**
     * Holds the session key and, in second, an instant compared against System.currentTimeMillis()
     * to decide whether the key is still usable.
     */
    private Pair<String, Long> sessionCache;
    private long sessionTtlMillis;

    public AppGridClient(String baseUrl, String appKey, String userId) {
        super(baseUrl, appKey, userId);
        this.baseUrl = baseUrl;
        this.appKey = appKey;
        this.userId = userId;
        // 900000 ms is 15 minutes.
        this.sessionTtlMillis = 900000L;
    }

    @Override
    public void onApplicationStart(Context context) throws AppGridException {
        sendEvent("{\"eventType\":\"START\"}");
    }

    @Override
    public void onApplicationQuit(Context context) throws AppGridException {

        // The counter is reset once sendEvent returns, which happens after the POST is enqueued,
        // not after it is delivered. If sendEvent throws for a missing session key, the reset is
        // skipped.
        sendEvent(String.format("{\"eventType\":\"QUIT\",\"retentionTime\":\"%1$s\"}", BaseApplication.getInstance().getSessionSeconds()));
        BaseApplication.getInstance().resetSessionSeconds();
    }

    @Override
    public Map<String, String> getMetadata(Context context) throws AppGridException {

        String metadataUrl = baseUrl + "/metadata/";

        // In mock mode the whole URL is replaced and baseUrl is ignored.
        if (AppEnvManager.isMockAppGridAPI()) {
            metadataUrl = "http://mock-appgrid.example/metadata";
        }

        return new AppGridRequest(this, context, metadataUrl).fetch(new MapParser());
    }

    @Override
    public Map<String, String> getAssets(Context context) throws AppGridException {

        String assetUrl = baseUrl + "/asset";

        if (AppEnvManager.isMockAppGridAPI()) {
            assetUrl = "http://mock-appgrid.example/asset";
        }

        return new AppGridRequest(this, context, assetUrl).fetch(new MapParser());
    }

    @Override
    public ApplicationStatus getApplicationStatus(Context context) throws AppGridException {

        String statusUrl = baseUrl + "/status";

        if (AppEnvManager.isMockAppGridAPI()) {
            statusUrl = "http://mock-appgrid.example/status";
        }

        try {

            // sendGet obtains the session key first, so this may wait for a refresh; execute()
            // then runs synchronously on the caller's thread.
            Call call = sendGet(statusUrl);
            Response response = call.execute();
            // Only 200, 204 and 304 are parsed. Any other code closes the response and raises
            // NO_RESPONSE, the same code used for an IOException.
            if (response.code() == 200
                    || response.code() == 204
                    || response.code() == 304) {
                RestResponse result = new AppGridResponse(response, statusUrl, "", RestClient.LogLevel.NORMAL);
                return result.getParsedText(new ApplicationStatusParser());
            } else {
                response.close();
                throw new AppGridException(AppGridException.StatusCode.NO_RESPONSE);
            }
        } catch (IOException e) {
            throw new AppGridException(AppGridException.StatusCode.NO_RESPONSE);
        }

    }

    /**
     * Returns current session key.
     */
    private String fetchSessionKey() throws AppGridException {

        // The check and the close() happen under the monitor so that two threads cannot both find
        // the cache stale and both start a refresh. A thread arriving mid-refresh waits in block()
        // until the lock reopens, then rechecks the cache.
        synchronized (this) {
            sessionLock.block();

            // Example: with an expiry of 1,000,000 and a current time of 999,999, the cached key
            // is returned. At 1,000,000 the key counts as expired and a new one is fetched.
            if (sessionCache != null && sessionCache.second > System.currentTimeMillis()) {
                return sessionCache.first;
            }

            sessionLock.close();
        }

        try {

            final String sessionUrl = baseUrl + "/session";

            // The session request authenticates with the application key and user id headers
            // rather than with X-Session.
            Request request = new Request.Builder()
                    .header("X-Application-Key", appKey)
                    .header("X-User-Id", userId)
                    .url(sessionUrl)
                    .build();

            final Exception[] exceptions = new Exception[1];

            // True means the request is still pending. Each callback sets it to false, which
            // releases the loop below.
            final AtomicBoolean finished = new AtomicBoolean(true);

            getHttpClient().newCall(request).enqueue(new Callback() {
                @Override
                public void onFailure(Call call, IOException e) {
                    exceptions[0] = e;
                    finished.set(false);
                }

                @Override
                public void onResponse(Call call, Response response) {

                    if (response.code() == 200 || response.code() == 204
                            || response.code() == 304) {

                        RestResponse result = new AppGridResponse
                                (response, sessionUrl, "", RestClient.LogLevel.NORMAL);
                        try {
                            // The parsed session replaces the cache directly from OkHttp's
                            // callback thread.
                            sessionCache = result.getParsedText
                                    (new SessionParser());
                        } catch (AppGridException e) {
                            exceptions[0] = e;
                        }
                    } else {
                        response.close();
                        exceptions[0] = new AppGridException(AppGridException.StatusCode.NO_RESPONSE);
                    }
                    finished.set(false);
                }
            });

            // wait until the asynchronous call has completed
            while (finished.get()) ;

            // An AppGridException is rethrown as is. Any other recorded exception, such as an
            // IOException, falls to the generic catch and becomes NO_RESPONSE.
            if (exceptions[0] != null) {
                if (exceptions[0] instanceof AppGridException) {
                    throw (AppGridException) exceptions[0];
                } else if (exceptions[0] instanceof Exception) {
                    throw exceptions[0];
                }
            }

        } catch (AppGridException e) {
            throw e;
        } catch (Exception e) {
            throw new AppGridException(AppGridException.StatusCode.NO_RESPONSE);
        } finally {
            // Reopening on every path releases the waiting threads. After a failed refresh they
            // find the cache still stale and each attempts its own refresh.
            sessionLock.open();
        }

        return sessionCache.first;

    }

    /**
     * Returns the current http client.
     */
    private OkHttpClient getHttpClient() {

        // Built on first use and shared by sendGet and the session request; sendEvent builds its
        // own client.
        if (httpClient == null) {
            httpClient = HttpClientFactory.buildClient();
        }

        return httpClient;
    }

    /**
     * Creates a call for the given url carrying the current session key.
     */
    Call sendGet(String url) throws AppGridException {

        // The session key is fetched while the request is built, so an AppGridException can be
        // thrown before any call exists. The returned Call has not been executed yet.
        Request request = new Request.Builder()
                .header("X-Session", fetchSessionKey())
                .url(url)
                .build();

        return getHttpClient().newCall(request);

    }

    /**
     * Sends an application event to the server.
     */
    public void sendEvent(String body) throws AppGridException {

        String sessionKey = fetchSessionKey();

        // A null or empty key stops the event before any network call is made.
        if (TextUtils.isEmpty(sessionKey)) {
            throw new AppGridException(AppGridException.StatusCode.NO_RESPONSE);
        }

        // A new client with 30-second read and connect timeouts is built for every event.
        OkHttpClient client = HttpClientFactory.buildClientFrom(HttpClientFactory.createDefaultBuilder()
                .readTimeout(30000L, TimeUnit.MILLISECONDS)
                .connectTimeout(30000L, TimeUnit.MILLISECONDS)
        );

        RequestBody postBody = RequestBody.create(MediaType.parse("application/json; charset=utf-8"), body);

        // Events carry the session key as a query parameter instead of the X-Session header.
        String appgridUrl = baseUrl + "/event/log?sessionKey=" + sessionKey;

        // enqueue returns at once and failures are ignored, so sendEvent only throws for
        // session-key problems.
        client.newCall(new Request.Builder()
                .url(appgridUrl)
                .header("Content-Type", "application/json")
                .post(postBody)
                .build())
                .enqueue(new Callback() {
                    @Override
                    public void onFailure(Call e, IOException e1) {

                    }

                    @Override
                    public void onResponse(Call e, Response response) throws IOException {
                        response.close();
                    }
                });
    }

    public String getSessionKey() {

        try {
            return fetchSessionKey();
        } catch (Exception e) {
            // On any failure this falls back to the last cached key, even an expired one, or to
            // null if no session was ever fetched.
            return sessionCache != null ? sessionCache.first : null;
        }

    }
}
