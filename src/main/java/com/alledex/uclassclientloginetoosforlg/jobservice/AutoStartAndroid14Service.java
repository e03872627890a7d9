/*
 * Runs a started service that reads saved login values and keeps one AutoStartAndroid14ServiceImpl
 * session alive when UClassClientService is not already running. onStartCommand decides whether to
 * start or stop and posts MSG_START or MSG_STOP to a ServiceHandler on the main looper, so the
 * session is built and torn down on the main thread. The static running flag is set in onCreate
 * and cleared in onDestroy, and other components such as the job service read it through
 * isRunning. Once a session exists, later start commands either stop it because the client service
 * now runs or pass it a media projection result.
 */
package com.alledex.uclassclientloginetoosforlg.jobservice;

import android.app.Service;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;
import android.os.SystemClock;
import android.util.Log;

import com.alledex.common.DebugLogger;
import com.alledex.uclassclientloginetoosforlg.LoginPrefs;
import com.alledex.uclassclientloginetoosforlg.service.ServiceCallback;
import com.alledex.uclassclientloginetoosforlg.service.UClassClientService;
import com.alledex.uclassclientloginetoosforlg.worker.ServiceRestartWorker;

public class AutoStartAndroid14Service extends Service implements ServiceCallback {
    private static final String TAG = AutoStartAndroid14Service.class.getSimpleName();

    /**
     * Null until MSG_START is handled and again after stopSession. startSession builds one only
     * when this is null, so at most one session exists.
     */
    private AutoStartAndroid14ServiceImpl session = null;
    private long startTime = 0;
    private String rsIp;
    private String rsPort;
    private String teacherId;
    private String studentNumber;
    private String rsKey;
    private String statusText = "";
    private int mpResultCode = 0;
    private Intent mpResultData = null;

    /**
     * Created in onCreate and nulled in onDestroy; onStartCommand recreates it if it is missing.
     */
    private ServiceHandler handler;

    /**
     * True from onCreate until onDestroy.
     */
    public static boolean running = false;

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    /**
     * Bound to the main looper, so startSession and stopSession run on the same thread as the
     * lifecycle callbacks and never overlap.
     */
    private final class ServiceHandler extends Handler
    {
        public static final int MSG_START = 0;
        public static final int MSG_STOP = 1;

        public ServiceHandler(Looper looper) {
            super(looper);
        }

        @Override
        public void handleMessage(Message msg)
        {
            switch (msg.what) {
                case MSG_START:
                    startSession();
                    break;
                case MSG_STOP:
                    stopSession();
                    break;
            }
        }
    }

    /**
     * Reads the fields loaded by onStartCommand, so that step must come before MSG_START is
     * handled. A second MSG_START only logs and keeps the existing session.
     */
    private void startSession() {
        if(session == null) {
            DebugLogger lg = new DebugLogger(this);
            lg.log("AutoStartAndroid14Service start new", false);

            session = new AutoStartAndroid14ServiceImpl(this, this, rsIp, rsPort, teacherId, studentNumber, rsKey, mpResultCode, mpResultData);
            session.onServiceCreate();
        }
        else {
            DebugLogger lg = new DebugLogger(this);
            lg.log("AutoStartAndroid14Service start already", false);
        }
    }

    /**
     * Always ends with stopSelf, even when no session exists, and that is how MSG_STOP shuts the
     * service down.
     */
    private void stopSession() {
        DebugLogger lg = new DebugLogger(this);
        lg.log("AutoStartAndroid14Service stop", false);

        if(session != null) {
            session.destroySession();
            session = null;
        }

        stopSelf();
    }

    public static boolean isRunning() {
        return running;
    }

