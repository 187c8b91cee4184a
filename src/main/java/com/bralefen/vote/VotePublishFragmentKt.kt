@file:JvmName("VotePublishFragmentKt")

package com.bralefen.vote

import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.ImageView

/**
 * 视图相关的顶层扩展函数。
 */

/**
 * 为 View 绑定点击事件，并支持链式写法，回调时传递被点击的视图。
 */
fun <T : View> T.setOnClick(block: (View) -> Unit): T {
    // The block's return value is ignored; Unit lets callers pass expression lambdas.
    setOnClickListener { view -> block(view) }
    return this
}

/**
 * 使用自定义 TextWatcher 的包装简化输入框监听，返回当前输入框便于链式调用，回调时传递输入的文本。
 */
fun EditText.setOnTextChanged(block: (String) -> Any): EditText {
    addTextChangedListener(SimpleTextWatcher(block))
    return this
}

/**
 * 为 ImageView 绑定点击事件，返回当前 ImageView 以继续链式调用。
 */
fun ImageView.setOnImageClick(block: (View) -> Any): ImageView {
    setOnClickListener { view -> block(view) }
    return this
}

/**
 * 按 tag 前缀收集容器内的直接子 View；不是容器时返回空列表。
 */
fun View.findChildrenByTag(prefix: String): List<View> {
    // Only direct children are checked, not nested descendants.
    if (this !is ViewGroup) {
        return emptyList()
    }
    return (0 until childCount)
        .map { getChildAt(it) }
        .filter { child ->
            val tag = child.tag as? String ?: return@filter false
            tag.startsWith(prefix)
        }
}
