/*
 * Starts a local native proxy and routes the app's HTTP traffic through it, based on a config that
 * is fetched remotely or read back from a serialized cache. initialize checks its guards,
 * hibernation and connectivity, then calls startInitTask. startInitTask runs InitTask once on a
 * cached config when one exists, and again on a freshly fetched one. InitTask applies the config
 * to the native layer through initCProxy, wires the proxy selector through setupProxy, registers
 * receivers and callbacks, stores cache and refresh settings, and schedules periodic refresh. All
 * state lives on the singleton: initialized and authenticated block repeat calls, resetRequested
 * stops a run in progress, and a failing run ends in reset(), which stops services and unregisters
 * listeners.
 */
package com.mireto.sdk;

import android.app.Application;
import android.content.Context;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Build;
import android.text.TextUtils;

import com.mireto.cproxy.CProxyJNI;

import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;

import org.json.JSONObject;

/**
 * Entry point for SDK initialization, acceleration settings and reset.
 */
public class AccelerationManager {

    /**
     * Log tag for messages that are not tied to the initialization phase, such as the app-version
     * reset and the empty-server warning.
     */
    public static final String TAG = "ac";

    /**
     * Created eagerly when the class loads, so getInstance never returns null and every caller
     * shares these fields.
     */
    private static AccelerationManager instance = new AccelerationManager();

    // Native CProxy interface
    public CProxyJNI cproxy = new CProxyJNI();

    // Fetch remote configuration instructions
    public ConfigFetcher configFetcher;

    /**
     * Created only by the first complete InitTask run, not by refreshes.
     */
    public ConnectionMonitor connectionMonitor;

    // Android proxy selector
    public HostFilter proxySelector;

    // Internal handling of CProxy events
    public MetricListener sessionHandler;

    /**
     * Built only on a first run that is not bootstrap-only, so it stays null when that run has
     * neumobEnabled set and defaultAccelerated off.
     */
    public StatsTracker statsTracker;

    /**
     * Created in initialize. reportException drops records while this is null, while it is full,
     * or after a failed enqueue has disabled it.
     */
    private ErrorQueue errorQueue;
    /**
     * Created in initialize; until then reportError does nothing.
     */
    private EventReporter eventReporter;
    /**
     * Must be the Application object, because InitTask and reset cast it to Application to
     * register and unregister lifecycle callbacks.
     */
    public Context context;

    // Handle to scheduler for periodic config refresh
    private ScheduledExecutorService scheduler;
    /**
     * Each InitTask run that gets far enough cancels the previous refresh before it may schedule a
     * new one, so at most one refresh is active at a time.
     */
    private ScheduledFuture<?> refreshTask;

    /**
     * startBackgroundTasks runs this once on a new thread and then clears it, whether
     * initialization succeeded or failed.
     */
    public Runnable pendingInitCallback;

    public String clientKey;
    /**
     * Holds the host app's version name, or "?" when the package lookup fails. A change from the
     * stored value clears the stored acceleration lock.
     */
    private String appVersion;
    private String packageName;
    public SdkConfig config;
    /**
     * Set once an InitTask run gets past its config and cache steps, and cleared by reset.
     * initialize refuses to start while it is true.
     */
    public boolean authenticated = false;
    /**
     * True after a complete run. Later runs act as refreshes and skip one-time setup such as
     * receiver registration and routing.
     */
    public boolean initialized = false;
    // Set by reset(); a running initialization stops when it sees this.
    private boolean resetRequested = false;
    /**
     * Copied from each applied config; together with defaultAccelerated off it makes a run
     * bootstrap-only.
     */
    public boolean neumobEnabled = false;

    /**
     * Ensures the event flush in startBackgroundTasks starts only once; reset does not clear it.
     */
    private boolean connectivityStarted = false;

    // Registered listeners, kept so that reset() can unregister them
    public LifecycleCallbacks lifecycleCallbacks;
    private ConnectivityReceiver connectivityReceiver;
    /**
     * Registered by initialize when there is no network at start; reset unregisters it.
     */
    private StartupConnectivityReceiver startupConnectivityReceiver;

    /**
     * Sent with every fetch the shared ConfigFetcher makes from InitTask; reset sets it to null.
     */
    public JSONObject extraConfig;

    /**
     * Created once in initialize and kept across resets. InitTask starts it on a first accelerated
     * run, or updates its certificates on refreshes.
     */
    public SslAccelerator sslAccelerator = null;

    /**
     * When true, initialize passes false to startInitTask, so with no cached config the fetch runs
     * on the calling thread instead of a new one.
     */
    private boolean _deferInit = false;


    /**
     * With no cached config and runInForeground false, the task runs synchronously on the caller's
     * thread. Otherwise a cached config is first applied synchronously by a separate InitTask that
     * skips the fetch, so the proxy can start before any network round trip. A second InitTask
     * then fetches a fresh config on a new thread. Example: checkConfigRefresh passes null and
     * true, so only the worker thread runs.
     */
    private void startInitTask(SdkConfig cachedConfig, boolean runInForeground) {
        InitTask task = new InitTask();
        DebugLog.log("Initialization", "startInitTask");

        if (cachedConfig == null && !runInForeground) {
            task.run();
            return;
        }

        if (cachedConfig != null) {
            // bootstrap using cached config
            InitTask bootstrapTask = new InitTask();
            bootstrapTask.config = cachedConfig;
            bootstrapTask.run();
        }

        new Thread(task).start();
    }

    /**
     * The SDK singleton instance.
     */
    public static AccelerationManager getInstance() {
        return instance;
    }

