/*
 * Saves and reads the user's default language code in SecurePrefs, with a flag recording whether
 * that choice was forced. The code is mapped to a LanguageOption through AppConfig.
 */
package tv.accedo.astro.config;

import android.content.Context;

import java.util.Locale;

import tv.accedo.astro.common.model.appgrid.CMS.LanguageOption;
import tv.accedo.astro.common.utils.SecurePrefs;
import tv.accedo.astro.service.config.AppConfig;

public class LanguageManager implements LanguageProvider {

    private static final String KEY_LANGUAGE_DEFAULT = "__language_settings_default_language__";
    private static final String KEY_LANGUAGE_DEFAULT_FORCED = "__language_settings_default_language_forced__";

    private Context context;

    public LanguageManager(Context context) {
        this.context = context;
    }

    @Override
    public String getDefaultLanguageCode() {
        String language = SecurePrefs.getInstance(context)
                .getString(KEY_LANGUAGE_DEFAULT);
        if (language == null) {
            // With nothing saved, a device locale of "in" (Java's legacy code for Indonesian)
            // gives "id", and every other locale gives "en".
            language = Locale.getDefault().getLanguage().equals("in") ? "id" : "en";
        }
        return language;
    }

    @Override
    public LanguageOption getLanguageOption() {
        String defaultLanguageCode = getDefaultLanguageCode();
        // The lookup always uses the resolved default code, so it also works before any language
        // has been saved.
        return AppConfig.getInstance().getLanguageOption(defaultLanguageCode);
    }

    /**
     * A null code is stored as "en". Both keys are written every time, so each save also
     * overwrites the forced flag with isForce.
     */
    public void saveDefaultLanguage(String languageCode, boolean isForce) {
        if (languageCode == null) {
            languageCode = "en";
        }

        SecurePrefs.getInstance(context).putString(KEY_LANGUAGE_DEFAULT, languageCode);
        SecurePrefs.getInstance(context).putBoolean(KEY_LANGUAGE_DEFAULT_FORCED, isForce);
    }

    public boolean isDefaultLanguageForced() {
        return SecurePrefs.getInstance(context)
                .getBoolean(KEY_LANGUAGE_DEFAULT_FORCED);
    }
}
