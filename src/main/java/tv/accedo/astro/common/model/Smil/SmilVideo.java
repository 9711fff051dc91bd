/*
 * Maps the SMIL video element; only src is required, and the other attributes stay unset when
 * absent.
 */
package tv.accedo.astro.common.model.Smil;

import org.simpleframework.xml.Attribute;
import org.simpleframework.xml.Root;

@Root(name = "video")
public class SmilVideo {

    @Attribute(name = "src")
    private String src;

    @Attribute(name = "title", required = false)
    private String title;

    /**
     * The duration is kept as the raw attribute string and is not parsed into a number here.
     */
    @Attribute(name = "dur", required = false)
    private String dur;

    @Attribute(name = "guid", required = false)
    private String guid;

    @Attribute(name = "type", required = false)
    private String type;

    /**
     * Height and width are primitive ints, so when the attribute is absent they stay at zero
     * rather than null.
     */
    @Attribute(name = "height", required = false)
    private int height;

    @Attribute(name = "width", required = false)
    private int width;

    @Attribute(name = "security", required = false)
    private String security;

    public String getSrc() {
        return src;
    }

    public String getTitle() {
        return title;
    }

    public String getDur() {
        return dur;
    }

    public String getGuid() {
        return guid;
    }

    public String getType() {
        return type;
    }

    public int getHeight() {
        return height;
    }

    public int getWidth() {
        return width;
    }

    public String getSecurity() {
        return security;
    }
}
