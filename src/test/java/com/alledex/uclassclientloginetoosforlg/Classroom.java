package com.alledex.uclassclientloginetoosforlg;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import classroom.ClassroomStandIn;

import com.alledex.uclassclientloginetoosforlg.jobservice.AutoStartAndroid14Service;

import java.time.Duration;
import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;

// The app's auto start service against the classroom stand-in on free ports, the main looper run in step with the test
class Classroom {
    final Context context = RuntimeEnvironment.getApplication();
    ClassroomStandIn server;
    ServiceController<AutoStartAndroid14Service> service;

    Classroom(String teacherId) {
        server = new ClassroomStandIn(teacherId, 0, 0, 0);
        ClassroomStandIn.useAsProxy(server.webPort());
        save("StudentNumber", "5");
        save("auto", "true");
    }

    Classroom save(String key, String value) {
        context.getSharedPreferences("UClassStudentLoginEtoosForLG", Context.MODE_PRIVATE).edit().putString(key, value).commit();
        return this;
    }

    String saved(String key) {
        return context.getSharedPreferences("UClassStudentLoginEtoosForLG", Context.MODE_PRIVATE).getString(key, null);
    }

    Classroom start() {
        service = Robolectric.buildService(AutoStartAndroid14Service.class).create().startCommand(0, 1);
        return this;
    }

    // Starts the session and waits until it has reported itself to the teacher
    Classroom connected() {
        start();
        awaitLine("teacher< CMD 113 screen screenon");
        return this;
    }

    void await(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 20000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end)
                fail("timed out; the stand-in got " + server.received());
            pass(1);
        }
    }

    // Runs the main looper for steps of 100 ms of its clock, 10 ms of real time each
    Classroom pass(int steps) {
        for (int i = 0; i < steps; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            try {
                Thread.sleep(10);
            }
            catch (InterruptedException e) { }
        }
        return this;
    }

    void awaitLine(String line) {
        await(() -> server.received().contains(line));
    }

    // Sends a line to the session and waits for one more of the expected line
    void answer(String line, String expected) {
        long before = count("teacher< " + expected);
        server.send(line);
        await(() -> count("teacher< " + expected) > before);
    }

    // Waits until the app starts an activity of this class with this Type extra
    Intent awaitActivity(Class<?> activity, String type) {
        Intent[] found = new Intent[1];
        await(() -> {
            Intent intent;
            while ((intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null) {
                if (activity.getName().equals(intent.getComponent().getClassName()) && type.equals(intent.getStringExtra("Type")))
                    found[0] = intent;
            }
            return found[0] != null;
        });
        return found[0];
    }

    long count(String prefix) {
        return server.received().stream().filter(l -> l.startsWith(prefix)).count();
    }

    boolean stopped() {
        return shadowOf(service.get()).isStoppedBySelf();
    }

    void close() {
        if (service != null)
            service.destroy();
        server.close();
        System.clearProperty("https.proxyHost");
        System.clearProperty("https.proxyPort");
    }
}
