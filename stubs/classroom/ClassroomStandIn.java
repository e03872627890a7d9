// Stand-in for the classroom servers the app talks to (relay-info web service, relay server,
// teacher PC), for local testing only. It is NOT the real servers.
// Run: java stubs/classroom/ClassroomStandIn.java <teacherId> [webPort relayPort teacherPort]
// The web service is reached as https://rsinfo.example through webPort, an HTTP proxy that tunnels each CONNECT
// to its HTTPS server. Its key, for rsinfo.example, is made once with the JDK's keytool in KEYSTORE; useAsProxy
// points a client's JVM at the proxy and has it trust that key.

package classroom;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.UncheckedIOException;
import java.io.Writer;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.KeyStore;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HexFormat;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.Consumer;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

public class ClassroomStandIn {
    private static final Path KEYSTORE = Path.of("target", "classroom-standin.p12").toAbsolutePath();
    private static final String KEYSTORE_PASSWORD = "standin";

    private final String teacherId;
    private final HttpsServer web;
    private final ServerSocket proxy;
    private final ServerSocket relay;
    private final ServerSocket teacher;
    private final List<Writer> students = new CopyOnWriteArrayList<>();
    private final List<String> received = new ArrayList<>();
    private final Set<Socket> sockets = ConcurrentHashMap.newKeySet();
    private volatile boolean print;
    private volatile int fixedStatus;
    private volatile String fixedBody;

    public ClassroomStandIn(String teacherId, int webPort, int relayPort, int teacherPort) {
        this.teacherId = teacherId;
        List<ServerSocket> opened = new ArrayList<>();
        try {
            InetAddress local = InetAddress.getByName("127.0.0.1");
            opened.add(teacher = new ServerSocket(teacherPort, 50, local));
            opened.add(relay = new ServerSocket(relayPort, 50, local));
            opened.add(proxy = new ServerSocket(webPort, 50, local));
            web = HttpsServer.create(new InetSocketAddress(local, 0), 0);
            web.setHttpsConfigurator(new HttpsConfigurator(tls()));
        } catch (Exception e) {
            // frees the ports already taken, so that the caller may try again
            for (ServerSocket s : opened) {
                try { s.close(); } catch (IOException ignored) { }
            }
            if (e instanceof IOException) {
                throw new UncheckedIOException((IOException) e);
            }
            throw new IllegalStateException(e);
        }
        web.createContext("/rsinfo/checkRsInfo.jsp", this::handleWeb);
        web.start();
        startAccepting(proxy, this::tunnel);
        startAccepting(relay, s -> serve(s, true));
        startAccepting(teacher, s -> serve(s, false));
    }

    // Points this JVM's HTTPS requests at the stand-in's proxy on this port, trusting the stand-in's key
    public static void useAsProxy(int webPort) {
        System.setProperty("https.proxyHost", "127.0.0.1");
        System.setProperty("https.proxyPort", String.valueOf(webPort));
        System.setProperty("javax.net.ssl.trustStore", KEYSTORE.toString());
        System.setProperty("javax.net.ssl.trustStorePassword", KEYSTORE_PASSWORD);
    }

    public int webPort() { return proxy.getLocalPort(); }

    public int relayPort() { return relay.getLocalPort(); }

    public int teacherPort() { return teacher.getLocalPort(); }

    // Makes the web service answer every request with this status and body
    public void answerWeb(int status, String body) {
        fixedStatus = status;
        fixedBody = body;
    }

    public void send(String line) {
        for (Writer out : students) {
            write(out, line);
        }
    }

    // Every request and line the students sent, prefixed "web< ", "relay< " or "teacher< "
    public List<String> received() {
        synchronized (received) {
            return new ArrayList<>(received);
        }
    }

    public void close() {
        web.stop(0);
        try { proxy.close(); } catch (IOException ignored) { }
        try { relay.close(); } catch (IOException ignored) { }
        try { teacher.close(); } catch (IOException ignored) { }
        for (Socket s : sockets) {
            try { s.close(); } catch (IOException ignored) { }
        }
    }

    private void handleWeb(HttpExchange ex) throws IOException {
        Map<String, String> q = new HashMap<>();
        String raw = ex.getRequestURI().getRawQuery();
        if (raw != null) {
            for (String pair : raw.split("&")) {
                String[] kv = pair.split("=", 2);
                q.put(URLDecoder.decode(kv[0], StandardCharsets.UTF_8),
                        kv.length > 1 ? URLDecoder.decode(kv[1], StandardCharsets.UTF_8) : "");
            }
        }
        String body;
        if (fixedBody != null) {
            body = fixedBody;
        } else if (!Objects.equals(q.get("val2"), md5(q.get("val1") + "." + q.get("val3")))) {
            body = "result:false\ncode:2\n";
        } else if (!teacherId.equals(q.get("val3"))) {
            body = "result:false\ncode:1\n";
        } else {
            body = "result:true\nrsip:127.0.0.1\nrsport:" + relayPort() + "\n";
        }
        record("web< " + q.get("val3") + " " + body.trim().replace('\n', ' '));
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", "text/plain");
        ex.sendResponseHeaders(fixedBody != null ? fixedStatus : 200, bytes.length);
        try (OutputStream os = ex.getResponseBody()) {
            os.write(bytes);
        }
    }

