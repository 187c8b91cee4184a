package com.bralefen.gift.schedule;

/**
 * State of a notice view: IDLE while it can take the next item, CONSUMEING while it is showing one.
 */
public enum AnimViewStatus {
    IDLE,
    CONSUMEING
}
