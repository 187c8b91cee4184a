package com.bralefen.h5Dialog;

import android.text.TextUtils;

import com.bralefen.utils.JumpUtils;
import com.bralefen.thread.ThreadUtils;

/**
 * Hands H5 messages to the room that is registered for them; with no room registered, the page
 * opens as a dialog.
 */
public class H5DialogManager {

    public static final String TAG = "H5DialogManager";

    public static final int TYPE_REGISTER = 0;
    public static final int TYPE_UNREGISTER = 1;

    private static final H5DialogManager INSTANCE = new H5DialogManager();

    private String liveId;
    private MyListener listener;

    public interface MyListener {
        /**
         * Returns whether the room took the message.
         */
        boolean onH5Message(PRoomH5Bean bean);
    }

    public static H5DialogManager getInstance() {
        return INSTANCE;
    }

    /**
     * type 0 registers the room of liveId; type 1 takes the registered room out when it is the
     * one named by listener, or with a null listener by liveId.
     */
    public synchronized void register(int type, String liveId, MyListener listener) {
        if (type == TYPE_UNREGISTER) {
            boolean sameRoom = listener != null
                    ? listener == this.listener
                    : TextUtils.equals(liveId, this.liveId);
            if (sameRoom) {
                this.liveId = null;
                this.listener = null;
            }
        } else {
            this.liveId = liveId;
            this.listener = listener;
        }
    }

    public void show(PRoomH5Bean bean) {
        if (bean == null) {
            return;
        }
        ThreadUtils.runOnMainThread(new H5DIalogRunnable(bean) {
            @Override
            public void run() {
                dispatch(getRoomBean());
            }
        });
    }

    private void dispatch(PRoomH5Bean bean) {
        MyListener roomListener;
        String roomLiveId;
        synchronized (this) {
            roomListener = listener;
            roomLiveId = liveId;
        }
        if (roomListener != null) {
            if (TextUtils.equals(bean.liveid, "0") || TextUtils.equals(bean.liveid, roomLiveId)) {
                roomListener.onH5Message(bean);
            }
            return;
        }
        if (!TextUtils.isEmpty(bean.web_url)) {
            JumpUtils.H5Dialog.openDialog(bean.web_url).launch();
        }
    }
}
