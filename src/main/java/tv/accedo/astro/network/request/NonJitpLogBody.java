/*
 * Request body carrying a pack id, title and URL; there are no setters, so the values are fixed
 * once the constructor has run.
 */
package tv.accedo.astro.network.request;

public class NonJitpLogBody {
    private String packid;
    private String title;
    private String url;

    public NonJitpLogBody(String packid, String title, String url) {
        this.packid = packid;
        this.title = title;
        this.url = url;
    }
}
