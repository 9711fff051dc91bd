/*
 * Gson base model for CMS entries, carrying the "_meta" block that identifies each entry.
 */
package tv.accedo.astro.common.model.appgrid.CMS;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class CMSBaseEntry implements Serializable {

    private static final long serialVersionUID = 1604617176331585583L;

    @SerializedName("_meta")
    private CMSMetaData meta;

    public CMSBaseEntry() {

    }

    public CMSMetaData getMeta() {
        return meta;
    }

    /**
     * Overwrites any parsed meta with a new one holding only this ID, which leaves its type ID
     * null.
     */
    public void setDummyMeta(String entryID){
        this.meta = new CMSMetaData();
        this.meta.setEntryID(entryID);
    }

    public String getEntryID() {
        if (meta != null && meta.getEntryID() != null) {
            return meta.getEntryID();
        }
        return "";
    }
}
