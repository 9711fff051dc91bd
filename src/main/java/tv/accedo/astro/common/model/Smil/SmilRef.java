/*
 * Maps a SMIL ref element: optional no-skip, tags and src attributes plus inline param children,
 * from which named values are read by linear search.
 */
package tv.accedo.astro.common.model.Smil;

import java.util.ArrayList;

import org.simpleframework.xml.Attribute;
import org.simpleframework.xml.ElementList;
import org.simpleframework.xml.Root;

@Root(name = "ref")
public class SmilRef {

    @Attribute(name = "no-skip", required = false)
    private String noSkip;

    @Attribute(name = "tags", required = false)
    private String tags;

    @Attribute(name = "src", required = false)
    private String src;

    @ElementList(entry = "param", inline = true, required = false)
    private ArrayList<SmilParams> params;

    /**
     * Returns the value of the first param named responseCode; with no params or no match it
     * returns an empty string, which SmilFile treats as absent.
     */
    public String getResponseCode() {
        if(getParams() == null) return "";

        for(SmilParams params : getParams()) {
            if(params.getName().equals("responseCode"))
                return params.getValue();
        }

        return "";
    }

    /**
     * Uses the same search for the exception param, with the empty string again meaning absent.
     */
    public String getException() {
        if(getParams() == null) return "";

        for(SmilParams params : getParams()) {
            if(params.getName().equals("exception"))
                return params.getValue();
        }

        return "";
    }

    public ArrayList<SmilParams> getParams() {
        return params;
    }

    public String getSrc() {
        return src;
    }

    public String getNoSkip() {
        return noSkip;
    }

    public String getTags() {
        return tags;
    }
}
