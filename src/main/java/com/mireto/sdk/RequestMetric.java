/*
 * Collects timing, size, status, proxy and error data for one HTTP request and passes itself to
 * the manager's MetricListener once the request finishes. A caller checks isLoggable for the URL,
 * creates the metric, sets the URL, records the start through markRequestStart or recordRequest,
 * adds byte counts and any error, records the response, then calls report. Start, response and end
 * times are each captured once, all with the clock mode chosen when the start is recorded.
 * Exceptions become numeric codes through static tables keyed by exact class.
 */
package com.mireto.sdk;

import android.nfc.TagLostException;
import android.util.Base64DataException;
import android.util.MalformedJsonException;

import com.mireto.cproxy.CProxyJNI;

import java.io.CharConversionException;
import java.io.EOFException;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InterruptedIOException;
import java.io.InvalidClassException;
import java.io.InvalidObjectException;
import java.io.NotActiveException;
import java.io.NotSerializableException;
import java.io.ObjectStreamException;
import java.io.OptionalDataException;
import java.io.StreamCorruptedException;
import java.io.SyncFailedException;
import java.io.UTFDataFormatException;
import java.io.UnsupportedEncodingException;
import java.io.WriteAbortedException;
import java.net.BindException;
import java.net.ConnectException;
import java.net.HttpRetryException;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.NoRouteToHostException;
import java.net.PortUnreachableException;
import java.net.ProtocolException;
import java.net.SocketException;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.net.UnknownHostException;
import java.net.UnknownServiceException;
import java.nio.channels.AsynchronousCloseException;
import java.nio.channels.ClosedByInterruptException;
import java.nio.channels.ClosedChannelException;
import java.nio.channels.FileLockInterruptionException;
import java.nio.charset.CharacterCodingException;
import java.nio.charset.MalformedInputException;
import java.nio.charset.UnmappableCharacterException;
import java.util.HashMap;
import java.util.InvalidPropertiesFormatException;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.jar.JarException;
import java.util.zip.ZipException;

import javax.net.ssl.SSLException;
import javax.net.ssl.SSLHandshakeException;
import javax.net.ssl.SSLKeyException;
import javax.net.ssl.SSLPeerUnverifiedException;
import javax.net.ssl.SSLProtocolException;

import org.apache.http.conn.ConnectTimeoutException;

@SuppressWarnings("all")
public class RequestMetric {

    /**
     * Shared by all instances and starting at 1; the atomic increment gives metrics built on
     * different threads distinct ids.
     */
    private static final AtomicInteger nextMetricId = new AtomicInteger(1);
    private static final String TAG = "av";
    private static final HashMap<Class, Integer> exceptionCodes = new HashMap();
    /**
     * Maps an exact exception class to a code; this table holds 100 to 123 and networkErrorCodes
     * 200 to 221.
     */
    private static final HashMap<Class, Integer> ioErrorCodes = new HashMap();
    private static final HashMap<Class, Integer> networkErrorCodes = new HashMap();
    public long requestStartTime = 0;
    public long requestHeadersSize = 0;
    public long responseHeadersSize = 0;
    public boolean secure = false;
    String label = null;
    private String url;
    String host;
    String path;
    /**
     * Stays NA when the manager has no lifecycle callbacks at construction.
     */
    String networkType = "NA";
    String sourceName = "";
    String destName = "";
    int proxyStatus = 0;
    int cacheMode = 0;
    int statusCode = 0;
    int errorType = 0;
    int type = 0;
    String httpMethod = "";
    boolean logged = false;
    /**
     * Fixed when the start is recorded and false before that; all later timestamps on this metric
     * use the same mode, so their differences are comparable.
     */
    boolean wallClock = false;
    private long connectStartTime = 0;
    long responseTime = 0;
    long requestEndTime = 0;
    long requestBodySize = 0;
    long responseBodySize = 0;
    private final AccelerationManager config;
    /**
     * Auto-numbered unless an id is passed, and replaced in recordRequest by the metric-id header
     * of the connection.
     */
    String metricId;

