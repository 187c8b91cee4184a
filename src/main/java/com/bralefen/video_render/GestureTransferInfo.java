package com.bralefen.video_render;

/**
 * 手势魔法的一项资源：手势 id 与本地资源路径
 */
public class GestureTransferInfo {
    public String id;
    public String path;

    public GestureTransferInfo(String id, String path) {
        this.id = id;
        this.path = path;
    }
}
