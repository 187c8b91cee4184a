/*
 * Sends chat messages one at a time from the chat manager's queue of unsent messages.
 * send(message, callback) first saves the message through ChatManager.sendMessage. On success it
 * registers a one-shot send callback under the message's local id and starts the chain. The chain
 * fetches the next unsent message after a given id. Text and @ messages go straight to the server.
 * Image messages first get an upload token, upload the local thumbnail file, then fetch a download
 * URL before the server send. Every outcome, success or failure, moves the chain on from that
 * message's id. Status listeners are kept by trace id, and results are copied back onto the
 * caller's message object.
 */
package com.qihoo.qchatkit.agent;

import android.text.TextUtils;

import com.qihoo.qchat.agent.QChatAgent;
import com.qihoo.qchat.chat.ChatManager;
import com.qihoo.qchat.config.GlobalConfig;
import com.qihoo.qchat.model.Contact;
import com.qihoo.qchat.model.ImageMessageBody;
import com.qihoo.qchat.model.Message;
import com.qihoo.qchat.model.QChatCallback;
import com.qihoo.qchat.s3.upload.LiveCloudUpload;
import com.qihoo.qchat.s3.upload.OnUploadListener;
import com.qihoo.qchat.s3.upload.utils.UploadError;
import com.qihoo.qchat.util.Logger;
import com.qihoo.qchat.utils.CommonUtils;

import java.io.File;
import java.util.HashMap;
import java.util.List;

import org.json.JSONObject;

class MsgSender {
    private static String TAG = "MsgSender";
    private static MsgSender mInstance = null;
    private static ChatManager mChatMgr;
    /**
     * Set while a chain is running and cleared only when a query finds no unsent message;
     * sendMessage() returns early while it is set, so at most one chain runs.
     */
    private static boolean isSending = false;

    /**
     * Status listeners keyed by trace id; a later send with the same trace id replaces the earlier
     * listener.
     */
    private static HashMap<String, QChatKitAgent.MsgStatusCallback> mStatusCallbackMap = new HashMap<>();
    /**
     * One-shot callbacks keyed by local message id, created lazily and removed when used.
     */
    private HashMap<Long/*msgid*/, MsgSendCallback> mSendCallbackMap = null;

    interface MsgSendCallback{
        void onSuccess(Message msg);
        void onError(Message msg, int code, String msgInfo);
    }

    public static MsgSender getInstance(){
        if(null == mInstance){
            mInstance = new MsgSender();
        }
        return mInstance;
    }
    static class S3Config {
        /**
         * 5 * 60 = 300 and 240 * 60 * 60 = 864000, passed as the expire arguments of the upload
         * and download URL requests.
         */
        public static int UploadTokenExpireTime = 5 * 60;
        public static int DownloadUrlExpireTime = 240 * 60 * 60;
        public static class UploadType {
            public static final int IMAGE = 1;
            public static final int VIOCE = 2;
            public static final int VIDEO = 3;
        }
    }

    /**
     * Null, SUCCESS and SENDING messages are ignored, and FAIL ones go through only when marked
     * for resend. A new CREATE message becomes LOCAL_SAVED before saving.
     */
    public void send(Message message, QChatKitAgent.MsgStatusCallback callback) {
        if (message == null) {
            return;
        }
        // Every private step uses mChatMgr, so this lazy fetch on the first send must happen
        // before the chain can run.
        if (mChatMgr == null) {
            mChatMgr = QChatAgent.getInstance().getChatManager();
        }

        Message.Status status = message.getStatus();
        if (Message.Status.SUCCESS == status || Message.Status.SENDING == status) {
            return;
        } else if (Message.Status.FAIL == status && !message.getIsResend()) {
            return;
        }
        if(null != callback) {
            mStatusCallbackMap.put(message.getTraceId(), callback);
        }

        if (Message.Status.CREATE == status) {
            message.setStatus(Message.Status.LOCAL_SAVED);
        }
        message.setReadType(Message.ReadType.READ);

        send(message);
    }

