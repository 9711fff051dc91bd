// Stand-in for the CleverTap SDK (not served): one instance per process that keeps the pushed
// events, profile properties and push tokens in memory, so runs and tests can read what the app
// sent. Nothing leaves the device.
package com.clevertap.android.sdk;

import android.content.Context;

import com.clevertap.android.sdk.exceptions.CleverTapMetaDataNotFoundException;
import com.clevertap.android.sdk.exceptions.CleverTapPermissionsNotSatisfied;

import java.util.UUID;

public class CleverTapAPI {

    private static CleverTapAPI instance;

    public final EventHandler event = new EventHandler();
    public final ProfileHandler profile = new ProfileHandler();
    public final DataHandler data = new DataHandler();

    private final String cleverTapId = "__" + UUID.randomUUID().toString().replace("-", "");

    private CleverTapAPI() {
    }

    public static synchronized CleverTapAPI getInstance(Context context)
            throws CleverTapMetaDataNotFoundException, CleverTapPermissionsNotSatisfied {
        if (instance == null) {
            instance = new CleverTapAPI();
        }
        return instance;
    }

    /**
     * The id of this device's anonymous CleverTap profile.
     */
    public String getCleverTapID() {
        return cleverTapId;
    }
}
