/*
 * Lazy singleton holding one AES key built from an app string resource; encrypt creates a fresh
 * Cipher on each call, so no cipher state is shared between callers.
 */
package com.fenrevex.zerodiners.utils;

import android.util.Base64;

import com.fenrevex.zerodiners.R;
import com.fenrevex.zerodiners.ZeroDinersApplication;

import java.nio.charset.StandardCharsets;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

/**
 * 积分账号登录密码的加密: AES/ECB/PKCS5Padding, 密钥为 R.string.points_cipher_key 的 UTF-8 字节(16 字节),
 * 结果为 Base64(NO_WRAP); 服务端用同一个密钥解密
 */
public class Crypto {

    private static Crypto instance;
    private final SecretKeySpec key;

    private Crypto() {
        // Runs on the first getInstance, so the application object must already exist; a key that
        // is not 16, 24 or 32 bytes fails later, in cipher.init.
        key = new SecretKeySpec(ZeroDinersApplication.getInstance().getString(R.string.points_cipher_key)
                .getBytes(StandardCharsets.UTF_8), "AES");
    }

    public static synchronized Crypto getInstance() {
        if (instance == null) {
            instance = new Crypto();
        }
        return instance;
    }

    public String encrypt(String plain) throws Exception {
        Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
        cipher.init(Cipher.ENCRYPT_MODE, key);
        // PKCS5 padding rounds up to whole 16-byte blocks: 5 bytes of input become 16 bytes, which
        // encode to 24 Base64 characters.
        return Base64.encodeToString(cipher.doFinal(plain.getBytes(StandardCharsets.UTF_8)), Base64.NO_WRAP);
    }
}
