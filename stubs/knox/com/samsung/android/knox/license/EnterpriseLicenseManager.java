// Stand-in for the Samsung Knox SDK's licence manager: the licence server always refuses,
// reported as the device does, by the licence status broadcast.
package com.samsung.android.knox.license;

import android.content.Context;
import android.content.Intent;

public class EnterpriseLicenseManager {
    private final Context context;

    EnterpriseLicenseManager(Context context) {
        this.context = context;
    }

    public static EnterpriseLicenseManager getInstance(Context context) {
        return new EnterpriseLicenseManager(context);
    }

    /**
     * Ignores the key and broadcasts failure at once; the real SDK asks the licence server first.
     */
    public void activateLicense(String key) {
        Intent result = new Intent("com.samsung.android.knox.intent.action.KNOX_LICENSE_STATUS");
        result.setPackage(context.getPackageName());
        result.putExtra("com.samsung.android.knox.intent.extra.KNOX_LICENSE_RESULT_TYPE", 800);
        result.putExtra("com.samsung.android.knox.intent.extra.KNOX_LICENSE_ERROR_CODE", 201);
        result.putExtra("com.samsung.android.knox.intent.extra.KNOX_LICENSE_STATUS", "fail");
        context.sendBroadcast(result);
    }
}
