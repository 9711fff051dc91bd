/*
 * Maps the SMIL seq element, which holds an optional video, an optional ref and any number of
 * inline textstream children; any of the three may be missing from the parsed document.
 */
package tv.accedo.astro.common.model.Smil;

import java.util.ArrayList;

import org.simpleframework.xml.Element;
import org.simpleframework.xml.ElementList;
import org.simpleframework.xml.Root;

@Root(name = "seq")
public class SmilSeq {

    @Element(name = "video", required = false)
    private SmilVideo video;

    @ElementList(entry = "textstream", inline = true, required = false)
    private ArrayList<SmilTextStream> textstreams;

    @Element(name = "ref", required = false)
    private SmilRef ref;

    public SmilVideo getVideo() {
        return video;
    }

    public ArrayList<SmilTextStream> getTextstreams() {
        return textstreams;
    }

    public SmilRef getRef() {
        return this.ref;
    }
}
