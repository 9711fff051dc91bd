/*
 * Gson fills the fields from a CMS entry, and nothing here validates them. The three type checks
 * compare the raw type string with the constants, ignoring case, so an entry whose type is missing
 * or matches none of them answers false to all three. hasExternalLink looks only at whether link
 * holds any text.
 */
package tv.accedo.astro.common.model.appgrid.CMS;

import android.text.TextUtils;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * A purchasable item as described in the CMS. productId is the store SKU; type tells a
 * subscription, a one-off product and an SMS plan apart; a link sends the purchase to a web page.
 */
public class CMSProductEntry extends CMSBaseEntry implements Serializable {

    /**
     * Matched with equalsIgnoreCase, so "Subscription" or "SMS" from the CMS count as these types.
     */
    public static final String TYPE_SUBSCRIPTION = "subscription";
    public static final String TYPE_PRODUCT = "product";
    public static final String TYPE_SMS = "sms";

    @SerializedName("productId")
    private String productId;

    @SerializedName("name")
    private String name;

    @SerializedName("title")
    private String title;

    @SerializedName("description")
    private String description;

    @SerializedName("type")
    private String type;

    /**
     * Gson leaves a primitive at its default when the key is absent, so a missing "enable" reads
     * as false.
     */
    @SerializedName("enable")
    private boolean enable;

    @SerializedName("highlighted")
    private boolean highlighted;

    @SerializedName("link")
    private String link;

    @SerializedName("contact")
    private String contact;

    @SerializedName("smsMessage")
    private String smsMessage;

    @SerializedName("smsHelp")
    private String smsHelp;

    public CMSProductEntry() {

    }

    public String getProductId() {
        return productId;
    }

    public String getName() {
        return name;
    }

    public String getTitle() {
        return title;
    }

    public String getDescription() {
        return description;
    }

    public boolean getEnable() {
        return enable;
    }

    public boolean isHighlighted() {
        return highlighted;
    }

    public String getLink() {
        return link;
    }

    public String getContact() {
        return contact;
    }

    public String getSmsMessage() {
        return smsMessage;
    }

    public String getSmsHelp() {
        return smsHelp;
    }

    /**
     * Calling equalsIgnoreCase on the constant makes a null type return false instead of throwing.
     */
    public boolean isSubscription() {
        return TYPE_SUBSCRIPTION.equalsIgnoreCase(type);
    }

    public boolean isProduct() {
        return TYPE_PRODUCT.equalsIgnoreCase(type);
    }

    public boolean isSMSProduct() {
        return TYPE_SMS.equalsIgnoreCase(type);
    }

    /**
     * TextUtils.isEmpty treats both null and "" as having no link.
     */
    public boolean hasExternalLink() {
        return !TextUtils.isEmpty(link);
    }
}
