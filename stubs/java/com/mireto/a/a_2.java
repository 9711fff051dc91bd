// Stand-in for the network-acceleration SDK's OkHttp hook (not served; its proxy is native and
// nothing starts the SDK): HttpClientFactory hands it the client builder, and it builds the client
// as it is, with no acceleration.
package com.mireto.a;

import okhttp3.OkHttpClient;

public final class a_2 {

    private a_2() {
    }

    public static OkHttpClient a(OkHttpClient.Builder builder) {
        return builder.build();
    }
}
