/*
 * Singleton entry point of the chat SDK. It configures the long link once in init, records the
 * user and builds the managers in login, then fetches gateway addresses and logs into the long
 * link in connectIM. Long-link callbacks hand work to one single-thread executor: a status of 4
 * pulls messages from the last known ids, and each pushed packet is processed and then pulls again
 * from that packet's own last ids. Processing saves group messages, updates conversations and
 * fires listeners. mLogoutLock, set by destroy and cleared by login, stops pulls and processing
 * after destroy. A shared set of conversation ids, changed by join, kick and quit notices, diverts
 * group messages to notice dispatch only.
 */
package com.qihoo.qchat.agent;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.google.protobuf.nano.InvalidProtocolBufferNanoException;
import com.qihoo.qchat.chat.ChatManager;
import com.qihoo.qchat.chat.NewMessageListener;
import com.qihoo.qchat.config.GlobalConfig;
import com.qihoo.qchat.config.InitConfig;
import com.qihoo.qchat.conversation.ConversationManager;
import com.qihoo.qchat.group.QHGroupManager;
import com.qihoo.qchat.model.BizUser;
import com.qihoo.qchat.model.ConversationUpdateInfo;
import com.qihoo.qchat.model.Message;
import com.qihoo.qchat.model.NoticeMessageBody;
import com.qihoo.qchat.model.QChatCallback;
import com.qihoo.qchat.model.QChatConnectErrorCallback;
import com.qihoo.qchat.model.QHGroup;
import com.qihoo.qchat.net.longlink.LongLinkManager;
import com.qihoo.qchat.net.longlink.LonglinkCallback;
import com.qihoo.qchat.net.longlink.UserInfo;
import com.qihoo.qchat.proto.nano.Qchat;
import com.qihoo.qchat.saver.SaveExecutor;
import com.qihoo.qchat.user.UserManager;
import com.qihoo.qchat.util.Logger;
import com.qihoo.qchat.utils.CommonUtils;
import com.qihoo.qchat.utils.MessageUtils;
import com.qihoo.qchat.utils.TimerUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * QChat消息中心，总管所有接口入口
 *
 */
public class QChatAgent {

    private final String TAG = "QChatAgent";
    /**
     * Created lazily by getInstance; login passes this field, not this, to every manager
     * constructor.
     */
    private static QChatAgent mInstance;
    /**
     * Set by init and cleared by destroy; login and connectIM do nothing while it is false.
     */
    private boolean mInited = false;
    /**
     * A non-empty value is what isLogined tests; destroy resets it to null.
     */
    private String mCurUserId = null;
    /**
     * Ids of the last pull that was sent; receiveMsg skips a request equal to it, and a status of
     * 4 resets it to null so a reconnect always pulls again.
     */
    private Qchat.MsgIds mLastMsgIds;
    /**
     * Stored by connectIM even when the token is empty; onLonglinkLoginStatus calls it when the
     * long link reports action 1.
     */
    private QChatConnectErrorCallback mLoginErrorCallback;

    /**
     * Rebuilt on each login and destroyed by destroy.
     */
    protected SaveExecutor mSaveExecutor = null;
    /**
     * One thread, so pulls, pushed-packet processing and asyncRun tasks run strictly in the order
     * they are queued; destroy does not shut it down.
     */
    protected ExecutorService mExecutor = Executors.newSingleThreadExecutor();

    /**
     * These managers stay null until login builds them, so their getters return null before then.
     */
    protected UserManagerImpl mUserMgr;
    protected ChatManagerImpl mChatMgr;
    protected ConversationManagerImpl mConversationMgr;
    protected QHGroupManagerImpl mGroupMgr;
    protected ContactsManagerImpl mContactsMgr;

    /**
     * True from destroy until the next login; the callbacks check it both before queuing work and
     * again inside the queued task.
     */
    private boolean mLogoutLock = false;

    /**
     * Conversations whose group messages are diverted to notice dispatch; each access synchronizes
     * on the set itself.
     */
    private HashSet<Long> mFilterConversationIds = new HashSet<Long>();

