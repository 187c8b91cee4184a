/*
 * Keeps a table of sync keys, each with an id, a version and an exists flag, and polls a sync
 * endpoint on a Timer using all of them. Each poll posts every key's name, id and version. Only
 * response entries whose id matches and whose version is newer get parsed into beans. These are
 * gathered into one MultiSyncData and posted through a main-looper Handler to every listener.
 * Changing a key's id restarts the timer, and the server's callfreq can change the period, while
 * handleSyncData and parseScoreBeansDay apply the same version filter to data arriving by other
 * paths and return it instead of posting it.
 */
package com.prinono.zego

import android.os.Handler
import android.text.TextUtils
import com.engine.utils.JSONUtils
import com.bralefen.base.BaseApplication
import com.bralefen.bean.feed.PRoomBean
import com.bralefen.detail.refactor.livefeature.proom.bean.PRoomLinkBean
import com.bralefen.gift.notice.announcement.LiveAnnouncement
import com.bralefen.network.HttpClient
import com.bralefen.network.HttpConstant
import com.bralefen.network.HttpError
import com.bralefen.network.HttpTask
import com.bralefen.network.Request.JsonPostRequest
import com.bralefen.proom.bean.ProomGiftTags
import com.bralefen.proom.bean.ProomIncome
import com.bralefen.proom.bean.ProomNaming
import com.bralefen.proom.bean.ProomSetting
import com.bralefen.proom.bean.ProomUniqueGift
import com.bralefen.proom.bean.ProomUsers
import com.bralefen.yuewan.bean.LevelResBean
import com.prinono.zego.bean.H5WanBean
import com.prinono.zego.bean.HostSyncPullBean
import kotlin.LazyThreadSafetyMode
import org.json.JSONArray
import org.json.JSONObject
import java.util.Timer
import java.util.TimerTask
import java.util.concurrent.ConcurrentHashMap

/**
 * 按key定时轮询同步接口，把有更新的数据在主线程分发给监听者
 */

class MultiSyncPull {

    /**
     * Holds the in-flight poll request so stop can cancel it.
     */
    private var task: HttpTask? = null
    private var lastTask: HttpTask? = null
    /**
     * A ConcurrentHashMap, since the Timer thread, the HTTP response thread and outside callers
     * all read and write it. Entries are replaced when an id changes, but version and exists are
     * mutated in place by the response handlers.
     */
    private val syncKeys = ConcurrentHashMap<String, SyncKey>()
    private var listeners = HashSet<MultiSyncListener>()
    /**
     * Listener callbacks run on the main looper, so results reach callers on the main thread.
     */
    private val handler = Handler(BaseApplication.getContext().mainLooper)
    private var timer: Timer? = null
    private var timerTask: TimerTask? = null
    /**
     * Delay before the first poll and time between polls, in milliseconds. The period starts at 5
     * seconds and is later replaced by the server's smallest callfreq (seconds) times 1000.
     */
    private var initialDelay: Long = 0
    private var period: Long = 5000
    /**
     * Sent as the duration query parameter. If updateLastPullTime was never called it stays 0, and
     * the duration becomes seconds since the epoch.
     */
    private var lastPullTime = 0L
    /**
     * Listener of the latest poll only; stop cancels it so a late response is dropped.
     */
    private var requestListener: MultiSyncRequestListener? = null

    fun updateLastPullTime() {
        lastPullTime = System.currentTimeMillis()
    }

    /**
     * Overwrites any entry for the key and clears exists, without restarting the timer.
     */
    fun putKey(key: String, id: String, v: Long) {
        syncKeys[key] = SyncKey(key, id, v, false)
    }

    /**假设id变化了，v也跟着变*/
    fun setKeyId(key: String, id: String) {
        // A new key or changed id resets the version to 0, so any nonzero v for that id is
        // accepted next. The restart polls again at once, because initialDelay is 0.
        if (syncKeys[key] == null || !TextUtils.equals(id, syncKeys[key]?.id)) {
            syncKeys[key] = SyncKey(key, id, 0, false)
            restartTimer()
        }

    }

    /**覆盖模式*/
    fun updateKeys(keyMap: HashMap<String, String>) {
        // Restarts once after the loop rather than per key; keys not in keyMap stay in the table.
        var needRestartTimer = false
        for (key in keyMap.keys) {
            keyMap[key]?.let {
                if (updateKeyId(key, it)) {
                    needRestartTimer = true
                }
            }
        }
        if (needRestartTimer) {
            restartTimer()
        }
    }

