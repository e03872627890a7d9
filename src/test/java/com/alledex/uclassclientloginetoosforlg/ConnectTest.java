/*
 * Drives a student session through the Classroom test harness against local servers, and checks
 * the messages it sends while it finds and reaches the teacher. Each test builds its own
 * Classroom, saves preferences into it, then either starts it or waits until it is connected. It
 * then waits for recorded lines tagged web<, relay< or teacher< and checks their order, their
 * counts or the preferences saved afterwards. The cases are a full connect, retries after an
 * unknown teacher, a failed web answer, a relay error code or a silent teacher, and a web code
 * that ends the app.
 */
package com.alledex.uclassclientloginetoosforlg;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.IOException;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.stream.Collectors;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

// Relay lookup, relay and teacher connect
@RunWith(RobolectricTestRunner.class)
public class ConnectTest {
    /**
     * Assigned inside each test rather than here, so every test can choose its saved preferences
     * and whether to start or fully connect.
     */
    private Classroom classroom;

    @After
    public void tearDown() {
        // Runs after every test, so every test must assign classroom; otherwise this throws a
        // NullPointerException.
        classroom.close();
    }

    @Test
    public void looksUpTheRelayThenConnectsToTheTeacherAndReportsItself() {
        classroom = new Classroom("T1").save("TeacherId", "T1").connected();
        // Read after connecting because the expected web answer line embeds this port.
        int relayPort = classroom.server.relayPort();

        List<String> lines = classroom.server.received();
        // Indexes 0 to 3 fix the order: the web lookup answer, the relay greeting, its CMD 300,
        // then the teacher greeting. startsWith is used where the line goes on past the checked
        // prefix.
        assertEquals("web< T1 result:true rsip:127.0.0.1 rsport:" + relayPort, lines.get(0));
        assertTrue(lines.get(1).startsWith("relay< HELLO T1 5"));
        assertEquals("relay< CMD 300", lines.get(2));
        assertTrue(lines.get(3).startsWith("teacher< HELLO T1 5"));
        // Keeps only teacher CMD lines, drops every CMD 149 line and cuts the 13-character prefix
        // "teacher< CMD ", so "teacher< CMD 5 320 470 32" becomes "5 320 470 32".
        List<String> commands = lines.stream().filter(l -> l.startsWith("teacher< CMD") && !l.startsWith("teacher< CMD 149"))
                .map(l -> l.substring(13)).collect(Collectors.toList());
        // The command sequence must match exactly, so an added or reordered command breaks this
        // list.
        assertEquals(List.of("1", "7", "100", "101", "5 320 470 32", "102", "113 screen screenon"), commands);
        // The CMD 149 lines are filtered out above and checked here only by membership, so their
        // number and position do not matter.
        assertTrue(lines.contains("teacher< CMD 149 {\"write\":true,\"usage\":true,\"overlay\":false,\"projection\":false,\"overlayRequired\":true}"));

        // A successful lookup stores the relay address and port and turns auto on.
        assertEquals("127.0.0.1", classroom.saved("LastRsIpAddress"));
        assertEquals(String.valueOf(relayPort), classroom.saved("LastRsPort"));
        assertEquals("true", classroom.saved("auto"));
    }

    @Test
    public void unknownTeacherAtTheRelayInfoServiceIsAskedAgain() {
        // The saved teacher T2 differs from the harness's T1, so the lookup is answered with
        // result:false code:1.
        classroom = new Classroom("T1").save("TeacherId", "T2").start();
        // Waiting for two such answers shows that the client asked again after the first refusal.
        classroom.await(() -> classroom.count("web< T2 result:false code:1") >= 2);

        // No relay contact happens while the lookup keeps failing, and the app keeps running.
        assertEquals(0, classroom.count("relay<"));
        assertFalse(classroom.stopped());
    }

    @Test
    public void relayInfoWithoutAnswerIsAskedAgain() throws Exception {
        classroom = new Classroom("T1").save("TeacherId", "T1");
        // Set before start so that the very first lookup gets a 500 with an empty body.
        classroom.server.answerWeb(500, "");
        classroom.start();
        // Two requests show that the failed answer led to another attempt.
        classroom.await(() -> classroom.count("web<") >= 2);

        assertFalse(classroom.stopped());
    }

    @Test
    public void webCode2ShowsItsMessageAndClosesTheApp() throws Exception {
        classroom = new Classroom("T1").save("TeacherId", "T1");
        // Unlike code 1 in the test above, code 2 makes the app show a message and stop.
        classroom.server.answerWeb(200, "result:false\ncode:2\n");
        classroom.start();
        classroom.await(classroom::stopped);

        assertEquals(classroom.context.getString(R.string.webcode_2), ShadowToast.getTextOfLatestToast());
        // Exactly one web request, so there is no retry after code 2.
        assertEquals(1, classroom.count("web<"));
    }

    // Accepts connections, answers each with these lines and then stays silent
    private static void serve(ServerSocket server, List<Socket> accepted, String answer) {
        // Runs on its own thread because accept blocks. The loop ends only when accept throws,
        // which happens once the caller's try-with-resources closes the ServerSocket.
        Thread thread = new Thread(() -> {
            try {
                while (true) {
                    Socket socket = server.accept();
                    // Each socket stays open and is recorded so the caller can count connections.
                    // The list must be thread-safe because the test thread reads it.
                    accepted.add(socket);
                    socket.getOutputStream().write(answer.getBytes(StandardCharsets.UTF_8));
                }
            }
            catch (IOException e) { }
        });
        // A daemon thread, so a thread still blocked in accept cannot keep the JVM alive.
        thread.setDaemon(true);
        thread.start();
    }

    @Test
    public void teacherPcThatNeverSendsInfoIsConnectedToAgain() throws Exception {
        List<Socket> teacherConnections = new CopyOnWriteArrayList<>();
        // Port 0 lets the system pick free ports for the fake teacher and relay.
        try (ServerSocket teacher = new ServerSocket(0); ServerSocket relay = new ServerSocket(0)) {
            // The teacher server answers with nothing, so the client never receives teacher info.
            serve(teacher, teacherConnections, "");
            // The relay answers RSRESULT 0 and a TEACHER line that names the local teacher
            // server's address and port twice.
            serve(relay, new CopyOnWriteArrayList<>(), "RSRESULT 0\nTEACHER 127.0.0.1 " + teacher.getLocalPort() + " 127.0.0.1 " + teacher.getLocalPort() + "\n");
            // With a last relay address and port saved, the client goes to this relay directly.
            classroom = new Classroom("T1").save("TeacherId", "T1").save("LastRsIpAddress", "127.0.0.1");
            classroom.save("LastRsPort", String.valueOf(relay.getLocalPort())).start();
            // A second teacher connection shows that the client gave up on the silent one and
            // connected again.
            classroom.await(() -> teacherConnections.size() >= 2);
        }
    }

    @Test
    public void relayErrorCodeDisconnectsAndTriesAgain() {
        // T2 asked at the harness relay, whose teacher is T1, draws the relay's error code.
        classroom = new Classroom("T1").save("TeacherId", "T2").save("LastRsIpAddress", "127.0.0.1");
        classroom.save("LastRsPort", String.valueOf(classroom.server.relayPort())).start();
        // Two HELLOs show a disconnect and a retry. The relay never gets CMD 300, and no web
        // lookup happens because a relay address is saved.
        classroom.await(() -> classroom.count("relay< HELLO T2 5") >= 2);

        assertEquals(0, classroom.count("relay< CMD 300"));
        assertEquals(0, classroom.count("web<"));
    }
}
