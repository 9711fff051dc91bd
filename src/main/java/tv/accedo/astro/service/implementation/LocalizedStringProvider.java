package tv.accedo.astro.service.implementation;

import android.content.Context;

import hu.accedo.commons.cache.CacheManager;

import java.util.Map;

import tv.accedo.astro.application.BaseApplication;
import tv.accedo.astro.service.interfaces.StringLookup;

/**
 * Class for handling localized strings.
 */
@SuppressWarnings("unchecked")
public class LocalizedStringProvider implements StringLookup {

    private String languageCode;
    /**
     * Language code mapped to key-to-text pairs. It is loaded lazily from the "filename_lang"
     * cache file on the first translate.
     */
    private Map<String, Map<String, String>> localeStrings;

    public LocalizedStringProvider(String languageCode) {
        this.languageCode = languageCode;
    }

    /**
     * Clears the string cache.
     */
    public void clearCache() {
        if (localeStrings != null) {
            localeStrings.clear();
            // Setting the field to null makes the next translate reload the map from the cache
            // file.
            localeStrings = null;
        }
    }

    /**
     * Looks for the localized string corresponding to a given resource id from the appgrid
     * configurations.
     *
     * @param toLocalize string id to be localised
     * @return localized string
     */
    public String translateResource(Context context, int toLocalize) {
        return translate(context.getResources().getString(toLocalize));
    }


    @Override
    public String translate(String toLocalize) {

        // A null language falls back to "en", and that value is kept for later calls.
        if (languageCode == null) {
            languageCode = "en";
        }

        // If the cache file yields null, loading is retried on every call.
        if (localeStrings == null) {
            localeStrings = (Map<String, Map<String, String>>)
                    CacheManager.load(BaseApplication.getAppContext(), "filename_lang");
        }

        String chars;

        if (localeStrings != null && localeStrings.get(languageCode) != null) {

            // A missing language or key yields an empty string, never null and never the key
            // itself.
            if (localeStrings.get(languageCode).get(toLocalize) == null) {
                return "";
            } else {
                chars = localeStrings.get(languageCode).get(toLocalize);
                if (chars != null) {
                    // turn escaped line breaks into real ones
                    chars = chars.replaceAll("\\\\n", "\\\n");
                }
            }

            return chars;

        } else {
            return "";
        }
    }

    public void setLanguage(String languageCode) {
        // The loaded map is not cleared here; only the lookup key changes. The map holds the
        // strings of one language, and CmsService.fetchAuthSettings clears it when it saves the
        // strings of the new one.
        this.languageCode = languageCode;
    }

}
