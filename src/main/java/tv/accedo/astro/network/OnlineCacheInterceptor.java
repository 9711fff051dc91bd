/*
 * Overwrites the Cache-Control header of each response with public, max-age, so OkHttp's cache
 * stores it and serves it as fresh for maxAgeSeconds whatever the server sent. Added as a network
 * interceptor, it sees only responses that come from the network.
 */
package tv.accedo.astro.network;

import java.io.IOException;

import okhttp3.Interceptor;
import okhttp3.Response;

/**
 * Online Cache Interceptor
 */
public class OnlineCacheInterceptor implements Interceptor {

    private final int maxAgeSeconds;

    public OnlineCacheInterceptor(){
        // 600 seconds is ten minutes.
        this.maxAgeSeconds = 600;
    }

    public OnlineCacheInterceptor(int maxAgeSeconds){
        this.maxAgeSeconds = maxAgeSeconds;
    }

    @Override
    public Response intercept(Interceptor.Chain chain) throws IOException {

        Response originalResponse = chain.proceed(chain.request());
        Response.Builder responseBuilder = originalResponse.newBuilder();

        responseBuilder
                .header("Cache-Control", "public, max-age=" + maxAgeSeconds);

        Response responseAfterRewrite = responseBuilder.build();

        return responseAfterRewrite;
    }
}
