package tv.accedo.astro.common.model.appgrid.CMS;

/**
 * One entry of the AppGrid "los" list: the app language code, the language value sent to the
 * feed queries, the CMS locale and the key of its display name.
 */
public class LanguageOption {

    private String code;
    private String query;
    private String cmsLang;
    private String titleKey;

    public String getCode() {
        return code;
    }

    public String getQuery() {
        return query;
    }

    public String getCmsLang() {
        return cmsLang;
    }

    public String getTitleKey() {
        return titleKey;
    }
}
