/*
 * Buffers metric records in memory up to a fixed capacity, mirrors the buffer to a serialized file
 * in the app cache directory, and uploads it as JSON through MetricsUploadTask. loadFromDisk is
 * the expected first call: it creates the single-thread executor, merges any saved records and
 * then calls sendMetrics. sendMetrics drains the buffer before uploading; the success callback
 * rewrites the file from what remains, while the failure callback first merges the drained batch
 * back. Every change to the metrics list, and its serialization, holds this object's monitor, and
 * disk writes go to the same executor as uploads.
 */
package com.mireto.sdk;

import android.content.Context;

import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.ArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.json.JSONArray;
import org.json.JSONObject;

public class MetricsReporter {

    private static final String TAG = "au";
    private final String cacheFileName;
    private final String metricsKey;
    private final String endpoint;
    private final Context context;
    /**
     * Always within 1..100 after construction; records past it are dropped, not queued.
     */
    public final int capacity;
    /**
     * Blocks sending, saving and loading; setEnabled can clear it unless stop() has also set
     * permanentlyStopped.
     */
    public boolean stopped = false;
    final ArrayList<MetricRecord> metrics = new ArrayList<>();
    /**
     * Created lazily by sendMetrics or loadFromDisk; until one of them runs, saveToDisk does
     * nothing, so records added earlier live only in memory.
     */
    private ExecutorService executor;
    private boolean permanentlyStopped = false;
    private final MetricsUploadTask.ReportType reportType;

    /**
     * A null context throws. A capacity that is zero, negative or over 100 becomes 100, e.g. 250
     * becomes 100 while 40 stays 40.
     */
    MetricsReporter(Context context, String uploadEndpoint, String cacheFileName, String metricsKey, int capacity, MetricsUploadTask.ReportType reportType) {
        if (context == null) {
            throw new IllegalArgumentException("Invalid filename (" + cacheFileName + ")  or key (" + metricsKey + ")");
        }
        if (capacity <= 0 || capacity > 100) {
            capacity = 100;
        }
        this.endpoint = uploadEndpoint;
        this.context = context;
        this.cacheFileName = cacheFileName;
        this.metricsKey = metricsKey;
        this.capacity = capacity;
        this.reportType = reportType;
    }

    /**
     * Goes through addMetric so the capacity still applies: with capacity 100, 80 buffered and 30
     * incoming, 20 are kept and 10 dropped.
     */
    private synchronized void mergeMetrics(ArrayList<MetricRecord> in) {
        for (MetricRecord metric : in) {
            addMetric(metric);
        }
        new StringBuilder("Metrics map merged for ").append(metricsKey);
    }

    /**
     * Copying and clearing under one lock means a concurrently added record lands either in the
     * returned batch or in the fresh buffer, never both or neither.
     */
    private synchronized ArrayList<MetricRecord> drainMetrics() {
        ArrayList<MetricRecord> current = new ArrayList<>();
        current.addAll(metrics);
        metrics.clear();
        return current;
    }

    private void sendMetrics() {
        if (stopped) {
            return;
        }

        if (metrics.size() <= 0) {
            return;
        }

        if (executor == null) {
            executor = Executors.newSingleThreadExecutor();
        }

        new StringBuilder("Sending ")
            .append(metrics.size())
            .append(" metrics.");

        JSONObject report = new JSONObject();
        // Draining first means records added while the upload runs stay in the buffer and survive
        // the success callback's save.
        final ArrayList<MetricRecord> data = drainMetrics();
        // The file is rewritten from the current buffer, which no longer holds the sent batch, so
        // those records leave the cache.
        Runnable success = new Runnable() {

            public void run() {
                saveToDisk();
                String tag = TAG;
                new StringBuilder()
                    .append(metricsKey)
                    .append(" metrics successfully sent. ");
            }
        };
        // The batch returns to the buffer before saving so the next send retries it, subject to
        // capacity.
        Runnable failure = new Runnable() {

            public void run() {
                mergeMetrics(data);
                saveToDisk();
                String tag = TAG;
                new StringBuilder()
                    .append(metricsKey)
                    .append(" metrics were not sent. ");
            }
        };

        try {
            if (data.size() == 0) {
                return;
            }

            // Exactly one non-null record is sent as its own object; any other batch, even one
            // holding just a null, becomes an array under metricsKey with null records and null
            // reports skipped.
            if (data.size() == 1 && data.get(0) != null) {
                report = data.get(0).report();
            } else {
                JSONArray reports = new JSONArray();
                for (MetricRecord metric : data) {
                    if (metric != null) {
                        JSONObject o = metric.report();
                        if (o != null) {
                            reports.put(o);
                        }
                    }
                }
                report.put(metricsKey, reports);
            }
        } catch (Exception e) {
            AccelerationManager.getInstance().reportException(this.getClass(), e);
            mergeMetrics(data);
            stop();
            return;
        }

        executor.submit(
            new MetricsUploadTask(reportType, endpoint, report, success, failure)
        );
    }

