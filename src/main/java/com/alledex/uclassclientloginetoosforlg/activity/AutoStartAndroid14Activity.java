package com.alledex.uclassclientloginetoosforlg.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.alledex.common.DisplayUtil;
import com.alledex.uclassclientloginetoosforlg.jobservice.AutoStartAndroid14Service;

// Started by the job service: brings the auto start service up from the foreground, then leaves
public class AutoStartAndroid14Activity extends Activity {
    // 0 not run yet, 1 service started, 4 the start failed
    public static int state = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        try {
            DisplayUtil.startService(this, new Intent(this, AutoStartAndroid14Service.class));
            state = 1;
        }
        catch (Exception e) {
            state = 4;
        }

        finish();
    }
}
