/*
 * Issues the comment-settings network calls for a live room: two reads that report through the
 * nested CommentRequestCallBack, and one write that posts an edited ChatAuthorityBean. Each method
 * builds an anonymous ModelRequestListener, puts userid and rid into the URL query or the post
 * body, and passes the ModelRequest to HttpClient.addRequest. Results therefore arrive later
 * through the listener, not as return values.
 */
package com.bralefen.live.commnet

import com.engine.utils.JSONUtils
import com.bralefen.live.commnet.bean.ChatAuthorityBean
import com.bralefen.network.HttpClient
import com.bralefen.network.HttpConstant
import com.bralefen.network.HttpError
import com.bralefen.network.HttpUtils
import com.bralefen.network.Request.ModelRequest
import com.bralefen.network.Request.ModelRequestListener
import com.lidroid.xutils.BaseBean
import java.util.HashMap

class CommentSetHTTPRequest {

    /**
     * Reads a single flag from GET_CHAT_AUTHORITY_FUNC and passes it to back.onSuccess. If either
     * id is null or blank, no request is sent and back is never called, so the caller's earlier
     * state stays as it was.
     */
    fun getChatAuthorityFunc(userId: String?, liveId: String?, back: CommentRequestCallBack<Boolean>?) {
        if (userId.isNullOrBlank() || liveId.isNullOrBlank()) {
            return
        }
        val listener = object : ModelRequestListener<CommentSetBean?> {
            override fun onAsyncResponse(response: CommentSetBean?) {}
            override fun onResponse(response: CommentSetBean?) {
                onSuccess(response)
            }

            private fun onSuccess(response: CommentSetBean?) {
                // A null body and a null play field both become false, so a missing response reads
                // the same as a denied one.
                back?.onSuccess(response?.play ?: false)
            }

            override fun onFailure(e: HttpError?, errno: Int, msg: String?, response: CommentSetBean?) {
                onError(e, errno, msg, response)
            }

            private fun onError(e: HttpError?, errno: Int, msg: String?, response: CommentSetBean?) {
                // The error details are dropped, and callers only learn that the call failed.
                back?.onFailure()
            }
        }
        val params = HashMap<String, String>()
        // The guard above rules out null here, so these !! operators cannot throw.
        params["userid"] = userId!!
        params["rid"] = liveId!!
        val url = HttpUtils.buildUrl(HttpConstant.CommentSet.GET_CHAT_AUTHORITY_FUNC, params)
        val request = ModelRequest<CommentSetBean?>(0, url, listener)
        HttpClient.addRequest(request)
    }

    /**
     * The read methods report through this class: onSuccess comes from onResponse, and onFailure
     * comes from onFailure or, in getChatAuthority, from a null body.
     */
    abstract class CommentRequestCallBack<T> {
        abstract fun onSuccess(data: T)
        abstract fun onFailure()
    }

    fun getChatAuthority(mAuchorUid: String, mLiveId: String, back: CommentRequestCallBack<ChatAuthorityBean>?) {
        if (mAuchorUid.isBlank() || mLiveId.isBlank()) {
            return
        }
        val listener = object : ModelRequestListener<ChatAuthorityBean?> {
            override fun onAsyncResponse(response: ChatAuthorityBean?) {}
            override fun onResponse(response: ChatAuthorityBean?) {
                onSuccess(response)
            }

            private fun onSuccess(response: ChatAuthorityBean?) {
                // A null body is reported as a failure, so onSuccess always receives a non-null
                // bean.
                if (response == null) {
                    back?.onFailure()
                } else {
                    back?.onSuccess(response)
                }
            }

            override fun onFailure(e: HttpError?, errno: Int, msg: String?, response: ChatAuthorityBean?) {
                onError(e, errno, msg, response)
            }

            private fun onError(e: HttpError?, errno: Int, msg: String?, response: ChatAuthorityBean?) {
                back?.onFailure()
            }
        }
        val params = HashMap<String, String>()
        params["userid"] = mAuchorUid
        params["rid"] = mLiveId
        val url = HttpUtils.buildUrl(HttpConstant.CommentSet.GET_CHAT_AUTHORITY, params)
        val request = ModelRequest<ChatAuthorityBean?>(0, url, listener)
        HttpClient.addRequest(request)
    }

    /**
     * Sends the whole settings bean as one JSON string in the data post field, with rid and userid
     * beside it. The listener ignores both success and failure, so the caller gets no
     * confirmation.
     */
    fun addChatAuthority(userId: String?, liveId: String?, liveRoomConfigBean: ChatAuthorityBean) {
        val listener = object : ModelRequestListener<BaseBean> {
            override fun onResponse(response: BaseBean) {
                onSuccess(response)
            }

            private fun onSuccess(response: BaseBean) {}
            override fun onAsyncResponse(bean: BaseBean) {}
            override fun onFailure(e: HttpError, errno: Int, msg: String, response: BaseBean?) {
                onError(e, errno, msg, response)
            }

            private fun onError(e: HttpError, errno: Int, msg: String, response: BaseBean?) {}
        }
        // Reset the response fields before serializing the settings
        liveRoomConfigBean.data = ""
        liveRoomConfigBean.md5 = ""
        liveRoomConfigBean.errmsg = ""
        liveRoomConfigBean.errno = 0
        liveRoomConfigBean.consume = 0
        // If serialization throws, json stays null and the request is still sent with that data
        // value.
        var json: String? = null
        try {
            json = JSONUtils.toJson(liveRoomConfigBean)
        } catch (e: Exception) {
            e.printStackTrace()
        }
        val request = ModelRequest<BaseBean>(1, HttpConstant.CommentSet.ADD_CHAT_AUTHORITY, listener)
        request.addPostParameter("rid", liveId)
        request.addPostParameter("userid", userId)
        request.addPostParameter("data", json)
        HttpClient.addRequest(request)
    }
}
