/*
 * Lets OkHttp's cache answer requests while the device is offline. When no active network is
 * connected or connecting, the request's Cache-Control becomes public, only-if-cached with
 * max-stale, so a stored response up to maxStaleSeconds old is accepted; online requests pass
 * through unchanged. OkHttp answers an only-if-cached request that has nothing stored with a 504
 * response.
 */
package tv.accedo.astro.network;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import java.io.IOException;

import okhttp3.Interceptor;
import okhttp3.Request;
import okhttp3.Response;

import tv.accedo.astro.application.BaseApplication;

/**
 * Offline Cache Interceptor
 */
public class OfflineCacheInterceptor implements Interceptor {

    private final int maxStaleSeconds;

    public OfflineCacheInterceptor(){
        // 604800 seconds is 7 × 24 × 3600, one week.
        this.maxStaleSeconds = 604800;
    }

    public OfflineCacheInterceptor(int maxStaleSeconds){
        this.maxStaleSeconds = maxStaleSeconds;
    }

    private boolean isNetworkAvailable() {
        try {
            ConnectivityManager connectivityManager = (ConnectivityManager) BaseApplication.getAppContext().getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
            return activeNetworkInfo != null && activeNetworkInfo.isConnectedOrConnecting();
        } catch (Exception e) {
            // Any failure, such as a missing app context or connectivity service, counts as
            // offline.
            return false;
        }

    }

    @Override
    public Response intercept(Interceptor.Chain chain) throws IOException {
        Request request = chain.request();

        if (!isNetworkAvailable()){
            request = request.newBuilder()
                    .header("Cache-Control", "public, only-if-cached, max-stale=" + maxStaleSeconds)
                    .build();
        }

        return chain.proceed(request);


    }
}
