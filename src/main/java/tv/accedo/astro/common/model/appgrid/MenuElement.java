/*
 * Base menu item: path, image id, auth flag, feed id, enabled flag and title id. Fields are
 * protected so subclasses such as SideMenuElement can read them directly; only getters are public.
 */
package tv.accedo.astro.common.model.appgrid;

public class MenuElement {

    protected String path;
    protected String imageId;
    protected boolean auth;
    protected String feedId;
    protected boolean enable;
    protected String titleId;

    public String getPath() {
        return path;
    }

    public String getImageId() {
        return imageId;
    }

    public boolean isAuth() {
        return auth;
    }

    public String getFeedId() {
        return feedId;
    }

    public boolean isEnabled() {
        return enable;
    }

    public String getTitleId() {
        return titleId;
    }
}
