// Stand-in for the vivo push SDK (not served by any registry here): push cloud service; registers nothing.
package com.vivo.push.model;

public class UPSNotificationMessage {
    public void getContent() {}
    public void getSkipContent() {}
}