    static {
        // An exception while filling the tables is swallowed, which leaves later entries out
        // instead of failing class initialization.
        try {
            ioErrorCodes.put(Base64DataException.class, 100);
            ioErrorCodes.put(CharConversionException.class, 101);
            ioErrorCodes.put(CharacterCodingException.class, 102);
            ioErrorCodes.put(ClosedChannelException.class, 103);
            ioErrorCodes.put(EOFException.class, 104);
            ioErrorCodes.put(FileLockInterruptionException.class, 105);
            ioErrorCodes.put(FileNotFoundException.class, 106);
            ioErrorCodes.put(HttpRetryException.class, 107);
            ioErrorCodes.put(InterruptedIOException.class, 108);
            ioErrorCodes.put(InvalidPropertiesFormatException.class, 109);
            ioErrorCodes.put(MalformedJsonException.class, 110);
            ioErrorCodes.put(MalformedURLException.class, 111);
            ioErrorCodes.put(ObjectStreamException.class, 112);
            ioErrorCodes.put(ProtocolException.class, 113);
            ioErrorCodes.put(SSLException.class, 115);
            ioErrorCodes.put(SocketException.class, 116);
            ioErrorCodes.put(SyncFailedException.class, 117);
            ioErrorCodes.put(TagLostException.class, 118);
            ioErrorCodes.put(UTFDataFormatException.class, 119);
            ioErrorCodes.put(UnknownHostException.class, 120);
            ioErrorCodes.put(UnknownServiceException.class, 121);
            ioErrorCodes.put(UnsupportedEncodingException.class, 122);
            ioErrorCodes.put(ZipException.class, 123);

            networkErrorCodes.put(AsynchronousCloseException.class, 200);
            networkErrorCodes.put(BindException.class, 201);
            networkErrorCodes.put(ClosedByInterruptException.class, 202);
            networkErrorCodes.put(ConnectException.class, 203);
            networkErrorCodes.put(ConnectTimeoutException.class, 204);
            networkErrorCodes.put(InvalidClassException.class, 205);
            networkErrorCodes.put(InvalidObjectException.class, 206);
            networkErrorCodes.put(JarException.class, 207);
            networkErrorCodes.put(MalformedInputException.class, 208);
            networkErrorCodes.put(NoRouteToHostException.class, 209);
            networkErrorCodes.put(NotActiveException.class, 210);
            networkErrorCodes.put(NotSerializableException.class, 211);
            networkErrorCodes.put(OptionalDataException.class, 212);
            networkErrorCodes.put(PortUnreachableException.class, 213);
            networkErrorCodes.put(SSLHandshakeException.class, 214);
            networkErrorCodes.put(SSLKeyException.class, 215);
            networkErrorCodes.put(SSLPeerUnverifiedException.class, 216);
            networkErrorCodes.put(SSLProtocolException.class, 217);
            networkErrorCodes.put(SocketTimeoutException.class, 218);
            networkErrorCodes.put(StreamCorruptedException.class, 219);
            networkErrorCodes.put(UnmappableCharacterException.class, 220);
            networkErrorCodes.put(WriteAbortedException.class, 221);
        } catch (Exception e) {
        }
    }

    /**
     * Passes a null id, so the metric always gets a generated one.
     */
    public RequestMetric(AccelerationManager config, int type, String label) {
        this(config, type, null, (byte) 0);
        this.label = label;
    }

    /**
     * config must be non-null because its lifecycleCallbacks is read at once; networkType is
     * copied here and not refreshed later.
     */
    public RequestMetric(AccelerationManager config, int type, String id, byte unused) {
        if (config.lifecycleCallbacks != null) {
            networkType = config.lifecycleCallbacks.networkType;
        }
        this.config = config;
        this.metricId = id == null ? Integer.toString(nextMetricId.getAndIncrement()) : id;
        this.type = type;
    }