    /**合并模式*/
    fun addKeys(keys: HashSet<String>, id: String, v: Long) {
        // Only absent keys are added, all sharing one id and version; existing keys keep their
        // state and the timer is not restarted.
        for (key in keys) {
            if (syncKeys[key] == null) {
                syncKeys[key] = SyncKey(key, id, v, false)
            }
        }
    }

    /**合并模式*/
    fun mergeKeys(keyMap: HashMap<String, String>) {
        // Like updateKeys but never restarts the timer, so new ids are sent on the next scheduled
        // poll.
        for (key in keyMap.keys) {
            keyMap[key]?.let {
                updateKeyId(key, it)
            }
        }
    }


    /**
     * Returns true only when it stored a fresh entry with version 0 (new key or different id),
     * which tells callers polling should restart.
     */
    fun updateKeyId(key: String, id: String): Boolean {
        if (syncKeys[key] == null || !TextUtils.equals(id, syncKeys[key]?.id)) {
            syncKeys[key] = SyncKey(key, id, 0, false)
            return true
        }
        return false
    }

    /**假设key,id不存在创建的情况*/
    fun updateKey(key: String, id: String, v: Long): Boolean {
        // Returns whether the table changed. Example: with stored id a at v 3, updateKey(k, a, 5)
        // stores v 5 with exists true, while updateKey(k, a, 3) returns false. A different id is
        // stored with the given v and exists false.
        val syncKey = syncKeys[key]
        if (syncKey != null) {
            if (!TextUtils.equals(id, syncKey.id)) {
                syncKeys[key] = SyncKey(key, id, v, false)
            } else if (syncKey.version < v) {
                syncKeys[key] = SyncKey(key, id, v, true)
            } else {
                return false
            }
        } else {
            syncKeys[key] = SyncKey(key, id, v, false)
        }
        return true
    }

    /**
     * Synchronized with stop so only one Timer polls at a time. A cancelled Timer cannot take new
     * tasks, so a fresh Timer is built each time.
     */
    @Synchronized
    fun restartTimer() {
        timer?.cancel()
        timer = null
        timerTask?.cancel()
        timerTask = null
        timer = Timer()
        timerTask = object : TimerTask() {
            override fun run() {
                request()
            }
        }
        // Timer.schedule rejects a non-positive period, so it falls back to 5 seconds.
        if (period <= 0) {
            period = 5000
        }
        timer?.schedule(timerTask, initialDelay, period)
    }

    /**
     * Also empties the key table, so a later restartTimer sends nothing until keys are added
     * again.
     */
    @Synchronized
    fun stop() {
        timer?.cancel()
        timer = null
        timerTask?.cancel()
        timerTask = null
        task?.cancel()
        task = null
        lastTask?.cancel()
        lastTask = null
        requestListener?.cancel()
        requestListener = null
        syncKeys.clear()
    }

    fun removeKey(key: String) {
        syncKeys.remove(key)
    }

    fun addListener(syncListener: MultiSyncListener) {
        listeners.add(syncListener)
    }

    fun removeListener(syncListener: MultiSyncListener) {
        listeners.remove(syncListener)
    }

