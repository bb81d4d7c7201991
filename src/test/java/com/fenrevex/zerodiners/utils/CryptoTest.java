/*
 * Checks Crypto's output against the server's way of decrypting it: Base64 without line breaks,
 * then AES in ECB mode with PKCS5 padding, keyed by the UTF-8 bytes of points_cipher_key. The
 * round trip must restore the text, Chinese characters included.
 */
package com.fenrevex.zerodiners.utils;

import static org.junit.Assert.assertEquals;

import android.util.Base64;

import com.fenrevex.zerodiners.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

/** The points-account login sends the password encrypted; the server decrypts it with the key setting. */
@RunWith(RobolectricTestRunner.class)
public class CryptoTest {

    @Test
    public void serverDecryptsWithTheKeySetting() throws Exception {
        String key = RuntimeEnvironment.getApplication().getString(R.string.points_cipher_key);
        Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
        // The setting must be 16, 24 or 32 bytes in UTF-8, or init throws InvalidKeyException.
        cipher.init(Cipher.DECRYPT_MODE, new SecretKeySpec(key.getBytes("UTF-8"), "AES"));
        String sent = Crypto.getInstance().encrypt("密码abc123");
        assertEquals("密码abc123", new String(cipher.doFinal(Base64.decode(sent, Base64.NO_WRAP)), "UTF-8"));
    }
}