    /**
     * Applies one config to every subsystem. If its config field is preset, it skips the fetch;
     * otherwise it fetches and blocks on the result. Any return or exception before nmFailed is
     * cleared ends in reset() through the finally block, so a failed refresh tears the SDK down
     * instead of leaving it half updated.
     */
    public final class InitTask implements Runnable {

        // Will be set if we have a cached config to try to bootstrap with
        SdkConfig config;

        protected InitTask() {
        }

        @Override
        public final void run() {
            // Stays true on every early return except the disabled-cached-config path and the full
            // success path.
            boolean nmFailed = true;
            DebugLog.log("Initialization", "Running NeumobInitTask");

            try {
                // The fetcher is created once and reused by later runs, the proxy selector and the
                // connectivity receiver.
                if (configFetcher == null) {
                    configFetcher = new ConfigFetcher(context, clientKey, appVersion, packageName);
                }
                if (config == null) {
                    // Blocks this thread until the fetch completes. An exception from the future
                    // counts as a missing config.
                    configFetcher.prepare();
                    Future<SdkConfig> configFuture = configFetcher.fetch(extraConfig);
                    try {
                        config = configFuture.get();
                    } catch (Exception e) {
                        config = null;
                    }

                    // A missing or disabled fetched config ends the run and deletes the cached
                    // config file, so the next initialize cannot bootstrap from it. nmFailed is
                    // still true, so reset follows.
                    if (config == null || !config.enabled) {
                        // Retrieval failed
                        DebugLog.log("Initialization", "Please check that CFMobile is enabled for v" +
                                appVersion + " in the portal.");
                        context.deleteFile("com.neumob.CachedConfigFile");
                        return;
                    }
                    // Errors queued before a successful fetch are discarded.
                    errorQueue.clear();
                }

                ((MetricsReporter) errorQueue).setEnabled(config.metricsEnabled);
                // Metrics and event reporting follow whichever config is applied, including a
                // cached one.
                eventReporter.configure(config.eventConfig);

                neumobEnabled = config.neumobEnabled;
                // Bootstrap-only mode still sets up the proxy selector, receivers and callbacks,
                // but skips native proxy init, routing, stats and SSL.
                boolean bootstrapOnly = config.neumobEnabled && !config.defaultAccelerated;
                AccelerationManager.this.config = config;

                // Later fetches through the shared ConfigFetcher use this config's portal.
                configFetcher.portalUrl = config.portalUrl;

                {
                    // Save the hibernate settings
                    SharedPreferences prefs = AccelerationManager.this.context.getSharedPreferences(
                            "com.neumob.NMHibernateFile", Context.MODE_PRIVATE);
                    SharedPreferences.Editor ed = prefs.edit();
                    // Both values are -1 when hibernation is off, and initialize treats a -1 start
                    // time as not hibernating.
                    ed.putLong("NMHibernateStartTime", config.hibernate ? TimeUtil.now(false) : -1);
                    ed.putLong("NMHibernateDuration", config.hibernate ? config.hibernateDuration : -1);
                    ed.apply();
                }


                // Only active, freshly fetched configs are written, so a bootstrap run from the
                // cache never rewrites its own file.
                if (config != null && config.active && !config.cached) {
                    // A ttl of zero or less stores expiration 0, which loadCachedConfig treats as
                    // already expired, and removes the file now.
                    if (config.ttl <= 0) {
                        AccelerationManager.this.context.getSharedPreferences("com.neumob.CachedConfigExpirationTime",
                                Context.MODE_PRIVATE)
                                .edit()
                                .putLong("com.neumob.CachedConfigExpirationTime", 0)
                                .apply();
                        context.deleteFile("com.neumob.CachedConfigFile");
                    } else {
                        FileOutputStream fos = null;
                        ObjectOutputStream out = null;

                        try {
                            fos = context.openFileOutput("com.neumob.CachedConfigFile", Context.MODE_PRIVATE);
                            out = new ObjectOutputStream(fos);
                            out.writeObject(config);
                            out.close();
                            fos.close();

                            // Example: fetchTime 100 and ttl 50 store 150, which loadCachedConfig
                            // compares with TimeUtil.now(true).
                            long expiryTime = config.fetchTime + config.ttl;
                            AccelerationManager.this.context.getSharedPreferences("com.neumob.CachedConfigExpirationTime",
                                    Context.MODE_PRIVATE)
                                    .edit()
                                    .putLong("com.neumob.CachedConfigExpirationTime", expiryTime)
                                    .apply();
                        } catch (IOException e) {
                            new StringBuilder("Error updating cached configuration: ").append(e.getMessage());
                            // On a write error both streams are closed and the expiration
                            // preference is not updated.
                            try {
                                if (fos != null) {
                                    fos.close();
                                }
                                if (out != null) {
                                    out.close();
                                }
                            } catch (IOException ex) {
                                // cannot do much
                            }
                        }
                    }
                }

                // A reset during this run stops it here, after caching but before any subsystem is
                // touched. The finally block then resets again, because nmFailed is still true.
                if (resetRequested) {
                    return;
                }

                // Only the first run checks the stored app version. A new version removes the
                // stored acceleration lock and generation, so initCProxy derives the user's
                // setting again from the new config.
                if (!initialized) {
                    SharedPreferences settings =
                            context.getSharedPreferences("com.neumob.shared_preferences", Context.MODE_PRIVATE);
                    String savedAppVer = settings.getString("com.neumob.keys.stored_app_ver", "");
                    if (!savedAppVer.equals(appVersion)) {
                        // clear the stored acceleration settings if this is an updated version of the app.
                        settings.edit()
                                .putString("com.neumob.keys.stored_app_ver", appVersion)
                                .remove("com.neumob.keys.accelerated_config_generation")
                                .remove("com.neumob.keys.accelerated")
                                .remove("com.neumob.keys.gen_number")
                                .apply();
                        DebugLog.log(TAG, "Cleared CFMobile configurations for updated app version " + appVersion);
                    }
                    // From here on, initialize ignores new calls until reset clears this flag.
                    authenticated = true;
                }

                // Fetched configs with enabled false already returned above, so only a preset
                // cached config reaches this branch. It counts as a non-failure and only runs the
                // callback and the flush.
                if (!config.enabled) {
                    DebugLog.log("Initialization", "CFMobile is not enabled. Check your portal configurations if this is in error.");
                    nmFailed = false;
                    startBackgroundTasks();
                    return;
                }

                if (!config.cached) {
                    TimeUtil.pause(config.fetchTime);
                }

                // Initialize CProxy
                if (!bootstrapOnly && !initCProxy(config)) {
                    // Reached when initCProxy rejects the config or the native init fails;
                    // nmFailed is still true, so reset follows.
                    return;
                }

                // Set up session handling (interface between the Android API and the C code)
                if (cproxy.getSessionHandler() == null) {
                    // The session handler is bound to the native proxy once; later runs keep the
                    // first handler and the config it was built with.
                    sessionHandler = new MetricListener(
                            config, clientKey, appVersion, configFetcher, cproxy);
                    cproxy.setSessionHandler(sessionHandler);
                    sessionHandler.start();
                }

                /*
                 * Setup Android-proxy selector.
                 * If is already initialized, update the config.
                 */
                if (proxySelector == null) {
                    // The selector is built once with the native port and afterwards only updated,
                    // so later configs change its filters without replacing the object the proxy
                    // and receivers already hold.
                    proxySelector = new ProxySelectorFactory(
                            AccelerationManager.this, configFetcher, CProxyJNI.getPort(),
                            config.proxyMode, config.hostMap, config.allowList, config.denyList)
                            .create();
                } else {
                    proxySelector.update(
                            config.proxyMode, config.hostMap, config.allowList, config.denyList);
                }

                // Route requests through the local CProxy port
                if (!bootstrapOnly) {
                    // setupProxy returns true at once when initialized, so only a first run can
                    // fail here.
                    if (!setupProxy(config)) // if this fails, bail out.
                        return;
                }

                // Create a new ConnectionMonitor on success
                if (!initialized) {
                    // The monitor receives this manager and is created on the first run only.
                    connectionMonitor = ConnectionMonitor.create(AccelerationManager.this);
                }

                // Create a new StatsTracker on success
                if (!bootstrapOnly) {
                    if (!initialized) {
                        statsTracker = new StatsTracker(config.statsEndpoint, cproxy, proxySelector);
                    }
                }

                // Register the connectivityReceiver
                if (!initialized) {
                    // The receiver and lifecycle callbacks are registered once per initialization,
                    // and reset unregisters both. In bootstrap-only mode statsTracker is still
                    // null when passed here.
                    IntentFilter f = new IntentFilter();
                    f.addAction("android.net.conn.CONNECTIVITY_CHANGE");
                    connectivityReceiver = new ConnectivityReceiver(
                            cproxy, configFetcher, statsTracker, proxySelector);
                    context.registerReceiver(connectivityReceiver, f);
                    lifecycleCallbacks = new LifecycleCallbacks(AccelerationManager.this);
                    ((Application) context).registerActivityLifecycleCallbacks(lifecycleCallbacks);
                }

                // Start SNI services.
                if (!bootstrapOnly) {
                    // SSL acceleration needs API level 18 or higher and at least one configured
                    // SSL host.
                    if (Build.VERSION.SDK_INT >= 18) {
                        if (config.sslHosts != null && config.sslHosts.length != 0) {
                            // On refreshes the certificate store is updated, under the
                            // accelerator's lock, only when the config's SSL generation differs
                            // from the store's. Example: store 3 and config 4 updates; 4 and 4
                            // does nothing. Failures are logged and reported but do not fail the
                            // run.
                            if (initialized) {
                                SslAccelerator accelerator = sslAccelerator;
                                int sslGeneration = config.sslGeneration;
                                String[] sslHosts = config.sslHosts;
                                synchronized (accelerator) {
                                    try {
                                        CertificateStore certificateStore = accelerator.certificateStore;
                                        DebugLog.log("KeyManager", "Updating certificates");
                                        if (sslGeneration != certificateStore.getGeneration()) {
                                            certificateStore.update(sslGeneration, sslHosts);
                                        }
                                    } catch (Exception e) {
                                        DebugLog.debugWithCause("SSLAccelerator", "update Failed", e);
                                        instance.reportException(accelerator.getClass(), e);
                                    }
                                }
                            } else if (cproxy.accelerated) {
                                // Only start the SSLSocket(s) if SSL acceleration is enabled for the user
                                sslAccelerator.start(config);
                            }
                        } else {
                            DebugLog.log("Initialization", "No SSL hosts are configured");
                        }
                    }
                }

                // Refresh timing is recorded only from fetched configs with a positive frequency;
                // checkConfigRefresh reads these two values.
                if (!config.cached) {
                    // Configure periodic refresh as needed
                    if (config.fetchFrequency > 0) {
                        // LastFetchTime uses TimeUtil.now(true), the same clock checkConfigRefresh
                        // compares it against.
                        SharedPreferences prefs = context.getSharedPreferences("com.neumob.configRefreshPref",
                                Context.MODE_PRIVATE);
                        SharedPreferences.Editor ed = prefs.edit();
                        ed.putLong("LastFetchTime", TimeUtil.now(true));
                        ed.putLong("FetchFrequency", config.fetchFrequency);
                        ed.apply();
                    }
                }

                // From here on, an exception is reported but no longer causes a reset.
                nmFailed = false;

                if (!initialized) {
                    DebugLog.log("Initialization", "Completed initialization for CFMobile v2.1.0");
                }

                // Replace any previously scheduled refresh task
                if (scheduler == null) {
                    // A single-threaded scheduler is reused across runs until reset shuts it down.
                    scheduler = Executors.newSingleThreadScheduledExecutor();
                }
                if (refreshTask != null) {
                    refreshTask.cancel(true);
                }
                // A new fixed-delay ConfigRefreshTask is scheduled only when the config names a
                // refresh URL and at least one scheduled host; initialDelay and period are in
                // milliseconds.
                if (config.refreshUrl != null && config.scheduledHosts.size() > 0) {
                    refreshTask = scheduler.scheduleWithFixedDelay(
                            new ConfigRefreshTask(config, context, AccelerationManager.this),
                            config.initialDelay, config.period, TimeUnit.MILLISECONDS);
                }
                // Set before startBackgroundTasks, so the callback thread starts only after
                // initialized is true.
                initialized = true;
                startBackgroundTasks();
            } catch (Exception e) {
                new StringBuilder("NeumobInitTask error: ").append(e.getMessage());
                // nmFailed is still true when the exception came before success was recorded, so
                // the finally block resets.
                reportException(getClass(), e);
            } finally {
                // A failed run still runs the pending callback and the flush, so the caller's
                // callback fires even on failure.
                if (nmFailed) {
                    reset();
                    startBackgroundTasks();
                }
            }
        }
    }

