/*
 * Runs the account-cancellation reason screen: it fetches the list of reasons from the server,
 * shows them as toggleable chips and lets the user confirm up to three. The adapter keeps the
 * chosen reasons in a map keyed by list position. The activity reads that map when the user
 * confirms, and builds comma-joined type and title strings plus a display summary from it. The
 * next button only advances after a confirmation, and it requires typed detail when any chosen
 * reason asks for a comment. The type, titles and detail are then passed to the phone-verification
 * route.
 */
package com.bralefen.login

import android.os.Bundle
import android.text.TextUtils
import android.util.ArrayMap
import android.view.View
import android.widget.Button
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.TextView

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.alibaba.android.arouter.launcher.ARouter
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.engine.utils.JSONUtils
import com.bralefen.R
import com.bralefen.base.BaseActivityNew
import com.bralefen.network.HttpError
import com.bralefen.network.Request.ModelRequestListener
import com.bralefen.utils.ToastUtils
import com.bralefen.views.keyboard.EmoticonsKeyboardUtils
import com.bralefen.yuewan.bean.AccountReasonBean
import com.bralefen.yuewan.net.HttpNetHelper
import com.lidroid.xutils.BaseBean

/**
 * Its fields hold the last confirmed selection, so they stay stale until the user confirms again.
 */
class AccountCancelReasonAct() : BaseActivityNew() {
    var adapter: AccountCancelReasonAdapter? = null
    var reasons: List<AccountReasonBean>? = null
    /**
     * Set true by submitSelection when any confirmed reason has need_comment, which makes the next
     * button demand non-empty detail text.
     */
    var needComment = false
    /**
     * Starts false and is only set true in submitSelection once a non-empty summary is produced.
     * Until then the next button does nothing.
     */
    var nextEnabled = false
    var choiceView: TextView? = null
    /**
     * Built as each selected type followed by a comma. For example, types a and b give "a,b,".
     */
    var reasonType: String? = ""
    var reasonTitle: String? = ""
    var reasonDetail: String? = ""
    override fun initView() {
        mTitleTv.setText("注销账号")
        val drawable = resources.getDrawable(R.drawable.kU)
        drawable.setBounds(0, 0, drawable.minimumWidth, drawable.minimumHeight)
        mLeftBackIv.setCompoundDrawables(drawable, null, null, null)
        findViewById<RecyclerView>(R.id.ao).setLayoutManager(LinearLayoutManager(this))
        adapter = AccountCancelReasonAdapter(R.layout.bk)
        findViewById<RecyclerView>(R.id.ao).setAdapter(adapter)
    }

    override fun initData() {
        choiceView = findViewById<TextView>(R.id.aq)
        // The next button does two jobs: while the picker panel is open it only closes the panel,
        // otherwise it validates and navigates.
        findViewById<Button>(R.id.aj).setOnClickListener {
            if (findViewById<LinearLayout>(R.id.ap).getVisibility() == View.VISIBLE) {
                findViewById<LinearLayout>(R.id.ap).setVisibility(View.GONE)
            } else {
                if (!nextEnabled) return@setOnClickListener
                if (needComment) {
                    val editText: EditText = findViewById(R.id.am) as EditText
                    if (TextUtils.isEmpty(editText.text.toString())) {
                        ToastUtils.showToastAndCancelPrevious(this, "请填写具体原因", false)
                        return@setOnClickListener
                    }
                }
                // The detail text is read even when no comment is required, so an empty string may
                // be forwarded.
                val editText: EditText = findViewById(R.id.am) as EditText
                reasonDetail = editText.text.toString()
                // Passes the comma-joined types and titles and the typed detail to the phone step
                // as string extras, along with TYPE_DESTROY as the type.
                ARouter.getInstance().build("/act/account_phone").withString("type", AccountCancelReasonAct.Companion.TYPE_DESTROY).withString("reason_type", reasonType).withString("reason_title", reasonTitle).withString("reason_detail", reasonDetail).navigation()
            }
        }
        // Hides the soft keyboard before showing the reason panel, so the keyboard does not cover
        // the panel.
        findViewById<TextView>(R.id.ak).setOnClickListener {
            EmoticonsKeyboardUtils.closeSoftKeyboard(this@AccountCancelReasonAct)
            findViewById<LinearLayout>(R.id.ap).setVisibility(View.VISIBLE)
        }
        findViewById<Button>(R.id.aq).setOnClickListener { submitSelection() }
        // A tap on this view closes the panel without confirming, so the adapter's pending choices
        // stay in the map.
        findViewById<View>(R.id.eb).setOnClickListener {
            if (findViewById<LinearLayout>(R.id.ap).getVisibility() == View.VISIBLE) {
                findViewById<LinearLayout>(R.id.ap).setVisibility(View.GONE)
            }
        }
        loadReasons()
    }

    public override fun onRestart() {
        super.onRestart()
    }

    protected override fun onResume() {
        super.onResume()
        EmoticonsKeyboardUtils.closeSoftKeyboard(this)
    }

    protected override fun onStop() {
        super.onStop()
    }

