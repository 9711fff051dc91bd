/*
 * Describes one entry in the caption choice passed to Player2.selectCaptionTrack: either built
 * from a CaptionTrack, or the "Off" sentinel from createOff. isOff recognises the sentinel by its
 * index, language and description. toString prints only the fields that are set.
 */
package my.com.fendavel.videoplayer.model;

import android.content.Context;

public class TrackInfo {

    private String description = null;
    private String language = null;
    private String codec = null;
    private String bitrate = null;
    private String width = null;
    private String height = null;
    private String channelCount = null;
    private String type = null;
    private String urlPath = null;
    private boolean isFromTextStreamSrt =
            false;

    private int index;

    /**
     * Maps label to language, id to urlPath and the caption type name to description, so a track
     * with no type gets "CAPTIONS".
     */
    public TrackInfo(CaptionTrack track, int index) {
        this.language = track.getLabel();
        this.urlPath = track.getId();
        this.description = track.getType().name();
        this.index = index;
    }

    /**
     * Private, so the only bare instances come from createOff.
     */
    private TrackInfo() {
    }

    /**
     * Returns the same values whatever context is passed, so null works, which isOff relies on.
     */
    public static TrackInfo createOff(Context context) {
        TrackInfo trackInfo = new TrackInfo();
        trackInfo.index = -1;
        trackInfo.language = "Off";
        trackInfo.description = "Off";
        return trackInfo;
    }

    public boolean isOff() {
        TrackInfo off = TrackInfo.createOff(null);
        // Compares against a fresh sentinel by calling equalsIgnoreCase on its non-null strings,
        // so a track with a null language or description yields false instead of throwing.
        return this.getIndex() == off.getIndex()
                && off.getLanguage().equalsIgnoreCase(this.getLanguage())
                && off.getDescription().equalsIgnoreCase(this.getDescription());
    }

    /**
     * Get the description of this track, or null if no description is known.
     *
     * @return The description, or null.
     */
    public String getDescription() {
        return description;
    }

    /**
     * Get the language of this track, or null if no language is known.
     *
     * @return The language tag, or null.
     */
    public String getLanguage() {
        return language;
    }

    public int getIndex() {
        return index;
    }

    /**
     * Setting -1 alone does not make a track count as off; isOff also needs language and
     * description to equal "Off".
     */
    public void setIndex(int index) {
        this.index = index;
    }

    public String getUrlPath() {
        return urlPath;
    }

    @Override
    public String toString() {
        // Index and isFromTextStreamSrt are always printed, the other fields only when non-null.
        // The Off sentinel prints " index=-1 description=Off language=Off
        // isFromTextStreamSrt=false", leading space included.
        String result = "";
        result = result + " index=" + index;
        result = result + ((this.description != null) ? " description=" + this.description : "");
        result = result + ((this.language != null) ? " language=" + this.language : "");
        result = result + ((this.codec != null) ? " codec=" + this.codec : "");
        result = result + ((this.bitrate != null) ? " bitrate=" + this.bitrate : "");
        result = result + ((this.width != null) ? " width=" + this.width : "");
        result = result + ((this.height != null) ? " height=" + this.height : "");
        result = result + ((this.channelCount != null) ? " channelCount=" + this.channelCount : "");
        result = result + ((this.type != null) ? " type=" + this.type : "");
        result = result + ((this.urlPath != null) ? " urlPath=" + this.urlPath : "");
        result = result + " isFromTextStreamSrt=" + this.isFromTextStreamSrt;
        return result;
    }
}
