package com.alledex.uclassclientloginetoosforlg.service;

import android.app.usage.UsageEvents;
import android.app.usage.UsageStatsManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.util.Base64;
import android.webkit.MimeTypeMap;

import androidx.core.content.ContextCompat;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.nio.charset.StandardCharsets;

// The connection to the relay server and the teacher's PC: text lines over TCP, words split by one space.
// Client to server: "HELLO <teacherId> <studentNumber> <key>" once connected, "CMD <code>[ <data>]" for each command.
// The static methods hold what the app set and what the server's last lines carried.
public class ClientComm {
    public static final int STATE_DISCONNECTED = 0;
    public static final int STATE_CONNECTING = 1;
    public static final int STATE_CONNECTED = 2;

    public static class ConnectionInfo {
        public int refreshDelay;
        public int jpegQuality;
        public int imageWidth;
        public int imageHeight;
    }

    public static class MvScreenInfo {
        public int canvasWidth;
        public int canvasHeight;
    }

    public static class EmptySlot {
        public int slotNumber;
    }

    private static String teacherId = "";
    private static String clientScreen = "";
    private static String drmStatus = "";
    private static String jsonPermission = "";
    private static String fileDir = "";
    private static int rsErrorCode = 0;
    private static String rsErrorMsg = "";
    private static String lastErrorMsg = "";
    private static String teacherPrivateIp = "";
    private static int teacherPrivatePort = 0;
    private static String teacherPublicIp = "";
    private static int teacherPublicPort = 0;
    private static int refreshDelay = 0;
    private static int jpegQuality = 0;
    private static int imageWidth = 0;
    private static int imageHeight = 0;
    private static int mvCanvasWidth = 0;
    private static int mvCanvasHeight = 0;
    private static int emptySlot = 0;
    private static int changeSlotNum = 0;
    private static int shutdownType = 0;
    private static int fileSendingResult = 0;
    private static File sendingFile = null;
    private static boolean fileSendComplete = false;

    public boolean forcedClose = false;

    private final Context context;
    private final ClientEventListener listener;
    private BroadcastReceiver screenReceiver = null;
    private int studentNumber = 0;
    private int connectTarget = 0;
    private volatile int connectState = STATE_DISCONNECTED;
    private int connectionId = 0;
    private int closedId = 0;
    private Socket socket = null;
    private PrintWriter writer = null;
    private int screenWidth = 0;
    private int screenHeight = 0;
    private boolean sessionStarted = false;

    public ClientComm(Context context, ClientEventListener listener) {
        this.context = context;
        this.listener = listener;
    }

    public void setStudentInfo(String teacher, int number) {
        teacherId = teacher;
        studentNumber = number;
    }

    public void start() {
        if (screenReceiver == null) {
            screenReceiver = new BroadcastReceiver() {
                @Override
                public void onReceive(Context ctx, Intent intent) {
                    String action = intent.getAction();
                    if (Intent.ACTION_SCREEN_OFF.equals(action))
                        listener.onScreenOffEvent();
                    else if (Intent.ACTION_SCREEN_ON.equals(action))
                        listener.onScreenOnEvent();
                    else if (Intent.ACTION_USER_PRESENT.equals(action))
                        listener.onUserPresent();
                }
            };

            IntentFilter filter = new IntentFilter();
            filter.addAction(Intent.ACTION_SCREEN_OFF);
            filter.addAction(Intent.ACTION_SCREEN_ON);
            filter.addAction(Intent.ACTION_USER_PRESENT);
            ContextCompat.registerReceiver(context, screenReceiver, filter, ContextCompat.RECEIVER_NOT_EXPORTED);
        }

        // Not connected yet: the session begins its connect cycle from here
        listener.onDisconnected();
    }

    public void stop() {
        synchronized (this) {
            disconnect();
            closedId = 0;
        }

        if (screenReceiver != null) {
            try {
                context.unregisterReceiver(screenReceiver);
            }
            catch (Exception e) { }
            screenReceiver = null;
        }
    }

    public void initialize(int width, int height) {
        screenWidth = width;
        screenHeight = height;
        reinitialize();
    }

    public void reinitialize() {
        forcedClose = false;
        sessionStarted = false;
    }

