package com.bralefen.user.net

import android.text.TextUtils
import com.bralefen.R
import com.bralefen.bean.AuchorMeBean
import com.bralefen.manager.EventBusManager
import com.bralefen.network.HttpClient
import com.bralefen.network.HttpConstant
import com.bralefen.network.HttpError
import com.bralefen.network.HttpTask
import com.bralefen.network.Request.ModelRequest
import com.bralefen.network.Request.ModelRequestListener
import com.bralefen.user.UserHttpManager
import com.bralefen.user.UserUtils
import com.bralefen.user.UserUtilsLite
import com.bralefen.user.bean.UserBean
import com.bralefen.utils.StringUtils
import com.lidroid.xutils.BaseBean
import org.json.JSONObject

/**
 * Account, follow, report and settings requests. With a null listener the result is posted on the
 * event bus as a UserBean whose type names the request (1 sms/third-party login, 3 follow,
 * 4 unfollow, 5 sms code sent, 6 profile changed, 14 register, 15 login, 16 captcha, 23 bind by
 * code, 30 sms code sent with captcha, 33 user refreshed, 36 avatar changed, 37 code verified,
 * 38 bind mobile); a listener passed in gets the result instead. Follow changes also post a
 * FollowEvent either way.
 */
class UserNetHelper {

    fun checkUsers(uids: String?, listener: ModelRequestListener<BaseBean>?): HttpTask =
            getFollowStatus(uids, listener)

