package com.alledex.common;

import android.content.Context;
import android.util.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class DebugLogger {
    private static final String TAG = DebugLogger.class.getSimpleName();
    private static final String LOG_FILE = "debug.log";

    private Context context;

    public DebugLogger(Context context) {
        this.context = context;
    }

    // Every line is written; force is kept for the callers
    public boolean log(String message, boolean force) {
        Log.d(TAG, message);

        String time = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS", Locale.US).format(new Date());
        String line = time + " " + message + "\n";

        FileOutputStream out = null;
        try {
            out = new FileOutputStream(new File(context.getFilesDir(), LOG_FILE), true);
            out.write(line.getBytes(StandardCharsets.UTF_8));
            return true;
        }
        catch (Exception e) {
            return false;
        }
        finally {
            if (out != null) {
                try {
                    out.close();
                }
                catch (IOException e) { }
            }
        }
    }
}
