/*
 * Runs a scheduled job whose background thread keeps trying to bring AutoStartAndroid14Activity to
 * the front until UClassClientService is running or the activity reports a state other than 0 or
 * 4. Each launch first tries a Knox start through KnoxDeviceHelper when Knox is supported and a
 * management permission is held, and fires an ordinary activity intent only when that start fails.
 * Intent launches are spaced at least ten seconds apart, but a successful Knox start sets
 * launchPending so the next pass retries at once. onStopJob ends the loop by clearing jobThread,
 * which the loop compares with its own thread on every pass.
 */
package com.alledex.uclassclientloginetoosforlg.jobservice;

import android.app.job.JobParameters;
import android.app.job.JobScheduler;
import android.app.job.JobService;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.SystemClock;

import androidx.annotation.RequiresApi;

import com.alledex.common.DisplayUtil;
import com.alledex.common.ForegroundChecker;
import com.alledex.uclassclientloginetoosforlg.activity.AutoStartAndroid14Activity;
import com.alledex.uclassclientloginetoosforlg.knox.KnoxDeviceHelper;
import com.alledex.uclassclientloginetoosforlg.knox.KnoxLicenseUtil;
import com.alledex.uclassclientloginetoosforlg.service.UClassClientService;

@RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
public class AutoStartAndroid14JobService extends JobService {
    private static final String TAG = AutoStartAndroid14JobService.class.getSimpleName();

    /**
     * Set when the Knox start succeeded so the loop skips the ten-second wait on its next pass;
     * cleared whenever the intent path is taken. Only the job thread reads or writes it.
     */
    private boolean launchPending = false;
    private long lastLaunchTime = 0L;
    /**
     * Marks the one loop that may keep running: each onStartJob replaces it and onStopJob nulls
     * it, so an older thread sees a mismatch and exits. It is volatile because it is written on
     * the main thread and read on the job thread.
     */
    private volatile Thread jobThread = null;

    /**
     * Tries the Knox start first, since isKnoxPolicyApplied itself performs the start; the intent
     * below is used only when that returned false. Any failure of startActivity is printed and
     * ignored, so the loop simply tries again later.
     */
    private void launchAutoStartActivity() {
        if(isKnoxPolicyApplied() == true) {
            launchPending = true;
        }
        else {
            launchPending = false;

            try {
                Intent a14ActivityIntent = new Intent(this, AutoStartAndroid14Activity.class);
                a14ActivityIntent.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT | Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(a14ActivityIntent);
            }
            catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Has a side effect: a true result means Knox has already started the activity. Unsupported
     * devices, a missing permission or a failed startApp all give false, so the caller falls back
     * to an intent.
     */
    private boolean isKnoxPolicyApplied() {
        if(KnoxLicenseUtil.isSupported() == false)
            return false;

        if(hasKnoxPermission(this) == false)
            return false;

        KnoxDeviceHelper deviceHelper = new KnoxDeviceHelper(this);

        // When Knox starts the activity itself, no intent launch is needed
        if(deviceHelper.startApp("com.alledex.uclassclientloginetoosforlg", AutoStartAndroid14Activity.class.getName()) == true)
            return true;

        return false;
    }

    /**
     * Cancels every job this app has with JobScheduler, not only the current one.
     */
    private void cancelAllJobs(Context context) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            JobScheduler js = (JobScheduler)context.getSystemService(JOB_SCHEDULER_SERVICE);
            if (js != null) {
                js.cancelAll();
            }
        }
    }

    /**
     * Either of the two permissions is enough; an exception from the package manager counts as not
     * granted.
     */
    private boolean hasKnoxPermission(Context context) {
        try {
            PackageManager packageManager = context.getPackageManager();

            int permissionCheckResult = packageManager.checkPermission("android.permission.sec.MDM_APP_MGMT", context.getPackageName());
            if (permissionCheckResult == PackageManager.PERMISSION_GRANTED)
                return true;

            permissionCheckResult = packageManager.checkPermission("com.samsung.android.knox.permission.KNOX_REMOTE_CONTROL", context.getPackageName());
            if (permissionCheckResult == PackageManager.PERMISSION_GRANTED)
                return true;
        }
        catch (Exception e) { }

        return false;
    }

    /**
     * Returns early when either service already runs, so repeated calls skip the start; a failed
     * start is swallowed.
     */
    private void startAutoStartService(Context context) {
        if(AutoStartAndroid14Service.isRunning() == true)
            return;

        if(UClassClientService.isRunning() == true)
            return;

        Intent autoAttendIntent = new Intent(context, AutoStartAndroid14Service.class);
        try {
            DisplayUtil.startService(context, autoAttendIntent);
        }
        catch (Exception e) { }
    }

    @Override
    public boolean onStartJob(final JobParameters param) {

        Thread thr = new Thread(() -> {
            // Keeps relaunching the auto start activity until the client service runs, the activity leaves its idle states or the job is stopped
            while(jobThread == Thread.currentThread()) {
                // While the app is in the foreground the loop only polls every 100 ms and launches
                // nothing.
                if (ForegroundChecker.isForeground(this) == true) {
                    try {
                        SystemClock.sleep(100);
                    }
                    catch (Exception e) { }

                    continue;
                }
                else {
                    if(UClassClientService.isRunning() == true) {
                        // false tells the scheduler not to reschedule, since the client service
                        // has taken over.
                        jobFinished(param, false);
                        break;
                    }
                    else {
                        int activityState = AutoStartAndroid14Activity.state;
                        // Only states 0 and 4 lead to a relaunch, and any other state ends the
                        // job. Example: last launch at 5,000 ms and now 12,000 ms gives 7,000,
                        // which is not over 10,000, so nothing is launched unless launchPending is
                        // set; at 15,001 ms a launch happens.
                        if (activityState == 0 || activityState == 4) {
                            if (launchPending == true || (SystemClock.elapsedRealtime() - lastLaunchTime) > 10 * 1000) // 10 seconds
                            {
                                // Stamped before the launch, so a launch that fails still counts
                                // toward the ten-second spacing.
                                lastLaunchTime = SystemClock.elapsedRealtime();

                                launchAutoStartActivity();
                            }
                        }
                        else {
                            jobFinished(param, false);
                            break;
                        }

                        try {
                            SystemClock.sleep(100);
                        }
                        catch (Exception e) { }

                        continue;
                    }
                }
            }
        });
        // Published before start so that the new thread's first check matches itself.
        jobThread = thr;
        thr.start();

        // true tells the scheduler that work goes on in another thread until jobFinished is
        // called.
        return true;
    }

    @Override
    public boolean onStopJob(JobParameters params) {
        // The loop exits at its next check; returning true asks the scheduler to reschedule the
        // job.
        jobThread = null;
        return true;
    }
}
