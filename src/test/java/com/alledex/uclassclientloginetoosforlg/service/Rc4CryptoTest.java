/*
 * Checks Rc4Crypto through round trips: encrypt keeps the length but changes the bytes, decrypt
 * restores them, decryptToString reads UTF-16LE, and the WithLength forms use only the first n
 * bytes. MD5 is checked against the digest of "abc" both as hex and as raw bytes.
 */
package com.alledex.uclassclientloginetoosforlg.service;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.HexFormat;

import org.junit.Test;

// RC4 encryption of the client's messages, and MD5
public class Rc4CryptoTest {
    private static final byte[] PLAIN = "class message 123".getBytes(StandardCharsets.US_ASCII);

    @Test
    public void encryptThenDecryptGivesTheInputBack() {
        byte[] cipher = Rc4Crypto.encrypt(PLAIN);

        assertEquals(PLAIN.length, cipher.length);
        assertFalse(Arrays.equals(PLAIN, cipher));
        assertArrayEquals(PLAIN, Rc4Crypto.decrypt(cipher));
    }

    @Test
    public void decryptToStringReadsUtf16Le() {
        String text = "안녕 hi";

        assertEquals(text, Rc4Crypto.decryptToString(Rc4Crypto.encrypt(text.getBytes(StandardCharsets.UTF_16LE))));
    }

    @Test
    public void md5OfAbc() {
        byte[] abc = "abc".getBytes(StandardCharsets.US_ASCII);

        assertEquals("900150983cd24fb0d6963f7d28e17f72", Rc4Crypto.Md5Hash.md5Hex(abc));
        assertArrayEquals(HexFormat.of().parseHex("900150983cd24fb0d6963f7d28e17f72"), Rc4Crypto.Md5Hash.md5(abc));
    }

    @Test
    public void withLengthProcessesOnlyThePrefix() {
        byte[] prefix = Arrays.copyOf(PLAIN, 5);
        byte[] cipher = Rc4Crypto.encrypt(PLAIN);
        byte[] text = "안녕 hi".getBytes(StandardCharsets.UTF_16LE);

        // Holds only because every call starts the keystream from the same state, so equal inputs
        // give equal outputs.
        assertArrayEquals(Rc4Crypto.encrypt(prefix), Rc4Crypto.encryptWithLength(PLAIN, 5));
        assertArrayEquals(prefix, Rc4Crypto.decryptWithLength(cipher, 5));
        // The length counts bytes: each Hangul syllable takes two in UTF-16LE, so 4 bytes decode
        // to exactly "안녕".
        assertEquals("안녕", Rc4Crypto.decryptToStringWithLength(Rc4Crypto.encrypt(text), 4));
    }
}
