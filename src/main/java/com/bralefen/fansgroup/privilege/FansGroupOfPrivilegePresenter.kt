/*
 * Drives the fans-group privilege screen: it loads club price data, checks the signed-in user and
 * joins the club, showing progress on the bound view. bindView must run before any request method,
 * because privilegeViewManager is lateinit and each request first touches the view. A join starts
 * either from checkUserAndJoin, which joins directly or asks the view for confirmation, or from
 * joinClub called directly. Join outcomes reach the optional callback. Each network answer clears
 * loading before it acts on the result.
 */
package com.bralefen.fansgroup.privilege

import android.app.Activity
import android.text.TextUtils
import com.engine.logfile.LogManagerLite
import com.engine.utils.JSONUtils
import com.bralefen.env.AppEnvLite
import com.bralefen.fansgroup.FansGroupManagerV2
import com.bralefen.fansgroup.R
import com.bralefen.fansgroup.bean.JoinClubBean
import com.bralefen.fansgroup.beanv2.FansGroupPriceBean
import com.bralefen.fansgroup.charge.JoinClubCallback
import com.bralefen.network.HttpError
import com.bralefen.network.HttpUtils
import com.bralefen.network.Request.JsonRequestListener
import com.bralefen.network.Request.ModelRequestListener
import com.bralefen.user.UserUtilsLite
import com.bralefen.user.net.UserNetHelper
import com.bralefen.utils.LivingLog
import com.bralefen.utils.StringUtilsLite
import com.bralefen.utils.ToastUtils
import com.bralefen.wallet.MyWalletCache
import com.lidroid.xutils.BaseBean
import org.json.JSONObject

/**
 * FansGroupOfPrivilegeContract.Presenter 的实现类
 */
internal class FansGroupOfPrivilegePresenter : FansGroupOfPrivilegeContract.Presenter {

    /**
     * Assigned only in bindView. Reading it before then throws
     * UninitializedPropertyAccessException.
     */
    lateinit var privilegeViewManager: FansGroupOfPrivilegeContract.ViewManager

    /**
     * Receives join outcomes. Every use is a safe call, so after clearCallback the outcomes are
     * dropped without error.
     */
    private var callback: JoinClubCallback? = null

    override fun setCallback(callback: JoinClubCallback) {
        this.callback = callback
    }

    override fun clearCallback() {
        this.callback = null
    }

    /**
     * Sends the same request as loadClubBuyConfig and does nothing more.
     */
    override fun requestBuyConfig(authorId: String?, clubId: String?, level: Int) {
        loadClubBuyConfig(authorId, clubId, level)
    }

    override fun bindView(viewManager: FansGroupOfPrivilegeContract.ViewManager) {
        this.privilegeViewManager = viewManager
        // Links both sides, so the view can also reach this presenter.
        viewManager.attachPresenter(this)
    }

    /**
     * 请求加入粉丝团价格配置
     */
    override fun loadClubBuyConfig(authorId: String?, clubId: String?, level: Int) {
        privilegeViewManager.setLoading(true)
        // Only authorId goes into the request. clubId and level are handed back to showClubPrices
        // unchanged.
        FansGroupManagerV2.getInstance().requestClubDetail(authorId, object : JsonRequestListener {
            override fun onResponse(obj: org.json.JSONObject?) {
                LivingLog.e(TAG, "##getClubBuyConfig.onResponse##response=" + obj)
                privilegeViewManager.setLoading(false)
                // A null response and an empty or missing data field both become an empty string,
                // which leads to showing no prices.
                val data = obj?.optString("data") ?: ""
                if (TextUtils.isEmpty(data)) {
                    privilegeViewManager.showClubPrices(null, authorId, clubId, level)
                } else {
                    // The parsed result is nullable. Null, and lists of 0 to 2 entries, both end
                    // in showClubPrices(null, ...).
                    val priceBeanList: List<FansGroupPriceBean>? = JSONUtils.parseList(Array<FansGroupPriceBean>::class.java, data)
                    LivingLog.e(TAG, "##getClubBuyConfig.onResponse##priceBeanList=" + priceBeanList)
                    //  价格数据少于3条时按无数据处理
                    if (null != priceBeanList && priceBeanList.size >= 3) {
                        privilegeViewManager.showClubPrices(priceBeanList, authorId, clubId, level)
                    } else {
                        privilegeViewManager.showClubPrices(null, authorId, clubId, level)
                    }
                }
            }

            override fun onFailure(e: HttpError?, errno: Int, msg: String?, obj: org.json.JSONObject?) {
                LivingLog.e(TAG, "##getClubBuyConfig.onFailure##errno=$errno,msg=$msg,response=$obj")
                privilegeViewManager.setLoading(false)
                // A failure is shown the same way as empty data, with a null list.
                privilegeViewManager.showClubPrices(null, authorId, clubId, level)
            }
        })
    }

