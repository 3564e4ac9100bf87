/*
 * Hashes bytes with the JDK's MD5 MessageDigest and formats each digest byte as two hex digits.
 */
package com.zalsaro.wxapi;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * MD5 digests.
 */
public class MD5 {
    /** The MD5 digest of the bytes as 32 lowercase hex digits. */
    public static String digestHex(byte[] data) {
        try {
            StringBuilder hex = new StringBuilder();
            for (byte b : MessageDigest.getInstance("MD5").digest(data)) {
                // Masking gives the byte as 0–255, so -1 prints as ff. %02x pads 0x0a to 0a,
                // keeping exactly 2 digits per byte.
                hex.append(String.format("%02x", b & 0xff));
            }
            return hex.toString();
        } catch (NoSuchAlgorithmException e) {
            // Every Java platform must provide MD5, so this path is not expected to run.
            throw new IllegalStateException(e);
        }
    }
}
