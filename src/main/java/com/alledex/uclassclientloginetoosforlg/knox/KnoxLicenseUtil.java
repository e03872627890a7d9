/*
 * Decides once, when the class loads, whether this process uses Knox features at all, and lets
 * callers pick between the two license managers by Knox API level. isSupported returns the fixed
 * decision, while getApiLevel asks the Knox library on every call.
 */
package com.alledex.uclassclientloginetoosforlg.knox;

import android.content.Context;
import android.os.Build;

import com.samsung.android.knox.EnterpriseDeviceManager;
import com.samsung.android.knox.license.EnterpriseLicenseManager;
import com.samsung.android.knox.license.KnoxEnterpriseLicenseManager;

public class KnoxLicenseUtil {
    private static final String TAG = KnoxLicenseUtil.class.getSimpleName();
    private static final int KNOX_API_LEVEL_24 = 24;

    /**
     * Written only by the static initializer below and read only through isSupported.
     */
    private static boolean knoxSupported = true;

    static {
        try {
            // If su can be executed, Knox is turned off. When exec throws, support depends only on
            // whether the brand equals samsung, ignoring case.
            Runtime.getRuntime().exec("su").destroy();
            // Rooted device: Knox is not used
            knoxSupported = false;
        }
        catch (Exception e) {
            knoxSupported = Build.BRAND.compareToIgnoreCase("samsung") == 0;
        }

        // Runs after the root check, so Android 15 and later override either result.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.VANILLA_ICE_CREAM) {
            // Knox is not used from Android 15 on
            knoxSupported = false;
        }
    }

    /**
     * Knox API 24 or later uses KnoxEnterpriseLicenseManager and older levels use
     * EnterpriseLicenseManager. Nothing is returned here, and the outcome has to be learned
     * separately.
     */
    public static void activateLicense2(Context context, String key) {
        if (isApiLevelAtLeast24()) {
            KnoxEnterpriseLicenseManager knoxManager = KnoxEnterpriseLicenseManager.getInstance(context);
            knoxManager.activateLicense(key);
        }
        else {
            EnterpriseLicenseManager licenseManager = EnterpriseLicenseManager.getInstance(context);
            licenseManager.activateLicense(key);
        }
    }

    public static boolean isSupported() {
        return knoxSupported;
    }

    public static int getApiLevel() {
        return EnterpriseDeviceManager.getAPILevel();
    }

    /**
     * Example: API level 24 gives true and 23 gives false.
     */
    public static boolean isApiLevelAtLeast24() {
        return getApiLevel() >= KNOX_API_LEVEL_24;
    }
}
