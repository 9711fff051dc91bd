/*
 * Gson deserializer for DataUsageResponse. A fresh Gson parses the whole object into the private
 * DataUsageResponse2 subclass, and that object is returned.
 */
package tv.accedo.astro.network.responses;

import com.google.gson.Gson;
import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonParseException;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

public class DataUsageResponseDeserializer implements JsonDeserializer<DataUsageResponse> {

    @Override
    public DataUsageResponse deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context) throws JsonParseException {
        Gson gson = new Gson();
        // This plain Gson has no adapters registered, so nested packages are parsed by reflection
        // and not by DataUsagePackageDeserializer.
        DataUsageResponse dataUsageResponse = gson.fromJson(json, DataUsageResponse2.class);
        // getAsJsonObject throws for an element that is not an object. A packages value that is
        // not an array makes getAsJsonArray throw.
        if (json.getAsJsonObject().has("packages")) {
            List<DataUsagePackage> usagePackages = (List<DataUsagePackage>) gson.fromJson(json.getAsJsonObject().get("packages").getAsJsonArray(), new TypeToken<ArrayList<DataUsagePackage>>() {
            }.getType());

        }
        return dataUsageResponse;
    }

    /**
     * Empty subclass, used only as the parse target above.
     */
    private class DataUsageResponse2 extends DataUsageResponse {

    }
}
