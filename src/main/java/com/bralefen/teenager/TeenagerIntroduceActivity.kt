/*
 * Shows the teen-mode introduction screen: a title, the daily time allowance in minutes, the
 * blocked time window, and a button that opens a password dialog. The dialog is built once on the
 * first tap and then reused. A non-empty password is MD5-hashed and sent to the server to switch
 * teen mode on. On success the returned data is parsed into an OpenTeenagerBean, local preference
 * flags are reset, minimized watching is quit, and TeenagerMainAct is started with the bean before
 * this screen finishes. If the dialog is still showing when the activity is destroyed, it is
 * dismissed.
 */
package com.bralefen.teenager

import android.content.Intent
import android.os.Bundle
import android.os.Parcelable
import android.text.TextUtils
import android.view.View
import android.widget.Button
import android.widget.TextView
import com.bytedance.apm.agent.v2.instrumentation.ActivityAgent
import com.google.gson.Gson
import com.bralefen.R
import com.bralefen.base.BaseActivityNew
import com.bralefen.base.BaseApplication
import com.bralefen.detail.minimize.WatchesMinimizeManager
import com.bralefen.manager.PreferenceManagerLite
import com.bralefen.network.HttpError
import com.bralefen.network.Request.ModelRequestListener
import com.bralefen.user.UserUtils
import com.bralefen.utils.LivingLog
import com.bralefen.utils.MD5FileUtil
import com.bralefen.utils.StringUtils
import com.bralefen.utils.ToastUtils
import com.bralefen.views.TopBarView
import com.bralefen.yuewan.net.HttpNetHelper
import com.lidroid.xutils.BaseBean

class TeenagerIntroduceActivity : BaseActivityNew() {

    companion object {
        /**
         * Intent extra key under which the parsed OpenTeenagerBean is handed to TeenagerMainAct.
         */
        const val TEEN_MODE_EXTRA = "teenMode"
        /**
         * Preference key that is set to false once teen mode is switched on successfully.
         */
        const val IS_CLEAR_USER_DATA_KEY = "is_clear_user_data"
        private const val TAG = "TeenIntroduceActivity"
    }

