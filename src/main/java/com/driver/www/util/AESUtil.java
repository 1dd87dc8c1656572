/*
 * Encrypt and Decrypt mirror each other around run: text becomes UTF-8 bytes, goes through the
 * cipher and then to Base64, and back the other way, so both sides must use the same key string.
 * Any cipher failure, such as bad padding from a wrong key, surfaces as IllegalArgumentException.
 */
package com.driver.www.util;

import org.apache.commons.codec.binary.Base64;

import java.nio.charset.Charset;
import java.security.GeneralSecurityException;
import java.util.Arrays;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

/**
 * AES-128 (ECB, PKCS5 padding) of UTF-8 text, as Base64 text. The key is the key text's UTF-8 bytes,
 * cut or zero-padded to 16 bytes, so every key literal of the sources (12, 16 or 19 characters) works.
 */
public class AESUtil {
    private static final Charset UTF8 = Charset.forName("UTF-8");

    public static String Encrypt(String content, String key) {
        return Base64.encodeBase64String(run(Cipher.ENCRYPT_MODE, content.getBytes(UTF8), key));
    }

    public static String Decrypt(String content, String key) {
        return new String(run(Cipher.DECRYPT_MODE, Base64.decodeBase64(content), key), UTF8);
    }

    private static byte[] run(int mode, byte[] input, String key) {
        try {
            Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
            // Arrays.copyOf appends zero bytes to a short key and cuts a long one: a 12-character
            // ASCII key gets four zeros, a 19-character one loses its last three bytes.
            cipher.init(mode, new SecretKeySpec(Arrays.copyOf(key.getBytes(UTF8), 16), "AES"));
            return cipher.doFinal(input);
        } catch (GeneralSecurityException e) {
            throw new IllegalArgumentException("AES failed", e);
        }
    }
}
