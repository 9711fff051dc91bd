/*
 * Creates one AppGrid client on first use, from the current environment's AppGrid URL and key and
 * the device id, and gives that same client to every caller.
 */
package tv.accedo.astro.service;

import android.content.Context;

import hu.accedo.commons.appgrid.AppGridApi;
import tv.accedo.astro.common.utils.DeviceIdGenerator;
import tv.accedo.astro.service.implementation.AppGridClient;

/**
 * Holds the AppGrid client of the current environment.
 */
public class AppGridService {

    private static AppGridService instance;

    private final AppGridApi client;

    private AppGridService(Context context) {
        client = new AppGridClient(AppEnvManager.getAppGridUrl(), AppEnvManager.getAppGridKey(),
                DeviceIdGenerator.getUniqueId(context));
    }

    public static synchronized AppGridService getInstance(Context context) {
        if (instance == null) {
            // Only the first call's context counts. The environment is read once here, so a later
            // environment switch does not change this client.
            instance = new AppGridService(context.getApplicationContext());
        }
        return instance;
    }

    public AppGridApi getClient() {
        return client;
    }
}
