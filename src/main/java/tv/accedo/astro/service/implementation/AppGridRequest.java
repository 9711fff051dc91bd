package tv.accedo.astro.service.implementation;

import android.content.Context;

import hu.accedo.commons.appgrid.model.AppGridException;
import hu.accedo.commons.net.ThrowingParser;
import hu.accedo.commons.net.restclient.RestClient;
import hu.accedo.commons.net.restclient.RestResponse;

import java.io.IOException;

import okhttp3.Response;

import tv.accedo.astro.network.responses.AppGridResponse;

/**
 * One GET to an AppGrid URL, sent through the client so it carries the current session key.
 */
class AppGridRequest {

    private final AppGridClient client;
    private final String url;

    AppGridRequest(AppGridClient client, Context context, String url) {
        this.client = client;
        this.url = url;
    }

    /**
     * Same rule as AppGridClient.getApplicationStatus: 200, 204 and 304 are parsed; any other
     * code, or an IOException, becomes NO_RESPONSE.
     */
    <T> T fetch(ThrowingParser<RestResponse, T, AppGridException> parser) throws AppGridException {
        try {
            Response response = client.sendGet(url).execute();
            if (response.code() == 200
                    || response.code() == 204
                    || response.code() == 304) {
                RestResponse result = new AppGridResponse(response, url, "", RestClient.LogLevel.NORMAL);
                return result.getParsedText(parser);
            } else {
                response.close();
                throw new AppGridException(AppGridException.StatusCode.NO_RESPONSE);
            }
        } catch (IOException e) {
            throw new AppGridException(AppGridException.StatusCode.NO_RESPONSE);
        }
    }
}
