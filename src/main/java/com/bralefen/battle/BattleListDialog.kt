/*
 * Shows a list of battle items in a dialog that switches among four panels: loading, empty, error
 * and content. Callers open it with showDialog, where clear wipes old rows and shows the loading
 * panel, then pass results to update: null shows the error panel, an empty list shows the empty
 * panel, and anything else rebuilds one BattleItemView row per item. Row clicks and select-button
 * clicks go to the BattleItemViewListener, and the error panel's refresh button goes to
 * refreshListener. setItemSelected finds rows by their index in listContainer, which follows list
 * order from the last update.
 */
package com.bralefen.battle

import android.app.Dialog
import android.content.Context
import android.text.Spannable
import android.text.SpannableString
import android.text.style.ForegroundColorSpan
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView
import com.bralefen.R
import com.bralefen.utils.DisplayUtils
import com.bralefen.utils.StringUtils
import com.bralefen.views.common.ViewEmpty
import com.bralefen.views.common.ViewError
import com.bralefen.views.common.ViewLoading
import kotlin.jvm.JvmOverloads

class BattleListDialog @JvmOverloads constructor(
        context: Context, themeId: Int = 0, private var itemListener: BattleItemViewListener,
        private val refreshListener: View.OnClickListener) : Dialog(context, themeId) {
    /**
     * Header text: the participation count followed by the board description, with the description
     * drawn in grey.
     */
    private var count: TextView? = null
    private var listContainer: LinearLayout? = null
    private var loadingView: ViewLoading? = null
    private var emptyView: ViewEmpty? = null
    private var errorView: ViewError? = null
    private var contentView: View? = null

    init {
        // Runs during construction, so every view field is looked up before any public method can
        // be called.
        initView(context, themeId)
    }

    private fun initView(context: Context, themeId: Int) {
        setContentView(R.layout.dialog_battle_list)
        // Sizing follows setContentView. On the DisplayUtils.isLandscape() branch the dialog docks at the
        // end edge with a fixed 344 width. Otherwise it sits at the bottom with height 344/375 of
        // DisplayUtils.getScreenWidth(), so 750 gives 688.
        window!!.apply {
            if (DisplayUtils.isLandscape()) {
                setGravity(Gravity.END)
                setLayout(DisplayUtils.dip2px(344f), ViewGroup.LayoutParams.MATCH_PARENT)
            } else {
                setGravity(Gravity.BOTTOM)
                setLayout(ViewGroup.LayoutParams.MATCH_PARENT, DisplayUtils.getScreenWidth() * 344 / 375)
            }
        }

        count = findViewById(R.id.battle_count)
        listContainer = findViewById(R.id.list_container)
        loadingView = findViewById(R.id.view_loading)
        emptyView = findViewById(R.id.view_empty)
        errorView = findViewById(R.id.view_error)
        contentView = findViewById(R.id.view_content)
        // The refresh button gets refreshListener only if the error view exists in the layout, and
        // this is set once.
        errorView?.refresh_btn?.setOnClickListener(refreshListener)
    }

    fun update(list: List<BattleItem>?) {
        when {
            list == null -> {
                showError()
            }
            list.isEmpty() -> {
                showEmpty()
            }
            else -> {
                showContent()
                // Old rows are removed first, so repeated update calls replace the list and do not
                // stack rows.
                listContainer?.removeAllViews()
                // The span covers only the appended description, from s.length to the end. If s
                // has 10 chars and the description 6, chars 10 to 15 are grey and the count stays
                // in the default colour.
                val s = StringUtils.getAppString(R.string.participate_battle_count, list.size.toString())
                val text = s + StringUtils.getAppString(R.string.battle_board_desc)
                val ss = SpannableString(text)
                ss.setSpan(ForegroundColorSpan(0xFF999999.toInt()), s.length, ss.length,
                        Spannable.SPAN_EXCLUSIVE_INCLUSIVE)
                count?.text = ss

                // Row height is 228/755 of DisplayUtils.getScreenWidth(), so 755 gives 228 and 1510 gives 456.
                val itemHeight = DisplayUtils.getScreenWidth() * 228 / 755
                list.forEach { item ->
                    listContainer?.addView(BattleItemView(context).apply {
                        bind(item)
                        // Both callbacks receive the item and the row view itself: a row tap goes
                        // to onItemClicked and a select-button tap goes to onItemShown.
                        setOnClickListener { itemListener.onItemClicked(item, this) }
                        setSelectBtnOnClickListener {
                            itemListener.onItemShown(item, this)
                        }
                    }, ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, itemHeight))
                }
            }
        }
    }

    fun setItemSelected(position: Int, selected: Boolean) {
        // Positions at or past childCount are ignored. If listContainer is null, childCount counts
        // as 0, so every call returns here. The cast holds because update only ever adds
        // BattleItemView children.
        if (position >= listContainer?.childCount ?: 0) return
        (listContainer?.getChildAt(position) as BattleItemView).updateSelected(selected)
    }

    /**
     * Each show method makes exactly one of the four panels visible and hides the other three.
     */
    fun showError() {
        loadingView?.visibility = View.GONE
        emptyView?.visibility = View.GONE
        errorView?.visibility = View.VISIBLE
        contentView?.visibility = View.GONE
    }

    private fun showContent() {
        loadingView?.visibility = View.GONE
        emptyView?.visibility = View.GONE
        errorView?.visibility = View.GONE
        contentView?.visibility = View.VISIBLE
    }

    private fun showEmpty() {
        loadingView?.visibility = View.GONE
        emptyView?.visibility = View.VISIBLE
        errorView?.visibility = View.GONE
        contentView?.visibility = View.GONE
    }

    /**
     * With clear false, the previous rows and panel state are kept, so reopening shows the last
     * result without a loading state.
     */
    fun showDialog(clear: Boolean) {
        if (clear) {
            listContainer?.removeAllViews()
            showLoading()
        }
        show()
    }

    fun showLoading() {
        loadingView?.visibility = View.VISIBLE
        emptyView?.visibility = View.GONE
        errorView?.visibility = View.GONE
        contentView?.visibility = View.GONE
    }
}
