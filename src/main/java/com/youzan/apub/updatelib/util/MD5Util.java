/*
 * Hashes a byte array with MD5 and spells the 16-byte digest as hex text, two characters per byte.
 */
package com.youzan.apub.updatelib.util;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class MD5Util {
    /** The MD5 digest in lower-case hex, or "" where MD5 is not available. */
    public static String getMD5(byte[] bytes) {
        try {
            StringBuilder hex = new StringBuilder();
            for (byte b : MessageDigest.getInstance("MD5").digest(bytes)) {
                // %02x pads to two digits and prints a negative byte as unsigned, so 0x0a gives
                // "0a" and -1 gives "ff", and the result always has 32 characters.
                hex.append(String.format("%02x", b));
            }
            return hex.toString();
        } catch (NoSuchAlgorithmException e) {
            return "";
        }
    }
}
