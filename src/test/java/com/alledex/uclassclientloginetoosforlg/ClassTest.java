package com.alledex.uclassclientloginetoosforlg;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.content.Intent;
import android.util.Base64;

import classroom.ClassroomStandIn;

import com.alledex.uclassclientloginetoosforlg.service.UClassClientService;

import java.io.File;
import java.io.UncheckedIOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowToast;

// The teacher's commands in class, and how a session ends and comes back
@RunWith(RobolectricTestRunner.class)
public class ClassTest {
    private Classroom classroom;

    @Before
    public void setUp() {
        classroom = new Classroom("T1").save("TeacherId", "T1").connected();
    }

    @After
    public void tearDown() {
        classroom.close();
    }

    @Test
    public void followsTheTeachersCommands() throws Exception {
        classroom.answer("HEARTBEAT", "CMD 7");
        classroom.answer("REFRESH", "CMD 5 320 470 32");
        classroom.answer("CAPTURE", "CMD 4");
        classroom.answer("CONTROL", "CMD 102 300");
        classroom.awaitLine("teacher< CMD 103");
        classroom.answer("IMAGESIZE 640 480", "CMD 102");
        classroom.answer("ANSWER 1", "CMD 8");
        classroom.pass(2);
        classroom.answer("CAPTURE", "CMD 10");
        classroom.answer("ANSWER 0", "CMD 9");
        long initial = classroom.count("teacher< CMD 1");
        classroom.answer("EMPTYSLOT 3", "CMD 2");
        assertEquals(initial + 1, classroom.count("teacher< CMD 1"));

        classroom.server.send("SLOT 9");
        classroom.await(() -> "9".equals(classroom.saved("StudentNumber")));

        classroom.server.send("FILE notes.txt " + Base64.encodeToString("hello".getBytes(StandardCharsets.UTF_8), Base64.NO_WRAP));
        File file = new File(classroom.context.getFilesDir(), "_DownloadDir_/notes.txt");
        classroom.await(file::exists);
        classroom.await(() -> file.length() == 5);
        assertEquals("hello", new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8));
    }

    @Test
    public void teacherShutdownRestartsTheSession() {
        classroom.server.send("SHUTDOWN 3");
        classroom.await(() -> classroom.count("teacher< HELLO") == 2);
        assertEquals(2, classroom.count("relay< HELLO"));
    }

    @Test
    public void shutdownOfAnotherTypeKeepsTheSession() {
        classroom.server.send("SHUTDOWN 1");
        classroom.answer("HEARTBEAT", "CMD 7");
        assertEquals(1, classroom.count("teacher< HELLO"));
    }

    @Test
    public void restartSoonConnectsAgain() {
        classroom.server.send("RESTART 5");
        classroom.await(() -> classroom.count("teacher< HELLO") == 2);
    }

    @Test
    public void errorWithRetryFlagConnectsAgainAndWithoutDoesNot() {
        classroom.server.send("ERROR 0 no retry");
        classroom.pass(150);
        assertEquals(1, classroom.count("teacher< HELLO"));
        classroom.server.send("ERROR 1 try again");
        classroom.await(() -> classroom.count("teacher< HELLO") == 2);
    }

    @Test
    public void serverGoneIsConnectedAgainOnceItIsBack() {
        ClassroomStandIn gone = classroom.server;
        gone.close();
        for (int tries = 0; classroom.server == gone; tries++) {
            try {
                classroom.server = new ClassroomStandIn("T1", gone.webPort(), gone.relayPort(), gone.teacherPort());
            }
            catch (UncheckedIOException e) {
                // Its ports are freed a moment after close
                if (tries == 100)
                    throw e;
                classroom.pass(1);
            }
        }
        classroom.awaitLine("teacher< CMD 113 screen screenon");
        assertFalse(classroom.stopped());
    }

    @Test
    public void nextDayRetryLeavesTheTeacherAndComesBack() {
        classroom.server.send("NEXTDAY");
        classroom.pass(20);
        long heartbeats = classroom.count("teacher< CMD 7");
        classroom.server.send("HEARTBEAT");
        classroom.pass(100);
        assertEquals(heartbeats, classroom.count("teacher< CMD 7"));
        assertEquals(1, classroom.count("teacher< HELLO"));
        classroom.await(() -> classroom.count("teacher< HELLO") == 2);
    }

    @Test
    public void webCodeShowsItsTextAndClosesTheApp() {
        classroom.server.send("WEBCODE Please update the app");
        classroom.await(classroom::stopped);
        assertEquals("Please update the app", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void clientServiceStartedMidClassClosesTheSession() {
        ServiceController<UClassClientService> clientService = Robolectric.buildService(UClassClientService.class).create();
        try {
            classroom.await(classroom::stopped);
            assertEquals(1, classroom.count("teacher< HELLO"));
        }
        finally {
            clientService.destroy();
        }
    }
}
