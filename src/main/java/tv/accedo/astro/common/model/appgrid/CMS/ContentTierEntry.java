/*
 * CMS entry describing a content tier, with a display color, tag title, text, key and tier tags,
 * all filled by Gson and read through getters.
 */
package tv.accedo.astro.common.model.appgrid.CMS;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class ContentTierEntry extends CMSBaseEntry implements Serializable {


    private static final long serialVersionUID = 6148856476951122971L;

    @SerializedName("color")
    private String color;

    @SerializedName("tagTitle")
    private String tagTitle;

    @SerializedName("text")
    private String text;

    @SerializedName("key")
    private String key;

    @SerializedName("tierTags")
    private String[] tierTags;


    public ContentTierEntry(){

    }

    /**
     * Prefixes the stored value with "#", so "FF0000" becomes "#FF0000"; the CMS value is
     * therefore expected without one.
     */
    public String getColor() {
        return "#"+color;
    }

    public String getTagTitle() {
        return tagTitle;
    }

    public String getText() {
        return text;
    }

    public String getKey() {
        return key;
    }

    public String[] getTierTags(){return tierTags;}

}
