package com.alledex.uclassclientloginetoosforlg.service;

import android.content.Context;

// Keeps the context that Knox input injection uses
public class EventInjector {
    private static Context context = null;

    public static void init(Context ctx) {
        context = ctx.getApplicationContext();
    }
}
