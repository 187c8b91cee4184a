/*
 * Serializable holder for a PK's set duration plus started, paused and manually-extended flags,
 * all false on creation; NO_DURATION is -1.
 */
package com.prinono.zego.lianmaipk.bean;

import java.io.Serializable;

/**
 * @ClassName LianmaiPkDurationBean
 */
public class LianmaiPkDurationBean implements Serializable {

    public static final int NO_DURATION = -1;
    /**
     * 设置的PK时长
     */
    public int duration;
    /**
     * 是否开始
     */
    public boolean isStarted = false;
    /**
     * 是否暂停中
     */
    public boolean isPaused = false;

    /**
     * 是否手动延时了时长
     */
    public boolean isExtended = false;
}
