/*
 * Shows a dialog asking why the user was unsatisfied, as a single-choice radio group. Checking an
 * option stores its text in reason and enables the commit button. The commit and close buttons
 * both just dismiss, and the dismiss listener hands reason to callBack, so the caller gets the
 * reason on every dismissal.
 */
package com.bralefen.p2pvideo.view

import android.content.Context
import android.view.View
import android.widget.ImageView
import android.widget.RadioButton
import android.widget.RadioGroup
import android.widget.RelativeLayout
import com.bralefen.R
import com.bralefen.base.CustomBaseDialog

class CommentUnsatisfyView(context: Context) : CustomBaseDialog(context) {

    private var rootLayout: RelativeLayout? = null
    private var radioGroup: RadioGroup? = null
    private var closeButton: ImageView? = null
    private var commitButton: View? = null
    var reason: String? = null
    var callBack: DialogCallBack? = null
    var hostContext: Context = context

    init {
        hostContext = context
        setContentView(R.layout.p2p_comment_unsatisfy_dialog)
        initViews()
    }

    fun initViews() {
        rootLayout = findViewById(R.id.root_layout)
        radioGroup = findViewById(R.id.radio)
        closeButton = findViewById(R.id.close)
        commitButton = findViewById(R.id.commit)
        // Fires on any dismissal, including the close button, so reason can be null when nothing
        // was checked, and reason is not reset between shows.
        setOnDismissListener {
            if (callBack != null) {
                callBack!!.onReasonSelected(reason)
            }
        }
        if (commitButton != null) {
            // Commit stays disabled until a radio option is checked.
            commitButton!!.isEnabled = false
        }

        if (radioGroup != null) {
            radioGroup!!.setOnCheckedChangeListener { group, _ ->
                val radioButton = findViewById<RadioButton>(group.checkedRadioButtonId)
                // The reason is the checked button's displayed text, not an id.
                reason = radioButton.text.toString()
                if (commitButton != null) {
                    commitButton!!.isEnabled = true
                }
                if (commitButton != null) {
                    commitButton!!.isSelected = true
                }
            }
        }


        if (commitButton != null) {
            commitButton!!.setOnClickListener { dismiss() }
        }
        if (closeButton != null) {
            closeButton!!.setOnClickListener { dismiss() }
        }
    }

    interface DialogCallBack {
        fun onReasonSelected(reason: String?)
    }
}
