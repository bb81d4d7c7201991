/*
 * Encrypts a byte message with a javax.crypto Cipher for a given transformation, key and IV.
 */
package com.fenrevex.zerodiners.activity.login;

import javax.crypto.Cipher;
import javax.crypto.SecretKey;
import javax.crypto.spec.IvParameterSpec;

public class PasswordUtil {
    private byte[] encrypt(String transformation, SecretKey key, IvParameterSpec iv, byte[] msg) {
        byte[] result = null;
        try {
            Cipher cipher = Cipher.getInstance(transformation);
            cipher.init(Cipher.ENCRYPT_MODE, key, iv);
            // Any exception leaves result as null, so callers get null instead of an exception.
            result = cipher.doFinal(msg);
        } catch (Exception ignored) {

        }

        return result;
    }
}
