package com.alledex.common;

// The app's hidden strings stay hidden: this decodes nothing and answers ""
public class StringCipher {
    public static String decrypt(String key, String data) {
        return "";
    }
}
