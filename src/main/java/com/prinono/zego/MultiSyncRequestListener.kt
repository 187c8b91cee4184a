/*
 * Base listener for one sync poll: every callback does nothing, and cancel only sets a flag that
 * subclasses check before handling a response.
 */
package com.prinono.zego

import com.bralefen.network.HttpError
import com.bralefen.network.Request.JsonAsyncRequestListener
import org.json.JSONObject

open class MultiSyncRequestListener : JsonAsyncRequestListener{

    var cancelled=false

    fun cancel(){
        cancelled=true
    }

    override fun onAsyncResponse(response: JSONObject?) {

    }

    override fun onResponse(response: JSONObject?) {

    }

    override fun onFailure(error: HttpError?, errno: Int, errmsg: String?, data: JSONObject?) {

    }
}
