/*
 * Declares ThePlatform feed access. One call returns a SuperProgram as an Observable, and the
 * others report products or raw JSON through ResponseHandler callbacks.
 */
package tv.accedo.astro.repository;

import com.google.gson.JsonObject;

import hu.accedo.commons.callback.ResponseHandler;

import java.util.List;
import java.util.Map;

import rx.Observable;

import tv.accedo.astro.common.model.appgrid.ThePlatformConfig;
import tv.accedo.astro.common.model.programs.Product;
import tv.accedo.astro.common.model.programs.SuperProgram;

public interface ThePlatformRepository2 {

    Observable<SuperProgram> fetchFeedPrograms(ThePlatformConfig.Feed feed, boolean filter);

    /**
     * Extra query parameters come in as a map, and noCache asks the fetch to skip any cached copy.
     */
    void fetchJson(String url, Map<String, String> morParams, final boolean noCache, final ResponseHandler<JsonObject> responseListener);

    void fetchFeedProducts(final ThePlatformConfig.Feed feed, boolean noCache, final ResponseHandler<List<Product>> responseListener);

    void fetchFeedJson(final ThePlatformConfig.Feed feed, boolean noCache, final ResponseHandler<JsonObject> responseListener);
}
