/*
 * Base for every chat-room result, holding a request id, a status code, a type code and raw bytes,
 * all fixed at construction.
 */
package com.bralefen.comm.chatroomresults;

/**
 * 从聊天室返回的结果
 */
public class Result {

    /**
     * InComingMessage always passes STATUS_SUCCESS, while the other subclasses take their status
     * from their caller.
     */
    public static final int STATUS_SUCCESS = 0;
    public static final int STATUS_FAILED = 1;
    public static final int STATUS_PENDING = 2;
    /**
     * Each subclass in this package fixes one of these type codes; for example, JoinResult uses
     * TYPE_JOIN (103).
     */
    public static final int TYPE_INCOMING_MESSAGE = 100;
    public static final int TYPE_ROOM_UPDATE = 101;
    public static final int TYPE_QUERY = 102;
    public static final int TYPE_JOIN = 103;
    public static final int TYPE_SUBSCRIBE = 109;
    public static final int TYPE_MEMBER_JOINED = 201;
    public static final int TYPE_MEMBER_QUIT = 202;
    private long requestId;
    private int status;
    private int type;
    private byte[] data;

    /**
     * Returns the stored array itself, not a copy.
     */
    public byte[] getData() {
        return data;
    }

    public Result(long requestId, int status, int type, byte[] data) {
        this.requestId = requestId;
        this.status = status;
        this.type = type;
        this.data = data;
    }

    public long getRequestId() {
        return requestId;
    }


    public int getStatus() {
        return status;
    }

    public int getType() {
        return type;
    }

}