    public static QChatAgent getInstance() {
        if (mInstance == null) {
            mInstance = new QChatAgent();
        }
        return mInstance;
    }

    public QChatAgent() {
    }

    public Context getAppContext() {
        return GlobalConfig.appContext;
    }

    /**
     * 初始化IM
     *
     * @param context
     * @param config
     */
    public synchronized void init(Context context, InitConfig config) {
        // Null arguments are ignored and leave mInited unchanged.
        if (context == null || config == null) {
            return;
        }
        // A second init after success neither reconfigures the long link nor replaces the stored
        // config, though mInited is still set.
        if (!mInited) {
            GlobalConfig.appContext = context.getApplicationContext();
            String dir = config.logDirPath;
            LongLinkManager.doInit(GlobalConfig.appContext, dir, new MarsLonglinkCallback());
            // Empty gateway lists; connectIM later supplies the real or built-in addresses.
            LongLinkManager.config(new String[0], new String[0], new int[0]);
            LongLinkManager.enableConsoleLog(GlobalConfig.isLog);
            GlobalConfig.setInitConfig(config);
        }
        mInited = true;
    }

    /**
     * 判断是否已进行过初始化
     *
     * @return
     */
    public synchronized boolean isInited() {
        return mInited;
    }

    /**
     * 登陆IM
     *
     * @param userId 用户ID，用户应用中的ID
     */
    public synchronized void login(String userId) {
        Logger.i(TAG, "login start");
        if (!isInited()) {
            return;
        }
        if (TextUtils.isEmpty(userId)) {
            return;
        }
        // A login for another user while one is logged in is ignored; destroy must run first.
        if (isLogined()) {
            return;
        }
        // Cleared here so connectIM and the long-link callbacks work again after a destroy.
        mLogoutLock = false;
        Logger.i(TAG, "login mLogoutLock:" + mLogoutLock);
        mCurUserId = userId;
        mSaveExecutor = new SaveExecutor();
        // Managers are rebuilt on every login, so references taken from the getters before destroy
        // are not the current ones.
        mUserMgr = new UserManagerImpl(mInstance);
        mChatMgr = new ChatManagerImpl(mInstance);
        mGroupMgr = new QHGroupManagerImpl(mInstance);
        mContactsMgr = new ContactsManagerImpl(mInstance);
        mConversationMgr = new ConversationManagerImpl(mInstance);
    }

    /**
     * 判断用户是否已登陆
     *
     * @return
     */
    public synchronized boolean isLogined() {
        return !TextUtils.isEmpty(mCurUserId);
    }

    /**
     * 当前登陆用户
     *
     * @return
     */
    public synchronized String getUserId() {
        // Returns the text "null" instead of null, so doLoginLongLink sends that text as the user
        // id and the equals call in checkFilterNormalConversation cannot throw.
        if (mCurUserId == null) return "null";
        return mCurUserId;
    }

    public boolean isInvalidUserId(String id) {
        // True for the default id from GlobalConfig and for null or empty text.
        return GlobalConfig.DEFAULT_USER_ID.equals(id) || TextUtils.isEmpty(id);
    }

    /**
     * 是否进入调试模式，开启后控制台会打印一些调试信息
     *
     * @param isDebug 是否调试模式
     */
    public void setDebugMode(boolean isDebug) {
        Log.d(TAG, "setDebugMode, isDebug:" + isDebug);
        GlobalConfig.isDebug = isDebug;
        // Console logging stays on if either the config log flag or debug mode is set.
        LongLinkManager.enableConsoleLog(GlobalConfig.isLog || isDebug);
    }

    /**
     * 设置SDK前后台状态，用于区别长连接的推送策略
     *
     * @param onForeground 是否前台
     */
    public void onForeground(boolean onForeground) {
        Logger.i(TAG, "onForeground, isForeground:" + onForeground);
        LongLinkManager.onForeground(onForeground);
    }

