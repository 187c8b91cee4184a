/*
 * Wraps each server call of the one-on-one video feature in an asynchronous HTTP request. Each
 * method fills a string parameter map, turns it into a URL with HttpUtils.buildUrl and an endpoint
 * from HttpConstant.p2p, and queues a ModelRequest or JsonRequest on HttpClient with an anonymous
 * listener. That listener maps the outcome onto the caller's P2PRequestCallBack: a parsed bean
 * goes to onSuccess, and in most methods a null bean or a request failure goes to onFailure. The
 * class holds no state, so calls are independent and results arrive later through the callback
 * rather than as return values; only menuSetting also writes flags into PreferenceManager.
 */
package com.bralefen.p2pvideo

import com.bralefen.live.commnet.bean.InviteResponse
import com.bralefen.live.commnet.bean.P2PSetBean
import com.bralefen.live.commnet.bean.ReConfirm
import com.bralefen.manager.PreferenceManager
import com.bralefen.network.HttpClient
import com.bralefen.network.HttpConstant
import com.bralefen.network.HttpError
import com.bralefen.network.HttpUtils
import com.bralefen.network.Request.JsonRequest
import com.bralefen.network.Request.JsonRequestListener
import com.bralefen.network.Request.ModelRequest
import com.bralefen.network.Request.ModelRequestListener
import com.bralefen.p2pvideo.bean.GetInfoBean
import com.bralefen.p2pvideo.bean.GetListBean
import com.lidroid.xutils.BaseBean
import org.json.JSONObject

/**
 * Has no fields, so one shared instance and a fresh instance per call behave the same.
 */
class P2PVideoHTTPManager {

    /**
     * Unlike the other methods, the failure path here drops the server's message and errno and
     * reports an empty message with errno 0, so callers cannot tell a null body from a request
     * error.
     */
    fun getList(offset: String?, back: P2PRequestCallBack<GetListBean>?) {
        val modelRequestListener = object : ModelRequestListener<GetListBean> {
            override fun onResponse(bean: GetListBean?) {
                // A response that did not yield a bean is reported as a failure with an empty
                // message and errno 0, and the success callback never receives null.
                if (bean == null) {
                    back?.onFailure("", 0)
                    return
                }
                back?.onSuccess(bean)
            }

            override fun onFailure(e: HttpError?, errno: Int, error: String?, bean: GetListBean?) {
                back?.onFailure("", 0)
            }

            // Left empty in every listener here, so results reach the caller only through
            // onResponse.
            override fun onAsyncResponse(bean: GetListBean?) {
            }
        }
        val map = HashMap<String, String>()
        // A null offset is sent as "0", so getList(null, cb) requests offset=0.
        map.put("offset", offset ?: "0")
        val url = HttpUtils.buildUrl(HttpConstant.p2p.getListUrl, map)
        HttpClient.addRequest(ModelRequest<GetListBean>(1, url, modelRequestListener))
    }


    /**
     * Looks up one author by id; request errors pass the server's message and errno through to the
     * callback unchanged.
     */
    fun authorDetail(authorid: String, back: P2PRequestCallBack<GetInfoBean>?) {
        val modelRequestListener = object : ModelRequestListener<GetInfoBean> {
            override fun onResponse(bean: GetInfoBean?) {
                if (bean == null) {
                    back?.onFailure("", 0)
                    return
                }
                back?.onSuccess(bean)
            }

            override fun onFailure(
                e: HttpError?,
                errno: Int,
                error: String?,
                bean: GetInfoBean?
            ) {
                back?.onFailure(error, errno)
            }

            override fun onAsyncResponse(bean: GetInfoBean?) {
            }
        }
        val map = HashMap<String, String>()
        map.put("authorid", authorid)
        val url = HttpUtils.buildUrl(HttpConstant.p2p.authorDetailUrl, map)
        HttpClient.addRequest(ModelRequest<GetInfoBean>(1, url, modelRequestListener))
    }


