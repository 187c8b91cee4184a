/*
 * Data for one notice: display text and icons, a jump target, generation and expiry times, and how
 * long it stays on screen before leaving.
 */
package com.bralefen.yuewan.worldNotice;

import androidx.annotation.NonNull;

import com.bralefen.main.home.bean.BaseJumpData;

public class WorldNoticeBean implements Comparable<WorldNoticeBean> {
    public String type = "";
    public String style = "";
    public String sub_style = "";
    public int showLevel = -1;
    public String position = "";
    public String liveid;//房间id
    public long invalideTime;
    public long generateTime;

    public String noticeId;
    public String userIcon;
    public String content = "";
    public String notice_outer = "";
    public String notice_in_room = "";
    public String giftIcon;
    public String giftAnimJson;

    public BaseJumpData jump_data;
    public WorldData worldData;
    public int delayDuration;
    /**
     * Sorts newest first. Against an entry with generateTime 100, an entry with 200 compares as
     * -1, so it comes first. Comparing instead of subtracting avoids overflow on long values.
     */
    @Override
    public int compareTo(@NonNull WorldNoticeBean o) {
        if (generateTime > o.generateTime) {
            return -1;
        } else if (generateTime < o.generateTime) {
            return 1;
        }
        return 0;
    }
}
