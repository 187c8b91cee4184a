/*
 * Fetches popup data for one position from the server and shows its first entry as a dialog.
 * fetchData emits a single value through a Flowable composed with RxUtils.transformer(activity),
 * and the subscriber builds and enqueues a request carrying the position and, when present, prid.
 * A response with errno 0 is parsed into a map keyed by position, that position's list is read,
 * and its first bean goes to show. show hands the bean to Popup with WorldDialogProvider as the
 * view class. Failed requests and empty results show nothing.
 */
package com.bralefen.dialog.popup.world

import android.annotation.SuppressLint
import android.app.Activity
import android.os.Build
import android.text.TextUtils
import com.engine.utils.JSONUtils
import com.google.gson.reflect.TypeToken
import com.bralefen.dialog.popup.core.Popup
import com.bralefen.manager.DialogQueueManager
import com.bralefen.network.HttpClient
import com.bralefen.network.HttpConstant
import com.bralefen.network.HttpError
import com.bralefen.network.Request.ModelRequest
import com.bralefen.network.Request.ModelRequestListener
import com.bralefen.utils.LivingLog
import com.bralefen.utils.rx.RxUtils
import com.lidroid.xutils.BaseBean
import io.reactivex.BackpressureStrategy
import io.reactivex.Flowable
import io.reactivex.FlowableOnSubscribe
import io.reactivex.functions.Consumer

class WorldDialogMgr {
    companion object {

        /**
         * Position values sent as the "position" query parameter and used as the key into the
         * response map.
         */
        const val ROOM = "room"
        const val LIVE = "live"
        const val PERSON = "person"
        const val HOME = "home"

        @JvmStatic
        fun create(): WorldDialogMgr {
            return WorldDialogMgr()
        }

        // Maps a position to its numeric type; -1 for any other position.
        @JvmStatic
        fun transformType(type: String?): Int {
            // ROOM, PERSON and null have no branch here, so they also yield -1.
            when (type) {
                HOME -> return 6
                LIVE -> return 8
            }
            return -1
        }
    }

    @SuppressLint("CheckResult")
    fun fetchData(activity: Activity?, type: String, relateid: String?) {
        // A null activity ends the call before any request is built.
        activity ?: return
        LivingLog.e(DialogQueueManager.TAG, "fetchData, type is: $type")
        // Emits one true and completes, so the consumer below runs once per call and enqueues
        // exactly one request.
        Flowable.create(FlowableOnSubscribe<Boolean> {
            it.onNext(true)
            it.onComplete()
        }, BackpressureStrategy.BUFFER)
            .compose(RxUtils.transformer(activity))
            .subscribe(Consumer {
                val listener = object : ModelRequestListener<BaseBean> {
                    override fun onResponse(bean: BaseBean?) {
                        bean ?: return
                        if (bean.errno == 0) {
                            val currencyType = object : TypeToken<HashMap<String, List<WorldDialogBean>>>() {}.type
                            // The data is read as a JSON object whose keys are positions, each
                            // holding an array of beans; with type "home", only the "home" array
                            // is used.
                            var map = JSONUtils.fromJsonWithType(bean.data, currencyType) as HashMap<String, List<WorldDialogBean>>
                            val list = map.get(type)
                            // A missing key or an empty array shows nothing.
                            if (list.isNullOrEmpty()) {
                                return
                            }
                            val llActivity = activity ?: return
                            // The response arrives after the request, so the activity may have
                            // closed in between; isDestroyed is only checked on API 17 and later.
                            if (llActivity.isFinishing || Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1 && llActivity.isDestroyed) {
                                return
                            }
                            // Only the first bean is shown; the rest of the list is ignored.
                            show(llActivity, list[0], type)
                        }
                    }

                    override fun onAsyncResponse(bean: BaseBean?) {
                    }

                    override fun onFailure(e: HttpError, code: Int, msg: String, bean: BaseBean?) {
                    }
                }
                val request = ModelRequest<BaseBean>(0, HttpConstant.MiniGame.popupUrl, listener)
                // prid is added only when relateid is non-null and non-empty.
                if (!(TextUtils.isEmpty(relateid))) {
                    request.addGetParameter("prid", relateid)
                }
                request.addGetParameter("position", type)
                HttpClient.enqueue(request)
            }, Consumer {
            })
    }

    fun show(activity: Activity, bean: WorldDialogBean?, type: String) {
        // show is public, so it repeats the activity check for callers that skip fetchData.
        if (activity.isFinishing || Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1 && activity.isDestroyed) {
            return
        }
        Popup.with(activity)
            .data(bean)
            .clz(WorldDialogProvider::class.java)
            .asDialog()
            .apply()
            .showPopupView()
    }
}
