/*
 * Wraps a delegate HttpURLConnection so each overridden method forwards to it, while one
 * RequestMetric gathers request, response, error and byte-count data for the exchange.
 * Configuration getters and setters pass straight through. Calls that can send or read the network
 * exchange first hand the delegate to metrics.recordRequest, and once a response is available
 * recordResponseHeaders captures headers, status and header size a single time. Request and
 * response bodies are wrapped in TrackedOutputStream and TrackedInputStream, which receive the
 * same RequestMetric. Any IOException goes through handleFailure, which records the error,
 * captures whatever response data exists, reports and rethrows.
 */
package com.mireto.sdk;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.ProtocolException;
import java.net.Proxy;
import java.net.ProxySelector;
import java.net.URL;
import java.net.URLStreamHandler;
import java.security.Permission;
import java.util.List;
import java.util.Map;

/**
 * This class provides a simple wrapper around an HttpURLConnection which can
 * be used to transparently record client-side metrics.
 */
public final class MetricsHttpConnection extends HttpURLConnection {

    /**
     * Overridden methods read and write this connection rather than the state inherited from
     * HttpURLConnection, so the wrapper's own connected and request fields stay untouched.
     */
    private HttpURLConnection delegate;

    /**
     * Per-exchange metric shared with both tracked streams; it is assigned only in the
     * constructors and never replaced.
     */
    private RequestMetric metrics = null;

    /**
     * Created on the first getOutputStream call and cached, so later calls hand back the same
     * wrapper and all written bytes are counted through one object.
     */
    private TrackedOutputStream trackedOutput = null;

    /**
     * Cached like trackedOutput; while it is null, getInputStream still has to record the request
     * and the response.
     */
    private TrackedInputStream trackedInput = null;

    /**
     * Set on the first recordResponseHeaders call so that success paths and handleFailure, which
     * may both call it, record the response only once.
     */
    private boolean responseRecorded = false;

    /**
     * Wraps a delegate that the caller has already opened; requestType and cfRay go unchanged to
     * the RequestMetric, and no proxy selection happens here.
     */
    public MetricsHttpConnection(
            URL url,
            HttpURLConnection delegate,
            AccelerationManager acceleratorConfig,
            int requestType,
            String cfRay) {
        super(url);
        metrics = new RequestMetric(acceleratorConfig, requestType, cfRay);
        metrics.setUrl(url);
        this.delegate = delegate;
    }

    /**
     * Opens the delegate itself rather than taking one, and builds the metric with the fixed
     * arguments 2, null and a zero byte.
     */
    MetricsHttpConnection(URL url, URLStreamHandler handler,
                          AccelerationManager acceleratorConfig) throws IOException {
        super(url);

        metrics = new RequestMetric(acceleratorConfig, 2, null, (byte) 0);
        metrics.setUrl(url);

        // Parses the same URL string but binds it to handler, so openConnection on signedUrl is
        // served by that stream handler instead of the scheme's default one.
        URL signedUrl = new URL(null, url.toString(), handler);

        // Any exception while choosing a proxy, such as a null default selector, a URI syntax
        // error or an empty list making get(0) throw, drops to a direct openConnection. The first
        // selected entry may be Proxy.NO_PROXY, which also connects directly.
        try {
            // Try to route using a proxy.
            ProxySelector selector = ProxySelector.getDefault();
            List<Proxy> proxies = selector.select(url.toURI());
            delegate = (HttpURLConnection) signedUrl.openConnection(proxies.get(0));
        } catch (Exception e) {
            // Without the proxy, we'll perform the request directly.
            delegate = (HttpURLConnection) signedUrl.openConnection();

        }
    }

    /**
     * Exceptions from the delegate are swallowed here, so when no response exists the metric is
     * left partly filled and the caller's own flow and exception are unchanged.
     */
    private void recordResponseHeaders() {
        if (responseRecorded) {
            return;
        }

        // The flag is set before any delegate read, so a failure halfway through is not retried by
        // a later call.
        responseRecorded = true;

        try {
            // The method value is 1 unless the delegate reports a proxy, in which case it comes
            // from the CF-CPX-Method header; a missing or non-numeric header yields 0.
            int requestMethod = 1;
            if (usingProxy()) {
                requestMethod = delegate.getHeaderFieldInt("CF-CPX-Method", 0);
            }

            metrics.recordResponse(
                    delegate.getHeaderField("CF-RAY"),
                    delegate.getHeaderField("CF-Cache-Status"),
                    delegate.getResponseCode(),
                    requestMethod,
                    usingProxy());

            // Record the serialized size of the headers, which we can only do once they've been read.
            metrics.responseHeadersSize = delegate.getHeaderFields().toString().getBytes().length;
        } catch (Exception e) {
        }
    }