    /**
     * Setup local proxy
     *
     * @param cproxyConfig the configuration to apply to CProxy.  Must not be null.
     * @return true if successful
     */
    private boolean setupProxy(final SdkConfig cproxyConfig) {
        // Only the first run sets up routing; on refreshes the existing routing stays and the
        // method returns true.
        try {
            if (initialized) {
                return true;
            }

            // URL hosts that the filter excludes are removed before the filter takes the URL set.
            // The loop walks a copy because it removes from the list it reads. Example: hosts [a,
            // b] with b excluded leaves [a].
            SdkConfig.ConfigUrls updatedUrls = cproxyConfig.urls;
            // Make sure updatedUrls are not excluded, if so, remove them from acceleration.
            if (updatedUrls != null && updatedUrls.url.length() > 0) {
                HostFilter filter = proxySelector;
                if (updatedUrls != null) {
                    for (String urlHost : new ArrayList<>(updatedUrls.hosts)) {
                        if (filter.excluded.contains(urlHost)) {
                            updatedUrls.hosts.remove(urlHost);
                        }
                    }
                    filter.urls = updatedUrls;
                }
            }

            // The native proxy keeps a reference to the selector.
            cproxy.proxySelector = proxySelector;

            // Routing is switched on only when the selector reports itself valid; otherwise a
            // setup-failure event is sent and false makes InitTask reset.
            if (proxySelector.isValid()) {
                new StringBuilder("Configured Android ProxySelector to send requests to CProxy at port ")
                        .append(CProxyJNI.getPort()).append(".");
                proxySelector.setEnabled(true);
                return true;
            } else {
                reportError("SetupRoutingFailed. proxySelector.isValid(): " +
                                proxySelector.isValid(),
                        EventReporter.ErrorType.SETUP_FAILURE);
            }
        } catch (Exception e) {
            new StringBuilder("Proxy exception: ").append(e.getMessage());
            reportException(this.getClass(), e);
        }
        return false;

    }

