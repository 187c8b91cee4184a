// Stand-in for the vivo push SDK (not served by any registry here): a push notification: its text and the link it opens.
package com.vivo.push.model;

public class UPSNotificationMessage {
    private String content;
    private String skipContent;

    public String getContent() {
        return content;
    }

    public String getSkipContent() {
        return skipContent;
    }
}