    /**
     * Called by the session. Posting moves the stop onto the main looper instead of tearing down
     * the session inside its own callback. After onDestroy has nulled the handler, the call does
     * nothing.
     */
    @Override
    public void onCloseApp() {
        if(handler != null) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    stopSession();
                }
            });
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        if(session != null)
            session.onConfigurationChanged(newConfig);

        super.onConfigurationChanged(newConfig);
    }

    @Override
    public void onCreate() {
        super.onCreate();

        Log.d(TAG, "autostartservice start");
        DebugLogger lg = new DebugLogger(this);
        lg.log("autostartservice onCreate", false);

        // Created before running is set, so a start command that follows finds a handler ready.
        handler = new ServiceHandler(getMainLooper());
        running = true;

        startTime = SystemClock.elapsedRealtime();
    }

    @Override
    public void onDestroy() {
        running = false;

        DebugLogger lg = new DebugLogger(this);
        lg.log("AutoStartAndroid14Service onDestroy", false);

        // Logged in seconds: 2,500 ms prints 2.5.
        long elapsedTime = SystemClock.elapsedRealtime() - startTime;
        Log.d(TAG, "AutoStartAndroid14Service stop " + ((float)elapsedTime / 1000.0f));

        // Cleared before the session stops, so an onCloseApp raised during teardown posts nothing.
        handler = null;

        if(session != null)
            stopSession();

        super.onDestroy();
    }

    @Override
    public void onLowMemory() {
        super.onLowMemory();
    }

    @Override
    public void onTrimMemory(int level) {
        super.onTrimMemory(level);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        super.onStartCommand(intent, flags, startId);

        // A null session means a fresh start: the service checks whether it is needed, loads
        // settings and queues the session start.
        if(session == null) {
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
                // Not used below Android 8
                stopSelf();

                // The service has already asked to stop, so the sticky return value has no session
                // to keep alive here.
                return START_STICKY;
            }

            if(UClassClientService.isRunning() == true) {
                // The client service is already running, so this one is not needed
                DebugLogger lg = new DebugLogger(this);
                lg.log("AutoStartAndroid14Service. foreground service is running. stop", false);

                stopSelf();

                return START_STICKY;
            }

            // Login values are read fresh on each new start, so changed preferences take effect
            // the next time a session is built.
            rsIp = LoginPrefs.getRsIp(this);
            rsPort = LoginPrefs.getRsPort(this);
            teacherId = LoginPrefs.getTeacherId(this);
            studentNumber = LoginPrefs.getStudentNumber(this);
            rsKey = LoginPrefs.getRsKey(this);
            // An empty key becomes a single space before it reaches the session.
            if (rsKey.isEmpty() == true)
                rsKey = " ";

            mpResultData = null;

            if(handler == null)
                handler = new ServiceHandler(getMainLooper());

            // Without auto-login, a saved teacher id is still enough to start; with auto-login the
            // session always starts and a restart worker is scheduled as well.
            if (LoginPrefs.getAutoLogin(this).equals("true") == false) {
                if (teacherId == null || teacherId.equals("") == true) {
                    // No saved teacher: nothing to start
                    handler.sendEmptyMessage(ServiceHandler.MSG_STOP);

                    return START_STICKY;
                }
                else {
                    handler.sendEmptyMessage(ServiceHandler.MSG_START);
                }
            }
            else {
                handler.sendEmptyMessage(ServiceHandler.MSG_START);

                DebugLogger lg = new DebugLogger(this);
                lg.log("a14service auto login. worker set.", false);

                ServiceRestartWorker.schedule(this);
            }

            // Sends a start command to this same service again, reusing the incoming intent so
            // that its extras arrive a second time.
            if(intent != null)
                startService(intent);
            else
                startService(new Intent(this, AutoStartAndroid14Service.class));
        }
        else {
            // With a session present, a running client service takes priority and this one shuts
            // down.
            if (UClassClientService.isRunning() == true) {
                // The client service took over, so stop the running session
                DebugLogger lg = new DebugLogger(this);
                lg.log("AutoStartAndroid14Service. foreground service is running. running -> stop", false);

                stopSession();
            }
            else if (intent != null && intent.hasExtra("MPResultCode")) {
                // The screen capture result, handed on by UsageStateSettingActivity
                session.onMediaProjectionResult(intent.getIntExtra("MPResultCode", 0), intent.getParcelableExtra("MPResultData"));
            }
        }

        return START_STICKY;
    }

    @Override
    public boolean onUnbind(Intent intent) {
        return super.onUnbind(intent);
    }
}
