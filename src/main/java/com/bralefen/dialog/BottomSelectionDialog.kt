/*
 * Shows a bottom sheet with one row for each string in options, followed by a cancel row. onCreate
 * sets the layout, finds the container and builds the rows. updateOptions rebuilds the rows from a
 * new list. Tapping an option row passes its index to listener and then dismisses the sheet, while
 * the cancel row only dismisses it.
 */
package com.bralefen.dialog

import android.content.Context
import android.os.Bundle
import android.support.design.widget.BottomSheetDialog
import android.view.LayoutInflater
import android.widget.LinearLayout
import android.widget.TextView
import com.bralefen.baseui.R
import com.bralefen.utils.LivingLog
import kotlin.jvm.JvmOverloads

class BottomSelectionDialog
@JvmOverloads
constructor(
    var options: List<String>,
    val mContext: Context,
    private val theme: Int = 0,
    private val listener: OnOperationClickListener? = null
) : BottomSheetDialog(mContext, theme) {
    // Null until onCreate runs, so row-building calls before then add nothing; updateOptions
    // called early only replaces the list, and onCreate later builds rows from it.
    private var optionContainer: LinearLayout? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // 设置布局文件
        setContentView(R.layout.dialog_bottom_selection)

        // 获取容器
        optionContainer = findViewById<LinearLayout>(R.id.option_container)

        // 动态添加选项控件
        addOptionViews()

        LivingLog.e(TAG, "onCreate")
    }

    override fun onStart() {
        super.onStart()
        LivingLog.e(TAG, "onStart")
    }

    override fun onStop() {
        super.onStop()
        LivingLog.e(TAG, "onStop")
    }

    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        LivingLog.e(TAG, "onAttachedToWindow")
    }

    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        LivingLog.e(TAG, "onDetachedFromWindow")
    }

    // Rows are appended in list order and the cancel row is appended last, so cancel always sits
    // below every option; an empty list leaves only cancel.
    private fun addOptionViews() {
        val length: Int = options.size

        // 动态添加选项控件
        for (i in options.indices) {
            val option: String = options[i]
            // 根据index设置不同的背景
            optionContainer?.addView(createOptionView(i, option, length))
        }

        // 添加Cancel选项
        optionContainer?.addView(createCancelView())

        // This runs on every rebuild, so the width request is repeated after each updateOptions.
        window!!.attributes!!.width = LinearLayout.LayoutParams.MATCH_PARENT
    }

    //用于动态更新选项
    fun updateOptions(newOptions: List<String>) {
        // Copying into a new ArrayList means later changes to the caller's list don't reach future
        // rebuilds.
        options = ArrayList(newOptions)
        // Clearing must come before adding, or the old rows would stay above the new ones.
        clearOptionViews()
        addOptionViews()
    }

    //清除之前添加的选项控件
    private fun clearOptionViews() {
        optionContainer?.removeAllViews()
    }

    /**
     * 动态创建选项控件，并根据位置设置背景。
     * @param index 选项索引
     * @param option 选项文本
     * @param length 选项总数
     */
    private fun createOptionView(index: Int, option: String, length: Int): TextView {
        // 使用 LayoutInflater 创建控件
        val inflater: LayoutInflater = LayoutInflater.from(mContext)
        val optionView = inflater.inflate(
            R.layout.dialog_bottom_selection_item, optionContainer, false
        ) as TextView
        // 设置文本
        optionView.text = option

        // 根据 index 设置不同的背景
        if (length == 1) {
            optionView.setBackgroundResource(R.drawable.btn_selector_single)
        } else if (index == 0) {
            optionView.setBackgroundResource(R.drawable.btn_selector_top)
        } else if (index == length - 1) {
            optionView.setBackgroundResource(R.drawable.btn_selector_bottom)
        } else {
            optionView.setBackgroundResource(R.drawable.btn_selector_middle)
        }

        // 添加点击事件
        optionView.setOnClickListener {
            listener?.onOptionSelected(index)
            dismiss()
        }

        return optionView
    }

    private fun createCancelView(): TextView {
        // 使用 LayoutInflater 创建控件
        val inflater: LayoutInflater = LayoutInflater.from(mContext)
        val cancelView =
            inflater.inflate(R.layout.dialog_bottom_selection_cancel, optionContainer, false)
                    as TextView
        cancelView.setOnClickListener {
            dismiss()
        }
        return cancelView
    }

    // Returns the theme passed to the constructor, which is 0 when it was left at its default.
    val themeResId: Int
        get() = this.theme

    // Receives the zero-based position of the tapped option; cancel never calls it.
    interface OnOperationClickListener {
        fun onOptionSelected(index: Int)
    }

    companion object {
        const val TAG = "BottomSelectionDialog"
    }
}
