/*
 * Extends the base result with a room id, a room name and a member list. The two constructors fill
 * the list from either UserInfo objects or bare names.
 */
package com.bralefen.comm.chatroomresults;

import java.util.ArrayList;
import java.util.List;

/**
 * Result with room information
 */
class DetailedResult extends Result {

    private String roomId;
    private String roomName;
    /**
     * Never null; a null input to either constructor leaves it empty.
     */
    private List<UserInfo> members = new ArrayList<UserInfo>();

    /**
     * Copies the entries into this object's own list, so later changes to the caller's list do not
     * affect this result.
     */
    public DetailedResult(long requestId, int status, byte[] data, int type, String roomId, String roomName, List<UserInfo> users) {
        super(requestId, status, type, data);
        this.roomId = roomId;
        this.roomName = roomName;
        if (users != null) {
            for (UserInfo user : users) {
                members.add(user);
            }
        }
    }

    /**
     * Each name becomes a UserInfo with null extra data.
     */
    public DetailedResult(long requestId, int status, byte[] data, int type, String roomId, String roomName, String[] users) {
        super(requestId, status, type, data);
        this.roomId = roomId;
        this.roomName = roomName;
        if (users != null) {
            for (String user : users) {
                members.add(new UserInfo(user));
            }
        }
    }

    /**
     * The result's data as text, or null when it carries none.
     */
    public String getContent() {
        // Decodes with the platform default charset.
        return getData() == null ? null : new String(getData());
    }

    public String getRoomId() {
        return roomId;
    }

    public String getRoomName() {
        return roomName;
    }

    /**
     * Returns the internal list itself, so changes made by a caller alter this result.
     */
    public List<UserInfo> getMembers() {
        return members;
    }
}
