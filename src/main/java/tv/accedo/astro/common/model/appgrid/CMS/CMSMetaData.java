/*
 * Gson model of an entry's "_meta" block, mapping the JSON keys "id" and "typeId" to plain
 * accessors.
 */
package tv.accedo.astro.common.model.appgrid.CMS;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class CMSMetaData implements Serializable {

    private static final long serialVersionUID = -5910661783135053333L;

    /**
     * Null until parsed or set; CMSBaseEntry.getEntryID turns null here into an empty string.
     */
    @SerializedName("id")
    private String entryID;

    @SerializedName("typeId")
    private String entryTypeID;

    public CMSMetaData() {

    }

    public String getEntryID() {
        return entryID;
    }

    public void setEntryID(String entryID) {
        this.entryID = entryID;
    }

    public String getEntryTypeID() {
        return entryTypeID;
    }

    public void setEntryTypeID(String entryTypeID) {
        this.entryTypeID = entryTypeID;
    }

}
