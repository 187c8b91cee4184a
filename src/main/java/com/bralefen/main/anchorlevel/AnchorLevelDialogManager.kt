/*
 * Turns anchor level-up pushes into a dialog activity. When the app is in the foreground,
 * handlePush posts a message to a WeakHandler. handleMessage either starts
 * LiveAnchorLevelUpDialogActivity or, while CoverActivity is on top, re-posts the message every 3
 * s until it is not. In the background, the push JSON is saved in preferences under a per-user
 * key, and showSavedDialog later reads it, shows it and clears it. The single instance is built
 * with double-checked locking.
 */
package com.bralefen.main.anchorlevel

import android.content.Intent
import android.os.Message
import android.os.Parcelable
import android.text.TextUtils
import com.engine.logfile.HLog
import com.bralefen.base.BaseApplication
import com.bralefen.base.WeakHandler
import com.bralefen.cover.CoverActivity
import com.bralefen.manager.PreferenceManager
import com.bralefen.push.bean.PushAnchorLevelUpBean
import com.bralefen.user.UserUtils
import com.bralefen.utils.Utils
import org.json.JSONException
import org.json.JSONObject

class AnchorLevelDialogManager: WeakHandler.IHandler {

    companion object {

        /**
         * Volatile makes the instance written inside the lock visible to threads doing the
         * unlocked first check.
         */
        @Volatile
        private var instance: AnchorLevelDialogManager? = null

        fun getInstance(): AnchorLevelDialogManager? {
            if (instance == null) {
                synchronized(AnchorLevelDialogManager::class.java) {
                    if (instance == null) {
                        instance = AnchorLevelDialogManager()
                    }
                }
            }
            return instance
        }
    }

    /**
     * The key is this prefix plus a user id, so each user keeps one pending push and a newer one
     * overwrites it.
     */
    private val keyPrefix = "anchor_level_activity_dialog_"
    private val handler = WeakHandler(this)
    /**
     * This code both filters incoming messages and selects which queued messages removeMessages
     * drops.
     */
    private val messageWhat = 256

    override fun handleMessage(msg: Message?) {
        if(msg != null && msg.what == messageWhat) {
            // Both senders in this class put a PushAnchorLevelUpBean in obj.
            val data = msg.obj as PushAnchorLevelUpBean
            if(TextUtils.equals(Utils.getTopActivityClassName(BaseApplication.getContext()), CoverActivity::class.java.name)) {
                HLog.log("AnchorLevelDialogManager", "AnchorLevelDialogManager CoverActivity is showing then ClickDelay 3s")
                val message = Message.obtain()
                message.obj = data
                message.what = messageWhat
                // Pending messages with this code are removed first, so at most one delayed check
                // is queued; any other push still queued is dropped.
                handler.removeMessages(messageWhat)
                handler.sendMessageDelayed(message, 3000)
            }else {
                showDialog(data)
            }
        }
    }

    private fun showDialog(bean: PushAnchorLevelUpBean?) {
        if(bean == null) {
            return
        }
        // This starts from the application context, which is why FLAG_ACTIVITY_NEW_TASK is added
        // below.
        val intent = Intent(BaseApplication.getContext(), LiveAnchorLevelUpDialogActivity::class.java)
        // The bean is passed as a Parcelable extra under the key "data".
        intent.putExtra("data", bean as Parcelable)
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        BaseApplication.getContext().startActivity(intent)
    }

    /**
     * 处理主播升级的消息推送，如果当前page在前台，直接弹出；如果在后台记录，等App返回前台的时候，再去弹窗
     * */
    fun handlePush(bean: PushAnchorLevelUpBean) {
        val isBackground = BaseApplication.getInstance().isBackground
        if(!isBackground) { // 当前的App在前台
            val message = Message.obtain()
            message.obj = bean
            message.what = messageWhat
            handler.sendMessage(message)
            return
        }

        // 如果后台的没弹窗，直接记录数据，等待App回来再去弹窗
        val pushJson = if(bean.mPushJson == null) "" else bean.mPushJson.toString()
        // 如果选id，不成功的话使用闪电的id，如果还不成功直接不做任何处理
        val flashId = UserUtils.getUserId()
        // selfId takes precedence over the current user id; if both are empty, the push is not
        // stored at all.
        if(!TextUtils.isEmpty(bean.selfId)) {
            HLog.log("AnchorLevelDialogManager", "AnchorLevelDialogManager 保存已经登录的人的push内容 selfId$pushJson")
            PreferenceManager.putString(keyPrefix + bean.selfId, pushJson)
        }else if(!TextUtils.isEmpty(flashId)) {
            HLog.log("AnchorLevelDialogManager", "AnchorLevelDialogManager 保存已经登录的人的push内容$pushJson")
            PreferenceManager.putString(keyPrefix + flashId, pushJson)
        }
    }

    /**
     * Reads only the key for UserUtils.getUserId(), not selfId. The finally block runs
     * clearSavedDialog on every path: after showing, on a JSON parse error, and on the
     * not-logged-in return.
     */
    fun showSavedDialog() {
        try {
            if(!UserUtils.isLogin()) {
                return
            }
            // 使用闪电的id
            val id = UserUtils.getUserId()
            val lastJson = PreferenceManager.getString(keyPrefix + id, "")
            if(!TextUtils.isEmpty(lastJson)) {
                val bean = PushAnchorLevelUpBean()
                // Malformed JSON throws JSONException, which is caught here; the entry is still
                // removed, so bad data is not retried.
                bean.parseField(JSONObject(lastJson))
                showDialog(bean)
                return
            }
        }catch (e: JSONException) {
            e.printStackTrace()
        } finally {
            clearSavedDialog()
        }
    }

    /**
     * 清除数据，当前登录的用户
     * */
    fun clearSavedDialog() {
        // With an empty user id, nothing is removed.
        if(!TextUtils.isEmpty(UserUtils.getUserId())) {
            PreferenceManager.remove(keyPrefix + UserUtils.getUserId())
        }
    }
}
