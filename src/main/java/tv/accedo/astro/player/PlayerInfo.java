/*
 * Holds everything needed to start one playback (ids, stream type, DRM key, titles, URLs, playback
 * flags and program data) and carries it between Android components as a Parcelable. Instances
 * come from five sources: the full field constructor, a YouTube item, a live channel, another
 * PlayerInfo, or a Parcel through CREATOR. The program is kept as Gson JSON text in programJson
 * rather than as an object, so it survives parcelling, and getProgram rebuilds a BaseProgram from
 * that text on every call. writeToParcel and the Parcel constructor must handle the fields in
 * exactly the same order.
 */
package tv.accedo.astro.player;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.Gson;

import tv.accedo.astro.channel.ChannelItem;
import tv.accedo.astro.channel.ChannelType;
import tv.accedo.astro.common.model.programs.BaseProgram;
import tv.accedo.astro.common.model.programs.youtube.YouTubeItem;

public class PlayerInfo implements Parcelable {
    private String contentId;
    private String type;
    private String drmKey;
    private ChannelType channelType;
    private String source;
    private String title;
    private String programGuid;
    private String genre;
    private String category;
    private boolean trailer;
    private String imageUrl;
    private String[] urls;
    private boolean autoPlay;
    private boolean offline;
    private boolean fullScreen;
    private String programId;
    /**
     * No setter touches downloaded, bitrateIndex or qualityIndex; they keep these defaults (false,
     * -1, -1) unless a Parcel or the copy constructor supplies other values.
     */
    private boolean downloaded = false;
    private int bitrateIndex = -1;
    private int qualityIndex = -1;
    private boolean resumable;
    private String authToken;
    private String genreTags;
    private String description;
    private long duration;
    private String programJson;
    /**
     * Whether the player this info was copied from was paused; kept only in memory, not in the
     * parcel.
     */
    private boolean paused;

    /**
     * Reads fields in the exact order writeToParcel writes them; Parcel values carry no names, so
     * moving, adding or removing one read without the matching write shifts every later field.
     */
    protected PlayerInfo(Parcel in) {
        contentId = in.readString();
        type = in.readString();
        drmKey = in.readString();
        // Channel type travels as an int code: 1 restores ALL, 2 restores SPORTS, and 0 or any
        // other value restores null.
        int tempChannelType = in.readInt();
        if (tempChannelType == 1)
            channelType = ChannelType.ALL;
        else if (tempChannelType == 2)
            channelType = ChannelType.SPORTS;
        else
            channelType = null;
        source = in.readString();
        title = in.readString();
        programGuid = in.readString();
        genre = in.readString();
        category = in.readString();
        trailer = in.readByte() != 0;
        // The URL array travels as one JSON array string, so ["a","b"] comes back as a two-element
        // array.
        String urlsString = in.readString();
        Gson gson = new Gson();
        urls = gson.fromJson(urlsString, String[].class);
        imageUrl = in.readString();
        autoPlay = in.readByte() != 0;
        offline = in.readByte() != 0;
        fullScreen = in.readByte() != 0;
        programId = in.readString();
        resumable = in.readByte() != 0;
        authToken = in.readString();
        downloaded = in.readByte() != 0;
        bitrateIndex = in.readInt();
        qualityIndex = in.readInt();
        description = in.readString();
        genreTags = in.readString();
        duration = in.readLong();
        programJson = in.readString();
    }

    /**
     * Sets every field except resumable, authToken, downloaded and the two indexes, which start as
     * false, null, false, -1 and -1.
     */
    public PlayerInfo(String contentId, String type,
                      String drmKey, ChannelType channelType, String source, String title, String programGuid,
                      String genre, String category, boolean trailer, String urls[], String imageUrl,
                      boolean autoPlay, boolean offline, boolean fullScreen, String programId,
                      String description, long duration, String genreTags, BaseProgram program) {
        this.contentId = contentId;
        this.type = type;
        this.drmKey = drmKey;
        this.channelType = channelType;
        this.source = source;
        this.title = title;
        this.programGuid = programGuid;
        this.genre = genre;
        this.category = category;
        this.trailer = trailer;
        this.urls = urls;
        this.imageUrl = imageUrl;
        this.autoPlay = autoPlay;
        this.offline = offline;
        this.fullScreen = fullScreen;
        this.programId = programId;
        this.description = description;
        this.duration = duration;
        this.genreTags = genreTags;
        // The program is turned into JSON at once; a null program is stored as the empty string.
        this.programJson = serializeProgram(program);
    }