    /**
     * Sends both sn and invitedid; both are non-null Strings, so toString adds nothing and the
     * values go out as given.
     */
    fun anchorAccept(sn: String, invitedid: String, back: P2PRequestCallBack<BaseBean>?) {
        val modelRequestListener = object : ModelRequestListener<BaseBean> {
            override fun onResponse(bean: BaseBean?) {
                if (bean == null) {
                    back?.onFailure("", 0)
                    return
                }
                back?.onSuccess(bean)
            }

            override fun onFailure(
                e: HttpError?,
                errno: Int,
                error: String?,
                bean: BaseBean?
            ) {
                back?.onFailure(error, errno)
            }

            override fun onAsyncResponse(bean: BaseBean?) {
            }
        }
        val map = HashMap<String, String>()
        map.put("sn", sn)
        map.put("invitedid", invitedid.toString())
        val url = HttpUtils.buildUrl(HttpConstant.p2p.acceptUrl, map)
        HttpClient.addRequest(ModelRequest<BaseBean>(1, url, modelRequestListener))
    }

    /**
     * invitedid is nullable, and Kotlin's toString on null yields the text "null", so a null id is
     * sent as invitedid=null rather than being left out.
     */
    fun userCancle(invitedid: String?, back: P2PRequestCallBack<BaseBean>?) {
        val modelRequestListener = object : ModelRequestListener<BaseBean> {
            override fun onResponse(bean: BaseBean?) {
                if (bean == null) {
                    back?.onFailure("", 0)
                    return
                }
                back?.onSuccess(bean)
            }

            override fun onFailure(
                e: HttpError?,
                errno: Int,
                error: String?,
                bean: BaseBean?
            ) {
                back?.onFailure(error, errno)
            }

            override fun onAsyncResponse(bean: BaseBean?) {
            }
        }
        val map = HashMap<String, String>()
        map.put("invitedid", invitedid.toString())
        val url = HttpUtils.buildUrl(HttpConstant.p2p.userCancelUrl, map)
        HttpClient.addRequest(ModelRequest<BaseBean>(1, url, modelRequestListener))
    }

    /**
     * The callback receives an InviteResponse bean instead of the plain BaseBean that most other
     * calls here return.
     */
    fun p2pInvite(authorid: String, price: String, back: P2PRequestCallBack<InviteResponse>?) {
        val modelRequestListener = object : ModelRequestListener<InviteResponse> {
            override fun onResponse(bean: InviteResponse?) {
                if (bean == null) {
                    back?.onFailure("", 0)
                    return
                }
                back?.onSuccess(bean)
            }

            override fun onFailure(e: HttpError?, errno: Int, error: String?, bean: InviteResponse?) {
                back?.onFailure(error, errno)
            }

            override fun onAsyncResponse(bean: InviteResponse?) {
            }
        }
        val map = HashMap<String, String>()
        map.put("authorid", authorid)
        map.put("price", price.toString())
        val url = HttpUtils.buildUrl(HttpConstant.p2p.inviteUrl, map)
        HttpClient.addRequest(ModelRequest<InviteResponse>(1, url, modelRequestListener))
    }

    /**
     * tag and complain default to null, and back comes after them, so a caller who skips either
     * optional argument must pass back by name.
     */
    fun p2pComment(invitedid: String, score: String, tag: String? = null, complain: String? = null, back: P2PRequestCallBack<BaseBean>?) {
        val modelRequestListener = object : ModelRequestListener<BaseBean> {
            override fun onResponse(bean: BaseBean?) {
                if (bean == null) {
                    back?.onFailure("", 0)
                    return
                }
                back?.onSuccess(bean)
            }

            override fun onFailure(
                e: HttpError?,
                errno: Int,
                error: String?,
                bean: BaseBean?
            ) {
                back?.onFailure(error, errno)
            }

            override fun onAsyncResponse(bean: BaseBean?) {
            }
        }
        val map = HashMap<String, String>()
        map.put("invitedid", invitedid)
        map.put("score", score)
        // isNullOrBlank leaves out both null and whitespace-only values; for example, tag "  "
        // adds no tag key, while tag "good" adds tag=good. Its contract also lets the compiler
        // treat tag as non-null inside the block.
        if (!tag.isNullOrBlank()) {
            map.put("tag", tag)
        }
        if (!complain.isNullOrBlank()) {
            map.put("complain", complain)
        }
        val url = HttpUtils.buildUrl(HttpConstant.p2p.commentUrl, map)
        HttpClient.addRequest(ModelRequest<BaseBean>(1, url, modelRequestListener))
    }

