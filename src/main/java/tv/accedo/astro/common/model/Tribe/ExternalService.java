package tv.accedo.astro.common.model.Tribe;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * A login service linked to a profile, e.g. Facebook: its type and the reference (the user id at
 * that service).
 */
public class ExternalService implements Serializable {

    @SerializedName("reference")
    private String reference;

    @SerializedName("login_service_type")
    private String login_service_type;

    public String getReference() {
        return reference;
    }

    public void setReference(String reference) {
        this.reference = reference;
    }

    public String getLogin_service_type() {
        return login_service_type;
    }

    public void setLogin_service_type(String login_service_type) {
        this.login_service_type = login_service_type;
    }
}
