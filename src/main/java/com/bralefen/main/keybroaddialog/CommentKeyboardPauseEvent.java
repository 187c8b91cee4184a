package com.bralefen.main.keybroaddialog;

/**
 * Posted when the page under a comment keyboard pauses, so the keyboard closes; type tells the
 * kind of page (1: a live room).
 */
public class CommentKeyboardPauseEvent {
    public int type;
}