    /**
     * Returns a cached config only if it passes two expiry checks. When no expiration was stored,
     * the preference check defaults to Long.MAX_VALUE, so only the file's own fetchTime and ttl
     * decide; an expiration of 0 always fails and deletes the file. The loaded config is marked
     * cached, which makes InitTask skip writing it back and skip the refresh bookkeeping. A
     * missing file or any read or cast error returns null.
     */
    private SdkConfig loadCachedConfig() {
        SharedPreferences prefs = context.getSharedPreferences("com.neumob.CachedConfigExpirationTime", Context.MODE_PRIVATE);
        long expirationTime = prefs.getLong("com.neumob.CachedConfigExpirationTime", Long.MAX_VALUE);
        long now = TimeUtil.now(true);
        if (now > expirationTime) {
            context.deleteFile("com.neumob.CachedConfigFile");
            return null;
        }

        FileInputStream fis = null;
        ObjectInputStream in = null;
        SdkConfig config = null;

        try {
            fis = context.openFileInput("com.neumob.CachedConfigFile");
            in = new ObjectInputStream(fis);
            config = (SdkConfig) in.readObject();
            config.cached = true;
            in.close();
            fis.close();

            long fetchTime = config.fetchTime;
            long ttl = config.ttl;
            // fetchTime plus ttl is scaled by 1000 before the comparison with TimeUtil.now(false).
            // Example: fetchTime 100 and ttl 50 give 150000, so the config is used while that
            // clock reads below 150000.
            if ((ttl + fetchTime) * 1000L > TimeUtil.now(false)) {
                return config;
            }
            return null;

        } catch (Exception e) {
            // Catch all exceptions since any failures are OK.
            return null;
        } finally {
            try {
                // Cleanup silently
                if (fis != null) {
                    fis.close();
                }
                if (in != null) {
                    in.close();
                }
            } catch (IOException ex) {
                // cannot do much
            }
        }
    }

