/*
 * Holds two int constants: a default type of 2 and a 16-bit mask.
 */
package com.bralefen.imchat.utils;

/**
 * 私信的参数
 */
public class ImChatConstant {
    public static final int DEFAULT_TYPE = 2;

    public static final int MASK_16BIT = 0xFFFF;
}
