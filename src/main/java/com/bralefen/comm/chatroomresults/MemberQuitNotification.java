/*
 * Notice that members left a room, typed TYPE_MEMBER_QUIT. The departed members arrive as bare
 * names, and a member count is stored alongside.
 */
package com.bralefen.comm.chatroomresults;

public class MemberQuitNotification extends DetailedResult {
    private int memberCount;

    public MemberQuitNotification(long requestId, int status, byte[] data, int memberCount, String roomId, String roomName, String[] users) {
        super(requestId, status, data, TYPE_MEMBER_QUIT, roomId, roomName, users);
        this.memberCount = memberCount;
    }

    public int getMemberCount() {
        return memberCount;
    }
}
