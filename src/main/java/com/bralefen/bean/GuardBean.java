package com.bralefen.bean;

import java.util.List;

/**
 * 主播的守护信息：守护总数、头像列表和当前用户的守护状态（0 未守护）
 */
public class GuardBean {

    public int total;
    public int guard_status;
    public List<Guard> list;

    public static class Guard {
        public String picture;
    }
}
