/*
 * Hashes text with MD5 and renders the digest as hex.
 */
package com.garvatix.zuzuxia365.util;

import java.io.UnsupportedEncodingException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * One-way encryption: the MD5 digest of the UTF-8 text as 32 lower-case hex digits.
 */
public class CryptoUtil {

    public static String encrypt(String text) {
        try {
            // A null text throws a NullPointerException here.
            byte[] digest = MessageDigest.getInstance("MD5").digest(text.getBytes("UTF-8"));
            StringBuilder hex = new StringBuilder();
            for (byte b : digest) {
                // b & 0xff widens the signed byte to 0-255, so each byte prints as exactly two
                // digits; byte -1 becomes ff.
                hex.append(String.format("%02x", b & 0xff));
            }
            return hex.toString();
        } catch (NoSuchAlgorithmException e) {
            // Every Java platform must provide MD5 and UTF-8, so these wrappers are not expected
            // to run.
            throw new RuntimeException(e);
        } catch (UnsupportedEncodingException e) {
            throw new RuntimeException(e);
        }
    }
}
