package com.qihoo.videocloud;

/**
 * Stand-in of the live-cloud player's pre-scheduling (asking the scheduling server early for a
 * stream's address). The scheduling server is not rebuilt: the request is dropped and the player
 * schedules when it plays.
 */
public class QHVCPreSchedule {
    public static void schedulePreDoscheduling(int type, String sn, String channel, String key, String usign) {
    }
}