    /**
     * Created lazily on the first button click and reused for later clicks, so the listener below
     * is attached only once.
     */
    private var passwordDialog: TeenagerPasswordDialog? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        // The true/false trace calls wrap the super call so the agent can time it.
        ActivityAgent.onTrace("com.bralefen.teenager.TeenagerIntroduceActivity", "onCreate", true)
        super.onCreate(savedInstanceState)
        ActivityAgent.onTrace("com.bralefen.teenager.TeenagerIntroduceActivity", "onCreate", false)
    }

    override fun onResume() {
        ActivityAgent.onTrace("com.bralefen.teenager.TeenagerIntroduceActivity", "onResume", true)
        super.onResume()
        ActivityAgent.onTrace("com.bralefen.teenager.TeenagerIntroduceActivity", "onResume", false)
    }

    override fun onStop() {
        super.onStop()
    }

    override fun initView() {
        findViewById<TopBarView>(R.id.So).mCenter.text =
            StringUtils.getFormattedString(R.string.ri)

        findViewById<TextView>(R.id.Vg).apply {
            // The value is divided by 60 and labelled as minutes, so it is read as seconds; for
            // example 2400 displays as 40.
            text = getString(R.string.qM) + UserUtils.getAvlTimeLenMax() / 60 + "分钟"
        }
        findViewById<TextView>(R.id.Vf).apply {
            text = getString(R.string.dM) + UserUtils.getFbdStartTime() + "-" + UserUtils.getFbdEndTime()
        }

        findViewById<Button>(R.id.fw).setOnClickListener {
            // The anonymous listener holds this activity, and the dialog is kept in a field until
            // the activity is destroyed.
            if (passwordDialog == null) {
                passwordDialog = TeenagerPasswordDialog(this@TeenagerIntroduceActivity, object :
                    TeenagerPasswordDialog.OnInputPswListener {
                    override fun onInputComplete(psw: String?) {
                        // Null or empty input sends no request, so the `!!` below cannot fail.
                        if (!TextUtils.isEmpty(psw)) {
                            turnOnTeenMode(psw!!)
                        }
                    }

                    override fun onClose() {
                    }

                    override fun onInputError(errorPsd: String?) {
                        // A wrong entry only clears the field so the user can type again, and the
                        // dialog stays open.
                        passwordDialog?.clearInput()
                    }
                })
            }
            passwordDialog?.apply {
                // When the dialog type is 1, forced display is turned off and another title is
                // used; both branches set the same confirm text.
                if (isTeenModeOn()) {
                    setForceShow(false)
                    setTitleText(getString(R.string.oL))
                    setConfirmText(getString(R.string.mq))
                } else {
                    setTitleText(getString(R.string.fA))
                    setConfirmText(getString(R.string.mq))
                }
                showDialog()
            }
        }
    }

    private fun turnOnTeenMode(password: String) {
        // Only the MD5 hash of the password goes to the server; the plain text is never passed on.
        HttpNetHelper.turnOnTeenMode(MD5FileUtil.getMD5String(password), object : ModelRequestListener<BaseBean> {
            override fun onAsyncResponse(response: BaseBean?) {
            }

            override fun onFailure(e: HttpError?, errno: Int, msg: String?, response: BaseBean?) {
                // On failure the dialog stays open and the server message is shown as a toast.
                LivingLog.logWarn(TAG, "error msg : " + e?.toString())
                ToastUtils.showToastText(BaseApplication.getContext(), msg)
            }

            override fun onResponse(response: BaseBean?) {
                // A null response does nothing, which leaves the dialog open and the screen
                // unchanged.
                if (response != null) {
                    val teenager: OpenTeenagerBean = Gson().fromJson(response.data, OpenTeenagerBean::class.java)
                    passwordDialog?.dismissDialog()
                    ToastUtils.showToastText(BaseApplication.getContext(), getString(R.string.rw))
                    val intent = Intent(this@TeenagerIntroduceActivity, TeenagerMainAct::class.java)
                    // These preference writes happen before the new screen starts, so it already
                    // sees the reset flags.
                    PreferenceManagerLite.setBooleanValue(IS_CLEAR_USER_DATA_KEY, false)
                    //开启成功，重置提示框标志位
                    PreferenceManagerLite.setIntValue("teen_mode_dialog_type", 0)
                    // Minimized playback is stopped before the switch into teen mode.
                    WatchesMinimizeManager.instance.quitMinimize()
                    intent.putExtra(TEEN_MODE_EXTRA, teenager as Parcelable)
                    startActivity(intent)
                    // Finishing removes this intro screen from the back stack, so Back does not
                    // return to it.
                    finish()
                }
            }
        })
    }

    /**
     * Dialog type 1 is taken to mean teen mode is already on; every other value means off.
     */
    private fun isTeenModeOn(): Boolean = UserUtils.getTeenModeDialogType() == 1

    override fun onDestroy() {
        super.onDestroy()
        // A dialog that is still open is dismissed here so its window does not outlive the
        // activity.
        passwordDialog?.run {
            if (isDialogShowing()) {
                dismissDialog()
            }
        }
    }

    override fun initData() {
    }

    override fun getLayoutId(): Int {
        return R.layout.bc
    }

    override fun onRestart() {
        ActivityAgent.onTrace("com.bralefen.teenager.TeenagerIntroduceActivity", "onRestart", true)
        super.onRestart()
        ActivityAgent.onTrace("com.bralefen.teenager.TeenagerIntroduceActivity", "onRestart", false)
    }

    override fun onStart() {
        ActivityAgent.onTrace("com.bralefen.teenager.TeenagerIntroduceActivity", "onStart", true)
        super.onStart()
        ActivityAgent.onTrace("com.bralefen.teenager.TeenagerIntroduceActivity", "onStart", false)
    }

    override fun onWindowFocusChanged(hasFocus: Boolean) {
        ActivityAgent.onTrace("com.bralefen.teenager.TeenagerIntroduceActivity", "onWindowFocusChanged", true)
        super.onWindowFocusChanged(hasFocus)
    }
}
