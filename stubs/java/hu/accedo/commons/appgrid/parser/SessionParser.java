// Stand-in for hu.accedo.commons (the maker's library, not served): reads AppGrid's /session answer {"sessionKey": "...", "expiration": "yyyyMMdd'T'HH:mm:ssZ"} into the key and its expiry in epoch milliseconds.
package hu.accedo.commons.appgrid.parser;

import android.util.Pair;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.text.SimpleDateFormat;
import java.util.Locale;

import hu.accedo.commons.appgrid.model.AppGridException;
import hu.accedo.commons.net.ThrowingParser;
import hu.accedo.commons.net.restclient.RestResponse;

public class SessionParser implements ThrowingParser<RestResponse, Pair<String, Long>, AppGridException> {

    private static final String EXPIRATION_FORMAT = "yyyyMMdd'T'HH:mm:ssZ";

    /**
     * Any body without a session key and a readable expiration throws NO_RESPONSE.
     */
    @Override
    public Pair<String, Long> parse(RestResponse response) throws AppGridException {
        try {
            JsonObject root = new JsonParser().parse(response.getText()).getAsJsonObject();
            JsonElement key = root.get("sessionKey");
            JsonElement expiration = root.get("expiration");
            long expiresAt = new SimpleDateFormat(EXPIRATION_FORMAT, Locale.US)
                    .parse(expiration.getAsString()).getTime();
            return new Pair<>(key.getAsString(), expiresAt);
        } catch (Exception e) {
            throw new AppGridException(AppGridException.StatusCode.NO_RESPONSE);
        }
    }
}
