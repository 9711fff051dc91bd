/*
 * Holds one text in up to four languages under the JSON keys en, ph, id and th. Every getter turns
 * a missing value into "", so callers such as the title lookups can test for emptiness without
 * null checks. There are no setters, so values arrive only through deserialization.
 */
package tv.accedo.astro.network.responses.tribecms;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class LocalizedString implements Serializable {

    @Expose
    @SerializedName("en")
    private String en;
    @Expose
    @SerializedName("ph")
    private String ph;
    @Expose
    @SerializedName("id")
    private String id;
    @Expose
    @SerializedName("th")
    private String th;

    /**
     * @return The en
     */
    public String getEn() {
        return en != null ? en : "";
    }

    /**
     * @return The ph
     */
    public String getPh() {
        return ph != null ? ph : "";
    }

    /**
     * @return The id
     */
    public String getId() {
        return id != null ? id : "";
    }

    /**
     * @return The th
     */

    public String getTh() {
        return th != null ? th : "";
    }
}