    /**
     * 获取ChatManager，在 init()和login(id)成功后调用才有效
     *
     * @return ChatManager
     */
    public ChatManager getChatManager() {
        return mChatMgr;
    }

    /**
     * 获取QHGroupManager，在 init()和login(id)成功后调用才有效
     *
     * @return QHGroupManager
     */
    public QHGroupManager getQHGroupManager() {
        return mGroupMgr;
    }

    /**
     * 获取ConversationManager，在 init()和login(id)成功后调用才有效
     *
     * @return ConversationManager
     */
    public ConversationManager getConversationManager() {
        return mConversationMgr;
    }

    /**
     * 获取UserManager，在 init()和login(id)成功后调用才有效
     *
     * @return UserManager
     */
    public UserManager getUserManager() {
        return mUserMgr;
    }

    /**
     * 销毁IM实例
     */
    public synchronized void destroy() {
        // Set first so that callbacks and queued tasks arriving while teardown runs return early.
        mLogoutLock = true;
        Logger.i(TAG, "destroy mLogoutLock :" + mLogoutLock);
        LongLinkManager.doLogout();
        if (mChatMgr != null) mChatMgr.destroy();
        if (mConversationMgr != null) mConversationMgr.destroy();
        if (mGroupMgr != null) mGroupMgr.destroy();
        if (mUserMgr != null) mUserMgr.destroy();
        if (mSaveExecutor != null) mSaveExecutor.destroy();
        GlobalConfig.destroy();
        mCurUserId = null;
        // Clearing mInited means init must be called again, which repeats the long-link setup.
        mInited = false;
    }

    /**
     * Synchronized on the agent, which is also what onLonglinkLoginStatus locks when it resets
     * mLastMsgIds. If a push carries the same last ids as the previous pull, no further request is
     * sent, which ends the paging chain.
     */
    private synchronized void receiveMsg(Qchat.MsgIds lastMsgIds) {
        Logger.i(TAG, "receiveMsg " + " compare start mLastMsgIds:" + mLastMsgIds + ", lastMsgIds:" + lastMsgIds);
        // 剔除重复的，开始拉取下一页消息
        boolean same = MessageUtils.compare(mLastMsgIds, lastMsgIds);
        if (same) {
            return;
        }
        Logger.i(TAG, "receiveMsg " + " compare end");

        // Recorded before sending, so a second callback with the same ids is dropped even if the
        // first request has not been answered yet.
        mLastMsgIds = lastMsgIds;

        Qchat.GetMsgReq getMsgReq = new Qchat.GetMsgReq();
        if (lastMsgIds == null) {
            // Null ids become an empty MsgIds object, sending a request with no starting ids.
            getMsgReq.msgIds = new Qchat.MsgIds();
        } else {
            getMsgReq.msgIds = lastMsgIds;
        }

        Logger.i(TAG, "receiveMsg msgIds, group:" + getMsgReq.msgIds.group + ", private:" + getMsgReq.msgIds.private_ + ", system:" + getMsgReq.msgIds.system);
        getMsg(getMsgReq);
    }

    private void getMsg(Qchat.GetMsgReq getMsgReq) {
        // Wraps the request in a packet of type 19, serializes it with nano protobuf and sends it
        // over the long link; the answer comes back through onLonglinkGetMsg.
        Qchat.Packet packet = new Qchat.Packet();
        packet.msgType = 19;
        packet.req = new Qchat.Request();
        packet.req.getMsgReq = getMsgReq;
        LongLinkManager.getMsg(Qchat.Packet.toByteArray(packet));
    }