    /**
     * Runs on the Timer thread and makes no network call while the table is empty.
     */
    private fun request() {
        if (syncKeys.isEmpty()) {
            return
        }
        // A new listener for each poll; only the latest is kept for stop to cancel.
        requestListener =
                object : MultiSyncRequestListener() {

                    override fun onAsyncResponse(response: JSONObject?) {
                        // Dropped if stop ran after the request was sent.
                        if (cancelled) {
                            return
                        }
                        response?.let { data ->

                            val all = data.optJSONObject("data")
                            val time = data.optLong("time")
                            val result = HashMap<String, SyncValue>()
                            val keys = all.keys()
                            // Smallest callfreq, in seconds, among the accepted keys only.
                            var minPeriod = Long.MAX_VALUE
                            while (keys.hasNext()) {
                                val key = keys.next()
                                val tmpOne = all.optJSONObject(key) ?: continue
                                var callFreq = tmpOne.optLong("callfreq")
                                val exists = tmpOne.optBoolean("exists")
                                val id = tmpOne.optString("id")
                                val v = tmpOne.optLong("v")
                                val tempData = tmpOne.optJSONObject("data")
                                val syncKey = syncKeys[key]
                                // Skips unknown keys, ids that differ from the local one (for
                                // example after setKeyId switched it mid-request), version 0, and
                                // entries without a data object.
                                if (syncKey == null || !TextUtils.equals(id, syncKey.id) || v == 0L || tempData == null) {
                                    continue
                                }
                                // Stale or repeated versions are ignored, so overlapping polls do
                                // not deliver the same data twice.
                                if (syncKey.version >= v) {
                                    continue
                                }
                                // The version advances even if the entry is skipped just below, so
                                // an empty payload is consumed once.
                                syncKey.version = v
                                // Empty data for a key not marked existing is not reported. For an
                                // existing key it is reported with a null parsed value.
                                if (tempData.length() == 0 && !syncKey.exists) {
                                    continue
                                }
                                syncKey.exists = exists
                                if (callFreq < minPeriod) {
                                    minPeriod = callFreq
                                }
                                result[key] = SyncValue(syncKey, tempData, parseValue(key, tempData))
                            }
                            if (result.size > 0) {
                                // Checked again because stop may have run while entries were
                                // parsed.
                                if (cancelled) {
                                    return
                                }
                                // Example: callfreq 10 and 3 give 3, so the period becomes 3000 ms
                                // and the timer restarts. A 0 or missing callfreq on any accepted
                                // key makes the minimum 0, and the period stays unchanged.
                                if (minPeriod < Long.MAX_VALUE && minPeriod > 0) {
                                    minPeriod *= 1000
                                    if (minPeriod != period) {
                                        period = minPeriod
                                        restartTimer()
                                    }
                                }
                                val event = MultiSyncData(time, result)
                                handler.post {
                                    for (listener in listeners) {
                                        listener.onSyncData(event)
                                    }
                                }
                            }
                        }
                    }

                    override fun onFailure(error: HttpError?, errno: Int, errmsg: String?, data: JSONObject?) {

                    }

                }

        val url = StringBuffer()
        url.append(HttpConstant.Sync.multiPullUrl)
        // Whole seconds, truncated, so 4999 ms sends 0.
        url.append("?duration=")
                .append((System.currentTimeMillis() - lastPullTime) / 1000)
        val postData = JSONObject()
        val dataArray = JSONArray()
        val keyJson: MutableList<JSONArray> =
                ArrayList(syncKeys.size)
        // Puts each key's name, v and id into the single array sent under data.
        for (entry in syncKeys.entries) {
            keyJson.add(dataArray.put(entry.value.toJson()))
        }
        postData.put("data", dataArray)
        val request =
                JsonPostRequest(
                    url.toString(), requestListener, postData.toString()
                )
        // A failed poll is not retried; the next timer tick sends a fresh one.
        request.setRetry(false)
        task = HttpClient.enqueue(request)
    }

    /**
     * Picks the bean class by key name. An empty object, or a key with no branch, gives null.
     */
    private fun parseValue(activity: String, data: JSONObject): Any? {
        if (data.length() == 0) {
            return null
        }
        return when (activity) {
            P_USER -> JSONUtils.fromJson(ProomUsers::class.java, data.toString())
            P_ROOM -> JSONUtils.fromJson(PRoomBean::class.java, data.toString())
            P_INCOME -> JSONUtils.fromJson(ProomIncome::class.java, data.toString())
            P_SETTING -> JSONUtils.fromJson(ProomSetting::class.java, data.toString())
            P_NAMING -> JSONUtils.fromJson(ProomNaming::class.java, data.toString())
            "h5_wan" -> JSONUtils.fromJson(H5WanBean::class.java, data.toString())
            LIVE_STATE -> JSONUtils.fromJson(PRoomBean::class.java, data.toString())
            RESOURCE_URL -> JSONUtils.fromJson(LevelResBean::class.java, data.toString())
            //公告
            "room_notice" -> JSONUtils.fromJson(LiveAnnouncement::class.java, data.toString())
            //频道礼物Tag
            P_ROOM_GIFT_TAGS -> JSONUtils.fromJson(ProomGiftTags::class.java, data.toString())
            //频道唯一礼物榜
            P_ROOM_UNIQUE_GIFT -> JSONUtils.fromJson(ProomUniqueGift::class.java, data.toString())
            //连麦
            "link_mic" -> JSONUtils.fromJson(PRoomLinkBean::class.java, data.toString())
            "buff_price" -> JSONUtils.fromJson(HostSyncPullBean.BuffPrice::class.java, data.toString())
            else -> null
        }
    }