    @SuppressWarnings("TryFinallyCanBeTryWithResources")
    private void saveToDisk() {
        if (stopped) {
            return;
        }

        if (context == null) {
            return;
        }

        if (executor == null) {
            return;
        }

        executor.submit(
            new Runnable() {
                @SuppressWarnings("TryFinallyCanBeTryWithResources")
                @Override
                public void run() {
                    try {
                        String filePath = context.getCacheDir().getPath() + "/" + cacheFileName;
                        FileOutputStream fl = new FileOutputStream(filePath);
                        try {
                            ObjectOutputStream os = new ObjectOutputStream(fl);
                            // Holding the monitor while serializing keeps addMetric and
                            // drainMetrics from changing the list mid-write.
                            synchronized (MetricsReporter.this) {
                                os.writeObject(metrics);
                            }
                            os.close();
                        } finally {
                            fl.close();
                        }
                        new StringBuilder("Updated stored metrics for ").append(metricsKey);
                    } catch (Exception e) {
                        new StringBuilder("Exception synchronization to disk failed: ")
                            .append(e.getMessage());
                        AccelerationManager.getInstance().reportException(this.getClass(), e);
                        sendMetrics();
                        stop();
                    }
                }
            }
        );
    }

    /**
     * permanentlyStopped is what setEnabled(true) cannot undo.
     */
    public void stop() {
        stopped = true;
        permanentlyStopped = true;
    }

    public synchronized void addMetric(MetricRecord metricRecord) {
        if (metricRecord != null && metrics.size() < capacity) {
            metrics.add(metricRecord);
        }
    }

    /**
     * stopped ends up false only when enabled is true and stop() was never called; after stop(),
     * setEnabled(true) leaves stopped true.
     */
    public void setEnabled(boolean enabled) {
        boolean newValue = !permanentlyStopped;
        newValue = newValue && enabled;
        stopped = !newValue;
    }

    @SuppressWarnings({"TryFinallyCanBeTryWithResources", "ResultOfMethodCallIgnored"})
    public void loadFromDisk() {
        if (stopped) {
            return;
        }

        if (executor == null) {
            executor = Executors.newSingleThreadExecutor();
        }

        if (context != null) {
            FileInputStream fi = null;
            ObjectInputStream si = null;
            try {
                String filePath = context.getCacheDir().getPath() + "/" + cacheFileName;
                fi = new FileInputStream(filePath);
                si = new ObjectInputStream(fi);
                Object in = si.readObject();
                // Only a non-empty ArrayList is merged; its elements are treated as MetricRecord
                // as mergeMetrics iterates, and capacity limits how many enter the buffer.
                if (in instanceof ArrayList && ((ArrayList) in).size() > 0) {
                    mergeMetrics((ArrayList) in);
                    new StringBuilder("Loaded stored metrics for ")
                        .append(metricsKey);
                } else {
                    new StringBuilder("No stored metrics for ")
                        .append(metricsKey);
                }
                fi.close();
                si.close();
            } catch (Exception e) {
                try {
                    if (fi != null) {
                        fi.close();
                    }
                    if (si != null) {
                        si.close();
                    }
                } catch (IOException ex) {
                }
                // A missing file means nothing was saved. Any other error is reported and sets
                // stopped without permanentlyStopped, so setEnabled(true) can clear it.
                if (!(e instanceof FileNotFoundException)) {
                    AccelerationManager.getInstance().reportException(this.getClass(), e);
                    stopped = true;
                } else {
                    new StringBuilder("No stored metrics for ")
                        .append(metricsKey);
                }
            }
        }

        sendMetrics();
    }

    /**
     * When the buffer is already full the record is dropped and no save happens.
     */
    public void recordMetric(MetricRecord metricRecord) {
        if (metricRecord != null && metrics.size() < capacity) {
            addMetric(metricRecord);
            saveToDisk();
        }
    }
}