    /**
     * Verifies automatic config refresh at resume
     */
    public final void checkConfigRefresh() {
        // Starts a fetching InitTask on a new thread once the recorded interval has passed.
        // Example: last fetch 1000 and frequency 300 trigger a refresh once the clock exceeds
        // 1300. With the -1 defaults nothing runs until a fetched config has stored a positive
        // frequency.
        SharedPreferences configRefreshPreferences = context.getSharedPreferences("com.neumob.configRefreshPref", Context.MODE_PRIVATE);
        long now = TimeUtil.now(true);
        long lastFetchTime = configRefreshPreferences.getLong("LastFetchTime", -1);
        long refreshFrequency = configRefreshPreferences.getLong("FetchFrequency", -1);

        boolean refresh = lastFetchTime > 0 && refreshFrequency > 0 && now > lastFetchTime + refreshFrequency;
        if (refresh) {
            startInitTask(null, true);
        }
    }

    /**
     * Initializes the SDK with <code>clientKey</code>. Requires the application context.
     *
     * @param appContext the application context of the app
     * @param clientKey  the client key of the app
     * @param extraConfig the extra configuration to send with
     *                    {@link com.mireto.sdk.ConfigFetcher#fetch(JSONObject)}
     * @param callback null or a callback to run on a new thread after initialization
     * has finished.
     **/

    public final void initialize(final Context appContext, String clientKey, final JSONObject extraConfig, Runnable callback) {
        try {
            DebugLog.log("Initialization", "Starting CFMobile initialization.");

            // Calls return early after success, and once a running InitTask has passed its config
            // steps. reset clears both flags so initialize can start again.
            if (initialized) {
                DebugLog.log("Initialization", "CFMobile is already initialized. Aborting initialize call.");
                return;
            }
            if (authenticated) {
                DebugLog.log("Initialization", "CFMobile is already authenticated. Initialization in progress or failed. Aborting initialize call.");
                return;
            }
            // InitTask and reset cast the context to Application to register lifecycle callbacks,
            // so any other context is refused here.
            if (!(appContext instanceof Application)) {
                DebugLog.log("Initialization",
                        "Application context required. Please use getApplicationContext() to initialize CFMobile");
                return;
            }
            // Only API levels up to O_MR1 (27) are accepted.
            if (Build.VERSION.SDK_INT > Build.VERSION_CODES.O_MR1) {
                DebugLog.log("Initialization", "CFMobile does not yet support this Android OS version. Aborting initialize call.");
                return;
            }

            this.context = appContext;
            this.clientKey = clientKey;
            // Clears an earlier reset so the new run is not stopped at its resetRequested check.
            resetRequested = false;
            this.extraConfig = extraConfig;
            this.packageName = context.getPackageName();
            PackageManager pm = context.getPackageManager();
            try {
                appVersion = pm.getPackageInfo(packageName, 0).versionName;
            } catch (PackageManager.NameNotFoundException e) {
                appVersion = "?";
            }
            AppInitializer.init(context);
            // Every accepted call replaces the reporters with new ones bound to this key.
            errorQueue = new ErrorQueue(context, this.clientKey);
            eventReporter = new EventReporter(context, this.clientKey);

            pendingInitCallback = callback;

            // initialize SSLAccelerator
            if (sslAccelerator == null) {
                // Created once and reused by later initializations, including after reset.
                sslAccelerator = new SslAccelerator(context);
            }

            // initialize telemetry
            Telemetry.init(context);

            // Read the stored hibernate setting
            SharedPreferences prefs = this.context.getSharedPreferences("com.neumob.NMHibernateFile", Context.MODE_PRIVATE);
            long now = TimeUtil.now(false);
            long castTime = prefs.getLong("NMHibernateStartTime", -1);
            long hibernateTime = prefs.getLong("NMHibernateDuration", -1);

            // Hibernating only when a start time is stored and the clock is still before start
            // plus duration. Example: start 1000 and duration 500 stop here at 1200 and continue
            // at 1500.
            boolean hibernateFlag = !(castTime == -1 || now >= castTime + hibernateTime);

            //If we are hibernating, return.
            if (hibernateFlag) {
                DebugLog.log("Initialization", "CFMobile SDK is currently in hibernate mode.");
                return;
            }

            // With a network, the cached config (or null) goes to startInitTask. With _deferInit
            // false the fetch then runs on a new thread.
            if (NetworkUtil.isConnected(context)) {
                DebugLog.log("Initialization", "Starting CFMobile init task in background. Time is: " + TimeUtil.now(false));
                startInitTask(loadCachedConfig(), !_deferInit);
            } else {
                DebugLog.log("Initialization", "No connection. CFMobile " + "init task will startInitTime when connectivity is detected");
                AccelerationManager.getInstance().reportError("No internet connection. CFMobile may init at " +
                        "a later point in time but the completion handler may have returned false.", EventReporter.ErrorType.API_FETCH_FAILURE);
                // With no network, an error event is sent first, and the startup receiver gets
                // this manager so it can start initialization later; reset unregisters it.
                startupConnectivityReceiver = new StartupConnectivityReceiver(AccelerationManager.this);
                context.registerReceiver(startupConnectivityReceiver, new IntentFilter("android.net.conn.CONNECTIVITY_CHANGE"));
            }

        } catch (Exception e) {
            // Any failure during setup is logged and queued, and initialize returns without
            // starting a task.
            DebugLog.debug("Initialization", "Error initializing CFMobile: " + e.getMessage());
            reportException(this.getClass(), e);
        }
    }

