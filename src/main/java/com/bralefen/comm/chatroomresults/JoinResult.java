/*
 * Result of joining a room, with its type fixed to TYPE_JOIN and, besides the inherited room
 * details, a member count and optional extra bytes.
 */
package com.bralefen.comm.chatroomresults;

public class JoinResult extends DetailedResult {
    private int memberCount;
    private byte[] extraData = null;

    public JoinResult(long requestId, int status, byte[] data, byte[] extraData, int memberCount, String roomId, String roomName, String[] users) {
        super(requestId, status, data, TYPE_JOIN, roomId, roomName, users);
        // The count is passed in separately and is not derived from the member list, so the two
        // may differ.
        this.memberCount = memberCount;
        this.extraData = extraData;
    }

    public int getMemberCount() {
        return memberCount;
    }

    public byte[] getExtraData() {
        return extraData;
    }


}
