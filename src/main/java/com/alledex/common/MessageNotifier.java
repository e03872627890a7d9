package com.alledex.common;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

public class MessageNotifier {
    private Handler handler = new Handler(Looper.getMainLooper());

    public MessageNotifier() {
    }

    // A short toast, shown on the main thread
    public void show(final Context context, final String text) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(context, text, Toast.LENGTH_SHORT).show();
            }
        });
    }
}