    /**
     * Pushes the config into the native proxy as static options and starts it. One-time settings
     * (client key, log files, host list) are sent only while the native proxy is not yet
     * initialized. The remaining options and CProxyJNI.init() run on every call, refreshes
     * included. Returns true only when init reports 0 or 1, after start() has been called.
     */
    private boolean initCProxy(final SdkConfig cproxyConfig) {
        // Registers this manager's CProxyJNI object as the native singleton if none is set yet.
        if (CProxyJNI.getInstance() == null) {
            CProxyJNI.setInstance(cproxy);
        }
        if (!cproxyConfig.active) {
            return false;
        }

        if (!cproxyConfig.enabled) {
            DebugLog.log("Initialization", "CFMobile is not enabled. Please check your portal configurations settings.");
            return false;
        }
        // An empty server list fails only a first initialization; on refreshes the current servers
        // stay and a warning is logged.
        if (cproxyConfig.servers.length == 0 && !initialized) {
            reportError("CPX server list is empty.",
                    EventReporter.ErrorType.CPX_INIT_ERROR);
            return false;
        }

        // set NProxies to list of nproxies used in the first session.
        CProxyJNI.setNProxies(cproxyConfig.nproxies,
                cproxyConfig.cached ? (cproxyConfig.fetchTime / 1000) : -1);

        if (cproxyConfig.servers != null && cproxyConfig.servers.length > 0) {
            CProxyJNI.setServers(cproxyConfig.servers);
        } else {
            DebugLog.warn(TAG, "There are currently no servers available for acceleration.");
        }

        new StringBuilder("CProxy session NProxy list: ").append(Arrays.toString(cproxyConfig.nproxies));
        CProxyJNI.setNetworkInfo(NetworkUtil.getNetworkInfo(context));

        try {
            // Native setup needs the library loaded plus a context, client key and config;
            // otherwise a load-failure event reports which check failed.
            if (CProxyJNI.libraryLoaded && context != null && clientKey != null && cproxyConfig != null) {
                if (!cproxy.initialized) {
                    if (CProxyJNI.libraryLoaded) {
                        CProxyJNI.setClientKey(clientKey);
                    }
                    String logFilePath = cproxyConfig.logFilePath;
                    if (logFilePath != null && logFilePath.length() > 0) {
                        if (CProxyJNI.libraryLoaded) {
                            CProxyJNI.setDebuglogFile(logFilePath);
                        }
                        if (CProxyJNI.libraryLoaded) {
                            CProxyJNI.setSyslogFile(logFilePath);
                        }
                    }
                    int proxyMode = cproxyConfig.proxyMode;
                    List<String> hosts = new ArrayList<>(cproxyConfig.hostMap.keySet());
                    SdkConfig.ConfigUrls urls = cproxyConfig.urls;
                    // Example in ALLOW_LIST mode: hostMap keys a.com and b.com, urls.url u and
                    // hosts h1, h2 give "a.com,b.com,u,h1,h2"; other modes send only the keys.
                    // DENY_LIST uses string option 7, and every other mode except NONE uses 8.
                    if (proxyMode != SdkConfig.ProxyMode.NONE) {
                        // Pass the configured host list to CProxy
                        StringBuilder hostList = new StringBuilder(TextUtils.join(",", hosts));
                        if (proxyMode == SdkConfig.ProxyMode.ALLOW_LIST && urls != null) {
                            hostList.append(",");
                            hostList.append(urls.url);
                            hostList.append(",");
                            hostList.append(TextUtils.join(",", urls.hosts));
                        }
                        CProxyJNI.setStringOption(proxyMode == SdkConfig.ProxyMode.DENY_LIST ? 7 : 8, hostList.toString());
                    }
                }
                // The four feature flags are copied to cproxy here and sent as int options 2, 3, 4
                // and 13 further down.
                cproxy.keepAliveEnabled = cproxyConfig.keepAliveEnabled;
                cproxy.dnsCachingEnabled = cproxyConfig.dnsCachingEnabled;
                cproxy.flag4Enabled = cproxyConfig.flag4Enabled;
                cproxy.flag13Enabled = cproxyConfig.flag13Enabled;

                // Dummy calls with placeholder data
                CProxyJNI.reportRequestStats(Integer.MAX_VALUE, "ss", 0, "ss2", 0, 0, new long[]{0L, 1L, 2L, 3L, 4L, 5L, 6L},
                        new long[]{0L, 1L, 2L, 3L, 4L, 5L, 6L, 7L}, new long[]{0L, 1L, 2L, 3L, 4L, 5L},
                        new long[]{0L, 1L, 2L, 3L, 4L, 5L, 6L, 7L, 8L, 9L, 10L, 11L}, "DUMMY_REQUEST_JSONDATA");
                CProxyJNI.reportSuspended("DUMMY_SUSPENDED_MESSAGE", "setup");

                String[] sslHosts = cproxyConfig.sslHosts;
                // Option 30 is 1 exactly when SSL hosts are configured.
                CProxyJNI.setIntOption(30, sslHosts != null && sslHosts.length > 0 ? 1 : 0);
                new StringBuilder("Setting NM_FLAG_NPINFO_HEADER to ").append(cproxyConfig.npinfoHeaderEnabled);
                CProxyJNI.setIntOption(24, cproxyConfig.npinfoHeaderEnabled ? 1 : 0);

                // Apply the acceleration setting, keeping a stored per-user lock if one exists
                if (!cproxy.acceleratedOverridden) {
                    cproxy.accelerated = cproxyConfig.defaultAccelerated;
                    int generation = cproxyConfig.acceleratedConfigGeneration;
                    // With a non-negative generation, a stored generation at or above it keeps the
                    // stored choice; otherwise the config default is stored with the new
                    // generation. Example: stored 3 with config 2 or 3 keeps the stored value, and
                    // config 4 overwrites it. A negative generation ignores the stored lock.
                    if (generation >= 0) {
                        SharedPreferences settings = context.getSharedPreferences("com.neumob.shared_preferences",
                                Context.MODE_PRIVATE);
                        String message;
                        if (settings.getInt("com.neumob.keys.accelerated_config_generation", -1) >= generation) {
                            cproxy.accelerated = settings.getBoolean("com.neumob.keys.accelerated", cproxy.accelerated);
                            message = "User is locked to acceleration " + (cproxy.accelerated ? "ON" : "OFF");
                        } else {
                            settings.edit().putInt("com.neumob.keys.accelerated_config_generation", generation)
                                    .putBoolean("com.neumob.keys.accelerated", cproxy.accelerated).apply();
                            message = "User will be locked to acceleration " + (cproxy.accelerated ? "ON" : "OFF");
                        }
                        DebugLog.logWithCauses("Initialization", message, new Throwable[0]);
                    }
                }
                // Option 1 is 1 when the user is not accelerated and 0 when accelerated, the same
                // mapping setAccelerated uses.
                CProxyJNI.setIntOption(1, !cproxy.accelerated ? 1 : 0);

                String option11Text = cproxyConfig.option11Text;
                if (option11Text != null && option11Text.length() > 0) {
                    CProxyJNI.setStringOption(11, option11Text);
                }
                String option101Text = cproxyConfig.option101Text;
                if (option101Text != null && option101Text.length() > 0) {
                    CProxyJNI.setStringOption(101, option101Text);
                }
                // When SSL hosts exist, the SSL option is on and the user is accelerated, string
                // option 11 is sent again with sslOptionValue after option11Text, so this is the
                // later call.
                String[] configuredSslHosts = cproxyConfig.sslHosts;
                if (configuredSslHosts != null && configuredSslHosts.length > 0 && cproxyConfig.sslOptionEnabled
                        && cproxy.accelerated) {
                    CProxyJNI.setStringOption(11, CProxyJNI.sslOptionValue);
                }

                // Optional numeric options; negative values are not sent
                if (cproxyConfig.option50 >= 0) {
                    CProxyJNI.setIntOption(50, cproxyConfig.option50);
                }
                if (cproxyConfig.option6 >= 0) {
                    CProxyJNI.setIntOption(6, cproxyConfig.option6);
                }
                if (cproxyConfig.option7 >= 0) {
                    CProxyJNI.setIntOption(7, cproxyConfig.option7);
                }
                if (cproxyConfig.option8 >= 0) {
                    CProxyJNI.setIntOption(8, cproxyConfig.option8);
                }
                if (cproxyConfig.option9 >= 0) {
                    CProxyJNI.setIntOption(9, cproxyConfig.option9);
                }
                if (cproxyConfig.option10 >= 0) {
                    CProxyJNI.setIntOption(10, cproxyConfig.option10);
                }
                if (cproxyConfig.option11 >= 0) {
                    CProxyJNI.setIntOption(11, cproxyConfig.option11);
                }
                if (cproxyConfig.option40 >= 0) {
                    CProxyJNI.setIntOption(40, cproxyConfig.option40);
                }
                if (cproxyConfig.option200 >= 0) {
                    CProxyJNI.setIntOption(200, cproxyConfig.option200);
                }
                if (cproxyConfig.option201 >= 0) {
                    CProxyJNI.setIntOption(201, cproxyConfig.option201);
                }
                if (cproxyConfig.option203 >= 0) {
                    CProxyJNI.setIntOption(203, cproxyConfig.option203);
                }
                if (cproxyConfig.option204 >= 0) {
                    CProxyJNI.setIntOption(204, cproxyConfig.option204);
                }
                if (cproxyConfig.option202 >= 0) {
                    CProxyJNI.setIntOption(202, cproxyConfig.option202);
                }
                // The portal URL and the four flags are sent again on every call, not only the
                // first.
                CProxyJNI.setStringOption(9, cproxyConfig.portalUrl);
                CProxyJNI.setIntOption(2, cproxy.keepAliveEnabled ? 1 : 0);
                CProxyJNI.setIntOption(3, cproxy.dnsCachingEnabled ? 1 : 0);
                CProxyJNI.setIntOption(4, cproxy.flag4Enabled ? 1 : 0);
                CProxyJNI.setIntOption(13, cproxy.flag13Enabled ? 1 : 0);
                int option102 = cproxyConfig.option102;
                // Option 102 is sent only when positive and is also kept on cproxy.
                if (option102 > 0) {
                    CProxyJNI.setIntOption(102, option102);
                    cproxy.option102 = option102;
                }

                // Return codes 0 and 1 count as success; any other code is reported with its value
                // and leads to a false return without start().
                int initResult = CProxyJNI.init();
                cproxy.initialized = initResult == 0 || initResult == 1;
                if (!cproxy.initialized) {
                    instance.reportError("CPX init failure. Code: " + initResult, EventReporter.ErrorType.CPX_INIT_ERROR);
                } else {
                    new StringBuilder("isAccelerated: ").append(cproxy.accelerated).append(", isKeepAliveEnabled: ")
                            .append(cproxy.keepAliveEnabled).append(", isDnsCachingEnabled: ")
                            .append(cproxy.dnsCachingEnabled).append("\n----------------");
                }
                new StringBuilder("isAccelerated: ").append(cproxy.accelerated).append(", isKeepAliveEnabled: ")
                        .append(cproxy.keepAliveEnabled).append(", isDnsCachingEnabled: ")
                        .append(cproxy.dnsCachingEnabled).append("\n----------------");
            } else {
                // The report states whether the library was loaded and whether any of context,
                // client key or config was null.
                instance.reportError("CPX load failure. libraryLoaded: " + CProxyJNI.libraryLoaded
                        + ", (context == null || clientKey == null || config == null): "
                        + (context == null || clientKey == null || cproxyConfig == null),
                        EventReporter.ErrorType.CPX_INIT_ERROR);
            }
        } catch (Exception e) {
            // Any exception marks the native proxy as not initialized, so the method returns false
            // and never calls start().
            cproxy.initialized = false;
            instance.reportException(cproxy.getClass(), e);
        }

        if (!cproxy.initialized) {
            return false;
        } else {
            // start() runs only after a successful init.
            CProxyJNI.start();
            return true;
        }
    }

