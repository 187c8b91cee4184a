// Stand-in for the OPPO push SDK (not served by any registry here): a pass-through data message pushed to the app.
package com.coloros.mcssdk.mode;

public class SptDataMessage {
    public String content;

    /** The message content. */
    public String b() {
        return content;
    }
}
