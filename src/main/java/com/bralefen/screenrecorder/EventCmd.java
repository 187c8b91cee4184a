/*
 * Holds one integer command code, such as CMD_START, in a mutable value object whose setter
 * returns itself for chaining.
 */
package com.bralefen.screenrecorder;

public class EventCmd {
    public static final int CMD_START = 1;
    private int command;

    public EventCmd(int command) {
        this.command = command;
    }

    public int getCommand() {
        return command;
    }

    public EventCmd setCommand(int command) {
        this.command = command;
        return this;
    }
}
