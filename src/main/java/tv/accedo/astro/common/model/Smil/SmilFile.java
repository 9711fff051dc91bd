/*
 * Root of a SMIL document read by the Simple XML framework, exposing head meta entries and body
 * seq contents through lookup helpers. Video source, preroll URL, subtitles and ref status are
 * found by walking body, then seq, then the video, ref or textstreams under it. The meta getters
 * share one linear search by meta name. The set methods only change the content of a meta entry
 * that is already present and add nothing when it is absent, so they affect only a parsed head
 * that already carries that meta.
 */
package tv.accedo.astro.common.model.Smil;

import java.util.ArrayList;
import java.util.List;

import org.simpleframework.xml.Element;
import org.simpleframework.xml.Root;

@Root(name = "smil")
public class SmilFile {

    @Element(name = "head")
    SmilHead head;

    @Element(name = "body")
    SmilBody body;

    public SmilHead getHead() {
        return head;
    }

    public SmilBody getBody() {
        return body;
    }

    /**
     * Returns an empty string, not null, when body, seq or video is missing.
     */
    public String getVideoSrc() {
        return body != null && body.getSeq() != null && body.getSeq().getVideo() != null ? body.getSeq().getVideo().getSrc() : "";
    }

    /**
     * Only a ref whose tags attribute equals preroll, ignoring case, yields a URL; for example
     * tags PREROLL with a src returns that src, and any other tag returns null.
     */
    public String getPreRollUrl() {
        if (body != null && body.getSeq() != null && body.getSeq().getRef() != null && body.getSeq().getRef().getTags() != null && body.getSeq().getRef().getTags().equalsIgnoreCase("preroll")) {
            if (body.getSeq().getRef().getSrc() != null) {
                return body.getSeq().getRef().getSrc();
            }
        }

        return null;
    }

    /**
     * Keeps only textstreams whose type contains srt. When the list has entries but none of them
     * match, the result is null; a null or empty parsed list is returned unchanged.
     */
    public List<SmilTextStream> getSubtitles() {
        List<SmilTextStream> list = body.getSeq().getTextstreams();
        List<SmilTextStream> finalList = new ArrayList<SmilTextStream>();

        if (list != null && !list.isEmpty()) {
            for (SmilTextStream textStream : list) {
                if (textStream.isSrtType()) {
                    finalList.add(textStream);
                }
            }

            return finalList.isEmpty() ? null : finalList;
        }

        return list;
    }

    public String getConcurrencyInstance() {
        return getMetaContent("concurrencyInstance");
    }

    public String getUpdateLockIntervale() {
        return getMetaContent("updateLockInterval");
    }

    public String getConcurrencyServiceUrl() {
        return getMetaContent("concurrencyServiceUrl");
    }

    public String getLockId() {
        return getMetaContent("lockId");
    }

    public String getLockSequenceToken() {
        return getMetaContent("lockSequenceToken");
    }

    public String getLock() {
        return getMetaContent("lock");
    }

    /**
     * Returns the content of the first meta whose name matches exactly, case included; with no
     * head, no metas or no match it returns an empty string.
     */
    private String getMetaContent(String name) {
        if (getHead() != null && getHead().getMetas() != null) {
            for (Meta meta : getHead().getMetas()) {
                if (meta.getName().equals(name))
                    return meta.getContent();
            }
        } else
            return "";

        return "";
    }

    /**
     * Search META element from mpx SMIL xml
     * @param name
     */
    private Meta getMetaByName(String name) {
        // Returns the Meta object itself rather than its content, so the setters below can change
        // it in place; null when absent.
        if (getHead() != null && getHead().getMetas() != null) {
            for (Meta meta : getHead().getMetas()) {
                if (meta.getName().equals(name))
                    return meta;
            }
        } else
            return null;

        return null;
    }

    /**
     * SetLockId

     * @param lockId
     */
    public void setLockId(String lockId) {
        // The meta is looked up twice; when there is no lockId meta, the file stays unchanged.
        if (getMetaByName("lockId") != null)
            getMetaByName("lockId").setContent(lockId);
    }

    /**
     * SetSequenceToken

     * @param sequenceToken
     */
    public void setLockSequenceToken(String sequenceToken) {
        if (getMetaByName("lockSequenceToken") != null)
            getMetaByName("lockSequenceToken").setContent(sequenceToken);
    }

    /**
     * SetLock
     * @param lock
     */
    public void setLock(String lock) {
        if (getMetaByName("lock") != null)
            getMetaByName("lock").setContent(lock);
    }

    /**
     * Null covers both a missing ref and a ref whose responseCode param is absent, since
     * getResponseCode reports absence as an empty string.
     */
    public String getResponseCode() {
        if (getBody().getSeq().getRef() != null && !getBody().getSeq().getRef().getResponseCode().equals(""))
            return getBody().getSeq().getRef().getResponseCode();

        return null;
    }

    /**
     * True only when the ref's exception param equals ConcurrencyLimitViolation, ignoring case; no
     * ref or no exception gives false.
     */
    public boolean isConcurrencyLimitReached() {
        if (getBody().getSeq().getRef() != null && !getBody().getSeq().getRef().getException().equals(""))
            return getBody().getSeq().getRef().getException().equalsIgnoreCase("ConcurrencyLimitViolation");

        return false;

    }

    /**
     * Check if mpx content is expired or not based on ref exception from mpx xml.
     *
     * @return true if expired. Otherwise, false.
     */
    public boolean isContentExpired() {
        // An absent exception param comes back as an empty string and so gives false.
        if (getBody().getSeq().getRef() != null && !getBody().getSeq().getRef().getException().equals(""))
            return getBody().getSeq().getRef().getException().equalsIgnoreCase("Expired");

        return false;
    }
}
