// Stand-in for the Samsung Knox SDK, which ships on Samsung devices and no registry serves:
// only the members this app calls, for a device without an active Knox licence.
package com.samsung.android.knox;

import android.content.Context;

import com.samsung.android.knox.application.ApplicationPolicy;

public class EnterpriseDeviceManager {
    // The Knox API level this stand-in device reports
    private static final int API_LEVEL = 33;

    public static EnterpriseDeviceManager getInstance(Context context) {
        return new EnterpriseDeviceManager();
    }

    /**
     * Fixed here; the real SDK reports the device's own Knox level.
     */
    public static int getAPILevel() {
        return API_LEVEL;
    }

    public ApplicationPolicy getApplicationPolicy() {
        return new ApplicationPolicy();
    }
}
