/*
 * Adapts an OkHttp Response to the RestResponse interface. The constructor copies the status code,
 * body bytes, headers and charset once, and each getter then returns those stored values. Success
 * means status 200 or 204. The parse methods either hand this object to a supplied parser or
 * decode the stored bytes with the stored charset through Gson; on any failure they log the
 * exception and return null.
 */
package tv.accedo.astro.network.responses;

import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import hu.accedo.commons.tools.StringTools;
import hu.accedo.commons.net.ThrowingParser;
import hu.accedo.commons.net.restclient.RestClient;
import hu.accedo.commons.net.restclient.RestResponse;

import java.net.HttpURLConnection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import okhttp3.Response;

public class AppGridResponse extends RestResponse {

    /**
     * -1 marks an unknown status. It stays -1 when reading the code throws, and it is set to -1
     * again when the body cannot be read.
     */
    private int code = -1;
    private String url;
    private String charset;
    private byte[] response;
    private Map<String, List<String>> headers;

    /**
     * This constructor stores only the URL. Code stays -1 and response, charset and headers stay
     * null, so isSuccess is false and the Gson methods log an exception and return null.
     */
    public AppGridResponse(String url) {
        super(url);
        this.url = url;
    }

    @Override
    public int getCode() {
        return code;
    }

    @Override
    public String getText() {
        return StringTools.fromBytes(response, charset, (String) null);
    }

    @Override
    public byte[] getRawResponse() {
        return response;
    }

    @Override
    public boolean isSuccess() {
        // Only 200 and 204 count as success; any other code, including -1, does not.
        return code == HttpURLConnection.HTTP_OK || code == HttpURLConnection.HTTP_NO_CONTENT;
    }

    @Override
    public String getUrl() {
        return url;
    }

    @Override
    public Map<String, List<String>> getHeaders() {
        return headers;
    }

    public AppGridResponse(Response okHttpResponse, String url, String charset, RestClient.LogLevel appLogLevel) {
        this(url);
        this.url = url;
        this.charset = charset;
        // A null or empty charset falls back to UTF-8, so instances built by this constructor
        // always have a charset name to decode with.
        if (TextUtils.isEmpty(this.charset)) {
            this.charset = "UTF-8";
        }
        try {
            // A failure here is swallowed and code stays -1.
            this.code = okHttpResponse.code();
        } catch (Exception e) {

        }
        // Reading the body is retried once on failure
        try {
            this.response = okHttpResponse.body().bytes();
        } catch (Exception e) {
            try {
                this.response = okHttpResponse.body().bytes();
            } catch (Exception ex) {
                // If both reads fail, the first read's exception is logged and code is forced to
                // -1. isSuccess then reports failure even when the server sent 200, and response
                // stays null.
                hu.accedo.commons.logging.Logger.log(e);
                this.code = -1;
            }
        }
        // A null response or a null header set gives an empty map instead of null, so getHeaders
        // never returns null for instances built here.
        if (okHttpResponse!=null&&okHttpResponse.headers()!=null){

            // The headers are copied into a new HashMap, so adding or removing keys in the
            // returned map does not touch the OkHttp response.
            this.headers = new HashMap<String, List<String>>(okHttpResponse.headers().toMultimap());
        }else {
            this.headers = new HashMap<String, List<String>>();
        }

    }

    @Override
    public <T> T getParsedText(hu.accedo.commons.net.Parser<RestResponse, T> parser) {
        return parser.parse(this);
    }

    @Override
    public <T, E extends Exception> T getParsedText(ThrowingParser<RestResponse, T, E> parser) throws E {
        return parser.parse(this);
    }

    @Override
    public <T> T getGsonParsedText(Class<T> clazz) {
        try {
            // Decodes the stored bytes with the stored charset. A null body, an unknown charset or
            // malformed JSON is logged and yields null instead of throwing.
            return new Gson().fromJson(new String(response, charset), clazz);
        } catch (Exception e) {
            hu.accedo.commons.logging.Logger.log(e);
            return null;
        }
    }

    @Override
    public <T> T getGsonParsedText(TypeToken<T> token) {
        // Delegates to the Gson overload below with a plain new Gson that has no type adapters
        // registered.
        return getGsonParsedText(new Gson(), token);
    }

    @Override
    public <T> T getGsonParsedText(Gson gson, TypeToken<T> token) {
        try {
            return gson.fromJson(new String(response, charset), token.getType());
        } catch (Exception e) {
            hu.accedo.commons.logging.Logger.log(e);
            return null;
        }
    }

}
