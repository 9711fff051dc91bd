/*
 * Sends one batch of request stats to the stats URL from DeviceInfo as a single gzip-compressed
 * JSON POST, with device, app and connection settings captured when the task is built. run does
 * nothing for a null or empty batch, and the batch is not kept after a failed send.
 */
package com.mireto.sdk;

import java.io.IOException;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.URL;
import java.net.URLEncoder;
import java.util.zip.GZIPOutputStream;

import javax.net.ssl.HttpsURLConnection;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

@SuppressWarnings("all")
public class StatsDispatchTask implements Runnable {

    private static final String TAG = "aw";
    private String clientKey;
    private String appVersion;
    private String deviceId;
    private String model;
    private String clientIp;
    private int osVersion;
    private int spareConnections;
    private boolean passthruDisabled;
    private boolean tlsWarmup;
    private JSONArray requests;

    public StatsDispatchTask(JSONArray requests, String clientKey, String appVersion, String deviceId, String model, int osVersion, String clientIp, boolean passthruDisabled, boolean tlsWarmup, int spareConnections) {
        this.requests = requests;
        this.clientKey = clientKey;
        this.appVersion = appVersion;
        this.clientIp = clientIp;
        this.deviceId = deviceId;
        this.model = model;
        this.osVersion = osVersion;
        this.passthruDisabled = passthruDisabled;
        this.tlsWarmup = tlsWarmup;
        this.spareConnections = spareConnections;
    }

    @Override
    public void run() {
        if (requests == null) {
            return;
        }

        if (requests.length() == 0) {
            return;
        }

        new StringBuilder("Number of stats: ")
            .append(requests.length());

        JSONObject postBody = new JSONObject();
        try {
            postBody.put("requests", this.requests);
            postBody.put("clientkey", this.clientKey);
            DeviceInfo.getInstance();
            postBody.put("os", DeviceInfo.getOsName());
            postBody.put("os_ver", Integer.toString(this.osVersion));
            // The model is URL-encoded in UTF-8 before going into the JSON, so a space becomes a
            // plus sign.
            postBody.put("model", URLEncoder.encode(this.model, "UTF-8"));
            postBody.put("app_ver", this.appVersion);
            postBody.put("sdk_ver", "2.1.0");
            postBody.put("device_id", this.deviceId);
            postBody.put("clientip", this.clientIp);
            // Inverted flag: passthru is true when passthruDisabled is false.
            postBody.put("passthru", !passthruDisabled);
            postBody.put("tls_warmup", this.tlsWarmup);
            postBody.put("spare_conn", this.spareConnections);

            // When this task's key differs from the manager's current key, both are sent, the
            // current one as actualClientKey.
            if (!clientKey.equals(AccelerationManager.getInstance().clientKey)) {
                postBody.put("actualClientKey", AccelerationManager.getInstance().clientKey);
            }
        } catch (JSONException | UnsupportedEncodingException e) {
            AccelerationManager.getInstance().reportException(this.getClass(), e);
            return;
        }

        HttpsURLConnection conn = null;
        try {
            DeviceInfo.getInstance();
            URL url = new URL(DeviceInfo.getStatsUrl());
            String authHeader = AuthHelper.getAuthHeader();
            // The cast requires an https stats URL; any other connection type throws
            // ClassCastException, which the general handler below reports.
            conn = (HttpsURLConnection) url.openConnection();
            conn.setUseCaches(false);
            conn.setRequestProperty("Authorization", authHeader);
            conn.setRequestProperty("Content-Type", "application/json");
            conn.setRequestProperty("Content-Encoding", "gzip");
            conn.setRequestMethod("POST");
            conn.setDoOutput(true);
            OutputStream os = conn.getOutputStream();
            GZIPOutputStream gzipOs = new GZIPOutputStream(os);
            // The body uses the platform default charset. Closing the gzip stream writes its
            // trailer and closes the connection's stream, and this must finish before
            // getResponseCode reads the reply.
            gzipOs.write(postBody.toString().getBytes());
            gzipOs.close();
            os.close();

            int responseCode = conn.getResponseCode();

            // Only 200 and 204 count as success; any other code only builds a message and is not
            // retried.
            if (responseCode != 200 && responseCode != 204) {
                new StringBuilder("Unknown error. Response code: ")
                    .append(responseCode)
                    .append(", msg: ")
                    .append(conn.getResponseMessage());
            }

            new StringBuilder("Sent ")
                .append(requests.length())
                .append(" stats and received response code: ")
                .append(responseCode);


        } catch (IOException e) {
            new StringBuilder("IOException (NMRequestStatsDispatchTask): ")
                .append(e.getMessage());
        } catch (Exception e) {
            AccelerationManager.getInstance().reportException(this.getClass(), e);
        } finally {
            // Runs on every path once a connection was opened, including after failures.
            if (conn != null) {
                conn.disconnect();
            }
        }
    }

}
