/*
 * Describes one selectable video variant, with -1 marking an unknown size, bitrate, frame rate or
 * index. An index of -1 or 0 marks the automatic entry, which sorts after all fixed ones.
 */
package my.com.fendavel.videoplayer.model;

public class Rendition implements Comparable {

    private int id;
    private int bitrate = -1;
    private int frameRate = -1;
    private String label;
    private int width = -1;
    private int height = -1;
    private int index = -1;

    public Rendition(int id, int height, int bitrate, String label, int index, int width, int frameRate) {
        this.bitrate = bitrate;
        this.height = height;
        this.label = label;
        this.index = index;
        this.width = width;
        this.frameRate = frameRate;
        this.id = id;
    }

    public Rendition(int id, int height, int bitrate, String label) {
        // Passes -1 for index, width and frame rate, so every rendition built this way counts as
        // automatic.
        this(id, height, bitrate, label, -1, -1, -1);
    }

    public int getBitrate() {
        return bitrate;
    }

    public int getHeight() {
        return height;
    }

    public int getId() {
        return id;
    }

    public int getIndex() {
        return index;
    }

    public int getWidth() {
        return width;
    }

    public int getFrameRate() {
        return frameRate;
    }

    @Override
    public int compareTo(Object o) {
        // Raw Comparable: the cast throws ClassCastException for anything that is not a Rendition.
        return this.compareBitrate((Rendition) o);
    }

    public int compareBitrate(Rendition other) {
        // For example, an automatic entry compared with a fixed 800000 bitrate entry returns 1, so
        // the automatic one sorts last. Two fixed entries at 500000 and 800000 return -1.
        return this.isAuto() != other.isAuto() ? (this.isAuto() ? 1 : -1)
                : Integer.valueOf(bitrate).compareTo(Integer.valueOf(other.getBitrate()));
    }

    @Override
    public String toString() {
        // A label always wins. Without one, an automatic entry gives "Auto", a positive height
        // gives e.g. "720p", and otherwise integer division turns 2500000 into "2500 kbps" and an
        // unknown -1 into "0 kbps".
        String rendition = "";
        if (label == null && isAuto()) {
            rendition = "Auto";
        } else {
            if (label != null) {
                rendition = label;
            } else {
                if (height > 0) {
                    rendition = height + "p";
                } else {
                    rendition = bitrate / 1000 + " kbps";
                }
            }
        }
        return rendition;
    }

    private boolean isAuto() {
        return index == -1 || index == 0;
    }
}
