package helper;

import android.content.Context;
import android.graphics.PixelFormat;
import android.os.Build;
import android.provider.Settings;
import android.view.View;
import android.view.WindowManager;

// Keeps a small overlay view while overlays are allowed
public class OverlayPermissionHelper {
    private Context context;
    private View overlayView = null;

    public OverlayPermissionHelper(Context context) {
        this.context = context;
    }

    public boolean setEnabled(boolean enable) {
        WindowManager windowManager = (WindowManager)context.getSystemService(Context.WINDOW_SERVICE);

        if (enable == false) {
            if (overlayView != null && windowManager != null) {
                try {
                    windowManager.removeView(overlayView);
                }
                catch (Exception e) { }
            }
            overlayView = null;

            return false;
        }

        if (overlayView != null)
            return true;

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && Settings.canDrawOverlays(context) == false)
            return false;

        if (windowManager == null)
            return false;

        int type;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O)
            type = WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY;
        else
            type = WindowManager.LayoutParams.TYPE_PHONE;

        WindowManager.LayoutParams params = new WindowManager.LayoutParams(1, 1, type,
                WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE | WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE,
                PixelFormat.TRANSLUCENT);

        View view = new View(context);
        try {
            windowManager.addView(view, params);
            overlayView = view;
        }
        catch (Exception e) {
            return false;
        }

        return true;
    }

    public boolean isViewAdded() {
        return overlayView != null;
    }
}