    /**
     * On success the response data string is parsed as a JSON array of reasons and replaces the
     * adapter's list.
     */
    private fun loadReasons() {
        HttpNetHelper.userDestroyReasons(object : ModelRequestListener<BaseBean> {
            public override fun onFailure(httpError: HttpError?, errorCode: Int, message: String?, bean: BaseBean?) {
            }

            public override fun onResponse(response: BaseBean) {
                val json: String = response.data
                reasons = JSONUtils.toList<AccountReasonBean>(Array<AccountReasonBean>::class.java, json)
                adapter!!.setNewData(reasons)
            }

            public override fun onAsyncResponse(bean: BaseBean?) {
            }
        })
    }

    fun submitSelection() {
        // Reads the adapter's live map, so the result reflects every toggle made since the panel
        // was opened.
        val selection: MutableMap<Int, AccountReasonBean>? = adapter!!.getSelectedReasons()
        if (selection!!.size == 0) {
            ToastUtils.showToastAndCancelPrevious(this, "至少选择1条原因", false)
            return
        }
        val strBuilder: StringBuilder = StringBuilder()
        var choiceValue: AccountReasonBean
        val text: TextView = findViewById<TextView>(R.id.ak)
        text.setText("已选")
        // Hides the panel with INVISIBLE rather than GONE. The next-button check only treats
        // VISIBLE as open, so a later tap proceeds to validation.
        findViewById<LinearLayout>(R.id.ap).setVisibility(View.INVISIBLE)
        // The selection is rebuilt from scratch on every confirmation
        reasonType = ""
        reasonTitle = ""
        needComment = false
        for (entry in adapter!!.getSelectedReasons()!!.entries) {
            val choiceKey: Int? = entry.key
            choiceValue = entry.value
            findViewById<TextView>(R.id.an).setVisibility(View.VISIBLE)
            strBuilder.append(choiceValue.title).append("\n")
            reasonType += choiceValue.type + ","
            reasonTitle += choiceValue.title + ","
            // needComment is only ever raised here. It is cleared above, so it reflects the most
            // recent confirmation.
            if (choiceValue.need_comment) {
                needComment = true
            }
        }
        val str: String = strBuilder.toString()
        // Drops the trailing newline: titles A and B build "A\nB\n", which becomes "A\nB".
        val last: Int = str.length - 1
        val substr: String = str.substring(0, last)
        findViewById<TextView>(R.id.an).setText(substr)
        if (!TextUtils.isEmpty(substr)) {
            nextEnabled = true
            findViewById<Button>(R.id.aj).setBackground(getDrawable(R.drawable.bA))
        }
    }

    override fun getLayoutId(): Int {
        return R.layout.C
    }

    inner class AccountCancelReasonAdapter(layoutId: Int) : BaseQuickAdapter<AccountReasonBean?, BaseViewHolder>(layoutId) {
        /**
         * Maps adapter position to the chosen reason. An ArrayMap iterates by key order, so
         * reasons are joined in list order.
         */
        var choices: MutableMap<Int, AccountReasonBean> = ArrayMap()
        protected override fun convert(helper: BaseViewHolder?, item: AccountReasonBean?) {
            bindItem(helper, item)
        }

        protected fun bindItem(holder: BaseViewHolder?, item: AccountReasonBean?) {
            holder!!.setText(R.id.ah, item!!.title)
            holder.setOnClickListener(R.id.ah, object : View.OnClickListener {
                public override fun onClick(v: View) {
                    // At most three reasons can be selected at once
                    if (choices!!.get(holder.adapterPosition) == null) {
                        // The size check runs before insertion, so a fourth pick is refused: with
                        // three chosen, size is 3, which is greater than 2.
                        if (choices.size > 2) {
                            ToastUtils.showToastAndCancelPrevious(mContext, "最多选择3条原因", false)
                            return
                        }
                        choices.put(holder.adapterPosition, item)
                    } else {
                        // Tapping a chosen item again deselects it. The map key is the item's
                        // current adapter position.
                        choices.remove(holder.adapterPosition)
                    }
                    // Rebinds every row, so each chip's colours and the confirm button's
                    // background are refreshed from the map.
                    notifyDataSetChanged()
                }
            })
            // The chosen and unchosen styles are set explicitly on every bind, so recycled views
            // never carry a stale highlight.
            if (choices!!.get(holder.adapterPosition) != null) {
                holder.setTextColor(R.id.ah, mContext.getResources().getColor(R.color.aQ))
                holder.setBackgroundRes(R.id.ah, R.drawable.by)
            } else {
                holder.setTextColor(R.id.ah, mContext.getResources().getColor(R.color.ar))
                holder.setBackgroundRes(R.id.ah, R.drawable.bx)
            }
            // Changes the confirm view's background depending on whether anything is picked. It
            // runs once per bound row.
            if (choices.size == 0) choiceView!!.setBackground(getDrawable(R.drawable.bz)) else choiceView!!.setBackground(getDrawable(R.drawable.bA))
        }

        /**
         * Returns the live map, not a copy, so callers see later toggles.
         */
        fun getSelectedReasons(): MutableMap<Int, AccountReasonBean>? {
            return choices
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
    }

    public override fun onStart() {
        super.onStart()
    }

    override fun onWindowFocusChanged(hasFocus: Boolean) {
        super.onWindowFocusChanged(hasFocus)
    }

    companion object {
        /**
         * Sent as the type extra to the phone route.
         */
        const val TYPE_DESTROY = "destroy"
    }
}
