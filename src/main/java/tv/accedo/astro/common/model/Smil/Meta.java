package tv.accedo.astro.common.model.Smil;

import org.simpleframework.xml.Attribute;
import org.simpleframework.xml.Root;

/**
 * A name/content pair from the SMIL head, such as the concurrency lock values.
 */
@Root(name = "meta")
public class Meta {

    @Attribute(name = "name", required = false)
    private String name;

    @Attribute(name = "content", required = false)
    private String content;

    public String getName() {
        return name;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }
}
