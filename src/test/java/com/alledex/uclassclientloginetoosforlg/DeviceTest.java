/*
 * Checks how a connected student session reacts to device events and permissions, using one
 * Classroom for teacher T1 per test that tearDown closes. Broadcasts and configuration changes are
 * fed in, and the test waits for the matching CMD line at the teacher. The permission tests follow
 * the chain of started intents from the session to MainActivity, then UsageStateSettingActivity,
 * then the system settings screen. The last test checks that opening the app from its icon while a
 * session runs only shows a toast.
 */
package com.alledex.uclassclientloginetoosforlg;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AppOpsManager;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Process;
import android.provider.Settings;

import com.alledex.uclassclientloginetoosforlg.activity.UsageStateSettingActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowPowerManager;
import org.robolectric.shadows.ShadowSettings;
import org.robolectric.shadows.ShadowToast;

// Device state, permissions, the app icon while the session runs
@RunWith(RobolectricTestRunner.class)
public class DeviceTest {
    /**
     * Initialised per test, because JUnit creates a new instance for each test method.
     */
    private Classroom classroom = new Classroom("T1").save("TeacherId", "T1");

    @After
    public void tearDown() {
        classroom.close();
    }

    private void broadcast(String action, String expected) {
        // Counts earlier copies first, because "screen screenon" is already sent on connect and is
        // sent again for screen-on and user-present, so waiting for the line alone could succeed
        // at once.
        long before = classroom.count("teacher< " + expected);
        classroom.context.sendBroadcast(new Intent(action));
        classroom.await(() -> classroom.count("teacher< " + expected) > before);
    }

    private String wakeLockTag() {
        // Tag of the most recent wake lock created through PowerManager.
        return shadowOf(ShadowPowerManager.getLatestWakeLock()).getTag();
    }

    @Test
    public void screenStateAndRotationAreSentToTheTeacher() {
        classroom.connected();
        broadcast(Intent.ACTION_SCREEN_OFF, "CMD 113 screen screenoff");
        // Each screen change takes a wake lock whose tag names the new state.
        assertEquals("wakelock::ScreenOff", wakeLockTag());
        broadcast(Intent.ACTION_SCREEN_ON, "CMD 113 screen screenon");
        assertEquals("wakelock::ScreenOn", wakeLockTag());
        broadcast(Intent.ACTION_USER_PRESENT, "CMD 113 screen screenon");

        // "+land" switches Robolectric's configuration to landscape, and the service's
        // onConfigurationChanged is then called by hand with it.
        RuntimeEnvironment.setQualifiers("+land");
        Configuration landscape = classroom.context.getResources().getConfiguration();
        classroom.service.get().onConfigurationChanged(landscape);
        // Compared with "5 320 470 32" at connect, the two middle numbers are swapped in
        // landscape.
        classroom.awaitLine("teacher< CMD 5 470 320 32");
    }

    @Test
    public void missingOverlayPermissionOpensItsSettingsScreenAndItsGrantTurnsTheOverlayOn() {
        classroom.connected();
        // At connect the overlay is reported false, and the session starts MainActivity, matched
        // here by "Overlay"; its Call extra routes on to the settings activity.
        Intent main = classroom.awaitActivity(MainActivity.class, "Overlay");
        assertEquals("call_usage_state_setting_activity", main.getStringExtra("Call"));

        // Each activity is created by hand to replay its hop: MainActivity starts
        // UsageStateSettingActivity, which opens the system overlay permission screen and sets
        // state to 1.
        Robolectric.buildActivity(MainActivity.class, main).create();
        Intent setting = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(UsageStateSettingActivity.class.getName(), setting.getComponent().getClassName());
        Robolectric.buildActivity(UsageStateSettingActivity.class, setting).create();
        Intent screen = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, screen.getAction());
        assertEquals(1, UsageStateSettingActivity.state);

        // The session picks up the grant with no further call, and CMD 149 changes overlay to true
        // and overlayRequired to false.
        ShadowSettings.setCanDrawOverlays(true);
        classroom.awaitLine("teacher< CMD 149 {\"write\":true,\"usage\":true,\"overlay\":true,\"projection\":false,\"overlayRequired\":false}");
    }

    @Test
    public void missingUsageAccessIsAskedForFirst() {
        AppOpsManager appOps = (AppOpsManager)classroom.context.getSystemService(Context.APP_OPS_SERVICE);
        // Usage access is denied through AppOpsManager before connecting, so the first request is
        // for usage stats and not for the overlay.
        appOps.setMode(AppOpsManager.OPSTR_GET_USAGE_STATS, Process.myUid(), classroom.context.getPackageName(), AppOpsManager.MODE_IGNORED);
        classroom.connected();
        classroom.awaitActivity(MainActivity.class, "UsageStats");
    }

    @Test
    public void screenCaptureGrantIsReportedToTheTeacher() {
        classroom.connected();
        // state 2 marks the screen-capture request, against 1 for the overlay screen.
        Intent mp = classroom.awaitActivity(UsageStateSettingActivity.class, "MP");
        ActivityController<UsageStateSettingActivity> activity = Robolectric.buildActivity(UsageStateSettingActivity.class, mp).create();
        assertEquals(2, UsageStateSettingActivity.state);

        // Answers the activity's own startActivityForResult request with RESULT_OK, as a consent
        // dialog would.
        Intent request = shadowOf(activity.get()).getNextStartedActivityForResult().intent;
        shadowOf(activity.get()).receiveResult(request, Activity.RESULT_OK, new Intent("granted"));
        Intent handOn;
        // Skips other started services until the intent that carries MPResultCode, which the
        // activity passes on.
        do {
            handOn = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        } while (!handOn.hasExtra("MPResultCode"));
        // Delivered by hand to the running service with start id 2.
        classroom.service.get().onStartCommand(handOn, 0, 2);

        classroom.awaitLine("teacher< CMD 149 {\"write\":true,\"usage\":true,\"overlay\":false,\"projection\":true,\"overlayRequired\":true}");
        // state goes back to 0 once the grant is handled.
        assertEquals(0, UsageStateSettingActivity.state);
    }

    @Test
    public void appIconWhileTheSessionRunsTellsTheStudent() {
        // A MAIN launch of MainActivity while the session runs must only toast
        // service_already_running.
        classroom.start().pass(1);
        Robolectric.buildActivity(MainActivity.class, new Intent(Intent.ACTION_MAIN)).create();
        classroom.await(() -> classroom.context.getString(R.string.service_already_running).equals(ShadowToast.getTextOfLatestToast()));
    }
}
