/*
 * Forwards user identity, exceptions and log messages to Crashlytics. updateCrashUser reads the
 * current profile and user id from AuthRepository each time it runs, so it must be called again
 * after they change.
 */
package tv.accedo.astro.service.crash;

import com.crashlytics.android.Crashlytics;

import tv.accedo.astro.repository.AuthRepository;
import tv.accedo.astro.service.config.AppConfig;

/**
 * set user detail to crashlytics
 */

public class CrashReporter {

    public static void updateCrashUser() {

        String name = AuthRepository.getInstance().getCurrentProfile() == null ? "Guest" : AuthRepository.getInstance().getCurrentProfile().getName();
        // The fallbacks keep both fields set when no profile or user id exists: Guest and 0000.
        Crashlytics.setUserIdentifier(AuthRepository.getInstance().getUserId() == null ? "0000" : AuthRepository.getInstance().getUserId());
        Crashlytics.setUserName(name + ", " + AppConfig.getInstance().getCnValue());

    }

    public static void logException(Throwable throwable) {

        Crashlytics.logException(throwable);

    }

    public static void logMessage(String message) {

        Crashlytics.log(message);

    }
}
