package com.alledex.common;

import android.app.ActivityManager;
import android.app.KeyguardManager;
import android.content.ComponentName;
import android.content.Context;
import android.os.PowerManager;

import java.util.List;

public class ForegroundChecker {
    // True when an activity of this app is in front
    public static boolean isForeground(Context context) {
        ActivityManager activityManager = (ActivityManager)context.getSystemService(Context.ACTIVITY_SERVICE);
        if (activityManager == null)
            return false;

        String packageName = context.getPackageName();

        // Our process must be a foreground one...
        boolean processInFront = false;
        List<ActivityManager.RunningAppProcessInfo> processes = activityManager.getRunningAppProcesses();
        if (processes != null) {
            for (ActivityManager.RunningAppProcessInfo process : processes) {
                if (packageName.equals(process.processName) == true
                        && process.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND) {
                    processInFront = true;
                    break;
                }
            }
        }

        if (processInFront == false)
            return false;

        // ...and the top task must show one of our activities
        List<ActivityManager.RunningTaskInfo> tasks = activityManager.getRunningTasks(1);
        if (tasks == null || tasks.isEmpty() == true)
            return false;

        ComponentName topActivity = tasks.get(0).topActivity;
        if (topActivity == null)
            return false;

        return packageName.equals(topActivity.getPackageName());
    }

    public static boolean isScreenOn(Context context) {
        PowerManager powerManager = (PowerManager)context.getSystemService(Context.POWER_SERVICE);
        if (powerManager == null)
            return false;

        return powerManager.isInteractive();
    }

    public static boolean isLocked(Context context) {
        KeyguardManager keyguardManager = (KeyguardManager)context.getSystemService(Context.KEYGUARD_SERVICE);
        if (keyguardManager == null)
            return false;

        return keyguardManager.isKeyguardLocked();
    }
}
