/*
 * IntentService that, when started through startMonitor and the device has a connected network,
 * asks AppGrid for the application status once on its worker thread. It sends a local SERVER_DOWN
 * broadcast for MAINTENANCE and SERVER_ACTIVE for any other status. If the request fails, the
 * error is logged and nothing is broadcast.
 */
package tv.accedo.astro.service.implementation;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.IBinder;
import android.support.v4.content.LocalBroadcastManager;

import hu.accedo.commons.appgrid.model.AppGridException;
import hu.accedo.commons.appgrid.model.ApplicationStatus;
import hu.accedo.commons.logging.Logger;

import tv.accedo.astro.service.AppGridService;

/**
 * Service class for checking maintenance mode.
 */
public class AppGridStatusMonitorService extends IntentService {

    private static final String ACTION_START_MONITOR = "startMonitor";

    public AppGridStatusMonitorService() {
        // Name given to the service's worker thread.
        super("tv.accedo.astro.server.monitor");
    }

    /**
     * Static method for starting the service.
     *
     * @param context current Context.
     */
    public static void startMonitor(Context context) {
        Intent intent = new Intent(context, AppGridStatusMonitorService.class);
        intent.setAction(ACTION_START_MONITOR);
        // Each call queues one intent, and IntentService handles queued intents one at a time on
        // its worker thread.
        context.startService(intent);
    }

    @Override
    protected void onHandleIntent(Intent intent) {

        // With no connection or a different action, nothing is broadcast, so listeners keep their
        // last known state.
        if (isNetworkConnected() && intent != null && ACTION_START_MONITOR.equals(intent.getAction())) {
            checkStatus();
        }

    }

    /**
     * @return true if the device has active network connection
     */
    private boolean isNetworkConnected() {
        // check the network connectivity
        ConnectivityManager conMgr = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        // getActiveNetworkInfo() returns null when there is no default network, which counts as
        // disconnected.
        NetworkInfo activeNetwork = conMgr.getActiveNetworkInfo();
        return activeNetwork != null && activeNetwork.isConnected();
    }


    /**
     * Check the server status.
     */
    private void checkStatus() {
        try {
            // This may block for a session refresh and the status request, which is acceptable
            // here because it runs on the worker thread.
            ApplicationStatus applicationStatus = AppGridService.getInstance(this.getApplicationContext()).getClient().getApplicationStatus(this.getApplicationContext());
            // Any status other than MAINTENANCE is reported as active.
            if (ApplicationStatus.Status.MAINTENANCE.equals(applicationStatus.getStatus())) {
                broadcastServerState(false);
            } else {
                broadcastServerState(true);
            }
        } catch (AppGridException e) {
            // A failed status request is only logged and does not count as the server being down.
            Logger.log(e);
        }
    }

    /**
     * @param active whether the server is available.
     */
    private void broadcastServerState(boolean active) {
        if (active) {
            Intent intent = new Intent("tv.accedo.astro.SERVER_ACTIVE");
            // LocalBroadcastManager delivers only to receivers registered inside this app.
            LocalBroadcastManager.getInstance(this).sendBroadcast(intent);
        } else {
            Intent intent = new Intent("tv.accedo.astro.SERVER_DOWN");
            LocalBroadcastManager.getInstance(this).sendBroadcast(intent);
        }
    }

    @Override
    public IBinder onBind(Intent intent) {
        // The service is started, never bound.
        return null;
    }
}
