package com.bralefen.im;

import android.os.Handler;
import android.os.Looper;

import com.bralefen.base.BaseApplication;
import com.bralefen.im.bean.ChatImBean;
import com.bralefen.im.bean.IMSdkBean;
import com.bralefen.im.bean.PeerImBean;
import com.bralefen.im.connectiion.TimConnection;
import com.bralefen.im.wrapper.PeerMessageWrapper;
import com.bralefen.manager.EventBusManager;
import com.bralefen.user.UserUtilsLite;
import com.orhanobut.hawk.Hawk;

import java.util.ArrayList;
import java.util.List;

/**
 * IM 入口：登录、登出与派对房聊天室进出；收到的消息按类型投到事件总线，
 * 单聊与全局群消息给 PeerMessageWrapper（推送总线），聊天室消息给 ProomImSupport（IM 总线）
 */
public class IMManager {
    /**
     * IM 控制台分配给应用的 id；这里没有配置
     */
    public static final int sdkAppId = 0;

    private static volatile IMManager instance;
    private TimConnection connection;
    private final PeerMessageWrapper peerMessageWrapper = new PeerMessageWrapper();

    public static IMManager getInstance() {
        if (instance == null) {
            synchronized (IMManager.class) {
                if (instance == null) {
                    instance = new IMManager();
                }
            }
        }
        return instance;
    }

    /**
     * 单聊与全局群消息由 PeerMessageWrapper 在推送总线上接收
     */
    private IMManager() {
        peerMessageWrapper.registerEventBus();
    }

    /**
     * TimConnection 要在有 Looper 的线程上创建，这里总在主线程
     */
    private synchronized TimConnection getConnection() {
        if (connection == null) {
            if (Looper.myLooper() == Looper.getMainLooper()) {
                connection = createConnection();
            } else {
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        synchronized (IMManager.this) {
                            if (connection == null) {
                                connection = createConnection();
                            }
                            IMManager.this.notifyAll();
                        }
                    }
                });
                boolean interrupted = false;
                while (connection == null) {
                    try {
                        wait();
                    } catch (InterruptedException e) {
                        interrupted = true;
                    }
                }
                if (interrupted) {
                    Thread.currentThread().interrupt();
                }
            }
        }
        return connection;
    }

    private TimConnection createConnection() {
        return new TimConnection(BaseApplication.getContext()) {
            @Override
            public boolean dispatchBean(IMSdkBean bean) {
                if (bean instanceof ChatImBean) {
                    EventBusManager.getInstance().getImBus().post(bean);
                    return true;
                }
                if (bean instanceof PeerImBean) {
                    EventBusManager.getInstance().getPushBus().post(bean);
                    return true;
                }
                return false;
            }
        };
    }

    /**
     * 用服务器下发的签名登录，加入全局广播群；joinGroupIds 存为用户群，登录后逐个加入
     */
    public void login(String sig, String broadcastGroupId, List<String> joinGroupIds) {
        Hawk.put("user_tim_group_list", joinGroupIds == null ? new ArrayList<String>() : new ArrayList<>(joinGroupIds));
        getConnection().login2(UserUtilsLite.getUid(), sig, broadcastGroupId, System.currentTimeMillis());
    }

    public void logout() {
        getConnection().logout2();
    }

    public void joinChatRoom(String roomId) {
        getConnection().joinRoom(roomId);
    }

    public void quitChatRoom(String roomId) {
        getConnection().exitRoom(roomId);
    }
}
