/*
 * Gson deserializer for EntertainmentProgram. A fresh Gson parses the object, and the listings
 * array is then handled separately and handed to the program.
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

import tv.accedo.astro.common.model.programs.EntertainmentProgram;
import tv.accedo.astro.common.model.programs.ChannelListing;

public class StationProgramDeserializer implements JsonDeserializer<EntertainmentProgram> {

    @Override
    public EntertainmentProgram deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context) throws JsonParseException {
        Gson gson = new Gson();
        // The new Gson has no adapters registered, so this nested parse does not recurse into this
        // deserializer even though the target type is EntertainmentProgram. getAsJsonObject below
        // throws if json is not an object.
        EntertainmentProgram program = gson.fromJson(json, EntertainmentProgram.class);
        // Listings are parsed again as ChannelListing and passed to setListings. Without the key,
        // setListings is not called.
        if (json.getAsJsonObject().has("listings")) {
            program.setListings((List<ChannelListing>) gson.fromJson(json.getAsJsonObject().get("listings").getAsJsonArray(), new TypeToken<ArrayList<ChannelListing>>() {
            }.getType()));
        }
        return program;
    }

}