    private void send(final Message message) {
        // Only used in the log line below.
        String sendType = message.getIsResend() ? "updateMsg" : "saveMsg";
        Logger.i(TAG, "dbgmsg sendMsgInBackground SDK " + sendType + " b4 , traceId :" + message.getTraceId() + ", to:" + message.getTo().getId() + ", status:" + message.getStatus().getValue());
        mChatMgr.sendMessage(message, new QChatCallback<com.qihoo.qchat.model.Message>() {
            @Override
            public void onSuccess(final Message msg) {
                Logger.i(TAG, "dbgmsg sendMessage onSuccess msg : " + ((msg != null) ? msg: "null"));
                if (msg == null) {
                    return;
                }
                // The save callback may report a different message; only the one sent here
                // continues.
                if (message.getMsgId() != msg.getMsgId()) {
                    return;
                }
                // Progress 5 marks "saved locally". Token (10), upload (10 to 90), download URL
                // (95) and server success (100) follow.
                message.setSendProgress(5);
                onStatusCallback(message);
                doSend(msg.getMsgId());
            }

            @Override
            public void onError(int errorCode, String errorMsg) {
                Logger.i(TAG, "dbgmsg sendMessage onError code : " + errorCode + ", error:" + errorMsg + ", traceId :" + message.getTraceId());
                // A failed save is stored as FAIL, and the chain is still pumped so other queued
                // messages are not held up.
                message.setStatus(Message.Status.FAIL);
                mChatMgr.updateMessage(message, null);
                onStatusCallback(message);
                sendMessage();
            }

            private void doSend(long msgId) {
                registerCallback(msgId);
                sendMessage();
            }

            // Links the chain's result for this id back to the caller's object. On success it
            // copies server id, status, read type and progress, then notifies the status listener.
            private void registerCallback(final long msgId){
                MsgSender.this.registerSendCallback(msgId, new MsgSendCallback() {
                    @Override
                    public void onSuccess(final Message msg){
                        if(null == msg) {
                            return;
                        }
                        if (message.getMsgId() != msg.getMsgId()) {
                            return;
                        }
                        message.setMsgSvrId(msg.getMsgSvrId());
                        message.setStatus(msg.getStatus());
                        message.setReadType(msg.getReadType());
                        message.setSendProgress(msg.getSendProgress());
                        // A message time of 0 is never copied. In that case the local time is kept.
                        if (msg.getMsgTime() > 0){
                            message.setMsgTime(msg.getMsgTime());
                        }
                        onStatusCallback(message);
                    }
                    @Override
                    public void onError(final Message msg, int code, String error){
                        if(null == msg) {
                            return;
                        }
                        if (message.getMsgId() != msg.getMsgId()) {
                            return;
                        }
                        message.setStatus(msg.getStatus());
                        message.setReadType(msg.getReadType());
                        onStatusCallback(message);
                    }
                });
            }
        });
    }

    private void sendMessage(){
        Logger.i(TAG, "dbgmsg sendMessage isSending : " + isSending);
        if(isSending) {
            return;
        }
        sendMessage(0);
    }
    /**
     * Asks for at most one unsent message, passing the id just handled, or 0 when a chain starts.
     */
    private void sendMessage(long msgid){
        isSending = true;
        List<Message> list = mChatMgr.queryUnSendMessage(msgid, 1);
        Logger.i(TAG, "dbgmsg sendMessage list size: " + ((list != null) ? list.size() : 0));
        if(null == list || list.isEmpty()) {
            isSending = false;
            return;
        }
        final Message msg = list.get(0);
        Message.Type type = msg.getType();
        Message.Status status = msg.getStatus();

        if (Message.Type.IMAGE == type) {
            // An image already marked UPLOADED_FILE, such as a resend whose upload finished
            // earlier, skips the token and upload steps.
            if (Message.Status.UPLOADED_FILE == status) {
                doSendMessage(msg);
            } else {
                getToken(msg);
            }
        } else if (Message.Type.TXT == type || Message.Type.AT == type) {
            doSendMessage(msg);
        } else {
            // Other message types are failed, which also moves the chain on.
            onFailCallback(msg);
        }
    }

