/*
 * Holds one subscription read by Gson, with its package as a nested inner class. The
 * purchase-medium checks compare purchaseMedium with fixed literals, ignoring case, and return
 * false when it is null. Type and country code come back as an empty string when the package or
 * the value is missing, so callers can compare them without null checks.
 */
package tv.accedo.astro.common.model.Tribe;

import com.google.gson.annotations.SerializedName;

public class Subscription {

    String id;

    @SerializedName("package")
    Package mPackage;

    String partner;
    @SerializedName("status")
    String status;
    @SerializedName("start_datetime")
    String start_datetime;
    @SerializedName("end_datetime")
    String end_datetime;
    @SerializedName("purchase_medium")
    String purchaseMedium;

    public String getId() {
        return id;
    }

    public String getStatus() {
        return status;
    }

    public String getStartDatetime() {
        return start_datetime;
    }

    public String getEndDatetime() {
        return end_datetime;
    }

    /**
     * Returns an empty string, not null, when no package was sent.
     */
    public String getType() {
        return mPackage != null ? mPackage.getType() : "";
    }

    public Package getPackage() {
        return mPackage;
    }

    public String getPurchaseMedium() {
        return purchaseMedium;
    }

    public String getPartner() {
        return partner;
    }

    public boolean isAndroidPurchase() {
        return purchaseMedium != null && purchaseMedium.equalsIgnoreCase("IAB");
    }

    public boolean isGlobePurchase() {
        return purchaseMedium != null && purchaseMedium.equalsIgnoreCase("Globe");
    }

    public boolean isIOSPurchase() {
        return purchaseMedium != null && purchaseMedium.equalsIgnoreCase("IAP");
    }

    public boolean isCouponPurchase(){
        return purchaseMedium != null && purchaseMedium.equalsIgnoreCase("Coupon_Engine");
    }

    public String getPackageCountryCode() {
        return (mPackage != null && mPackage.getCountryCode() != null) ? mPackage.getCountryCode() : "";
    }

    /**
     * A non-static inner class, so each Package holds a reference to its enclosing Subscription.
     */
    public class Package {
        int id;
        String name;
        String type;
        /**
         * The product id is read from the soc_cd JSON key.
         */
        @SerializedName("soc_cd")
        String productId;
        String tier;
        @SerializedName("country_code")
        String countryCode;

        public int getId() {
            return id;
        }

        public String getName() {
            return name;
        }

        public String getType() {
            return type;
        }

        public String getProductId() {
            return productId;
        }

        public String getTier() {
            return tier;
        }

        public String getCountryCode() {
            return countryCode;
        }

        /**
         * Joins the country code and tier with an underscore, so MY and gold give MY_gold; a
         * missing part appears as null in the key.
         */
        public String getContentTierKey() {
            return getCountryCode() + "_" + getTier();
        }
    }
}
