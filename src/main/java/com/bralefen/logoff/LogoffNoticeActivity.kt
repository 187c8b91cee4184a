/*
 * Shows a notice screen that the user must wait through and agree to before LogoffUserInfoActivity
 * opens. onCreate fills the texts and wires three controls: a back button, an agreement toggle and
 * the proceed button. onResume starts a countdown once, which leaves the proceed button
 * unclickable. countdownHandler re-posts itself every tick and enables the button when the time
 * left reaches zero.
 */
package com.bralefen.logoff

import android.content.Intent
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.os.Message
import android.widget.Button
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView
import androidx.core.content.ContextCompat
import com.bralefen.R
import com.bralefen.base.BaseActivity
import com.bralefen.base.BaseApplication
import com.bralefen.utils.StringUtils
import com.bralefen.utils.ToastUtils
import com.bralefen.views.TopBarView

class LogoffNoticeActivity : BaseActivity() {

    companion object {
        /**
         * Tags countdown messages so handleMessage ignores messages with any other what value.
         */
        private const val COUNTDOWN_MSG = 8888
    }

    private var agreed = false
    /**
     * Both values are in milliseconds: 15000 / 1000 gives the initial label of (15) and one tick
     * per second.
     */
    private var countdownTotal = 15 * 1000
    private var tickInterval = 1000
    /**
     * Keeps onResume from restarting the countdown when the user returns to this screen, for
     * example back from the next screen.
     */
    private var countdownStarted = false

    // Counts down on the confirm button and makes it clickable once time is up
    private val countdownHandler = object : Handler(Looper.getMainLooper()) {
        override fun handleMessage(msg: Message?) {
            super.handleMessage(msg)
            if (msg != null && msg.what == COUNTDOWN_MSG) {
                // obj holds the remaining milliseconds as a boxed Int, set by onResume or by the
                // previous tick.
                val leftTime = msg.obj as Int
                val message = Message.obtain()
                message.what = COUNTDOWN_MSG
                message.obj = leftTime - tickInterval
                // Trace: onResume posts 15000 after 1 s, shown as (15). Each tick posts 1000 less,
                // so (1) shows at about 15 s, and the message carrying 0 arrives at about 16 s and
                // enables the button.
                if (leftTime > 0) {
                    findViewById<Button>(R.id.fa).text =
                        StringUtils.getFormattedString(R.string.cb) + "（${leftTime / tickInterval}）"
                    findViewById<Button>(R.id.fa).setTextColor(ContextCompat.getColor(this@LogoffNoticeActivity,
                        R.color.aw))
                    sendMessageDelayed(message, tickInterval.toLong())
                } else {
                    // Restores the clickability that onResume removed and drops the count from the
                    // label.
                    findViewById<Button>(R.id.fa).apply {
                        isClickable = true
                        text = StringUtils.getFormattedString(R.string.cb)
                    }.setTextColor(ContextCompat.getColor(this@LogoffNoticeActivity,
                        R.color.bH))
                }
            }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.ar)
        val topBar = findViewById<TopBarView>(R.id.So)
        topBar.mCenter.text = StringUtils.getFormattedString(R.string.gD)
        findViewById<TextView>(R.id.UE).text = StringUtils.getFormattedString(R.string.gM)
        findViewById<TextView>(R.id.UF).text = StringUtils.getFormattedString(R.string.gQ)
        findViewById<TextView>(R.id.UG).text = StringUtils.getFormattedString(R.string.gP)
        findViewById<TextView>(R.id.UH).text = StringUtils.getFormattedString(R.string.gK)
        findViewById<TextView>(R.id.UI).text = StringUtils.getFormattedString(R.string.gJ)
        findViewById<TextView>(R.id.UJ).text = StringUtils.getFormattedString(R.string.gO)
        findViewById<TextView>(R.id.UK).text = StringUtils.getFormattedString(R.string.gN)
        findViewById<TextView>(R.id.UL).text = StringUtils.getFormattedString(R.string.gI)
        findViewById<TextView>(R.id.UM).text = StringUtils.getFormattedString(R.string.gL)
        findViewById<Button>(R.id.fk).setOnClickListener {
            finish()
        }
        // Each tap flips agreed and swaps the check icon to match.
        findViewById<FrameLayout>(R.id.nD).setOnClickListener {
            agreed = !agreed
            findViewById<ImageView>(R.id.tv).setImageResource(if (agreed) R.drawable.od else R.drawable.pt)
        }
        findViewById<Button>(R.id.fa).text =
            StringUtils.getFormattedString(R.string.cb) + "（${countdownTotal / tickInterval}）"
        // setOnClickListener makes the button clickable. onResume runs after onCreate and turns
        // that off until the countdown ends.
        findViewById<Button>(R.id.fa).setOnClickListener {
            // Without agreement the button only shows a toast and stays on this screen.
            if (agreed) {
                val intent = Intent(this, LogoffUserInfoActivity::class.java)
                startActivity(intent)
            } else {
                ToastUtils.showToastText(BaseApplication.getContext(),
                    StringUtils.getFormattedString(R.string.gH))
            }
        }
    }

    override fun onResume() {
        super.onResume()
        if (countdownStarted) return
        countdownStarted = true
        findViewById<Button>(R.id.fa).apply {
            isClickable = false
        }
        val message = countdownHandler.obtainMessage()
        message.what = COUNTDOWN_MSG
        message.obj = countdownTotal
        countdownHandler.sendMessageDelayed(message, tickInterval.toLong())
    }

    override fun onStop() {
        super.onStop()
    }

    override fun onDestroy() {
        super.onDestroy()
        // Drops pending ticks so the handler stops updating the views of a destroyed activity.
        countdownHandler.removeCallbacksAndMessages(null);
    }
}
