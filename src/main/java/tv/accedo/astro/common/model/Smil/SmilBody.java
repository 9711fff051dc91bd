/*
 * Maps the SMIL body element, which holds a single, required seq child element.
 */
package tv.accedo.astro.common.model.Smil;

import org.simpleframework.xml.Element;
import org.simpleframework.xml.Root;

@Root(name = "body")
public class SmilBody {

    @Element(name = "seq")
    private SmilSeq seq;

    public SmilSeq getSeq() {
        return seq;
    }
}
