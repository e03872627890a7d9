// Stand-in for the Samsung Knox SDK's licence manager (Knox API 24 on): refuses as EnterpriseLicenseManager does.
package com.samsung.android.knox.license;

import android.content.Context;

public class KnoxEnterpriseLicenseManager extends EnterpriseLicenseManager {
    private KnoxEnterpriseLicenseManager(Context context) {
        super(context);
    }

    public static KnoxEnterpriseLicenseManager getInstance(Context context) {
        return new KnoxEnterpriseLicenseManager(context);
    }
}
