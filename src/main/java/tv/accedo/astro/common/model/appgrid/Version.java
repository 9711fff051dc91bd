/*
 * App version record: app name, version name, numeric code, enforce-update flag and store URL.
 * Getters only, returning stored values; nothing here compares versions or decides whether to
 * update.
 */
package tv.accedo.astro.common.model.appgrid;

public class Version {

    private String appName;
    private String name;
    private int versionCode;
    private boolean enforceUpdate;
    private String storeUrl;


    public String getName() {
        return name;
    }

    public int getCode() {
        return versionCode;
    }

    public boolean isenforceUpdate() {
        return enforceUpdate;
    }

    public String getstoreUrl() {
        return storeUrl;
    }

    public String getAppName() {
        return appName;
    }
}
