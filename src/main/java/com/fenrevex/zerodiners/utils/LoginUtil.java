/*
 * Turns digests into lowercase hex strings; fileMd5ToString hashes the content through Coder
 * first.
 */
package com.fenrevex.zerodiners.utils;

/**
 * 登录密码和上传文件名用到的 MD5 十六进制串
 */
public class LoginUtil {

    /**
     * 摘要转小写十六进制, 登录/注册/改密码时作为密码发送, 服务端按此比较
     */
    public static String md5ToString(byte[] md5) {
        StringBuilder sb = new StringBuilder();
        for (byte b : md5) {
            // b & 0xff lifts the signed byte to 0–255 and %02x pads it to two digits, so -1 gives
            // "ff" and 10 gives "0a"; 16 bytes become 32 characters.
            sb.append(String.format("%02x", b & 0xff));
        }
        return sb.toString();
    }

    /**
     * 文件内容的 MD5, 作为 OSS 上的文件名; 文件读不到(null)时用当前时间
     */
    public static String fileMd5ToString(byte[] content) {
        if (content == null) {
            return String.valueOf(System.currentTimeMillis());
        }
        return md5ToString(Coder.encryptMD5(content));
    }
}
