/*
 * Shows a summary after a one-to-one video call ends. start puts a parcelable P2PVideoDropBean
 * into the intent under "dropBean", and onCreate reads it back under the same key. It then shows
 * the call duration formatted by TimeUtils, the chat income with a 豆 suffix and the gift income
 * with a 币 suffix. Only the close and confirm views act on a click, and both finish the activity.
 */
package com.bralefen.p2pvideo

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import com.bralefen.R
import com.bralefen.base.BaseFragmentActivity
import com.bralefen.p2pvideo.push.bean.P2PVideoDropBean
import com.bralefen.utils.TimeUtils

class P2PVideoEndActivity : BaseFragmentActivity(),View.OnClickListener {

    private var closeView: ImageView? = null
    // 通话时长
    private var durationView: TextView? = null
    // 通话收入
    private var incomeView: TextView? = null
    // 礼物收入
    private var giftIncomeView: TextView? = null
    // 确认按钮
    private var sureView: TextView? = null

    private var dropBean : P2PVideoDropBean? = null

    /**
     * The companion is named Create, so Kotlin callers write P2PVideoEndActivity.start. Java
     * callers need P2PVideoEndActivity.Create.start, since start has no JvmStatic.
     */
    companion object Create{
        fun start(context: Context, dropBean: P2PVideoDropBean) {
            val intent = Intent()
            intent.setClass(context, P2PVideoEndActivity::class.java)
            // This key must match the one read in onCreate, or dropBean comes back null.
            intent.putExtra("dropBean",dropBean)
            context.startActivity(intent)
        }
    }
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_p2p_video_end)

        closeView = findViewById(R.id.iv_p2p_end_close)
        durationView = findViewById(R.id.tv_p2p_time_duration)
        incomeView = findViewById(R.id.tv_p2p_video_income)
        giftIncomeView = findViewById(R.id.tv_p2p_video_gift_income)
        sureView = findViewById(R.id.tv_p2p_end_sure)

        closeView?.setOnClickListener(this)
        // The duration and income views get this listener too, but onClick only handles the close
        // and confirm ids, so taps on them do nothing.
        durationView?.setOnClickListener(this)
        incomeView?.setOnClickListener(this)
        giftIncomeView?.setOnClickListener(this)
        sureView?.setOnClickListener(this)

        dropBean = intent?.getParcelableExtra("dropBean")

        // duration is force-unwrapped, so a missing extra or a null duration throws here before
        // any text is set.
        durationView?.text = TimeUtils.formatDuration(dropBean?.duration!!.toLong())

        // The totals are turned into text and given a unit suffix. For example, totalChat 120
        // shows as "120豆".
        incomeView?.text = dropBean?.totalChat.toString() +"豆"
        giftIncomeView?.text = dropBean?.totalGift.toString() + "币"
    }

    override fun onClick(view: View?) {
        when(view?.id){
            R.id.iv_p2p_end_close -> finish()
            R.id.tv_p2p_end_sure -> finish()
        }
    }
}
