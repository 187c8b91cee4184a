package com.qihoo.qchatkit.utils;

import static org.junit.Assert.assertEquals;


import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The chat kit sorts and indexes member lists by the pinyin of their names. */
@RunWith(RobolectricTestRunner.class)
public class PingYinUtilTest {

    @Test
    public void namesBecomePinyinAndIndexLetters() {
        assertEquals("zhangsanabc", PingYinUtil.getPingYin("  张三ABC "));
        assertEquals("ZSA1", PingYinUtil.converterToFirstSpell("张三A1"));
        assertEquals("Z", PingYinUtil.convFirstWordFirstLetter("张三"));
        assertEquals("B", PingYinUtil.convFirstWordFirstLetter("bob"));
    }

    @Test
    public void namesWithoutALetterGoUnderTheHashKey() {
        assertEquals("#", PingYinUtil.convFirstWordFirstLetter(""));
        assertEquals("#", PingYinUtil.convFirstWordFirstLetter("1a"));
        assertEquals("", PingYinUtil.converterToFirstSpell(null));
    }
}