    public void release() {
        sendingFile = null;
    }

    public void resetConnection() {
        disconnect();

        rsErrorCode = 0;
        rsErrorMsg = "";
        lastErrorMsg = "";
        refreshDelay = 0;
        jpegQuality = 0;
        imageWidth = 0;
        imageHeight = 0;
        shutdownType = 0;
    }

    public synchronized void connect(final String ip, final int port, int number, final String key) {
        closeSocket();

        final int id = ++connectionId;
        studentNumber = number;
        connectState = STATE_CONNECTING;

        Thread thread = new Thread(() -> {
            run(id, ip, port, key);
            reportClosed(id);
        });
        thread.setDaemon(true);
        thread.start();
    }

    public synchronized void disconnect() {
        if (connectState != STATE_DISCONNECTED) {
            closedId = connectionId;
        }
        connectionId++;
        closeSocket();
    }

    private void closeSocket() {
        connectState = STATE_DISCONNECTED;
        writer = null;
        if (socket != null) {
            try {
                socket.close();
            }
            catch (Exception e) { }
            socket = null;
        }
    }

    // Connects, says hello and reads the server's lines until the connection ends
    private void run(int id, String ip, int port, String key) {
        Socket s = new Socket();
        BufferedReader reader;
        synchronized (this) {
            if (id != connectionId) {
                return;
            }
            socket = s;
        }

        try {
            s.connect(new InetSocketAddress(ip, port), 10000);
            reader = new BufferedReader(new InputStreamReader(s.getInputStream(), StandardCharsets.UTF_8));
            synchronized (this) {
                if (id != connectionId) {
                    return;
                }
                writer = new PrintWriter(new OutputStreamWriter(s.getOutputStream(), StandardCharsets.UTF_8), true);
                connectState = STATE_CONNECTED;
                writer.println("HELLO " + teacherId + " " + studentNumber + " " + key);
            }
        }
        catch (Exception e) {
            if (ended(id)) {
                listener.onConnectionFailed();
            }
            return;
        }

        listener.onConnected();

        try {
            String line;
            while ((line = reader.readLine()) != null && id == connectionId) {
                handleLine(line);
            }
        }
        catch (Exception e) {
            // Closed: ended() tells whether by the server
        }

        if (ended(id) && !forcedClose) {
            listener.onServerDisconnected();
        }
    }

    // The session closed this connection itself while it was up or connecting: its end is reported like the others
    private void reportClosed(int id) {
        boolean report;
        synchronized (this) {
            report = id == closedId && !forcedClose;
        }
        if (report) {
            listener.onDisconnected();
        }
    }

    // True when the connection ended by itself, not by the app
    private synchronized boolean ended(int id) {
        if (id != connectionId) {
            return false;
        }
        closeSocket();
        return true;
    }

