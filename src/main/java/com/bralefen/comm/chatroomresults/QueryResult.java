/*
 * Answer to a room query, typed TYPE_QUERY, holding room details, member names and a separately
 * reported member count.
 */
package com.bralefen.comm.chatroomresults;

public class QueryResult extends DetailedResult {
    private int memberCount;

    public QueryResult(long requestId, int status, byte[] data, int memberCount, String roomId, String roomName, String[] users) {
        super(requestId, status, data, TYPE_QUERY, roomId, roomName, users);
        this.memberCount = memberCount;
    }

    public int getMemberCount() {
        return memberCount;
    }
}
