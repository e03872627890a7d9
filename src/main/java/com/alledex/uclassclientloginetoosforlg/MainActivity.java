package com.alledex.uclassclientloginetoosforlg;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.alledex.uclassclientloginetoosforlg.activity.UsageStateSettingActivity;
import com.alledex.uclassclientloginetoosforlg.jobservice.AutoStartAndroid14Service;

// The app's entry: hands permission requests on, and tells a running session that the icon was clicked
public class MainActivity extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Intent intent = getIntent();
        if ("call_usage_state_setting_activity".equals(intent.getStringExtra("Call"))) {
            Intent settingIntent = new Intent(this, UsageStateSettingActivity.class);
            settingIntent.putExtra("Type", intent.getStringExtra("Type"));
            startActivity(settingIntent);
        }
        else if (AutoStartAndroid14Service.isRunning()) {
            Intent click = new Intent("com.alledex.uclassclientloginetoosforlg_app_icon_click_while_service_is_running");
            click.setPackage(getPackageName());
            sendBroadcast(click);
        }

        finish();
    }
}
