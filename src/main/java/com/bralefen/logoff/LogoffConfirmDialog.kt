/*
 * Shows a confirmation dialog with two buttons and a text view, built from an inflated layout.
 * Either button first dismisses the dialog and then notifies the listener: fk calls onConfirm and
 * fa calls onCancel. The listener is read at click time, so it can be set any time before a tap.
 */
package com.bralefen.logoff

import android.app.Dialog
import android.content.Context
import android.view.LayoutInflater
import android.widget.Button
import android.widget.TextView
import com.bralefen.R

class LogoffConfirmDialog(context: Context, themeResId: Int) : Dialog(context, themeResId) {

    /**
     * Stays null until setOnClickBtnListener is called; until then a tap only dismisses the
     * dialog.
     */
    private var listener: OnClickBtnListener? = null

    init {
        setupViews(context)
    }

    private fun setupViews(context: Context) {
        setContentView(LayoutInflater.from(context).inflate(R.layout.hp, null))
        findViewById<Button>(R.id.fk).setOnClickListener {
            dismiss()
            listener?.onConfirm()
        }
        findViewById<Button>(R.id.fa).setOnClickListener {
            dismiss()
            listener?.onCancel()
        }
    }

    fun setContent(content: CharSequence) {
        findViewById<TextView>(R.id.Ui).text = content
    }

    fun getContentView(): TextView {
        return findViewById<TextView>(R.id.Ui)
    }

    fun setOnClickBtnListener(listener: OnClickBtnListener) {
        this.listener = listener
    }
}
