/*
 * Sets up the chatroom push connection and forwards chatroom operations to it. startPush applies
 * pull settings from preferences and builds the account config for either a guest or the logged-in
 * user. It then creates a ChatroomHelper kept in a static field, reports to the observer and
 * starts the helper. Join, quit, subscribe and send then go to that shared helper; until it exists
 * they only log, return -1 or return null. Those four calls are synchronized on the agent
 * instance, but startPush is not.
 */
package com.bralefen.push.core;

import android.text.TextUtils;

import com.engine.logfile.LogManagerLite;
import com.bralefen.comm.chatroom.CRLogger;
import com.bralefen.comm.chatroom.ChatroomHelper;
import com.bralefen.comm.chatroomresults.Result;
import com.bralefen.comm.common.LoggerBase;
import com.bralefen.comm.im.packet.Packet;
import com.bralefen.env.AppEnvLite;
import com.bralefen.manager.PreferenceManagerLite;
import com.bralefen.user.UserUtilsLite;
import com.bralefen.utils.LivingLog;
import com.bralefen.utils.SecurityUtils;
import com.bralefen.utils.Utils;
import com.bralefen.utils.youke.YoukeHelper;

import java.util.List;
import java.util.TreeMap;

public class BraleFenInitPushAgent implements InitPushAgent, ChatRoomAgent {

    private final String tag = BraleFenInitPushAgent.class.getSimpleName();

    private PushInitObserver pushInitObserver;
    /**
     * Static, so one helper is shared by all agent instances, and each successful startPush
     * replaces it.
     */
    private static ChatroomHelper chatroomHelper;

    /**
     * Package-private, so instances can be created only from within com.bralefen.push.core.
     */
    BraleFenInitPushAgent() {
    }

    @Override
    public void start() {
        startPush(false);
    }

    @Override
    public void stop() {
    }

    @Override
    public void release() {

    }

    @Override
    public boolean isEnabled() {
        return false;
    }

    @Override
    public void startPush(boolean youke) {
        BralefenPushUtils.applyPullMissConfig();
        // The pull-message switch comes from the preference chat_pull_message_switch, defaulting
        // to 7 when unset.
        BralefenPushUtils.applyPullMessageSwitch(PreferenceManagerLite.getInt("chat_pull_message_switch", 7));
        LoggerBase.setLogDir(LogManagerLite.getInstance().getLogDir());
        BraleFenPushConfig config = createPushConfig(youke);
        try {
            chatroomHelper = new ChatroomHelper(AppEnvLite.getContext(), config.getAccountInfo(),
                    DefaultClientConfig.CONFIG, BralefenPushUtils.buildDeviceInfo(),
                    new CRLogger.LoggerWriterCallback() {
                        @Override
                        public void write(String type, String msg) {
                            // Every helper log line is written under the CR category; the type
                            // argument is not recorded.
                            LogManagerLite.getInstance().writeLog("", "", 0, "CR", "tag:" + msg);

                        }
                    });
        } catch (Exception e) {
            // On failure the observer gets onInitFailed and then, below, onInitFinished as well,
            // and a helper left from an earlier successful start, if any, is still started.
            if (pushInitObserver != null) {
                pushInitObserver.onInitFailed(config);
            }
            LivingLog.logException(tag, e.getLocalizedMessage(), e);
        }

        if (pushInitObserver != null) {
            pushInitObserver.onInitFinished(config);
        }
        if (chatroomHelper != null) {
            chatroomHelper.start();
        }
    }

    @Override
    public void setPushInitObserver(PushInitObserver pushInitObserver) {
        this.pushInitObserver = pushInitObserver;
    }

    @Override
    public Object getConfig(boolean youke) {
        return createPushConfig(youke);
    }

    public BraleFenPushConfig createPushConfig(boolean youke) {
        // Guest mode uses the guest id as both user id and token, with no signature.
        if (youke)  {
            String deviceId = YoukeHelper.getGuestId();
            return new BraleFenPushConfig(deviceId, deviceId, null);
        }

        String uid = UserUtilsLite.getUserId();
        // A missing uid, or one shorter than 5 characters such as "1234", is replaced by the guest
        // id.
        if (TextUtils.isEmpty(uid) || uid.length() < 5) {
            uid = YoukeHelper.getGuestId();

        }
        String token = UserUtilsLite.getToken();
        if (TextUtils.isEmpty(token)) {
            // Without a token, the uid stands in as the token.
            token = uid;
        }
        String signature = UserUtilsLite.getTokenSignature();
        if(TextUtils.isEmpty(signature)){
            // An empty signature becomes null, so the config carries no signature rather than an
            // empty one.
            signature = null;
        }

        LivingLog.d(tag, "userid = " + uid);
        // Token and signature are logged only as hashes, while the uid and device id are logged as
        // they are.
        LivingLog.d(tag, "token = " + SecurityUtils.hash(token));
        LivingLog.d(tag, "tokenSignature = " + (signature == null ? null : SecurityUtils.hash(signature)));
        LivingLog.d(tag, "devicesid = " + Utils.getDeviceId());

        LogManagerLite.getInstance().log("push init : u=" + uid + " t=" + SecurityUtils.hash(token) + " d=" + Utils.getDeviceId());

        return new BraleFenPushConfig(uid, token, signature);
    }

    // Chat
    @Override
    synchronized public void subscribeChatroom(String chatroomId, boolean lowPriority) {
        if (chatroomHelper != null) {
            chatroomHelper.subscribe(chatroomId, lowPriority);
        } else {
            LivingLog.e(tag, "BraleFenInitPushAgent subscribeChatroom but mChatroomHelper is null");
        }
    }

    @Override
    synchronized public long joinChatroom(String chatroomId, TreeMap<String, String> pushParams) {
        if (chatroomHelper != null) {
            // joinChatroom and quitChatroom return the helper's result, or -1 when no helper
            // exists.
            return chatroomHelper.joinChatroom(chatroomId, pushParams);
        }
        LivingLog.e(tag, "BraleFenInitPushAgent joinChatroom but mChatroomHelper is null");
        return -1;
    }

    @Override
    synchronized public long quitChatroom(String chatroomId) {
        if (chatroomHelper != null) {
            return chatroomHelper.quitChatroom(chatroomId);
        }
        LivingLog.e(tag, "BraleFenInitPushAgent quitChatroom but mChatroomHelper is null");
        return -1;
    }

    @Override
    synchronized public List<Result> sendPacket(Packet packet) {
        if (chatroomHelper != null) {
            // Returns null, without logging, when no helper exists.
            return chatroomHelper.processPacket(packet);
        }
        return null;
    }
}
