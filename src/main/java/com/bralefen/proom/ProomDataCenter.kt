/*
 * Holds the shared state of one proom. It keeps a root JSON object whose "sync" child collects
 * keyed values that observers hear about, and the current user list with per-uid seat, follow and
 * mystery flags. It also keeps per-seat rectangles, indexes and flags, and per-uid display
 * positions taken from a PosGenerater pool. init creates the JSON pair and must run before the
 * sync writers, which return false until then and again after clearAll. updateUsers rebuilds the
 * per-uid maps, frees the positions of departed uids and assigns positions to new ones.
 * registerSyncIds maps configured key names to the current live, proom or author id and merges
 * them into MultiSyncPull.
 */
package com.bralefen.proom

import android.graphics.Rect
import android.os.Parcel
import android.text.TextUtils
import com.bralefen.bean.AuchorBean
import com.bralefen.proom.bean.ProomUser
import com.bralefen.proom.bean.ProomUsers
import com.bralefen.user.UserUtils
import com.prinono.zego.MultiSyncPull
import kotlin.TypeCastException
import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject

class ProomDataCenter private constructor() {

    companion object {
        private const val TAG = "ProomDataCenter"

        /**
         * The constructor is private, so outside code gets instances here, and each call returns a
         * fresh, empty one.
         */
        fun create(): ProomDataCenter {
            return ProomDataCenter()
        }

        /**
         * Malformed input only prints the JSONException, and the result of evaluate is discarded.
         */
        fun parseAndSync(s: String) {
            // Evaluates a sample expression against the given JSON
            try {
                val jsonData = JSONObject(s)
                ProomExpression("aa", "sync:p_test.user.anchor.avatar").evaluate(jsonData)
            } catch (e: JSONException) {
                e.printStackTrace()
            }
        }
    }

    private var rootJson: JSONObject? = null
    /** The invite and the special seat skin the mute buttons hand on with a seat's link control. */
    var inviteId: String? = null
    var specialSkin: String? = null
    private var proomId: String? = null
    private var liveId: String? = null
    private var authorId: String? = null
    /**
     * After init this is the same object stored under "sync" in rootJson, so writes here show up
     * through getRootJson; clearAll sets both to null.
     */
    private var syncJson: JSONObject? = null

    fun getRootJson(): JSONObject? {
        return rootJson
    }

    fun setProomId(id: String?) {
        proomId = id
    }

    fun getProomId(): String? {
        return proomId
    }

    fun setLiveId(id: String?) {
        liveId = id
    }

    fun getLiveId(): String? {
        return liveId
    }

    fun setAuthorId(id: String?) {
        authorId = id
    }

    fun getAuthorId(): String? {
        return authorId
    }



    /**
     * Returns false before init, after clearAll, for an empty key or for a null value; notify
     * decides whether observers get onKeyChanged for this key.
     */
    fun putSyncObject(key: String, value: JSONObject?, notify: Boolean): Boolean {
        if (rootJson == null || syncJson == null) {
            return false
        }
        if (TextUtils.isEmpty(key) || value == null) {
            return false
        }
        var updated = false
        try {
            syncJson!!.put(key, value)
            if (notify) {
                notifyKeyChanged(key)
            }
            updated = true
        } catch (e: Exception) {
        }
        return updated
    }

    /**
     * Observers are not notified, and true is returned even when the key was not present.
     */
    fun removeSyncKey(key: String): Boolean {
        if (rootJson == null || syncJson == null) {
            return false
        }
        var updated = false
        try {
            syncJson!!.remove(key)
            updated = true
        } catch (e: Exception) {
        }
        return updated
    }

    private val observers = HashSet<ProomDataObserver>()
    private val users = ArrayList<ProomUser>()
    /**
     * Rebuilt from scratch on every updateUsers call, like followedByUid and mysteryByUid.
     */
    private val uidToSeat = HashMap<String, String>()
    private val followedByUid = HashMap<String, Boolean>()
    private val mysteryByUid = HashMap<String, Boolean>()
    private val seatRects = HashMap<String, Rect>()
    private val seatBounds = HashMap<String, Rect>()
    /**
     * Unlike the maps above, this survives updateUsers: entries are dropped only for departed uids
     * or in clearAll, so a user who stays keeps the same position.
     */
    private val uidToPosition = HashMap<String, Int>()
    private val seatIndexes = HashMap<String, Int>()
    private val seatFlagPrimary = HashMap<String, Boolean>()
    private val seatFlagSecondary = HashMap<String, Boolean>()
    private val positionPool = PosGenerater()