    /**
     * Queues the exception only while the queue exists, is enabled and holds fewer records than
     * its capacity; records past capacity are dropped. If enqueue throws, the queue stays disabled
     * until initialize creates a new one.
     */
    public final void reportException(Class source, Exception e) {
        if (errorQueue != null && !errorQueue.disabled
                && errorQueue.records.size() < errorQueue.capacity) {
            try {
                errorQueue.enqueue(new ErrorQueue.ErrorRecord(source, e));
            } catch (Exception ex) {
                // if something this basic throws an exception, just back off.
                errorQueue.disabled = true;
            }
        }
    }

    /**
     * Does nothing before initialize has created the reporter; the event carries the numeric value
     * of the error type.
     */
    public final void reportError(String errorMessage, EventReporter.ErrorType errorType) {
        if (eventReporter != null) {
            eventReporter.report(new EventReporter.ErrorEvent(errorMessage, errorType.value));
        }
    }

    /**
     * Synchronized on this manager, like reset, so the callback is handed off and cleared at most
     * once even when a run and its failure path both get here. The flush thread starts once per
     * manager, because connectivityStarted is never cleared, not even by reset.
     */
    private synchronized void startBackgroundTasks() {
        // Make sure to run the user callback even if partial init failure
        if (pendingInitCallback != null) {
            new Thread(pendingInitCallback).start();
            pendingInitCallback = null;
        }

        if (!connectivityStarted) {
            // Flush queued events in the background
            new Thread(new Runnable() {
                @Override
                public final void run() {
                    try {
                        if (eventReporter != null) {
                            eventReporter.flush();
                        }
                    } catch (Exception e) {
                        // Flush failures are queued with the anonymous runnable's class as the
                        // source.
                        reportException(getClass(), e);
                    }
                }
            }).start();
            connectivityStarted = true;
        }
    }

