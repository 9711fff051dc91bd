// Stand-in for hu.accedo.commons (the maker's library, not served): reads AppGrid's /status answer {"status": "ACTIVE" | "MAINTENANCE"}.
package hu.accedo.commons.appgrid.parser;

import com.google.gson.JsonElement;
import com.google.gson.JsonParser;
import com.google.gson.JsonSyntaxException;

import hu.accedo.commons.appgrid.model.AppGridException;
import hu.accedo.commons.appgrid.model.ApplicationStatus;
import hu.accedo.commons.net.ThrowingParser;
import hu.accedo.commons.net.restclient.RestResponse;

public class ApplicationStatusParser implements ThrowingParser<RestResponse, ApplicationStatus, AppGridException> {

    /**
     * "MAINTENANCE" (any case) gives MAINTENANCE, any other status ACTIVE. A body that is not a JSON
     * object throws JsonSyntaxException.
     */
    @Override
    public ApplicationStatus parse(RestResponse response) throws AppGridException {
        String text = response.getText();
        JsonElement root = new JsonParser().parse(text == null ? "" : text);
        if (!root.isJsonObject()) {
            throw new JsonSyntaxException("Expected a JSON object from " + response.getUrl());
        }
        JsonElement status = root.getAsJsonObject().get("status");
        if (status != null && status.isJsonPrimitive()
                && ApplicationStatus.Status.MAINTENANCE.name().equalsIgnoreCase(status.getAsString())) {
            return new ApplicationStatus(ApplicationStatus.Status.MAINTENANCE);
        }
        return new ApplicationStatus(ApplicationStatus.Status.ACTIVE);
    }
}