    private val knownIds = HashSet<String>()
    private val syncKeys = HashSet<String>()

    /**
     * Only adds ids, so call it after the ids are set; an id that is later replaced stays known
     * until clearAll.
     */
    fun collectKnownIds() {
        if (liveId != null) {
            knownIds.add(liveId!!)
        }
        if (proomId != null) {
            knownIds.add(proomId!!)
        }
        if (authorId != null) {
            knownIds.add(authorId!!)
        }
    }

    fun isKnownId(id: String): Boolean {
        return knownIds.contains(id)
    }

    fun isSyncKey(key: String): Boolean {
        return syncKeys.contains(key)
    }

    /**
     * Reads the arrays "liveid", "proomid" and "authorid" of key names and maps each name to the
     * matching current id. For example, {"liveid":["a","b"]} with liveId "L" yields {a=L, b=L}. A
     * name listed in several arrays ends up with the later array's id, and authorid is read last.
     * An array is skipped when its id is empty.
     */
    fun registerSyncIds(obj: JSONObject?) {
        if (obj == null) {
            return
        }
        val keyIdMap = HashMap<String, String>()
        collectIdKeys(obj.optJSONArray("liveid"), liveId, keyIdMap)
        collectIdKeys(obj.optJSONArray("proomid"), proomId, keyIdMap)
        collectIdKeys(obj.optJSONArray("authorid"), authorId, keyIdMap)
        if (keyIdMap.size > 0) {
            MultiSyncPull.instance.mergeKeys(keyIdMap)
        }
    }

    private fun collectIdKeys(array: JSONArray?, id: String?, out: HashMap<String, String>) {
        if (array == null || TextUtils.isEmpty(id)) {
            return
        }
        // TextUtils.isEmpty gives no smart cast, so this check is what lets id be stored as a
        // non-null String.
        if (id != null) {
            var i = 0
            val size = array.length()
            while (i < size) {
                val key = array.optString(i)
                if (!TextUtils.isEmpty(key)) {
                    syncKeys.add(key)
                    out[key] = id
                }
                i++
            }
        }
    }

    /**
     * Copies the values of the names in obj's "syncKeys" array from the sync object. For example,
     * ["x","y"] when only x is stored gives {"x":…}. Returns null for a null obj, before init, or
     * without that array, and an empty object when nothing matches.
     */
    @Throws(JSONException::class)
    fun getSyncSubset(obj: JSONObject?): JSONObject? {
        if (obj == null || syncJson == null) {
            return null
        }
        val keys = obj.optJSONArray("syncKeys")
        if (keys == null) {
            return null
        }
        val subset = JSONObject()
        var i = 0
        val size = keys.length()
        while (i < size) {
            val key = keys.optString(i)
            if (!TextUtils.isEmpty(key)) {
                val value = syncJson?.opt(key)
                if (value != null) {
                    subset.put(key, value)
                }
            }
            i++
        }
        return subset
    }

    /**
     * Same checks as putSyncObject, but observers are always notified.
     */
    fun putSyncArray(key: String, array: JSONArray?): Boolean {
        if (rootJson == null || syncJson == null) {
            return false
        }
        if (TextUtils.isEmpty(key) || array == null) {
            return false
        }
        var updated = false
        try {
            syncJson!!.put(key, array)
            notifyKeyChanged(key)
            updated = true
        } catch (e: Exception) {
        }
        return updated
    }

    /**
     * Observers live in a HashSet, so adding one twice has no effect and the notify order is
     * unspecified. A callback must not add or remove observers while a notify loop iterates the
     * set.
     */
    fun addObserver(observer: ProomDataObserver) {
        observers.add(observer)
    }

    fun clearObservers() {
        observers.clear()
    }

    fun removeObserver(observer: ProomDataObserver) {
        observers.remove(observer)
    }

    fun notifyRefresh() {
        for (observer in observers) {
            observer.onDataChanged()
        }
    }

