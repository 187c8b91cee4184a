/*
 * A bottom-anchored, full-width dialog with one text field and a send button. Send passes the
 * field's text to callBack and then dismisses. While maxValue is not -1, a text watcher rewrites
 * any numeric entry above maxValue to maxValue. Callers must call show() before touching editText,
 * because editText is only looked up in onCreate.
 */
package com.bralefen.live.commnet

import android.app.Activity
import android.app.Dialog
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.Gravity
import android.view.View
import android.view.WindowManager
import android.widget.Button
import com.bralefen.R
import com.bralefen.views.emoji.EmojiconEditText
import java.math.BigInteger

class CommentSetEditView(context: Activity, var land: Boolean) : Dialog(context, R.style.UserMiniDialog),
    View.OnClickListener {

    var callBack: EditControlCallBack? = null
    var editText: EmojiconEditText? = null
    /**
     * -1 turns clamping off. Any other value is the inclusive upper bound for typed numbers.
     */
    var maxValue: Int = -1
    private var sendButton: Button? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.comment_set_edit_view)
        val dialogWindow = this.window
        val lp = dialogWindow.attributes
        // -1 and -2 are the values of MATCH_PARENT and WRAP_CONTENT.
        lp.width = -1 // 宽度
        lp.height = -2 // 高度
        lp.gravity = Gravity.BOTTOM // 位置
        dialogWindow.attributes = lp
        // 设置无遮罩层
        window.setDimAmount(0f)
        // 软键盘弹出时调整布局大小
        window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE)

        editText = findViewById(R.id.edit)
        sendButton = findViewById(R.id.btn_send)
        editText?.setOnClickListener(this)
        sendButton?.setOnClickListener(this)

        editText?.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(
                s: CharSequence?,
                start: Int,
                count: Int,
                after: Int
            ) {
            }

            override fun onTextChanged(
                s: CharSequence?,
                start: Int,
                before: Int,
                count: Int
            ) {
            }

            override fun afterTextChanged(s: Editable?) {
                // Empty input is left alone, so the user can clear the field.
                if (s.isNullOrBlank()) {
                    return
                }
                if (maxValue == -1) return
                // BigInteger lets an arbitrarily long digit string be compared without Int
                // overflow.
                var textVale = BigInteger.ZERO
                try {
                    // Text that cannot be parsed as a number leaves textVale at 0 and is not
                    // clamped.
                    textVale = s.toString().toBigInteger()
                } catch (e: NumberFormatException) {
                }
                // setText re-enters this watcher, but the new text equals maxValue and is not
                // greater, so it stops. With maxValue 100, typing "150" becomes "100", with the
                // cursor placed at its end.
                if (textVale > maxValue.toBigInteger()) {
                    editText?.setText(maxValue.toString())
                    editText?.setSelection(maxValue.toString().length)
                }
            }
        })
    }

    override fun onClick(v: View?) {
        when (v?.id) {
            R.id.edit -> {}
            R.id.btn_send -> {
                // The raw text is passed on, so callers parse it themselves. The dialog closes
                // after the callback returns.
                callBack?.onTextConfirmed(editText?.text.toString())
                dismiss()
            }
        }
    }

    interface EditControlCallBack {
        fun onTextConfirmed(text: String?)
    }
}
