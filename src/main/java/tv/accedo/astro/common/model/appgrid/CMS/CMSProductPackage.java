package tv.accedo.astro.common.model.appgrid.CMS;

import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * The CMS entry listing the ids of the purchase tabs.
 */
public class CMSProductPackage extends CMSBaseEntry {

    @SerializedName("products")
    private List<String> products;

    public List<String> getProducts() {
        return products;
    }
}
