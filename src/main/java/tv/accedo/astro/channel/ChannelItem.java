/*
 * Models a channel tile with its name, id, genre, image, current and next program, stream, listing
 * guid and content-tier data. buildChannelItems groups a schedule's listings by station, picks the
 * program airing now and the one after it, and builds one item per station. Adhoc stations with no
 * listings are skipped. Tier entries are resolved from the raw tier data on first request and
 * cached. A second constructor wraps a YouTube channel with placeholder programs and marks its
 * source type.
 */
package tv.accedo.astro.channel;

import android.net.Uri;
import android.text.TextUtils;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import tv.accedo.astro.common.model.appgrid.CMS.ContentTierEntry;
import tv.accedo.astro.common.model.programs.ChannelListing;
import tv.accedo.astro.common.model.programs.ChannelSchedule;
import tv.accedo.astro.common.model.programs.ChannelStation;
import tv.accedo.astro.common.model.programs.CommonProgram;
import tv.accedo.astro.common.model.programs.SuperProgram;
import tv.accedo.astro.common.model.programs.youtube.YouTubeChannelItem;
import tv.accedo.astro.common.utils.AppUtils;
import tv.accedo.astro.repository.ChannelScheduleRepository;

/**
 * Represents a channel items.
 */
public class ChannelItem extends CommonProgram {
    /**
     * Display genre of the listing airing now, or "" when nothing is airing.
     */
    private String genre;
    private String channelName;
    /**
     * An empty string means there is no image, and getImageUri then returns null.
     */
    private String channelImageUri = "";
    private ChannelMedia channelMedia;
    /**
     * Either one can be null when no matching listing exists, and every getter falls back to "", 0
     * or false in that case.
     */
    private ChannelProgramItem currentProgram, nextProgram;
    private String id;
    private ContentTierEntry providerContentTier;
    private ContentTierEntry displayTier;
    /**
     * Raw tier data copied from the station (null for YouTube channels). It is turned into
     * ContentTierEntry values by AppUtils on demand.
     */
    private String[] astro$providerContentTiers;
    private HashMap<String, String> astro$displayContentTiers;
    // guid of the last listing resolved for this channel
    private String guid;
    /**
     * Stays TRIBE unless the YouTube constructor or setChannelSourceType changes it.
     */
    private ChannelSourceType channelSourceType = ChannelSourceType.TRIBE;

    /**
     * Build channel items based on listings and station.
     * @param schedule Schedule to build channel items.
     * @param channelType Type of the channel to build channel for.
     * @param stations Channel stations to build channels for.
     * @return List<ChannelItem>.
     */
    public static List<ChannelItem> buildChannelItems(final SuperProgram<ChannelSchedule> schedule,
                                                      ChannelType channelType,
                                                      final List<ChannelStation> stations) {
        List<ChannelItem> channels = new ArrayList<>();

        Map<String, List<ChannelListing>> listingsByStationId = ChannelScheduleRepository.getInstance().groupListingsByStation(schedule, channelType, stations);
        for(ChannelStation station : stations) {

            // Every station must have an entry in the grouped map, because get would otherwise
            // return null to the sort. The sort uses ChannelListing's own ordering.
            Collections.sort(listingsByStationId.get(station.getId()));
            List<ChannelListing> listings = listingsByStationId.get(station.getId());
            // ignore empty station for adhoc->it has no listing available
            if (station.isAdHoc() && listings.size() == 0) {
                continue;
            }

            ChannelProgramItem prog = null, nextProg = null;
            // last listing looked at; its guid is given to the channel
            ChannelListing listing = null;
            String genre = null;

            int totalSize = listings.size();

            // For example, with sorted listings [A done, B airing, C], B becomes current and C
            // becomes next, and listing ends on C, so the channel takes C's guid. If C has no
            // program, next stays null, but the guid is still C's.
            for (int i = 0; i < totalSize; i++) {
                listing = listings.get(i);
                if (listing.isPlayingNow() && listing.getProgram() != null) {
                    prog = new ChannelProgramItem(listing.getTitle(), listing.getStartTime(), listing.getEndTime(), listing.getProgram().getDescription());
                    genre = listing.getDisplayGenre();

                    if (totalSize > (i + 1)) {
                        listing = listings.get(i + 1);
                        if (listing != null && listing.getProgram() != null) {
                            nextProg = new ChannelProgramItem(listing.getTitle(), listing.getStartTime(), listing.getEndTime(), listing.getProgram().getDescription());
                        }
                    }

                    break;
                }
            }

            // get next program anyway
            if(prog == null && totalSize > 0) {
                // The first non-completed listing in sorted order that has a program becomes next,
                // and the channel gets its guid.
                for (int i = 0; i < totalSize; i++) {
                    // If every listing is completed, listing keeps the last one seen by the first
                    // loop, so the channel gets the guid of the final listing and no next program.
                    if (listings.get(i).isCompleted() == false) {
                        listing = listings.get(i);
                        if (listing != null && listing.getProgram() != null) {
                            nextProg = new ChannelProgramItem(listing.getTitle(), listing.getStartTime(), listing.getEndTime(), listing.getProgram().getDescription());
                            break;
                        }
                    }
                }
            }

            ChannelMedia media = new ChannelMedia(station.getMediaFormat(), station.getPublicUrl());
            // listing is null only when the station had no listings, and in that case the guid is
            // "".
            ChannelItem item = new ChannelItem(station.getTitle(), station.getId(), genre == null ? "" : genre, Uri.parse(station.getThumbnailUrl()), prog, nextProg, media, listing == null ? "" : listing.getGuid(), station.getAstro$providerContentTiers(), station.getAstro$displayContentTiers());
            channels.add(item);
        }

        return channels;
    }