    /**
     * 打开粉丝团说明
     */
    override fun openDescriptionPage(authorId: String) {
        LivingLog.e(TAG, "**gotoFansGroupDescriptionPage**")
        // Checks connectivity first. When offline, the page is not opened and only a toast is
        // shown.
        if (!HttpUtils.isNetworkAvailable(AppEnvLite.getContext())) {
            ToastUtils.showToast(AppEnvLite.getContext(), R.string.network_disabled)
            return
        }
        FansGroupManagerV2.getInstance().openDescriptionPage(authorId)
    }

    /**
     * 校验用户身份是否正常
     */
    override fun checkUserAndJoin(authorId: String?, clubId: String?, level: Int) {
        if (!UserUtilsLite.isLogin()) {
            //未登录
            val context = privilegeViewManager.getContext()
            // When the user is not logged in, the view's context is passed to the charge interface
            // only if it is an Activity. In either case no check request is sent.
            if (context is Activity) {
                InjectHelper.chargeInterface.charge(context)
            }
            return
        }
        privilegeViewManager.setLoading(true)
        //按返回的 users 中该主播对应的标记决定直接加入或先确认
        val uid = UserUtilsLite.getUserId()
        // The request key is the current user id and the author id joined by a comma, e.g. uid 10
        // and author 20 give "10,20".
        val info = "$uid,$authorId"
        UserNetHelper.instance.checkUsers(info, object : ModelRequestListener<BaseBean> {
            override fun onResponse(bean: BaseBean?) {
                val data = bean?.data
                try {
                    privilegeViewManager.setLoading(false)
                    // Parsing runs inside the try, so malformed data ends in the retry toast
                    // instead of escaping the listener.
                    val usersObj = JSONObject(data).optJSONObject("users")
                    // Loading is already cleared, so a response without a users object ends
                    // silently, with neither a join nor a confirmation.
                    if (usersObj == null) {
                        return
                    }
                    // optBoolean gives false when the author key is absent, so that case takes the
                    // confirmation path.
                    var isVisitor = usersObj.optBoolean(authorId)
                    if (isVisitor) {
                        //直接加入
                        joinClub(authorId, clubId, level)
                    } else {
                        //显示加入确认
                        privilegeViewManager.showJoinConfirm(authorId, clubId, level)
                    }
                } catch (e: java.lang.Exception) {
                    privilegeViewManager.setLoading(false)
                    //提示失败
                    ToastUtils.showToast(AppEnvLite.getContext(), StringUtilsLite.getString(R.string.fans_net_error_retry))
                }
            }

            override fun onAsyncResponse(bean: BaseBean?) {

            }

            override fun onFailure(e: HttpError?, errno: Int, msg: String?, res: BaseBean?) {
                privilegeViewManager.setLoading(false)
                //提示失败
                ToastUtils.showToast(AppEnvLite.getContext(), StringUtilsLite.getString(R.string.fans_net_error_retry))
            }
        })
    }

    override fun joinClub(authorId: String?, clubId: String?, level: Int) {
        privilegeViewManager.setLoading(true)
        FansGroupManagerV2.getInstance().requestJoinClub(authorId,
                clubId, level, object : ModelRequestListener<JoinClubBean> {
            override fun onResponse(jsonObject: JoinClubBean?) {
                val message = "##joinClub.onResponse##jsonObject=$jsonObject"
                LivingLog.e(TAG, message)
                LogManagerLite.getInstance().e(message)
                // A null body counts as a failed join: loading is cleared and onJoinFailed is
                // called, with no toast.
                if (null == jsonObject) {
                    privilegeViewManager.setLoading(false)
                    callback?.onJoinFailed()
                    return
                }
                privilegeViewManager.setLoading(false)
                // After a successful join, the wallet cache is refreshed before the callback hears
                // of the success.
                MyWalletCache.getInstance().refresh()
                callback?.onJoinSuccess(jsonObject)
            }

            override fun onAsyncResponse(jsonObject: JoinClubBean?) {

            }

            override fun onFailure(e: HttpError?, errno: Int, message: String?, response: JoinClubBean?) {
                val errmsg = "##joinClub.onFailure##errno=" + errno + ",msg=" + message + ",jsonObject=" + response
                LivingLog.e(TAG, errmsg)
                LogManagerLite.getInstance().e(errmsg)
                privilegeViewManager.setLoading(false)
                // Error 2202 closes the dialog without a toast. Other codes show the server
                // message, or a generic retry text when that message is empty. onJoinFailed
                // follows in every case.
                when (errno) {
                    2202 -> {
                        privilegeViewManager.closeDialog()
                    }
                    else -> {
                        if (TextUtils.isEmpty(message)) {
                            ToastUtils.showToast(AppEnvLite.getContext(), StringUtilsLite.getString(R.string.fans_net_error_retry2))
                        } else {
                            ToastUtils.showToast(AppEnvLite.getContext(), message)
                        }
                    }
                }
                callback?.onJoinFailed()
            }
        })

    }

    companion object {
        /**
         * The log tag is the class's simple name.
         */
        val TAG = FansGroupOfPrivilegePresenter::class.java.simpleName
    }

}
