/*
 * Mutable record of playback context (asset, program, live flag, network type and speed, manifest
 * URL) plus an error description and code, filled through setters and written out as JSON by
 * toString. clearVideoData resets only the asset-related values and keeps the network and error
 * values, so one instance can be reused from one video to the next. ErrorScreenLogBody extends it
 * and copies these values from another instance.
 */
package tv.accedo.astro.network.request;

import com.google.gson.GsonBuilder;

public class LogData {
    private String assetId;
    private String assetName;
    private String programId;
    private boolean live;
    private String networkType;
    private String networkSpeed;
    private String description;
    private String errorCode;
    private String manifestUrl;

    public String getAssetId() {
        return assetId;
    }

    public String getAssetName() {
        return assetName;
    }

    public String getProgramId() {
        return programId;
    }

    public boolean isLive() {
        return live;
    }

    public String getNetworkType() {
        return networkType;
    }

    public String getNetworkSpeed() {
        return networkSpeed;
    }

    public String getManifestUrl() {
        return manifestUrl;
    }

    public String getDescription() {
        return description;
    }

    public String getErrorCode() {
        return errorCode;
    }

    public void setAssetId(String assetId) {
        this.assetId = assetId;
    }

    public void setAssetName(String assetName) {
        this.assetName = assetName;
    }

    public void setProgramId(String programId) {
        this.programId = programId;
    }

    public void setLive(boolean live) {
        this.live = live;
    }

    public void setNetworkType(String networkType) {
        this.networkType = networkType;
    }

    public void setNetworkSpeed(String networkSpeed) {
        this.networkSpeed = networkSpeed;
    }

    public void setManifestUrl(String manifestUrl) {
        this.manifestUrl = manifestUrl;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public void setErrorCode(String errorCode) {
        this.errorCode = errorCode;
    }

    /**
     * Asset fields become empty strings rather than null, so after a clear they serialize as ""
     * instead of null. Network type, network speed, description and error code keep their values.
     */
    public void clearVideoData() {
        assetId = "";
        assetName = "";
        programId = "";
        manifestUrl = "";
        live = false;
    }

    @Override
    public String toString() {
        // serializeNulls keeps unset fields in the output as keys with null values instead of
        // dropping them. A new Gson is built on every call.
        return new GsonBuilder().serializeNulls().setLenient().create().toJson(this);
    }
}
