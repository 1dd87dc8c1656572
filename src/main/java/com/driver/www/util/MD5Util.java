/*
 * Hashes text with MD5 in the named charset and renders the 16-byte digest as hex.
 */
package com.driver.www.util;

import java.io.UnsupportedEncodingException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class MD5Util {

    /** The MD5 of the text in the given charset, as 32 lower-case hex characters. */
    public static String code32(String src, String charsetName) {
        try {
            byte[] digest = MessageDigest.getInstance("MD5").digest(src.getBytes(charsetName));
            StringBuilder sb = new StringBuilder();
            for (byte b : digest) {
                // Masking with 0xff turns a byte of -1 into 255, which prints as ff, and %02x
                // keeps leading zeros, so the result is always 32 characters.
                sb.append(String.format("%02x", b & 0xff));
            }
            return sb.toString();
        } catch (NoSuchAlgorithmException | UnsupportedEncodingException e) {
            throw new IllegalArgumentException(e);
        }
    }
}
