/*
 * Outcome of a subscribe request for one room, typed TYPE_SUBSCRIBE, with a subscribed flag stored
 * as given by the caller.
 */
package com.bralefen.comm.chatroomresults;

public class SubscribeResult extends Result {
    private String roomId;
    private boolean subscribed;

    public SubscribeResult(long requestId, int status, byte[] data, String roomId, boolean subscribed) {
        super(requestId, status, TYPE_SUBSCRIBE, data);
        this.roomId = roomId;
        this.subscribed = subscribed;
    }

    public String getRoomId() {
        return roomId;
    }

    public boolean isSubscribed() {
        return subscribed;
    }
}
