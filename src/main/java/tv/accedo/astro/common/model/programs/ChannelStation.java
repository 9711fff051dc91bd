/*
 * Describes one broadcast station with its metadata, thumbnails, tuning instructions, purpose and
 * content tiers. The three playback getters share getTuningInstruction, which picks the Widevine
 * entry, and each gives "" when there is none. Tier and entitlement lookups go to AppUtils on
 * every call, with no caching.
 */
package tv.accedo.astro.common.model.programs;

import com.google.gson.annotations.SerializedName;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import tv.accedo.astro.channel.ChannelType;
import tv.accedo.astro.common.model.appgrid.CMS.ContentTierEntry;
import tv.accedo.astro.common.utils.AppUtils;

public class ChannelStation {
    private String id;
    private String title;
    private String guid;
    private String language;
    private String timeZone;
    private String description;
    private HashMap<String, String> onScreenCallSign;
    private Map<String, Thumbnail> thumbnails;
    @SerializedName("tuningInstruction")
    private HashMap<String,List<TuningInstruction>> tuningInstruction;
    private String displayGenre;
    private String programTitle;
    /**
     * Mapped from the JSON key "astro$purpose" and read by matchPurpose and isAdHoc.
     */
    @SerializedName("astro$purpose")
    private String purpose;

    private String[] astro$providerContentTiers;
    private HashMap<String, String> astro$displayContentTiers;

    public String getId() {
        return id;
    }

    public String getTitle() {
        return title;
    }

    public String getGuid() {
        return guid;
    }

    public String getLanguage() {
        return language;
    }

    public String getTimeZone() {
        return timeZone;
    }

    public String getDescription() {
        return (description == null ? "" : description);
    }

    public HashMap<String, String> getOnScreenCallSign() {
        return onScreenCallSign;
    }

    /**
     * Takes the URL of whichever entry the key set yields first, so with several thumbnails the
     * choice depends on the map's iteration order; gives "" when there are none.
     */
    public String getThumbnailUrl() {
        return (thumbnails != null && thumbnails.size() > 0) ? thumbnails.get(thumbnails.keySet().toArray()[0]).getUrl() : "";
    }

    /**
     * Looks only at the list under the first key and returns its first entry whose protection
     * scheme is exactly "widevine". It returns null when there is none, and the media getters turn
     * that null into "".
     */
    public TuningInstruction getTuningInstruction() {
        if (tuningInstruction != null && !tuningInstruction.isEmpty()) {
            List<TuningInstruction> tuningInstructionList = tuningInstruction.get(tuningInstruction.keySet().toArray()[0]);
            if (!tuningInstructionList.isEmpty()) {
                for (TuningInstruction tuningInstruction : tuningInstructionList){
                    if (tuningInstruction.getProtectionScheme().equals("widevine"))
                        return tuningInstruction;
                }
            }
        }
        return null;
    }

    /**
     * Decides by the purpose string, which may be null, through ChannelType.matchPurpose.
     */
    public boolean matchPurpose(ChannelType channelType) {
        return channelType.matchPurpose(purpose);
    }

    public String getMediaFormat() {
        TuningInstruction tuningInstruction = getTuningInstruction();
        return tuningInstruction==null?"":tuningInstruction.getFormat();
    }

    public String getMediaUrl() {
        TuningInstruction tuningInstruction = getTuningInstruction();
        return tuningInstruction==null?"":tuningInstruction.getStreamingUrl();
    }

    public String getPublicUrl() {
        TuningInstruction tuningInstruction = getTuningInstruction();
        return tuningInstruction==null?"":tuningInstruction.getPublicUrl();
    }

    public void setTitle(String title){
        this.title = title;
    }

    /**
     * True only for the exact value "ad-hoc"; null gives false.
     */
    public boolean isAdHoc(){
        return purpose!=null && purpose.equals("ad-hoc");
    }

    public String getDisplayGenre() {
        return displayGenre;
    }

    public void setDisplayGenre(String displayGenre) {
        this.displayGenre = displayGenre;
    }

    public String getProgramTitle() {
        return programTitle;
    }

    public void setProgramTitle(String programTitle) {
        this.programTitle = programTitle;
    }

    public String[] getAstro$providerContentTiers() {
        return astro$providerContentTiers;
    }

    public HashMap<String, String> getAstro$displayContentTiers() {
        return astro$displayContentTiers;
    }


    /**
     * Recomputed on every call, unlike BaseProgram's cached tier.
     */
    public ContentTierEntry getDisplayTier() {
        return AppUtils.findTierEntryForMap(astro$displayContentTiers);
    }

    /**
     * Same uncached lookup, over astro$providerContentTiers.
     */
    public ContentTierEntry getProviderContentTier() {
        return AppUtils.findTierEntry(astro$providerContentTiers);
    }

    public boolean isProgramEntitled(){
        return AppUtils.hasEntitlement(astro$providerContentTiers);
    }
}