    /**
     * from is an Int and is sent as its decimal text, so from=2 becomes from=2 in the URL.
     */
    fun p2pEnd(invitedid: String, from: Int, back: P2PRequestCallBack<BaseBean>?) {
        val modelRequestListener = object : ModelRequestListener<BaseBean> {
            override fun onResponse(bean: BaseBean?) {
                if (bean == null) {
                    back?.onFailure("", 0)
                    return
                }
                back?.onSuccess(bean)
            }

            override fun onFailure(e: HttpError?, errno: Int, error: String?, bean: BaseBean?) {
                back?.onFailure(error, errno)
            }

            override fun onAsyncResponse(bean: BaseBean?) {
            }
        }
        val map = HashMap<String, String>()
        map.put("invitedid", invitedid.toString())
        map.put("from", from.toString())
        val url = HttpUtils.buildUrl(HttpConstant.p2p.endUrl, map)
        HttpClient.addRequest(ModelRequest<BaseBean>(1, url, modelRequestListener))
    }

    /**
     * Sends no parameters of its own, because the map stays empty.
     */
    fun getSetting(back: P2PRequestCallBack<P2PSetBean>?) {
        val modelRequestListener = object : ModelRequestListener<P2PSetBean> {
            // The parameter is declared non-null, so unlike the other listeners there is no null
            // check, and a bean arriving here goes straight to onSuccess.
            override fun onResponse(bean: P2PSetBean) {
                back?.onSuccess(bean)
            }

            override fun onFailure(e: HttpError?, errno: Int, error: String?, bean: P2PSetBean?) {
                back?.onFailure(error, errno)
            }

            override fun onAsyncResponse(bean: P2PSetBean?) {
            }
        }
        val map = HashMap<String, String>()
        val url = HttpUtils.buildUrl(HttpConstant.p2p.getSettingUrl, map)
        HttpClient.addRequest(ModelRequest<P2PSetBean>(1, url, modelRequestListener))
    }

    /**
     * Sends both invitedid and sn, and returns a ReConfirm bean to the callback.
     */
    fun userReConfirm(invitedid: String, sn: String, back: P2PRequestCallBack<ReConfirm>?) {
        val modelRequestListener = object : ModelRequestListener<ReConfirm> {
            override fun onResponse(bean: ReConfirm?) {
                if (bean == null) {
                    back?.onFailure("", 0)
                    return
                }
                back?.onSuccess(bean)
            }

            override fun onFailure(
                e: HttpError?,
                errno: Int,
                error: String?,
                bean: ReConfirm?
            ) {
                back?.onFailure(error, errno)
            }

            override fun onAsyncResponse(bean: ReConfirm?) {
            }
        }
        val map = HashMap<String, String>()
        map.put("invitedid", invitedid.toString())
        map.put("sn", sn.toString())
        val url = HttpUtils.buildUrl(HttpConstant.p2p.userReconfirmUrl, map)
        HttpClient.addRequest(ModelRequest<ReConfirm>(1, url, modelRequestListener))
    }

