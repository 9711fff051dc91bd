package tv.accedo.astro.service;

import tv.accedo.astro.application.BaseApplication;
import tv.accedo.astro.common.constants.AppConstants.Environment;
import tv.accedo.astro.common.utils.SecurePrefs;

/**
 * The build environments and what each one talks to. The chosen environment is kept in the
 * preferences (the settings' environment switcher changes it); the development build starts in
 * DEBUG. The DEBUG environment's AppGrid address is a setting: the system property
 * "tribe.appgrid.url" (default http://127.0.0.1:8080/), so a development machine points the app at
 * its own server; every other backend address comes from the AppGrid metadata.
 */
public class AppEnvManager {

    private static final String PREF_ENVIRONMENT = "app_environment";
    private static final Environment DEFAULT_ENVIRONMENT = Environment.DEBUG;

    private static Environment currentEnv;

    public static Environment getCurrentEnv() {
        if (currentEnv == null) {
            String stored = SecurePrefs.getInstance(BaseApplication.getAppContext()).getString(PREF_ENVIRONMENT);
            currentEnv = Environment.from(stored);
            if (currentEnv == Environment.UNKNOWN) {
                currentEnv = DEFAULT_ENVIRONMENT;
            }
        }
        return currentEnv;
    }

    public static Environment getAppEnv() {
        return getCurrentEnv();
    }

    /**
     * Stores the environment for the next start. Returns false when it is already the current
     * one, so the caller need not restart.
     */
    public static boolean setEnvironment(Environment environment) {
        if (environment == null || environment == Environment.UNKNOWN || environment == getCurrentEnv()) {
            return false;
        }
        SecurePrefs.getInstance(BaseApplication.getAppContext()).putString(PREF_ENVIRONMENT, environment.getTypeName());
        currentEnv = environment;
        return true;
    }

    public static boolean isRelease() {
        return getCurrentEnv() == Environment.RELEASE;
    }

    public static boolean isMockAppGridAPI() {
        return false;
    }

    public static String getAppGridUrl() {
        switch (getCurrentEnv()) {
            case RELEASE:
                return "https://appgrid.backend.example";
            case STAGING:
                return "https://appgrid-staging.backend.example";
            default:
                String url = System.getProperty("tribe.appgrid.url", "http://127.0.0.1:8080/");
                return url.endsWith("/") ? url.substring(0, url.length() - 1) : url;
        }
    }

    /**
     * The development environment's own server, which then answers for every backend (requests
     * keep their paths, see HttpClientFactory); null in the other environments.
     */
    public static String getLocalServer() {
        return getCurrentEnv() == Environment.DEBUG ? getAppGridUrl() : null;
    }

    public static String getAppGridKey() {
        return isRelease() ? "release-app-key" : getCurrentEnv().getTypeName() + "-app-key";
    }

    /**
     * The expected signing certificate hash (SHA-1, Base64) of the release key. The splash screen
     * stops any build signed otherwise.
     */
    public static String getSignature() {
        return "release-certificate-sha1";
    }

    public static String getChromeCastID() {
        return "CC1AD845";
    }

    public static String getConvivaKey() {
        return getCurrentEnv().getTypeName() + "-conviva-key";
    }

    public static String getConvivaURL() {
        return isRelease() ? "https://conviva.backend.example" : "https://conviva-test.backend.example";
    }

    public static String getTelkomselAPIKey() {
        return getCurrentEnv().getTypeName() + "-telkomsel-key";
    }

    public static String getTelkomselPassword() {
        return getCurrentEnv().getTypeName() + "-telkomsel-password";
    }

    public static String getYouTubeAPIKey() {
        return getCurrentEnv().getTypeName() + "-youtube-key";
    }

    public static String getTribeCMSToken() {
        return getCurrentEnv().getTypeName() + "-tribe-cms-token";
    }
}
