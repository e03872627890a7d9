/*
 * Wraps Knox application-policy calls that install or start an app, plus notification-volume reads
 * and writes, all for one Context. The Knox API level is read once in the constructor. Install and
 * start report only success or failure as a boolean.
 */
package com.alledex.uclassclientloginetoosforlg.knox;

import android.content.Context;
import android.media.AudioManager;

import com.samsung.android.knox.EnterpriseDeviceManager;
import com.samsung.android.knox.application.ApplicationPolicy;

public class KnoxDeviceHelper {
    private static final String TAG = KnoxDeviceHelper.class.getSimpleName();
    private Context context;
    private int apiLevel = 0;

    public KnoxDeviceHelper(Context context) {
        this.context = context;
        loadApiLevel();
    }

    private void loadApiLevel() {
        apiLevel = KnoxLicenseUtil.getApiLevel();
    }

    public int getNotificationVolume() {
        AudioManager audioManager = (AudioManager)context.getSystemService(Context.AUDIO_SERVICE);
        return audioManager.getStreamVolume(AudioManager.STREAM_NOTIFICATION);
    }

    /**
     * Only a SecurityException is caught here; any other exception from the policy lookup or the
     * install propagates to the caller.
     */
    public boolean installApp(String packageName) {
        EnterpriseDeviceManager enterpriseDeviceManager = EnterpriseDeviceManager.getInstance(context);
        ApplicationPolicy applicationPolicy = enterpriseDeviceManager.getApplicationPolicy();
        try {
            return applicationPolicy.installApplication(packageName, false);
        }
        catch (SecurityException e) {
            e.printStackTrace();
        }

        return false;
    }

    /**
     * Always returns true. A flags value of 0 changes the volume without showing any volume UI.
     */
    public boolean setNotificationVolume(int volume) {
        AudioManager audioManager = (AudioManager)context.getSystemService(Context.AUDIO_SERVICE);
        audioManager.setStreamVolume(AudioManager.STREAM_NOTIFICATION, volume, 0);

        return true;
    }

    /**
     * Unlike installApp, this catches every exception and returns false, which isKnoxPolicyApplied
     * treats as needing an intent launch.
     */
    public boolean startApp(String packageName, String className) {
        try {
            EnterpriseDeviceManager enterpriseDeviceManager = EnterpriseDeviceManager.getInstance(context);
            ApplicationPolicy applicationPolicy = enterpriseDeviceManager.getApplicationPolicy();

            return applicationPolicy.startApp(packageName, className);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }
}