    /**
     * 长连接登陆
     *
     * @param token
     */
    public void connectIM(final String token, boolean firstLogin, QChatConnectErrorCallback errorCallback) {
        // When not initialized, errorCallback receives code -999.
        if (!checkIsInit(errorCallback)) {
            return;
        }
        // After destroy this returns silently; the callback is not stored or called.
        if (mLogoutLock) {
            return;
        }

        final InitConfig lastInitConfig = GlobalConfig.getInitConfig();
        if (lastInitConfig == null) {
            Logger.i(TAG, "connectIM initConfig is null");
            return;
        }

        // Stored before the token check, so an empty token still replaces the previous callback.
        mLoginErrorCallback = errorCallback;
        if (TextUtils.isEmpty(token)) {
            return;
        }
        // Asks the dispatcher for gateway data asynchronously; success passes the JSON on, while
        // an error in debug mode stops here without logging in.
        new Dispatcher().getData(firstLogin, lastInitConfig.appID, lastInitConfig.deviceID, new DispatcherDataCallback() {
            @Override
            public void onSuccess(JSONObject data) {
                doLoginLongLink(token, data);
            }

            @Override
            public void onError(int code, String errmsg) {
                Logger.i(TAG, "login Dispatcher error:" + code + ", errmsg:" + errmsg);
                // when is debug, not need callback error if Dispatcher error
                if (GlobalConfig.isDebug) {
                    return;
                }
                // Null data makes setLongLinkConfig fail, so the built-in gateway lists are used.
                doLoginLongLink(token, null);
            }
        });
    }

    private void doLoginLongLink(String token, JSONObject data) {
        Logger.i(TAG, " doLoginLongLink");
        // In debug mode a failure keeps whatever config the long link already has, such as the
        // empty lists from init.
        boolean success = setLongLinkConfig(data);

        if (!success) {
            if (!GlobalConfig.isDebug) {
                // 使用内置的默认网关地址
                Logger.i(TAG, " doLoginLongLink security ip");
                LongLinkManager.config(new String[]{"203.0.113.1", "203.0.113.2"},
                        new String[]{"203.0.113.3", "203.0.113.4", "203.0.113.5"},
                        new int[]{80, 443});
            }
        }

        InitConfig lastInitConfig = GlobalConfig.getInitConfig();
        if (lastInitConfig == null) {
            Logger.i(TAG, "doLoginLongLink initConfig is null");
            return;
        }

        Logger.i(TAG, "LongLink login, app_id:" + lastInitConfig.appID + ", dev_id:" + lastInitConfig.deviceID + ", user_id:" + getUserId());
        UserInfo user = new UserInfo();
        user.app_id = lastInitConfig.appID;
        user.dev_id = lastInitConfig.deviceID;
        user.user_id = getUserId();
        user.token = token;
        user.dev_type = GlobalConfig.longLinkDevType;
        user.sdk_ver = GlobalConfig.longLinkSDKVersion;
        // The link is marked active only when the user has at least one normal group; before login
        // mGroupMgr is null and this counts 0.
        int groups = mGroupMgr != null ? mGroupMgr.getAllNormalGroupCount() : 0;
        boolean isActive = groups > 0;
        LongLinkManager.onActive(isActive);
        LongLinkManager.doLogin(user);
    }

    /**
     * Returns false for null data, for any of the three arrays missing, or for any exception.
     * Empty arrays still pass: master ["a"], slave [] and ports [80] give config(["a"], [], [80])
     * and true. optInt yields 0 for a port that is not a number.
     */
    private boolean setLongLinkConfig(JSONObject data) {
        if (data == null) {
            return false;
        }

        try {
            Logger.i(TAG, " setLongLinkConfig data:" + data.toString());
            JSONArray mip = data.optJSONArray("gateway_master_ips");
            JSONArray sip = data.optJSONArray("gateway_slave_ips");
            JSONArray ports = data.optJSONArray("gateway_ports");

            if (mip == null || sip == null || ports == null) {
                return false;
            }

            String[] mips = new String[mip.length()];
            for (int i = 0; i < mip.length(); i++) {
                mips[i] = mip.optString(i);
            }

            String[] sips = new String[sip.length()];
            for (int i = 0; i < sip.length(); i++) {
                sips[i] = sip.optString(i);
            }

            int[] iports = new int[ports.length()];
            for (int i = 0; i < ports.length(); i++) {
                iports[i] = ports.optInt(i);
            }

            LongLinkManager.config(mips, sips, iports);
        } catch (Throwable e) {
            return false;
        }
        return true;
    }

