/*
 * Holds one quality change: a mode, a reason and the Rendition involved, all final and fixed by
 * the constructor. VisualQualityListener receives it.
 */
package my.com.fendavel.videoplayer.model;

public class VisualQuality {

    private final Mode mode;
    private final Reason reason;
    private final Rendition rendition;

    public VisualQuality(Mode mode, Reason reason, Rendition rendition) {
        this.mode = mode;
        this.reason = reason;
        this.rendition = rendition;
    }

    public final Reason getReason() {
        return this.reason;
    }

    public final Rendition getRendition() {
        return this.rendition;
    }

    public enum Reason {
        INITIAL,
        AUTO,
        API,
        UNKNOWN
    }

    public enum Mode {
        AUTO,
        MANUAL
    }

}