    /**
     * Records the error before capturing response headers so the report carries both, and reports
     * before rethrowing so the metric is sent although the caller sees the original exception.
     * Because it always throws, statements after its calls in catch blocks run only on success.
     */
    private void handleFailure(IOException e) throws IOException {
        metrics.recordError(e);
        recordResponseHeaders();
        metrics.report();
        throw e;
    }

    @Override
    public final void addRequestProperty(String field, String newValue) {
        delegate.addRequestProperty(field, newValue);
    }

    @Override
    public final void connect() throws IOException {
        // The request is recorded before the delegate connects; a connect failure is recorded,
        // reported and rethrown.
        try {
            metrics.recordRequest(delegate);
            delegate.connect();
        } catch (IOException e) {
            handleFailure(e);
        }
    }

    @Override
    public final void disconnect() {
        // Reports before closing the delegate. Report can run more than once on one connection,
        // for example after getContent and again here.
        metrics.report();
        delegate.disconnect();
    }

    @Override
    public final boolean getAllowUserInteraction() {
        return delegate.getAllowUserInteraction();
    }

    @Override
    public final int getConnectTimeout() {
        return delegate.getConnectTimeout();
    }

    @Override
    public final Object getContent() throws IOException {
        Object content = null;
        // On success the response is captured and the metric reported at once, since the whole
        // body has been consumed; content is returned only when no exception occurred.
        try {
            metrics.recordRequest(delegate);
            content = delegate.getContent();
            recordResponseHeaders();
            metrics.report();
        } catch (IOException e) {
            handleFailure(e);
        }
        return content;
    }

    @Override
    public final Object getContent(Class[] classes) throws IOException {
        Object content = null;
        try {
            metrics.recordRequest(delegate);
            content = delegate.getContent(classes);
            recordResponseHeaders();
            metrics.report();
        } catch (IOException e) {
            handleFailure(e);
        }
        return content;
    }

    @Override
    public final String getContentEncoding() {
        return delegate.getContentEncoding();
    }

    @Override
    public final int getContentLength() {
        return delegate.getContentLength();
    }

    @Override
    public final String getContentType() {
        return delegate.getContentType();
    }

    @Override
    public final long getDate() {
        return delegate.getDate();
    }

    @Override
    public final boolean getDefaultUseCaches() {
        return delegate.getDefaultUseCaches();
    }

    @Override
    public final boolean getDoInput() {
        return delegate.getDoInput();
    }

    @Override
    public final boolean getDoOutput() {
        return delegate.getDoOutput();
    }

    @Override
    public final InputStream getErrorStream() {
        // Header and error-stream accessors record the request first because reading them can make
        // the delegate send it, but they do not record the response.
        metrics.recordRequest(delegate);
        return delegate.getErrorStream();
    }

    @Override
    public final long getExpiration() {
        return delegate.getExpiration();
    }

    @Override
    public final String getHeaderField(int position) {
        metrics.recordRequest(delegate);
        return delegate.getHeaderField(position);
    }

    @Override
    public final String getHeaderField(String key) {
        metrics.recordRequest(delegate);
        return delegate.getHeaderField(key);
    }

    @Override
    public final long getHeaderFieldDate(String field, long defaultValue) {
        metrics.recordRequest(delegate);
        return delegate.getHeaderFieldDate(field, defaultValue);
    }

    @Override
    public final int getHeaderFieldInt(String field, int defaultValue) {
        metrics.recordRequest(delegate);
        return delegate.getHeaderFieldInt(field, defaultValue);
    }

    @Override
    public final String getHeaderFieldKey(int position) {
        metrics.recordRequest(delegate);
        return delegate.getHeaderFieldKey(position);
    }

    @Override
    public final Map<String, List<String>> getHeaderFields() {
        metrics.recordRequest(delegate);
        return delegate.getHeaderFields();
    }

    @Override
    public final long getIfModifiedSince() {
        return delegate.getIfModifiedSince();
    }