    /**
     * The result only reports whether the array has entries; doMsgResponse uses it to decide
     * whether to notify.
     */
    private boolean doPrivateMsgResponse(Qchat.Msg[] msgs) {
        if (msgs == null || msgs.length == 0) {
            return false;
        }
        return true;
    }

    /**
     * Returns false only for a null or empty array. lastMsgTime takes the sendTime of the final
     * element only, compared with the stored value.
     */
    private boolean doGroupMsgResponse(Qchat.Msg[] msgs) {
        if (msgs == null || msgs.length == 0) {
            return false;
        }
        GlobalConfig.lastMsgTime = Math.max(GlobalConfig.lastMsgTime, msgs[msgs.length - 1].sendTime);

        long selfId = CommonUtils.str2long(QChatAgent.getInstance().getUserId());
        List<Message> saveList = new ArrayList<>();
        List<Message> noticeList = new ArrayList<>();

        HashMap<Long, BizUser> bizUserHashMap = new HashMap<>();
        HashMap<Long, ConversationUpdateInfo> conversationMap = new HashMap<>();

        for (Qchat.Msg msg : msgs) {
            if (msg == null) {
                continue;
            }
            Message message = MessageUtils.getMessage(msg, Message.ChatType.GroupChat);
            long conversationId = message.getConversationId();
            // Filtered messages go only to the notice list; they are not saved and do not change
            // counts.
            if (checkFilterNormalConversation(message)) {
                noticeList.add(message);
                continue;
            }
            // One update record per conversation, so a batch updates each conversation once.
            ConversationUpdateInfo updateInfo = conversationMap.get(conversationId);
            if (updateInfo == null) {
                updateInfo = new ConversationUpdateInfo(conversationId);
                conversationMap.put(conversationId, updateInfo);
            }

            // notice message
            if (Message.Type.NOTICE == message.getType()) {
                updateInfo.addNotice(message);
                noticeList.add(message);
            }

            // normal message
            if (MessageUtils.canSaveDBMsg(message)) {
                // 保存用户信息
                BizUser messageUser = message.getFrom();
                // Only senders with a nickname are kept, and a later message from the same id
                // replaces the earlier entry.
                if (messageUser != null && !TextUtils.isEmpty(messageUser.getNickname())) {
                    bizUserHashMap.put(messageUser.getId(), messageUser);
                }
                // 正在监听的会话，消息直接标记为已读
                if (mChatMgr.isListeningNewMsg(conversationId)) {
                    message.setReadType(Message.ReadType.READ);
                }
                saveList.add(message);

                updateInfo.updateLastMsg(message);
                // Counts add up per message: three unread messages in conversation 7 raise its
                // unread count by three, then one updateNormalConversation call applies all of
                // them.
                if (MessageUtils.isUnreadMsg(message)) {
                    updateInfo.incUnreadCount();
                }
                if (MessageUtils.isAtMeMsg(message, selfId)) {
                    updateInfo.incAtMeCount();
                }
            }
        }

        // 存储用户信息
        TimerUtils.start("doGroupMsgResponse -- updateBizUser");
        // Users are stored before messages and messages before conversations, so listeners fired
        // at the end see stored data.
        mUserMgr.updateBizUser(conversationMap.keySet(), bizUserHashMap.values());
        TimerUtils.stop();

        // 存储消息
        TimerUtils.start("doGroupMsgResponse -- saveMessageList");
        List<Message> addMsgList = mChatMgr.saveMessageList(saveList);
        TimerUtils.stop();

        // 更新SessionList
        TimerUtils.start("doGroupMsgResponse -- updateNormalConversation");
        for (ConversationUpdateInfo info : conversationMap.values()) {
            mConversationMgr.updateNormalConversation(info);
        }
        TimerUtils.stop();

        //触发通知
        mChatMgr.dispatchNewMessageListener(NewMessageListener.FilterType.Group, addMsgList);
        for (Message message : noticeList) {
            mGroupMgr.dispatchGroupNoticeChangeListener(message);
        }

        return true;
    }