    private static String md5(String s) {
        try {
            return HexFormat.of().formatHex(
                    MessageDigest.getInstance("MD5").digest(s.getBytes(StandardCharsets.UTF_8)));
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    private static SSLContext tls() throws Exception {
        if (!Files.exists(KEYSTORE)) {
            Files.createDirectories(KEYSTORE.getParent());
            Process keytool = new ProcessBuilder(Path.of(System.getProperty("java.home"), "bin", "keytool").toString(),
                    "-genkeypair", "-keystore", KEYSTORE.toString(), "-storepass", KEYSTORE_PASSWORD, "-alias", "rsinfo",
                    "-keyalg", "RSA", "-validity", "3650", "-dname", "CN=rsinfo.example", "-ext", "SAN=dns:rsinfo.example")
                    .inheritIO().start();
            if (keytool.waitFor() != 0) {
                throw new IOException("keytool failed");
            }
        }
        KeyStore keys = KeyStore.getInstance("PKCS12");
        try (InputStream in = Files.newInputStream(KEYSTORE)) {
            keys.load(in, KEYSTORE_PASSWORD.toCharArray());
        }
        KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        kmf.init(keys, KEYSTORE_PASSWORD.toCharArray());
        SSLContext context = SSLContext.getInstance("TLS");
        context.init(kmf.getKeyManagers(), null, null);
        return context;
    }

    // Answers a CONNECT and carries the bytes both ways between the client and the HTTPS server
    private void tunnel(Socket s) {
        try (s; Socket target = new Socket(web.getAddress().getAddress(), web.getAddress().getPort())) {
            InputStream in = s.getInputStream();
            StringBuilder head = new StringBuilder();
            int c;
            while (head.indexOf("\r\n\r\n") < 0 && (c = in.read()) >= 0) {
                head.append((char) c);
            }
            if (!head.toString().startsWith("CONNECT ")) {
                return;
            }
            s.getOutputStream().write("HTTP/1.1 200 Connection established\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1));
            Thread up = new Thread(() -> {
                try {
                    in.transferTo(target.getOutputStream());
                    target.shutdownOutput();
                } catch (IOException e) {
                    // either side gone
                }
            });
            up.setDaemon(true);
            up.start();
            target.getInputStream().transferTo(s.getOutputStream());
        } catch (IOException e) {
            // either side gone
        }
    }

    private void startAccepting(ServerSocket server, Consumer<Socket> handler) {
        Thread t = new Thread(() -> {
            while (!server.isClosed()) {
                try {
                    Socket s = server.accept();
                    sockets.add(s);
                    Thread c = new Thread(() -> handler.accept(s));
                    c.setDaemon(true);
                    c.start();
                } catch (IOException e) {
                    // closed
                }
            }
        });
        t.setDaemon(true);
        t.start();
    }

    private void serve(Socket s, boolean isRelay) {
        Writer out = null;
        try (s) {
            BufferedReader in = new BufferedReader(new InputStreamReader(s.getInputStream(), StandardCharsets.UTF_8));
            out = new OutputStreamWriter(s.getOutputStream(), StandardCharsets.UTF_8);
            if (!isRelay) {
                students.add(out);
            }
            String line;
            while ((line = in.readLine()) != null) {
                record((isRelay ? "relay< " : "teacher< ") + line);
                String[] w = line.split(" ");
                if (isRelay) {
                    if (w[0].equals("HELLO")) {
                        write(out, "RSRESULT " + (w.length > 1 && w[1].equals(teacherId) ? 0 : 5));
                    } else if (line.equals("CMD 300")) {
                        write(out, "TEACHER 127.0.0.1 " + teacherPort() + " 127.0.0.1 " + teacherPort());
                    }
                } else if (w[0].equals("HELLO")) {
                    write(out, "INFO 300 80");
                }
            }
        } catch (IOException e) {
            // client gone
        } finally {
            if (out != null) {
                students.remove(out);
            }
            sockets.remove(s);
        }
    }

    private void record(String line) {
        synchronized (received) {
            received.add(line);
        }
        if (print) {
            System.out.println(line);
        }
    }

    private static void write(Writer out, String line) {
        synchronized (out) {
            try {
                out.write(line + "\n");
                out.flush();
            } catch (IOException e) {
                // client gone; its reader thread removes it
            }
        }
    }

    public static void main(String[] args) throws Exception {
        if (args.length != 1 && args.length != 4) {
            System.err.println("usage: java ClassroomStandIn.java <teacherId> [webPort relayPort teacherPort]");
            System.exit(2);
        }
        int[] p = {8090, 9010, 9011};
        if (args.length == 4) {
            for (int i = 0; i < 3; i++) {
                p[i] = Integer.parseInt(args[i + 1]);
            }
        }
        ClassroomStandIn c = new ClassroomStandIn(args[0], p[0], p[1], p[2]);
        c.print = true;
        System.out.println("Stand-in for teacher " + args[0] + ": web " + c.webPort()
                + ", relay " + c.relayPort() + ", teacher " + c.teacherPort() + " on 127.0.0.1");
        BufferedReader stdin = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8));
        String line;
        while ((line = stdin.readLine()) != null) {
            c.send(line);
        }
        Thread.sleep(Long.MAX_VALUE); // stdin closed: keep serving until killed
    }
}
