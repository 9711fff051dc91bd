// Stand-in for hu.accedo.commons (the maker's library, not served): reads an AppGrid JSON object (metadata, assets) into a key/value map; non-string values are kept as their JSON text.
package hu.accedo.commons.appgrid.parser;

import com.google.gson.JsonElement;
import com.google.gson.JsonParser;
import com.google.gson.JsonSyntaxException;

import java.util.HashMap;
import java.util.Map;

import hu.accedo.commons.appgrid.model.AppGridException;
import hu.accedo.commons.net.ThrowingParser;
import hu.accedo.commons.net.restclient.RestResponse;

public class MapParser implements ThrowingParser<RestResponse, Map<String, String>, AppGridException> {

    /**
     * A body that is not a JSON object throws JsonSyntaxException.
     */
    @Override
    public Map<String, String> parse(RestResponse response) throws AppGridException {
        String text = response.getText();
        JsonElement root = new JsonParser().parse(text == null ? "" : text);
        if (!root.isJsonObject()) {
            throw new JsonSyntaxException("Expected a JSON object from " + response.getUrl());
        }
        Map<String, String> map = new HashMap<>();
        for (Map.Entry<String, JsonElement> entry : root.getAsJsonObject().entrySet()) {
            JsonElement value = entry.getValue();
            if (value.isJsonNull()) {
                map.put(entry.getKey(), null);
            } else if (value.isJsonPrimitive()) {
                map.put(entry.getKey(), value.getAsString());
            } else {
                map.put(entry.getKey(), value.toString());
            }
        }
        return map;
    }
}