    fun notifyKeyChanged(key: String) {
        for (observer in observers) {
            observer.onKeyChanged(key)
        }
    }

    /**
     * Removed uids are returned, and their positions are freed before new uids get positions, so a
     * freed slot can go straight to a newcomer. For example, old [A,B] at positions 0 and 1 and
     * new [B,C] gives: A removed and slot 0 freed, C gets 0, B keeps 1, and the call returns [A].
     * A false hasUsers, or null data or users, removes everyone.
     */
    fun updateUsers(hasUsers: Boolean, data: ProomUsers?): List<String> {
        val removedUids = ArrayList<String>()
        val removedPositions = ArrayList<Int>()
        uidToSeat.clear()
        followedByUid.clear()
        mysteryByUid.clear()
        if (!hasUsers) {
            for (user in users) {
                val item = user.user
                if (item != null) {
                    removedUids.add(item.uid)
                }
            }
            users.clear()
            releasePositions(removedUids, removedPositions)
            return removedUids
        }
        val newUsers = if (data != null) data.users else null
        if (newUsers != null) {
            val newUids = ArrayList<String>()
            for (user in newUsers) {
                val anchor = user.user
                if (anchor != null) {
                    if (!TextUtils.isEmpty(anchor.uid)) {
                        newUids.add(anchor.uid)
                        val noble = anchor.noble
                        // Mystery is true only when the noble info exists and has mystery_online
                        // set; updateFollowed reads it.
                        val mystery = noble != null && noble.mystery_online
                        mysteryByUid[anchor.uid] = mystery
                        val seat = user.seat
                        if (seat != null) {
                            uidToSeat[anchor.uid] = seat
                        }
                    }
                }
            }
            for (user in users) {
                val anchor = user.user
                if (anchor != null) {
                    if (!newUids.contains(anchor.uid)) {
                        removedUids.add(anchor.uid)
                    }
                }
            }
            releasePositions(removedUids, removedPositions)
            users.clear()
            users.addAll(newUsers)
            for (uid in newUids) {
                if (uidToPosition[uid] == null) {
                    // When all nine slots are taken this stores NONE (-1), and because that is
                    // non-null, later calls do not try again for this uid.
                    uidToPosition[uid] = positionPool.acquire()
                }
            }
        } else {
            for (user in users) {
                val item = user.user
                if (item != null) {
                    removedUids.add(item.uid)
                }
            }
            users.clear()
            releasePositions(removedUids, removedPositions)
        }
        return removedUids
    }

    /**
     * Assigns a slot on first request, even for a uid not in the current list.
     */
    fun getPositionForUid(uid: String): Int? {
        if (uidToPosition[uid] == null) {
            uidToPosition[uid] = positionPool.acquire()
        }
        return uidToPosition[uid]
    }

    /**
     * Uids without a stored position are skipped, so duplicates or unknown uids release nothing.
     */
    private fun releasePositions(removedUids: ArrayList<String>, removedPositions: ArrayList<Int>) {
        for (uid in removedUids) {
            val pos = uidToPosition.remove(uid)
            if (pos != null) {
                positionPool.release(pos)
                removedPositions.add(pos)
            }
        }
    }

    fun getUsers(): List<ProomUser> {
        return users
    }

    fun getAnchors(): List<AuchorBean> {
        val anchors = ArrayList<AuchorBean>()
        for (user in users) {
            val item = user.user
            if (item != null) {
                anchors.add(item)
            }
        }
        return anchors
    }

    fun getUserCount(): Int {
        return users.size
    }

    /**
     * Works on copyUsers' rebuilt objects, so setting followed does not touch the stored users.
     * The current account's uid is left out. A uid with no recorded follow state defaults to
     * followed = true.
     */
    fun getFollowableUsers(): List<ProomUser> {
        val result = ArrayList<ProomUser>()
        val copy = copyUsers(users)
        val selfId = UserUtils.getUid()
        for (user in copy) {
            val item = user.user
            if (item != null && !TextUtils.equals(selfId, item.getUid())) {
                result.add(user)
                val followed = followedByUid[item.getUid()]
                if (followed != null) {
                    item.followed = followed
                } else {
                    item.followed = true
                }
            }
        }
        return result
    }

