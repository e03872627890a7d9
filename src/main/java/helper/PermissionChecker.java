package helper;

import android.app.AppOpsManager;
import android.content.Context;
import android.os.Build;
import android.os.Process;
import android.provider.Settings;

import org.json.JSONException;
import org.json.JSONObject;

// The permission states the service needs, and whether they changed since last sent
public class PermissionChecker {
    private static final String SETTINGS_PACKAGE = "com.android.settings";

    private Context context;
    private boolean writePermission = false;
    private boolean usagePermission = false;
    private boolean overlayPermission = false;
    private boolean projectionGranted = false;
    private boolean overlayRequired = false;
    private boolean changed = true;

    public PermissionChecker(Context context) {
        this.context = context;
        refresh();
    }

    public void refresh() {
        boolean write = true;
        boolean overlay = true;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            write = Settings.System.canWrite(context);
            overlay = Settings.canDrawOverlays(context);
        }

        boolean usage = false;
        AppOpsManager appOps = (AppOpsManager)context.getSystemService(Context.APP_OPS_SERVICE);
        if (appOps != null) {
            int mode = appOps.checkOpNoThrow(AppOpsManager.OPSTR_GET_USAGE_STATS, Process.myUid(), context.getPackageName());
            usage = (mode == AppOpsManager.MODE_ALLOWED);
        }

        if (write != writePermission || usage != usagePermission || overlay != overlayPermission)
            changed = true;

        writePermission = write;
        usagePermission = usage;
        overlayPermission = overlay;
    }

    public boolean hasWritePermission() {
        return writePermission;
    }

    public boolean hasUsageStatsPermission() {
        return usagePermission;
    }

    public boolean hasOverlayPermission() {
        return overlayPermission;
    }

    public void setProjectionGranted(boolean granted) {
        if (granted != projectionGranted)
            changed = true;

        projectionGranted = granted;
    }

    public void setOverlayRequired(boolean required) {
        if (required != overlayRequired)
            changed = true;

        overlayRequired = required;
    }

    public boolean isAllGranted() {
        return writePermission && usagePermission && overlayPermission && !overlayRequired;
    }

    public boolean isServiceCheckMode() {
        return isAllGranted();
    }

    // This app, or the settings app where the student is granting
    public boolean isPackageAllowed(String pkg) {
        if (pkg == null)
            return false;

        return pkg.equals(context.getPackageName()) || pkg.equals(SETTINGS_PACKAGE);
    }

    public String toJson() {
        JSONObject json = new JSONObject();
        try {
            json.put("write", writePermission);
            json.put("usage", usagePermission);
            json.put("overlay", overlayPermission);
            json.put("projection", projectionGranted);
            json.put("overlayRequired", overlayRequired);
        }
        catch (JSONException e) { }

        changed = false;
        return json.toString();
    }

    // Whether a state changed since the last toJson
    public boolean hasChanged() {
        return changed;
    }
}
