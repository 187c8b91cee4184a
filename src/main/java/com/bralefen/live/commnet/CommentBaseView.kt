/*
 * A settings panel for a live chat's speaking rules. It loads a ChatAuthorityBean for the ids
 * given to setData and shows two things: the minimum interval between messages and which of three
 * mutually exclusive speaking rules is active. Taps edit that bean in place. Numbers are typed
 * into CommentSetEditView dialogs, whose confirm callbacks write back into mCommentData and the
 * labels. CommentStatusLayout covers the content while loading or after an error, and its retry
 * reruns loadAuthority. The save row and the sensitive row hand the edited bean to mClickCallBack.
 */
package com.bralefen.live.commnet

import android.app.Activity
import android.text.InputType
import android.view.LayoutInflater
import android.view.View
import android.widget.RelativeLayout
import android.widget.TextView
import com.bralefen.R
import com.bralefen.live.commnet.bean.ChatAuthorityBean
import com.bralefen.live.commnet.bean.Limit
import com.bralefen.utils.DisplayUtils
import com.bralefen.utils.NumberUtils

class CommentBaseView(
    context: Activity, var land: Boolean
) : RelativeLayout(context), View.OnClickListener {
    var mClickCallBack: ClickCallBack? = null

    var activity: Activity = context

    private var saveView: TextView? = null
    private var speakTimeLayout: RelativeLayout? = null
    private var speakTimeText: TextView? = null
    private var sensitiveLayout: RelativeLayout? = null
    private var sensitiveText: TextView? = null
    private var allSpeakLayout: RelativeLayout? = null
    private var allUserLevelSpeakLayout: RelativeLayout? = null
    private var allUserLevelSpeakLevelLayout: RelativeLayout? = null
    private var fansSpeakLayout: RelativeLayout? = null
    private var allUserLevelSpeakLevelText: TextView? = null
    private var stateLayout: CommentStatusLayout? = null
    private var contentLayout: View? = null

    /**
     * Working copy of the loaded settings, changed in place by the click handlers and passed as is
     * to mClickCallBack. Once it is non-null, loadAuthority stops fetching.
     */
    var mCommentData: ChatAuthorityBean? = null
    /**
     * Both ids must be set through setData before loadAuthority runs, because the request
     * force-unwraps them.
     */
    var mAuchorUid: String? = null
    var mLiveId: String? = null

    /**
     * The layout is chosen from DisplayUtils.isLandscape(), not from land. land is only forwarded
     * to the edit dialogs.
     */
    init {
        if (DisplayUtils.isLandscape())
            LayoutInflater.from(context).inflate(R.layout.comment_set_menu_side_bar, this)
        else
            LayoutInflater.from(context).inflate(R.layout.comment_set_menu, this)
        // Runs after inflate so that findViewById can find the inflated children.
        initViews()
    }

    fun initViews() {
        saveView = findViewById(R.id.save)
        speakTimeLayout = findViewById(R.id.speak_time_layout)
        speakTimeText = findViewById(R.id.speak_time_txt)
        sensitiveLayout = findViewById(R.id.sensitive_layout)
        sensitiveText = findViewById(R.id.sensitive_txt)
        allSpeakLayout = findViewById(R.id.all_speak)
        allUserLevelSpeakLayout = findViewById(R.id.all_user_level_speak)
        allUserLevelSpeakLevelLayout = findViewById(R.id.all_user_level_speak_level)
        allUserLevelSpeakLevelText = findViewById(R.id.all_user_level_speak_level_txt)
        fansSpeakLayout = findViewById(R.id.fans_speak_layout)
        stateLayout = findViewById(R.id.view_state_layout)
        contentLayout = findViewById(R.id.content_layout)
        saveView?.setOnClickListener(this)
        speakTimeLayout?.setOnClickListener(this)
        sensitiveLayout?.setOnClickListener(this)
        allSpeakLayout?.setOnClickListener(this)
        allUserLevelSpeakLayout?.setOnClickListener(this)
        allUserLevelSpeakLevelLayout?.setOnClickListener(this)
        fansSpeakLayout?.setOnClickListener(this)
        stateLayout?.setmViewStateLayoutCallBack(object : CommentStatusLayout.ViewStateLayoutCallBack {
            override fun onRetry() {
                loadAuthority()
            }
        })
    }

    /**
     * With cached data it only reveals the content. Otherwise it hides the content, shows loading
     * and fetches. On failure the content stays hidden behind the error state until retry.
     */
    fun loadAuthority() {
        if (mCommentData != null) {
            contentLayout?.visibility = View.VISIBLE
            stateLayout?.hide()
            return
        }
        contentLayout?.visibility = View.GONE
        stateLayout?.showLoading()
        val request = CommentSetHTTPRequest()
        request.getChatAuthority(
            mAuchorUid!!, mLiveId!!,
            object : CommentSetHTTPRequest.CommentRequestCallBack<ChatAuthorityBean>() {
                override fun onSuccess(result: ChatAuthorityBean) {
                    mCommentData = result
                    contentLayout?.visibility = View.VISIBLE
                    stateLayout?.hide()
                    // A space of 0 shows the unlimited label, and 30 shows "30秒".
                    if (result.space == 0) {
                        speakTimeText?.text = "不限制"
                    } else {
                        speakTimeText?.text = result.space.toString() + "秒"
                    }
                    // If the stored order's row is not yet selected, this selects it. If that row
                    // were already selected, setUserAllowSet would clear it and reset limit_order
                    // to 0.
                    setUserAllowSet(result.limit)
                }

                override fun onFailure() {
                    stateLayout?.showError()
                }
            })
    }

    /**
     * Treats limit.limit_order as a toggle over three exclusive rows. The row for order 1, 2 or 3
     * flips its selected state, flipping it off writes limit_order = 0, and the other two rows are
     * cleared. Example: order 1 with all_speak already selected leaves every row unselected and
     * limit_order at 0. Any other order clears all rows. The level row is visible only in the
     * selecting branch of order 2.
     */
    fun setUserAllowSet(limit: Limit) {
        when (limit.limit_order) {
            1 -> {
                if ((allSpeakLayout?.isSelected)!!) {
                    allSpeakLayout?.setSelected(false)
                    limit.limit_order = 0
                } else {
                    allSpeakLayout?.setSelected(true)
                }
                allUserLevelSpeakLayout?.setSelected(false)
                fansSpeakLayout?.setSelected(false)
                allUserLevelSpeakLevelLayout?.setVisibility(GONE)
            }

            2 -> {
                if ((allUserLevelSpeakLayout?.isSelected)!!) {
                    allUserLevelSpeakLayout?.setSelected(false)
                    limit.limit_order = 0
                    allUserLevelSpeakLevelLayout?.setVisibility(GONE)
                } else {
                    allUserLevelSpeakLayout?.setSelected(true)
                    allUserLevelSpeakLevelLayout?.setVisibility(VISIBLE)
                }
                allSpeakLayout?.setSelected(false)
                fansSpeakLayout?.setSelected(false)
                // Refreshed in both branches, so a limit_level of 10 reads "10级及以上".
                allUserLevelSpeakLevelText?.text = limit.limit_level.toString() + "级及以上"
            }

            3 -> {
                if ((fansSpeakLayout?.isSelected)!!) {
                    fansSpeakLayout?.setSelected(false)
                    limit.limit_order = 0
                } else {
                    fansSpeakLayout?.setSelected(true)
                }
                allSpeakLayout?.setSelected(false)
                allUserLevelSpeakLayout?.setSelected(false)
                allUserLevelSpeakLevelLayout?.setVisibility(GONE)
            }

            else -> {
                allSpeakLayout?.setSelected(false)
                allUserLevelSpeakLayout?.setSelected(false)
                fansSpeakLayout?.setSelected(false)
                allUserLevelSpeakLevelLayout?.setVisibility(GONE)
            }
        }
    }

    override fun onClick(view: View?) {
        when (view?.getId()) {
            // Needs loaded data, because the !! throws while mCommentData is still null.
            R.id.save -> mClickCallBack?.onSaveClick(mCommentData!!)

            R.id.speak_time_layout -> {
                // show() comes first because Dialog.show() runs onCreate, which is where editText
                // is found. Before that, the editText?. calls below would do nothing.
                val speakTimeEditView = CommentSetEditView(activity, land)
                speakTimeEditView.show()
                // The dialog's text watcher reads maxValue on every change, so setting it after
                // show() still clamps the prefilled text and later typing to 100.
                speakTimeEditView.maxValue = 100
                speakTimeEditView.editText?.hint = "限制0-100秒"
                speakTimeEditView.editText?.setText(mCommentData?.space.toString())
                speakTimeEditView.editText?.inputType = InputType.TYPE_CLASS_NUMBER
                speakTimeEditView.editText?.setSelection((mCommentData?.space.toString()).length)
                speakTimeEditView.callBack =
                    object : CommentSetEditView.EditControlCallBack {
                        override fun onTextConfirmed(text: String?) {
                            var time:Int = NumberUtils.parseInt(text, 0)
                            if (time == 0) {
                                speakTimeText?.text = "不限制"
                            } else {
                                speakTimeText?.text = time.toString() + "秒"
                            }
                            // Only the label and the bean change here. Nothing leaves this view
                            // until the save click.
                            mCommentData?.space = time
                        }
                    }
            }

            R.id.sensitive_layout -> mClickCallBack?.onSensitiveClick(mCommentData!!)

            R.id.all_speak -> {
                // Set the order, then let setUserAllowSet decide, so a second tap on an already
                // selected row clears it.
                mCommentData?.limit?.limit_order = 1
                setUserAllowSet(mCommentData?.limit!!)
            }

            R.id.all_user_level_speak -> {
                mCommentData?.limit?.limit_order = 2
                setUserAllowSet(mCommentData?.limit!!)
            }

            // This row becomes visible only when order 2's row is selected. The confirm below
            // therefore sets limit_order directly, because calling setUserAllowSet with 2 would
            // deselect that row.
            R.id.all_user_level_speak_level -> {
                val editView = CommentSetEditView(activity, land)
                editView.show()
                // Typed levels above 50 are rewritten to 50 by the dialog.
                editView.maxValue = 50
                editView.editText?.hint = "自定义用户等级"
                editView.editText?.setText(mCommentData?.limit?.limit_level.toString())
                editView.editText?.inputType = InputType.TYPE_CLASS_NUMBER
                editView.editText?.setSelection(
                    (mCommentData?.limit?.limit_level).toString().length
                )
                editView.callBack =
                    object : CommentSetEditView.EditControlCallBack {
                        override fun onTextConfirmed(text: String?) {
                            var user_level = NumberUtils.parseInt(text, 0)
                            mCommentData?.limit?.limit_order = 2
                            mCommentData?.limit?.limit_level = user_level
                            allUserLevelSpeakLevelText?.text =
                                user_level.toString() + "级及以上"
                        }
                    }
            }

            R.id.fans_speak_layout -> {
                mCommentData?.limit?.limit_order = 3
                setUserAllowSet(mCommentData?.limit!!)
            }
        }
    }

    /**
     * Stores the ids before loading, since loadAuthority force-unwraps them.
     */
    fun setData(mAuchorUid: String, mLiveId: String) {
        this.mAuchorUid = mAuchorUid
        this.mLiveId = mLiveId
        loadAuthority()
    }

    fun reset() {
    }

    /**
     * Receives the edited bean. Both methods are only invoked with mCommentData already loaded.
     */
    interface ClickCallBack {
        fun onSaveClick(commentData: ChatAuthorityBean)
        fun onSensitiveClick(commentData: ChatAuthorityBean)
    }
}