    private void doSendMessage(final Message msg) {
        if (msg == null) {
            Logger.i(TAG, "dbgmsg doSendMessage msg: null");
            // With no message to send, the chain restarts its query from id 0.
            sendMessage(0);
            return;
        }
        Logger.i(TAG, "dbgmsg doSendMessage msg: " + msg);
        // SENDING is set only in memory here; the database copy is updated once the outcome is
        // known.
        msg.setStatus(Message.Status.SENDING);
        QChatKitAgent.sendMsgToServer(msg, new QChatCallback<String>() {
            @Override
            public void onSuccess(String res) {
                Logger.i(TAG, "dbgmsg doSendMessage onSuccess res: " + res);
                boolean accepted = false;
                // A response with an "error" key fails with that code; for example, {"error":5}
                // calls onError(5, "server error"). Otherwise the server id and a positive "ts"
                // time are taken.
                try {
                    JSONObject jsonObject = new JSONObject(res);
                    if (jsonObject.has("error")) {
                        onError(jsonObject.optInt("error"), "server error");
                    } else {
                        msg.setMsgSvrId(jsonObject.optLong("msgid"));
                        long ts = jsonObject.optLong("ts");
                        if (ts > 0) {
                            msg.setMsgTime(ts);
                        }
                        accepted = true;
                    }
                } catch (Throwable e) {
                    // onSuccess runs after this block, so a throw from the listener or the next
                    // send is not routed through onError.
                    onError(-1, "doSendMessage res json parse failed");
                }
                if (accepted) {
                    onSuccess(msg);
                }
            }

            @Override
            public void onError(int errno, String errmsg) {
                Logger.i(TAG, "dbgmsg doSendMessage onError errno: " + errno + ",errmsg:" + errmsg);
                onError(msg, errno, errmsg);
            }

            // Records the message time in GlobalConfig.lastMsgTime, stores SUCCESS at 100 percent,
            // fires the one-shot callback, then queries the next message after this id.
            void onSuccess(Message message) {
                GlobalConfig.lastMsgTime = message.getMsgTime();
                message.setStatus(Message.Status.SUCCESS);
                message.setSendProgress(100);
                mChatMgr.updateMessage(message, null);
                MsgSendCallback callback = getCallback();
                if(null != callback){
                    callback.onSuccess(message);
                }
                sendMessage(message.getMsgId());
            }

            void onError(Message message, int code, String error) {
                message.setStatus(Message.Status.FAIL);
                mChatMgr.updateMessage(message, null);
                MsgSendCallback callback = getCallback();
                if (null != callback) {
                    callback.onError(message, code, error);
                }
                sendMessage(message.getMsgId());
            }

            // Removing the entry means the callback can fire at most once for this message.
            MsgSendCallback getCallback() {
                long msgId = msg.getMsgId();
                if (mSendCallbackMap == null || !mSendCallbackMap.containsKey(msgId)) {
                    return null;
                }
                return mSendCallbackMap.remove(msgId);
            }
        });
    }

    private void getToken(final Message msg){
        // The thumbnail path is the file that gets uploaded. A missing path, a missing file, or a
        // zero-length file fails the message.
        String localUrl = ((ImageMessageBody) msg.getBody()).getThumbnailUrl();
        if(TextUtils.isEmpty(localUrl)){
            onFailCallback(msg);
            return;
        }
        final File img = new File(localUrl);
        long size = img.length();
        if (!img.exists() || size <= 0) {
            onFailCallback(msg);
            return;
        }
        long receiverId = msg.getTo().getId();
        int parallel = LiveCloudUpload.getParallel(size);
        // The key comes from path, size and receiver, so getDownloadUrl can rebuild the same key
        // from the message alone.
        String key = genS3DataKey(localUrl, size, receiverId);
        int expire = S3Config.UploadTokenExpireTime;
        int type = S3Config.UploadType.IMAGE;
        QChatKitAgent.asyncGetUploadUrl(type, receiverId, size, parallel, expire, key, new QChatCallback<JSONObject>() {
            @Override
            public void onSuccess(JSONObject data) {
                if (data == null) {
                    onError(-1, "data is null");
                    return;
                }
                String token = data.optString("token");
                String uploadUrl = data.optString("url");
                // A reply missing either the token or the upload URL fails the message.
                if(TextUtils.isEmpty(token) || TextUtils.isEmpty(uploadUrl)){
                    onFailCallback(msg);
                    return;
                }
                msg.setSendProgress(10);
                onStatusCallback(msg);
                upload(msg, img, token, uploadUrl);
                return;
            }

            @Override
            public void onError(int code, String msgInfo) {
                onFailCallback(msg);
            }
        });
    }