    public String getChannelId() {
        return id;
    }

    /**
     * A null imageUri leaves channelImageUri as "". The source type is not set here, so it keeps
     * its TRIBE default.
     */
    public ChannelItem(String channel, String id, String genre, Uri imageUri, ChannelProgramItem currentPlaying, ChannelProgramItem nextPlaying, ChannelMedia media, String guid, String[] providerContentTiers, HashMap<String, String> displayContentTiers) {
        super();
        this.id = id;
        this.genre = genre;
        if (imageUri != null) {
            this.channelImageUri = imageUri.toString();
        }

        this.currentProgram = currentPlaying;
        this.nextProgram = nextPlaying;
        this.channelMedia = media;
        this.channelName = channel;

        this.guid = guid;

        this.astro$providerContentTiers = providerContentTiers;
        this.astro$displayContentTiers = displayContentTiers;
    }

    /**
     * Overriden constructor to support youtube channels.
     */
    public ChannelItem(YouTubeChannelItem youTubeChannelItem) {
        // The title doubles as the description, the next program is empty with zero times, the
        // channel id is used as the media URL with a DASH format, and the guid is "0".
        this(youTubeChannelItem.getTitle(), youTubeChannelItem.getId(),
                "none", Uri.parse(youTubeChannelItem.getImg()),
                new ChannelProgramItem(youTubeChannelItem.getTitle(), 0, 0, youTubeChannelItem.getTitle()),
                new ChannelProgramItem("", 0, 0, ""),
                new ChannelMedia("application/dash+xml", youTubeChannelItem.getId()),
                "0",
                null,
                null);
        setChannelSourceType(ChannelSourceType.YOUTUBE);

    }

    public ChannelMedia getChannelMedia() {
        return channelMedia;
    }

    public boolean hasMediaUrl() {
        // channelMedia must be non-null. The result is true only for a non-null, non-empty URL.
        return !TextUtils.isEmpty(channelMedia.getUrl());
    }

    public Uri getImageUri() {
        if (channelImageUri != null && !channelImageUri.equals("")) {
            return Uri.parse(channelImageUri);
        }

        return null;
    }

    public String getCurrentProgramTitle() {
        return (currentProgram != null) ? currentProgram.getTitle() : "";
    }

    public float getCurrentProgramProgress() {
        // Returns a percentage. For example, a program from 10:00 to 11:00 checked at 10:15 has 15
        // of 60 minutes elapsed, giving 25.0. When the program is not airing, the elapsed time is
        // 0, so the result is 0. A zero-length program divides 0 by 0, which is NaN in float
        // arithmetic.
        return (currentProgram != null) ? (((float) currentProgram.getElapsed() / (float) currentProgram.getDuration()) * 100.0f) : 0;
    }

    public String getNextProgramTitle() {
        return (nextProgram != null) ? nextProgram.getTitle() : "";
    }

    /**
     * Get next program listing time with format [h.mma].
     * @return Formatted time.
     */
    public String getNextProgramTime() {
        // Uses the device's default time zone, so a start at 14:05 local time gives "2.05PM",
        // which is then lowered to "2.05pm".
        SimpleDateFormat t = new SimpleDateFormat("h.mma", Locale.US);
        return (nextProgram != null) ? t.format(new Date(nextProgram.getStartTime())).replace("AM", "am").replace("PM", "pm") : "";
    }

    public boolean hasCurrentProgram() {
        return currentProgram != null;
    }

    public boolean hasNextProgram() {
        return nextProgram != null;
    }

    public boolean isSameChannel(ChannelItem other) {
        // Compares ids only. A channel whose own id is null never matches, and other must be
        // non-null.
        return id != null && id.equals(other.id);
    }

    public String getGenre() {
        return genre;
    }

    public String getChannelName() {
        return channelName;
    }

    public String getDisplayName () {
        // YouTube-sourced channels get the literal prefix "YTL" before the name.
        return channelSourceType.equals(ChannelSourceType.YOUTUBE) ? "YTL" + channelName : channelName;
    }

    public String getCurrentProgramDescription() {
        return currentProgram == null ? "" : currentProgram.getDescription();
    }

    public String getGuid() {
        return guid;
    }

    /**
     * Resolves and caches the tier entry to display for this channel.
     */
    private ContentTierEntry resolveDisplayTier() {
        this.displayTier = AppUtils.findTierEntryForMap(astro$displayContentTiers);
        return displayTier;
    }

    public ContentTierEntry getDisplayTier() {
        // A null result is not cached, so the lookup repeats on every call while AppUtils keeps
        // returning null.
        return displayTier != null ? displayTier : resolveDisplayTier();
    }

    /**
     * Resolves and caches the channel provider tier.
     */
    private ContentTierEntry resolveProviderTier() {
        this.providerContentTier = AppUtils.findTierEntry(astro$providerContentTiers);
        return providerContentTier;
    }

    public ContentTierEntry getProviderTier() {
        // Same caching rule as getDisplayTier, but resolved from the provider tier array.
        return providerContentTier !=null ? providerContentTier: resolveProviderTier();
    }

    public boolean hasProviderTiers() {
        // Works on the raw array each time and does not touch the cached provider tier.
        return AppUtils.hasEntitlement(astro$providerContentTiers);
    }

    public void setChannelSourceType(ChannelSourceType channelSourceType) {
        this.channelSourceType = channelSourceType;
    }

    public ChannelSourceType getChannelSourceType() {
        return channelSourceType;
    }
}
