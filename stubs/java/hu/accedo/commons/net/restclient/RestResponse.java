// Stand-in for hu.accedo.commons (the maker's library, not served): an HTTP response (code, headers, body) with text, parser and Gson readers.
package hu.accedo.commons.net.restclient;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.List;
import java.util.Map;

import hu.accedo.commons.net.Parser;
import hu.accedo.commons.net.ThrowingParser;

public abstract class RestResponse {

    private final String url;

    public RestResponse(String url) {
        this.url = url;
    }

    public String getUrl() {
        return url;
    }

    public abstract int getCode();

    public abstract String getText();

    public abstract byte[] getRawResponse();

    public abstract boolean isSuccess();

    public abstract Map<String, List<String>> getHeaders();

    public abstract <T> T getParsedText(Parser<RestResponse, T> parser);

    public abstract <T, E extends Exception> T getParsedText(ThrowingParser<RestResponse, T, E> parser) throws E;

    public abstract <T> T getGsonParsedText(Class<T> clazz);

    public abstract <T> T getGsonParsedText(TypeToken<T> token);

    public abstract <T> T getGsonParsedText(Gson gson, TypeToken<T> token);
}
