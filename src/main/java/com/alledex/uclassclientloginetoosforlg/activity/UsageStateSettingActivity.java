package com.alledex.uclassclientloginetoosforlg.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.media.projection.MediaProjectionManager;
import android.net.Uri;
import android.os.Bundle;
import android.provider.Settings;

import com.alledex.uclassclientloginetoosforlg.jobservice.AutoStartAndroid14Service;

// Opens the system screen where the student grants what the session needs
public class UsageStateSettingActivity extends Activity {
    private static final int REQUEST_SETTINGS = 1;
    private static final int REQUEST_MP = 2;

    // 0 nothing asked, 1 a settings screen is open, 2 the screen capture request is open
    public static int state = 0;
    public static int requestCount = 0;

    public static void init(Context context) {
        state = 0;
        requestCount = 0;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        String type = getIntent().getStringExtra("Type");
        boolean capture = "MP".equals(type);
        Intent request;
        if ("Write".equals(type)) {
            request = new Intent(Settings.ACTION_MANAGE_WRITE_SETTINGS, Uri.parse("package:" + getPackageName()));
        }
        else if ("UsageStats".equals(type)) {
            request = new Intent(Settings.ACTION_USAGE_ACCESS_SETTINGS);
        }
        else if ("Overlay".equals(type)) {
            request = new Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, Uri.parse("package:" + getPackageName()));
        }
        else if (capture) {
            request = ((MediaProjectionManager)getSystemService(MEDIA_PROJECTION_SERVICE)).createScreenCaptureIntent();
        }
        else {
            // CLOSE
            state = 0;
            finish();
            return;
        }

        requestCount++;
        try {
            state = capture ? 2 : 1;
            startActivityForResult(request, capture ? REQUEST_MP : REQUEST_SETTINGS);
        }
        catch (Exception e) {
            state = 0;
            finish();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        state = 0;

        if (requestCode == REQUEST_MP && AutoStartAndroid14Service.isRunning()) {
            // Hands the screen capture result on to the running session
            Intent result = new Intent(this, AutoStartAndroid14Service.class);
            result.putExtra("MPResultCode", resultCode);
            result.putExtra("MPResultData", data);
            startService(result);
        }

        finish();
    }
}
