/*
 * Default timings and sizes for gift animations; GiftAnimation passes the durations to
 * Animator.setDuration, so they are milliseconds.
 */
package com.bralefen.detail.gift.send;

public class GiftAnimConfiig {
    public int enterDuration = 400;//进场
    public int showDuration = 600;
    public int holdDuration = 3000;
    public int exitDuration = 500;//退场
    public int smallSize = 14;
    public int largeSize = 21;

    public int moveDuration = 700;
    public int fadeDuration = 1100;
    public int scaleDuration = 1000;
    public int translateDuration = 800;
    public int repeatDuration = 500;
    public int settleDuration = 300;//中间等待时间
}
