package com.alledex.uclassclientloginetoosforlg.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

// Started through Knox for the Overlay request: opens its settings screen
public class KnoxAppRunOverlayActivity extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Intent intent = new Intent(this, UsageStateSettingActivity.class);
        intent.putExtra("Type", "Overlay");
        startActivity(intent);
        finish();
    }
}
