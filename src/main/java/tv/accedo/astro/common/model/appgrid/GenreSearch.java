/*
 * One genre search entry: image id, enabled flag, title id, query and key. Only getters exist, so
 * values come from whatever writes the fields directly.
 */
package tv.accedo.astro.common.model.appgrid;

public class GenreSearch {

    private String imageId;
    private boolean enable;
    private String titleId;
    private String query;
    private String key;


    public String getImageId() {
        return imageId;
    }

    public boolean isEnable() {
        return enable;
    }

    public String getTitleId() {
        return titleId;
    }

    public String getQuery() {
        return query;
    }

    public String getKey() {
        return key;
    }

}
