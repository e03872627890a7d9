/*
 * Exercises the auto-start chain. The periodic job that ServiceRestartWorker schedules runs
 * AutoStartAndroid14JobService, which launches AutoStartAndroid14Activity. That activity starts
 * AutoStartAndroid14Service, and the job then finishes. The service tests save SharedPreferences,
 * start the service, and then read two signs: whether a receiver for the app-icon action is
 * registered, meaning a session runs, and which jobs are pending. An existing UClassClientService
 * makes the auto-start service end its session and stop itself.
 */
package com.alledex.uclassclientloginetoosforlg.jobservice;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.job.JobInfo;
import android.app.job.JobScheduler;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import com.alledex.uclassclientloginetoosforlg.activity.AutoStartAndroid14Activity;
import com.alledex.uclassclientloginetoosforlg.service.UClassClientService;
import com.alledex.uclassclientloginetoosforlg.worker.ServiceRestartWorker;

import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowApplication;

// The auto-start chain, and the auto-start service's start and stop
@RunWith(RobolectricTestRunner.class)
public class AutoStartTest {
    private final Context context = RuntimeEnvironment.getApplication();
    private final ShadowApplication app = shadowOf(RuntimeEnvironment.getApplication());
    /**
     * Kept so tearDown can destroy a service left running; a test that destroys it itself sets
     * this to null.
     */
    private ServiceController<AutoStartAndroid14Service> service;

    @Before
    public void setUp() {
        // state is static and survives between tests in the same JVM, so it is reset before each
        // one.
        AutoStartAndroid14Activity.state = 0;
    }

    @After
    public void tearDown() {
        if (service != null)
            service.destroy();
    }

    private void save(String key, String value) {
        // Writes to the preferences file the app reads. commit writes synchronously, so the values
        // exist before the service starts.
        context.getSharedPreferences("UClassStudentLoginEtoosForLG", Context.MODE_PRIVATE).edit().putString(key, value).commit();
    }

    private void startService() {
        // Runs create, then onStartCommand with start id 1. Idling the main looper then runs
        // whatever the service posted there.
        service = Robolectric.buildService(AutoStartAndroid14Service.class).create().startCommand(0, 1);
        shadowOf(Looper.getMainLooper()).idle();
    }

    private List<JobInfo> pendingJobs() {
        return context.getSystemService(JobScheduler.class).getAllPendingJobs();
    }

    // The session listens for the app icon while it runs
    private boolean sessionRunning() {
        // Looks at the registered receivers rather than a flag, so a receiver that was
        // unregistered counts as no session.
        return app.getRegisteredReceivers().stream()
                .anyMatch(r -> r.intentFilter.hasAction("com.alledex.uclassclientloginetoosforlg_app_icon_click_while_service_is_running"));
    }

    private Intent nextActivity() throws InterruptedException {
        // Polls up to 500 times at 10 ms, about five seconds, because the activity may be started
        // from another thread.
        for (int i = 0; i < 500; i++) {
            Intent intent = app.getNextStartedActivity();
            if (intent != null)
                return intent;
            Thread.sleep(10);
        }
        fail("no activity started");
        return null;
    }

    @Test
    public void scheduledJobRelaunchesTheActivityWhichStartsTheServiceThenFinishes() throws Exception {
        ServiceRestartWorker.schedule(context);
        // Scheduling leaves exactly one job to inspect, which must target the job service and be
        // periodic and persisted.
        JobInfo job = pendingJobs().get(0);
        assertEquals(AutoStartAndroid14JobService.class.getName(), job.getService().getClassName());
        assertTrue(job.isPeriodic() && job.isPersisted());

        AutoStartAndroid14JobService jobService = Robolectric.buildService(AutoStartAndroid14JobService.class).create().get();
        // A true return from onStartJob means the work carries on after it returns.
        assertTrue(jobService.onStartJob(null));
        // The first started activity is skipped; the second is the launch of
        // AutoStartAndroid14Activity.
        nextActivity();
        Intent launch = nextActivity();
        assertEquals(AutoStartAndroid14Activity.class.getName(), launch.getComponent().getClassName());

        // Creating the activity sets state to 1 and starts the auto-start service.
        Robolectric.buildActivity(AutoStartAndroid14Activity.class, launch).create();
        assertEquals(1, AutoStartAndroid14Activity.state);
        assertEquals(AutoStartAndroid14Service.class.getName(), app.getNextStartedService().getComponent().getClassName());
        // The job finishes off the test thread, so the test polls for up to about five seconds.
        for (int i = 0; i < 500 && !shadowOf(jobService).getIsJobFinished(); i++)
            Thread.sleep(10);
        assertTrue(shadowOf(jobService).getIsJobFinished());
    }

    @Test
    public void stoppedJobLaunchesNoMore() throws Exception {
        AutoStartAndroid14JobService jobService = Robolectric.buildService(AutoStartAndroid14JobService.class).create().get();
        jobService.onStartJob(null);
        nextActivity();
        // After onStopJob, activities already queued are drained, then 500 ms pass with none new,
        // which shows that the launches stopped.
        jobService.onStopJob(null);
        Thread.sleep(100);
        while (app.getNextStartedActivity() != null) { }
        Thread.sleep(500);
        assertNull(app.getNextStartedActivity());
    }

    @Test
    public void savedAutoLoginStartsTheSessionAndTheWorkerUntilTheClientServiceTakesOver() {
        save("TeacherId", "T1");
        save("StudentNumber", "5");
        save("auto", "true");
        startService();
        // With auto on, the session starts and the restart job is scheduled.
        assertTrue(sessionRunning());
        assertEquals(1, pendingJobs().size());

        // Once UClassClientService exists and a second start command arrives, the session ends and
        // the auto-start service stops itself, as checked after the client service is destroyed.
        ServiceController<UClassClientService> clientService = Robolectric.buildService(UClassClientService.class).create();
        service.startCommand(0, 2);
        clientService.destroy();
        assertFalse(sessionRunning());
        assertTrue(shadowOf(service.get()).isStoppedBySelf());
    }

    @Test
    public void savedTeacherWithoutAutoStartsTheSessionOnlyAndDestroyEndsIt() {
        save("TeacherId", "T1");
        save("StudentNumber", "5");
        startService();
        assertTrue(sessionRunning());
        // Without auto, no restart job is scheduled.
        assertTrue(pendingJobs().isEmpty());

        service.destroy();
        // Set to null so tearDown does not destroy the service a second time.
        service = null;
        assertFalse(sessionRunning());
        // The static isRunning turns false on destroy.
        assertFalse(AutoStartAndroid14Service.isRunning());
    }

    @Test
    public void nothingSavedStops() {
        // With no teacher or student saved, the service stops itself, opens no session and starts
        // no other service.
        startService();
        assertFalse(sessionRunning());
        assertTrue(shadowOf(service.get()).isStoppedBySelf());
        assertNull(app.getNextStartedService());
    }

    @Test
    public void runningClientServiceStopsItAtOnce() {
        save("TeacherId", "T1");
        save("StudentNumber", "5");
        // The client service is created before the auto-start service starts, which then stops at
        // once instead of opening a session.
        ServiceController<UClassClientService> clientService = Robolectric.buildService(UClassClientService.class).create();
        startService();
        clientService.destroy();
        assertFalse(sessionRunning());
        assertTrue(shadowOf(service.get()).isStoppedBySelf());
    }
}