    /**
     * True only when the manager is initialized, has a proxy selector that accepts the URL, and
     * HostFilter does not exclude the host. With neumobEnabled set, host and path are matched
     * separately, and the match is skipped if either is null; otherwise the whole URL is matched.
     * A null host is still rejected after the matching.
     */
    public static boolean isLoggable(URL url, AccelerationManager config) {

        if (url == null) {
            return false;
        }

        if (config == null) {
            return false;
        }

        if (!config.initialized) {
            return false;
        }

        if (config.proxySelector == null) {
            return false;
        }

        if (config.neumobEnabled && url.getHost() != null && url.getPath() != null && !config.proxySelector.matchesHostPath(url.getHost(), url.getPath())) {
            return false;
        }

        if (!config.neumobEnabled && !config.proxySelector.matchesUrl(url)) {
            return false;
        }

        if (url.getHost() == null) {
            return false;
        }

        return !HostFilter.isExcluded(url.getHost());
    }

    @SuppressWarnings("unused")
    public final void markConnectStart() {
        if (connectStartTime == 0) {
            connectStartTime = TimeUtil.now(wallClock);
        }
    }

    /**
     * Adds to the running total, so each chunk's length must be passed exactly once.
     */
    public final void addRequestBytes(long len) {
        requestBodySize += len;
    }

    /**
     * Overwrites any earlier code. Lookup uses the exact class, so SSLHandshakeException gives 214
     * although its parent SSLException maps to 115, an IOException subclass in neither table gives
     * 1, and a non-IOException or null gives -1.
     */
    public final void recordError(Exception e) {
        int errorCode = -1;
        if (e instanceof IOException) {
            if (networkErrorCodes.containsKey(e.getClass())) {
                errorCode = networkErrorCodes.get(e.getClass());
            } else if (ioErrorCodes.containsKey(e.getClass())) {
                errorCode = ioErrorCodes.get(e.getClass());
            } else {
                errorCode = 1;
            }
        }
        this.errorType = errorCode;
    }

    /**
     * The first start wins and also fixes the clock mode and method, so a later recordRequest
     * finds requestStartTime set and reads nothing from the connection.
     */
    public final void markRequestStart(String httpMethod) {
        if (requestStartTime == 0) {
            wallClock = TimeUtil.useWallClock();
            requestStartTime = TimeUtil.now(wallClock);
            this.httpMethod = httpMethod;
        }
    }

    @SuppressWarnings("unused")
    public final void recordResponse(String source, String destination, int statusCode, int proxyState, boolean bytesProxied) {
        try {

            if (source != null) {
                sourceName = source;
            }
            if (destination != null) {
                destName = destination;
            }

            // responseTime is stamped before the proxy lookup, so if that lookup throws, the
            // exception is swallowed, later calls skip this block and proxyStatus keeps its
            // earlier value.
            if (responseTime == 0) {
                responseTime = TimeUtil.now(wallClock);
                this.statusCode = statusCode;

                // Cases: not proxied forces state 1; proxied with state 0 takes the native value
                // for host, 0 if the proxy is disabled and -2 if the library is not loaded; plain
                // requests always get cacheMode 1, and secure ones 2, except 3 when proxied with a
                // passed state other than 0 or 1. E.g. secure, proxied, state 5 gives proxyStatus
                // 5 and cacheMode 3.
                if (!bytesProxied) {

                    proxyState = 1;
                    cacheMode = this.secure ? 2 : 1;

                } else if (proxyState == 0) {

                    // look up the state for this host in the native proxy
                    CProxyJNI cproxy = config.cproxy;
                    proxyState = !cproxy.enabled ? 0 : !CProxyJNI.loaded ? -2 : CProxyJNI.getValueByString(1, this.host);
                    cacheMode = this.secure ? 2 : 1;

                } else if (proxyState == 1) {

                    cacheMode = this.secure ? 2 : 1;

                } else {

                    cacheMode = this.secure ? 3 : 1;
                }
                proxyStatus = proxyState;
            }
        } catch (Exception e) {
            new StringBuilder("Error collecting metric: ")
                .append(e.getMessage());
        }
    }

