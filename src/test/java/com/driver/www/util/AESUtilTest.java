/*
 * Checks that AESUtil.Encrypt hides a JSON string containing Chinese text and that AESUtil.Decrypt
 * restores it exactly, under keys of 12, 16 and 19 characters.
 */
package com.driver.www.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;

import org.junit.Test;

/** The request cipher takes every key literal of the sources: 12, 16 and 19 characters. */
public class AESUtilTest {

    @Test
    public void roundTripsWithEachKeyLength() {
        String json = "{\"phone\":\"13800000001\",\"name\":\"张师傅\"}";
        for (String key : new String[]{"YOUR_AES_KEY", "YOUR_AES_KEY_16B", "AES_KEY_PLACEHOLDER"}) {
            String sealed = AESUtil.Encrypt(json, key);
            assertNotEquals(json, sealed);
            assertEquals(json, AESUtil.Decrypt(sealed, key));
        }
        // The 16-character key begins with the 12-character one, yet the two outputs must still
        // differ.
        assertNotEquals(AESUtil.Encrypt(json, "YOUR_AES_KEY"), AESUtil.Encrypt(json, "YOUR_AES_KEY_16B"));
    }
}
