/*
 * Holds the ten values of a link-conversion request: five campaign-tracking fields plus the shared
 * item's deeplink, description, guid, image and title.
 */
package tv.accedo.astro.network.request;

import tv.accedo.astro.common.constants.AppConstants;

public class AppLinkConvertBody {
    private String utm_campaign;
    private String utm_source;
    private String utm_medium;
    private String utm_content;
    private String utm_term;
    private String deeplink;
    private String desc;
    private String guid;
    private String image;
    private String title;

    public AppLinkConvertBody(String utm_campaign, String utm_source, String utm_medium, String utm_content, String utm_term, String deeplink, String desc, String guid, String image, String title) {
        this.utm_campaign = utm_campaign;
        this.utm_source = utm_source;
        this.utm_medium = utm_medium;
        this.utm_content = utm_content;
        this.utm_term = utm_term;
        this.deeplink = deeplink;
        this.desc = desc;
        this.guid = guid;
        this.image = image;
        this.title = title;
    }

    /**
     * Campaign and source come from AppConstants, medium is a fixed literal and term stays null.
     * Title is passed twice, once as the content value and once as the title, so the two always
     * match for instances built here.
     */
    public AppLinkConvertBody(String title, String deeplink, String desc, String guid, String image) {
        this(AppConstants.APP_SHARE, AppConstants.ANDROID, "3.7.10", title, null, deeplink, desc, guid, image, title);
    }
}
