/*
 * Holds one search key, returned by getType.
 */
package tv.accedo.astro.common.model.appgrid;

public class TopSearch {

    private String key;

    public String getType() {
        return key;
    }
}
