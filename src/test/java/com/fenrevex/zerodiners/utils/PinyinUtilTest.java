package com.fenrevex.zerodiners.utils;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

/** Sort keys and index letters of the area list (SelectAreaNumActivity) and country list (SelectLocationActivity). */
public class PinyinUtilTest {

    @Test
    public void areaNamesGroupByUpperCaseFirstLetter() {
        PinyinUtil pinyin = PinyinUtil.getInstance();
        assertEquals("A", pinyin.getFirstChar("阿根廷"));
        assertEquals("Z", pinyin.getFirstChar("中国香港"));
        assertEquals("ZHONGGUO", pinyin.getPinYin("中国"));
    }
}
