/*
 * Keeps one chat room joined over the push channel and retries failed joins on its own looper
 * thread. Each constructor starts that thread and waits until its handler exists, so joins can
 * post retries at once. enterRoom and enterRoomWithParams either rejoin the current room or leave
 * it first and join the new one. leaveRoom quits and clears the room id, and release stops the
 * thread. Joins, leaveRoom and release synchronize on the instance, which serializes looper
 * retries with outside calls.
 */
package com.bralefen.push;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;

import com.bralefen.base.WeakHandler;
import com.bralefen.push.core.BralefenPushUtils;
import com.bralefen.push.core.PushInitManager;
import com.bralefen.user.UserUtilsLite;
import com.bralefen.utils.NumberUtils;
import com.bralefen.utils.youke.YoukeHelper;

import java.util.TreeMap;

public class ChatRoomPushReceiver {
    public static final int STATE_INVALID = -1;
    public static final int STATE_IDLE = 0;
    public static final int STATE_JOINING = 1;
    public static final int STATE_JOINED = 2;

    private String userId;
    private String roomId = "";
    /**
     * Volatile so the constructor's spin loop sees the assignment made on the looper thread.
     */
    private volatile Handler handler;

    private static ChatRoomPushReceiver instance;

    public ChatRoomPushReceiver() {
        new Thread(new Runnable() {

            @Override
            public void run() {
                Looper.prepare();
                // Built after Looper.prepare so it binds to this thread's looper; every message it
                // receives, whatever its code, triggers joinRoom.
                WeakHandler.IHandler iHandler = new WeakHandler.IHandler() {

                    @Override
                    public void handleMessage(Message msg) {
                        joinRoom();
                    }
                };
                handler = new WeakHandler(iHandler);
                Looper.loop();
            }
        }, "ChatRoomPushReceiver").start();
        // Busy-waits until the looper thread has published the handler; without this, joinRoom or
        // leaveRoom could run against a null handler.
        while (handler == null) {
            Thread.yield();
        }
        loadUserId();
    }

    // 直接指定roomId
    public ChatRoomPushReceiver(String roomId) {
        this.roomId = roomId;
        new Thread(new Runnable() {

            @Override
            public void run() {
                Looper.prepare();
                WeakHandler.IHandler iHandler = new WeakHandler.IHandler() {

                    @Override
                    public void handleMessage(Message msg) {
                        joinRoom();
                    }
                };
                handler = new WeakHandler(iHandler);
                Looper.loop();
            }
        }, "ChatRoomPushReceiver-roomId").start();
        while (handler == null) {
            Thread.yield();
        }
        loadUserId();
    }

    @Deprecated
    public static synchronized ChatRoomPushReceiver getInstance(String roomId) {
        if (instance == null) {
            instance = new ChatRoomPushReceiver();
        }
        instance.setRoomId(roomId);
        return instance;
    }

    private void loadUserId() {
        userId = UserUtilsLite.getUserId();
        if (TextUtils.isEmpty(userId)) {
            userId = YoukeHelper.getGuestUserId();
        }
    }

    private void setRoomId(String roomId) {
        this.roomId = roomId;
    }

    public void restart() {
        leaveRoom();
        PushInitManager.getInstance().reset();
        loadUserId();
    }

    private void switchRoom(String roomId) {
        leaveRoom();
        this.roomId = roomId;
        joinRoom();
    }

    private void switchRoomWithParams(String roomId, TreeMap<String, String> params) {
        leaveRoom();
        this.roomId = roomId;
        joinRoomWithParams(params);
    }

    public void enterRoom(String roomId) {
        // After leaveRoom the id is empty, so entering any room again goes through switchRoom,
        // whose leaveRoom returns early.
        if (!TextUtils.equals(this.roomId, roomId)) {
            switchRoom(roomId);
        } else {
            joinRoom();
        }
    }

    public void enterRoomWithParams(String roomId, TreeMap<String, String> params) {
        if (!TextUtils.equals(this.roomId, roomId)) {
            switchRoomWithParams(roomId, params);
        } else {
            joinRoomWithParams(params);
        }
    }

    public synchronized void joinRoom() {
        // Skips ids that are empty or not parseable as a long; for example "abc" parses to the -1
        // fallback and nothing is joined.
        if (TextUtils.isEmpty(roomId) || NumberUtils.parseLong(roomId, -1L) == -1L) return;
        long ret = PushInitManager.getInstance().joinChatRoom(roomId, null);
        BralefenPushUtils.logPushMessage("join：" + roomId + " - " + ret, roomId, false);
        // Drops any queued retry first so at most one is pending; a result of zero or below
        // schedules another attempt one second later.
        handler.removeMessages(0);
        if (ret <= 0L) {
            handler.sendEmptyMessageDelayed(0, 1000L);
        }
    }

    public synchronized void joinRoomWithParams(TreeMap<String, String> params) {
        if (TextUtils.isEmpty(roomId) || NumberUtils.parseLong(roomId, -1L) == -1L) return;
        // Retries scheduled here still run joinRoom, which passes null instead of these params.
        long ret = PushInitManager.getInstance().joinChatRoom(roomId, params);
        BralefenPushUtils.logPushMessage("join：" + roomId + " - " + ret, roomId, false);
        handler.removeMessages(0);
        if (ret <= 0L) {
            handler.sendEmptyMessageDelayed(0, 1000L);
        }
    }

    /**
     * Drops any pending retry before quitting the room; the looper thread stays for later joins.
     */
    public synchronized void leaveRoom() {
        if (handler != null) {
            handler.removeMessages(0);
        }
        if (TextUtils.isEmpty(roomId)) return;
        long ret = PushInitManager.getInstance().quitChatRoom(roomId);
        BralefenPushUtils.logPushMessage("quit：" + roomId + " - " + ret, roomId, true);
        // Cleared so later retries and enter calls treat the receiver as being in no room.
        roomId = "";
    }

    /**
     * Stops this instance's looper thread once the receiver is no longer used.
     */
    public synchronized void release() {
        if (handler != null) {
            handler.removeMessages(0);
            // Once the looper quits, retry messages are no longer handled.
            Looper looper = handler.getLooper();
            if (looper != null) {
                looper.quit();
            }
        }
    }
}
