/*
 * Maps a SMIL textstream element with required src and type attributes and an optional lang.
 */
package tv.accedo.astro.common.model.Smil;

import org.simpleframework.xml.Attribute;
import org.simpleframework.xml.Root;

@Root(name = "textstream")
public class SmilTextStream {

    @Attribute(name = "src")
    private String src;

    @Attribute(name = "lang", required = false)
    private String lang;

    @Attribute(name = "type")
    private String type;

    public String getSrc() {
        return src;
    }

    public String getLang() {
        // A missing lang is reported as Default rather than null.
        return lang == null ? "Default" : lang;
    }

    public String getType() {
        return type;
    }

    /**
     * Looks for srt anywhere in the lowercased type, so a type such as text/SRT passes; a null
     * type gives false.
     */
    public boolean isSrtType() {
        return (getType() != null && getType().toLowerCase().indexOf("srt") > -1);
    }

    public boolean isVttType() {
        return (getType() != null && getType().toLowerCase().indexOf("vtt") > -1);
    }
}
