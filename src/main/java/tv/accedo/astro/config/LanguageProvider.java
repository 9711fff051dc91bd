/*
 * Supplies the default language code and its matching LanguageOption.
 */
package tv.accedo.astro.config;

import tv.accedo.astro.common.model.appgrid.CMS.LanguageOption;

public interface LanguageProvider {
    LanguageOption getLanguageOption();

    String getDefaultLanguageCode();
}
