package com.bralefen.dispatch;

/**
 * Posted to close the open in-app H5 screens; only its type matters.
 */
public class CloseActivityH5InnerEvent {
}
