/*
 * Shows the account-cancellation screen: on create it sets the title, makes the button open
 * AccountCancelReasonAct, and requests the user's logoff info. The response listener fills in the
 * avatar, nickname and formatted uid, enables the button with a new background, and adds one text
 * row per balance hint. It also writes the uid and a description string into public companion
 * fields, where they stay after this activity is gone.
 */
package com.bralefen.logoff

import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.Button
import android.widget.LinearLayout
import android.widget.TextView
import androidx.core.content.ContextCompat
import com.engine.imageloader.FrescoImageLoader
import com.facebook.drawee.view.SimpleDraweeView
import com.bralefen.R
import com.bralefen.base.BaseActivity
import com.bralefen.base.BaseApplication
import com.bralefen.login.AccountCancelReasonAct
import com.bralefen.network.HttpError
import com.bralefen.network.Request.ModelRequestListener
import com.bralefen.utils.DensityUtil
import com.bralefen.utils.LivingLog
import com.bralefen.utils.StringUtils
import com.bralefen.views.TopBarView
import com.bralefen.yuewan.net.HttpNetHelper

class LogoffUserInfoActivity : BaseActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.`as`)
        val topBar: TopBarView = findViewById(R.id.So)
        topBar.mCenter.text = StringUtils.getFormattedString(R.string.gD)
        val button: Button = findViewById(R.id.fu)
        button.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                startActivity(Intent(this@LogoffUserInfoActivity, AccountCancelReasonAct::class.java))
            }
        })
        // The request starts after the button is wired. In the shown code, the button is enabled
        // only by the successful response in showUserInfo.
        loadUserInfo()
    }

    override fun onResume() {
        super.onResume()
    }

    override fun onStop() {
        super.onStop()
    }

    private fun loadUserInfo() {
        // The successful response goes to showUserInfo and the async response goes to an empty
        // handler. A failure is only logged, so the screen keeps its layout defaults and
        // uid/userDesc keep whatever an earlier response stored.
        HttpNetHelper.getLogoffUserInfo(object : ModelRequestListener<LogoffUserInfo> {
            override fun onResponse(logoffUserInfo: LogoffUserInfo?) {
                showUserInfo(logoffUserInfo)
            }

            override fun onAsyncResponse(logoffUserInfo: LogoffUserInfo?) {
                handleAsyncInfo(logoffUserInfo)
            }

            override fun onFailure(httpError: HttpError?, i: Int, str: String?, baseBean: LogoffUserInfo?) {
                logFailure(httpError, i, str, baseBean)
            }

            fun handleAsyncInfo(logoffUserInfo: LogoffUserInfo?) {
            }

            fun showUserInfo(logoffUserInfo: LogoffUserInfo?) {
                // A null response changes nothing on screen or in the companion fields.
                logoffUserInfo?.apply {
                    val imageView = findViewById<SimpleDraweeView>(R.id.tM)
                    FrescoImageLoader.getInstance().loadImage(imageView, this.avatar)
                    val nicknameView : TextView = findViewById(R.id.UC)
                    nicknameView.text = this.nickname
                    val uidView: TextView = findViewById(R.id.Ut)
                    // The R.string.eU format takes the uid as its single string argument.
                    uidView.text = String.format(
                        BaseApplication.getContext().getString(R.string.eU),
                        this.uid.toString()
                    )

                    // This is a companion field, so the value is shared by every instance and
                    // outlives this activity.
                    LogoffUserInfoActivity.uid = this.uid.toString()
                    // The uid text set just above is read back from its view, so the description
                    // holds the formatted uid. For example, nickname "Amy" and uid text T give
                    // "Amy （T）。 ", with full-width brackets and period.
                    userDesc = "${logoffUserInfo.nickname} （${findViewById<TextView>(R.id.Ut).text}）。 "

                    val button: Button = findViewById(R.id.fu)
                    button.background = getDrawable(R.drawable.wa)
                    button.isEnabled = true

                    val balanceHintList: List<String>? = this.balance_hint
                    // A null or empty hint list adds no rows.
                    if (!balanceHintList.isNullOrEmpty()) {
                        addBalanceHintViews(balanceHintList)
                    }
                }
            }

            // Only httpError is logged; the code, message string and bean are ignored.
            fun logFailure(httpError: HttpError?, i: Int, str: String?, baseBean: LogoffUserInfo?) {
                LivingLog.logWarn(logTag, "getUserInfo - onFailure error = ${httpError?.toString()}")
            }
        })
    }

    companion object {
        private val logTag = "LogoffUserInfoActivity"
        var uid = ""
        var userDesc = ""
    }

    /**
     * Each hint becomes a 14sp TextView appended to container xl, indented 94dp from the start.
     * The container is never cleared, so a second call appends a second set of rows.
     */
    private fun addBalanceHintViews(hintList: List<String>) {
        val len = hintList.size
        for (index in 0 until len) {
            val view = TextView(this)
            val layoutParams = LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT)
            view.text = hintList[index]
            // Only the first row gets 10dp top spacing; for example, three hints get top margins
            // of 10, 4 and 4 dp.
            layoutParams.topMargin = if(index == 0) DensityUtil.dpToPx(10f) else DensityUtil.dpToPx(4f)
            layoutParams.marginStart = DensityUtil.dpToPx(94f)
            view.layoutParams = layoutParams
            view.textSize = 14f
            view.setTextColor(ContextCompat.getColor(BaseApplication.getContext(), R.color.bL))
            findViewById<LinearLayout>(R.id.xl).addView(view)
        }
    }
}
