/*
 * Notice that members joined a room, typed TYPE_MEMBER_JOINED, taking the members as UserInfo
 * objects with their extra data, plus a reported member count.
 */
package com.bralefen.comm.chatroomresults;

import java.util.List;

public class MemberJoinedinNotification extends DetailedResult {
    private int memberCount;

    public MemberJoinedinNotification(long requestId, int status, byte[] data, int memberCount, String roomId, String roomName, List<UserInfo> users) {
        super(requestId, status, data, TYPE_MEMBER_JOINED, roomId, roomName, users);
        this.memberCount = memberCount;
    }

    public int getMemberCount() {
        return memberCount;
    }
}
