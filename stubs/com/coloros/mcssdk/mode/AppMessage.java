// Stand-in for the OPPO push SDK (not served by any registry here): an app message pushed to the app.
package com.coloros.mcssdk.mode;

public class AppMessage {
    public String content;

    /** The message content. */
    public String a() {
        return content;
    }
}
