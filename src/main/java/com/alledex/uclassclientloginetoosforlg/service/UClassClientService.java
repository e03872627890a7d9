package com.alledex.uclassclientloginetoosforlg.service;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

// The app's main client service; only its running state is part of this program
public class UClassClientService extends Service {
    private static boolean running = false;

    public static boolean isRunning() {
        return running;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        running = true;
    }

    @Override
    public void onDestroy() {
        running = false;
        super.onDestroy();
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
