/*
 * Ad-break switches read from JSON by Gson under snake_case names. Each switch is an int where
 * only 1 means on; 0, a missing key or any other number reads as off.
 */
package tv.accedo.astro.common.model.adsConfiguration;

import com.google.gson.annotations.SerializedName;

public class AdsConfiguration {

    @SerializedName("show_pre_roll")
    private int showPreRoll;

    @SerializedName("show_pre_roll_linear")
    private int showPreRollLinear;

    @SerializedName("show_mid_roll")
    private int showMidRoll;

    @SerializedName("show_post_roll")
    private int showPostRoll;

    /**
     * Returned as parsed; nothing in this class interprets or bounds it.
     */
    @SerializedName("mid_roll_frequency")
    private int midRollFrequency;

    public boolean isShowPreRoll() {
        return showPreRoll == 1;
    }

    public boolean isShowPreRollLinear() {
        return showPreRollLinear == 1;
    }


    public boolean isShowMidRoll() {
        return showMidRoll == 1;
    }

    public boolean isShowPostRoll() {
        return showPostRoll == 1;
    }

    public int getMidRollFrequency() {
        return midRollFrequency;
    }

    /**
     * All-off configuration: each isShow method returns false and the frequency is 0, the same
     * values a freshly constructed object already has.
     */
    public static AdsConfiguration getDummy() {
        AdsConfiguration object = new AdsConfiguration();
        object.showPreRoll = 0;
        object.showMidRoll = 0;
        object.showPostRoll = 0;
        object.showPreRollLinear = 0;
        object.midRollFrequency = 0;
        return object;
    }
}
