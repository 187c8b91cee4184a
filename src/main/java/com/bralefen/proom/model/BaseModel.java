/*
 * Holds a page model's room data and one listener. Subclasses report events through the send
 * helpers, which wrap the event in an EventData and pass it to the listener, or drop it if none is
 * set. start and stop only forward to the listener, and destroy detaches it through the
 * overridable clearListener, so subclasses can drop their own listeners in the same call.
 */
package com.bralefen.proom.model;

import com.bralefen.proom.event.EventData;
import com.bralefen.proom.page.ProomData;

public abstract class BaseModel {
    private ProomData roomData;
    private MyListener listener;

    protected void sendEvent(int what) {
        // Without a code or message the event carries code 0 and an empty string.
        EventData data = new EventData(0, "");
        if (listener != null) {
            listener.onEvent(what, data);
        }
    }

    protected void sendEventWithData(int what, Object data) {
        EventData eventData = new EventData(0, "", data);
        if (listener != null) {
            listener.onEvent(what, eventData);
        }
    }

    protected void sendEventWithCode(int what, int code, String msg) {
        EventData data = new EventData(code, msg);
        if (listener != null) {
            listener.onEvent(what, data);
        }
    }

    public void start() {
        if (listener != null) {
            listener.onStart();
        }
    }

    public void stop() {
        if (listener != null) {
            listener.onStop();
        }
    }

    public void setRoomData(ProomData roomData) {
        this.roomData = roomData;
    }

    public ProomData getRoomData() {
        return roomData;
    }

    /**
     * The page is gone: the model tells nobody any more.
     */
    public void destroy() {
        clearListener();
    }

    public void clearListener(){
        this.listener = null;
    }

    public void setListener(MyListener listener) {
        this.listener = listener;
    }

    /**
     * Each callback runs synchronously inside the send, start or stop call that triggers it, on
     * the caller's thread.
     */
    public interface MyListener {
        void onStart();

        void onEvent(int what, EventData data);

        void onStop();
    }
}
