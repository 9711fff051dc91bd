/*
 * Gson model of one tiered-subscription tab read from the CMS: a title, a description, a content
 * tier and the list of product strings shown under it. It has only getters, so its values come
 * solely from deserialization.
 */
package tv.accedo.astro.common.model.appgrid.CMS;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class CMSTieredSubscriptionTab {

    @SerializedName("title")
    private String title;

    @SerializedName("description")
    private String description;

    @SerializedName("contentTier")
    private String contentTier;

    @SerializedName("products")
    private List<String> products;

    public CMSTieredSubscriptionTab(){

    }

    public String getTitle() {
        return title;
    }

    public String getDescription() {
        return description;
    }

    public String getContentTier() {
        return contentTier;
    }

    public List<String> getProducts() {
        return products;
    }


}
