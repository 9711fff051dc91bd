/*
 * Models a set of image sizes parsed by Gson from the JSON keys default, medium, high, standard
 * and maxres, each holding a url and optional pixel dimensions. Callers usually go through
 * getBest, getBestUrl or getMediumUrl rather than reading one size directly. Those methods pick
 * the first size that is present by a fixed ranking. Any size object is null when its key is
 * absent, so the picking methods are the null-tolerant way in.
 */
package tv.accedo.astro.network.responses.tribecms;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class Image implements Serializable {

    /**
     * Stored under a different name because default is a Java keyword; getDefault and setDefault
     * expose it.
     */
    @Expose
    @SerializedName("default")
    private Metadata defaultMetadata;
    @Expose
    @SerializedName("medium")
    private Metadata medium;
    @Expose
    @SerializedName("high")
    private Metadata high;
    @Expose
    @SerializedName("standard")
    private Metadata standard;
    @Expose
    @SerializedName("maxres")
    private Metadata maxRes;

    /**
     * @return The defaultMetadata
     */
    public Metadata getDefault() {
        return defaultMetadata;
    }

    /**
     * @param defaultMetadata The defaultMetadata
     */
    public void setDefault(Metadata defaultMetadata) {
        this.defaultMetadata = defaultMetadata;
    }

    /**
     * @return The medium
     */
    public Metadata getMedium() {
        return medium;
    }

    /**
     * @param medium The medium
     */
    public void setMedium(Metadata medium) {
        this.medium = medium;
    }

    /**
     * @return The high
     */
    public Metadata getHigh() {
        return high;
    }

    /**
     * @param high The high
     */
    public void setHigh(Metadata high) {
        this.high = high;
    }

    /**
     * @return The standard
     */
    public Metadata getStandard() {
        return standard;
    }

    /**
     * @param standard The standard
     */
    public void setStandard(Metadata standard) {
        this.standard = standard;
    }

    public Metadata getMaxRes() {
        return maxRes;
    }

    public void setMaxRes(Metadata maxRes) {
        this.maxRes = maxRes;
    }

    /**
     * Returns the first non-null size in the order maxres, high, medium, standard, default, so
     * standard ranks below medium here; for example, with only medium and standard present it
     * returns medium. It returns null only when all five are null.
     */
    public Metadata getBest() {
        if (getMaxRes() != null) {
            return getMaxRes();
        } else if (getHigh() != null) {
            return getHigh();
        } else if (getMedium() != null) {
            return getMedium();
        } else if (getStandard() != null) {
            return getStandard();
        } else {
            return getDefault();
        }
    }

    /**
     * Yields "" when no size is present, but a chosen size whose url is null still gives null.
     */
    public String getBestUrl() {
        Metadata best = getBest();
        return best != null ? best.url : "";
    }

    /**
     * Prefers the medium size even when larger ones exist and otherwise falls back to the getBest
     * ranking; with medium absent and high present it returns the high url.
     */
    public String getMediumUrl() {
        Metadata medium = getMedium();
        return medium != null ? medium.url : getBestUrl();
    }

    /**
     * One size entry; width and height are boxed, so a missing JSON value stays null instead of
     * becoming 0.
     */
    public static class Metadata implements Serializable {

        @Expose
        @SerializedName("url")
        private String url;
        @Expose
        @SerializedName("width")
        private Integer width;
        @Expose
        @SerializedName("height")
        private Integer height;

        /**
         * @return The url
         */
        public String getUrl() {
            return url;
        }

        /**
         * @param url The url
         */
        public void setUrl(String url) {
            this.url = url;
        }

        /**
         * @return The width
         */
        public Integer getWidth() {
            return width;
        }

        /**
         * @param width The width
         */
        public void setWidth(Integer width) {
            this.width = width;
        }

        /**
         * @return The height
         */
        public Integer getHeight() {
            return height;
        }

        /**
         * @param height The height
         */
        public void setHeight(Integer height) {
            this.height = height;
        }
    }
}
