/*
 * Wraps the Tencent IM SDK for a single app session: it initialises the SDK once in the main
 * process, logs a user in, and keeps the user in a global group, the user's own groups,
 * JS-supplied groups and a current room. Incoming messages flow from the SDK listener through
 * handleMessage, which turns each custom element into an IMSdkBean classified by conversation and
 * group membership and hands it to dispatchBean. Shared state (globalGroupId, jsGroups, roomId,
 * lastLoginTime) is written by login, join and quit calls and read by the classifier. login2 calls
 * init2 itself, so callers may log in without constructing in a particular order; logout2 quits
 * groups before the SDK logout.
 */
package com.bralefen.im.connectiion;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import androidx.annotation.NonNull;

import com.engine.logfile.HLog;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.bralefen.base.BaseApplication;
import com.bralefen.detail.minimize.WatchesMinimizeManager;
import com.bralefen.im.IMManager;
import com.bralefen.im.bean.ChatImBean;
import com.bralefen.im.bean.IMSdkBean;
import com.bralefen.im.bean.PeerImBean;
import com.bralefen.im.bean.ProomNotifyEvent;
import com.bralefen.manager.EventBusManager;
import com.bralefen.manager.PreferenceManager;
import com.bralefen.me.accountswitch.AccountManager;
import com.bralefen.user.UserUtils;
import com.bralefen.utils.FileUtilsLite;
import com.bralefen.utils.LivingLog;
import com.bralefen.utils.ToastUtils;
import com.orhanobut.hawk.Hawk;
import com.tencent.imsdk.TIMCallBack;
import com.tencent.imsdk.TIMConnListener;
import com.tencent.imsdk.TIMConversation;
import com.tencent.imsdk.TIMConversationType;
import com.tencent.imsdk.TIMCustomElem;
import com.tencent.imsdk.TIMElem;
import com.tencent.imsdk.TIMElemType;
import com.tencent.imsdk.TIMGroupEventListener;
import com.tencent.imsdk.TIMGroupManager;
import com.tencent.imsdk.TIMGroupTipsElem;
import com.tencent.imsdk.TIMManager;
import com.tencent.imsdk.TIMMessage;
import com.tencent.imsdk.TIMMessageListener;
import com.tencent.imsdk.TIMRefreshListener;
import com.tencent.imsdk.TIMSdkConfig;
import com.tencent.imsdk.TIMUserConfig;
import com.tencent.imsdk.TIMUserStatusListener;
import com.tencent.imsdk.ext.message.TIMMessageReceipt;
import com.tencent.imsdk.ext.message.TIMMessageReceiptListener;
import com.tencent.imsdk.session.SessionWrapper;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class TimConnection {

    /**
     * Log tag used for most of this class's SDK logs; group join and quit helpers log under a
     * separate tag.
     */
    public static final String TAG = "IM_TAG";

    private TIMMessageListener messageListener;

    /**
     * login2 returns immediately while this dialog is showing.
     */
    private OffLineDialog offLineDialog;
    /**
     * Time passed to the last login2 call that went on to log in; login2 compares it against the
     * next openTime to enforce a one-day minimum between logins as a different user.
     */
    private long lastLoginTime;

    /**
     * Room joined by the last successful joinRoom, or empty when no room is joined; joinRoom uses
     * it to skip repeat joins.
     */
    private String roomId = "";
    /**
     * Groups added through addJsGroups; null until the first add and reset to null by logout2.
     * Messages from these groups are classified as type 3.
     */
    private List<JsGroupName> jsGroups;
    private Handler handler;

    /**
     * Set by login2 before the SDK login starts, so the login callbacks and the message classifier
     * both see the new group id.
     */
    private String globalGroupId = "";

    public TimConnection(Context context) {
        // Binds to the calling thread's looper, so the constructor must run on a thread that has
        // one.
        handler = new Handler(Looper.myLooper());
        // SDK setup runs only in the main process; other processes get an object whose SDK is
        // uninitialised until login2 calls init2.
        if (SessionWrapper.isMainProcess(context)) {
            init2(context);
        }
    }

    /**
     * Idempotent setup: it returns early once the SDK reports itself inited, so login2 can call it
     * every time. An init exception is logged and the user config and listener are still
     * registered.
     */
    private void init2(Context context) {
        if (TIMManager.getInstance().isInited()) {
            return;
        }
        TIMSdkConfig config = new TIMSdkConfig(IMManager.sdkAppId);
        config.enableLogPrint(true)
                .setLogLevel(4)
                .setLogPath(FileUtilsLite.getRootPath() + "/log_folder/tim/");
        try {
            TIMManager.getInstance().init(context, config);
        } catch (Exception e) {
            HLog.log(TAG, "TIMManager init Exception");
        }
        TIMUserConfig userConfig = new TIMUserConfig().setUserStatusListener(new TIMUserStatusListener() {
            @Override
            public void onForceOffline() {
                HLog.log(TAG, "tim onForceOffline---mode" + UserUtils.isTeenagersMode());
                // Records the forced logout in preferences before the account manager reacts, so
                // the flags are already set when it handles the event.
                PreferenceManager.putBoolean("TIM_FORCE_OFFLINE", true);
                PreferenceManager.putBoolean("is_onforceoffline", false);
                AccountManager.getInstance().handleForceOffline();
                WatchesMinimizeManager.Companion.getInstance().quitMinimize();
            }

            @Override
            public void onUserSigExpired() {
                HLog.log(TAG, "tim onUserSigExpired");
                // A rejected signature is handled as a full logout through IMManager rather than a
                // retry.
                logoutIm();
            }
        }).setConnectionListener(new TIMConnListener() {
            @Override
            public void onConnected() {
                HLog.log(TAG, "onConnected");
            }

            @Override
            public void onDisconnected(int code, String desc) {
                HLog.log(TAG, "tim onDisconnected");
            }

            @Override
            public void onWifiNeedAuth(String name) {
                HLog.log(TAG, "tim onWifiNeedAuth");
            }
        }).setGroupEventListener(new TIMGroupEventListener() {
            @Override
            public void onGroupTipsEvent(TIMGroupTipsElem elem) {
                LivingLog.d(TAG, "onGroupTipsEvent, type: " + (elem != null ? elem.getTipsType() : "null"));
            }
        }).setRefreshListener(new TIMRefreshListener() {
            @Override
            public void onRefresh() {

            }

            @Override
            public void onRefreshConversation(List<TIMConversation> conversations) {

            }
        });
        //设置消息队列的的存储方式为，仅内存存储。所有消息不会持久化到本地。
        userConfig.disableStorage();
        // 启用已读回执
        userConfig.enableReadReceipt(true);
        userConfig.setMessageReceiptListener(new TIMMessageReceiptListener() {
            @Override
            public void onRecvReceipt(List<TIMMessageReceipt> receiptList) {
                LivingLog.d(TAG, "onRecvReceipt");
            }
        });
        TIMManager.getInstance().setUserConfig(userConfig);

        // The listener is created once per instance and reused, so the remove-then-add below never
        // leaves two copies registered.
        if (messageListener == null) {
            messageListener = new TIMMessageListener() {
                @Override//消息监听器
                public boolean onNewMessages(List<TIMMessage> list) {
                    // In teenager mode, new messages are reported as handled and dropped without
                    // dispatch.
                    if (UserUtils.isTeenagersMode()) {
                        return true;
                    }
                    // One bad message aborts only the rest of its batch; the exception is logged
                    // and the batch is still reported as handled.
                    try {
                        if (list != null && list.size() > 0) {
                            for (TIMMessage message : list) {
                                handleMessage(message);
                            }
                        }
                    } catch (Exception e) {
                        HLog.log(TAG, "onNewMessages error: " + e.getMessage());
                    }
                    return true;//消息已处理
                }
            };
        }
        //设置消息监听器，收到新消息时，通过此监听器回调
        TIMManager.getInstance().removeMessageListener(messageListener);
        TIMManager.getInstance().addMessageListener(messageListener);
        HLog.log(TAG, "Tim connecttion init");
    }

    /**
     * Only C2C and Group conversations pass the switch. C2C conversations are first marked read by
     * passing null to setReadMessage; failures there are logged only and do not stop the dispatch.
     */
    private void handleMessage(TIMMessage timMessage) {
        TIMConversationType ct = timMessage.getConversation().getType();
        switch (ct) {
            case C2C: {
                TIMConversation c2c = TIMManager.getInstance().getConversation(
                        TIMConversationType.C2C, timMessage.getConversation().getPeer());
                if (c2c != null) {
                    c2c.setReadMessage(null, new TIMCallBack() {
                        @Override
                        public void onSuccess() {
                        }

                        @Override
                        public void onError(int code, String desc) {
                            HLog.log(TAG, "c2c setReadMessage err code = " + code + ", desc = " + desc);
                        }
                    });
                }
                break;
            }
            case Group:
                break;
            default:
                // 只处理单聊和群聊消息
                return;
        }
        LivingLog.e(TAG, "onNewMessages: " + timMessage.toString());
        // Each custom element becomes its own bean, so one message with three custom elements
        // produces three dispatchBean calls. Other element types are skipped.
        for (int i = 0; i < timMessage.getElementCount(); i++) {
            TIMElem timElem = timMessage.getElement(i);
            TIMElemType elemType = timElem.getType();
            if (elemType == TIMElemType.Custom) {
                if (timElem instanceof TIMCustomElem) {
                    TIMCustomElem timCustomElem = (TIMCustomElem) timElem;

                    IMSdkBean imSdkBean = null;
                    // Group messages are classified by peer id: the global group or a stored user
                    // group gives PeerImBean type 2, a JS group gives type 3, and any other group
                    // gives ChatImBean type 1 carrying the group id. A C2C message is always
                    // PeerImBean type 2.
                    if (timMessage.getConversation().getType() == TIMConversationType.Group) {
                        String peerId = timMessage.getConversation().getPeer();
                        if (TextUtils.equals(peerId, globalGroupId) || isUserGroup(peerId)) {
                            imSdkBean = new PeerImBean();
                            imSdkBean.type = 2;
                        } else if (containsJsGroup(peerId)) {
                            imSdkBean = new PeerImBean();
                            imSdkBean.type = 3;
                        } else {
                            imSdkBean = new ChatImBean();
                            imSdkBean.type = 1;
                            imSdkBean.groupId = timMessage.getConversation().getPeer();
                        }
                    } else {
                        imSdkBean = new PeerImBean();
                        imSdkBean.type = 2;
                    }

                    // The payload bytes are decoded with the platform default charset.
                    imSdkBean.content = new String(timCustomElem.getData());
                    // The SDK timestamp is in seconds, so a timestamp of 1500 becomes 1,500,000
                    // ms.
                    imSdkBean.sendTime = timMessage.timestamp() * 1000L;
                    // Local receive time is shifted by the stored clock offset; with now at 10,000
                    // ms and an offset of 300, localTime is 9,700.
                    imSdkBean.localTime = System.currentTimeMillis() - getTimeDiff();
                    dispatchBean(imSdkBean);
                }
            }
        }
    }

    /**
     * Reads the user's group id list from Hawk on every call, so it reflects the latest stored
     * list; a missing list means no match.
     */
    private boolean isUserGroup(String groupId) {
        List<String> userSdkIds = (List<String>) Hawk.get("user_tim_group_list");
        if (userSdkIds != null) {
            for (String sdkId : userSdkIds) {
                if (groupId.equals(sdkId)) return true;
            }
        }
        return false;
    }

    /**
     * Skips the login when the same user is already logged in or logging in. Switching to a
     * different user while logged in is allowed only after 86,400,000 ms: with lastLoginTime
     * 10,000,000 and openTime 90,000,000 the gap is 80,000,000 and login2 returns. Otherwise it
     * records openTime and the group id and calls the SDK login.
     */
    public void login2(@NonNull final String userid, @NonNull final String userSig, final String groupId, long openTime) {
        if (offLineDialog != null && offLineDialog.isShowing()) {
            return;
        }

        init2(BaseApplication.getContext());

        int stats = TIMManager.getInstance().getLoginStatus();
        // 1: 已登录, 2: 登录中
        if (stats == 1 || stats == 2) {
            if (TextUtils.equals(TIMManager.getInstance().getLoginUser(), userid)) {
                return;
            } else if (openTime - lastLoginTime < 24 * 3600 * 1000) {
                return;
            } else {
                HLog.log(TAG, "sign over one day, replace");
            }
        }
        // Updated before the login result is known, so a failed login still resets the one-day
        // window.
        lastLoginTime = openTime;


        globalGroupId = groupId;
        HLog.log(TAG, "login userid: " + userid);
        TIMManager.getInstance().login(userid, userSig, new TIMCallBack() {
            @Override
            public void onSuccess() {
                HLog.log(TAG, "login succ, join groupId: " + groupId);
                // On success every group is quit and then rejoined: the global group via
                // quitGlobalGroup, and each stored user group via quitGroup2 with rejoin enabled.
                quitGlobalGroup();
                List<String> userSdkIds = (List<String>) Hawk.get("user_tim_group_list");
                if (userSdkIds != null) {
                    for (String sdkId : userSdkIds) {
                        quitGroup2(sdkId, true);
                    }
                }
            }

            @Override
            public void onError(int code, String desc) {
                HLog.log(TAG, "tim login failed. code: " + code + " errmsg: " + desc);

                // Only error code 6206 triggers a logout; every other failure is just logged.
                if (code == 6206) {
                    logoutIm();
                }
            }
        });
    }

    /**
     * Quit-then-join cycle for the global group; the join runs whether the quit succeeds or fails,
     * so a quit failure does not keep the user out of the group.
     */
    private void quitGlobalGroup() {
        TIMGroupManager.getInstance().quitGroup(globalGroupId, new TIMCallBack() {
            @Override
            public void onError(int code, String desc) {
                //错误码 code 和错误描述 desc，可用于定位请求失败原因
                //错误码 code 列表请参见错误码表
                HLog.log(TAG, "quit global err code = " + code + ", desc = " + desc);
                joinGlobalGroup();
            }

            @Override
            public void onSuccess() {
                HLog.log(TAG, "quit global success");
                joinGlobalGroup();
            }
        });
    }

    private void joinGlobalGroup() {
        TIMGroupManager.getInstance().applyJoinGroup(globalGroupId, "group global", new TIMCallBack() {
            @Override
            public void onError(int code, String desc) {
                //错误码 code 和错误描述 desc，可用于定位请求失败原因
                //错误码 code 列表请参见错误码表
                HLog.log(TAG, "join global err code = " + code + ", desc = " + desc);
            }

            @Override
            public void onSuccess() {
                HLog.log(TAG, "join global success");
            }
        });
    }

    /**
     * Sink for every bean built in handleMessage. This implementation returns false, and
     * handleMessage ignores the return value.
     */
    public boolean dispatchBean(IMSdkBean bean) {
        return false;
    }

    /**
     * Reads a "list" array of group names from the JSON and joins each new, non-empty name.
     * Membership is checked after every add, so a name repeated within one payload is added and
     * joined only once. A null object, a missing list or an empty list leaves jsGroups unchanged.
     */
    public void addJsGroups(JSONObject jsonObject) {
        if (jsonObject == null) return;

        JSONArray jsonArray = jsonObject.optJSONArray("list");
        if (jsonArray != null) {
            Gson gson = new Gson();
            List<JsGroupName> list = gson.fromJson(jsonArray.toString(), new TypeToken<List<JsGroupName>>() {
            }.getType());
            if (list != null && list.size() > 0) {
                if (jsGroups == null) {
                    jsGroups = new ArrayList<>();
                }
                for (JsGroupName jsGroupName : list) {
                    if (!containsJsGroup(jsGroupName.name) && !TextUtils.isEmpty(jsGroupName.name)) {
                        jsGroups.add(jsGroupName);
                        joinGroup(jsGroupName.name);
                    }
                }
            }
        }
    }

    /**
     * Linear search by name that treats a null or empty list as "not present"; an exception during
     * the scan is logged and reported as absent.
     */
    private boolean containsJsGroup(String groupName) {
        boolean isExist = false;
        try {
            if (jsGroups != null && jsGroups.size() > 0) {
                for (JsGroupName jsGroupName : jsGroups) {
                    if (TextUtils.equals(groupName, jsGroupName.name)) {
                        isExist = true;
                        break;
                    }
                }
            }
        } catch (Exception e) {
            HLog.log("cch", groupName + "isExistJsGroup Exception---isExist = " + false);
        }
        return isExist;
    }

    /**
     * Quits the groups named in the JSON "list" array and removes them from jsGroups; names not in
     * jsGroups are still quit.
     */
    public void removeJsGroupsFromJson(JSONObject jsonObject) {
        if (jsonObject == null) return;

        JSONArray jsonArray = jsonObject.optJSONArray("list");
        if (jsonArray != null) {
            Gson gson = new Gson();
            List<JsGroupName> list = gson.fromJson(jsonArray.toString(), new TypeToken<List<JsGroupName>>() {
            }.getType());
            quitJsGroups(list);
        }
    }

    public void quitAllJsGroups() {
        quitJsGroups(jsGroups);
    }

    /**
     * Iterates a copy because quitAllJsGroups passes jsGroups itself, which this loop shrinks.
     * Only the first entry with a matching name is removed for each name.
     */
    public void quitJsGroups(List<JsGroupName> list) {
        if (list != null && list.size() > 0) {
            for (JsGroupName jsGroupName : new ArrayList<>(list)) {
                if (!TextUtils.isEmpty(jsGroupName.name)) {
                    quitGroup2(jsGroupName.name, false);
                    if (jsGroups != null && jsGroups.size() > 0) {
                        int pos = -1;
                        for (int i = 0; i < jsGroups.size(); i++) {
                            if (TextUtils.equals(jsGroups.get(i).name, jsGroupName.name)) {
                                pos = i;
                                break;
                            }
                        }
                        if (pos >= 0) {
                            jsGroups.remove(pos);
                        }
                    }
                }
            }
        }
    }

    /**
     * Quits the group and, when isJoin is true, rejoins it after either callback, so a failed quit
     * still leads to a join attempt.
     */
    public void quitGroup2(final String groupId, final boolean isJoin) {
        TIMGroupManager.getInstance().quitGroup(groupId, new TIMCallBack() {
            @Override
            public void onError(int code, String desc) {
                //错误码 code 和错误描述 desc，可用于定位请求失败原因
                //错误码 code 列表请参见错误码表
                HLog.log("cch", groupId + "---quit global err code = " + code + ", desc = " + desc);
                if (isJoin) {
                    joinGroup(groupId);
                }
            }

            @Override
            public void onSuccess() {
                HLog.log("cch", groupId + "--quit global success");
                if (isJoin) {
                    joinGroup(groupId);
                }
            }
        });
    }

    public void joinGroup(final String groupId) {
        // The group id is also sent as the join request's reason text.
        TIMGroupManager.getInstance().applyJoinGroup(groupId, groupId, new TIMCallBack() {
            @Override
            public void onError(int code, String desc) {
                //错误码 code 和错误描述 desc，可用于定位请求失败原因
                //错误码 code 列表请参见错误码表
                HLog.log("cch", groupId + "---join global err code = " + code + ", desc = " + desc);
            }

            @Override
            public void onSuccess() {
                HLog.log("cch", groupId + "--join global success");
            }
        });
    }


    public void logoutIm() {
        IMManager.getInstance().logout();
    }

    /**
     * Nothing happens when the SDK reports status 3. The SDK logout waits for the global-group
     * quit callback, while the user-group and JS-group quits are issued right away and are not
     * awaited.
     */
    public void logout2() {
        LivingLog.e(TAG, "logout");
        // 3: 未登录
        if (TIMManager.getInstance().getLoginStatus() == 3) {
            return;
        }

        TIMGroupManager.getInstance().quitGroup(globalGroupId, new TIMCallBack() {
            @Override
            public void onError(int code, String desc) {
                //错误码 code 和错误描述 desc，可用于定位请求失败原因
                //错误码 code 列表请参见错误码表
                HLog.log(TAG, "quit global err code = " + code + ", desc = " + desc);
                logoutTim();
            }

            @Override
            public void onSuccess() {
                HLog.log(TAG, "quit global success");
                logoutTim();
            }
        });

        List<String> userSdkIds = (List<String>) Hawk.get("user_tim_group_list");
        if (userSdkIds != null) {
            for (String sdkId : userSdkIds) {
                quitGroup2(sdkId, false);
            }
        }

        if (jsGroups != null && jsGroups.size() > 0) {
            quitJsGroups(jsGroups);
            // Clearing and nulling the list means later messages from these groups no longer
            // classify as type 3, and the next addJsGroups starts from an empty list.
            jsGroups.clear();
            jsGroups = null;
        }
    }

    /**
     * Result is only logged; no local state is reset here.
     */
    private void logoutTim() {
        TIMManager.getInstance().logout(new TIMCallBack() {
            @Override
            public void onSuccess() {
                HLog.log(TAG, "logout onSuccess, quit: " + globalGroupId);
            }

            @Override
            public void onError(int code, String msg) {
                HLog.log(TAG, "logout failed. code: " + code + " errmsg: " + msg);
            }
        });
    }

    /**
     * Offset in ms subtracted from the device clock when stamping localTime; 0 when none is
     * stored.
     */
    public long getTimeDiff() {
        return PreferenceManager.getLong("LocalTimeDiff", 0L);
    }

    /**
     * Skips the call only when roomId equals the last successfully joined room. The field is set
     * on success, so two calls made before the first succeeds both send a join request. Success
     * posts a joinSuccess event; error 10015 shows a toast and posts joinFailed, and all other
     * errors are only logged.
     */
    public void joinRoom(final String roomId) {
        if (TextUtils.equals(roomId, this.roomId)) {
            return;
        }
        LivingLog.e(TAG, "joinRoom roomId: " + roomId);
        TIMGroupManager.getInstance().applyJoinGroup(roomId, "some reason", new TIMCallBack() {
            @Override
            public void onSuccess() {
                HLog.log(TAG, "joinRoom success");
                TimConnection.this.roomId = roomId;
                ProomNotifyEvent event = new ProomNotifyEvent();
                event.joinSuccess = true;
                event.roomId = roomId;
                EventBusManager.getInstance().getBus().post(event);
            }

            @Override//接口调用失败的回调函数
            public void onError(int code, String desc) {
                HLog.log(TAG, "joinRoom err code = " + code + ", desc = " + desc);
                if (code == 10015) {
                    HLog.log(TAG, "--->joinRoom onError code 10015");
                    ToastUtils.showToast(BaseApplication.getContext(), "未加入聊天室");
                    ProomNotifyEvent event = new ProomNotifyEvent();
                    event.joinFailed = true;
                    event.roomId = roomId;
                    EventBusManager.getInstance().getBus().post(event);
                }
            }
        });
    }

    /**
     * Quits the given room even if it is not the one recorded in roomId; the field is cleared only
     * after a successful quit.
     */
    public void exitRoom(String roomId) {
        // 房间号为空时不退出
        if (TextUtils.isEmpty(roomId)) {
            return;
        }

        LivingLog.e(TAG, "exitRoom roomId: " + roomId);
        TIMCallBack callBack = new TIMCallBack() {
            @Override
            public void onSuccess() {//成功
                HLog.log(TAG, "quit group succ");
                TimConnection.this.roomId = "";
            }

            @Override
            public void onError(int code, String desc) {//失败
                HLog.log(TAG, "exitRoom err code = " + code + ", desc = " + desc);
            }
        };

        TIMGroupManager.getInstance().quitGroup(roomId, callBack);
    }

}