    /**
     * As in userCancle, a null invitedid is sent as the text "null".
     */
    fun anchorReject(invitedid: String?, back: P2PRequestCallBack<BaseBean>?) {
        val modelRequestListener = object : ModelRequestListener<BaseBean> {
            override fun onResponse(bean: BaseBean?) {
                if (bean == null) {
                    back?.onFailure("", 0)
                    return
                }
                back?.onSuccess(bean)
            }

            override fun onFailure(
                e: HttpError?,
                errno: Int,
                error: String?,
                bean: BaseBean?
            ) {
                back?.onFailure(error, errno)
            }

            override fun onAsyncResponse(bean: BaseBean?) {
            }
        }
        val map = HashMap<String, String>()
        map.put("invitedid", invitedid.toString())
        val url = HttpUtils.buildUrl(HttpConstant.p2p.rejectUrl, map)
        HttpClient.addRequest(ModelRequest<BaseBean>(1, url, modelRequestListener))
    }

    /**
     * status goes out as decimal text, for example 1 becomes "1", while price is sent exactly as
     * passed.
     */
    fun syncSetting(status: Int, price: String, back: P2PRequestCallBack<BaseBean>?) {
        val modelRequestListener = object : ModelRequestListener<BaseBean> {
            override fun onResponse(bean: BaseBean?) {
                if (bean == null) {
                    back?.onFailure("", 0)
                    return
                }
                back?.onSuccess(bean)
            }

            override fun onFailure(
                e: HttpError?,
                errno: Int,
                error: String?,
                bean: BaseBean?
            ) {
                back?.onFailure(error, errno)
            }

            override fun onAsyncResponse(bean: BaseBean?) {
            }
        }
        val map = HashMap<String, String>()
        map.put("status", status.toString())
        map.put("price", price)
        val url = HttpUtils.buildUrl(HttpConstant.p2p.syncSettingUrl, map)
        HttpClient.addRequest(ModelRequest<BaseBean>(1, url, modelRequestListener))
    }

    /**
     * Reads raw JSON instead of a bean, so it can store two feature flags locally before reporting
     * one of them; back is non-null here, so it is called without a safe-call.
     */
    fun menuSetting(back: P2PRequestCallBack<Boolean>) {
        val jsonRequestListener = object : JsonRequestListener {
            override fun onResponse(jsonObject: JSONObject?) {
                if (jsonObject == null) {
                    back.onFailure("", 0)
                    return
                }
                // optJSONObject returns null both when "data" is absent and when it is not an
                // object, and either case is reported as a failure.
                val data = jsonObject.optJSONObject("data")
                if (data == null) {
                    back.onFailure("", 0)
                    return
                }


                // optInt gives 0 for a missing or non-numeric key, so only an exact 1 enables the
                // setting; for example 1 gives true, while 0, 2 or an absent key give false.
                val value = data.optInt("1v1_setting") == 1

                // Both preferences are written before the callback runs, so code in onSuccess
                // already reads the updated values.
                PreferenceManager.setP2PSettingEnabled(value)
                PreferenceManager.setP2POrderEnabled(data.optInt("1v1_order") == 1)

                // Only the setting flag is handed to the caller; the order flag is kept only in
                // preferences.
                back.onSuccess(value)
            }

            // A failed request turns off both stored flags and does not call back, so a caller
            // waiting on the callback gets no notice on this path.
            override fun onFailure(e: HttpError?, errno: Int, error: String?, jsonObject: JSONObject?) {
                PreferenceManager.setP2PSettingEnabled(false)
                PreferenceManager.setP2POrderEnabled(false)
            }
        }
        val map = HashMap<String, String>()
        val url = HttpUtils.buildUrl(HttpConstant.p2p.menuSettingUrl, map)
        HttpClient.addRequest(JsonRequest(1, url, jsonRequestListener))
    }


    /**
     * Callers subclass this to receive results. msg may be null or empty, and errno is 0 when the
     * failure comes from a missing bean rather than from the server.
     */
    abstract class P2PRequestCallBack<T> {
        abstract fun onSuccess(t: T)

        abstract fun onFailure(msg: String?, errno: Int)
    }

    companion object {

        @JvmStatic
        val chatType: String = "chat_1v1"
    }

}
