/*
 * Generic event holding an int code, a message and a payload of any type, with a constructor for
 * each combination and plain getters and setters.
 */
package com.prinono.zego.bean;

public class MsgEvent<T> {
    private int code;
    private String message;
    private T payload;

    public MsgEvent(int code) {
        this.code = code;
    }

    public MsgEvent(int code, String message) {
        this.code = code;
        this.message = message;
    }

    public MsgEvent(int code, T payload) {
        this.code = code;
        this.payload = payload;
    }

    /**
     * Leaves code at its default of 0, so getCode returns 0 for events built this way.
     */
    public MsgEvent(String message, T payload) {
        this.message = message;
        this.payload = payload;
    }

    public MsgEvent(int code, String message, T payload) {
        this.code = code;
        this.message = message;
        this.payload = payload;
    }

    public int getCode() {
        return code;
    }

    public void setCode(int code) {
        this.code = code;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public T getPayload() {
        return payload;
    }

    public void setPayload(T payload) {
        this.payload = payload;
    }
}