    private void handleLine(String line) {
        String[] words = line.split(" ", 3);
        String command = words[0];
        String arg1 = words.length > 1 ? words[1] : "";
        String rest = words.length > 2 ? words[2] : "";

        switch (command) {
            case "RSRESULT":
                rsErrorCode = Integer.parseInt(arg1);
                rsErrorMsg = rest;
                listener.onRsResult();
                break;
            case "RSKEY":
                listener.setRsKey(arg1);
                break;
            case "TEACHER": {
                String[] address = line.split(" ");
                teacherPrivateIp = address[1];
                teacherPrivatePort = Integer.parseInt(address[2]);
                teacherPublicIp = address[3];
                teacherPublicPort = Integer.parseInt(address[4]);
                listener.onTeacherAddressReceived();
                break;
            }
            case "INFO":
                refreshDelay = Integer.parseInt(arg1);
                jpegQuality = Integer.parseInt(rest);
                listener.onConnectionInfoReceived();
                break;
            case "HEARTBEAT":
                listener.onHeartbeatRequest();
                break;
            case "REFRESH":
                listener.onRefreshRequested();
                break;
            case "CAPTURE":
                listener.onCaptureRequested();
                break;
            case "CONTROL":
                listener.onControlStart();
                break;
            case "IMAGESIZE":
                imageWidth = Integer.parseInt(arg1);
                imageHeight = Integer.parseInt(rest);
                listener.onImageSizeUpdated();
                break;
            case "SHARE":
                if (arg1.equals("1"))
                    listener.onShareStartRequested();
                else
                    listener.onShareStopRequested();
                break;
            case "ANSWER":
                if (arg1.equals("1"))
                    listener.onAnswerStart();
                else
                    listener.onAnswerStop();
                break;
            case "MVSCREEN":
                mvCanvasWidth = Integer.parseInt(arg1);
                mvCanvasHeight = Integer.parseInt(rest);
                listener.onMvScreenInfo();
                break;
            case "EMPTYSLOT":
                emptySlot = Integer.parseInt(arg1);
                listener.onEmptySlotRequested();
                break;
            case "SLOT":
                changeSlotNum = Integer.parseInt(arg1);
                listener.onSlotChanged();
                break;
            case "SHUTDOWN":
                shutdownType = Integer.parseInt(arg1);
                listener.onShutdownRequested();
                break;
            case "NEXTDAY":
                listener.onNextDayRetry();
                break;
            case "RESTART":
                if (arg1.equals("5"))
                    listener.onRestartSoon();
                else
                    listener.onRestartDelayed();
                break;
            case "WEBCODE":
                listener.onWebCodeReceived(line.substring(command.length()).trim());
                break;
            case "ERROR":
                lastErrorMsg = rest;
                listener.onError(0, arg1.equals("1"));
                break;
            case "FILE":
                receiveFile(arg1, rest);
                break;
            case "FILESENT":
                fileSendingResult = Integer.parseInt(arg1);
                listener.onFileSendResult();
                break;
            default:
                listener.writeLog("ClientComm unknown line: " + line, false);
                break;
        }
    }

