/*
 * One submenu entry: path, feed id, title id and enabled flag. It implements Serializable, so
 * instances can go through Java object serialization.
 */
package tv.accedo.astro.common.model.appgrid;

import java.io.Serializable;

public class SubMenuElement implements Serializable {

    private String path;
    private String feedId;
    private String titleId;
    private boolean enable;

    public String getPath() {
        return path;
    }

    public String getFeedId() {
        return feedId;
    }

    public String getTitleId() {
        return titleId;
    }

    public boolean isEnable() {
        return enable;
    }

}
