package com.fenrevex.zerodiners.utils;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

/** The password login, register, forget and change password send: lower-case hex MD5, as the server compares it. */
public class PasswordHashTest {

    @Test
    public void passwordIsLowerCaseHexMd5() {
        assertEquals("e99a18c428cb38d5f260853678922e03", LoginUtil.md5ToString(Coder.encryptMD5("abc123".getBytes())));
    }
}
