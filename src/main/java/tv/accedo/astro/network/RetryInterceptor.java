/*
 * Resends a request whose response is not successful, up to a count read from the "retry" entry of
 * the AppConfig metadata, with every attempt forced past the cache.
 */
package tv.accedo.astro.network;

import android.text.TextUtils;
import android.util.Log;

import java.io.IOException;

import okhttp3.CacheControl;
import okhttp3.Interceptor;
import okhttp3.Request;
import okhttp3.Response;

import tv.accedo.astro.service.config.AppConfig;

public class RetryInterceptor implements Interceptor {
    /**
     * Stays 0 when the metadata, the "retry" entry or a valid integer is missing, which gives a
     * single attempt.
     */
    private int maxRetries = 0;

    public RetryInterceptor() {
        if (AppConfig.getInstance().getMetadata() != null) {
            String retry = (String) AppConfig.getInstance().getMetadata().get("retry");
            if(!TextUtils.isEmpty(retry)) {
                try {
                    maxRetries = Integer.valueOf(retry);
                } catch (NumberFormatException ignored){}
            }
        }
    }

    @Override
    public Response intercept(Interceptor.Chain chain) throws IOException {
        try {
            Request request = chain.request();
            // FORCE_NETWORK makes every attempt, the first included, skip OkHttp's cache.
            request = request.newBuilder().cacheControl(CacheControl.FORCE_NETWORK).build();
            Response response = chain.proceed(request);
            int count = 0;
            // Responses outside the 2xx range count as failures. Example: with "retry" set to "2"
            // and three failures in a row, the request is sent three times and the third response
            // is returned.
            while (!response.isSuccessful() && count < maxRetries) {
                count++;
                // Closing the failed body releases its connection before the next attempt.
                response.body().close();
                Log.w("ResponseInterceptor", "request failed " + count + " times, request: " + request.url().toString() + ", code: " + response.code());
                response = chain.proceed(request);
            }
            return response;
        } catch (IllegalStateException e) {
            // OkHttp throws IllegalStateException when proceed is misused, for example when a
            // network interceptor calls it twice; wrapping it lets callers see an ordinary
            // IOException.
            throw new IOException(e);
        }
    }
}
