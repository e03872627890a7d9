package com.alledex.common;

import com.alledex.uclassclientloginetoosforlg.service.Rc4Crypto;

import java.nio.charset.StandardCharsets;

public class HashUtil {
    // Hex MD5 of the UTF-8 bytes
    public static String hash(String text) {
        return Rc4Crypto.Md5Hash.md5Hex(text.getBytes(StandardCharsets.UTF_8));
    }
}
