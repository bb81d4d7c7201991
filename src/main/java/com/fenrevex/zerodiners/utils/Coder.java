/*
 * Returns the 16-byte MD5 digest of the given bytes; a missing algorithm becomes an unchecked
 * IllegalStateException, so callers need no try/catch.
 */
package com.fenrevex.zerodiners.utils;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * 摘要算法
 */
public class Coder {

    public static byte[] encryptMD5(byte[] data) {
        try {
            return MessageDigest.getInstance("MD5").digest(data);
        } catch (NoSuchAlgorithmException e) {
            // 每个 Java/Android 平台都有 MD5
            throw new IllegalStateException(e);
        }
    }
}