    /**
     * Like the private handler, it only reports whether the array has entries.
     */
    private boolean doSystemMsgResponse(Qchat.Msg[] msgs) {
        if (msgs == null || msgs.length <= 0) {
            return false;
        }

        return true;
    }

    /**
     * Handlers run in the order private, group, system. One notification follows if any of them
     * returned true; for example, two group messages and no private ones give one
     * conversation-list change.
     */
    private void doMsgResponse(Qchat.PushMsg pushMsg) {
        if (pushMsg == null) {
            return;
        }
        boolean privateSaved = doPrivateMsgResponse(pushMsg.privateMsg);
        Logger.i(TAG, "msg doMsgResponse privateSaved : " + privateSaved);
        TimerUtils.start("doGroupMsgResponse");
        boolean groupSaved = doGroupMsgResponse(pushMsg.groupMsg);
        TimerUtils.stop();
        Logger.i(TAG, "msg doMsgResponse groupSaved:" + groupSaved);
        boolean systemSaved = doSystemMsgResponse(pushMsg.systemMsg);
        Logger.i(TAG, "msg doMsgResponse systemSaved:" + systemSaved);
        if (privateSaved || groupSaved || systemSaved) {
            notifyConversationListChanged();
        }
    }

    protected void notifyConversationListChanged() {
        // 触发会话列表更新
        mConversationMgr.dispatchConversationChangedListener(null);
    }

    /**
     * Reports -999 "sdk not init" to the callback when one is given; returns whether init has run.
     */
    private boolean checkIsInit(QChatCallback callback) {
        if (!isInited()) {
            if (callback != null) {
                callback.onError(-999, "sdk not init");
            }
            Logger.i(TAG, "need init()");
            return false;
        }
        return true;
    }

    /**
     * 获取网络log文件路径
     *
     * @return
     */
    public String getLogFilename() {
        return LongLinkManager.getLogFilename();
    }

    /**
     * Null ids are ignored; the set is locked while it is changed.
     */
    protected void addFilterConversationId(Long conversationId) {
        if (conversationId == null) {
            return;
        }
        synchronized (mFilterConversationIds) {
            if (mFilterConversationIds == null) {
                mFilterConversationIds = new HashSet<Long>();
            }
            mFilterConversationIds.add(conversationId);
        }
    }
    protected void removeFileterConversationId(Long conversationId) {
        if (conversationId == null) {
            return;
        }
        synchronized (mFilterConversationIds) {
            if (mFilterConversationIds == null) {
                mFilterConversationIds = new HashSet<Long>();
            }
            mFilterConversationIds.remove(conversationId);
        }
    }

