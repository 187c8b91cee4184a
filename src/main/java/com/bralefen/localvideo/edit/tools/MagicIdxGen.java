package com.bralefen.localvideo.edit.tools;

import java.util.concurrent.atomic.AtomicInteger;

/**
 * 为每个渲染表面生成进程内唯一的编号，回调据此认出自己的表面
 */
public class MagicIdxGen {
    private static final AtomicInteger next = new AtomicInteger(1);

    public static int gen_magic() {
        return next.getAndIncrement();
    }
}
