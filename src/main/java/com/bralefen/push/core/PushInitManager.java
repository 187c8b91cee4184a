package com.bralefen.push.core;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.bralefen.user.UserUtilsLite;
import com.bralefen.utils.LivingLog;

import com.bralefen.comm.chatroomresults.Result;
import com.bralefen.comm.im.packet.Packet;

import java.util.List;
import java.util.TreeMap;

/**
 * 各种推送初始化管理器
 */
public class PushInitManager {
    /**推送初始化信息*/
    public static class Config{
        /**推送是否开启*/
       boolean enabled=false;
    }
    private static volatile PushInitManager instance;


    private RegisterUserCallBack registerUserCallBack;

    private volatile String registerUserId;

    public void setRegisterUserCallBack(RegisterUserCallBack registerUserCallBack) {
        this.registerUserCallBack = registerUserCallBack;
    }

    /**
     * 注册用户Id回调
     */
    public interface RegisterUserCallBack{
        default void onUserRegistered(String userId) {}
        default void onUserRegistered(String userId,String token) {}
        void onRegisterSystemChannel(String channel,String registerId);
        void onUnRegisterSystemChannel(String channel);
    }

    private PushInitManager() {
    }

    /**
     * Lazily creates the single instance. The class lock is taken only while instance is still
     * null, and the second check stops two racing callers from each creating one.
     */
    public static PushInitManager getInstance() {
        if (instance == null) {
            synchronized (PushInitManager.class) {
                if (instance == null) {
                    instance = new PushInitManager();
                }
            }
        }
        return instance;

    }


    /**是否已经初始化推送渠道*/
    private volatile boolean channelInitialized=false;

    /**
     * 是否已经尝试初始化推送
     */
    private volatile boolean pushInitialized =false;


    /**
     * Bound to the main looper, so handleMessage always runs on the UI thread whichever thread
     * posts. It reacts only to MSG_INIT_CHANNEL while channelInitialized is false.
     */
    Handler handler=new Handler(Looper.getMainLooper()){
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);

            if(msg.what==MSG_INIT_CHANNEL&&!channelInitialized){
                Bundle bundle = msg.getData();
                // A missing bundle and a missing "isYouke" key both read as false.
                boolean isYout=false;
                if(bundle!=null){
                    isYout=bundle.getBoolean("isYouke",false);
                }
                LivingLog.e(TAG, String.format("PushInitManager handleMessage MSG_INIT_BRALEFEN_CHANNEL isYout:%b",isYout));

            }
        }
    };


    private static final int MSG_INIT_CHANNEL=1;
    private static final String TAG= "PushInitManager";


    public interface MyListener{
        void onEvent();
    }

    private MyListener listener;

    public void setListener(MyListener listener) {
        this.listener = listener;
    }

    /**
     * Synchronized so that listener calls from several threads run one at a time. With no listener
     * set this does nothing.
     */
    public synchronized void notifyListener(){
        if(listener!=null){
            listener.onEvent();
        }

    }

    private BraleFenInitPushAgent pushAgent;

    /**
     * Starts push once; later calls (every login reply) do nothing until reset().
     */
    public void initPush() {
        if (!pushInitialized) {
            init();
        }
    }

    /**
     * Starts the push connection for the current user, or for the guest id when nobody is logged in.
     */
    public synchronized void init() {
        pushInitialized = true;
        boolean youke = !UserUtilsLite.isLogin();
        Message message = handler.obtainMessage(MSG_INIT_CHANNEL);
        Bundle bundle = new Bundle();
        bundle.putBoolean("isYouke", youke);
        message.setData(bundle);
        handler.sendMessage(message);
        if (pushAgent == null) {
            pushAgent = new BraleFenInitPushAgent();
            pushAgent.setPushInitObserver(new PushInitObserver<Object>() {
                @Override
                public void onSuccess(Object result) {
                    channelInitialized = true;
                }

                @Override
                public void onFailure(Object e) {
                    LivingLog.e(TAG, "push init failed: " + e);
                }

                @Override
                public void onInitFinished(Object config) {
                    channelInitialized = true;
                }

                @Override
                public void onInitFailed(Object config) {
                    channelInitialized = false;
                }
            });
        }
        pushAgent.startPush(youke);
    }

    /**
     * Drops the push connection state, so that the next initPush() starts again (for another user).
     */
    public synchronized void reset() {
        if (pushAgent != null) {
            pushAgent.stop();
            pushAgent.release();
        }
        pushInitialized = false;
        channelInitialized = false;
    }

    /**
     * Joins a chat room over the push connection, starting it first when needed; a result of 0 or
     * less means the join failed.
     */
    public long joinChatRoom(String roomId, TreeMap<String, String> params) {
        BraleFenInitPushAgent agent;
        synchronized (this) {
            initPush();
            agent = pushAgent;
        }
        return agent.joinChatroom(roomId, params);
    }

    /**
     * Leaves a chat room joined through joinChatRoom; a result of 0 or less means it failed.
     */
    public long quitChatRoom(String roomId) {
        if (pushAgent == null) {
            return 0;
        }
        return pushAgent.quitChatroom(roomId);
    }

    /**
     * Parses a packet that the push connection delivered into chat room results; null before the
     * push agent exists.
     */
    public List<Result> parseResults(Packet packet) {
        if (pushAgent == null) {
            return null;
        }
        return pushAgent.sendPacket(packet);
    }

}