    /**
     * Copies through the getters, so a null drmKey arrives as "" (hasDrmKey stays false), and the
     * program is parsed from JSON and serialized again; if that parse fails the copy ends up with
     * an empty programJson. urls is assigned by reference, so both instances share one array, and
     * paused is not copied and starts false.
     */
    PlayerInfo(PlayerInfo other) {
        this.contentId = other.getContentId();
        this.type = other.getType();
        this.drmKey = other.getDrmKey();
        this.channelType = other.getChannelType();
        this.source = other.getSource();
        this.title = other.getAssetName();
        this.programGuid = other.getProgramGuid();
        this.genre = other.getGenre();
        this.category = other.getCategory();
        this.trailer = other.isTrailer();
        this.urls = other.getUrls();
        this.imageUrl = other.getCoverImageUri();
        this.autoPlay = other.isAutoPlay();
        this.offline = other.isOffline();
        this.fullScreen = other.isFullScreen();
        this.programId = other.getProgramId();
        this.resumable = other.isResumable();
        this.authToken = other.getAuthToken();
        this.downloaded = other.isDownloaded();
        this.bitrateIndex = other.getBitrateIndex();
        this.qualityIndex = other.getQualityIndex();
        this.description = other.getDescription();
        this.genreTags = other.getGenreTags();
        this.duration = other.getDuration();
        this.programJson = serializeProgram(other.getProgram());
    }


    /**
     * The video id fills contentId, programGuid and programId. The title gets a "YT" prefix, so
     * "Intro" becomes "YTIntro". urls is null, so getLanguage returns "".
     */
    public PlayerInfo(YouTubeItem youTubeItem, boolean autoplay){
        this(youTubeItem.getId(), ".mpd", null, null, "YouTube"
                , "YT" + youTubeItem.getTitle(), youTubeItem.getId(), youTubeItem.getParentTitle(),
                "youtube", false, null, youTubeItem.getImg(), autoplay, false, false,
                youTubeItem.getId(), youTubeItem.getDesc(),0,"none", null);
    }

    /**
     * The channel media URL becomes contentId and the display name fills the drmKey slot, so
     * hasDrmKey is true whenever that name is non-empty. The current program's title and
     * description fill title and description, and the channel genre serves as both genre and
     * genreTags. A null image URI becomes "", duration is 0, and with no program programJson is
     * "".
     */
    public PlayerInfo(ChannelItem channelItem, ChannelType channelType, boolean autoplay){
        this(channelItem.getChannelMedia().getUrl(), ".mpd", channelItem.getDisplayName(),
                channelType, "Channels", channelItem.getCurrentProgramTitle(), channelItem.getGuid(), channelItem.getGenre(), "linear", false, null,
                channelItem.getImageUri() != null ? channelItem.getImageUri().toString() : "", autoplay, false, false,
                channelItem.getChannelId(),
                channelItem.getCurrentProgramDescription(),0, channelItem.getGenre(), null);
    }

    //Serialize Program object
    private String serializeProgram(BaseProgram program) {
        if (program == null)
            return "";
        Gson programObj = new Gson();
        return programObj.toJson(program);
    }

    //De-serialize Program object
    private BaseProgram deserializeProgram() {
        // Any parse failure is swallowed and reported as null, so callers of getProgram must
        // handle a null program. Gson reads the text into BaseProgram itself, so fields that only
        // a subclass declares are not restored.
        try {
            Gson programObj = new Gson();
            return programObj.fromJson(programJson, BaseProgram.class);
        } catch (Exception e) {
            return null;
        }
    }



    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Returns a new object on every call; changes made to it are never written back into
     * programJson.
     */
    public BaseProgram getProgram() {
        return deserializeProgram();
    }

