// Stand-in for the CleverTap SDK (not served): keeps the push token handed to it.
package com.clevertap.android.sdk;

public class DataHandler {

    private String gcmRegistrationId;
    private boolean registered;

    public synchronized void pushGcmRegistrationId(String gcmId, boolean register) {
        this.gcmRegistrationId = gcmId;
        this.registered = register;
    }

    public synchronized String getGcmRegistrationId() {
        return registered ? gcmRegistrationId : null;
    }
}
