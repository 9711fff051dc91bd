/*
 * Describes one caption-style track by id, type, label, default flag, size and channel count. Only
 * the label can change after construction. TrackInfo turns an instance into a selectable entry.
 */
package my.com.fendavel.videoplayer.model;

public class CaptionTrack {

    public final static CaptionType DEFAULT_TYPE = CaptionType.CAPTIONS;
    private String id;
    private CaptionType type;
    private String label;
    /**
     * Boxed Boolean, so it stays null rather than false when the shorter constructors are used.
     */
    private Boolean isDefault;
    private int width;
    private int height;
    private int channelCount;

    public CaptionTrack(String id) {
        this.id = id;
    }

    public CaptionTrack(String id, CaptionType type, String label, Boolean isDefault, int width, int height,
                        int channelCount) {
        this.id = id;
        this.type = type;
        this.label = label;
        this.isDefault = isDefault;

        this.width = width;
        this.height = height;
        this.channelCount = channelCount;
    }

    public CaptionTrack() {
    }

    public String getId() {
        return id;
    }

    public CaptionType getType() {
        // Falls back to CAPTIONS when no type was given, as with the id-only and no-arg
        // constructors, so callers such as TrackInfo never get null.
        return type != null ? type : DEFAULT_TYPE;
    }

    public String getLabel() {
        return label;
    }

    public void setLabel(String label) {
        this.label = label;
    }

    public int getWidth() {
        return width;
    }

    public int getHeight() {
        return height;
    }

    public int getChannelCount() {
        return channelCount;
    }
}
