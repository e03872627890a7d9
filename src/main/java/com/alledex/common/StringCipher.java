package com.alledex.common;

import com.alledex.uclassclientloginetoosforlg.service.Rc4Crypto;

import java.nio.charset.StandardCharsets;

import javax.crypto.spec.SecretKeySpec;

public class StringCipher {
    // data is hex text; RC4 with the key's UTF-8 bytes; "" when it can't
    public static String decrypt(String key, String data) {
        try {
            if (data == null || data.length() == 0 || data.length() % 2 != 0)
                return "";

            byte[] bytes = new byte[data.length() / 2];
            for (int i = 0; i < bytes.length; i++) {
                int high = Character.digit(data.charAt(i * 2), 16);
                int low = Character.digit(data.charAt(i * 2 + 1), 16);
                if (high < 0 || low < 0)
                    return "";

                bytes[i] = (byte)((high << 4) | low);
            }

            SecretKeySpec keySpec = new SecretKeySpec(key.getBytes(StandardCharsets.UTF_8), "RC4");
            byte[] decrypted = Rc4Crypto.Rc4Cipher.decryptWithLength(keySpec, bytes, bytes.length);

            return new String(decrypted, StandardCharsets.UTF_8);
        }
        catch (Exception e) {
            return "";
        }
    }
}
