// Stand-in for hu.accedo.commons (the maker's library, not served): base of an AppGrid client, holding the server URL, application key and user id.
package hu.accedo.commons.appgrid.client;

import hu.accedo.commons.appgrid.AppGridApi;

public abstract class BaseAppGridClient implements AppGridApi {

    private final String baseUrl;
    private final String appKey;
    private final String userId;

    public BaseAppGridClient(String baseUrl, String appKey, String userId) {
        this.baseUrl = baseUrl;
        this.appKey = appKey;
        this.userId = userId;
    }
}