    private void receiveFile(String name, String data) {
        listener.prepareFileDir();
        File file = new File(fileDir, new File(name).getName());
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(Base64.decode(data, Base64.DEFAULT));
        }
        catch (Exception e) {
            listener.writeLog("ClientComm file: " + e.getMessage(), false);
        }
    }

    public void sendCommand(int code) {
        String data = "";
        switch (code) {
            case 5:
                data = clientScreen;
                break;
            case 113:
                data = drmStatus;
                break;
            case 149:
                data = jsonPermission;
                break;
            case 104:
                data = fileData();
                fileSendComplete = true;
                break;
        }
        send("CMD " + code + (data.isEmpty() ? "" : " " + data));
    }

    public void sendCommandWithValue(int code, int value) {
        send("CMD " + code + " " + value);
    }

    private synchronized void send(String line) {
        if (connectState != STATE_CONNECTED || writer == null) {
            return;
        }
        writer.println(line);
    }

    private String fileData() {
        if (sendingFile == null) {
            return "";
        }
        byte[] bytes = new byte[(int)sendingFile.length()];
        try (FileInputStream in = new FileInputStream(sendingFile)) {
            int read = 0;
            while (read < bytes.length) {
                read += in.read(bytes, read, bytes.length - read);
            }
        }
        catch (Exception e) {
            return "";
        }
        return sendingFile.getName() + " " + Base64.encodeToString(bytes, Base64.NO_WRAP);
    }

    public synchronized void flushCommands() {
        if (writer != null) {
            writer.flush();
        }
    }

    // The teacher asks for this client's screen again
    public void requestRefresh() {
        sendCommand(5);
    }

    public void startSession() {
        sessionStarted = true;
    }

    public void setConnectTarget(int target) {
        connectTarget = target;
    }

    public int getConnectTarget() {
        return connectTarget;
    }

    public int getConnectState() {
        return connectState;
    }

    public String getStateText() {
        return "target:" + connectTarget + " state:" + connectState + " session:" + sessionStarted + " screen:" + screenWidth + "x" + screenHeight;
    }

    public synchronized String getLocalIp() {
        if (socket == null || socket.getLocalAddress() == null) {
            return "0.0.0.0";
        }
        return socket.getLocalAddress().getHostAddress();
    }

    // No line of this protocol carries the pending permission requests: nothing to keep
    public void setPermissionPending(int type, boolean pending) {
    }

    // The package in front, from the usage stats events; "" without usage access
    public String getCurrentPackageName() {
        String packageName = "";
        try {
            UsageStatsManager usm = (UsageStatsManager)context.getSystemService(Context.USAGE_STATS_SERVICE);
            long now = System.currentTimeMillis();
            UsageEvents events = usm.queryEvents(now - 60 * 1000, now);
            UsageEvents.Event event = new UsageEvents.Event();
            while (events != null && events.hasNextEvent()) {
                events.getNextEvent(event);
                if (event.getEventType() == UsageEvents.Event.MOVE_TO_FOREGROUND) {
                    packageName = event.getPackageName();
                }
            }
        }
        catch (Exception e) { }
        return packageName;
    }

    public void openFile(String dir, String name) {
        File file = new File(dir, name);
        String extension = MimeTypeMap.getFileExtensionFromUrl(Uri.fromFile(file).toString());
        String mime = MimeTypeMap.getSingleton().getMimeTypeFromExtension(extension);
        view(Uri.fromFile(file), mime);
    }

    public void openFileUri(Uri uri) {
        if (uri == null) {
            return;
        }
        view(uri, context.getContentResolver().getType(uri));
    }

    private void view(Uri uri, String mime) {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setDataAndType(uri, mime);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_GRANT_READ_URI_PERMISSION);
        try {
            context.startActivity(intent);
        }
        catch (Exception e) {
            listener.writeLog("ClientComm open: " + e.getMessage(), false);
        }
    }

    public static void setTeacherId(String id) {
        teacherId = id;
    }

    public static void setClientScreenDimension(int width, int height, int bitsPerPixel) {
        clientScreen = width + " " + height + " " + bitsPerPixel;
    }

    public static void setDRMStatus(String key, String value) {
        drmStatus = key + " " + value;
    }

    public static void setJsonPermission(String json) {
        jsonPermission = json;
    }

    public static void setFileDir(String dir) {
        fileDir = dir;
    }

    public static String getFileDir() {
        return fileDir;
    }

    public static String getLastErrorMsg() {
        return lastErrorMsg;
    }

    public static int getRSErrorCode() {
        return rsErrorCode;
    }

    public static String getRSErrorMsg() {
        return rsErrorMsg;
    }

    public static String getTeacherPrivateIp() {
        return teacherPrivateIp;
    }

    public static int getTeacherPrivatePort() {
        return teacherPrivatePort;
    }

    public static String getTeacherPublicIp() {
        return teacherPublicIp;
    }

    public static int getTeacherPublicPort() {
        return teacherPublicPort;
    }

    public static int getRefreshDelay() {
        return refreshDelay;
    }

    public static int getJpegQuality() {
        return jpegQuality;
    }

    public static void getConnectionInfo(ConnectionInfo info) {
        info.refreshDelay = refreshDelay;
        info.jpegQuality = jpegQuality;
    }

    public static void updateImageSizeOfConnectionInfo(ConnectionInfo info) {
        info.imageWidth = imageWidth;
        info.imageHeight = imageHeight;
    }

    public static void getMvScreenInfo(MvScreenInfo info) {
        info.canvasWidth = mvCanvasWidth;
        info.canvasHeight = mvCanvasHeight;
    }

    public static void getEmptySlot(EmptySlot slot) {
        slot.slotNumber = emptySlot;
    }

    public static int getChangeSlotNum() {
        return changeSlotNum;
    }

    public static int getShutdownType() {
        return shutdownType;
    }

    // No server line disables the exit or starts a quiz here
    public static boolean isExitDisabled() {
        return false;
    }

    public static int getQuizType() {
        return 0;
    }

    // No line of this protocol carries mouse data: nothing to keep
    public static void initMouseData(int size) {
    }

    public static void freeMouseData() {
    }

    public static boolean prepareFileSending(String path) {
        File file = new File(path);
        if (!file.isFile()) {
            return false;
        }
        sendingFile = file;
        fileSendComplete = false;
        return true;
    }

    public static boolean isFileSendComplete() {
        return fileSendComplete;
    }

    public static int getFileSendingResult() {
        return fileSendingResult;
    }

    public static void finishFileSending() {
        sendingFile = null;
        fileSendComplete = false;
    }
}
