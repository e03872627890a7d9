/*
 * Encrypts and decrypts byte arrays with RC4 under one fixed key: the MD5 digest of ENCODED_KEY,
 * made once when the class loads. The outer static methods pass that key to Rc4Cipher, which opens
 * a new Cipher on every call. Every message therefore starts at the beginning of the keystream,
 * and decrypting applies the same XOR as encrypting. Failures are swallowed: the cipher methods
 * return the input array unchanged, and the MD5 helpers return the input or an empty string.
 */
package com.alledex.uclassclientloginetoosforlg.service;

import java.security.InvalidKeyException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.spec.SecretKeySpec;

public class Rc4Crypto {
	private static final String TAG = Rc4Crypto.class.getSimpleName();
	private static final char[] HEX_DIGITS = {'0', '1', '2', '3', '4', '5', '6', '7', '8', '9', 'a', 'b', 'c', 'd', 'e', 'f'};
	// UTF-16LE 키 자리 표시자
	private static final byte[] ENCODED_KEY = {'K', 0, 'E', 0, 'Y', 0, '_', 0, 'P', 0, 'L', 0, 'A', 0, 'C', 0, 'E', 0,
			'H', 0, 'O', 0, 'L', 0, 'D', 0, 'E', 0, 'R', 0};
	/**
	 * MD5 yields 16 bytes, used as a 128-bit RC4 key. Declaration order matters, because rc4Key
	 * below needs key to be set already.
	 */
	private static final byte[] key = Md5Hash.md5(ENCODED_KEY);
	private static final SecretKeySpec rc4Key = new SecretKeySpec(key, "RC4");

	public Rc4Crypto() {
	}	//c'tor

	public static byte[] decrypt(byte[] data) {
		// The WithLength forms process only the first inputLength bytes, starting at offset 0.
		return decryptWithLength(data, data.length);
	}	// decrypt(byte[])

	public static byte[] decryptWithLength(byte[] data, int inputLength) {
		return Rc4Cipher.decryptWithLength(rc4Key, data, inputLength);
	}	// decryptWithLength

	public static String decryptToString(byte[] data) {
		return decryptToStringWithLength(data, data.length);
	}	// decryptToString

	public static String decryptToStringWithLength(byte[] data, int inputLength) {
		return Rc4Cipher.decryptToStringWithLength(rc4Key, data, inputLength);
	}	// decryptToStringWithLength

	public static byte[] encrypt(byte[] data) {
		return encryptWithLength(data, data.length);
	}	// encrypt(byte[])

	public static byte[] encryptWithLength(byte[] data, int inputLength) {
		return Rc4Cipher.encryptWithLength(rc4Key, data, inputLength);
	}	//encryptWithLength

	public static class Md5Hash {


		public Md5Hash() {
		}	// c'tor


		public static byte[] md5(byte[] data) {
			return md5WithLength(data, data.length);
		}

		public static byte[] md5WithLength(byte[] data, int inputLength) {
			// Starts as the input so that, if MD5 isn't available, the caller gets its own bytes
			// back instead of a digest.
			byte[] result = data;

			try {
				MessageDigest md = MessageDigest.getInstance("MD5");
				md.update(data, 0, inputLength);
				result = md.digest();
			} catch (NoSuchAlgorithmException ex) {
			}
			return result;
		}	// md5WithLength

		public static String md5Hex(byte[] data) {
			return md5HexWithLength(data, data.length);
		}

		public static String md5HexWithLength(byte[] data, int inputLength) {
			try {
				MessageDigest md5 = MessageDigest.getInstance("MD5");
				md5.update(data, 0, inputLength);
				byte[] output = md5.digest();

				StringBuffer sb = new StringBuffer();
				for (int i = 0; i < output.length; i++) {
					// The shift binds tighter than the mask, so byte 0xAB yields 'a' then 'b'. The
					// mask also drops the sign bits of negative bytes, giving 32 hex characters
					// for 16 bytes.
					sb.append(Rc4Crypto.HEX_DIGITS[output[i] >> 4 & 0xf]);
					sb.append(Rc4Crypto.HEX_DIGITS[output[i] & 0xf]);
				}

				return sb.toString();
			} catch (NoSuchAlgorithmException ex) {
			}	// try
			return "";
		}	// md5HexWithLength
	}

	public static class Rc4Cipher {
		public Rc4Cipher() {
		}	//c'tor

		public static byte[] decrypt(SecretKeySpec key, byte[] data) {
			return decryptWithLength(key, data, data.length);
		}

		public static byte[] decryptWithLength(SecretKeySpec key, byte[] data, int inputLength) {
			// If the cipher can't be created or run, the input itself is returned, so the result
			// alone doesn't show whether the call worked.
			byte[] result = data;

			try {
				Cipher rc4 = Cipher.getInstance("RC4");
				rc4.init(Cipher.DECRYPT_MODE, key);
				result = rc4.doFinal(data, 0, inputLength);
			} catch (NoSuchAlgorithmException | NoSuchPaddingException | InvalidKeyException | IllegalBlockSizeException | BadPaddingException ex) {
			}	// try
			return result;
		}	// decryptWithLength

		public static String decryptToString(SecretKeySpec key, byte[] data) {
			return decryptToStringWithLength(key, data, data.length);
		}

		public static String decryptToStringWithLength(SecretKeySpec key, byte[] data, int inputLength) {
			byte[] decrypted = decryptWithLength(key, data, inputLength);
			StringBuffer sb = new StringBuffer();

			// 리틀 엔디언 2바이트씩 문자로 붙임
			int i = 0;
			// Reads little-endian 16-bit units, so the decrypted length must be even. Bytes 0x5C,
			// 0xD5 give the character U+D55C.
			while (i < decrypted.length) {
				char c = (char)(decrypted[i] & 255);
				sb.append((char)(c + ((decrypted[i + 1] & 255) << 8)));		//한글 등 더 큰 값
				i += 2;
			}	// while

			return sb.toString();
		}	// decryptToStringWithLength

		public static byte[] encrypt(SecretKeySpec key, byte[] data) {
			return encryptWithLength(key, data, data.length);
		}

		public static byte[] encryptWithLength(SecretKeySpec key, byte[] data, int inputLength) {
			byte[] result = data;

			try {
				Cipher rc4 = Cipher.getInstance("RC4");
				rc4.init(Cipher.ENCRYPT_MODE, key);
				result = rc4.doFinal(data, 0, inputLength);
			} catch (NoSuchAlgorithmException | NoSuchPaddingException | InvalidKeyException | IllegalBlockSizeException | BadPaddingException ex) {
			}	// try

			return result;
		}	//encryptWithLength

	}
}