    @Override
    public final InputStream getInputStream() throws IOException {
        try {
            // Only the first call records and wraps. If delegate.getInputStream throws,
            // trackedInput stays null and a later call tries again.
            if (trackedInput == null) {
                metrics.recordRequest(delegate);
                trackedInput = new TrackedInputStream(delegate.getInputStream(), metrics);
                // Run after the stream is obtained, when the delegate has read the response
                // headers.
                recordResponseHeaders();
            }
        } catch (IOException e) {
            handleFailure(e);
        }
        return trackedInput;
    }

    @Override
    public final boolean getInstanceFollowRedirects() {
        return delegate.getInstanceFollowRedirects();
    }

    @Override
    public final long getLastModified() {
        // Reads through the delegate first so the headers are loaded, then captures the response;
        // no recordRequest is made here.
        long value = delegate.getLastModified();
        recordResponseHeaders();
        return value;
    }

    @Override
    public final OutputStream getOutputStream() throws IOException {
        try {
            // Unlike getInputStream, the request is recorded on every call, before the cache
            // check.
            metrics.recordRequest(delegate);
            if (trackedOutput == null) {
                trackedOutput = new TrackedOutputStream(delegate.getOutputStream(), metrics);
            }
        } catch (IOException e) {
            handleFailure(e);
        }
        return trackedOutput;
    }

    @Override
    public final Permission getPermission() throws IOException {
        try {
            return delegate.getPermission();
        } catch (IOException e) {
            handleFailure(e);
        }
        return null;
    }

    @Override
    public final int getReadTimeout() {
        return delegate.getReadTimeout();
    }

    @Override
    public final String getRequestMethod() {
        return delegate.getRequestMethod();
    }

    @Override
    public final Map<String, List<String>> getRequestProperties() {
        return delegate.getRequestProperties();
    }

    @Override
    public final String getRequestProperty(String field) {
        return delegate.getRequestProperty(field);
    }

    @Override
    public final int getResponseCode() throws IOException {
        // Stays 0 only on the exception path, which rethrows, so callers never receive 0 from this
        // method.
        int response = 0;
        try {
            metrics.recordRequest(delegate);
            response = delegate.getResponseCode();
            recordResponseHeaders();
        } catch (IOException e) {
            handleFailure(e);
        }
        return response;
    }

    @Override
    public final String getResponseMessage() throws IOException {
        // An IOException from the delegate reaches the caller directly, without recordError or
        // report.
        String response = delegate.getResponseMessage();
        recordResponseHeaders();
        return response;
    }

    @Override
    public final URL getURL() {
        return delegate.getURL();
    }

    @Override
    public final boolean getUseCaches() {
        return delegate.getUseCaches();
    }

    @Override
    public final void setAllowUserInteraction(boolean newValue) {
        delegate.setAllowUserInteraction(newValue);
    }

    @Override
    public final void setChunkedStreamingMode(int chunkLength) {
        delegate.setChunkedStreamingMode(chunkLength);
    }

    @Override
    public final void setConnectTimeout(int timeoutMillis) {
        delegate.setConnectTimeout(timeoutMillis);
    }

    @Override
    public final void setDefaultUseCaches(boolean newValue) {
        delegate.setDefaultUseCaches(newValue);
    }

    @Override
    public final void setDoInput(boolean newValue) {
        delegate.setDoInput(newValue);
    }

    @Override
    public final void setDoOutput(boolean newValue) {
        delegate.setDoOutput(newValue);
    }

    @Override
    public final void setFixedLengthStreamingMode(int contentLength) {
        delegate.setFixedLengthStreamingMode(contentLength);
    }

    @Override
    public final void setFixedLengthStreamingMode(long contentLength) {
        delegate.setFixedLengthStreamingMode(contentLength);
    }

    @Override
    public final void setIfModifiedSince(long newValue) {
        delegate.setIfModifiedSince(newValue);
    }

    @Override
    public final void setInstanceFollowRedirects(boolean auto) {
        delegate.setInstanceFollowRedirects(auto);
    }

    @Override
    public final void setReadTimeout(int timeoutMillis) {
        delegate.setReadTimeout(timeoutMillis);
    }

    @Override
    public final void setRequestMethod(String method) throws ProtocolException {
        delegate.setRequestMethod(method);
    }

    @Override
    public final void setRequestProperty(String field, String newValue) {
        delegate.setRequestProperty(field, newValue);
    }

    @Override
    public final void setUseCaches(boolean newValue) {
        delegate.setUseCaches(newValue);
    }

    @Override
    public final String toString() {
        return delegate.toString();
    }

    @Override
    public final boolean usingProxy() {
        // Also decides in recordResponseHeaders whether the method header is read.
        return delegate.usingProxy();
    }
}
