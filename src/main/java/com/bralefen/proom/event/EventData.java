package com.bralefen.proom.event;

/**
 * What a room model hands its listener with an event: a result code (0 is success), a message
 * and, for some events, the data itself.
 */
public class EventData {
    public int code;
    public String msg;
    public Object data;

    public EventData(int code, String msg) {
        this(code, msg, null);
    }

    public EventData(int code, String msg, Object data) {
        this.code = code;
        this.msg = msg;
        this.data = data;
    }

    public boolean isSuccess() {
        return code == 0;
    }

    @Override
    public String toString() {
        return "EventData{code=" + code + ", msg='" + msg + "', data=" + data + '}';
    }
}
