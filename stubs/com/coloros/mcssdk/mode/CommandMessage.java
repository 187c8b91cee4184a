// Stand-in for the OPPO push SDK (not served by any registry here): a command result pushed to the app.
package com.coloros.mcssdk.mode;

public class CommandMessage {
    public int command;
    public int responseCode;
    public String content;
}
