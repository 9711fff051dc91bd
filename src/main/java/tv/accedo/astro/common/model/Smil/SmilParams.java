package tv.accedo.astro.common.model.Smil;

import org.simpleframework.xml.Attribute;
import org.simpleframework.xml.Root;

/**
 * A name/value param under a ref, such as responseCode or exception.
 */
@Root(name = "param")
public class SmilParams {

    @Attribute(name = "name", required = false)
    private String name;

    @Attribute(name = "value", required = false)
    private String value;

    public String getName() {
        return name;
    }

    public String getValue() {
        return value;
    }
}
