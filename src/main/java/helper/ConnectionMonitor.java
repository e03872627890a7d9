package helper;

import android.content.Context;

import com.alledex.common.DebugLogger;

// Follows the connection's events, each one logged
public class ConnectionMonitor {
    private DebugLogger logger;
    private boolean teacherFailed = false;

    public ConnectionMonitor(Context context) {
        this.logger = new DebugLogger(context);
    }

    public void onRsInfoRequested() {
        logger.log("ConnectionMonitor rs info requested", false);
    }

    public void onDisconnected() {
        logger.log("ConnectionMonitor disconnected", false);
    }

    public void onConnectTimeout() {
        teacherFailed = true;
        logger.log("ConnectionMonitor connect timeout", false);
    }

    public void onRsConnectFailed() {
        teacherFailed = true;
        logger.log("ConnectionMonitor rs connect failed", false);
    }

    public void onTeacherConnected() {
        teacherFailed = false;
        logger.log("ConnectionMonitor teacher connected", false);
    }

    public void onAppClose() {
        logger.log("ConnectionMonitor app close", false);
    }

    // True after a connect timeout or relay connect failure, until the teacher connects
    public boolean hasTeacherFailed() {
        return teacherFailed;
    }
}
