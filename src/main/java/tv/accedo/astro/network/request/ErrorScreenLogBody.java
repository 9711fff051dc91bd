/*
 * Extends the LogData record with the error screen's name and the current screen's name,
 * optionally seeded from an existing LogData, and renders itself as JSON.
 */
package tv.accedo.astro.network.request;

import com.google.gson.GsonBuilder;

public class ErrorScreenLogBody extends LogData {

    private String screenName;
    private String currentScreenName;

    public ErrorScreenLogBody(String screenName, String currentScreenName, LogData logData) {
        this.screenName = screenName;
        this.currentScreenName = currentScreenName;

        // A null logData leaves every inherited field at its default: null strings and live false.
        // Only the nine LogData values are copied, so the screen names of a logData that is itself
        // an ErrorScreenLogBody are not carried over.
        if (logData != null) {
            setAssetId(logData.getAssetId());
            setAssetName(logData.getAssetName());
            setLive(logData.isLive());
            setProgramId(logData.getProgramId());
            setNetworkSpeed(logData.getNetworkSpeed());
            setNetworkType(logData.getNetworkType());
            setManifestUrl(logData.getManifestUrl());
            setDescription(logData.getDescription());
            setErrorCode(logData.getErrorCode());
        }
    }

    @Override
    public String toString() {
        // Gson also serializes superclass fields, so the output holds both screen names and all
        // inherited LogData fields.
        return new GsonBuilder().serializeNulls().setLenient().create().toJson(this);
    }
}
