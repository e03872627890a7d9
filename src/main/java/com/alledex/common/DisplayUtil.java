package com.alledex.common;

import android.content.Context;
import android.content.Intent;
import android.graphics.Point;
import android.graphics.Rect;
import android.os.Build;
import android.view.WindowManager;

public class DisplayUtil {
    public static int getColor(Context context, int id) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M)
            return context.getColor(id);

        return context.getResources().getColor(id);
    }

    // The display's full size, never null
    public static Point getRealSize(Context context) {
        Point size = new Point();
        WindowManager windowManager = (WindowManager)context.getSystemService(Context.WINDOW_SERVICE);
        if (windowManager == null)
            return size;

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            Rect bounds = windowManager.getCurrentWindowMetrics().getBounds();
            size.x = bounds.width();
            size.y = bounds.height();
        }
        else {
            windowManager.getDefaultDisplay().getRealSize(size);
        }

        return size;
    }

    public static void startService(Context context, Intent intent) {
        context.startService(intent);
    }
}
