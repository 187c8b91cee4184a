/*
 * Shows a two-button confirmation dialog and forwards taps on its confirm and cancel texts to a
 * single listener. The constructor sets the layout and looks up the views, so setTexts and
 * setListener can be called right after construction. Neither button dismisses the dialog here;
 * the listener decides what happens, and taps do nothing until one is set.
 */
package com.bralefen.p2pvideo.view

import android.content.Context
import android.view.View
import android.widget.RelativeLayout
import android.widget.TextView

import com.bralefen.R
import com.bralefen.base.CustomBaseDialog

class ConfirmDialog(context: Context) : CustomBaseDialog(context) {

    private var rootLayout: RelativeLayout? = null
    private var closeView: TextView? = null
    private var cancelView: TextView? = null
    private var hitsView: TextView? = null
    private var listener: OnClickListenerInterface? = null
    /**
     * Keeps the constructor's context so callers can reach the host.
     */
    var hostContext: Context

    init {
        this.hostContext = context
        setContentView(R.layout.p2p_close_dialog)
        bindViews()
    }

    fun bindViews() {
        rootLayout = findViewById(R.id.root_layout)
        cancelView = findViewById(R.id.tv_cancel)
        closeView = findViewById(R.id.tv_close)
        hitsView = findViewById(R.id.tv_hits)

        closeView?.setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View?) {
                // The listener is read at tap time, so one set after binding still receives
                // clicks.
                listener?.onSure()
            }
        })

        cancelView?.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                listener?.onCancel()
            }
        })
    }

    fun setListener(listener: OnClickListenerInterface) {
        this.listener = listener
    }

    /**
     * A view whose id is missing from the layout stays null, and its text is silently skipped.
     */
    fun setTexts(contentText: String, sureText: String, cancelText: String) {
        cancelView?.setText(cancelText)
        closeView?.setText(sureText)
        hitsView?.setText(contentText)
    }

    interface OnClickListenerInterface {
        fun onSure()
        fun onCancel()
    }
}
