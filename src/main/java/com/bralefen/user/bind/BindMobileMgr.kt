/*
 * Keeps the mobile-binding flags for the whole process, as set by setBindState. isBindBlocked
 * combines them to decide whether startBindIfRequired opens BindMobileActivity. A non-forced
 * launch sets isBindPrompted, so later checks block a second prompt. clearBoundAccount switches
 * away from the current account when it is the stored bound one. BindMobileProxy tracks its own
 * shown flag per instance.
 */
package com.bralefen.user.bind

import android.content.Context
import android.content.Intent
import android.text.TextUtils
import com.bralefen.manager.PreferenceCacheManagerLite
import com.bralefen.me.accountswitch.AccountManager
import com.bralefen.user.UserUtilsLite

class BindMobileMgr {

    companion object {
        val instance = SingletonHolder.mgr
    }

    private object SingletonHolder{
        val mgr = BindMobileMgr()
    }

    //功能开关，手机号绑定功能是否开启
    var isMobileBindEnabled : Boolean = false

    //是否必须绑定
    var isBindForced : Boolean = false

    //是否检查
    var isBindCheckEnabled : Boolean = false

    //是否已经跳过绑定
    var isBindSkipped :Boolean = false

    //防止用户跳过后，再次触发登录校验，重复提示手机号绑定
    var isBindPrompted = false

    fun setBindState(enabled : Boolean,forced : Boolean, checkEnabled : Boolean, skipped : Boolean) {
        isMobileBindEnabled = enabled
        isBindForced = forced
        isBindCheckEnabled = checkEnabled
        isBindSkipped = skipped
    }

    /**
     * Returns true only when the bind page was actually launched.
     */
    fun startBindIfRequired(context: Context) : Boolean {
        if (isBindBlocked)
            return false
        val intent = Intent(context, BindMobileActivity::class.java).apply {
            putExtra("forced", isBindForced)
        }
        // Forced launches never set the prompted flag, so they repeat on every call.
        if (!isBindForced)
            isBindPrompted = true
        context.startActivity(intent)
        return true
    }

    fun clearBoundAccount() {
        val boundAccount = PreferenceCacheManagerLite.getBoundAccountUid()
        if (!TextUtils.isEmpty(boundAccount)) {
            // The account is switched only when the stored bound uid is the current user; the
            // stored uid is cleared either way, and an empty stored uid does nothing.
            if (TextUtils.equals(boundAccount, UserUtilsLite.getUid())) {
                AccountManager.getInstance().switchAccount()
            }
            //清除绑定标识
            PreferenceCacheManagerLite.clearBoundAccountUid()
        }
    }

    val isBindBlocked : Boolean
    get() {
        // Not blocked only if check and bind are both enabled and binding is either forced, or
        // skipped and not yet prompted. For example, enabled, skipped and not prompted opens the
        // page once; the prompt flag then blocks the next call.
        return !isBindCheckEnabled
                || (isBindCheckEnabled && !isMobileBindEnabled)
                || (isBindCheckEnabled && isMobileBindEnabled && !isBindForced && !isBindSkipped)
                || (isBindCheckEnabled && isMobileBindEnabled && !isBindForced && isBindSkipped && isBindPrompted)
    }

    class BindMobileProxy {
        private var bindPageShown = false

        fun showBindPage(context: Context, mobileBindEnabled : Boolean, bindForced : Boolean) : Boolean {
            // This reduces to bindForced or the page not shown yet: forced binding opens the page
            // every time, while non-forced binding opens it once per proxy instance.
            if ((!bindForced && !bindPageShown) || bindForced) {
                // When binding is disabled, false is returned and the shown flag stays unset.
                if (mobileBindEnabled) {
                    context.startActivity(Intent(context, BindMobileActivity::class.java).apply {
                        putExtra("forced", bindForced)
                    })
                    if (!bindForced)
                        bindPageShown = true
                    return true
                }
            }
            return false
        }

    }
}