    companion object {

        @JvmField
        val instance = UserNetHelper()

        class FollowEvent(@JvmField val uid: String?, @JvmField val followed: Boolean)

        /** Reply handler for requests that answer with a plain BaseBean. */
        private class Reply(private val type: Int,
                            private val uid: String?,
                            private val listener: ModelRequestListener<BaseBean>?,
                            private val onSuccess: ((BaseBean?) -> Unit)? = null,
                            private val fill: ((UserBean, BaseBean?) -> Unit)? = null) : ModelRequestListener<BaseBean> {

            override fun onAsyncResponse(response: BaseBean?) {
                listener?.onAsyncResponse(response)
            }

            override fun onResponse(response: BaseBean?) {
                onSuccess?.invoke(response)
                if (listener != null) {
                    listener.onResponse(response)
                } else if (type > 0) {
                    val bean = UserBean(type)
                    bean.mUserId = uid
                    bean.errno = 0
                    if (response != null) {
                        bean.data = response.data
                    }
                    fill?.invoke(bean, response)
                    post(bean)
                }
            }

            override fun onFailure(error: HttpError?, errno: Int, errmsg: String?, response: BaseBean?) {
                if (listener != null) {
                    listener.onFailure(error, errno, errmsg, response)
                } else if (type > 0) {
                    val bean = UserBean(type)
                    bean.mUserId = uid
                    bean.errno = errno
                    bean.errmsg = getErrorMessage(errno, errmsg)
                    post(bean)
                }
            }
        }

        /**
         * Reply handler for login requests: a successful login is stored before it is posted; a
         * refusal carries the reply's data and the login's source (1192: a logged-off account).
         */
        private class LoginReply(private val type: Int,
                                 private val listener: ModelRequestListener<AuchorMeBean>?,
                                 private val source: String? = null) : ModelRequestListener<AuchorMeBean> {

            override fun onAsyncResponse(response: AuchorMeBean?) {
                if (listener != null) {
                    listener.onAsyncResponse(response)
                } else if (response != null) {
                    UserUtils.saveUserInfo(response)
                    UserHttpManager.saveUser(response)
                }
            }

            override fun onResponse(response: AuchorMeBean?) {
                if (listener != null) {
                    listener.onResponse(response)
                    return
                }
                val bean = UserBean(type)
                bean.anchorBean = response
                bean.errno = response?.errno ?: 0
                post(bean)
            }

            override fun onFailure(error: HttpError?, errno: Int, errmsg: String?, response: AuchorMeBean?) {
                if (listener != null) {
                    listener.onFailure(error, errno, errmsg, response)
                    return
                }
                val bean = UserBean(type)
                bean.errno = errno
                bean.errmsg = getErrorMessage(errno, errmsg)
                bean.data = response?.data
                bean.source = source
                post(bean)
            }
        }

        private fun post(event: Any) {
            EventBusManager.getInstance().getEventBus().post(event)
        }

        private fun <T : BaseBean> send(url: String, params: Map<String, Any?>, listener: ModelRequestListener<T>): HttpTask {
            val request = ModelRequest<T>(1, url, listener)
            for ((key, value) in params) {
                request.addPostParameter(key, value)
            }
            return HttpClient.enqueue(request)
        }

        // ---------------------------------------------------------------- errors

        /**
         * The server's message, or a generic one when it sent none. A lost login token is noted
         * first, so the next activation knows the token failed.
         */
        @JvmStatic
        fun getErrorMessage(errno: Int, msg: String?): String {
            handleErrorCode(errno)
            return if (TextUtils.isEmpty(msg)) StringUtils.getString(R.string.toast_operation_failed) else msg!!
        }

        /** 1104: the login token is no longer valid. */
        @JvmStatic
        fun handleErrorCode(errno: Int) {
            if (errno == 1104 && UserUtilsLite.hasToken()) {
                UserBean.needAuth = true
                UserBean.tokenFail = true
            }
        }

        // ---------------------------------------------------------------- follow

        @JvmStatic
        @JvmOverloads
        fun follow(uid: String?, relateId: String?, source: String? = "", listener: ModelRequestListener<BaseBean>? = null): HttpTask {
            return send(HttpConstant.Login.followAddUrl,
                    mapOf("uid" to uid, "relateid" to relateId, "source" to source),
                    Reply(3, uid, listener, onSuccess = { post(FollowEvent(uid, true)) }))
        }

        /** False, and nothing sent, without a uid or a logged-in user. */
        @JvmStatic
        @JvmOverloads
        fun followUser(uid: String?, relateId: String?, source: String? = "", listener: ModelRequestListener<BaseBean>? = null): Boolean {
            if (TextUtils.isEmpty(uid) || !UserUtilsLite.hasToken()) {
                return false
            }
            follow(uid, relateId, source, listener)
            return true
        }

        /** uids joined with commas. */
        @JvmStatic
        fun followUsers(uids: String?, listener: ModelRequestListener<BaseBean>?): HttpTask {
            return send(HttpConstant.Login.followAddUrl, mapOf("uid" to uids),
                    Reply(3, uids, listener, onSuccess = { post(FollowEvent(uids, true)) }))
        }

        @JvmStatic
        fun unfollow(uid: String?): HttpTask {
            return send(HttpConstant.Login.followCancelUrl, mapOf("uid" to uid),
                    Reply(4, uid, null, onSuccess = { post(FollowEvent(uid, false)) }))
        }

        @JvmStatic
        fun cancelFollow(uid: String?): HttpTask = unfollow(uid)

        /** The reply's data holds {"users": {uid: followed}} for the comma-joined uids. */
        @JvmStatic
        fun getFollowStatus(uids: String?, listener: ModelRequestListener<BaseBean>?): HttpTask {
            return send(HttpConstant.USER.isFollowedUrl, mapOf("uids" to uids), Reply(0, uids, listener))
        }

        @JvmStatic
        fun checkFollowStatus(uid: String?, listener: ModelRequestListener<BaseBean>?): HttpTask =
                getFollowStatus(uid, listener)

        /** Loads the user again; the posted type 33 carries it in anchorBean. */
        @JvmStatic
        fun refreshUser(uid: String?, listener: ModelRequestListener<AuchorMeBean>?): HttpTask {
            val reply = object : ModelRequestListener<AuchorMeBean> {
                override fun onResponse(response: AuchorMeBean?) {
                    if (listener != null) {
                        listener.onResponse(response)
                        return
                    }
                    val bean = UserBean(33)
                    bean.mUserId = uid
                    bean.anchorBean = response
                    bean.errno = response?.errno ?: 0
                    post(bean)
                }

                override fun onFailure(error: HttpError?, errno: Int, errmsg: String?, response: AuchorMeBean?) {
                    if (listener != null) {
                        listener.onFailure(error, errno, errmsg, response)
                        return
                    }
                    val bean = UserBean(33)
                    bean.mUserId = uid
                    bean.errno = errno
                    bean.errmsg = getErrorMessage(errno, errmsg)
                    post(bean)
                }
            }
            return send(HttpConstant.Login.getUserInfoUrl, mapOf("uid" to uid), reply)
        }

        // ---------------------------------------------------------------- reports

        /** Reports a feed. */
        @JvmStatic
        fun reportFeed(relateId: String?, type: String?, listener: ModelRequestListener<BaseBean>?): HttpTask {
            return send(HttpConstant.Login.feedReportUrl, mapOf("relateid" to relateId, "type" to type), Reply(0, null, listener))
        }

        /** Reports a user; extraId names where it happened and may be empty. */
        @JvmStatic
        fun reportUser(uid: String?, extraId: String?, type: String?, listener: ModelRequestListener<BaseBean>?): HttpTask {
            return send(HttpConstant.Login.reportAddUrl, mapOf("uid" to uid, "extraid" to extraId, "type" to type), Reply(0, uid, listener))
        }

        /** Reports a comment. */
        @JvmStatic
        fun reportComment(commentId: String?, type: String?, listener: ModelRequestListener<BaseBean>?): HttpTask {
            return send(HttpConstant.Login.reportAddUrl, mapOf("commentid" to commentId, "type" to type), Reply(0, null, listener))
        }

        // ---------------------------------------------------------------- profile and settings

        /**
         * changes: a JSON object of the profile fields to change. Once synced, a changed nickname or
         * gender is stored, where the profile editor reads it back as its forms close.
         */
        @JvmStatic
        fun modifyUserInfo(changes: String?, listener: ModelRequestListener<BaseBean>?): HttpTask {
            return send(HttpConstant.Login.profileSyncUrl, mapOf("profiles" to changes), Reply(6, UserUtilsLite.getUid(), listener, onSuccess = {
                val profile = JSONObject(changes ?: "{}")
                if (profile.has("nickname")) UserUtils.setNickname(profile.getString("nickname"))
                if (profile.has("gender")) UserUtils.setGender(profile.getString("gender"))
            }))
        }

        @JvmStatic
        fun modifyAvatar(changes: String?, listener: ModelRequestListener<BaseBean>?): HttpTask {
            return send(HttpConstant.Login.profileSyncUrl, mapOf("profiles" to changes), Reply(36, UserUtilsLite.getUid(), listener))
        }

        /** Sends option switches (Y/N values) and the timezone; the result is not reported. */
        @JvmStatic
        fun updateSettings(options: Map<String, String>?): HttpTask {
            return send(HttpConstant.Login.profileSyncUrl, options ?: emptyMap(), Reply(0, null, null))
        }

        @JvmStatic
        fun updatePrivacyOptions(options: Map<String, String>?): HttpTask = updateSettings(options)

        @JvmStatic
        fun uploadUserSettings(options: Map<String, String>?): HttpTask = updateSettings(options)

        @JvmStatic
        fun updateUserOption(options: Map<String, String>?): HttpTask = updateSettings(options)

        @JvmStatic
        fun updateProfiles(options: Map<String, String>?): HttpTask = updateSettings(options)

        @JvmStatic
        fun updateUserSettings(options: Map<String, String>?): HttpTask = updateSettings(options)

        /** Calls a url that a room hands out, telling it where the call came from. */
        @JvmStatic
        fun requestUrl(url: String?, source: String?): HttpTask? {
            if (TextUtils.isEmpty(url)) {
                return null
            }
            return send(url!!, mapOf("source" to source), Reply(0, null, null))
        }

        // ---------------------------------------------------------------- sms codes and captcha

        private fun sendCode(type: Int, mobile: String?, codeType: String?, captcha: String?, region: String?,
                             countryCode: String?, listener: ModelRequestListener<BaseBean>?): HttpTask {
            return send(HttpConstant.Login.getCodeUrl,
                    mapOf("mobile" to mobile, "type" to codeType, "captcha" to captcha, "mbregion" to region, "mbcode" to countryCode),
                    Reply(type, null, listener))
        }

        @JvmStatic
        fun requestSmsCode(mobile: String?, codeType: String?, region: String?, countryCode: String?,
                           listener: ModelRequestListener<BaseBean>?): HttpTask =
                sendCode(5, mobile, codeType, "", region, countryCode, listener)

        @JvmStatic
        fun requestSmsCode(mobile: String?, codeType: String?, captcha: String?, region: String?, countryCode: String?,
                           listener: ModelRequestListener<BaseBean>?): HttpTask =
                sendCode(5, mobile, codeType, captcha, region, countryCode, listener)

        @JvmStatic
        fun requestSmsCodeWithCaptcha(mobile: String?, codeType: String?, captcha: String?, region: String?,
                                      countryCode: String?, listener: ModelRequestListener<BaseBean>?): HttpTask =
                sendCode(30, mobile, codeType, captcha, region, countryCode, listener)

        @JvmStatic
        fun sendSmsCode(mobile: String?, codeType: String?, region: String?, countryCode: String?,
                        listener: ModelRequestListener<BaseBean>?): HttpTask =
                sendCode(5, mobile, codeType, "", region, countryCode, listener)

        @JvmStatic
        fun sendSmsCode(mobile: String?, codeType: String?, captcha: String?, region: String?, countryCode: String?,
                        listener: ModelRequestListener<BaseBean>?): HttpTask =
                sendCode(5, mobile, codeType, captcha, region, countryCode, listener)

        @JvmStatic
        fun sendSmsCodeWithCaptcha(mobile: String?, codeType: String?, captcha: String?, region: String?,
                                   countryCode: String?, listener: ModelRequestListener<BaseBean>?): HttpTask =
                sendCode(30, mobile, codeType, captcha, region, countryCode, listener)

        /** Sends the registration code again. */
        @JvmStatic
        fun resendSmsCode(mobile: String?, region: String?, countryCode: String?, listener: ModelRequestListener<BaseBean>?): HttpTask =
                sendCode(5, mobile, "reg", "", region, countryCode, listener)

        @JvmStatic
        fun sendVerifyCode(mobile: String?, codeType: String?, region: String?, countryCode: String?,
                           listener: ModelRequestListener<BaseBean>?): HttpTask =
                sendCode(5, mobile, codeType, "", region, countryCode, listener)

        @JvmStatic
        fun sendPhoneVerifyCodeWithCountry(mobile: String?, codeType: String?, region: String?, countryCode: String?,
                                           listener: ModelRequestListener<BaseBean>?): HttpTask =
                sendCode(5, mobile, codeType, "", region, countryCode, listener)

        /** The posted type 16 carries the captcha image url. */
        @JvmStatic
        fun requestCaptcha(mobile: String?, region: String?, countryCode: String?, listener: ModelRequestListener<BaseBean>?): HttpTask {
            return send(HttpConstant.Login.captchaUrl, mapOf("mobile" to mobile, "mbregion" to region, "mbcode" to countryCode),
                    Reply(16, null, listener, fill = { bean, response ->
                        val data = response?.data?.toString()
                        bean.captcha = try {
                            JSONObject(data).optString("captcha")
                        } catch (e: Exception) {
                            data
                        }
                    }))
        }

        @JvmStatic
        fun getCaptcha(mobile: String?, region: String?, countryCode: String?, listener: ModelRequestListener<BaseBean>?): HttpTask =
                requestCaptcha(mobile, region, countryCode, listener)

        /** Checks an sms code; the result is posted as type 37. */
        @JvmStatic
        fun verifySmsCode(mobile: String?, codeType: String?, code: String?, listener: ModelRequestListener<BaseBean>?): HttpTask {
            return send(HttpConstant.Login.verifyMobileUrl, mapOf("mobile" to mobile, "type" to codeType, "code" to code),
                    Reply(37, null, listener))
        }

        @JvmStatic
        fun nextStepDialog(mobile: String?, codeType: String?, code: String?, listener: ModelRequestListener<BaseBean>?): HttpTask =
                verifySmsCode(mobile, codeType, code, listener)

        // ---------------------------------------------------------------- login, register and binds

        @JvmStatic
        fun login(params: UserRequestLoginParams, listener: ModelRequestListener<AuchorMeBean>?): HttpTask {
            return send(HttpConstant.Login.loginUrl, mapOf("mobile" to params.mobile, "password" to params.password,
                    "captcha" to params.captcha, "mbregion" to params.mbregion, "mbcode" to params.mbcode, "check" to params.check,
                    "touristNickName" to params.touristNickName, "liveUserId" to params.liveUserId), LoginReply(15, listener))
        }

        @JvmStatic
        fun register(params: UserRequestRegisterParams, listener: ModelRequestListener<AuchorMeBean>?): HttpTask {
            return send(HttpConstant.Login.registerUrl, mapOf("mobile" to params.mobile, "password" to params.password,
                    "code" to params.code, "mbregion" to params.mbregion, "mbcode" to params.mbcode, "weak" to params.weak,
                    "touristNickName" to params.touristNickName, "liveUserId" to params.liveUserId), LoginReply(14, listener))
        }

        /** Activates (logs in) with a third-party or sms code. */
        @JvmStatic
        fun requestActive(params: UserRequestActiveParams, listener: ModelRequestListener<AuchorMeBean>?): HttpTask {
            return send(HttpConstant.Login.activeUrl, mapOf("rid" to params.rid, "source" to params.source,
                    "code" to params.code, "mbregion" to params.mbregion, "mbcode" to params.mbcode, "check" to params.check,
                    "touristNickName" to params.touristNickName, "liveUserId" to params.liveUserId), LoginReply(1, listener, params.source))
        }

        @JvmStatic
        fun loginBySmsCode(params: UserRequestActiveParams, listener: ModelRequestListener<AuchorMeBean>?): HttpTask =
                requestActive(params, listener)

        /** Binds a mobile to a third-party account while logging in; posted as type 38. */
        @JvmStatic
        fun bindMobile(rid: String?, source: String?, code: String?, mobile: String?, smsCode: String?, region: String?,
                       countryCode: String?, listener: ModelRequestListener<AuchorMeBean>?): HttpTask {
            return send(HttpConstant.Login.activeBindUrl, mapOf("rid" to rid, "source" to source, "code" to code,
                    "mobile" to mobile, "smscode" to smsCode, "mbregion" to region, "mbcode" to countryCode), LoginReply(38, listener))
        }

        /** Binds a mobile to the logged-in account with an sms code; posted as type 23. */
        @JvmStatic
        fun bindAccountWithPhoneNumber(mobile: String?, code: String?, region: String?, countryCode: String?,
                                       listener: ModelRequestListener<BaseBean>?): HttpTask {
            return send(HttpConstant.Login.bindUrl, mapOf("rid" to mobile, "source" to "mobile", "code" to code,
                    "mbregion" to region, "mbcode" to countryCode), Reply(23, null, listener))
        }
    }
}
