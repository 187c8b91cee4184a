/*
 * Sends one batch-use request for the selected backpack items and routes the server's answer back
 * to a confirmation popup. handleTask serializes the items through createClusterDataString, which
 * also records a tracking event per item. It attaches the room and user fields held in the mutable
 * properties and enqueues a secure POST. The response is dispatched first on errno, then on
 * use_result, to the ConfirmPopupView success, error or verify handlers. Those properties are read
 * only when handleTask builds the request, so they must be set before it is called.
 */
package com.bralefen.yuewan.gift.backpack.clustersend

import com.engine.utils.JSONUtils
import com.google.gson.Gson
import com.google.gson.JsonArray
import com.google.gson.reflect.TypeToken
import com.bralefen.detail.gift.LiveBackpackManager
import com.bralefen.detail.gift.model.backpack.BackpackItem
import com.bralefen.dialog.popup.core.AbsPopupOperation
import com.bralefen.dialog.popup.core.PopupOperation
import com.bralefen.env.AppEnv
import com.bralefen.network.HttpClient
import com.bralefen.network.HttpConstant
import com.bralefen.network.HttpError
import com.bralefen.network.HttpUtils
import com.bralefen.network.Request.JsonRequestListener
import com.bralefen.network.Request.SecurityPostJsonRequest
import com.bralefen.user.UserUtils
import com.bralefen.yuewan.gift.backpack.clustersend.bean.MultiItemBean
import com.bralefen.yuewan.gift.backpack.clustersend.bean.MultiItemResultBean

import org.json.JSONObject

import java.util.ArrayList
import java.util.HashMap

class ClusterSendConfirmOperation : AbsPopupOperation<List<BackpackItem>>() {
    var anchorUid: String? = null
    var liveId: String? = null
    var publicRoomId: String? = null
    var mReceiveChannel: String? = null
    /**
     * Sent unchanged as the no_alert parameter on every request.
     */
    var mIsShowConfirmDialog: String = "1"
    var mVerifyCode: String = ""

    /**
     * Closing only hands the same item list to the view.
     */
    override fun closeTask(list: List<BackpackItem>) {
        popupView.showCloseTaskUi(list)
    }

    override fun handleTask(list: List<BackpackItem>) {
        val params = HashMap<String, String>()
        params["f"] = "android_new"
        // The endpoint's query string gets f=android_new appended.
        val url = HttpUtils.appendQueryParams(HttpConstant.WALLET.itemMultiUseUrl, params)
        val requestListener = object : JsonRequestListener {
            override fun onResponse(responseJSON: JSONObject?) {
                if (responseJSON != null) {
                    // getInt and getString throw if errno or errmsg is missing, so the response
                    // must carry both keys.
                    val errno = responseJSON.getInt("errno")
                    val errmsg = responseJSON.getString("errmsg")
                    if (errno == 0) {
                        val data = responseJSON.optJSONObject("data")
                        var result: MultiItemResultBean? = null
                        try {
                            result = JSONUtils.fromJson(MultiItemResultBean::class.java, data.toString())
                        } catch (e: Exception) {
                            e.printStackTrace()
                        }
                        if (result != null) {
                            // The -1 branch shows used_toast rather than errmsg, and any
                            // use_result other than -1, 0 or 2 falls into the empty else and calls
                            // no view method.
                            val useResult = result.use_result
                            when (useResult) {
                                -1 -> {//出错，显示错误提示
                                    (popupView as ConfirmPopupView).handleMultiSendError(errno, result.used_toast)
                                }

                                0 -> {//成功
                                    (popupView as ConfirmPopupView).handleMultiSendSuccess(result.used_item_list, result.giftIds)
                                }

                                2 -> {//触发验证 显示验证弹框
                                    (popupView as ConfirmPopupView).handleMultiSendVerify(result)
                                }
                                else -> {}
                            }
                        }
                    } else {
                        (popupView as ConfirmPopupView).handleMultiSendError(errno, errmsg)
                    }
                } else {
                    (popupView as ConfirmPopupView).handleMultiSendError(-1, "")
                }
            }

            // Transport and server failures reach the same error handler with whatever errno and
            // message the client reports.
            override fun onFailure(error: HttpError?, errno: Int, errmsg: String?, errorData: JSONObject?) {
                (popupView as ConfirmPopupView).handleMultiSendError(errno, errmsg)

            }
        }
        val request = SecurityPostJsonRequest(url, requestListener)
        request.addSecurityPostParameter("device_platform", "android")
        request.addSecurityPostParameter("item_list", createClusterDataString(list))
        request.addSecurityPostParameter("token", UserUtils.getToken())
        // dcsn is the plain concatenation of the user uid, anchorUid and the current epoch
        // milliseconds, e.g. uid "12", anchor "34" at 1000 ms gives "12341000".
        request.addSecurityPostParameter("dcsn", UserUtils.getUid() + anchorUid + System.currentTimeMillis())
        request.addSecurityPostParameter("client_version", AppEnv.getVersionName())
        request.addSecurityPostParameter("use_from", "live_kanbo")
        // user_id carries the anchor's uid, not the current user's.
        request.addSecurityPostParameter("user_id", anchorUid)
        request.addSecurityPostParameter("liveid", liveId)
        request.addSecurityPostParameter("PublicRoomid", publicRoomId)
        request.addSecurityPostParameter("receive_channel", mReceiveChannel)
        request.addSecurityPostParameter("no_alert", mIsShowConfirmDialog)
        request.addSecurityPostParameter("verify_code", mVerifyCode)
        // With retry off, a failed batch use is not resent automatically.
        request.setRetry(false)
        HttpClient.enqueue(request)

    }


    /**
     * 将选中的背包道具转换为请求用的 JSON 数组
     */
    fun createClusterDataString(list: List<BackpackItem>): JsonArray? {
        // An empty selection yields null rather than an empty array.
        if (list.isEmpty()) return null
        val clusterList: ArrayList<MultiItemBean> = ArrayList()
        for (backpackItem in list) {
            // Tracking happens here, before the request is sent, so it is recorded even if the
            // request later fails.
            LiveBackpackManager.trackItem(backpackItem.name, backpackItem.id)//添加数据埋点
            clusterList.add(MultiItemBean.transform(backpackItem))
        }
        val gson = Gson()
        // The TypeToken gives Gson the element type, so each MultiItemBean becomes one object in
        // the tree. A list always serializes to an array, so the cast holds.
        val element = gson.toJsonTree(clusterList, object : TypeToken<List<MultiItemBean>>() {}.type)
        return element as JsonArray
    }


    /**
     * The popup view must implement this interface, because every response path casts popupView to
     * it and a different view type would throw.
     */
    interface ConfirmPopupView<T> : PopupOperation.PopupView<T> {

        fun handleMultiSendSuccess(usedItem: MutableList<MultiItemBean>, giftIds: MutableList<String>)

        fun handleMultiSendError(errNo: Int, errMsg: String?)

        fun handleMultiSendVerify(resultBean: MultiItemResultBean)

    }
}
