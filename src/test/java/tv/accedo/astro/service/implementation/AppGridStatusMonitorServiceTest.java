/*
 * Checks the status monitor IntentService as HomeActivity starts it. setUp starts the stub,
 * launches home from the start intent a throwaway activity recorded, and idles, so home's resume
 * has already asked the system to start the monitor. Tests take that start intent from the
 * application's started-services queue, run the service through Robolectric's IntentService
 * controller, and read the server's count of GET /status requests and home's next started
 * activity. A maintenance answer must send home to ErrorActivity with the MAINTENANCE type and
 * finish it. An active answer or a missing network must leave home alone, and restarts must come
 * each minute only while home is resumed. tearDown clears the server's maintenance flag.
 */
package tv.accedo.astro.service.implementation;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.time.Duration;

import stubserver.StubServer;
import tv.accedo.astro.AppReady;
import tv.accedo.astro.common.error.ErrorActivity;
import tv.accedo.astro.common.error.ErrorFragment;
import tv.accedo.astro.common.error.type.ErrorType;
import tv.accedo.astro.home.HomeActivity;

/**
 * The AppGrid status monitor as a screen with the drawer starts it (BaseActivity.startServerStatusCheck
 * on resume, then every minute) and the system runs it; its broadcast reaches the screen's
 * ServerDownReceiver.
 */
@RunWith(RobolectricTestRunner.class)
public class AppGridStatusMonitorServiceTest {

    private StubServer server;
    /**
     * Keeps the lifecycle controller so tests can pause home and reach the activity.
     */
    private ActivityController<HomeActivity> controller;
    private Application app;

    @Before
    public void setUp() throws Exception {
        server = AppReady.start();
        app = RuntimeEnvironment.getApplication();
        Activity caller = Robolectric.buildActivity(Activity.class).setup().get();
        HomeActivity.start(caller);
        controller = AppReady.launch(HomeActivity.class, shadowOf(caller).getNextStartedActivity());
        // With a condition that is never true, idleUntil just idles the full 500 ms, letting
        // home's resume work, including the monitor start, run.
        AppReady.idleUntil(500, () -> false);
    }

    @After
    public void tearDown() {
        server.setMaintenance(false);
    }

    @Test
    public void aServerInMaintenanceTakesTheScreenToTheMaintenancePage() throws Exception {
        // The start intent is taken before maintenance is switched on, so the flag only affects
        // the run below.
        Intent check = startedMonitor();
        server.setMaintenance(true);

        runMonitor(check);

        HomeActivity home = controller.get();
        // A one-element array lets the lambda store the intent it finds.
        Intent[] next = new Intent[1];
        // Gives the broadcast and home's receiver up to 5 s to react.
        assertTrue(AppReady.idleUntil(5000, () -> (next[0] = shadowOf(home).getNextStartedActivity()) != null));
        assertEquals(ErrorActivity.class.getName(), next[0].getComponent().getClassName());
        assertEquals(ErrorType.MAINTENANCE, next[0].getSerializableExtra(ErrorFragment.ARG_ERROR_TYPE));
        assertTrue(home.isFinishing());
    }

    @Test
    public void anActiveServerLeavesTheScreenAsItIs() throws Exception {
        int before = statusRequests();

        runMonitor(startedMonitor());
        AppReady.idleUntil(1500, () -> false);

        // Exactly one new status request: the run of the monitor.
        assertEquals(before + 1, statusRequests());
        assertNull(shadowOf(controller.get()).getNextStartedActivity());
        assertFalse(controller.get().isFinishing());
    }

    @Test
    public void theCheckRepeatsEveryMinuteUntilTheScreenPauses() throws Exception {
        startedMonitor();

        // Advancing 60 s of main-looper time lets the one-minute schedule fire once more.
        shadowOf(android.os.Looper.getMainLooper()).idleFor(Duration.ofSeconds(60));
        assertNotNull("no second check after a minute", nextMonitorStart());

        controller.pause();
        // After the pause, 120 s covers two periods, and no new start may appear.
        shadowOf(android.os.Looper.getMainLooper()).idleFor(Duration.ofSeconds(120));
        assertNull(nextMonitorStart());
    }

    @Test
    public void withoutNetworkTheMonitorAsksNothing() throws Exception {
        Intent check = startedMonitor();
        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        // No active network; because maintenance is on, any status request would have led to the
        // error page, so both assertions together show no check was made.
        shadowOf(cm).setActiveNetworkInfo(null);
        server.setMaintenance(true);
        int before = statusRequests();

        runMonitor(check);
        AppReady.idleUntil(1500, () -> false);

        assertEquals(before, statusRequests());
        assertNull(shadowOf(controller.get()).getNextStartedActivity());
    }

    /** The monitor start the screen asked the system for when it resumed. */
    private Intent startedMonitor() {
        Intent check = nextMonitorStart();
        assertNotNull("the screen started no status check", check);
        // nextMonitorStart consumes intents as it reads them, so this empty loop drains any
        // further monitor starts left in the queue.
        while (nextMonitorStart() != null) {
            // Drop the checks of screens started before this one.
        }
        return check;
    }

    /** The next start of the monitor among the services started so far, or null. */
    private Intent nextMonitorStart() {
        Intent intent;
        // getNextStartedService removes each intent it returns, so starts of other services are
        // discarded along the way.
        while ((intent = shadowOf(app).getNextStartedService()) != null) {
            if (intent.getComponent() != null
                    && AppGridStatusMonitorService.class.getName().equals(intent.getComponent().getClassName())) {
                // Every monitor start must carry the startMonitor action.
                assertEquals("startMonitor", intent.getAction());
                return intent;
            }
        }
        return null;
    }

    /** Runs the IntentService the way the system does: its worker thread handles the intent. */
    private void runMonitor(Intent intent) throws InterruptedException {
        int before = statusRequests();
        // startCommand(0, 1) passes flags 0 and start id 1, handing the intent to the
        // IntentService's worker as the system would.
        Robolectric.buildIntentService(AppGridStatusMonitorService.class, intent).create().startCommand(0, 1);
        // Waits up to 5 s for at least one new status request; the result is not checked, so a run
        // that sends none, as without network, returns without failing.
        AppReady.idleUntil(5000, () -> statusRequests() > before);
    }

    private int statusRequests() {
        // Counts exact "GET /status" entries over the whole log.
        int count = 0;
        for (String request : server.requests()) {
            if (request.equals("GET /status")) count++;
        }
        return count;
    }
}
