/*
 * Gson deserializer for DataUsagePackage. A fresh Gson first parses the whole object into a
 * private subclass. If an allowances key exists, that array is parsed a second time into
 * DataUsageAllowance objects and stored through setAllowanceList.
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

public class DataUsagePackageDeserializer implements JsonDeserializer<DataUsagePackage> {

    @Override
    public DataUsagePackage deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context) throws JsonParseException {
        Gson gson = new Gson();
        // The plain new Gson has no adapters registered, so fields are filled by reflection and
        // this deserializer is not re-entered.
        DataUsagePackage dataUsagePackage = gson.fromJson(json, DataUsagePackage2.class);
        // getAsJsonObject throws if json is not an object. An allowances value that is present but
        // not an array makes getAsJsonArray throw.
        if (json.getAsJsonObject().has("allowances")) {
            dataUsagePackage.setAllowanceList((List<DataUsageAllowance>) gson.fromJson(json.getAsJsonObject().get("allowances").getAsJsonArray(), new TypeToken<ArrayList<DataUsageAllowance>>() {
            }.getType()));
        }
        return dataUsagePackage;
    }

    /**
     * Empty private subclass, used only as the parse target above.
     */
    private class DataUsagePackage2 extends DataUsagePackage {
    }
}
