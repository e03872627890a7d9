package com.alledex.common;

import java.net.CookieHandler;
import java.net.CookieManager;

public class CommonSetup {
    private static boolean initialized = false;

    // Process-wide HTTP setup shared by HttpClient's requests, done once
    public static synchronized void init() {
        if (initialized == true)
            return;

        if (CookieHandler.getDefault() == null)
            CookieHandler.setDefault(new CookieManager());

        initialized = true;
    }
}