    /**
     * Ignored for null and once a start is recorded. getRequestProperties throws
     * IllegalStateException after the connection is connected, so this must run before connecting;
     * on that failure the start time is already set, the rest is skipped and the exception is
     * reported.
     */
    public final void recordRequest(HttpURLConnection connection) {

        if (connection == null) {
            return;
        }

        try {
            if (requestStartTime == 0) {
                wallClock = TimeUtil.useWallClock();
                requestStartTime = TimeUtil.now(wallClock);
                // The header size is the byte length of the property map's text form in the
                // default charset, an estimate rather than the bytes on the wire.
                requestHeadersSize = connection
                    .getRequestProperties()
                    .toString()
                    .getBytes()
                    .length;

                httpMethod = connection.getRequestMethod();

                String node = connection
                    .getRequestProperty("CF-Metric-Id");

                // The header value replaces the generated id, so the metric carries the same id as
                // the request.
                if (node != null && !node.equals(metricId)) {
                    metricId = node;
                }
            }
        } catch (Exception e) {
            AccelerationManager.getInstance().reportException(this.getClass(), e);
        }
    }

    public final void addResponseBytes(long len) {
        responseBodySize += len;
    }

    /**
     * A null URL keeps earlier values; host feeds the native lookup in recordResponse and path the
     * keepalive check in report.
     */
    public final void setUrl(URL url) {

        if (url != null) {
            this.url = url.toString();
            this.host = url.getHost();
            this.path = url.getPath();
        }
    }

    /**
     * The body runs at most once: it needs a URL, no earlier end time and a path without the
     * keepalive marker. Keepalive requests return before logged is set, so they never reach the
     * listener. E.g. start 1000, response 1250, end 1400 give a response time of 250 and an
     * elapsed time of 400.
     */
    public final void report() {
        try {
            if (!logged) {
                if (requestEndTime == 0) {
                    if (url == null) {
                        return;
                    }
                    if (this.path.contains("_neumob_/_keepalive_")) {
                        return;
                    } else {
                        logged = true;
                        requestEndTime = TimeUtil.now(wallClock);
                        new StringBuilder("[")
                            .append(url)
                            .append("] Request Body Size : ")
                            .append(requestBodySize);
                        new StringBuilder("[")
                            .append(url)
                            .append("] Response Body Size: ")
                            .append(responseBodySize);
                        new StringBuilder("[")
                            .append(url)
                            .append("] Request Headers Size : ")
                            .append(requestHeadersSize);
                        new StringBuilder("[")
                                .append(url)
                                .append("] Response Headers Size: ")
                                .append(responseHeadersSize);
                        new StringBuilder("[")
                            .append(url)
                            .append("] Response Status : ")
                            .append(statusCode);
                        new StringBuilder("[")
                            .append(url)
                            .append("] Request Method : ")
                            .append(proxyStatus)
                            .append(", ReqType: ")
                            .append(cacheMode)
                            .append(", HTTP: ")
                            .append(httpMethod);

                        new StringBuilder("[")
                            .append(url)
                            .append("]Response  Time: ")
                            .append((responseTime - requestStartTime));
                        new StringBuilder("[")
                            .append(url)
                            .append("]Request Elapsed Time: ")
                            .append((requestEndTime - requestStartTime));

                        // The listener gets this object itself, not a copy, after the end time is
                        // set.
                        MetricListener metricListener = config.sessionHandler;
                        if (metricListener != null) {
                            metricListener.onRequestMetric(this);
                        }
                    }
                }
            }
        } catch (Exception e) {
            new StringBuilder("Error collecting metric: ")
                .append(e.getMessage());
            AccelerationManager.getInstance().reportException(this.getClass(), e);
        }
    }
}
