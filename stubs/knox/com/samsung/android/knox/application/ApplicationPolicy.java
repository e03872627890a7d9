// Stand-in for the Samsung Knox SDK's ApplicationPolicy: with no Knox licence active,
// as always on this stand-in device, the device refuses its calls.
package com.samsung.android.knox.application;

public class ApplicationPolicy {
    public boolean installApplication(String apkFilePath, boolean installOnSDCard) {
        throw new SecurityException("No active Knox licence");
    }

    public boolean startApp(String packageName, String className) {
        throw new SecurityException("No active Knox licence");
    }
}
