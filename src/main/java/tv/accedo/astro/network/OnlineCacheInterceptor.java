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
        // 600 s is ten minutes.
        this.maxAgeSeconds = 600;
    }

    public OnlineCacheInterceptor(int maxAgeSeconds){
        this.maxAgeSeconds = maxAgeSeconds;
    }

    @Override
    public Response intercept(Interceptor.Chain chain) throws IOException {

        Response originalResponse = chain.proceed(chain.a());
        Response.Builder responseBuilder = originalResponse.i();

        // This Cache-Control value marks the response fresh for maxAgeSeconds once it is stored.
        responseBuilder
                .a("Cache-Control", "public, max-age=" + maxAgeSeconds);

        Response responseAfterRewrite = responseBuilder.a();

        return responseAfterRewrite;
    }
}