    /**
     * The order of the writes here defines the parcel layout that the Parcel constructor reads
     * back.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {

        dest.writeString(contentId);
        dest.writeString(type);
        dest.writeString(drmKey);
        // Code 0 stands for null, matching the codes the Parcel constructor decodes.
        if (channelType != null) {
            if (channelType.equals(ChannelType.ALL))
                dest.writeInt(1);
            else if (channelType.equals(ChannelType.SPORTS))
                dest.writeInt(2);
        } else
            dest.writeInt(0);
        dest.writeString(source);
        dest.writeString(title);
        dest.writeString(programGuid);
        dest.writeString(genre);
        dest.writeString(category);
        dest.writeByte((byte) (trailer ? 1 : 0));
        // A null array is written as an empty string instead of JSON text.
        if (urls != null) {
            Gson gson = new Gson();
            String urlsString = gson.toJson(urls);
            dest.writeString(urlsString);
        } else
            dest.writeString("");
        dest.writeString(imageUrl);
        dest.writeByte((byte) (autoPlay ? 1 : 0));
        dest.writeByte((byte) (offline ? 1 : 0));
        dest.writeByte((byte) (fullScreen ? 1 : 0));
        dest.writeString(programId);
        dest.writeByte((byte) (resumable ? 1 : 0));
        dest.writeString(authToken);
        dest.writeByte((byte) (downloaded ? 1 : 0));
        dest.writeInt(bitrateIndex);
        dest.writeInt(qualityIndex);
        dest.writeString(description);
        dest.writeString(genreTags);
        dest.writeLong(duration);
        dest.writeString(programJson);
    }

    /**
     * Android looks up this static CREATOR field to rebuild instances, and createFromParcel
     * delegates to the Parcel constructor.
     */
    public static final Creator<PlayerInfo> CREATOR = new Creator<PlayerInfo>() {
        @Override
        public PlayerInfo createFromParcel(Parcel in) {
            return new PlayerInfo(in);
        }

        @Override
        public PlayerInfo[] newArray(int size) {
            return new PlayerInfo[size];
        }
    };

    public String getContentId() {
        return contentId;
    }

    public String getType() {
        return type;
    }

    /**
     * Never returns null: a missing key comes back as "".
     */
    public String getDrmKey() {
        return drmKey == null ? "" : drmKey;
    }

    public ChannelType getChannelType() {
        return channelType;
    }

    public String getSource() {
        return source;
    }

    public String getAssetName() {
        return title;
    }

    public String getProgramGuid() {
        return programGuid;
    }

    public String getGenre() {
        return genre;
    }

    public String getCategory() {
        return category;
    }

    public boolean isTrailer() {
        return trailer;
    }

    public String[] getUrls() {
        return urls;
    }

    public String getLanguage() {
        // Returns the first URL entry, or "" when urls is null, empty or starts with null; for
        // example {"en","ms"} gives "en".
        return getUrls() != null && getUrls().length > 0 && getUrls()[0] != null ? getUrls()[0] : "";
    }

    public String getCoverImageUri() {
        return imageUrl;
    }

    public boolean isAutoPlay() {
        return autoPlay;
    }

    public boolean isOffline() {
        return offline;
    }

    public boolean isFullScreen() {
        return fullScreen;
    }

    public String getProgramId() {
        return programId;
    }

    public boolean isDownloaded() {
        return downloaded;
    }

    public int getBitrateIndex() {
        return bitrateIndex;
    }

    public int getQualityIndex() {
        return qualityIndex;
    }

    public boolean isResumable() {
        return resumable;
    }

    public void setResumable(boolean resumable) {
        this.resumable = resumable;
    }

    public String getAuthToken() {
        return authToken;
    }

    public void setAuthToken(String authToken) {
        this.authToken = authToken;
    }

    public void setFullScreen(boolean fullScreen) {
        this.fullScreen = fullScreen;
    }

    public boolean isPaused() {
        return paused;
    }

    public void setPaused(boolean paused) {
        this.paused = paused;
    }

    public boolean hasDrmKey() {
        // True only for a non-null, non-empty key, so the "" that getDrmKey returns for a missing
        // key counts as no key.
        return (drmKey != null && drmKey.length() > 0);
    }

    public String getGenreTags() {
        return genreTags;
    }

    public String getDescription() {
        return description;
    }

    public long getDuration() {
        return duration;
    }
}