    /**
     * Sets the accelerated state of the current user and passes it to CProxy.
     *
     * @param accelerated new acceleration setting
     * @param overrideConfig if true, the new setting replaces the current one; otherwise the
     *                       current setting is passed on unchanged.
     */

    public final void setAccelerated(boolean accelerated, boolean overrideConfig) {
        // Marks the override, so later initCProxy runs keep this value and do not apply the config
        // default or the stored lock. With overrideConfig false the current value is sent again,
        // but the override is still marked. Exceptions are ignored.
        try {
            CProxyJNI cproxy = this.cproxy;
            if (overrideConfig) {
                cproxy.accelerated = accelerated;
            }
            boolean enabled = !cproxy.accelerated;
            CProxyJNI.setIntOption(1, enabled ? 1 : 0);
            cproxy.acceleratedOverridden = true;
        } catch (Exception e) {

        }
    }

    /**
     * Get the acceleration setting for the user.
     *
     * @return true if the SDK is initialized and the user is accelerated.
     */

    public final boolean isAccelerated() {
        // Reports false until initialized, even when setAccelerated has already set
        // cproxy.accelerated.
        return initialized ? cproxy.accelerated : false;
    }

    /**
     * Resets SDK dependent objects, disables the proxy selector and unregisters the listeners.
     * Another call to {@link AccelerationManager#initialize} is required in order for the SDK to
     * start again.
     */

    public final synchronized void reset() {
        // Each step checks for null first, so this can run at any stage of initialization,
        // including from InitTask's finally block. The first exception silently skips the
        // remaining steps. Setting resetRequested makes a running InitTask stop at its check.
        try {
            reportError("Reset called.",
                    EventReporter.ErrorType.RESET_CALLED);

            if (statsTracker != null) {
                statsTracker.stop();
            }

            if (proxySelector != null) {
                proxySelector.setEnabled(false);
            }

            if (cproxy != null && cproxy.initialized) {
                CProxyJNI.stop();
            }

            if (sslAccelerator != null) {
                sslAccelerator.stop();
            }

            if (refreshTask != null) {
                refreshTask.cancel(true);
                refreshTask = null;
            }
            if (scheduler != null) {
                scheduler.shutdownNow();
                scheduler = null;
            }

            // With initialized and authenticated cleared, initialize accepts a new call.
            initialized = false;
            authenticated = false;
            extraConfig = null;
            resetRequested = true;

            // Listeners are unregistered, but their fields keep pointing to them.
            if (lifecycleCallbacks != null) {
                ((Application) context).unregisterActivityLifecycleCallbacks(lifecycleCallbacks);
            }

            if (connectivityReceiver != null) {
                context.unregisterReceiver(connectivityReceiver);
            }

            if (startupConnectivityReceiver != null) {
                context.unregisterReceiver(startupConnectivityReceiver);
            }

        } catch (Exception e) {
        }
    }

}
