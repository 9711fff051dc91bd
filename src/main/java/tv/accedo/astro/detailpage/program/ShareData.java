package tv.accedo.astro.detailpage.program;

import tv.accedo.astro.common.model.programs.BaseProgram;

/**
 * Pairs a share text with a URL. The enabled flag stays false until setEnabled is called, and the
 * program stays null unless setProgram is called.
 */
public class ShareData {
    private String text;
    private String url;
    private boolean enabled;

    private BaseProgram program;

    public boolean isEnabled() {
        return enabled;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    public ShareData(String url, String text) {
        this.url = url;
        this.text = text;
    }

    public BaseProgram getProgram() {
        return program;
    }

    public String getUrl() {
        return url;
    }

    public void setProgram(BaseProgram program) {
        this.program = program;
    }

    public String getText() {
        return text;
    }

    /**
     * The guid of the programme the page was opened for (the second constructor value, the
     * intent's SHOW_GUID); the first value may be another id, such as a banner's own.
     */
    public String getRequestedId() {
        return text;
    }
}
