package com.bralefen.im.connectiion;

/**
 * 服务器下发的一个 JS 群（H5 玩法用的 IM 群）
 */
public class JsGroupName {
    public String name;
}
