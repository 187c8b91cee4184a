/*
 * Shows a sensitive-word list and its replacement word, with each opening a CommentSetEditView
 * popup when tapped. setData copies the bean's words into the two TextViews. Confirmed popup text
 * updates only the TextView. Tapping edit writes both texts back into the bound bean and fires the
 * callback, while back fires the callback and leaves the bean unchanged.
 */
package com.bralefen.live.commnet

import android.app.Activity
import android.text.InputFilter
import android.view.LayoutInflater
import android.view.View
import android.widget.RelativeLayout
import android.widget.TextView
import com.bralefen.R
import com.bralefen.live.commnet.bean.ChatAuthorityBean

class CommentSetSensitiveView(context: Activity, pLand: Boolean) : RelativeLayout(context),
    View.OnClickListener {

    var land: Boolean = pLand

    /**
     * Kept so the popup editors can be built from the same Activity.
     */
    var activity : Activity = context;

    init {
        // The two layouts must share the ids looked up in initViews, or the missing field stays
        // null and its ?. calls do nothing.
        if (land) {
            LayoutInflater.from(context).inflate(R.layout.comment_set_menu_sensitive_side_bar, this)
        } else {
            LayoutInflater.from(context).inflate(R.layout.comment_set_menu_sensitive, this)
        }
        initViews()
    }

    interface CommentSensitiveViewClick {
        fun onClicked()
    }

    /**
     * The owning container's hook, fired by back, by edit, and by the container when it is
     * dismissed.
     */
    var mCommentSensitiveViewClick: CommentSensitiveViewClick? = null


    private var commentSetBack: TextView? = null
    private var editButton: TextView? = null

    private var sensitiveWordsTxt: TextView? = null  //敏感词数据
    private var sensitiveWordsReplaceTxt: TextView? = null   //敏感词替换词


    /**
     * Changed in place by edit, so any holder of the same bean sees the saved words.
     */
    var mCommentData: ChatAuthorityBean? = null

    fun initViews() {
        commentSetBack = findViewById(R.id.comment_set_back)
        editButton = findViewById(R.id.edit)
        sensitiveWordsTxt = findViewById(R.id.sensitive_words_txt)
        sensitiveWordsReplaceTxt = findViewById(R.id.sensitive_words_replace_txt)


        commentSetBack?.setOnClickListener(this)
        editButton?.setOnClickListener(this)
        sensitiveWordsTxt?.setOnClickListener(this)
        sensitiveWordsReplaceTxt?.setOnClickListener(this)
    }

    override fun onClick(view: View?) {
        when (view?.id) {
            R.id.comment_set_back -> {
                mCommentSensitiveViewClick?.onClicked()
            }
            R.id.edit -> {
                // If the bean or its words is null, nothing is written, but the callback below
                // still fires.
                mCommentData?.words?.sensitive_words = sensitiveWordsTxt?.text.toString()
                mCommentData?.words?.substitute_words =
                    sensitiveWordsReplaceTxt?.text.toString()
                mCommentSensitiveViewClick?.onClicked()
            }
            R.id.sensitive_words_txt -> {
                val editView = CommentSetEditView(activity, land)
                editView.show()
                editView.editText?.hint = "\u8f93\u5165\u654f\u611f\u8bcd"
                // Limits the word list to 200 characters.
                editView.editText?.filters = arrayOf<InputFilter>(InputFilter.LengthFilter(200))

                editView.editText?.setText(sensitiveWordsTxt?.text.toString())
                // Puts the cursor at the end of the prefilled text.
                editView.editText?.setSelection(sensitiveWordsTxt?.text.toString().length)

                editView.callBack = object : CommentSetEditView.EditControlCallBack {
                    // Updates only the TextView; the bean changes only when edit is tapped.
                    override fun onTextConfirmed(text: String?) {
                        sensitiveWordsTxt?.setText(text)
                    }
                }
            }
            R.id.sensitive_words_replace_txt -> {
                val editView = CommentSetEditView(activity, land)
                editView.show()
                editView.editText?.hint = "\u8f93\u5165\u66ff\u6362\u8bcd"
                // Limits the replacement word to 10 characters.
                editView.editText?.filters = arrayOf<InputFilter>(InputFilter.LengthFilter(10))

                editView.editText?.setText(sensitiveWordsReplaceTxt?.text.toString())
                editView.editText?.setSelection(sensitiveWordsReplaceTxt?.text.toString().length)

                editView.callBack = object : CommentSetEditView.EditControlCallBack {
                    override fun onTextConfirmed(text: String?) {
                        sensitiveWordsReplaceTxt?.setText(text)
                    }
                }
            }
        }
    }

    /**
     * Replaces any unsaved text edits with the bean's current values.
     */
    fun setData(mCommentData: ChatAuthorityBean) {
        this.mCommentData = mCommentData
        sensitiveWordsTxt?.setText(mCommentData.words.sensitive_words)
        sensitiveWordsReplaceTxt?.setText(mCommentData.words.substitute_words)
    }
}