    private void upload(final Message msg, File file, String token, String uploadUrl){
        Logger.i(TAG, "ddyy upload start ,file:" + file.getAbsolutePath() + ", host:" + uploadUrl);
        LiveCloudUpload.uploadFile(file, token, uploadUrl, new OnUploadListener() {
            @Override
            public void onSuccess(String url) {
                Logger.i(TAG, "ddyy upload onSuccess:" + url);
                getDownloadUrl(msg);
            }

            @Override
            public void onProgress(long total, long current) {
                Logger.i(TAG, "ddyy upload onProgress total:" + total + ", progress: " + current);
                // Maps the upload fraction onto 10 to 90; for example, 512 of 1024 bytes gives 80
                // * 512 / 1024 + 10 = 50. Listeners hear only jumps of more than 5 points.
                int progress = (int) (80 * current / total) + 10;
                if(progress - msg.getSendProgress() > 5) {
                    msg.setSendProgress(progress);
                    onStatusCallback(msg);
                }
            }

            @Override
            public void onBlockProgress(int total, int currProgress) {
                Logger.i(TAG, "ddyy upload onBlockProgress total:" + total + ", currBlock: " + currProgress);

            }

            @Override
            public void onFailed(UploadError uploadError) {
                Logger.i(TAG, "ddyy upload onFailed :" + uploadError.getErrMsg() + "," + uploadError.getErrCode() + ", e:" + uploadError.toString());
                onFailCallback(msg);
            }
        });
    }

    private void getDownloadUrl(final Message msg){
        long receiverId = msg.getTo().getId();
        // Rebuilt from the current path, file length and receiver, so it matches the upload key
        // while the file is unchanged.
        String key = genS3DataKey(msg);
        int expire = S3Config.DownloadUrlExpireTime;
        int type = S3Config.UploadType.IMAGE;
        QChatKitAgent.asyncGetDownloadUrl(type, receiverId, expire, key, new QChatCallback<String>() {

            @Override
            public void onSuccess(String downloadUrl) {
                if(TextUtils.isEmpty(downloadUrl)){
                    onFailCallback(msg);
                    return;
                }
                ImageMessageBody body = (ImageMessageBody) msg.getBody();
                if(body == null){
                    onFailCallback(msg);
                    return;
                }
                body.setRemoteUrl(downloadUrl);
                if(body == null){
                    onFailCallback(msg);
                    return;
                }
                msg.setSendProgress(95);
                onStatusCallback(msg);
                // UPLOADED_FILE is set after the 95 percent notice. A resend of this message then
                // skips straight to the server send.
                msg.setStatus(Message.Status.UPLOADED_FILE);
                msg.addBody(body);
                doSendMessage(msg);
            }

            @Override
            public void onError(int code, String msgInfo) {
                onFailCallback(msg);
            }
        });
    }
    /**
     * Returns null for non-image messages, an empty path, a missing file or no receiver.
     */
    private String genS3DataKey(Message message){
        if(Message.Type.IMAGE == message.getType()){
            String localUrl = ((ImageMessageBody)message.getBody()).getThumbnailUrl();
            if(TextUtils.isEmpty(localUrl)){
                return null;
            }
            File img = new File(localUrl);
            if(img == null || !img.exists()){
                return null;
            }
            Contact to = message.getTo();
            if(to == null){
                return null;
            }
            return genS3DataKey(localUrl, img.length(), to.getId());
        }
        return null;
    }

    private String genS3DataKey(String localUrl, long fileSize, long receiverId) {

        // The key input is the plain concatenation; for example, "/a.jpg", 2048 and 77 give
        // "/a.jpg204877".
        return CommonUtils.genS3DataKey(localUrl + fileSize + receiverId);
    }

    /**
     * Marks the message FAIL, saves it, notifies the send callback registered for it (or else the
     * status listener), then moves the chain on from this message.
     */
    private void onFailCallback(Message message){
        if(null == message) {
            return;
        }
        message.setStatus(Message.Status.FAIL);
        mChatMgr.updateMessage(message, null);
        // The registered callback's onError copies the status onto the caller's object and calls
        // onStatusCallback itself. The status listener is therefore notified once on either
        // branch.
        MsgSendCallback sendCallback = (null != mSendCallbackMap) ? mSendCallbackMap.remove(message.getMsgId()) : null;
        if (null != sendCallback) {
            sendCallback.onError(message, -1, "send failed");
        } else {
            onStatusCallback(message);
        }
        sendMessage(message.getMsgId());
    }

    private void onStatusCallback(Message message){
        if(null == message) {
            return;
        }
        // Messages sent without a listener have no entry, and nothing is notified.
        QChatKitAgent.MsgStatusCallback callback = mStatusCallbackMap.get(message.getTraceId());
        if(null != callback){
            callback.onMsgStatusChanged(message);
        }
    }
    private void registerSendCallback(long msgid, MsgSendCallback callback){
        if (mSendCallbackMap == null) {
            mSendCallbackMap = new HashMap<Long, MsgSendCallback>();
        }
        // The first callback registered for an id wins; later ones for the same id are ignored.
        if (!mSendCallbackMap.containsKey(msgid)) {
            mSendCallbackMap.put(msgid, callback);
        }
    }

}
