/*
 * A fragment-hosted bottom sheet that builds an option list like the plain dialog. newInstance
 * stores the options in the arguments bundle, and onCreate reads them back, so they are restored
 * with the fragment. onCreateView inflates the layout, and onViewCreated then finds the container
 * and adds one row per option plus a cancel row. getTheme fixes the style, and onCreateDialog adds
 * window animations. Taps report the index to listener and dismiss the sheet.
 */
package com.bralefen.dialog

import android.app.Dialog
import android.os.Bundle
import android.support.design.widget.BottomSheetDialogFragment
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView
import com.bralefen.baseui.R
import kotlin.jvm.JvmStatic

class BottomSelectionDialogFragment : BottomSheetDialogFragment() {
    /**
     * A plain field that isn't kept in arguments, so a recreated fragment has no listener until
     * the caller sets it again; with none, taps only dismiss.
     */
    var listener: OnOperationClickListener? = null

    private var optionContainer: LinearLayout? = null

    /**
     * Stays empty when there are no arguments or no stored array, so only the cancel row is shown.
     */
    private var options: List<String> = emptyList()

    /**
     * The dialog built in onCreateDialog uses this style, so callers can't choose another theme.
     */
    override fun getTheme(): Int {
        return R.style.bottom_selection_theme
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        arguments?.let {
            // Reading in onCreate means the options are ready before onViewCreated builds the
            // rows.
            options = it.getStringArray(ARG_OPTIONS)?.toList() ?: emptyList()
        }
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val dialog: Dialog = super.onCreateDialog(savedInstanceState)
        dialog.getWindow()!!.setWindowAnimations(R.style.DialogAnimation)
        return dialog
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?
    ): View? {
        // 加载对话框布局
        return inflater.inflate(R.layout.dialog_bottom_selection, container, false)
    }

    /**
     * Rows are rebuilt every time the view is created, so a recreated view gets fresh rows from
     * options.
     */
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // 找到对话框中的视图
        optionContainer = view.findViewById<LinearLayout>(R.id.option_container)

        // 动态添加选项控件
        addOptionViews()
    }

    private fun addOptionViews() {
        val length = options.size
        // 动态添加选项控件
        for (i in options.indices) {
            val option = options[i]
            // 根据index设置不同的背景
            optionContainer?.addView(createOptionView(i, option, length))
        }

        // 添加Cancel选项
        optionContainer?.addView(createCancelView())
    }

    /**
     * 动态创建选项控件
     *
     * @param index  选项索引
     * @param option 选项文本
     * @param length 选项总数
     */
    private fun createOptionView(index: Int, option: String, length: Int): TextView {
        // 使用 LayoutInflater 创建控件
        val inflater = LayoutInflater.from(activity)
        val optionView =
            inflater.inflate(R.layout.dialog_bottom_selection_item, optionContainer, false)
                    as TextView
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
        val inflater = LayoutInflater.from(activity)
        val cancelView =
            inflater.inflate(R.layout.dialog_bottom_selection_cancel, optionContainer, false)
                    as TextView
        cancelView.setOnClickListener {
            dismiss()
        }
        return cancelView
    }

    interface OnOperationClickListener {
        fun onOptionSelected(index: Int)
    }

    companion object {
        const val ARG_OPTIONS = "options"
        const val TAG = "BottomSelectionDialogFragment"

        //创建 BottomSelectionDialogFragment 的静态方法
        @JvmStatic
        fun newInstance(options: List<String>): BottomSelectionDialogFragment {
            val fragment = BottomSelectionDialogFragment()
            val args = Bundle()
            args.putStringArray(ARG_OPTIONS, options.toTypedArray())
            fragment.setArguments(args)
            return fragment
        }
    }
}