    /**
     * True means the message is diverted to notice dispatch and skipped for saving and counting.
     * Ids of 0 or less are never filtered. A JOIN by this user removes the conversation from the
     * set, so the notice itself passes. A KICK aimed at this user adds it and returns false, so
     * that notice is still processed, while kicks of others return true. QUIT always returns true
     * and adds the id when aimed at this user; APPLY_JOIN_GROUP always returns true. After a kick
     * from conversation 5, later messages in 5 are diverted until this user's JOIN notice arrives.
     */
    private boolean checkFilterNormalConversation(Message message) {
        if (message == null) {
            return false;
        }
        long conversationId = message.getConversationId();
        if(conversationId <= 0) {
            return false;
        }
        if (Message.Type.NOTICE == message.getType()) {
            try {
                // A body that is not a NoticeMessageBody, or any failure reading it, falls through
                // to the plain set lookup.
                NoticeMessageBody noticeBody = (NoticeMessageBody) message.getBody();
                QHGroup.Action action = noticeBody.getAction();
                if (QHGroup.Action.JOIN == action ) {
                    if (getInstance().getUserId().equals(noticeBody.getOperatorId())) {
                        synchronized (mFilterConversationIds) {
                            if (mFilterConversationIds != null) {
                                mFilterConversationIds.remove(conversationId);
                            }
                        }
                    }
                } else if ( QHGroup.Action.KICK == action) {
                    if (noticeBody.isToMe()) {
                        synchronized (mFilterConversationIds) {
                            if (mFilterConversationIds == null) {
                                mFilterConversationIds = new HashSet<Long>();
                            }
                            mFilterConversationIds.add(conversationId);
                        }
                        return false;
                    } else {
                        return true;
                    }

                } else if ( QHGroup.Action.QUIT == action) {
                    if (noticeBody.isToMe()) {
                        synchronized (mFilterConversationIds) {
                            if (mFilterConversationIds == null) {
                                mFilterConversationIds = new HashSet<Long>();
                            }
                            mFilterConversationIds.add(conversationId);
                        }
                    }
                    return true;
                } else if (QHGroup.Action.APPLY_JOIN_GROUP == action) {
                    return true;
                }
            } catch (Throwable th) {
                //异常情况下，取到为null的情况，不进行过滤操作
            }
        }
        // Other messages, and JOIN notices, are filtered only by membership in the set.
        synchronized (mFilterConversationIds) {
            if (mFilterConversationIds == null || mFilterConversationIds.isEmpty()) {
                return false;
            }
            if (mFilterConversationIds.contains(conversationId)) {
                return true;
            } else {
                return false;
            }
        }
    }

    public void asyncRun(Runnable runnable) {
        // Shares the message thread, so the task runs after any packet processing already queued.
        mExecutor.execute(runnable);
    }

    /**
     * Registered with the long link in init; every handler checks mLogoutLock before queuing work.
     */
    class MarsLonglinkCallback implements LonglinkCallback {
        public MarsLonglinkCallback() {
        }

        @Override
        public void onLonglinkLoginStatus(int action, int st, int errType, int errCode, String errMsg) {
            Logger.i(TAG, "onLonglinkLoginStatus, st:" + st + ", action:" + action + ", errType:" + errType + ", errMsg:" + errMsg);
            if (action == 1) {
                Logger.i(TAG, "onLonglinkLoginStatus action:" + action);
                if (mLoginErrorCallback != null) {
                    mLoginErrorCallback.onError(action, "need reinit");
                }
                return;
            }

            if (st == 4) {
                if (mLogoutLock) {
                    return;
                }

                synchronized (QChatAgent.this) {
                    // Locked on the agent because receiveMsg reads and writes this field under the
                    // same monitor.
                    mLastMsgIds = null;
                }
                mExecutor.execute(new Runnable() {
                    @Override
                    public void run() {
                        // Checked again because destroy may run between queuing and execution.
                        if (mLogoutLock) {
                            return;
                        }
                        receiveMsg(MessageUtils.getLastMsgIds());
                    }
                });
            }
        }

        @Override
        public void onLonglinkGetMsg(int method, byte[] responseData) {
            Logger.i(TAG, "onLonglinkGetMsg cmd " + method);
            if (method != 20) {
                return;
            }

            if (mLogoutLock) {
                Logger.i(TAG, "onLonglinkGetMsg mLogoutLock :" + mLogoutLock);
                return;
            }

            try {
                final Qchat.Packet msg = Qchat.Packet.parseFrom(responseData);
                Logger.i(TAG, msg.resp.pushMsg.toString());
                mExecutor.execute(new Runnable() {
                    @Override
                    public void run() {
                        if (mLogoutLock) {
                            return;
                        }
                        // Processing runs before the next pull is requested, so pages are stored
                        // in order on the single thread.
                        doMsgResponse(msg.resp.pushMsg);
                        receiveMsg(msg.resp.pushMsg.lastMsgIds);
                    }
                });
            } catch (InvalidProtocolBufferNanoException e) {
                e.printStackTrace();
            }
        }
    }
}