    /**
     * Reads the version from a version field rather than v and does no id check. Returns null
     * unless the key is registered, the version is newer and the payload is non-empty; the version
     * still advances on an empty payload.
     */
    fun parseScoreBeansDay(time: Long, dataJson: JSONObject): MultiSyncData? {
        val result = HashMap<String, SyncValue>()
        val v = dataJson.optLong("version")
        val syncKey = syncKeys[P_T_SCORE_BEANS_DAY]
        if (syncKey != null && syncKey.version < v) {
            syncKey.version = v
            if (dataJson.length() > 0) {
                result[P_T_SCORE_BEANS_DAY] =
                    SyncValue(syncKey, dataJson, parseValue(P_T_SCORE_BEANS_DAY, dataJson))
            }
        }
        if (result.size > 0) {
            return MultiSyncData(time, result)
        }
        return null
    }

    /**
     * Filters a data object received elsewhere and returns the result instead of posting it, or
     * null when nothing passed.
     */
    fun handleSyncData(time: Long, dataJson: JSONObject): MultiSyncData? {
        val result = HashMap<String, SyncValue>()
        val keys = dataJson.keys()
        while (keys.hasNext()) {
            val key = keys.next()
            val tmpOne = dataJson.optJSONObject(key) ?: continue
            val exists = tmpOne.optBoolean("exists")
            val id = tmpOne.optString("id")
            val v = tmpOne.optLong("v")
            val tempData = tmpOne.optJSONObject("data")

            if (v == 0L || tempData == null) {
                continue
            }
            val syncKey = syncKeys[key]
            // Example: local p_room has id 1 and the incoming id is 2 with exists true and
            // non-empty data, so the key is replaced by id 2 at that v and reported. With exists
            // false the entry is dropped.
            if (syncKey == null || !TextUtils.equals(id, syncKey.id)) {
                //如果当前实例被更换(判断依据是id唯一，如房间id，赛事id)
                //在实例不匹配，且当前活着，且有数据则添加
                if (exists && tempData.length() > 0) {
                    val temp = SyncKey(key, id, v, exists)
                    syncKeys[key] = temp
                    val sv = SyncValue(temp, tempData, parseValue(key, tempData))
                    result[key] = sv
                }
                continue
            }
            // Same version rule as the poll path: the version moves forward before the empty-data
            // check.
            if (syncKey.version < v) {
                syncKey.version = v
                if (tempData.length() == 0 && !syncKey.exists)
                    continue
                syncKey.exists = exists
                val sv = SyncValue(syncKey, tempData, parseValue(key, tempData))
                result[key] = sv
            }

        }
        if (result.size > 0) {
            return MultiSyncData(time, result)
        }
        return null
    }

    companion object {
        const val TAG = "MultiSyncPull"
        const val P_LAYOUT = "p_layout"
        //ProomUsers
        const val P_USER = "p_user"
        //PRoomBean
        const val P_ROOM = "p_room"
        //ProomSetting
        const val P_SETTING = "p_setting"
        const val P_RANK_USER2AUTHOR = "p_rank_user2author"
        const val P_GAME = "p_game"
        const val P_BOSS = "p_boss"
        const val P_T_SCORE_BEANS_DAY = "p_t_score_beans_day"
        //ProomIncome
        const val P_INCOME = "p_income"
        //头像框
        const val P_AVATAR_FRAME = "p_avatar_frame"
        //ProomNaming
        const val P_NAMING = "p_naming"

        const val LIVE_LAYOUT = "live_layout"
        const val LIVE_LINK = "live_link"
        const val LINK_ROOM = "link_room"
        const val LIVE_GAME = "live_game"
        const val ROOM_H5 = "room_h5"
        const val LIVE_INFO = "live_info"
        const val P_SLEEP = "p_sleep"
        //PRoomBean
        const val LIVE_STATE = "live_state"
        //LevelResBean
        const val RESOURCE_URL = "resource_url"
        //频道礼物Tag
        const val P_ROOM_GIFT_TAGS = "p_room_gift_tags"
        //频道唯一礼物榜
        const val P_ROOM_UNIQUE_GIFT = "p_room_unique_gift"


        /**
         * One shared instance, created on first access under a lock so every thread gets the same
         * object.
         */
        val instance: MultiSyncPull by lazy(mode = LazyThreadSafetyMode.SYNCHRONIZED) { MultiSyncPull() }
    }
}
