import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;

import classroom.ClassroomStandIn;

import com.alledex.uclassclientloginetoosforlg.LoginPrefs;
import com.alledex.uclassclientloginetoosforlg.jobservice.AutoStartAndroid14Service;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

// The start: runs the app under Robolectric, which plays Android here.
// Saves the login a login screen leaves (-Dteacher, -Dnumber, -Dauto), starts AutoStartAndroid14Service
// as Android does, and keeps the main looper running in step with real time for -Dseconds.
// The relay-info web service is reached through -DwebPort on this machine (the classroom stand-in's proxy).
@RunWith(RobolectricTestRunner.class)
public class StartApp {
    @Test
    public void run() throws Exception {
        ShadowLog.stream = System.out;
        ClassroomStandIn.useAsProxy(Integer.parseInt(System.getProperty("webPort", "8090")));

        Context context = RuntimeEnvironment.getApplication();
        context.getSharedPreferences(LoginPrefs.PREFS_NAME, Context.MODE_PRIVATE).edit()
                .putString("TeacherId", System.getProperty("teacher", "T1"))
                .putString("StudentNumber", System.getProperty("number", "5"))
                .putString("auto", System.getProperty("auto", "true"))
                .commit();

        ServiceController<AutoStartAndroid14Service> service = Robolectric.buildService(AutoStartAndroid14Service.class).create().startCommand(0, 1);

        long end = System.currentTimeMillis() + Long.parseLong(System.getProperty("seconds", "60")) * 1000;
        String toast = null;
        while (System.currentTimeMillis() < end && !shadowOf(service.get()).isStoppedBySelf()) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(100);

            String latest = ShadowToast.getTextOfLatestToast();
            if (latest != null && !latest.equals(toast)) {
                toast = latest;
                System.out.println("Toast: " + toast);
            }
        }

        System.out.println("Service stopped itself: " + shadowOf(service.get()).isStoppedBySelf()
                + ", LastRsIpAddress=" + LoginPrefs.getRsIp(context) + ", LastRsPort=" + LoginPrefs.getRsPort(context)
                + ", StudentNumber=" + LoginPrefs.getStudentNumber(context) + ", auto=" + LoginPrefs.getAutoLogin(context));
        service.destroy();
    }
}
