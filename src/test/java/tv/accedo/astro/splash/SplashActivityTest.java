/*
 * Starts SplashActivity under Robolectric against the local stub server and checks the requests
 * its startup chain sends and the screen it ends on. runSplash builds the activity and pumps the
 * main looper until the activity finishes or the round limit runs out. errorTypeOf then requires
 * that ErrorActivity was started and returns the error type its intent carries. tearDown switches
 * the server's maintenance flag off after every test, undoing what the maintenance test sets.
 */
package tv.accedo.astro.splash;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

import java.util.List;

import stubserver.StubServer;
import tv.accedo.astro.LocalServer;
import tv.accedo.astro.common.error.ErrorActivity;
import tv.accedo.astro.common.error.ErrorFragment;
import tv.accedo.astro.common.error.type.ErrorType;
import tv.accedo.astro.service.config.AppConfig;

@RunWith(RobolectricTestRunner.class)
public class SplashActivityTest {

    private final StubServer server = LocalServer.get();

    @After
    public void tearDown() {
        server.setMaintenance(false);
    }

    @Test
    public void chainRunsOnTheServersDataAndStopsAtTheChecks() throws Exception {
        // Requests logged before this run are cut off by the sublist below, so only what this
        // splash run sent is checked.
        int before = server.requests().size();
        SplashActivity splash = runSplash();

        List<String> requests = server.requests();
        requests = requests.subList(before, requests.size());
        assertTrue(requests.toString(), requests.contains("GET /status"));
        assertTrue(requests.toString(), requests.contains("GET /metadata/"));
        assertTrue(requests.toString(), requests.contains("POST /api/oauth/token"));
        assertTrue(requests.toString(), requests.contains("POST /prod/app/guest/auth"));
        assertTrue(requests.toString(), requests.contains("GET /f/stubpid/allStations"));
        assertNotNull(AppConfig.getInstance().getTribeInfo());
        // Under the host the signature check refuses: the splash closes without opening home.
        assertTrue(splash.isFinishing());
        assertEquals(null, Shadows.shadowOf(splash).getNextStartedActivity());
    }

    @Test
    public void withoutNetworkTheNetworkErrorScreenOpens() throws Exception {
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        // With no active network info, the device looks offline to any code that asks the
        // ConnectivityManager.
        Shadows.shadowOf(cm).setActiveNetworkInfo(null);

        assertEquals(ErrorType.NETWORK, errorTypeOf(runSplash()));
    }

    @Test
    public void maintenanceOpensTheMaintenanceScreen() throws Exception {
        server.setMaintenance(true);

        assertEquals(ErrorType.MAINTENANCE, errorTypeOf(runSplash()));
    }

    private SplashActivity runSplash() throws InterruptedException {
        // setup() takes the activity through create, start, post-create, resume and visible.
        ActivityController<SplashActivity> controller = Robolectric.buildActivity(SplashActivity.class).setup();
        SplashActivity splash = controller.get();
        // At most 200 rounds of 50 ms, about ten seconds. Idling runs the main-thread callbacks
        // already posted, and the sleep gives background work time to reply.
        for (int i = 0; i < 200 && !splash.isFinishing(); i++) {
            ShadowLooper.idleMainLooper();
            Thread.sleep(50);
        }
        // Returned whether or not it finished; the callers' assertions decide the outcome.
        return splash;
    }

    private static ErrorType errorTypeOf(SplashActivity splash) {
        // The shadow records intents passed to startActivity, and this call takes the next one off
        // that record.
        Intent next = Shadows.shadowOf(splash).getNextStartedActivity();
        assertNotNull("no screen opened", next);
        assertEquals(ErrorActivity.class.getName(), next.getComponent().getClassName());
        // A missing extra gives null, which then fails the equality check in the calling test.
        return (ErrorType) next.getSerializableExtra(ErrorFragment.ARG_ERROR_TYPE);
    }
}