    /**
     * Writes the list into a Parcel and rewinds to position 0, because reading starts at the
     * current position, which sits at the end after writing. It then reads new objects back with
     * ProomUser's class loader. A null read result throws TypeCastException.
     */
    @Suppress("UNCHECKED_CAST")
    fun copyUsers(items: List<ProomUser>): List<ProomUser> {
        val parcel = Parcel.obtain()
        parcel.writeList(items)
        parcel.setDataPosition(0)
        val list = parcel.readArrayList(ProomUser::class.java.classLoader) as? List<ProomUser> ?: throw TypeCastException("null cannot be cast to non-null type kotlin.collections.List<com.bralefen.proom.bean.ProomUser>")
        parcel.recycle()
        return list
    }

    fun getUsersCopy(): List<ProomUser> {
        return copyUsers(users)
    }

    fun getSeatRect(seat: String): Rect? {
        return seatRects[seat]
    }

    /**
     * Returns a new Rect, so callers can change it freely; an unknown seat gives an empty Rect.
     * getSeatRect, by contrast, hands out the stored object itself.
     */
    fun getSeatBoundsCopy(seat: String): Rect {
        val bounds = seatBounds[seat]
        return if (bounds != null) Rect(bounds) else Rect()
    }

    fun getSeatIndex(seat: String): Int? {
        return seatIndexes[seat]
    }

    fun getSeatFlagPrimary(seat: String): Boolean? {
        return seatFlagPrimary[seat]
    }

    fun getSeatFlagSecondary(seat: String): Boolean? {
        return seatFlagSecondary[seat]
    }

    fun getSeatForUid(uid: String): String? {
        return uidToSeat[uid]
    }

    /**
     * For a mystery uid the stored and returned state is forced to true whatever is passed in. The
     * state lasts only until the next updateUsers, which clears the map.
     */
    fun updateFollowed(uid: String, followed: Boolean): Boolean {
        val mystery = mysteryByUid[uid]
        if (mystery == true) {
            followedByUid[uid] = true
            return true
        }
        followedByUid[uid] = followed
        return followed
    }

    /**
     * Returns the live map, not a copy, so changes made by callers affect this object.
     */
    fun getFollowedMap(): HashMap<String, Boolean> {
        return followedByUid
    }

    fun getFollowed(uid: String): Boolean? {
        return followedByUid[uid]
    }

    /**
     * Linear scan that returns the first user whose link_id equals linkid, or null.
     */
    fun findByLinkId(linkid: String): ProomUser? {
        for (user in users) {
            if (TextUtils.equals(linkid, user.link_id)) {
                return user
            }
        }
        return null
    }

    fun findByUid(uid: String): ProomUser? {
        for (user in users) {
            if (user.sameUser(uid)) {
                return user
            }
        }
        return null
    }

    fun setSeatRect(seat: String, rect: Rect) {
        seatRects[seat] = rect
    }

    fun setSeatBounds(seat: String, rect: Rect) {
        seatBounds[seat] = rect
    }

    fun setSeatInfo(seat: String, index: Int, flagPrimary: Boolean, flagSecondary: Boolean) {
        seatIndexes[seat] = index
        seatFlagPrimary[seat] = flagPrimary
        seatFlagSecondary[seat] = flagSecondary
    }

    /**
     * Calling it again replaces both objects and drops any sync data stored so far.
     */
    fun init() {
        rootJson = JSONObject()
        syncJson = JSONObject()
        try {
            rootJson?.put("sync", syncJson)
        } catch (e: Exception) {
        }
    }

    /**
     * Also removes every observer, so they must be added again after reuse, and nulls the JSON
     * pair so the sync writers fail until init runs.
     */
    fun clearAll() {
        clearObservers()
        users.clear()
        uidToSeat.clear()
        followedByUid.clear()
        mysteryByUid.clear()
        seatRects.clear()
        seatBounds.clear()
        uidToPosition.clear()
        seatIndexes.clear()
        seatFlagPrimary.clear()
        seatFlagSecondary.clear()
        positionPool.releaseAll()
        knownIds.clear()
        syncKeys.clear()
        syncJson = null
        rootJson = null
    }

    fun reset() {
        clearAll()
    }

}
