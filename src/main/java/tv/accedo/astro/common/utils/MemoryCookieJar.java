package tv.accedo.astro.common.utils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import okhttp3.Cookie;
import okhttp3.CookieJar;
import okhttp3.HttpUrl;

/**
 * Cookies live only in memory and are lost when the process ends.
 */
public class MemoryCookieJar implements CookieJar {
    private final HashMap<HttpUrl, List<Cookie>> cookieStore = new HashMap<>();

    public MemoryCookieJar() {
    }

    @Override
    public void saveFromResponse(HttpUrl url, List<Cookie> cookies) {
        // Keyed by exact URL. A new response for the same URL replaces all of its cookies, and
        // cookies are returned only for that same URL.
        cookieStore.put(url, cookies);
    }

    @Override
    public List<Cookie> loadForRequest(HttpUrl url) {
        List<Cookie> cookies = cookieStore.get(url);
        // Unknown URLs get an empty list, since OkHttp expects a non-null result.
        return cookies != null ? cookies : new ArrayList<Cookie>();
    }
}
